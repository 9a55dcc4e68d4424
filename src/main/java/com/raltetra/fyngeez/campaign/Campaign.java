/*
 * Holds one promo entry whose public fields are set directly after construction. updateState then
 * derives needsInstall, needsDownload and canOpen from the android and web flags, the package
 * name, the url and the package manager, so it has to run after the fields are filled and again
 * whenever installed apps may have changed.
 */
package com.raltetra.fyngeez.campaign;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

/**
 * One promo entry of campaigns.xml (an "ss" tag, filled by FynGeezApp.parseCampaigns). The flags
 * android, ios and web tell where the promoted thing lives: an Android app named by
 * androidPackageName, or a page at url.
 */
public class Campaign {
    public String imageUrl;
    public Uri imageUri;
    public String url;
    public String icon;
    public String androidPackageName;
    public boolean android;
    public boolean ios;
    public boolean web;

    /**
     * What a tap can do, as worked out by updateState: the app still has to be installed from its
     * store listing, or fetched from url (an app with no package name), or it can be opened (the
     * installed app, or the web page).
     */
    public boolean needsInstall;
    public boolean needsDownload;
    public boolean canOpen;

    public Campaign() {
    }

    /**
     * Works out needsInstall, needsDownload and canOpen from the parsed fields and the apps
     * installed on this device.
     */
    public void updateState(Context context) {
        boolean hasPackage = !TextUtils.isEmpty(androidPackageName);
        // An empty or null package name never counts as installed, so no package lookup is made
        // for it.
        boolean installed = hasPackage && isInstalled(context, androidPackageName);
        // Example: android true, package set but not installed gives needsInstall true and canOpen
        // false; after the app is installed and updateState runs again, it gives needsInstall
        // false and canOpen true.
        needsInstall = android && hasPackage && !installed;
        needsDownload = android && !hasPackage && !TextUtils.isEmpty(url);
        // The flags are not exclusive: android and web both true, no package name and a url give
        // needsDownload and canOpen together.
        canOpen = (android && installed) || (web && !TextUtils.isEmpty(url));
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package not on the device, which
            // is how absence is detected.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public String toString() {
        return "Campaign{" + imageUrl + ", " + url + ", " + androidPackageName + "}";
    }
}
