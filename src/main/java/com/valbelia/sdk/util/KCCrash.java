package com.valbelia.sdk.util;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Default uncaught-exception handler: writes the trace into a file in KCFile's folder, then hands
 * the exception on to the handler that was installed before.
 */
public class KCCrash implements Thread.UncaughtExceptionHandler {
	private static final KCCrash mInstance = new KCCrash();

	private Thread.UncaughtExceptionHandler mDefaultHandler = null;

	public static KCCrash getInstance() {
		return mInstance;
	}

	public void Init() {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// A second Init keeps the first previous handler, so the chain never points at itself.
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		KCFile.CreateFolder();
		File file = new File(KCFile.GetFolder(), "crash-" + System.currentTimeMillis() + ".log");
		try (PrintWriter writer = new PrintWriter(new FileWriter(file))) {
			writer.println("thread: " + thread.getName());
			ex.printStackTrace(writer);
		} catch (Exception e) {
			KCLog.e("crash log not written: " + e);
		}

		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
