/*
 * Stand-in for the utility library's network helpers: query formatting and a connectivity check.
 */
package com.bytedance.common.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Pair;

import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.List;

public class NetworkUtils {
    /** "k1=v1&k2=v2", each name and value URL-encoded in the given charset; a null value gives "". */
    public static String format(List<Pair<String, String>> params, String encoding) {
        Charset charset = Charset.forName(encoding);
        StringBuilder sb = new StringBuilder();
        for (Pair<String, String> param : params) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(param.first, charset)).append('=')
                    .append(param.second == null ? "" : URLEncoder.encode(param.second, charset));
        }
        return sb.toString();
    }

    public static boolean isNetworkAvailableFast(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
