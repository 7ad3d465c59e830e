/*
 * Callback contract for IM events: incoming messages per account and connection-state changes,
 * reported as one of the eight int constants below.
 */
package com.dorsazo.im;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface ImListener {
    /**
     * Source-only retention, so ImState only marks int parameters for tooling and is gone at
     * runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface ImState {}
    int STATE_DISCONNECTED = 1;
    int STATE_FETCHING_LOGIN_INFO = 2;
    int STATE_GOT_LOGIN_INFO = 3;
    int STATE_LOGINING = 4;
    int STATE_LOGINED = 5;
    int STATE_LOGIN_BY_OTHER = 6;
    int STATE_ERROR = 7;
    int STATE_WAIT_NETWORK = 8;

    void onNewMsg(String account, String msg);
    void onStateChanged(@ImState int state);
}
