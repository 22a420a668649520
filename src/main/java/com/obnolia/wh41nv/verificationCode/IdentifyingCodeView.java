/*
 * Receives the raw JSON replies to sending and to checking a verification code; VerificationCode
 * delivers both on the main thread.
 */
package com.obnolia.wh41nv.verificationCode;

public interface IdentifyingCodeView {

    void getCodeSuccess(String jsonObject);

    void checkCodeSuccess(String jsonObject);
}
