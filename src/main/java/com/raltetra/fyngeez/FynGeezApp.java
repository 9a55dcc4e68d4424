/*
 * Acts as the application object. On creation it stores itself as the process-wide instance,
 * creates the skin thumbnail folder and starts three background jobs: ad network setup, a
 * digital-ink library call, and campaign loading. Interstitials come from two networks in turn,
 * and each network's load failure falls back to the other. Every load first passes canLoadAd,
 * which reads the per-month preferences file that initPrefs opens, so ad calls need initAdSdks to
 * have finished. Campaigns are parsed from a local XML file, which a download task replaces when
 * it is missing or two hours old.
 */
package com.raltetra.fyngeez;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.multidex.MultiDexApplication;

import core.base.extras.Worker;

import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAdListener;
import com.raltetra.fyngeez.campaign.Campaign;
import com.raltetra.fyngeez.permission.Ask;
import com.raltetra.fyngeez.prefs.FontCache;
import com.raltetra.fyngeez.ui.Skin;
import com.raltetra.fyngeez.ui.SkinManager;
import com.raltetra.fyngeez.utils.BackgroundExecutor;
import com.raltetra.fyngeez.utils.ColorUtils;
import com.raltetra.fyngeez.utils.FileDownloadTask;
import com.raltetra.fyngeez.utils.ServerAddress;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.mlkit.vision.digitalink.f_2;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class FynGeezApp extends MultiDexApplication implements FileDownloadTask.DownloadListener {
  /**
   * Created under the files folder in onCreate, before the instance is published.
   */
  public static File skinThumbsDir;
  /**
   * Set in onCreate, so getInstance returns null for any caller that runs earlier.
   */
  private static FynGeezApp instance;
  /**
   * Holds the last font path passed to getTypeface.
   */
  private static String fontName;
  private boolean enabled = true;
  private Ask ask;
  private Worker worker;
  private float scale;
  private boolean ready;
  /**
   * Opened by initPrefs on a background thread; canLoadAd and isAdAllowedToday read it with no
   * null check, so they must run after it is set.
   */
  private SharedPreferences adPrefs;
  private com.facebook.ads.InterstitialAd facebookInterstitial;
  private InterstitialAd googleInterstitial;
  private long lastRefreshTime = 0L;
  /**
   * Incremented once per ad shown in showAdIfReady; its parity picks the network in showNextAd.
   */
  private int adCounter = 0;
  private boolean lastWasFacebook = false;
  private boolean admobEnabled = false;
  /**
   * Shared by both networks' failure callbacks, so a failure on either one counts toward the same
   * limits.
   */
  private int retryCount = 0;
  private int maxRetries = 2;
  private int retryLimit = 2;
  /**
   * Formats are filled with year, month and day; monthly keys use 0 as the day.
   */
  private String clickTimeKey = "fa_clicked_time";
  private String clickControlKeyFormat = "fa_click_control_%s_%s_%s";
  private String totalClickKeyFormat = "total_click_control_%s_%s_%s";
  private String invalidKeyFormat = "invalid_detected_settings_%s_%s_%s";
  private String suspiciousKeyFormat = "probablyTryingToharmME_%s_%s";
  private String settingsKeyFormat = "settings_data_%s_%s";
  private String lastAdShownKey = "lastAdShownTime";
  /**
   * 1,800,000 ms is 30 minutes, used both as the block after retries and as the minimum gap after
   * the last shown ad.
   */
  private final long adRetryInterval = 1800000L;
  /**
   * Filled by parseCampaigns, then cleared and refilled after each successful download.
   */
  public ArrayList<Campaign> campaigns = new ArrayList<>();

  public FynGeezApp() {

  }

  /**
   * Runs on a background thread; Picasso.get() creates the shared Picasso instance before campaign
   * images are needed.
   */
  private void initImagesAndCampaigns() {
   Picasso.get();
   loadCampaigns();
  }

  // Alternates between the Google and Facebook networks
  private void showNextAd() {
   // With adCounter 0 the Facebook ad loads; after one ad is shown it is 1, and Google loads next.
   if(adCounter % 2 != 0) {
    loadGoogleAd();
   } else {
    loadFacebookAd();
   }
  }

  private void loadFacebookAd() {
   // Needs adPrefs, since canLoadAd reads it.
   if(!canLoadAd()) return;
   facebookInterstitial = new com.facebook.ads.InterstitialAd(this, getString(R.string.fa_interstitial));
   try {
    facebookInterstitial.loadAd(
     facebookInterstitial.buildLoadAdConfig()
      .withAdListener(new InterstitialAdListener() {
       @Override
       public void onInterstitialDisplayed(Ad ad) {
       }

       @Override
       public void onAdLoaded(Ad ad) {
       }

       @Override
       public void onError(Ad ad, AdError adError) {
        // A failure on one network falls back to the other only while retryCount stays under
        // maxRetries (2). Each attempt also stores the retry time that canLoadAd checks, which
        // lets this first fallback load and blocks loading once the other network fails too.
        if(retryCount < maxRetries) {
         retryCount++;
         recordRetry();
         loadGoogleAd();
        }
       }

       @Override
       public void onAdClicked(Ad ad) {
        // Ad clicks feed the daily and monthly click limits kept by recordAdShown.
        recordAdShown();
       }

       @Override
       public void onLoggingImpression(Ad ad) {
       }

       @Override
       public void onInterstitialDismissed(Ad ad) {
        // showAdIfReady has just stored the show time, so canLoadAd fails here for the next 30
        // minutes and the following load waits for a later refreshAds.
        if(canLoadAd()) {
         showNextAd();
        }
       }
      })
      .build()
    );
   } catch(VerifyError ignored) {
    // A VerifyError raised while building or loading the ad is printed, and no ad loads this
    // round.
    ignored.printStackTrace();
   }
  }

  private void loadGoogleAd() {
   // admobEnabled starts false and becomes true only through a requestAdmob entry in the campaigns
   // XML.
   if(admobEnabled
    && canLoadAd()) {
    MobileAds.initialize(getApplicationContext(), new OnInitializationCompleteListener() {
     @Override
     public void onInitializationComplete(InitializationStatus initializationStatus) {

     }
    });
    // The Google interstitial and its listener are built once and reused for every later load.
    if(googleInterstitial == null) {
     googleInterstitial = new InterstitialAd(this);
     googleInterstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
     googleInterstitial.setAdListener(new AdListener() {
      @Override
      public void onAdLoaded() {
      }

      @Override
      public void onAdClosed() {
       super.onAdClosed();
       if(canLoadAd()) {
        showNextAd();
       }
      }

      @Override
      public void onAdFailedToLoad(int i) {
       super.onAdFailedToLoad(i);
       // Mirrors the Facebook fallback, so two failures in a row stop the chain until canLoadAd
       // clears the retry block.
       if(retryCount < maxRetries) {
        retryCount++;
        recordRetry();
        loadFacebookAd();
       }
      }

      @Override
      public void onAdClicked() {
       super.onAdClicked();
       recordAdShown();
      }
     });
    }
    googleInterstitial.loadAd(new AdRequest.Builder().build());
   }
  }

 private void loadCampaigns() {
  // Parses the stored file first, so campaigns are usable before any download finishes.
  parseCampaigns(campaigns);
  File campaignsFile = new File(getInstance().getFilesDir(), "campaigns.xml");
  File tempFile = new File(getInstance().getFilesDir(), "campaigns_temp.xml");
  SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
  long last = prefs.getLong("last_campaigns_checked", 0L);
  long now = System.currentTimeMillis();

  // 2 * 60 * 60 * 1000 is 7,200,000 ms. The check time is written only in onSuccess, so a failed
  // download is tried again on the next start.
  if(!campaignsFile.exists() || now - last >= 2 * 60 * 60 * 1000L) {
   // The download goes to a temporary file, and onSuccess copies it over campaigns.xml.
   new FileDownloadTask(
    ServerAddress.resolve("https://campaigns.example/campaigns.xml"),
    "https://drive.google.com/uc?export=download&id=YOUR_FILE_ID",
    tempFile,
    this
   ).execute();
  }
 }

 public static FynGeezApp getInstance() {
  return instance;
 }

 public static Context getAppContext() {
  return getInstance();
 }

 public static Typeface applyFont(Context context, String fontPath) {
  return getTypeface(context, fontPath);
 }

 public static Typeface getTypeface(Context context, String fontPath) {
  // Records the requested path, then returns the cached typeface from FontCache.
  fontName = fontPath;
  return FontCache.getInstance().getTypeface(context, fontPath);
 }

 // Ad settings are kept per month; settings of other months are deleted
 private void initPrefs() {
  Calendar cal = Calendar.getInstance();
  int year = cal.get(Calendar.YEAR);
  int month = cal.get(Calendar.MONTH);
  // One preferences file per year and month; the loop then deletes that year's files for every
  // other month number from 0 to 12.
  adPrefs = getSharedPreferences(String.format(settingsKeyFormat, year, month), MODE_PRIVATE);

  for(int i = 0; i <= 12; i++) {
   if(i == month) continue;
   // deleteSharedPreferences exists only from API 24, so older devices keep the old files.
   if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
    deleteSharedPreferences(String.format(settingsKeyFormat, year, i));
   }
  }
 }

 private void initAdSdks() {
  // The four addTestDevice calls mark those device hashes as test devices for the Facebook
  // network.
  AudienceNetworkAds.initialize(FynGeezApp.getInstance());
  AdSettings.addTestDevice("TEST_DEVICE_HASH_1");
  AdSettings.addTestDevice("TEST_DEVICE_HASH_2");
  AdSettings.addTestDevice("TEST_DEVICE_HASH_3");
  AdSettings.addTestDevice("TEST_DEVICE_HASH_4");
  // adPrefs becomes available only here, after the Facebook SDK has started.
  initPrefs();
  onSetupComplete();
 }

 public boolean isRefreshDue() {
  long currentTimeMillis = System.currentTimeMillis();
  // 15 * 60 * 1000 is 900,000 ms, compared with lastRefreshTime.
  return currentTimeMillis - lastRefreshTime >= 15 * 60 * 1000;
 }

 /**
  * Prefers the Facebook ad, but falls to Google when the Facebook ad is invalidated and a Google
  * ad is loaded. An invalidated Facebook ad is still shown when no Google ad is ready. A shown ad
  * stores its time, which holds canLoadAd false for 30 minutes.
  */
 public boolean showAdIfReady() {
  boolean loaded = googleInterstitial != null && googleInterstitial.isLoaded();
  boolean fbLoaded = facebookInterstitial != null && facebookInterstitial.isAdLoaded();
  if(fbLoaded && (facebookInterstitial != null && facebookInterstitial.isAdInvalidated()) && loaded)
   fbLoaded = false;
  if(fbLoaded) {
   facebookInterstitial.show();
   adCounter++;
   lastWasFacebook = true;
   adPrefs.edit()
    .putLong(lastAdShownKey, System.currentTimeMillis())
    .apply();
    return true;
  } else if(loaded) {
   googleInterstitial.show();
   adCounter++;
   lastWasFacebook = false;
   adPrefs.edit()
    .putLong(lastAdShownKey, System.currentTimeMillis())
    .apply();
   return true;
  }
  return false;
 }

 public void refreshAds() {
  // Opens the monthly file itself if the background setup has not done so yet.
  if(adPrefs == null) {
   initPrefs();
  }
  if(canLoadAd()) {
   boolean googleLoaded = googleInterstitial != null && googleInterstitial.isLoaded();
   boolean facebookLoaded = facebookInterstitial != null && facebookInterstitial.isAdLoaded();
   boolean invalidated = facebookInterstitial != null && facebookInterstitial.isAdInvalidated();
   boolean validFacbookAd = facebookLoaded & !invalidated;
   // A load starts only when neither a valid Facebook ad nor a loaded Google ad is waiting, so a
   // ready ad is never replaced.
   if(!(validFacbookAd || googleLoaded)) {
    adPrefs.edit().remove(lastAdShownKey).apply();
    showNextAd();
   }
  }
 }

 @Override
 public void onSuccess(File f) {
  // A missing or empty download is ignored, and the stored campaigns stay as they are.
  if(f != null && f.length() != 0L) {
   try {
    File campaignsFile = new File(getInstance().getFilesDir(), "campaigns.xml");
    // The check time is saved before the copy, so a failed copy still delays the next download by
    // two hours.
    PreferenceManager.getDefaultSharedPreferences(this).edit()
     .putLong("last_campaigns_checked", System.currentTimeMillis()).apply();
    ColorUtils.copyFile(f, campaignsFile);
    // parseCampaigns appends, so the list is cleared first to avoid duplicate entries.
    campaigns.clear();
    parseCampaigns(campaigns);
   } catch(IOException e) {
    e.printStackTrace();
   }
  }
 }

 @Override
 public void onError(int lastResponseCode) {
 }

 // Counts ad clicks and flags the day or month once the limits are passed
