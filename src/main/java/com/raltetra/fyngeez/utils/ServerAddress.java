/*
 * Replaces the scheme and host of a URL with the server named in a system property, keeping
 * everything from the first '/', '?' or '#' after the scheme.
 */
package com.raltetra.fyngeez.utils;

/**
 * The one setting that points the app's server addresses (the dictionary service of
 * CommonUtils.SERVER_URL, the campaigns file and the online theme list) at another server: the
 * system property "fyngeez.server", e.g. "http://127.0.0.1:8765" for the stand-in server in
 * stubs/server. When it is set, each address passed through resolve keeps its path and query but
 * goes to that server; when it is unset or empty, the addresses the code gives are used unchanged.
 * It is read on every call, so it can be set at any time before a download starts.
 */
public final class ServerAddress {
    public static final String PROPERTY = "fyngeez.server";

    private ServerAddress() {
    }

    public static String resolve(String url) {
        String server = System.getProperty(PROPERTY);
        if (url == null || server == null || server.trim().length() == 0) {
            return url;
        }
        server = server.trim();
        // Trailing slashes are dropped so that joining with a path that begins with '/' gives no
        // double slash.
        while (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        int scheme = url.indexOf("://");
        int path = scheme < 0 ? 0 : scheme + 3;
        // Without a scheme the scan starts at 0; everything from the first '/', '?' or '#' on is
        // appended to the server, and a URL with none of them becomes the bare server.
        while (path < url.length() && "/?#".indexOf(url.charAt(path)) < 0) {
            path++;
        }
        return server + url.substring(path);
    }
}
