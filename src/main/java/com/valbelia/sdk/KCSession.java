/*
 * Turns a native call engine, reached through UGoManager, into one login-and-call session. Init
 * registers this object as the engine's callback sink and starts the engine. Login starts a
 * background thread that authenticates over HTTP, fetches server lists, pushes configuration into
 * the engine, opens a TCP link to a CS server and measures RTPP servers by ping. Call, ringing,
 * video and codec methods fill the shared UGoAPIParam structs and hand them to the engine. Engine
 * events come back through eventCallback, which turns reason codes into KCEventListen callbacks
 * and runs a 40-second hang-up timer, while outgoing engine packets go to KCTcp through
 * sendCallback.
 */
package com.valbelia.sdk;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.gl.softphone.EncodeConfig;
import com.gl.softphone.UGoAPIParam;
import com.gl.softphone.UGoManager;
import com.gl.softphone.VideoEncParam;
import com.valbelia.sdk.http.HttpClient;
import com.valbelia.sdk.listen.KCEventListen;
import com.valbelia.sdk.tcp.KCTcp;
import com.valbelia.sdk.util.KCCrash;
import com.valbelia.sdk.util.KCFile;
import com.valbelia.sdk.util.KCLog;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.videoengine.ViERenderer;
import org.webrtc.videoengine.VideoCaptureAndroid;

/**
 * Holds the state for one login and one call at a time. Init must run before the other methods,
 * because ringing, asset reading and UpdateParam all use the context it stores.
 */
public class KCSession implements UGoManager.IUGoCallbacks {
	/**
	 * Set only by Init. It stays null before Init, so ringing, StartCallRinging and UpdateParam
	 * need Init to have run.
	 */
	public Context mKCContext = null;

	/**
	 * Index into csService of the CS server that TcpConnect uses. NextTcpConnect raises it and
	 * TcpConnect wraps it back to 0 once it passes the end of the list.
	 */
	private int nCSIndex = 0;
	/**
	 * Becomes 1 once the login thread has pushed configuration into the engine. TcpConnect,
	 * NextTcpConnect and TcpDisConnect do nothing unless it is 1. Login and LoginOut reset it to
	 * 0.
	 */
	private int m_nLoad = 0;
	private String m_strLocalIp = "";

	/**
	 * Credentials given to Login and passed unchanged to HttpClient.LoginAMS.
	 */
	private String m_strSid = "";
	private String m_strToken = "";
	private String m_strClientId = "";
	private String m_strClientPwd = "";

	/**
	 * Filled from the AMS response in LoginAMS. A key that is missing from a later response leaves
	 * the earlier value in place, because nothing here resets these fields. m_phone and m_name are
	 * copied into the engine config.
	 */
	private String m_phone = "";
	private String m_ssid = "";
	private String m_uid = "";
	public String  m_im_ssid = "";
	private String m_name = "";
	private String m_forwardnumber = "";

	/**
	 * Server lists refilled by GetCS and GetRTPP. csService entries are split as "host:port" by
	 * TcpConnect. Only the first stunService entry is used. Each rtppService entry is pinged by
	 * UpdateRtppParam.
	 */
	private ArrayList<String> csService = new ArrayList<String>();
	private ArrayList<String> rtppService = new ArrayList<String>();
	private ArrayList<String> stunService = new ArrayList<String>();

	/**
	 * Every event is delivered by looping over this list in the order the listeners were added.
	 * The list is public and can also be changed directly.
	 */
	public ArrayList<KCEventListen> mEventListen = new ArrayList<KCEventListen>();

	/**
	 * Loop flags of the login thread. Because bLoginExit is set to true at the end of every pass,
	 * the loop body runs exactly once per thread.
	 */
	private boolean bLogin = false;
	private boolean bLoginExit = false;
	/**
	 * The current login thread. Running login threads compare themselves with it after each
	 * request to learn whether LoginOut or a newer Login has replaced them.
	 */
	private volatile Thread mLoginThread = null;
	// The latest login thread, kept after LoginOut so that the next login can wait for it to end.
	private volatile Thread mLastLoginThread = null;

	/**
	 * TCP link to the chosen CS server. Init gives it a back-reference to this session, and
	 * sendCallback writes engine packets to it.
	 */
	private KCTcp mKCTcp = new KCTcp();

	/**
	 * Ringing resources. They are created and released only inside the synchronized StartRinging
	 * and StopRinging, so at most one player and one vibration exist at a time.
	 */
	private Vibrator mVibrator = null;
	private MediaPlayer mRingerPlayer = null;

	/**
	 * Set by InitVideo. SwitchLayout, StartVideo and OpenVideo dereference mLocalView and
	 * mRemoteView, so InitVideo has to be called before them.
	 */
	private Activity mActivity = null;
	private RelativeLayout mLocalLayout = null;
	private RelativeLayout mRemoteLayout = null;
	private SurfaceView mLocalView = null;
	private SurfaceView mRemoteView = null;

	/**
	 * The pending call timeout. There is at most one, because startCallTimer always cancels the
	 * previous one first.
	 */
	private Timer mTimer = null;

	/**
	 * strCallId comes from the "callid" key of dialing or incoming event params and is passed to
	 * listeners on alert and answer. nCallStatus is set to 1 for an outgoing call in progress, 2
	 * for an incoming call and 3 once answered.
	 */
	private String  strCallId = "";
	private int		nCallStatus = 0;

	/**
	 * When true, eventCallback logs the reason, message and param of the lesser event types.
	 * bCurBig is true while the two views are swapped, and StartVideo uses it to rebuild the
	 * render config the same way.
	 */
	private boolean bLogShow = false;
	private boolean bCurBig = false;

	/**
	 * The order matters: the context and TCP back-reference come first, then the log folder and
	 * crash handler. Callbacks are registered with the engine before the media engine is loaded
	 * and initialised, and engine debug output is switched off last.
	 */
	public void Init(Context context) {
		mKCContext = context;
		mKCTcp.mKCSession = this;

		KCFile.CreateFolder();
		KCCrash.getInstance().Init();

		UGoManager.getInstance().pub_UGoCallbacks(this);
		UGoManager.getInstance().pub_UGoLoadMediaEngine();
		UGoManager.getInstance().pub_setAndroidContext(context);
		UGoManager.getInstance().pub_UGoInit();
		UGoManager.getInstance().pub_UGoDebugEnabled(false, "");
	}

	/**
	 * Counterpart of Init; it shuts the engine down.
	 */
	public void Free() {
		UGoManager.getInstance().pub_UGoDestroy();
	}

	/**
	 * There is no duplicate check, so a listener added twice receives every event twice.
	 */
	public void AddCallBack(KCEventListen callback) {
		mEventListen.add(callback);
	}
	/**
	 * ArrayList.remove drops only the first matching entry.
	 */
	public void RemoveCallBack(KCEventListen callback) {
		mEventListen.remove(callback);
	}

	/**
	 * Returns at once; the work runs on a new thread. The caller hears nothing on success.
	 * Failures reach listeners as TCP_DISCONNECT with reason 1 for AMS login, 2 for the URL fetch
	 * and 3 for the CS list fetch. A failed RTPP fetch is not reported.
	 */
	public void Login(String strSid, String strToken, String strClientId,String strClientPwd) {
		// Stops any earlier login thread and connection before the credentials are replaced. A
		// thread still in a request stops once it returns, and the new thread waits for it.
		final Thread lastLoginThread = mLastLoginThread;
		LoginOut();

		m_strSid = strSid;
		m_strToken = strToken;
		m_strClientId = strClientId;
		m_strClientPwd = strClientPwd;
		m_nLoad = 0;

		// The thread does one full login pass: local IP, LoginAMS, GetUrl, GetCS, engine config,
		// TCP connect, then GetRTPP and the RTPP measurements.
		mLoginThread = new Thread(new Runnable() {
			@Override
			public void run() {
				KCLog.e("LoginThread start");

				try {
					// Waits for the login thread of the previous Login. If LoginOut interrupts
					// this thread while it waits, the thread ends without doing any work.
					if(lastLoginThread != null) lastLoginThread.join();
				} catch (InterruptedException e) {
					return;
				}
				// Set only after the wait, so a thread that is still finishing cannot have its
				// loop flags changed by the new thread before it ends.
				bLogin = true;
				bLoginExit = false;

				while(!bLoginExit){
					if(bLogin){
						// Looked up on every pass so the AMS request and the engine config carry
						// the device's current address.
						String strIp = HttpClient.GetLocalIP();
						if(strIp != null) {
							m_strLocalIp = strIp;
						}else{
							m_strLocalIp = "127.0.0.1";
						}

						// After each request, a thread that LoginOut or a newer Login has replaced
						// stops without changing the session or telling the listeners.
						boolean bSuc = LoginAMS();
						if(mLoginThread != Thread.currentThread()) return;
						if(bSuc == true) {
							bSuc = GetUrl();
							if(mLoginThread != Thread.currentThread()) return;
							if(bSuc == true) {
								bSuc = GetCS();
								if(mLoginThread != Thread.currentThread()) return;
								if(bSuc == true) {
									// UpdateParam has to finish before m_nLoad becomes 1.
									// TcpConnect checks m_nLoad and does nothing while it is 0, so
									// the order of these three lines decides whether the TCP link
									// opens at all.
									UpdateParam();

									m_nLoad = 1;    // 初始化完成
									TcpConnect();

									// Runs after the TCP link has started, so RTPP measurement
									// does not delay the CS connection.
									bSuc = GetRTPP();
									if(mLoginThread != Thread.currentThread()) return;
									if(bSuc == true) {
										// Can take a long time, with ten pings per RTPP server. It
										// stops early if this thread is replaced in the meantime.
										UpdateRtppParam();
									}
								}else{
									// The CS list fetch failed; listeners get TCP_DISCONNECT with
									// reason 3.
									for (int i = 0; i < mEventListen.size(); i++) {
										mEventListen.get(i).CallBackFunc(KCBase.TCP_DISCONNECT,
												3,0,"CS服务器地址获取失败");
									}
								}
							}else{
								// The URL fetch failed; listeners get TCP_DISCONNECT with reason
								// 2.
								for (int i = 0; i < mEventListen.size(); i++) {
									mEventListen.get(i).CallBackFunc(KCBase.TCP_DISCONNECT,
											2,0,"服务器地址获取失败");
								}
							}
						}else{
							// LoginAMS failed, either because the request returned nothing or
							// because the result was missing or non-zero; listeners get
							// TCP_DISCONNECT with reason 1.
							for (int i = 0; i < mEventListen.size(); i++) {
								mEventListen.get(i).CallBackFunc(KCBase.TCP_DISCONNECT,
										1,0,"AMS认证失败");
							}
						}

						bLogin = false;
					}

					bLoginExit = true;
				}

				KCLog.e("LoginThread stop");
			}
		});

		// Remembered so that the next Login can join this thread even after LoginOut has cleared
		// mLoginThread.
		mLastLoginThread = mLoginThread;
		mLoginThread.start();
	}

