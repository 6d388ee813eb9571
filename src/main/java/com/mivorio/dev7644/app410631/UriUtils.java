package com.mivorio.dev7644.app410631;

import android.net.Uri;

/**
 * Tells which kind of link a Uri is and how it reads in a message.
 */
public final class UriUtils {
    private UriUtils() {
    }

    /** True for a mivorio:// link, which names a screen of this app. */
    public static boolean isAppLink(Uri uri) {
        return "mivorio".equalsIgnoreCase(uri.getScheme());
    }

    /** True for an http or https link, which the WebView loads itself. */
    public static boolean isWebUri(Uri uri) {
        String scheme = uri.getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /** The link as it is shown in the failed_to_open_url message. */
    public static String toDisplayString(Uri uri) {
        return Uri.decode(uri.toString());
    }

    /** A shorter form of a web address for a message: without its scheme and trailing slash. */
    public static String formatForDisplay(String url) {
        String shortened = url.replaceFirst("^(?i)https?://", "");
        return shortened.endsWith("/") ? shortened.substring(0, shortened.length() - 1) : shortened;
    }

    /** The number of a tel: link, without "tel:". */
    public static String getPhoneNumber(Uri uri) {
        return uri.getSchemeSpecificPart();
    }

    /** A tel: Uri for ACTION_DIAL, which fills in the number and places no call. */
    public static Uri toDialUri(Uri uri) {
        return Uri.fromParts("tel", getPhoneNumber(uri), null);
    }
}
