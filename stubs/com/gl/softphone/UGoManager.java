// Stand-in for the UGo media engine, a native library that is not available here. It keeps the
// registered callback object and one copy of each config struct, and records what the SDK asks
// of it; it makes no calls, sends nothing and fires no events by itself.
package com.gl.softphone;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UGoManager {
	/** The engine's callbacks into the SDK. */
	public interface IUGoCallbacks {
		void eventCallback(int ev_type, int ev_reason, String message, String param);

		void sendCallback(byte[] message, int len);

		void traceCallback(String summary, String detail, int level);

		void encryptCallback(byte[] inMsg, byte[] outMsg, int inLen, int[] outLen);

		void decryptCallback(byte[] inMsg, byte[] outMsg, int inLen, int[] outLen);

		void screenshotCallback(byte[] dst_argb, int dst_stride, int width, int height, int islocal, int screen_type);

		int mediaProcCallback(short[] inSample, short[] outSample, int samples, int freqHz, boolean isStereo);

		void initPlayout(int sample_rate, int bytes_per_sample, int num_of_channels);

		void initRecording(int sample_rate, int bytes_per_sample, int num_of_channels);

		int writePlayoutData(byte[] outData, int outSize);

		int readRecordingData(byte[] inData, int inSize);
	}

	/** Config id of the audio codec list (get) and the chosen audio codec (set). */
	private static final int CODEC_CONFIG = 0x6C;
	private static final String[][] AUDIO_CODECS = { { "102", "iLBC" }, { "120", "OPUS" }, { "97", "AAC" }, { "18", "G729" } };

	private static final UGoManager mInstance = new UGoManager();

	public static UGoManager getInstance() {
		return mInstance;
	}

	public IUGoCallbacks callbacks = null;
	public Context context = null;
	public boolean loaded = false;
	public boolean running = false;

	public final Map<Integer, Object> configs = new HashMap<Integer, Object>();
	public UGoAPIParam.CallDialPara dialed = null;
	public int answers = 0;
	public int hangupReason = -1;
	public int iceMode = -1;
	public boolean speaker = false;
	public boolean mute = false;
	public UGoAPIParam.MediaFilePlayPara playing = null;
	public int fileStops = 0;
	public final List<Integer> videoStarts = new ArrayList<Integer>();
	public final List<Integer> videoStops = new ArrayList<Integer>();
	public UGoAPIParam.VideoDevicePara camera = null;
	public int sendRotation = 0;
	public int recvRotation = 0;
	public int callMode = -1;
	public int screenWidth = 0;
	public int screenHeight = 0;
	public final ByteArrayOutputStream tcpReceived = new ByteArrayOutputStream();

	public void pub_UGoCallbacks(IUGoCallbacks cb) {
		callbacks = cb;
	}

	public void pub_UGoLoadMediaEngine() {
		loaded = true;
	}

	public void pub_setAndroidContext(Context ctx) {
		context = ctx;
	}

	/** Starts the engine afresh: configs and records of an earlier run are dropped. */
	public synchronized int pub_UGoInit() {
		configs.clear();
		dialed = null;
		answers = 0;
		hangupReason = -1;
		iceMode = -1;
		speaker = false;
		mute = false;
		playing = null;
		fileStops = 0;
		videoStarts.clear();
		videoStops.clear();
		camera = null;
		sendRotation = 0;
		recvRotation = 0;
		callMode = -1;
		screenWidth = 0;
		screenHeight = 0;
		tcpReceived.reset();
		running = true;
		return 0;
	}

	public void pub_UGoDebugEnabled(boolean enabled, String path) {
	}

	public int pub_UGoDestroy() {
		running = false;
		return 0;
	}

	public synchronized int pub_UGoSetConfig(int id, Object config, int flag) {
		configs.put(id, copy(config));
		return 0;
	}

	/** Copies the stored struct of this id into config; for 0x6C it fills the codec list. */
	public synchronized int pub_UGoGetConfig(int id, Object config, int flag) {
		if (id == CODEC_CONFIG && config instanceof UGoAPIParam.DecodeConfig) {
			StringBuilder codecs = new StringBuilder();
			for (String[] codec : AUDIO_CODECS) {
				codecs.append(codecs.length() == 0 ? "" : ",").append("{\"pltype\":").append(codec[0])
						.append(",\"plname\":\"").append(codec[1]).append("\",\"enabled\":1}");
			}
			UGoAPIParam.DecodeConfig decode = (UGoAPIParam.DecodeConfig) config;
			decode.codec_nums = AUDIO_CODECS.length;
			decode.codec_types = "{\"codec_nums\":" + AUDIO_CODECS.length + ",\"codecs\":[" + codecs + "]}";
			return 0;
		}
		Object stored = configs.get(id);
		if (stored != null && stored.getClass() == config.getClass()) {
			copyFields(stored, config);
		}
		return 0;
	}

	public synchronized int pub_UGoDial(UGoAPIParam.CallDialPara para, int flag) {
		dialed = copy(para);
		return 0;
	}

	public synchronized int pub_UGoAnswer() {
		answers++;
		return 0;
	}

	public synchronized int pub_UGoHangup(int reason) {
		hangupReason = reason;
		return 0;
	}

	public synchronized int pub_UGoChangeICE(int mode) {
		iceMode = mode;
		return 0;
	}

	public synchronized int pub_UGoSetLoudSpeakerStatus(boolean on) {
		speaker = on;
		return 0;
	}

	public synchronized boolean pub_UGoGetLoudSpeakerStatus() {
		return speaker;
	}

	public synchronized int pub_UGoSetMicMute(boolean on) {
		mute = on;
		return 0;
	}

	public synchronized boolean pub_UGoGetMicMute() {
		return mute;
	}

	public synchronized int pub_UGoPlayFile(UGoAPIParam.MediaFilePlayPara para) {
		playing = copy(para);
		return 0;
	}

	public synchronized int pub_UGoStopFile() {
		playing = null;
		fileStops++;
		return 0;
	}

	public synchronized int pub_UGoStartVideo(int code) {
		videoStarts.add(code);
		return 0;
	}

	public synchronized int pub_UGoStopVideo(int code) {
		videoStops.add(code);
		return 0;
	}

	public synchronized int pub_UGoSetVideoDevice(UGoAPIParam.VideoDevicePara para) {
		camera = copy(para);
		return 0;
	}

	/** Copies the current camera settings into para. */
	public synchronized int pub_UGoVideoGetCamera(UGoAPIParam.VideoDevicePara para) {
		if (camera != null) {
			copyFields(camera, para);
		}
		return 0;
	}

	public synchronized int pub_UGoVideoSetSendReciveRotation(int send, int recv) {
		sendRotation = send;
		recvRotation = recv;
		return 0;
	}

	public synchronized int pub_UGOChangeCallMode(int mode) {
		callMode = mode;
		return 0;
	}

	public synchronized int pub_UGoSetLocalScreen(int width, int height) {
		screenWidth = width;
		screenHeight = height;
		return 0;
	}

	/** What the CS link hands in; the real engine would parse it as signalling. */
	public synchronized int pub_UGoTcpRecvMsg(byte[] msg, int len) {
		tcpReceived.write(msg, 0, len);
		return 0;
	}

	@SuppressWarnings("unchecked")
	private static <T> T copy(T source) {
		try {
			T target = (T) source.getClass().getDeclaredConstructor().newInstance();
			copyFields(source, target);
			return target;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Copies every public field; arrays, also two-level ones, are copied rather than shared. */
	private static void copyFields(Object source, Object target) {
		try {
			for (Field field : source.getClass().getFields()) {
				if (Modifier.isStatic(field.getModifiers())) {
					continue;
				}
				Object value = field.get(source);
				if (value instanceof int[][]) {
					int[][] rows = ((int[][]) value).clone();
					for (int i = 0; i < rows.length; i++) {
						rows[i] = rows[i].clone();
					}
					value = rows;
				} else if (value instanceof byte[]) {
					value = ((byte[]) value).clone();
				}
				field.set(target, value);
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