	/**
	 * The TCP link is stopped before m_nLoad is reset. TcpDisConnect only acts while m_nLoad is 1,
	 * so resetting first would leave the link open.
	 */
	public void LoginOut() {
		TcpDisConnect();

		if(mLoginThread != null){
			bLoginExit = true;
			// Interrupting wakes a thread that is blocked in join or waiting in PingNatPack.
			// Clearing the field makes the running thread fail its identity checks and stop.
			mLoginThread.interrupt();
			mLoginThread = null;
		}

		m_nLoad = 0;
	}

	/**
	 * Picks the server at nCSIndex and starts KCTcp on it. For example, the entry "host:8000" is
	 * split into "host" and port 8000. An entry with no colon, or a port that is not a number,
	 * throws out of this method.
	 */
	public void TcpConnect() {
		if(m_nLoad == 1) {
			int nSize = csService.size();
			if(nSize > 0) {
				// Wraps the index. With 3 servers and nCSIndex at 3, it starts again at 0.
				if(nCSIndex >= nSize) {
					nCSIndex = 0;
				}

				String strServer = csService.get(nCSIndex);

				String[] serverParts = strServer.split(":");
				String strIp = serverParts[0];
				int nPort = Integer.parseInt(serverParts[1]);

				mKCTcp.Start(strIp,nPort);
			}
		}
	}

	/**
	 * Moves to the next CS server and connects. With 2 servers the index goes 0, 1, then 2, which
	 * TcpConnect wraps back to 0.
	 */
	public void NextTcpConnect() {
		if(m_nLoad == 1) {
			nCSIndex += 1;
			TcpConnect();
		}
	}

	/**
	 * Does nothing before login has finished, because nothing was started.
	 */
	public void TcpDisConnect() {
		if(m_nLoad == 1) {
			mKCTcp.Stop();
		}
	}

	/**
	 * Returns false at once unless the id is all digits; a null id throws from isNumber. The audio
	 * and video branches differ only in video_enable. Success means pub_UGoDial returned 0. The
	 * call's progress then arrives through eventCallback.
	 */
	public boolean Dialing(String strClientId,boolean bVideo) {
		KCLog.e("Dialing start = "+strClientId);

		if( isNumber(strClientId) == false){
			KCLog.e("Dialing stop");
			return false;
		}

		if( bVideo == false) {
			UGoAPIParam.getInstance().stCallDialPara.mode = 6;
			UGoAPIParam.getInstance().stCallDialPara.phone = "";
			UGoAPIParam.getInstance().stCallDialPara.uid = strClientId;
			UGoAPIParam.getInstance().stCallDialPara.video_enable = 0;
			UGoAPIParam.getInstance().stCallDialPara.ucalltype = 0;
			UGoAPIParam.getInstance().stCallDialPara.userdata = "";

			if (UGoManager.getInstance().pub_UGoDial(UGoAPIParam.getInstance().stCallDialPara, 0) == 0) {
				KCLog.e("Dialing audio ok");
				return true;
			}
		}else{
			UGoAPIParam.getInstance().stCallDialPara.mode = 6;
			UGoAPIParam.getInstance().stCallDialPara.phone = "";
			UGoAPIParam.getInstance().stCallDialPara.uid = strClientId;
			UGoAPIParam.getInstance().stCallDialPara.video_enable = 1;
			UGoAPIParam.getInstance().stCallDialPara.ucalltype = 0;
			UGoAPIParam.getInstance().stCallDialPara.userdata = "";

			if (UGoManager.getInstance().pub_UGoDial(UGoAPIParam.getInstance().stCallDialPara, 0) == 0) {
				KCLog.e("Dialing video ok");
				return true;
			}

		}

		KCLog.e("Dialing stop");
		return false;
	}

	/**
	 * Answers the incoming call; true only when the engine returns 0.
	 */
	public boolean Answer() {
		KCLog.e("Answer start");

		if( UGoManager.getInstance().pub_UGoAnswer() == 0){
			KCLog.e("Answer stop");
			return true;
		}

		KCLog.e("Answer fail");
		return false;
	}

	/**
	 * Passes reason 30, the same code that the hang-up branch of eventCallback reports as the
	 * local side hanging up. The 40-second call timer also ends up here.
	 */
	public boolean Hangup() {
		KCLog.e("Hangup start");

		if( UGoManager.getInstance().pub_UGoHangup(30) == 0){
			KCLog.e("Hangup stop");
			return true;
		}

		KCLog.e("Hangup fail");
		return false;
	}

	/**
	 * These speaker, mute and ICE methods pass straight through to the engine; no state is kept in
	 * this class.
	 */
	public void ChangeICE(int mode) {
    	UGoManager.getInstance().pub_UGoChangeICE(mode);
    }

	public void SetSpeaker(boolean bOpen) {
    	UGoManager.getInstance().pub_UGoSetLoudSpeakerStatus(bOpen);
    }

    public boolean GetSpeaker() {
    	return UGoManager.getInstance().pub_UGoGetLoudSpeakerStatus();
    }

    public void SetMute(boolean bMute) {
    	UGoManager.getInstance().pub_UGoSetMicMute(bMute);
    }

    public boolean GetMute() {
    	return UGoManager.getInstance().pub_UGoGetMicMute();
    }

