// Stand-in for the Tom billing SDK's payment callback (com.tom.pkgame.apis.OnPayFinish).
package com.tom.pkgame.apis;

public interface OnPayFinish {

    void onPayFinish(boolean success);
}
