package com.valbelia.sdk;

/**
 * Constants shared by the SDK and its callers: the event types that KCEventListen receives, the
 * server addresses the login sequence queries, and the video enums.
 */
public class KCBase {
	// Event types passed as the first argument of KCEventListen.CallBackFunc.
	public static final int TCP_CONNECT = 1;
	public static final int TCP_DISCONNECT = 2;
	public static final int CALL_ANSWER = 3;
	public static final int CALL_OUTFAIL = 4;
	public static final int CALL_ALERT = 5;
	public static final int CALL_INCOME = 6;
	public static final int CALL_HANDUP = 7;
	public static final int CALL_AUDIO_MODE = 8;
	public static final int CALL_ANETWORK = 9;
	public static final int CALL_VNETWORK = 10;

	// Server addresses. They point at this machine by default; an app sets them before Login.
	public static String AMS_URL_ADDRESS = "http://127.0.0.1:8080/ams/login";
	public static String GET_URL_ADDRESS = "http://127.0.0.1:8080/geturl";
	public static String RTPP_URL_ADDRESS = "http://127.0.0.1:8080/rtpp";
	// Written by the address query (getcsurl plus '?'), read by the CS list query.
	public static String CS_URL_ADDRESS = "http://127.0.0.1:8080/cs?";

	public enum CameraType {
		LOCAL, REMOTE, ALL
	}

	public enum RotateType {
		DEFAULT, RETATE_0, RETATE_90, RETATE_180, RETATE_270
	}
}
