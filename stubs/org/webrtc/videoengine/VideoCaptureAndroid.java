// Stand-in for the video engine's camera capture, which is not available here: it only keeps
// the preview surface it is given; no camera is opened.
package org.webrtc.videoengine;

import android.view.SurfaceHolder;

public class VideoCaptureAndroid {
	public static SurfaceHolder localPreview = null;

	public static void setLocalPreview(SurfaceHolder holder) {
		localPreview = holder;
	}
}
