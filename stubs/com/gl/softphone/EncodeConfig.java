// Part of the stand-in for the UGo media engine (see UGoManager): one audio codec entry.
package com.gl.softphone;

public class EncodeConfig {
	public int pltype;
	public String plname;
	public int enabled;
}
