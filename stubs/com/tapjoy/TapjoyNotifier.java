// Stand-in for the Tapjoy SDK (not rebuilt): the answer to a request for the points balance.
package com.tapjoy;

public interface TapjoyNotifier {
    void getUpdatePoints(String currencyName, int pointTotal);

    void getUpdatePointsFailed(String error);
}