synchronized void recordAdShown() {
  if(adPrefs != null) {
   SharedPreferences.Editor e = adPrefs.edit();
   Calendar cal = Calendar.getInstance();
   int year = cal.get(Calendar.YEAR), month = cal.get(Calendar.MONTH) + 1, day = cal.get(Calendar.DAY_OF_MONTH);
   String clickControlKey = String.format(clickControlKeyFormat, year, month, day);
   String totalClickControlKey = String.format(clickControlKeyFormat, year, month, 0);
   String clickCountKey = String.format(totalClickKeyFormat, year, month, 0);
   String invalidKey = String.format(invalidKeyFormat, year, month, day);
   String suspiciousKey = String.format(suspiciousKeyFormat, year, month, 0);

   int dailyClicks = adPrefs.getInt(clickControlKey, 0);
   int totalControl = adPrefs.getInt(totalClickControlKey, 0);
   int totalClicks = adPrefs.getInt(clickCountKey, 0);

   dailyClicks++;
   totalClicks++;
   if(dailyClicks > 3) {
    totalControl++;
   }

   e.putInt(clickControlKey, dailyClicks);
   e.putInt(clickCountKey, totalClicks);
   e.putInt(totalClickControlKey, totalControl);
   e.putLong(clickTimeKey, System.currentTimeMillis());

   // Both flags are rewritten on every click, so a day's invalid flag follows its current count.
   boolean suspicious = totalControl >= 5;
   boolean invalid = dailyClicks > 3;
   e.putBoolean(invalidKey, invalid);
   e.putBoolean(suspiciousKey, suspicious || totalClicks >= 20);
   e.apply();
  }
 }

 /**
  * canLoadAd compares the time stored here with the 30-minute interval; nothing is stored while
  * adPrefs is null.
  */
 synchronized void recordRetry() {
  if(adPrefs != null) {
   adPrefs.edit()
    .putLong("lastRetryTime", System.currentTimeMillis())
    .apply();
  }
 }

 /**
  * Checks the same daily and monthly flags as canLoadAd, without the timing rules.
  */
 boolean isAdAllowedToday() {
  Calendar cal = Calendar.getInstance();
  int year = cal.get(Calendar.YEAR), month = cal.get(Calendar.MONTH) + 1, day = cal.get(Calendar.DAY_OF_MONTH);
  String invalidKey = String.format(invalidKeyFormat, year, month, day);
  String suspiciousKey = String.format(suspiciousKeyFormat, year, month, 0);

  boolean isInvalid = adPrefs.getBoolean(invalidKey, false);
  boolean isSuspicious = adPrefs.getBoolean(suspiciousKey, false);

  return !isInvalid && !isSuspicious;
 }

 boolean canLoadAd() {
  // Once retryCount reaches retryLimit (2), loading is blocked for 30 minutes after the stored
  // lastRetryTime. After that window retryCount goes back to 0, so a later failure can retry
  // again.
  if(retryCount >= retryLimit) {
   long lastRetryTime = adPrefs.getLong("lastRetryTime", 0);
   long currentTime = System.currentTimeMillis();
   if(currentTime - lastRetryTime < adRetryInterval) {
    return false;
   }
   // Resetting here lets the error callbacks fall back again after the block ends.
   retryCount = 0;
  }
  Calendar cal = Calendar.getInstance();
  int year = cal.get(Calendar.YEAR), month = cal.get(Calendar.MONTH) + 1, day = cal.get(Calendar.DAY_OF_MONTH);
  String invalidKey = String.format(invalidKeyFormat, year, month, day);
  String suspiciousKey = String.format(suspiciousKeyFormat, year, month, 0);

  boolean isInvalid = adPrefs.getBoolean(invalidKey, false);
  boolean isSuspicious = adPrefs.getBoolean(suspiciousKey, false);
  boolean canLoad = !isInvalid && !isSuspicious;
  long lastAdShown = adPrefs.getLong(lastAdShownKey, 0);
  // Example: an ad shown 20 minutes ago gives 1,200,000 ms, which is under 1,800,000, so loading
  // is refused. A missing show time reads as 0 and passes.
  return canLoad && (System.currentTimeMillis() - lastAdShown >= adRetryInterval);
 }

 public Skin getSkin() {
  return SkinManager.getInstance(this).getSelectedSkin();
 }

 @Override
 public void onCreate() {
  super.onCreate();
  // The result of mkdir is not checked; an existing folder is left as it is.
  skinThumbsDir = new File(getFilesDir().getAbsoluteFile(), "skinThumbs");
  if(!skinThumbsDir.exists()) {
   skinThumbsDir.mkdir();
  }
  // Set before the background jobs start, because initAdSdks and loadCampaigns call getInstance.
  instance = this;
  // Screen density, returned by getScale.
  scale = getResources().getDisplayMetrics().density;
  BackgroundExecutor.execute(this::initAdSdks);
  BackgroundExecutor.execute(() -> f_2.a().b());
  BackgroundExecutor.execute(this::initImagesAndCampaigns);
  FontCache.getInstance();
  // Runs on the calling thread, unlike the jobs above.
  SkinManager.getInstance(instance).buildSkinList();
 }

 @Override
 public void onLowMemory() {
  super.onLowMemory();
  Glide.get(this).onLowMemory();
 }

 @Override
 public void onTerminate() {
  // The Facebook ad is destroyed, while the Google ad reference is only dropped.
  if(facebookInterstitial != null)
   facebookInterstitial.destroy();
  if(googleInterstitial != null) {
   googleInterstitial = null;
  }
  super.onTerminate();
 }

 @Override
 public void onTrimMemory(int level) {
  super.onTrimMemory(level);
  Glide.get(this).trimMemory(level);
 }

 public Ask getAsk() {
  // Created on first use from the application context, then reused.
  if(ask == null) {
   ask = Ask.from(getApplicationContext());
  }
  return ask;
 }

 public Worker getWorker() {
  // Created on first call and reused afterwards.
  if(worker == null) {
   worker = new Worker();
  }
  return worker;
 }

 public float getScale() {
  return scale;
 }

 /**
  * Appends to the given list without clearing it; when the file is missing, the list is left
  * unchanged. After a parse or read error, the entries read before the error stay in the list.
  */
 public void parseCampaigns(ArrayList<Campaign> campaigns) {
  File file = new File(getInstance().getFilesDir(), "campaigns.xml");
  if(file.exists()) {
   FileInputStream is = null;
   try {
    is = new FileInputStream(file);
    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
    XmlPullParser xpp = factory.newPullParser();
    xpp.setInput(new InputStreamReader(is));
    int type = xpp.getEventType();
    xpp.getName();
    while(type != XmlPullParser.END_DOCUMENT) {
     if(type == XmlPullParser.START_TAG) {
      // Each ss tag becomes one campaign, while requestAdmob and fyn_geez_interval tags set values
      // instead.
      if("ss".equals(xpp.getName())) {
       Campaign campaign = new Campaign();
       String imageUrl = xpp.getAttributeValue(null, "imgurl");
       campaign.imageUrl = imageUrl;
       // An absent imgurl attribute leaves imageUri unset.
       if(imageUrl != null) {
        campaign.imageUri = Uri.parse(imageUrl);
       }
       campaign.url = xpp.getAttributeValue(null, "url");
       campaign.icon = xpp.getAttributeValue(null, "icon");
       campaign.androidPackageName = xpp.getAttributeValue(null, "androidPackageName");
       // Boolean.parseBoolean gives false for an absent attribute, so unlisted platforms count as
       // off.
       campaign.android = Boolean.parseBoolean(xpp.getAttributeValue(null, "android"));
       campaign.ios = Boolean.parseBoolean(xpp.getAttributeValue(null, "ios"));
       campaign.web = Boolean.parseBoolean(xpp.getAttributeValue(null, "web"));
       campaign.updateState(this);
       campaigns.add(campaign);
      } else if(
       "requestAdmob".equals(xpp.getName())) {
       String value = xpp.getAttributeValue(null, "value");
       if(value != null && !TextUtils.isEmpty(value)) {
        // Only a present, non-empty value changes admobEnabled; otherwise the previous value
        // stays.
        admobEnabled = Boolean.parseBoolean(value);
       }
      } else if("fyn_geez_interval".equals(xpp.getName())) {
       String value = xpp.getAttributeValue(null, "value");
       if(value != null &&
        !TextUtils.isEmpty(value) &&
        TextUtils.isDigitsOnly(value)) {
        try {
         long interval = Long.parseLong(value);
         // Stored in default preferences under its own key.
         PreferenceManager.getDefaultSharedPreferences(FynGeezApp.getInstance())
          .edit()
          .putLong("ad.on.language.change.interval", interval)
          .apply();
        } catch(NumberFormatException exception) {
        }
       }
      }
     }
     // Advances to the next parser event, so the loop ends at END_DOCUMENT.
     type = xpp.next();
    }
   } catch(XmlPullParserException e) {
    e.printStackTrace();
   } catch(IOException e) {
    e.printStackTrace();
   } finally {
    // Closes the stream on every path once it was opened.
    if(is != null) {
     try {
      is.close();
     } catch(IOException e) {
      e.printStackTrace();
     }
    }
   }
  }
 }

 public boolean isReady() {
  return ready;
 }

 /**
  * Called as the last step of initAdSdks.
  */
 private void onSetupComplete() {

 }

 /**
  * Called by FynGeezHelp once the keyboard is enabled and chosen as default: from then on the
  * test keyboard dialog is offered.
  */
 public void onSetupCompleted() {
  // isReady returns true from here on; nothing in this class resets it.
  ready = true;
 }

}
