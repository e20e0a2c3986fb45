/*
 * Stand-in for the host game SDK's URI helpers.
 */
package com.bytedance.ttgame.tob.common.host.base.api.utils;

import android.net.Uri;

public class UriUtils {
    /** Appends key=value to the query (an existing key is kept). */
    public static Uri addUriParameter(Uri uri, String key, String value) {
        return uri.buildUpon().appendQueryParameter(key, value).build();
    }

    /** The URL without any query parameter named key. */
    public static Uri removeQuery(String url, String key) {
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon().clearQuery();
        for (String name : uri.getQueryParameterNames()) {
            if (!name.equals(key)) {
                for (String value : uri.getQueryParameters(name)) {
                    builder.appendQueryParameter(name, value);
                }
            }
        }
        return builder.build();
    }
}
