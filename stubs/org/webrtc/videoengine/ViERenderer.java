// Stand-in for the video engine's renderer factory, which is not available here: it only
// creates the plain SurfaceView the SDK attaches to its layouts; nothing is drawn into it.
package org.webrtc.videoengine;

import android.content.Context;
import android.view.SurfaceView;

public class ViERenderer {
	public static SurfaceView CreateRenderer(Context context, boolean useOpenGLES2) {
		return new SurfaceView(context);
	}
}
