package com.dorsazo.net;

import com.dorsazo.data.FatalError;

import kotlin.annotation.AnnotationRetention;
import kotlin.annotation.Retention;

public interface NetCoreListener {

	/**
	 * These are disjoint bit flags, so one call can report several changes. Test a flag with
	 * (which & WHICH_X) != 0.
	 */
	@Retention(AnnotationRetention.SOURCE)
	@interface Which {} 
	// environment changed.
	int WHICH_ENV = 0x0001;
	// lookup changed.
	int WHICH_LOOKUP = 0x0002;
	// user info changed.
	int WHICH_USER_INFO = 0x0004;
	// client info changed.
	int WHICH_CLIENT_INFO = 0x0010;
	// token changed.
	int WHICH_TOKEN = 0x0008;
	// server time changed.
	int WHICH_TIME = 0x0020;
	// server config changed.
	int WHICH_CONFIG = 0x0040;
	// cas changed.
	int WHICH_CAS = 0x0100;
	// delay.
	int WHICH_DELAY = 0x0080;

	/**
	 * This is the OR of all nine flags above. A new flag would take 0x0200 and must also be added
	 * here.
	 */
	int WHICH_ALL = 0x01FF;

	@Retention(AnnotationRetention.SOURCE)
	@interface Reason {}
	// can't read wifi mac
	int REASON_CANT_READ_WIFI_MAC = 0x01;
	// mac error
	int REASON_MAC_ERROR = 0x02;

	void onChanged(@Which int which);
	void onFatalError(FatalError err);
}