	/**
	 * Any earlier ringing is stopped first, so only one player exists. The pattern waits 0 ms,
	 * vibrates 1000 ms and pauses 1000 ms, and repeat index 1 loops the vibrate-pause part. The
	 * ringtone is played only when a vibrator service exists. If preparing the player fails, the
	 * exception is printed, the vibration keeps going and StopRinging releases the player.
	 */
	public synchronized void StartRinging() {
		StopRinging();

		mVibrator = (Vibrator) mKCContext.getSystemService(Context.VIBRATOR_SERVICE);
		if(mVibrator != null) {
			try {
				long[] pattern = { 0, 1000, 1000 };
				mVibrator.vibrate(pattern, 1);

				mRingerPlayer = new MediaPlayer();

				mRingerPlayer.setDataSource(mKCContext, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));

				// The stream type is set before prepare, which MediaPlayer requires for it to take
				// effect.
				mRingerPlayer.setAudioStreamType(AudioManager.STREAM_RING);

				mRingerPlayer.prepare();

				mRingerPlayer.setLooping(true);

				mRingerPlayer.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Safe to call when nothing is ringing. StartRinging also calls it first to clear earlier
	 * ringing.
	 */
	public synchronized void StopRinging() {
		try {
			if(mRingerPlayer!=null){
				// A player that never got prepared throws here; it is released all the same.
				try {
					mRingerPlayer.stop();
				} finally {
					mRingerPlayer.release();
					mRingerPlayer = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Cancels the repeating vibration that StartRinging started.
		if(mVibrator != null){
			mVibrator.cancel();
			mVibrator = null;
		}
	}

	/**
	 * Copies an asset into memory one byte at a time. It returns null when the asset cannot be
	 * opened or read, for example when the name is missing.
	 */
	private byte[] readAudioFile(String filepath,Context context) {
		try {
			InputStream inputStream = context.getResources().getAssets().open(filepath);
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			if (inputStream == null) return null;
			int i;
			while ((i = inputStream.read()) != -1) {
				outputStream.write(i);
			}
			inputStream.close();
			return outputStream.toByteArray();
		} catch(Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Plays the asset through the engine rather than MediaPlayer. A missing or unreadable asset
	 * plays nothing. data_size is taken from the loaded array, so it always matches the bytes
	 * handed over.
	 */
	public void StartCallRinging(String fileName) {
		byte[] byData = readAudioFile(fileName,mKCContext);
		if(byData != null ) {
			UGoAPIParam.getInstance().stMediaFilePlayPara.audioData = byData;
			UGoAPIParam.getInstance().stMediaFilePlayPara.iFileFormat = 7;
			UGoAPIParam.getInstance().stMediaFilePlayPara.iDirect = 0;
			UGoAPIParam.getInstance().stMediaFilePlayPara.iLoop = 1;
			UGoAPIParam.getInstance().stMediaFilePlayPara.mode = 1;
			UGoAPIParam.getInstance().stMediaFilePlayPara.data_size = UGoAPIParam.getInstance().stMediaFilePlayPara.audioData.length;
			UGoManager.getInstance().pub_UGoPlayFile(UGoAPIParam.getInstance().stMediaFilePlayPara);
		}
	}

	/**
	 * Stops whatever file pub_UGoPlayFile is playing.
	 */
	public void StopCallRinging() {
		UGoManager.getInstance().pub_UGoStopFile();
	}

	/**
	 * Creates both renderer views and attaches each one to its layout when that layout is not
	 * null. It then sets the capture device to camera 1, rotated 270, 640x480 at 30 fps, and stops
	 * video with code 31, the same code CloseVideo uses for ALL.
	 */
	public void InitVideo(RelativeLayout lLocal, RelativeLayout lRemote,Activity activity) {
		KCLog.e("InitVideo start");

		mLocalLayout = lLocal;
		mRemoteLayout = lRemote;
		mActivity = activity;
		bCurBig = false;

		mRemoteView = ViERenderer.CreateRenderer(mActivity,true);
		mLocalView = ViERenderer.CreateRenderer(mActivity,true);
		VideoCaptureAndroid.setLocalPreview(null);

		if( mRemoteLayout != null ){
			mRemoteLayout.addView(mRemoteView);
			mRemoteView.setVisibility(View.VISIBLE);
			mRemoteLayout.setVisibility(View.VISIBLE);
		}

		if( mLocalLayout != null ){
			mLocalLayout.addView(mLocalView);
			mLocalView.setVisibility(View.VISIBLE);
			mLocalLayout.setVisibility(View.VISIBLE);

			// The local view is drawn on top as a media overlay, so it stays visible when it sits
			// over the remote view.
			mLocalView.setZOrderOnTop(true);
			mLocalView.setZOrderMediaOverlay(true);
		}

		UGoAPIParam.getInstance().stVideoDevicePara.usCameraIdx = 1;
		UGoAPIParam.getInstance().stVideoDevicePara.iRotateAngle = 270;
		UGoAPIParam.getInstance().stVideoDevicePara.usWidth = 640;
		UGoAPIParam.getInstance().stVideoDevicePara.usHeight = 480;
		UGoAPIParam.getInstance().stVideoDevicePara.ucMaxFps = 30;
		UGoManager.getInstance().pub_UGoSetVideoDevice(UGoAPIParam.getInstance().stVideoDevicePara);
		UGoManager.getInstance().pub_UGoStopVideo(31);
	}

	/**
	 * Stops video code 24, swaps which view gets the local and the remote stream, and restarts 24.
	 * The remote size always comes from the view that now shows the remote stream. For example,
	 * with bSwitch true the remote stream is drawn in mLocalView at mLocalView's size.
	 */
	public void SwitchLayout(boolean bSwitch) {
		if( bSwitch == true ){
			UGoManager.getInstance().pub_UGoStopVideo(24);

			UGoAPIParam.getInstance().stVideoRenderCfg.pWindowLocal = mRemoteView;
			UGoAPIParam.getInstance().stVideoRenderCfg.pWindowRemote = mLocalView;
			UGoAPIParam.getInstance().stVideoRenderCfg.renderMode = 0;
			UGoAPIParam.getInstance().stVideoRenderCfg.remoteWidth = mLocalView.getWidth();
			UGoAPIParam.getInstance().stVideoRenderCfg.remoteHeight = mLocalView.getHeight();
			UGoManager.getInstance().pub_UGoSetConfig(106, UGoAPIParam.getInstance().stVideoRenderCfg, 0);

			UGoManager.getInstance().pub_UGoStartVideo(24);

			bCurBig = true;
		}else{
			UGoManager.getInstance().pub_UGoStopVideo(24);

			UGoAPIParam.getInstance().stVideoRenderCfg.pWindowLocal = mLocalView;
			UGoAPIParam.getInstance().stVideoRenderCfg.pWindowRemote = mRemoteView;
			UGoAPIParam.getInstance().stVideoRenderCfg.renderMode = 0;
			UGoAPIParam.getInstance().stVideoRenderCfg.remoteWidth = mRemoteView.getWidth();
			UGoAPIParam.getInstance().stVideoRenderCfg.remoteHeight = mRemoteView.getHeight();
			UGoManager.getInstance().pub_UGoSetConfig(106, UGoAPIParam.getInstance().stVideoRenderCfg, 0);

			UGoManager.getInstance().pub_UGoStartVideo(24);

			bCurBig = false;
		}
	}

	/**
	 * Sets the swap state directly without touching the engine; StartVideo uses it the next time
	 * it rebuilds the view config.
	 */
	public void SetCurBig(boolean bCur) {
		bCurBig = bCur;
	}

	/**
	 * Always stops video code 31 first. With bUpdateView it rebuilds the render config from
	 * bCurBig exactly as SwitchLayout does, then starts the given code.
	 */
	public void StartVideo(int nCode,boolean bUpdateView) {
    	StopVideo(31);

    	if( bUpdateView == true ){
			if( bCurBig == true ){
				UGoAPIParam.getInstance().stVideoRenderCfg.pWindowLocal = mRemoteView;
				UGoAPIParam.getInstance().stVideoRenderCfg.pWindowRemote = mLocalView;
				UGoAPIParam.getInstance().stVideoRenderCfg.renderMode = 0;
				UGoAPIParam.getInstance().stVideoRenderCfg.remoteWidth = mLocalView.getWidth();
				UGoAPIParam.getInstance().stVideoRenderCfg.remoteHeight = mLocalView.getHeight();
			}else{
				UGoAPIParam.getInstance().stVideoRenderCfg.pWindowLocal = mLocalView;
				UGoAPIParam.getInstance().stVideoRenderCfg.pWindowRemote = mRemoteView;
				UGoAPIParam.getInstance().stVideoRenderCfg.renderMode = 0;
				UGoAPIParam.getInstance().stVideoRenderCfg.remoteWidth = mRemoteView.getWidth();
				UGoAPIParam.getInstance().stVideoRenderCfg.remoteHeight = mRemoteView.getHeight();
			}

			UGoManager.getInstance().pub_UGoSetConfig(106, UGoAPIParam.getInstance().stVideoRenderCfg,0);
		}

		UGoManager.getInstance().pub_UGoStartVideo(nCode);

    	KCLog.e("StartVideo = "+nCode);
	}

	public void StopVideo(int nCode) {
    	KCLog.e("StopVideo = "+nCode);
		UGoManager.getInstance().pub_UGoStopVideo(nCode);
	}

	/**
	 * Shows the chosen views and starts video code 31. A null or unknown type changes no view but
	 * still starts video.
	 */
	public void OpenVideo(KCBase.CameraType type) {
		if( type == KCBase.CameraType.LOCAL ) {
			mLocalView.setVisibility(View.VISIBLE);
		}else if( type == KCBase.CameraType.REMOTE ) {
			mRemoteView.setVisibility(View.VISIBLE);
		}else if( type == KCBase.CameraType.ALL ) {
			mLocalView.setVisibility(View.VISIBLE);
			mRemoteView.setVisibility(View.VISIBLE);
		}

		UGoManager.getInstance().pub_UGoStartVideo(31);
	}

	/**
	 * Only stops engine video, with code 31 for ALL, 1 for LOCAL and 16 for REMOTE. The views stay
	 * visible.
	 */
	public void CloseVideo(KCBase.CameraType type) {
		if( type == KCBase.CameraType.ALL ) {
			UGoManager.getInstance().pub_UGoStopVideo(31);
		}else if( type == KCBase.CameraType.LOCAL ) {
			UGoManager.getInstance().pub_UGoStopVideo(1);
		}else if( type == KCBase.CameraType.REMOTE ) {
			UGoManager.getInstance().pub_UGoStopVideo(16);
		}
	}

	/**
	 * Does nothing when no camera exists or the index is not below the camera count. The current
	 * device settings are read first, so fields not set here keep the engine's values. The
	 * rotation is -1 unless rotateType names a fixed angle.
	 */
	public void SwitchVideo(int nIndex, KCBase.RotateType rotateType) {
		int nCount = Camera.getNumberOfCameras();
		if( nCount > 0 && nIndex < nCount ) {
			UGoManager.getInstance().pub_UGoVideoGetCamera(UGoAPIParam.getInstance().stVideoDevicePara);

			UGoAPIParam.getInstance().stVideoDevicePara.usCameraIdx = nIndex;
			UGoAPIParam.getInstance().stVideoDevicePara.iRotateAngle = -1;

			if (rotateType != null) {
				if (rotateType == KCBase.RotateType.DEFAULT) {
					UGoAPIParam.getInstance().stVideoDevicePara.iRotateAngle = -1;
				} else if (rotateType == KCBase.RotateType.RETATE_0) {
					UGoAPIParam.getInstance().stVideoDevicePara.iRotateAngle = 0;
				} else if (rotateType == KCBase.RotateType.RETATE_90) {
					UGoAPIParam.getInstance().stVideoDevicePara.iRotateAngle = 90;
				} else if (rotateType == KCBase.RotateType.RETATE_180) {
					UGoAPIParam.getInstance().stVideoDevicePara.iRotateAngle = 180;
				} else if (rotateType == KCBase.RotateType.RETATE_270) {
					UGoAPIParam.getInstance().stVideoDevicePara.iRotateAngle = 270;
				} else {
					UGoAPIParam.getInstance().stVideoDevicePara.iRotateAngle = -1;
				}
			}

			UGoManager.getInstance().pub_UGoSetVideoDevice(UGoAPIParam.getInstance().stVideoDevicePara);
		}
	}

	/**
	 * Returns the camera index last stored in the shared struct by InitVideo, SwitchVideo or
	 * pub_UGoVideoGetCamera.
	 */
	public int GetVideoIndex() {
    	return UGoAPIParam.getInstance().stVideoDevicePara.usCameraIdx;
	}

	/**
	 * Passes the send and receive rotations to the engine unchanged.
	 */
	public void RotateVideo(int nSend,int nRecv) {
		UGoManager.getInstance().pub_UGoVideoSetSendReciveRotation(nSend,nRecv);
	}

	/**
	 * Read-modify-write of config 0x68. nVideoCodec 0 and 1 choose payload type 121 with a 50-500
	 * bitrate range, and 1 turns on hardware encoding. Codecs 2 and 3 choose type 125 with a
	 * 50-250 range, and 3 turns on hardware decoding. Any other value writes back the values read
	 * unchanged.
	 */
	public void SetCodec(int nVideoCodec,int nAudioCodec) {
		UGoManager.getInstance().pub_UGoGetConfig(0x68, UGoAPIParam.getInstance().stVideoEncCfg, 0);
		if(nVideoCodec == 0){
			UGoAPIParam.getInstance().stVideoEncCfg.ucFirstSelectedPt = 121;
			UGoAPIParam.getInstance().stVideoEncCfg.ucUseHwEnc = 0;
			UGoAPIParam.getInstance().stVideoEncCfg.ucUseHwDec = 0;
			UGoAPIParam.getInstance().stVideoEncCfg.usMinBitrate = 50;
			UGoAPIParam.getInstance().stVideoEncCfg.usMaxBitrate = 500;
			UGoAPIParam.getInstance().stVideoEncCfg.usWidth = 240;
			UGoAPIParam.getInstance().stVideoEncCfg.usHeight = 320;
			UGoAPIParam.getInstance().stVideoEncCfg.usStartBitrate = 250;
		}
		if(nVideoCodec == 1) {
			UGoAPIParam.getInstance().stVideoEncCfg.ucFirstSelectedPt = 121;
			UGoAPIParam.getInstance().stVideoEncCfg.ucUseHwEnc = 1;
			UGoAPIParam.getInstance().stVideoEncCfg.ucUseHwDec = 0;
			UGoAPIParam.getInstance().stVideoEncCfg.usMinBitrate = 50;
			UGoAPIParam.getInstance().stVideoEncCfg.usMaxBitrate = 500;
			UGoAPIParam.getInstance().stVideoEncCfg.usWidth = 240;
			UGoAPIParam.getInstance().stVideoEncCfg.usHeight = 320;
			UGoAPIParam.getInstance().stVideoEncCfg.usStartBitrate = 250;
		}

		if(nVideoCodec == 2) {
			UGoAPIParam.getInstance().stVideoEncCfg.ucFirstSelectedPt = 125;
			UGoAPIParam.getInstance().stVideoEncCfg.ucUseHwEnc = 0;
			UGoAPIParam.getInstance().stVideoEncCfg.ucUseHwDec = 0;
			UGoAPIParam.getInstance().stVideoEncCfg.usMinBitrate = 50;
			UGoAPIParam.getInstance().stVideoEncCfg.usMaxBitrate = 250;
			UGoAPIParam.getInstance().stVideoEncCfg.usWidth = 240;
			UGoAPIParam.getInstance().stVideoEncCfg.usHeight = 320;
			UGoAPIParam.getInstance().stVideoEncCfg.usStartBitrate = 200;
		}

		if(nVideoCodec == 3) {
			UGoAPIParam.getInstance().stVideoEncCfg.ucFirstSelectedPt = 125;
			UGoAPIParam.getInstance().stVideoEncCfg.ucUseHwEnc = 0;
			UGoAPIParam.getInstance().stVideoEncCfg.ucUseHwDec = 1;
			UGoAPIParam.getInstance().stVideoEncCfg.usMinBitrate = 50;
			UGoAPIParam.getInstance().stVideoEncCfg.usMaxBitrate = 250;
			UGoAPIParam.getInstance().stVideoEncCfg.usWidth = 240;
			UGoAPIParam.getInstance().stVideoEncCfg.usHeight = 320;
			UGoAPIParam.getInstance().stVideoEncCfg.usStartBitrate = 200;
		}

		UGoManager.getInstance().pub_UGoSetConfig(0x68, UGoAPIParam.getInstance().stVideoEncCfg, 0);

		// The supported audio codecs come back from config 0x6C as JSON text. A return of -1 skips
		// audio selection.
		int nRet = UGoManager.getInstance().pub_UGoGetConfig(0x6C, UGoAPIParam.getInstance().decodeConfig, 0);
		if(nRet != -1){
			KCLog.e("codec_nums = " + UGoAPIParam.getInstance().decodeConfig.codec_nums);
			KCLog.e("codec_types = " + UGoAPIParam.getInstance().decodeConfig.codec_types);

			JSONObject     jsonObj = null;
			JSONObject     codecjson = null;
			JSONArray	   jsonCodecArray = null;
			EncodeConfig encodeConfig = null;

			try {
				// Expects text such as
				// {"codec_nums":2,"codecs":[{"pltype":..,"plname":..,"enabled":..}]}. When
				// codec_nums is 0 the array is not read. A parse error is printed and no audio
				// codec is set.
				codecjson = new JSONObject(UGoAPIParam.getInstance().decodeConfig.codec_types);
				int codecNums =  codecjson.getInt("codec_nums");
				if(codecNums > 0){
					jsonCodecArray = codecjson.getJSONArray("codecs");
					for( int i = 0; i < jsonCodecArray.length(); i++) {
						encodeConfig = new EncodeConfig();
						jsonObj = jsonCodecArray.getJSONObject(i);
						encodeConfig.pltype = jsonObj.getInt("pltype");
						encodeConfig.plname = jsonObj.getString("plname");
						encodeConfig.enabled = jsonObj.getInt("enabled");

						// Only the first entry whose name matches after spaces are removed is
						// applied, so "G 729" matches G729. An nAudioCodec other than 0, 1 or 2
						// applies nothing.
						if( nAudioCodec == 0 ){
							if(encodeConfig.plname.replace(" ","").equals("OPUS"))
							{
								UGoManager.getInstance().pub_UGoSetConfig(0x6C, encodeConfig, 0);
								break;
							}
						}else if( nAudioCodec == 1 ){
							if(encodeConfig.plname.replace(" ","").equals("AAC"))
							{
								UGoManager.getInstance().pub_UGoSetConfig(0x6C, encodeConfig, 0);
								break;
							}
						}else if( nAudioCodec == 2 ){
							if(encodeConfig.plname.replace(" ","").equals("G729"))
							{
								UGoManager.getInstance().pub_UGoSetConfig(0x6C, encodeConfig, 0);
								break;
							}
						}
					}
				}
			}catch (JSONException e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Asks the engine to change call mode with the value 1.
	 */
	public void ChangeCallMode() {
		UGoManager.getInstance().pub_UGOChangeCallMode(1);
	}

	/**
	 * Read-modify-write of config 0x68 with payload type 121. The single-value fields come from
	 * encPara. The per-resolution tables are partly fixed and partly copied from encPara.
	 */
	public void SetEncoderPara(VideoEncParam encPara) {
		UGoManager.getInstance().pub_UGoGetConfig(0x68, UGoAPIParam.getInstance().stVideoEncCfg, 0);

		UGoAPIParam.getInstance().stVideoEncCfg.ucFirstSelectedPt = 121;
		UGoAPIParam.getInstance().stVideoEncCfg.ucUseHwEnc = encPara.ucUseHwEnc;
		UGoAPIParam.getInstance().stVideoEncCfg.ucUseHwDec = encPara.ucUseHwDec;
		UGoAPIParam.getInstance().stVideoEncCfg.ucmaxFramerate = encPara.ucmaxFramerate;
		UGoAPIParam.getInstance().stVideoEncCfg.usWidth = encPara.usWidth;
		UGoAPIParam.getInstance().stVideoEncCfg.usHeight = encPara.usHeight;
		UGoAPIParam.getInstance().stVideoEncCfg.usMinBitrate = encPara.usMinBitrate;
		UGoAPIParam.getInstance().stVideoEncCfg.usMaxBitrate = encPara.usMaxBitrate;
		UGoAPIParam.getInstance().stVideoEncCfg.usStartBitrate = encPara.usStartBitrate;

		// Row 0 of the bitrate table is fixed. Rows 1 and 2 both receive encPara's row 1;
		// encPara's row 2 is not read.
		UGoAPIParam.getInstance().stVideoEncCfg.bitrates[0][0] = 200;
		UGoAPIParam.getInstance().stVideoEncCfg.bitrates[0][1] = -1;
		UGoAPIParam.getInstance().stVideoEncCfg.bitrates[0][2] = -1;

		UGoAPIParam.getInstance().stVideoEncCfg.bitrates[1][0] = encPara.bitrates[1][0];
		UGoAPIParam.getInstance().stVideoEncCfg.bitrates[1][1] = encPara.bitrates[1][1];
		UGoAPIParam.getInstance().stVideoEncCfg.bitrates[1][2] = encPara.bitrates[1][2];
		
		UGoAPIParam.getInstance().stVideoEncCfg.bitrates[2][0] = encPara.bitrates[1][0];
		UGoAPIParam.getInstance().stVideoEncCfg.bitrates[2][1] = encPara.bitrates[1][1];
		UGoAPIParam.getInstance().stVideoEncCfg.bitrates[2][2] = encPara.bitrates[1][2];

		//CIF
		UGoAPIParam.getInstance().stVideoEncCfg.presets[0][0] = 0;
		UGoAPIParam.getInstance().stVideoEncCfg.presets[0][1] = 0;
		UGoAPIParam.getInstance().stVideoEncCfg.presets[0][2] = -1;		
		// vga
		UGoAPIParam.getInstance().stVideoEncCfg.presets[1][0] = 1;
		UGoAPIParam.getInstance().stVideoEncCfg.presets[1][1] = 1;
		UGoAPIParam.getInstance().stVideoEncCfg.presets[1][2] = 1;	
		// 1080
		UGoAPIParam.getInstance().stVideoEncCfg.presets[2][0] = 5;
		UGoAPIParam.getInstance().stVideoEncCfg.presets[2][1] = 5;
		UGoAPIParam.getInstance().stVideoEncCfg.presets[2][2] = 5;
		// cif
		UGoAPIParam.getInstance().stVideoEncCfg.fps[0][0] = 8;
		UGoAPIParam.getInstance().stVideoEncCfg.fps[0][1] = 10;
		UGoAPIParam.getInstance().stVideoEncCfg.fps[0][2] = -1;
		// vga.
		UGoAPIParam.getInstance().stVideoEncCfg.fps[1][0] = encPara.ucmaxFramerate;
		UGoAPIParam.getInstance().stVideoEncCfg.fps[1][1] = 20;
		UGoAPIParam.getInstance().stVideoEncCfg.fps[1][2] = 25;
		// 1080
		UGoAPIParam.getInstance().stVideoEncCfg.fps[2][0] = encPara.ucmaxFramerate;
		UGoAPIParam.getInstance().stVideoEncCfg.fps[2][1] = 20;
		UGoAPIParam.getInstance().stVideoEncCfg.fps[2][2] = 25;

		UGoManager.getInstance().pub_UGoSetConfig(0x68, UGoAPIParam.getInstance().stVideoEncCfg, 0);
		KCLog.e("SetEncoderPara MinBitrate = "+UGoAPIParam.getInstance().stVideoEncCfg.usMinBitrate+" MaxBitrate = "+
				UGoAPIParam.getInstance().stVideoEncCfg.usMaxBitrate+" StartBitrate = "+UGoAPIParam.getInstance().stVideoEncCfg.usStartBitrate);
	}

	//获取屏幕宽度
	private int getScreenWidth(Activity activity) {
		// Reads the metrics of the activity's default display; only the width or height is
		// returned.
		DisplayMetrics displayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		return displayMetrics.widthPixels;
	}

	//获取屏幕高度
	private int getScreenHeight(Activity activity) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		return displayMetrics.heightPixels;
	}

	/**
	 * Succeeds only when the response parses and has a "result" equal to 0. Every other field is
	 * optional. Spaces are removed from phone, ssid, uid and im_ssid. A null response or a parse
	 * error returns false.
	 */
	private boolean LoginAMS() {
		KCLog.e("LoginAMS start");

		String strResult = HttpClient.LoginAMS(m_strSid,m_strToken,m_strClientId,m_strClientPwd,m_strLocalIp);
		if( strResult != null ){
			JSONObject objRoot = null;
			try {
				// the response carries session ids, so only its size is logged
				KCLog.e("LoginAMS resp length = "+strResult.length());

				objRoot = new JSONObject(strResult);

				if( objRoot.has("result") ) {
					if (objRoot.getInt("result") != 0) {
						return false;
					}
				}else{
					return false;
				}

				if( objRoot.has("phone") ) {
					m_phone = objRoot.getString("phone");

					m_phone = m_phone.replace(" ","");
				}

				if( objRoot.has("ssid") ) {
					m_ssid = objRoot.getString("ssid");

					m_ssid = m_ssid.replace(" ","");
				}

				if( objRoot.has("uid") ) {
					m_uid = objRoot.getString("uid");

					m_uid = m_uid.replace(" ","");
				}

				if( objRoot.has("im_ssid") ) {
					// Read with get().toString(), so either a number or a string is accepted; for
					// example 12345 becomes "12345".
					m_im_ssid = objRoot.get("im_ssid").toString();
					m_im_ssid = m_im_ssid.replace(" ", "");
				}

				if( objRoot.has("name") ) {
					m_name = objRoot.getString("name");
				}

				if( objRoot.has("forwardnumber") ) {
					m_forwardnumber = objRoot.getString("forwardnumber");
				}

				return true;
			} catch (JSONException e) {
				e.printStackTrace();

				return false;
			}
		}

		return false;
	}

	/**
	 * Needs only a response that parses; it returns true even without "getcsurl". When the key is
	 * present, the URL is stored in the static KCBase.CS_URL_ADDRESS with "?" appended, so "u"
	 * becomes "u?".
	 */
	private boolean GetUrl() {
		KCLog.e("GetUrl start = "+m_strClientId);

		String strResult = HttpClient.GetUrl(m_strClientId);
		if( strResult != null ){
			JSONObject objRoot = null;
			try {
				KCLog.e("GetUrl resp = "+strResult);

				objRoot = new JSONObject(strResult);

				if( objRoot.has("getcsurl") ) {
					KCBase.CS_URL_ADDRESS = objRoot.getString("getcsurl");
					KCBase.CS_URL_ADDRESS = KCBase.CS_URL_ADDRESS + "?";
				}

				if( objRoot.has("getrtppurl") ) {
				}

				return true;
			} catch (JSONException e) {
				e.printStackTrace();

				return false;
			}
		}

		return false;
	}

	/**
	 * Both lists are cleared before parsing, so a parse error leaves them empty or partly filled.
	 * The response must contain "data". The csaddr and stun entries are optional and may each be
	 * empty.
	 */
	private boolean GetCS() {
		KCLog.e("GetCS start = "+m_strClientId);

		String strResult = HttpClient.GetCS(m_strClientId);
		if( strResult != null ){
			JSONObject objRoot = null;
			try {
				KCLog.e("GetCS resp = "+strResult);

				csService.clear();
				stunService.clear();
				objRoot = new JSONObject(strResult);

				if( objRoot.has("data") ) {
					JSONObject objSub = objRoot.getJSONObject("data");
					if( objSub.has("csaddr") ){
						// The value is read as text and then parsed as a JSON array, so text
						// holding an array is accepted as the list.
						String json = objSub.getString("csaddr");
						JSONArray objArray = new JSONArray(json);

						if( objArray.length()> 0  ) {
							for(int i = 0; i < objArray.length(); i++) {
								csService.add(objArray.getString(i));
							}
						}
					}

					if( objSub.has("stun") ){
						String json = objSub.getString("stun");
						JSONArray objArray = new JSONArray(json);

						if( objArray.length()> 0  ) {
							for(int i = 0; i < objArray.length(); i++) {
								stunService.add(objArray.getString(i));
							}
						}
					}

					return true;
				}else {
					return false;
				}
			} catch (JSONException e) {
				e.printStackTrace();

				return false;
			}
		}

		return false;
	}

	/**
	 * rtppService is cleared before parsing. The response must contain "rtpp", whose value is
	 * parsed as a JSON array of server strings.
	 */
	private boolean GetRTPP() {
		KCLog.e( "GetRTPP start = " + m_strClientId);

		String strResult = HttpClient.GetRTPP(m_strClientId);
		if( strResult != null ){
			JSONObject objRoot = null;

			try {
				KCLog.e("GetRTPP resp = "+strResult);

				rtppService.clear();
				objRoot = new JSONObject(strResult);

				if( objRoot.has("rtpp") ) {
					String json = objRoot.getString("rtpp");
					JSONArray objArray = new JSONArray(json);

					if( objArray.length()> 0  ) {
						for(int i = 0; i < objArray.length(); i++) {
							rtppService.add(objArray.getString(i));
						}
					}

					return true;
				}else{
					return false;
				}
			} catch (JSONException e) {
				e.printStackTrace();

				return false;
			}
		}

		return false;
	}
	
	/**
	 * Each block reads the engine's current config by id, changes some fields and writes it back,
	 * so fields not named here keep the engine's values. The blocks cover base, ICE, TCP, media,
	 * RTP, voice processing, the G729 audio codec, video encoding, video decoding and finally the
	 * screen size.
	 */
	private void UpdateParam() {
		KCLog.e("UpdateParam start");

		//基础通讯参数
		UGoManager.getInstance().pub_UGoGetConfig(0x00, UGoAPIParam.getInstance().stUGoCfg, 0);

		UGoAPIParam.getInstance().stUGoCfg.rc4_enabled = false;
		UGoAPIParam.getInstance().stUGoCfg.compress_enabled = false;
		UGoAPIParam.getInstance().stUGoCfg.video_enabled = 1;
		UGoAPIParam.getInstance().stUGoCfg.platform = 4;
		UGoAPIParam.getInstance().stUGoCfg.atype = 2;
		UGoAPIParam.getInstance().stUGoCfg.tlv_enabled = false;
		UGoAPIParam.getInstance().stUGoCfg.ipv6_enabled = false;
		UGoAPIParam.getInstance().stUGoCfg.csrv_enabled = false;
		
		UGoAPIParam.getInstance().stUGoCfg.uid = m_strClientId;
		UGoAPIParam.getInstance().stUGoCfg.phone = m_phone;
		UGoAPIParam.getInstance().stUGoCfg.brand = "flyRTC";
		UGoAPIParam.getInstance().stUGoCfg.nickname = m_name;
		UGoAPIParam.getInstance().stUGoCfg.localipaddr = m_strLocalIp;
		
		UGoManager.getInstance().pub_UGoSetConfig(0x00, UGoAPIParam.getInstance().stUGoCfg, 0);

		//ICE参数
		UGoManager.getInstance().pub_UGoGetConfig(0x02, UGoAPIParam.getInstance().stIceCfg, 0);
		UGoAPIParam.getInstance().stIceCfg.ice_enabled = false;
		UGoAPIParam.getInstance().stIceCfg.ipv6_enabled = false;
		// Uses the first STUN server from GetCS, or an empty string when the list is empty.
		UGoAPIParam.getInstance().stIceCfg.stun_server = stunService.size()>0?stunService.get(0):"";

		UGoManager.getInstance().pub_UGoSetConfig(0x02, UGoAPIParam.getInstance().stIceCfg, 0);

		//TCP参数
		UGoManager.getInstance().pub_UGoGetConfig(0x01, UGoAPIParam.getInstance().stTcpCfg, 0);
		UGoAPIParam.getInstance().stTcpCfg.tcp_enabled = false;
		UGoAPIParam.getInstance().stTcpCfg.tcp_srvaddr = "";
		UGoManager.getInstance().pub_UGoSetConfig(0x01, UGoAPIParam.getInstance().stTcpCfg, 0);

		//媒体参数
		UGoManager.getInstance().pub_UGoGetConfig(0x64, UGoAPIParam.getInstance().stMediaCfg, 0);
		UGoAPIParam.getInstance().stMediaCfg.ucRealTimeType = 0;
		UGoAPIParam.getInstance().stMediaCfg.ucVideoEnable = 1;
		UGoAPIParam.getInstance().stMediaCfg.ucEmodelEnable = 0;
		UGoAPIParam.getInstance().stMediaCfg.ucFecEnable = 0;
		UGoAPIParam.getInstance().stMediaCfg.ucRtpEncEnable = 0;
		UGoAPIParam.getInstance().stMediaCfg.ucExtMediaProcEn = 0;
		UGoAPIParam.getInstance().stMediaCfg.ucExtAudioTransEnable = 0;
		UGoAPIParam.getInstance().stMediaCfg.ucIPv6Enabled = 0;
		UGoAPIParam.getInstance().stMediaCfg.vieFecEnabled = false;
		UGoAPIParam.getInstance().stMediaCfg.vieNackEnabled = false;
		UGoManager.getInstance().pub_UGoSetConfig(0x64, UGoAPIParam.getInstance().stMediaCfg, 0);

		//RTP参数
		UGoManager.getInstance().pub_UGoGetConfig(0x66, UGoAPIParam.getInstance().stRTPCfg, 0);
		UGoAPIParam.getInstance().stRTPCfg.uiRTPTimeout = 45;
		UGoAPIParam.getInstance().stRTPCfg.uiFixLowPayload = false;
		UGoManager.getInstance().pub_UGoSetConfig(0x66, UGoAPIParam.getInstance().stRTPCfg, 0);

		//VQE参数
		UGoManager.getInstance().pub_UGoGetConfig(0x65, UGoAPIParam.getInstance().stVQECfg, 0);
		UGoAPIParam.getInstance().stVQECfg.Agc_enable = true;
		UGoAPIParam.getInstance().stVQECfg.Ec_enable = true;
		UGoAPIParam.getInstance().stVQECfg.Ns_enable = true;
		UGoAPIParam.getInstance().stVQECfg.Agc_Rx_enable = false;
		UGoAPIParam.getInstance().stVQECfg.Ns_Rx_enable = false;
		UGoManager.getInstance().pub_UGoSetConfig(0x65, UGoAPIParam.getInstance().stVQECfg, 0);

		//编码参数
		EncodeConfig encodeConfig = new EncodeConfig();
		encodeConfig.pltype = 18;
		encodeConfig.plname = "G729";
		encodeConfig.enabled = 1;
		UGoManager.getInstance().pub_UGoSetConfig(0x6C, encodeConfig, 0);

		UGoManager.getInstance().pub_UGoGetConfig(0x68, UGoAPIParam.getInstance().stVideoEncCfg, 0);
		UGoAPIParam.getInstance().stVideoEncCfg.ucFirstSelectedPt = 121;
		UGoAPIParam.getInstance().stVideoEncCfg.usMinBitrate = 50;
		UGoAPIParam.getInstance().stVideoEncCfg.usMaxBitrate = 500;
		UGoAPIParam.getInstance().stVideoEncCfg.usWidth = 240;
		UGoAPIParam.getInstance().stVideoEncCfg.usHeight = 320;
		UGoAPIParam.getInstance().stVideoEncCfg.usStartBitrate = 250;

		UGoAPIParam.getInstance().stVideoEncCfg.bitrates[0][0] = 200;
		UGoAPIParam.getInstance().stVideoEncCfg.bitrates[0][1] = -1;
		UGoAPIParam.getInstance().stVideoEncCfg.bitrates[0][2] = -1;

		UGoAPIParam.getInstance().stVideoEncCfg.bitrates[1][0] = 250;
		UGoAPIParam.getInstance().stVideoEncCfg.bitrates[1][1] = 550;
		UGoAPIParam.getInstance().stVideoEncCfg.bitrates[1][2] = 1050;

		UGoAPIParam.getInstance().stVideoEncCfg.bitrates[2][0] = 250;
		UGoAPIParam.getInstance().stVideoEncCfg.bitrates[2][1] = 550;
		UGoAPIParam.getInstance().stVideoEncCfg.bitrates[2][2] = 1050;

		//CIF
		UGoAPIParam.getInstance().stVideoEncCfg.presets[0][0] = 0;
		UGoAPIParam.getInstance().stVideoEncCfg.presets[0][1] = 0;
		UGoAPIParam.getInstance().stVideoEncCfg.presets[0][2] = -1;

		// vga
		UGoAPIParam.getInstance().stVideoEncCfg.presets[1][0] = 1;
		UGoAPIParam.getInstance().stVideoEncCfg.presets[1][1] = 1;
		UGoAPIParam.getInstance().stVideoEncCfg.presets[1][2] = 1;

		// 1080
		UGoAPIParam.getInstance().stVideoEncCfg.presets[2][0] = 5;
		UGoAPIParam.getInstance().stVideoEncCfg.presets[2][1] = 5;
		UGoAPIParam.getInstance().stVideoEncCfg.presets[2][2] = 5;

		//cif
		UGoAPIParam.getInstance().stVideoEncCfg.fps[0][0] = 8;
		UGoAPIParam.getInstance().stVideoEncCfg.fps[0][1] = 10;
		UGoAPIParam.getInstance().stVideoEncCfg.fps[0][2] = -1;
		//vga.
		UGoAPIParam.getInstance().stVideoEncCfg.fps[1][0] = 15;
		UGoAPIParam.getInstance().stVideoEncCfg.fps[1][1] = 20;
		UGoAPIParam.getInstance().stVideoEncCfg.fps[1][2] = 25;
		//1080
		UGoAPIParam.getInstance().stVideoEncCfg.fps[2][0] = 15;
		UGoAPIParam.getInstance().stVideoEncCfg.fps[2][1] = 20;
		UGoAPIParam.getInstance().stVideoEncCfg.fps[2][2] = 25;

		UGoAPIParam.getInstance().stVideoEncCfg.ucUseHwEnc = 0;
		UGoAPIParam.getInstance().stVideoEncCfg.ucUseHwDec = 0;
		UGoManager.getInstance().pub_UGoSetConfig(0x68, UGoAPIParam.getInstance().stVideoEncCfg, 0);

		UGoManager.getInstance().pub_UGoGetConfig(0x69, UGoAPIParam.getInstance().stVideoDecCfg, 0);
		// The limit is the pixel count 640*480 = 307200, not a width or height.
		UGoAPIParam.getInstance().stVideoDecCfg.uiMaxDefinition = 640*480;
		UGoAPIParam.getInstance().stVideoDecCfg.ucmaxFramerate = 30;
		UGoAPIParam.getInstance().stVideoDecCfg.ucScreenType = 0;
		UGoManager.getInstance().pub_UGoSetConfig(0x69, UGoAPIParam.getInstance().stVideoDecCfg, 0);

		// The screen size goes to the engine and the decoder config is written again after it.
		// rate is only logged; a 1080x1920 screen gives 0.5625.
		int screenWidth = 0;
		int screenHeight = 0;
		double rate = 0;
		WindowManager wm = (WindowManager) mKCContext.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		Display display = wm.getDefaultDisplay();
		display.getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		rate = (double)screenWidth/screenHeight;
		UGoManager.getInstance().pub_UGoSetLocalScreen(screenWidth,screenHeight);
		UGoAPIParam.getInstance().stVideoDecCfg.ucScreenType = 0;
		UGoManager.getInstance().pub_UGoSetConfig(0x69, UGoAPIParam.getInstance().stVideoDecCfg, 0);

		KCLog.e("UpdateParam stVideoDecCfg ok scree_w = "+screenWidth+" scree_h = "+screenHeight+" rate = "+rate);

		KCLog.e("UpdateParam ok");
	}

	private void UpdateRtppParam()
    {
		KCLog.e("UpdateRtppParam start");
		
		JSONArray rtppArray = new JSONArray();
		for( int i = 0; i < rtppService.size(); i++ ){
			String ipAndPort = rtppService.get(i).replace("http://", "");
			String strIp = ipAndPort.split(":")[0];
			
			int nLostCount = 0;
			int nSendCount = 10;
			int nCostCount = 0;

			for (int j = 0; j < nSendCount; j++) {
				// Checked before every ping, so a replaced login thread stops without writing the
				// RTPP config.
				if(mLoginThread != Thread.currentThread()) return;
				int nResult = PingNatPack(strIp);
				if (nResult > 0) {
					nCostCount += nResult;
				}else{
					nLostCount += 1;
				}
			}

			// Integer maths throughout. With 2 of 10 lost and 400 ms total, lost is 20 and delay
			// is 400/8 = 50. A single 3 ms success gives 3/1 = 3.
			int lost = nLostCount*100/nSendCount;
			int nDelay = 0;
			if( nLostCount == nSendCount ){
				nDelay = 3000;
			}else{
				nDelay = nCostCount / (nSendCount-nLostCount);
			}

			KCLog.e("UpdateRtppParam ip = "+strIp);
			KCLog.e("UpdateRtppParam delay = "+nDelay);
			KCLog.e("UpdateRtppParam lost = "+lost);

			JSONObject rtppCfg = new JSONObject();

			try {
				rtppCfg.put("delay",nDelay);
				rtppCfg.put("lost",lost);
				rtppCfg.put("ip",strIp);

				rtppArray.put(rtppCfg);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		UGoManager.getInstance().pub_UGoGetConfig(0x3, UGoAPIParam.getInstance().astRTPSrvCfg, 0);

		// The length is taken from the same text that is stored in rtppcfg, so the two always
		// agree.
		UGoAPIParam.getInstance().astRTPSrvCfg.rtp_list_length = rtppArray.toString().length();
		UGoAPIParam.getInstance().astRTPSrvCfg.rtppcfg = rtppArray.toString();

		UGoManager.getInstance().pub_UGoSetConfig(0x3, UGoAPIParam.getInstance().astRTPSrvCfg, 0);

        KCLog.e("UpdateRtppParam ok");
    }
	
	/**
	 * Runs the system ping once and parses the first line containing "time=". "time=23.4 ms" gives
	 * 23 and "time=5 ms" gives 5, while "time=0.8 ms" gives 0, which the caller counts as lost. It
	 * returns -1 on a non-zero exit status, when no time line is found, on interruption or on an
	 * I/O error.
	 */
	private int PingNatPack(String strIp) {
		int nResult = -1;

		try {
			// the address is passed as a single argument so it cannot add options
			String[] command = { "ping", "-c", "1", strIp };
			Process process = Runtime.getRuntime().exec(command);

			if (process != null) {
				try {
					int status = process.waitFor();
					if (status == 0) {
						BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
						String line;
						while ((line = reader.readLine()) != null) {
							if (!line.contains("time=")) {
								continue;
							} else {
								int index = line.indexOf("time=");
								String time = line.substring(index + "time=".length());

								if (time.contains(".")) {
									index = time.indexOf(".");
									time = time.substring(0, index);
									nResult = Integer.parseInt(time);

									break;
								} else {
									time = time.replaceAll("[^0-9]", "");
									nResult = Integer.parseInt(time);

									break;
								}
							}
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				} finally {
					// Also closes the process's streams.
					process.destroy();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return nResult;
	}

	/**
	 * True only when the whole string is one or more digits; "", "12a" and "-5" all give false.
	 */
	private static boolean isNumber(String num){
		Pattern p = Pattern.compile("\\d+");
		return p.matcher(num).matches();
	}

    /**
     * ev_type is used as an ordinal of EventTypeEnum, so it must be a valid index. Call events are
     * handled here: they update strCallId, nCallStatus and the 40-second timer, and each listener
     * receives a KCBase code with the engine's reason and a message or id.
     */
    @Override
	public void eventCallback(int ev_type, int ev_reason, String message, String param) {

		UGoAPIParam.EventTypeEnum eventType = UGoAPIParam.EventTypeEnum.values()[ev_type];
		switch (eventType) {
			case eUGo_CALLDIALING_EV: {
				KCLog.e("eUGo_CALLDIALING_EV ev_reason = " + ev_reason);
				KCLog.e("eUGo_CALLDIALING_EV message = " + message);
				KCLog.e("eUGo_CALLDIALING_EV param = " + param);

				// Reason 0 means the callee answered. 97 and 98 mean the call is in progress.
				// Every other reason ends the attempt: the timer stops and listeners get
				// CALL_OUTFAIL with that reason.
				switch (ev_reason) {
					case 0: {
						KCLog.e("UGO eventCallback " + "对方接听电话  ... ");
						stopCallTimer();

						nCallStatus = 3;
						for (int i = 0; i < mEventListen.size(); i++) {
							mEventListen.get(i).CallBackFunc(KCBase.CALL_ANSWER, ev_reason, 0, strCallId);
						}
					}
					break;

					case 1: {
						KCLog.e("UGO eventCallback " + "媒体协商失败  ... ");
						stopCallTimer();

						for (int i = 0; i < mEventListen.size(); i++) {
							mEventListen.get(i).CallBackFunc(KCBase.CALL_OUTFAIL, ev_reason, 0, "媒体协商失败");
						}
					}
					break;

					case 2: {
						KCLog.e("UGO eventCallback " + "RTPP 超时  ... ");
						stopCallTimer();

						for (int i = 0; i < mEventListen.size(); i++) {
							mEventListen.get(i).CallBackFunc(KCBase.CALL_OUTFAIL, ev_reason, 0, "媒体超时");
						}
					}
					break;

					case 3: {
						KCLog.e("UGO eventCallback " + "余额不足  ... ");
						stopCallTimer();

						for (int i = 0; i < mEventListen.size(); i++) {
							mEventListen.get(i).CallBackFunc(KCBase.CALL_OUTFAIL, ev_reason, 0, "余额不足");
						}
					}
					break;

					case 4: {
						KCLog.e("UGO eventCallback " + "媒体更新失败  ... ");
						stopCallTimer();

						for (int i = 0; i < mEventListen.size(); i++) {
							mEventListen.get(i).CallBackFunc(KCBase.CALL_OUTFAIL, ev_reason, 0, "媒体更新失败");
						}
					}
					break;

					case 5: {
						KCLog.e("UGO eventCallback " + "对方正忙  ... ");
						stopCallTimer();

						for (int i = 0; i < mEventListen.size(); i++) {
							mEventListen.get(i).CallBackFunc(KCBase.CALL_OUTFAIL, ev_reason, 0, "对方正忙");
						}
					}
					break;

					case 6: {
						KCLog.e("UGO eventCallback " + "对方拒绝接听 ... ");
						stopCallTimer();

						for (int i = 0; i < mEventListen.size(); i++) {
							mEventListen.get(i).CallBackFunc(KCBase.CALL_OUTFAIL, ev_reason, 0, "对方拒绝接听");
						}
					}
					break;

					case 7: {
						KCLog.e("UGO eventCallback " + "该用户不在线 ... ");
						stopCallTimer();

						for (int i = 0; i < mEventListen.size(); i++) {
							mEventListen.get(i).CallBackFunc(KCBase.CALL_OUTFAIL, ev_reason, 0, "该用户不在线");
						}
					}
					break;

					case 8: {
						KCLog.e("UGO eventCallback " + "被叫号码错误 ... ");
						stopCallTimer();

						for (int i = 0; i < mEventListen.size(); i++) {
							mEventListen.get(i).CallBackFunc(KCBase.CALL_OUTFAIL, ev_reason, 0, "被叫号码错误");
						}
					}
					break;

					case 9: {
						KCLog.e("UGO eventCallback " + "被叫号码冻结 ... ");
						stopCallTimer();

						for (int i = 0; i < mEventListen.size(); i++) {
							mEventListen.get(i).CallBackFunc(KCBase.CALL_OUTFAIL, ev_reason, 0, "被叫号码冻结");
						}
					}
					break;

					case 10: {
						KCLog.e("UGO eventCallback " + "主叫号码冻结 ... ");
						stopCallTimer();

						for (int i = 0; i < mEventListen.size(); i++) {
							mEventListen.get(i).CallBackFunc(KCBase.CALL_OUTFAIL, ev_reason, 0, "主叫号码冻结");
						}
					}
					break;

					case 11: {
						KCLog.e("UGO eventCallback " + "主叫帐号过期 ... ");
						stopCallTimer();

						for (int i = 0; i < mEventListen.size(); i++) {
							mEventListen.get(i).CallBackFunc(KCBase.CALL_OUTFAIL, ev_reason, 0, "主叫帐号过期");
						}
					}
					break;

					case 12: {
						KCLog.e("UGO eventCallback " + "主叫取消 ... ");
						stopCallTimer();

						for (int i = 0; i < mEventListen.size(); i++) {
							mEventListen.get(i).CallBackFunc(KCBase.CALL_OUTFAIL, ev_reason, 0, "主叫取消");
						}
					}
					break;

					case 13: {
						KCLog.e("UGO eventCallback " + "不能拨打自己绑定号码 ... ");
						stopCallTimer();

						for (int i = 0; i < mEventListen.size(); i++) {
							mEventListen.get(i).CallBackFunc(KCBase.CALL_OUTFAIL, ev_reason, 0, "不能拨打自己绑定号码");
						}
					}
					break;

					case 14: {
						KCLog.e("UGO eventCallback " + "请求超时 ... ");
						stopCallTimer();

						for (int i = 0; i < mEventListen.size(); i++) {
							mEventListen.get(i).CallBackFunc(KCBase.CALL_OUTFAIL, ev_reason, 0, "请求超时");
						}
					}
					break;

					case 15: {
						KCLog.e("UGO eventCallback " + "网络类型不支持 ... ");
						stopCallTimer();

						for (int i = 0; i < mEventListen.size(); i++) {
							mEventListen.get(i).CallBackFunc(KCBase.CALL_OUTFAIL, ev_reason, 0, "网络类型不支持");
						}
					}
					break;

					case 16: {
						KCLog.e("UGO eventCallback " + "信号太差 ... ");
						stopCallTimer();

						for (int i = 0; i < mEventListen.size(); i++) {
							mEventListen.get(i).CallBackFunc(KCBase.CALL_OUTFAIL, ev_reason, 0, "信号太差");
						}
					}
					break;

					case 17: {
						KCLog.e("UGO eventCallback " + "推送token无效 ... ");
						stopCallTimer();

						for (int i = 0; i < mEventListen.size(); i++) {
							mEventListen.get(i).CallBackFunc(KCBase.CALL_OUTFAIL, ev_reason, 0, "推送token无效");
						}
					}
					break;

					case 18: {
						KCLog.e("UGO eventCallback " + "对方号码不存在  ... ");
						stopCallTimer();

						for (int i = 0; i < mEventListen.size(); i++) {
							mEventListen.get(i).CallBackFunc(KCBase.CALL_OUTFAIL, ev_reason, 0, "对方号码不存在");
						}
					}
					break;

					case 19: {
						KCLog.e("UGO eventCallback " + "对方无人应答 ... ");
						stopCallTimer();

						for (int i = 0; i < mEventListen.size(); i++) {
							mEventListen.get(i).CallBackFunc(KCBase.CALL_OUTFAIL, ev_reason, 0, "对方无人应答");
						}
					}
					break;

					case 20: {
						KCLog.e("UGO eventCallback " + "呼叫超时 ... ");
						stopCallTimer();

						for (int i = 0; i < mEventListen.size(); i++) {
							mEventListen.get(i).CallBackFunc(KCBase.CALL_OUTFAIL, ev_reason, 0, "呼叫超时");
						}
					}
					break;

					case 23: {
						KCLog.e("UGO eventCallback " + "呼叫黑名单 ... ");
						stopCallTimer();

						for (int i = 0; i < mEventListen.size(); i++) {
							mEventListen.get(i).CallBackFunc(KCBase.CALL_OUTFAIL, ev_reason, 0, "呼叫黑名单");
						}
					}
					break;

					// Keeps the call id and starts the timeout, but does not notify listeners; the
					// first notification comes at ringing or answer.
					case 97: {
						KCLog.e("UGO eventCallback " + "正在接通对方 ... ");

						if (param != null && param.length() > 0) {
							try {
								JSONObject json = new JSONObject(param);
								if (json.has("callid")) {
									strCallId = json.getString("callid");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						startCallTimer();

						nCallStatus = 1;
					}
					break;

					// Tells listeners the far end is ringing and restarts the 40-second timer, so
					// the timeout counts from the moment ringing starts.
					case 98: {
						KCLog.e("UGO eventCallback " + "对方正在响铃 ... ");
						for (int i = 0; i < mEventListen.size(); i++) {
							mEventListen.get(i).CallBackFunc(KCBase.CALL_ALERT, ev_reason, 0, strCallId);
						}

						startCallTimer();

						nCallStatus = 1;
					}
					break;

					// Any reason without its own case still reaches listeners as CALL_OUTFAIL with
					// its code.
					default: {
						stopCallTimer();

						for (int i = 0; i < mEventListen.size(); i++) {
							mEventListen.get(i).CallBackFunc(KCBase.CALL_OUTFAIL, ev_reason, 0, "其他原因，拨打失败");
						}
					}
				}
			}
			break;

			// Only reason 0, a new incoming call, is handled. Listeners get CALL_INCOME with the
			// caller's number, and an unanswered call is hung up after 40 seconds.
			case eUGo_CALLINCOMING_EV: {
				KCLog.e("eUGo_CALLINCOMING_EV ev_reason = " + ev_reason);
				KCLog.e("eUGo_CALLINCOMING_EV message = " + message);
				KCLog.e("eUGo_CALLINCOMING_EV param = " + param);

				switch (ev_reason) {
					case 0: {
						KCLog.e("UGO eventCallback " + "新的来电 ... "+param);

						String phone = "";
						String nickName = "";
						String userdata = "";
						if (param != null && param.length() > 0) {
							try {
								JSONObject json = new JSONObject(param);
								if (json.has("callid")) {
									strCallId = json.getString("callid");
								}
								if (json.has("fphone")) {
									phone = json.getString("fphone");
								}
								// Read after fphone, so when both keys are present the fuid value
								// wins. The nickname, user data and video flag are parsed but
								// never passed on.
								if (json.has("fuid")) {
									phone = json.getString("fuid");
								}
								if (json.has("videoflag")) {
									int type = json.getInt("videoflag");
									if (type == 0) {
										KCLog.e("UGO eventCallback 音频来电 ... ");
									} else {
										KCLog.e("UGO eventCallback 视频来电 ... ");
									}
								}
								if (json.has("fnickname")) {
									nickName = json.getString("fnickname");
								}
								if (json.has("user_data")) {
									userdata = json.getString("user_data");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						startCallTimer();

						nCallStatus = 2;
						for (int i = 0; i < mEventListen.size(); i++) {
							mEventListen.get(i).CallBackFunc(KCBase.CALL_INCOME, ev_reason, 0, phone);
						}
					}
					break;
				}

			}
			break;

			case eUGo_CALLANSWER_EV: {
				KCLog.e("eUGo_CALLANSWER_EV ev_reason = " + ev_reason);
				KCLog.e("eUGo_CALLANSWER_EV message = " + message);
				KCLog.e("eUGo_CALLANSWER_EV param = " + param);

				switch (ev_reason) {
					// The local answer stops the timeout and marks the call as answered, the same
					// as a remote answer on the dialing path.
					case 0: {
						KCLog.e("UGO eventCallback " + "接听  ... ");
						stopCallTimer();

						nCallStatus = 3;
						for (int i = 0; i < mEventListen.size(); i++) {
							mEventListen.get(i).CallBackFunc(KCBase.CALL_ANSWER, ev_reason, 0, strCallId);
						}
					}
					break;
				}
			}
			break;

			case eUGo_CALLHUNGUP_EV: {
				KCLog.e("eUGo_CALLHUNGUP_EV ev_reason = " + ev_reason);
				KCLog.e("eUGo_CALLHUNGUP_EV message = " + message);
				KCLog.e("eUGo_CALLHUNGUP_EV param = " + param);

				// The timer stops for every hang-up reason. Listeners get CALL_HANDUP with the
				// reason; 30 is the local side hanging up and 31 the remote side.
				stopCallTimer();

				switch (ev_reason) {
					case 1: {
						KCLog.e("UGO eventCallback " + "媒体协商失败  ... ");

						for (int i = 0; i < mEventListen.size(); i++) {
							mEventListen.get(i).CallBackFunc(KCBase.CALL_HANDUP, ev_reason, 0, "媒体协商失败");
						}
					}
					break;

					case 2: {
						KCLog.e("UGO eventCallback " + "RTPP 超时  ... ");

						for (int i = 0; i < mEventListen.size(); i++) {
							mEventListen.get(i).CallBackFunc(KCBase.CALL_HANDUP, ev_reason, 0, "媒体超时");
						}
					}
					break;

					case 3: {
						KCLog.e("UGO eventCallback " + "余额不足  ... ");

						for (int i = 0; i < mEventListen.size(); i++) {
							mEventListen.get(i).CallBackFunc(KCBase.CALL_HANDUP, ev_reason, 0, "余额不足");
						}
					}
					break;

					case 4: {
						KCLog.e("UGO eventCallback " + "媒体更新失败  ... ");

						for (int i = 0; i < mEventListen.size(); i++) {
							mEventListen.get(i).CallBackFunc(KCBase.CALL_HANDUP, ev_reason, 0, "媒体更新失败");
						}
					}
					break;

					case 5: {
						KCLog.e("UGO eventCallback " + "对方正忙  ... ");

						for (int i = 0; i < mEventListen.size(); i++) {
							mEventListen.get(i).CallBackFunc(KCBase.CALL_HANDUP, ev_reason, 0, "对方正忙");
						}
					}
					break;

					case 6: {
						KCLog.e("UGO eventCallback " + "对方拒绝接听 ... ");

						for (int i = 0; i < mEventListen.size(); i++) {
							mEventListen.get(i).CallBackFunc(KCBase.CALL_HANDUP, ev_reason, 0, "对方拒绝接听");
						}
					}
					break;

					case 7: {
						KCLog.e("UGO eventCallback " + "该用户不在线 ... ");

						for (int i = 0; i < mEventListen.size(); i++) {
							mEventListen.get(i).CallBackFunc(KCBase.CALL_HANDUP, ev_reason, 0, "该用户不在线");
						}
					}
					break;

					case 8: {
						KCLog.e("UGO eventCallback " + "被叫号码错误 ... ");

						for (int i = 0; i < mEventListen.size(); i++) {
							mEventListen.get(i).CallBackFunc(KCBase.CALL_HANDUP, ev_reason, 0, "被叫号码错误");
						}
					}
					break;

					case 9: {
						KCLog.e("UGO eventCallback " + "被叫号码冻结 ... ");

						for (int i = 0; i < mEventListen.size(); i++) {
							mEventListen.get(i).CallBackFunc(KCBase.CALL_HANDUP, ev_reason, 0, "被叫号码冻结");
						}
					}
					break;

					case 10: {
						KCLog.e("UGO eventCallback " + "主叫号码冻结 ... ");

						for (int i = 0; i < mEventListen.size(); i++) {
							mEventListen.get(i).CallBackFunc(KCBase.CALL_HANDUP, ev_reason, 0, "主叫号码冻结");
						}
					}
					break;

					case 11: {
						KCLog.e("UGO eventCallback " + "主叫帐号过期 ... ");

						for (int i = 0; i < mEventListen.size(); i++) {
							mEventListen.get(i).CallBackFunc(KCBase.CALL_HANDUP, ev_reason, 0, "主叫帐号过期");
						}
					}
					break;

					case 12: {
						KCLog.e("UGO eventCallback " + "主叫取消 ... ");

						for (int i = 0; i < mEventListen.size(); i++) {
							mEventListen.get(i).CallBackFunc(KCBase.CALL_HANDUP, ev_reason, 0, "主叫取消");
						}
					}
					break;

					case 13: {
						KCLog.e("UGO eventCallback " + "不能拨打自己绑定号码 ... ");

						for (int i = 0; i < mEventListen.size(); i++) {
							mEventListen.get(i).CallBackFunc(KCBase.CALL_HANDUP, ev_reason, 0, "不能拨打自己绑定号码");
						}
					}
					break;

					case 14: {
						KCLog.e("UGO eventCallback " + "请求超时 ... ");

						for (int i = 0; i < mEventListen.size(); i++) {
							mEventListen.get(i).CallBackFunc(KCBase.CALL_HANDUP, ev_reason, 0, "请求超时");
						}
					}
					break;

					case 15: {
						KCLog.e("UGO eventCallback " + "网络类型不支持 ... ");

						for (int i = 0; i < mEventListen.size(); i++) {
							mEventListen.get(i).CallBackFunc(KCBase.CALL_HANDUP, ev_reason, 0, "网络类型不支持");
						}
					}
					break;

					case 16: {
						KCLog.e("UGO eventCallback " + "信号太差 ... ");

						for (int i = 0; i < mEventListen.size(); i++) {
							mEventListen.get(i).CallBackFunc(KCBase.CALL_HANDUP, ev_reason, 0, "信号太差");
						}
					}
					break;

					case 17: {
						KCLog.e("UGO eventCallback " + "推送token无效 ... ");

						for (int i = 0; i < mEventListen.size(); i++) {
							mEventListen.get(i).CallBackFunc(KCBase.CALL_HANDUP, ev_reason, 0, "推送token无效");
						}
					}
					break;

					case 18: {
						KCLog.e("UGO eventCallback " + "对方号码不存在  ... ");

						for (int i = 0; i < mEventListen.size(); i++) {
							mEventListen.get(i).CallBackFunc(KCBase.CALL_HANDUP, ev_reason, 0, "对方号码不存在");
						}
					}
					break;

					case 19: {
						KCLog.e("UGO eventCallback " + "对方无人应答 ... ");

						for (int i = 0; i < mEventListen.size(); i++) {
							mEventListen.get(i).CallBackFunc(KCBase.CALL_HANDUP, ev_reason, 0, "对方无人应答");
						}
					}
					break;

					case 20: {
						KCLog.e("UGO eventCallback " + "呼叫超时 ... ");

						for (int i = 0; i < mEventListen.size(); i++) {
							mEventListen.get(i).CallBackFunc(KCBase.CALL_HANDUP, ev_reason, 0, "呼叫超时");
						}
					}
					break;

					case 23: {
						KCLog.e("UGO eventCallback " + "呼叫黑名单 ... ");

						for (int i = 0; i < mEventListen.size(); i++) {
							mEventListen.get(i).CallBackFunc(KCBase.CALL_HANDUP, ev_reason, 0, "呼叫黑名单");
						}
					}
					break;

					case 30: {
						KCLog.e("UGO eventCallback " + "自己挂断电话 ...");

						for (int i = 0; i < mEventListen.size(); i++) {
							mEventListen.get(i).CallBackFunc(KCBase.CALL_HANDUP, ev_reason, 0, "自己挂断电话");
						}
					}
					break;

					case 31: {
						KCLog.e("UGO eventCallback " + "对方挂断电话 ... ");

						for (int i = 0; i < mEventListen.size(); i++) {
							mEventListen.get(i).CallBackFunc(KCBase.CALL_HANDUP, ev_reason, 0, "对方挂断电话");
						}
					}
					break;

					default: {
						KCLog.e("UGO eventCallback " + "其他原因挂断电话 ... ");

						for (int i = 0; i < mEventListen.size(); i++) {
							mEventListen.get(i).CallBackFunc(KCBase.CALL_HANDUP, ev_reason, 0, "其他原因挂断电话");
						}
					}
				}
			}
			break;

			case eUGo_CALL_TRANS_STATE_EV: {
				if (bLogShow == true) {
					KCLog.i("eUGo_CALL_TRANS_STATE_EV ev_reason = " + ev_reason);
					KCLog.i("eUGo_CALL_TRANS_STATE_EV message = " + message);
					KCLog.i("eUGo_CALL_TRANS_STATE_EV param = " + param);
				}

				// Only reason 79, the remote side switching to an audio call, is forwarded, as
				// CALL_AUDIO_MODE.
				if( ev_reason == 79 ) {
					for (int i = 0; i < mEventListen.size(); i++) {
						mEventListen.get(i).CallBackFunc(KCBase.CALL_AUDIO_MODE, ev_reason, 0, "对方切换音频通话");
					}
				}
			}
			break;

			case eUGo_NETWORK_EV: {
				if (bLogShow == true) {
					KCLog.i("eUGo_NETWORK_EV ev_reason = " + ev_reason);
					KCLog.i("eUGo_NETWORK_EV message = " + message);
					KCLog.i("eUGo_NETWORK_EV param = " + param);
				}

				// Forwards audio network reports as CALL_ANETWORK with the reason and an empty
				// string.
				for (int i = 0; i < mEventListen.size(); i++) {
					mEventListen.get(i).CallBackFunc(KCBase.CALL_ANETWORK, ev_reason, 0, "");
				}
			}
			break;

			case eUGo_VIDEO_NETWORK_EV: {
				if (bLogShow == true) {
					KCLog.i("eUGo_VIDEO_NETWORK_EV ev_reason = " + ev_reason);
					KCLog.i("eUGo_VIDEO_NETWORK_EV message = " + message);
					KCLog.i("eUGo_VIDEO_NETWORK_EV param = " + param);
				}

				// Forwards video network reports as CALL_VNETWORK, passing the engine's param text
				// unchanged.
				for (int i = 0; i < mEventListen.size(); i++) {
					mEventListen.get(i).CallBackFunc(KCBase.CALL_VNETWORK, ev_reason, 0, param);
				}
			}
			break;

			// This and the following event types are only logged when bLogShow is true; no
			// listener is called.
			case eUGo_UPSINGLEPASS_EV: {
				if (bLogShow == true) {
					KCLog.i("eUGo_UPSINGLEPASS_EV ev_reason = " + ev_reason);
					KCLog.i("eUGo_UPSINGLEPASS_EV message = " + message);
					KCLog.i("eUGo_UPSINGLEPASS_EV param = " + param);
				}
			}
			break;

			case eUGo_DNSINGLEPASS_EV: {
				if (bLogShow == true) {
					KCLog.i("eUGo_DNSINGLEPASS_EV ev_reason = " + ev_reason);
					KCLog.i("eUGo_DNSINGLEPASS_EV message = " + message);
					KCLog.i("eUGo_DNSINGLEPASS_EV param = " + param);
				}
			}
			break;

			case eUGo_TCPTRANSPORT_EV: {
				if (bLogShow == true) {
					KCLog.i("eUGo_TCPTRANSPORT_EV ev_reason = " + ev_reason);
					KCLog.i("eUGo_TCPTRANSPORT_EV message = " + message);
					KCLog.i("eUGo_TCPTRANSPORT_EV param = " + param);
				}
			}
			break;

			case eUGo_CONFERENCE_EV: {
				if (bLogShow == true) {
					KCLog.i("eUGo_CONFERENCE_EV ev_reason = " + ev_reason);
					KCLog.i("eUGo_CONFERENCE_EV message = " + message);
					KCLog.i("eUGo_CONFERENCE_EV param = " + param);
				}

			}
			break;

			case eUGo_GETDTMF_EV: {
				if (bLogShow == true) {
					KCLog.i("eUGo_GETDTMF_EV ev_reason = " + ev_reason);
					KCLog.i("eUGo_GETDTMF_EV message = " + message);
					KCLog.i("eUGo_GETDTMF_EV param = " + param);
				}

			}
			break;

			case eUGo_VIDEO_EV: {
				if (bLogShow == true) {
					KCLog.i("eUGo_VIDEO_EV ev_reason = " + ev_reason);
					KCLog.i("eUGo_VIDEO_EV message = " + message);
					KCLog.i("eUGo_VIDEO_EV param = " + param);
				}
			}
			break;

			case eUGo_REMOTE_VIDEO_STATE_NOTIFY_EV: {
				if (bLogShow == true) {
					KCLog.i("eUGo_REMOTE_VIDEO_STATE_NOTIFY_EV ev_reason = " + ev_reason);
					KCLog.i("eUGo_REMOTE_VIDEO_STATE_NOTIFY_EV message = " + message);
					KCLog.i("eUGo_REMOTE_VIDEO_STATE_NOTIFY_EV param = " + param);
				}
			}
			break;
		}
	}

	/**
	 * Each packet is written on its own new thread, so the engine's calling thread does not wait
	 * for the socket. Because of this, the order in which packets reach KCTcp.Send is not fixed.
	 */
	@Override
	public void sendCallback(final byte[] message ,final int len) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				mKCTcp.Send(message,len);
			}
		}).start();
	}

	/**
	 * The trace, crypto, screenshot and raw audio hooks do nothing. The audio hooks that return a
	 * value return 0.
	 */
	@Override
	public void traceCallback(String summary, String detail, int level) {
	}

	@Override
	public void encryptCallback(byte[] inMsg, byte[] outMsg, int inLen, int[] outLen) {
	}

	@Override
	public void decryptCallback(byte[] inMsg, byte[] outMsg, int inLen, int[] outLen) {
	}

	@Override
	public void screenshotCallback( byte[] dst_argb, int dst_stride,int width, int height, int islocal, int screen_type ) {
	}

	@Override
	public int mediaProcCallback(short[] inSample, short[] outSample, int samples, int freqHz, boolean isStereo) {
		return 0;
	}

	@Override
	public void initPlayout(int sample_rate, int bytes_per_sample, int num_of_channels) {
	}

	@Override
	public void initRecording(int sample_rate, int bytes_per_sample, int num_of_channels) {
	}

	@Override
	public int writePlayoutData(byte[] outData, int outSize) {
		return 0;
	}

	@Override
	public int readRecordingData(byte[] inData, int inSize) {
		return 0;
	}

	/**
	 * Cancels any earlier timer, then schedules a single Hangup 40000 ms (40 s) later on the
	 * timer's own thread. An answer or a hang-up event cancels it first.
	 */
	private void startCallTimer() {
		stopCallTimer();

		if( mTimer == null ){
			mTimer = new Timer();
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					Hangup();
				}
			}, 40000);
		}
	}

	/**
	 * Cancels the timer and its pending task and clears the field, so the next startCallTimer
	 * creates a new one.
	 */
	private void stopCallTimer() {
		if( mTimer != null ){
			mTimer.cancel();
			mTimer.purge();
			mTimer = null;
		}
	}
}
