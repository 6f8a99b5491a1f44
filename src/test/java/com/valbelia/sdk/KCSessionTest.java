/*
 * Checks KCSession's behaviour outside the network on Robolectric: Init and Free, the crash
 * handler, listener registration, call control, audio, ringing, video layout, camera and codec
 * settings. It also checks how engine events become listener callbacks. Each test builds a fresh
 * session and Recorder. Tests read the values the session left on the object from
 * UGoManager.getInstance(). Events are driven by calling eventCallback directly with EventTypeEnum
 * ordinals and reason codes.
 */
package com.valbelia.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.hardware.Camera;
import android.os.Vibrator;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import com.gl.softphone.EncodeConfig;
import com.gl.softphone.UGoAPIParam;
import com.gl.softphone.UGoManager;
import com.gl.softphone.VideoEncParam;
import com.valbelia.sdk.util.KCCrash;
import com.valbelia.sdk.util.KCFile;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class KCSessionTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final UGoManager engine = UGoManager.getInstance();
	private final Recorder events = new Recorder();
	private KCSession session;

	/** Keeps each callback as "type/reason/text". */
	static class Recorder implements com.valbelia.sdk.listen.KCEventListen {
		/**
		 * Synchronized because callbacks can arrive on the session's other threads, such as the
		 * no-answer timer, while the test thread reads the list.
		 */
		final List<String> got = Collections.synchronizedList(new ArrayList<String>());

		@Override
		public void CallBackFunc(int type, int reason, int param, String text) {
			got.add(type + "/" + reason + "/" + text);
		}
	}

	@Before
	public void setUp() {
		session = new KCSession();
		session.Init(app);
		session.AddCallBack(events);
	}

	@Test
	public void initStartsEngineAndFreeDestroysIt() {
		// Init's effects are read from the platform and the engine: the folder on disk, the
		// default handler, the callback object, the context, and the loaded and running flags.
		assertTrue(KCFile.GetFolder().isDirectory());
		assertSame(KCCrash.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
		assertSame(session, engine.callbacks);
		assertSame(app, engine.context);
		assertTrue(engine.loaded && engine.running);

		session.Free();
		assertFalse(engine.running);
	}

	@Test
	public void crashHandlerWritesTraceThenHandsOn() throws Exception {
		List<Throwable> handedOn = new ArrayList<Throwable>();
		// KCCrash must keep this handler as the one it forwards to.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
		// setUp has already installed KCCrash, so the lambda above replaced it. This second Init
		// sees a different default handler, records the lambda and reinstalls itself.
		new KCSession().Init(app);

		RuntimeException boom = new RuntimeException("boom in call");
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);

		// Exactly one file is expected: the crash-<millis>.log trace, whose text includes the
		// exception message.
		File[] logs = KCFile.GetFolder().listFiles();
		assertEquals(1, logs.length);
		assertTrue(new String(Files.readAllBytes(logs[0].toPath()), "UTF-8").contains("boom in call"));
		// The same exception object reaches the earlier handler, once.
		assertEquals(Arrays.asList(boom), handedOn);
	}

	@Test
	public void everyRegisteredListenerIsCalledUntilRemoved() {
		Recorder other = new Recorder();
		session.AddCallBack(other);
		// Engine type 3 is eUGo_CALLHUNGUP_EV. Reasons 31 and 30 both map to listener type 7
		// (CALL_HANDUP), each with its own text.
		session.eventCallback(3, 31, "", "");
		session.RemoveCallBack(other);
		session.eventCallback(3, 30, "", "");

		assertEquals(Arrays.asList("7/31/对方挂断电话", "7/30/自己挂断电话"), events.got);
		// other received only the first event, so RemoveCallBack took effect before the second.
		assertEquals(Arrays.asList("7/31/对方挂断电话"), other.got);
	}

	@Test
	public void dialingTakesDigitsOnlyAndAnswerHangupReachEngine() {
		// The number must be a non-empty string of digits. A plus sign, empty text or a letter
		// each make Dialing return false without reaching the engine.
		assertFalse(session.Dialing("+861", false));
		assertFalse(session.Dialing("", true));
		assertFalse(session.Dialing("10a1", true));
		assertNull(engine.dialed);

		assertTrue(session.Dialing("1001", true));
		assertEquals("1001", engine.dialed.uid);
		// The boolean argument becomes video_enable 1 or 0.
		assertEquals(1, engine.dialed.video_enable);
		assertTrue(session.Dialing("1002", false));
		assertEquals(0, engine.dialed.video_enable);

		assertTrue(session.Answer());
		assertEquals(1, engine.answers);
		assertTrue(session.Hangup());
		// Hangup passes reason 30, the code eventCallback maps to the local hang-up text.
		assertEquals(30, engine.hangupReason);
	}

	@Test
	public void audioControlsReachEngine() {
		// The ICE mode goes straight to the engine, speaker and mute are read back through the
		// session, and ChangeCallMode leaves the engine's call mode at 1 here.
		session.ChangeICE(2);
		session.SetSpeaker(true);
		session.SetMute(true);
		session.ChangeCallMode();

		assertEquals(2, engine.iceMode);
		assertTrue(session.GetSpeaker());
		assertTrue(session.GetMute());
		assertEquals(1, engine.callMode);
		session.SetMute(false);
		assertFalse(session.GetMute());
	}

	@Test
	public void ringingVibratesAndCallRingingPlaysAssetBytes() throws Exception {
		// StartRinging vibrates through the Vibrator service, and the shadow reports the vibration
		// state.
		session.StartRinging();
		Vibrator vibrator = app.getSystemService(Vibrator.class);
		assertTrue(shadowOf(vibrator).isVibrating());
		session.StopRinging();
		assertFalse(shadowOf(vibrator).isVibrating());

		byte[] expected;
		try (InputStream in = app.getAssets().open("ring.pcm")) {
			expected = in.readAllBytes();
		}
		// StartCallRinging reads the named asset whole and hands its bytes and size to the engine
		// for playback. StopCallRinging clears that playback.
		session.StartCallRinging("ring.pcm");
		assertArrayEquals(expected, engine.playing.audioData);
		assertEquals(expected.length, engine.playing.data_size);
		session.StopCallRinging();
		assertNull(engine.playing);

		// An asset that cannot be opened starts no playback and throws nothing.
		session.StartCallRinging("missing.pcm");
		assertNull(engine.playing);
	}

	@Test
	public void videoViewsGoIntoLayoutsAndSwapOnSwitch() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		RelativeLayout local = new RelativeLayout(activity);
		RelativeLayout remote = new RelativeLayout(activity);
		// InitVideo adds one SurfaceView to each layout, and the two views are distinct.
		session.InitVideo(local, remote, activity);
		SurfaceView localView = (SurfaceView) local.getChildAt(0);
		SurfaceView remoteView = (SurfaceView) remote.getChildAt(0);
		assertTrue(localView != null && remoteView != null && localView != remoteView);

		// Config 106 is the render config. After SwitchLayout(true), the local window holds the
		// remote layout's view and the other way round.
		session.SwitchLayout(true);
		UGoAPIParam.VideoRenderConfig render = (UGoAPIParam.VideoRenderConfig) engine.configs.get(106);
		assertSame(remoteView, render.pWindowLocal);
		assertSame(localView, render.pWindowRemote);

		// StartVideo keeps the swapped arrangement.
		engine.configs.remove(106);
		// StartVideo sends the render config again and keeps the swapped windows.
		session.StartVideo(24, true);
		render = (UGoAPIParam.VideoRenderConfig) engine.configs.get(106);
		assertSame(remoteView, render.pWindowLocal);

		engine.videoStops.clear();
		session.CloseVideo(KCBase.CameraType.ALL);
		session.CloseVideo(KCBase.CameraType.LOCAL);
		session.CloseVideo(KCBase.CameraType.REMOTE);
		session.CloseVideo(null);
		// CloseVideo sends 31 for ALL, 1 for LOCAL and 16 for REMOTE. A null type sends nothing,
		// so four calls give three stops.
		assertEquals(Arrays.asList(31, 1, 16), engine.videoStops);

		engine.videoStarts.clear();
		session.OpenVideo(KCBase.CameraType.LOCAL);
		// OpenVideo(LOCAL) reaches the engine as 31.
		assertEquals(Arrays.asList(31), engine.videoStarts);
	}

	@Test
	public void switchVideoSetsCameraOnlyForAnExistingIndex() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		// Two cameras are registered, at indices 0 and 1, so index 2 does not exist.
		ShadowCamera.addCameraInfo(0, info);
		ShadowCamera.addCameraInfo(1, info);

		session.SwitchVideo(1, KCBase.RotateType.RETATE_90);
		assertEquals(1, engine.camera.usCameraIdx);
		assertEquals(90, engine.camera.iRotateAngle);
		assertEquals(1, session.GetVideoIndex());

		// A missing index changes nothing: the camera and angle keep the values from the previous
		// call.
		session.SwitchVideo(2, KCBase.RotateType.RETATE_0);
		assertEquals(1, engine.camera.usCameraIdx);
		assertEquals(90, engine.camera.iRotateAngle);

		// A null rotation is sent as angle -1, where RETATE_90 gave 90.
		session.SwitchVideo(0, null);
		assertEquals(-1, engine.camera.iRotateAngle);

		session.RotateVideo(90, 180);
		assertEquals(90, engine.sendRotation);
		assertEquals(180, engine.recvRotation);
	}

	@Test
	public void setCodecPicksNamedAudioCodecAndEncoderParaCopiesRowOne() {
		// SetCodec(3, 1): audio index 3 selects AAC in config 0x6C. The second argument 1 gives
		// first payload 125 and hardware decoding in config 0x68. Audio index 0 selects G729.
		session.SetCodec(3, 1);
		assertEquals("AAC", ((EncodeConfig) engine.configs.get(0x6C)).plname);
		UGoAPIParam.VideoEncConfig enc = (UGoAPIParam.VideoEncConfig) engine.configs.get(0x68);
		assertEquals(125, enc.ucFirstSelectedPt);
		assertEquals(1, enc.ucUseHwDec);

		session.SetCodec(0, 2);
		assertEquals("G729", ((EncodeConfig) engine.configs.get(0x6C)).plname);

		VideoEncParam para = new VideoEncParam();
		para.ucmaxFramerate = 12;
		para.usMaxBitrate = 800;
		para.bitrates[1] = new int[] { 300, 600, 1100 };
		para.bitrates[2] = new int[] { 9, 9, 9 };
		// SetEncoderPara copies bitrate row 1 into rows 1 and 2 and ignores the caller's row 2.
		// Row 0 stays 200, -1, -1, the framerate goes to fps[1][0], and the maximum bitrate is
		// copied as given.
		session.SetEncoderPara(para);
		enc = (UGoAPIParam.VideoEncConfig) engine.configs.get(0x68);
		assertArrayEquals(new int[] { 200, -1, -1 }, enc.bitrates[0]);
		assertArrayEquals(new int[] { 300, 600, 1100 }, enc.bitrates[1]);
		assertArrayEquals(new int[] { 300, 600, 1100 }, enc.bitrates[2]);
		assertEquals(12, enc.fps[1][0]);
		assertEquals(800, enc.usMaxBitrate);
	}

	@Test
	public void engineEventsBecomeListenerCallbacks() {
		// Dialing event 0 with reason 97 stores the JSON callid and emits nothing. Reason 98 then
		// reports CALL_ALERT (5), and reason 0 reports CALL_ANSWER (3), both with the stored id.
		session.eventCallback(0, 97, "", "{\"callid\":\"c-7\"}");
		session.eventCallback(0, 98, "", "");
		session.eventCallback(0, 0, "", "");
		// An incoming call reports CALL_INCOME (6) with the caller's fuid as text.
		session.eventCallback(1, 0, "", "{\"callid\":\"c-8\",\"fphone\":\"138\",\"fuid\":\"2002\"}");
		session.eventCallback(3, 5, "", "");
		// Dialing reason 21 is reported as CALL_OUTFAIL (4).
		session.eventCallback(0, 21, "", "");
		// Transport state 79 gives CALL_AUDIO_MODE (8), and 80 emits nothing. Video network event
		// 6 passes its JSON through unchanged as CALL_VNETWORK (10).
		session.eventCallback(4, 79, "", "");
		session.eventCallback(4, 80, "", "");
		session.eventCallback(6, 2, "", "{\"q\":1}");

		assertEquals(Arrays.asList("5/98/c-7", "3/0/c-7", "6/0/2002", "7/5/对方正忙", "4/21/其他原因，拨打失败",
				"8/79/对方切换音频通话", "10/2/{\"q\":1}"), events.got);
	}

	/**
	 * The timeout bounds the wait loop below, which has no limit of its own.
	 */
	@Test(timeout = 60000)
	public void unansweredCallIsHungUpAfterFortySeconds() throws Exception {
		// Reason 98 starts the no-answer timer. At 39 s no hangup has been sent (-1); after that,
		// the session hangs up with reason 30.
		session.eventCallback(0, 98, "", "");
		Thread.sleep(39000);
		assertEquals(-1, engine.hangupReason);
		while (engine.hangupReason != 30) {
			Thread.sleep(200);
		}
	}
}
