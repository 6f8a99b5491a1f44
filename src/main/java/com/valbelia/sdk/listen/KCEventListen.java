package com.valbelia.sdk.listen;

/**
 * Receives the session's events. type is one of the KCBase event constants, reason the step or
 * engine reason code, and text the call id, caller or a description, depending on the type.
 */
public interface KCEventListen {
	void CallBackFunc(int type, int reason, int param, String text);
}
