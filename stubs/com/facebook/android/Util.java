// Stand-in for the Facebook SDK's helpers (not rebuilt): encodes a Bundle of strings as a URL
// query ("a=1&b=2"); null values are left out.
package com.facebook.android;

import android.net.Uri;
import android.os.Bundle;

public class Util {
    public static String encodeUrl(Bundle parameters) {
        if (parameters == null)
            return "";
        StringBuilder sb = new StringBuilder();
        for (String key : parameters.keySet())
        {
            Object value = parameters.get(key);
            if (value == null)
                continue;
            if (sb.length() > 0)
                sb.append('&');
            sb.append(Uri.encode(key)).append('=').append(Uri.encode(value.toString()));
        }
        return sb.toString();
    }
}
