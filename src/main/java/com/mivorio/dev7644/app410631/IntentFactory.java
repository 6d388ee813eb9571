package com.mivorio.dev7644.app410631;

import android.net.Uri;

/**
 * Builds the data Uris of the intents that the pages start.
 */
public final class IntentFactory {
    private IntentFactory() {
    }

    /** The data Uri for an intent of the given request code; the link itself serves as it is. */
    public static Uri prepareUri(Uri uri, int requestCode) {
        return uri;
    }

    /** A tel: Uri for a bare phone number. */
    public static Uri prepareUri(String number, int requestCode) {
        return Uri.fromParts("tel", number, null);
    }

    /** The Uri handed to another app: the link with its scheme in lower case. */
    public static Uri toExternalUri(Uri uri) {
        return uri.normalizeScheme();
    }
}
