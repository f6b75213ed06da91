// Stand-in for Amazon GameCircle (not rebuilt): tells the game whether the service came up.
package com.amazon.ags.api;

public interface AmazonGamesCallback {
    void onServiceReady();

    void onServiceNotReady(AmazonGamesStatus reason);
}
