/*
 * Runs app code against a local HTTP server, started once for the class from the files under
 * stubs/server. The server's URL goes into the system property named by ServerAddress, so the
 * dictionary download, the campaign fetch and the theme list all go there. The dictionary test
 * plays the system's part of DownloadManager: it finds the queued request, fetches the file
 * itself, serves it through a registered provider and broadcasts completion. Picasso's static
 * singleton and provider context are cleared after each test. The fallback test uses a closed port
 * and a redirecting server to exercise FileDownloadTask's second address.
 */
package com.raltetra.fyngeez;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;

import com.raltetra.fyngeez.utils.FileDownloadTask;
import com.raltetra.fyngeez.utils.ServerAddress;
import com.sun.net.httpserver.HttpServer;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.raltetra.fyngeez.campaign.Campaign;
import com.raltetra.fyngeez.skins.SkinListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

import server.StandInServer;

/**
 * Issue 11: with the stand-in server running and fyngeez.server pointing at it, the app's own code
 * fetches the dictionary, the campaigns and the online theme list.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    private static StandInServer server;

    /** Plays the system's downloads provider: DownloadManager.openDownloadedFile reads through it. */
    public static class DownloadsProvider extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself. The test sets the file
         * before registering the provider.
         */
        static File file;

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) {
            // Every URI opens the same file, read-only. A missing file is rethrown unchecked,
            // since this override declares no checked exception.
            try {
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (java.io.FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * The remaining operations do nothing. Reading the download goes only through openFile.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Before the application starts, so its own start-up fetch of the campaigns goes there. */
    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port. getUrl gives the address the server actually
        // bound.
        server = StandInServer.start(0, new File("stubs/server"));
        System.setProperty(ServerAddress.PROPERTY, server.getUrl());
    }

    /** A Picasso set up by a test would let the next application's own start-up fetch too. */
    @After
    public void forgetPicasso() {
        resetPicasso();
    }

    static void resetPicasso() {
        // Both are private statics, cleared by reflection so the next Picasso.get() starts fresh.
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
        ReflectionHelpers.setStaticField(PicassoProvider.class, "context", null);
    }

    @AfterClass
    public static void stopServer() {
        // The property is cleared before the server stops, so no later test class sees the address
        // of a server that is gone.
        System.clearProperty(ServerAddress.PROPERTY);
        server.stop();
    }

    @Test
    public void downloadedDictionaryIsUnpackedAndGivesSuggestions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ImeHarness rig = SuggestionTest.typingIn("ti");
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        rig.await("the dictionary download request", () -> downloads.getRequestCount() > 0);
        long id = 0;
        while (downloads.getRequest(id) == null) id++;
        DownloadManager.Request request = downloads.getRequest(id);
        ShadowDownloadManager.ShadowRequest shadowRequest = Shadow.extract(request);
        Uri uri = shadowRequest.getUri();
        // The request must go to the server's dictionary endpoint for language ti.
        assertTrue(uri.toString(), uri.toString().startsWith(server.getUrl() + "/kbdictv2.php?l=ti"));

        // the system's part: fetch the file, mark the download done, serve it, broadcast
        File file = File.createTempFile("download", ".zip");
        // Fetched over HTTP from the local server, as the system downloader would.
        try (InputStream in = new URL(uri.toString()).openStream()) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        DownloadsProvider.file = file;
        Robolectric.setupContentProvider(DownloadsProvider.class, "downloads");
        // The status is set before the broadcast, so the request already reads as done when the
        // app receives it.
        shadowRequest.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));

        File unpacked = new File(app.getFilesDir(), "dict/ti/words_ti.dict");
        rig.await("the unpacked dictionary", unpacked::isFile);
        // Once the file exists, settle lets loading of the new dictionary finish before
        // suggestions are asked for.
        rig.settle();

        // Feeds a single key code through onSwipeMove, so the service looks up words for it in the
        // newly unpacked dictionary.
        rig.ime.onSwipeMove(0x1230, new int[]{0x1230}, 0, 0, false);
        rig.await("Tigrinya suggestions", () -> rig.strip().contains("ሰላም"));
    }

    /**
     * The system creates the manifest's providers before Application.onCreate; Robolectric creates
     * none, so the app's start-up step (Picasso.get(), then the campaign fetch) fails, and
     * {@link #forgetPicasso} keeps it so. Run the fetch itself, as a later start would, with an
     * older download on disk.
     */
    @Test
    public void campaignsFileFillsTheCampaignList() throws Exception {
        FynGeezApp app = FynGeezApp.getInstance();
        // An older file with one campaign. The served list of three must replace it entirely, and
        // none of the asserted links is the old one.
        Files.write(new File(app.getFilesDir(), "campaigns.xml").toPath(),
                "<campaigns><ss imgurl=\"x\" url=\"https://campaigns.example/old\"/></campaigns>".getBytes());
        // loadCampaigns is private, so it is reached by reflection and run on the app instance.
        java.lang.reflect.Method load = FynGeezApp.class.getDeclaredMethod("loadCampaigns");
        load.setAccessible(true);
        load.invoke(app);
        // The timestamp preference turns non-zero only once the fetch has finished.
        ImeHarness.waitFor("the download", () -> PreferenceManager.getDefaultSharedPreferences(app)
                .getLong("last_campaigns_checked", 0) > 0);
        List<String> links = new ArrayList<>();
        for (Campaign campaign : app.campaigns) {
            links.add(campaign.url);
            assertTrue(campaign.imageUrl, campaign.imageUrl.startsWith(server.getUrl() + "/img/"));
        }
        assertEquals(Arrays.asList("https://campaigns.example/apps/ethiopic-calendar",
                "https://campaigns.example/learn-geez", "https://campaigns.example/apps/fidel-games"), links);
    }

    /** A server down, or one that moves the file to https, leaves the download to the fallback address. */
    @Test
    public void downloadTakesTheFallbackWhenTheServerIsDownOrMovedToHttps() throws Exception {
        int closedPort;
        // Binding port 0 and closing the socket at once leaves a loopback port with nothing
        // listening, so a connection there is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        HttpServer moved = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Every request gets a 302 whose Location points to https on the closed port.
        moved.createContext("/", exchange -> {
            byte[] body = "moved".getBytes();
            exchange.getResponseHeaders().add("Location", "https://127.0.0.1:" + closedPort + "/campaigns.xml");
            exchange.sendResponseHeaders(302, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        moved.start();
        try {
            // First round: the primary address refuses the connection. Second round: the primary
            // redirects to https. Both rounds must end in onSuccess, with the file fetched from
            // the server's fallback address.
            for (int port : new int[]{closedPort, moved.getAddress().getPort()}) {
                File file = File.createTempFile("campaigns", ".xml");
                List<Object> results = new ArrayList<>();
                FileDownloadTask.DownloadListener listener = new FileDownloadTask.DownloadListener() {
                    @Override public void onSuccess(File f) { results.add(f); }
                    @Override public void onError(int code) { results.add(code); }
                };
                new FileDownloadTask("http://127.0.0.1:" + port + "/campaigns.xml",
                        server.getUrl() + "/campaigns.xml", file, listener).execute();
                ImeHarness.waitFor("the download", () -> !results.isEmpty());
                // Exactly one result, and it is the file, so onError was never called.
                assertEquals(Arrays.asList(file), results);
                assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").contains("<campaigns"));
            }
        } finally {
            moved.stop(0);
        }
    }

    @Test
    public void onlineThemesTabListsTheServedThemes() {
        Robolectric.setupContentProvider(PicassoProvider.class);   // the manifest's provider; Robolectric starts none
        // visible() attaches the window, so the pager and its fragments are laid out.
        ThemeActivity activity = Robolectric.buildActivity(ThemeActivity.class).setup().visible().get();
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
        ImeHarness.idle(100);
        ThemesFragment online = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // The fragment whose type argument is 1 holds the online list. If several match, the
            // last one wins.
            if (f instanceof ThemesFragment && f.getArguments().getInt("theme.fragment.arg.type") == 1) {
                online = (ThemesFragment) f;
            }
        }
        RecyclerView list = online.getView().findViewById(R.id.theme_rv);
        // The served list has four themes. The adapter may be set only after the request returns,
        // hence the null check.
        ImeHarness.waitFor("the served themes", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            names.add(((SkinListAdapter) list.getAdapter()).getSkinAt(i).name);
        }
        assertTrue(names.toString(), names.containsAll(Arrays.asList("Ocean", "Night Sky", "Coffee", "Meskel Flower")));
    }
}
