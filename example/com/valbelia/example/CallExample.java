package com.valbelia.example;

import com.valbelia.sdk.KCBase;
import com.valbelia.sdk.KCSession;
import com.valbelia.sdk.listen.KCEventListen;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Uses the SDK the way an app does, on Robolectric as its Android host: Init, a listener that
 * prints every callback, Login against the given servers, one call attempt, LoginOut and Free.
 * Arguments: host:port sid token clientId clientPwd number.
 */
@RunWith(RobolectricTestRunner.class)
public class CallExample {
	public static void main(String[] args) {
		if (args.length != 6) {
			System.out.println("usage: CallExample host:port sid token clientId clientPwd number");
			System.exit(2);
		}
		// The run below happens in Robolectric's sandbox, which sees system properties but not
		// this class's statics.
		System.setProperty("example.args", String.join(" ", args));
		System.exit(JUnitCore.runClasses(CallExample.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws InterruptedException {
		String[] args = System.getProperty("example.args").split(" ");
		String server = "http://" + args[0];
		KCBase.AMS_URL_ADDRESS = server + "/ams/login";
		KCBase.GET_URL_ADDRESS = server + "/geturl";
		KCBase.RTPP_URL_ADDRESS = server + "/rtpp";

		final CountDownLatch linkState = new CountDownLatch(1);
		final boolean[] connected = { false };
		KCSession session = new KCSession();
		session.Init(RuntimeEnvironment.getApplication());
		session.AddCallBack(new KCEventListen() {
			@Override
			public void CallBackFunc(int type, int reason, int param, String text) {
				System.out.println("callback type=" + type + " reason=" + reason + " text=" + text);
				if (type == KCBase.TCP_CONNECT || type == KCBase.TCP_DISCONNECT) {
					connected[0] = type == KCBase.TCP_CONNECT;
					linkState.countDown();
				}
			}
		});

		session.Login(args[1], args[2], args[3], args[4]);
		if (!linkState.await(20, TimeUnit.SECONDS)) {
			System.out.println("no TCP_CONNECT or TCP_DISCONNECT within 20 s");
		} else if (connected[0]) {
			boolean placed = session.Dialing(args[5], false);
			System.out.println("Dialing(" + args[5] + ") returned " + placed + (placed ? "" : ": refused"));
		}

		session.LoginOut();
		session.Free();
	}
}
