// Part of the stand-in for the UGo media engine (see UGoManager): the video encoder settings an
// app hands to KCSession.SetEncoderPara.
package com.gl.softphone;

public class VideoEncParam {
	public int ucUseHwEnc;
	public int ucUseHwDec;
	public int ucmaxFramerate;
	public int usWidth;
	public int usHeight;
	public int usMinBitrate;
	public int usMaxBitrate;
	public int usStartBitrate;
	public int[][] bitrates = new int[3][3];
}
