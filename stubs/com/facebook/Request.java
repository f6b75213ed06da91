// Stand-in for the Facebook SDK's Graph API request (not rebuilt). The Graph API cannot be
// reached from here: each request is answered on the main thread with an error and no data.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Request {
    private final Callback callback;

    public interface Callback {
        void onCompleted(Response response);
    }

    /**
     * httpMethod null means GET.
     */
    public Request(Session session, String graphPath, Bundle parameters, String httpMethod, Callback callback) {
        this.callback = callback;
    }

    public static void executeBatchAsync(Request... requests) {
        Handler handler = new Handler(Looper.getMainLooper());
        for (final Request request : requests)
            handler.post(new Runnable() {
                @Override public void run() {
                    if (request.callback != null)
                        request.callback.onCompleted(new Response(null,
                                new FacebookRequestError("ServiceUnavailable", "Facebook cannot be reached")));
                }
            });
    }
}
