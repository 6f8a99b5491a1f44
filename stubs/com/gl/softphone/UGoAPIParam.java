// Part of the stand-in for the UGo media engine (see UGoManager): the shared parameter structs
// the SDK fills before calling the engine, and the engine's event types.
package com.gl.softphone;

public class UGoAPIParam {
	private static final UGoAPIParam mInstance = new UGoAPIParam();

	public static UGoAPIParam getInstance() {
		return mInstance;
	}

	/** Event types, in the engine's numbering: eventCallback's ev_type is an ordinal. */
	public enum EventTypeEnum {
		eUGo_CALLDIALING_EV,
		eUGo_CALLINCOMING_EV,
		eUGo_CALLANSWER_EV,
		eUGo_CALLHUNGUP_EV,
		eUGo_CALL_TRANS_STATE_EV,
		eUGo_NETWORK_EV,
		eUGo_VIDEO_NETWORK_EV,
		eUGo_UPSINGLEPASS_EV,
		eUGo_DNSINGLEPASS_EV,
		eUGo_TCPTRANSPORT_EV,
		eUGo_CONFERENCE_EV,
		eUGo_GETDTMF_EV,
		eUGo_VIDEO_EV,
		eUGo_REMOTE_VIDEO_STATE_NOTIFY_EV
	}

	public static class UGoConfig {
		public boolean rc4_enabled;
		public boolean compress_enabled;
		public int video_enabled;
		public int platform;
		public int atype;
		public boolean tlv_enabled;
		public boolean ipv6_enabled;
		public boolean csrv_enabled;
		public String uid;
		public String phone;
		public String brand;
		public String nickname;
		public String localipaddr;
	}

	public static class TcpConfig {
		public boolean tcp_enabled;
		public String tcp_srvaddr;
	}

	public static class IceConfig {
		public boolean ice_enabled;
		public boolean ipv6_enabled;
		public String stun_server;
	}

	public static class RtppListConfig {
		public int rtp_list_length;
		public String rtppcfg;
	}

	public static class MediaConfig {
		public int ucRealTimeType;
		public int ucVideoEnable;
		public int ucEmodelEnable;
		public int ucFecEnable;
		public int ucRtpEncEnable;
		public int ucExtMediaProcEn;
		public int ucExtAudioTransEnable;
		public int ucIPv6Enabled;
		public boolean vieFecEnabled;
		public boolean vieNackEnabled;
	}

	public static class RtpConfig {
		public int uiRTPTimeout;
		public boolean uiFixLowPayload;
	}

	public static class VqeConfig {
		public boolean Agc_enable;
		public boolean Ec_enable;
		public boolean Ns_enable;
		public boolean Agc_Rx_enable;
		public boolean Ns_Rx_enable;
	}

	public static class VideoEncConfig {
		public int ucFirstSelectedPt;
		public int ucUseHwEnc;
		public int ucUseHwDec;
		public int ucmaxFramerate;
		public int usWidth;
		public int usHeight;
		public int usMinBitrate;
		public int usMaxBitrate;
		public int usStartBitrate;
		public int[][] bitrates = new int[3][3];
		public int[][] presets = new int[3][3];
		public int[][] fps = new int[3][3];
	}

	public static class VideoDecConfig {
		public int uiMaxDefinition;
		public int ucmaxFramerate;
		public int ucScreenType;
	}

	public static class VideoRenderConfig {
		public Object pWindowLocal;
		public Object pWindowRemote;
		public int renderMode;
		public int remoteWidth;
		public int remoteHeight;
	}

	public static class VideoDevicePara {
		public int usCameraIdx;
		public int iRotateAngle;
		public int usWidth;
		public int usHeight;
		public int ucMaxFps;
	}

	public static class CallDialPara {
		public int mode;
		public String phone;
		public String uid;
		public int video_enable;
		public int ucalltype;
		public String userdata;
	}

	public static class MediaFilePlayPara {
		public byte[] audioData;
		public int iFileFormat;
		public int iDirect;
		public int iLoop;
		public int mode;
		public int data_size;
	}

	public static class DecodeConfig {
		public int codec_nums;
		public String codec_types;
	}

	public UGoConfig stUGoCfg = new UGoConfig();
	public TcpConfig stTcpCfg = new TcpConfig();
	public IceConfig stIceCfg = new IceConfig();
	public RtppListConfig astRTPSrvCfg = new RtppListConfig();
	public MediaConfig stMediaCfg = new MediaConfig();
	public RtpConfig stRTPCfg = new RtpConfig();
	public VqeConfig stVQECfg = new VqeConfig();
	public VideoEncConfig stVideoEncCfg = new VideoEncConfig();
	public VideoDecConfig stVideoDecCfg = new VideoDecConfig();
	public VideoRenderConfig stVideoRenderCfg = new VideoRenderConfig();
	public VideoDevicePara stVideoDevicePara = new VideoDevicePara();
	public CallDialPara stCallDialPara = new CallDialPara();
	public MediaFilePlayPara stMediaFilePlayPara = new MediaFilePlayPara();
	public DecodeConfig decodeConfig = new DecodeConfig();
}
