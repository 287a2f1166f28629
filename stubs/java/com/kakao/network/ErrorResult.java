// Stand-in for com.kakao.network.ErrorResult (Kakao SDK 1.x, network): the Kakao SDK is not served
// here (only from Kakao's own repository), and it needs the KakaoTalk app and Kakao's servers. Own
// code written from the app's calls.
package com.kakao.network;

public class ErrorResult {

    private final int errorCode;
    private final String errorMessage;

    /** Made by the stand-ins. */
    public ErrorResult(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "ErrorResult{errorCode=" + errorCode + ", errorMessage='" + errorMessage + "'}";
    }
}
