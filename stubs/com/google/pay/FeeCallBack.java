// Stand-in for the Uucun billing SDK's payment callback (com.google.pay.FeeCallBack).
package com.google.pay;

public interface FeeCallBack {

    void onStart();

    void onSuccess();

    void onResult(int resultCode, String resultMessage);

    void onError(int errorCode, String errorMessage);
}
