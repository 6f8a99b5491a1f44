/*
 * Runs KCSession's login sequence against a local StubServer on Robolectric and checks what
 * reaches the engine and the listener. Each test points KCBase's URL fields at the server before
 * Init and records callbacks as "type/reason/text" strings. Results are polled for, because the
 * sequence and the TCP link run on other threads. The tests cover a successful login, a second
 * login overtaking one that hangs, the failure codes of the first three steps, and failover across
 * the server's relays.
 */
package com.valbelia.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gl.softphone.UGoAPIParam;
import com.gl.softphone.UGoManager;
import com.valbelia.stubserver.StubServer;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KCLoginTest {
	private final UGoManager engine = UGoManager.getInstance();
	private final KCSessionTest.Recorder events = new KCSessionTest.Recorder();
	private final KCSession session = new KCSession();
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = new StubServer(0, 0, 0);
		// The addresses are static, so they are set again for each test. CS_URL_ADDRESS is not set
		// here and keeps whatever value the previous login or test left.
		KCBase.AMS_URL_ADDRESS = server.base() + "/ams/login";
		KCBase.GET_URL_ADDRESS = server.base() + "/geturl";
		KCBase.RTPP_URL_ADDRESS = server.base() + "/rtpp";
		session.Init(RuntimeEnvironment.getApplication());
		session.AddCallBack(events);
	}

	@After
	public void tearDown() {
		// Logging out before the server stops ends the session's TCP link and its reconnects, as
		// the last test checks.
		session.LoginOut();
		server.stop();
	}

	/**
	 * Polls up to 100 times at 100 ms, about 10 s in all. It then asserts once more, so a
	 * condition that is still false fails the test instead of being ignored.
	 */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * The address text the listener gets in TCP callbacks for the i-th relay.
	 */
	private String cs(int i) {
		return "127.0.0.1:" + server.relays.get(i).port();
	}

	@Test
	public void loginConfiguresEngineAndConnectsToCs() throws Exception {
		session.Login("sid-valbelia", "token-valbelia", "1002", "pw-1002");
		// Config 0x03 holds the RTPP list, and one event means the CS link is up. Waiting for both
		// keeps the asserts from racing the login thread.
		waitFor(() -> engine.configs.containsKey(0x03) && events.got.size() == 1);

		// Type 1 is TCP_CONNECT with reason 0, so the link went to the first relay.
		assertEquals(Arrays.asList("1/0/" + cs(0)), events.got);
		UGoAPIParam.UGoConfig cfg = (UGoAPIParam.UGoConfig) engine.configs.get(0x00);
		assertEquals("1002", cfg.uid);
		assertEquals("13800001002", cfg.phone);
		assertEquals("Bob", cfg.nickname);
		assertEquals("127.0.0.1:3478", ((UGoAPIParam.IceConfig) engine.configs.get(0x02)).stun_server);

		UGoAPIParam.RtppListConfig rtpp = (UGoAPIParam.RtppListConfig) engine.configs.get(0x03);
		// rtppcfg is the text of a JSON array whose entries carry an ip and the measured delay and
		// loss. rtp_list_length holds that text's length in characters, not the number of entries.
		JSONArray list = new JSONArray(rtpp.rtppcfg);
		assertEquals(2, list.length());
		JSONObject first = list.getJSONObject(0);
		assertEquals("127.0.0.1", first.getString("ip"));
		assertTrue(first.has("delay") && first.has("lost"));
		assertEquals(rtpp.rtppcfg.length(), rtpp.rtp_list_length);
	}

	@Test
	public void newLoginStopsAnEarlierOneStillWaitingForAms() throws Exception {
		String ams = KCBase.AMS_URL_ADDRESS;
		// This socket accepts the connection but sends nothing, which keeps the first login
		// waiting on its AMS reply.
		try (ServerSocket hung = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			KCBase.AMS_URL_ADDRESS = "http://127.0.0.1:" + hung.getLocalPort() + "/ams/login";
			session.Login("sid-valbelia", "token-valbelia", "1001", "pw-1001");
			try (Socket held = hung.accept()) {
				// The real AMS address is restored before the second Login, so only the second
				// attempt reaches the server.
				KCBase.AMS_URL_ADDRESS = ams;
				session.Login("sid-valbelia", "token-valbelia", "1002", "pw-1002");
				// The first login's AMS request is answered only after a while, and succeeds.
				Thread.sleep(1000);
				// A well-formed 200 reply with the 12-byte body {"result":0}, so the first login
				// could continue if it had not been stopped.
				held.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: 12\r\n\r\n{\"result\":0}").getBytes("UTF-8"));
				waitFor(() -> engine.configs.containsKey(0x03));
				// The extra 1.5 s gives a stale first login time to emit events. A single CONNECT
				// and the nickname Bob, which belongs to client 1002, show that only the second
				// login went through.
				Thread.sleep(1500);
			}
		}
		assertEquals(Arrays.asList("1/0/" + cs(0)), events.got);
		assertEquals("Bob", ((UGoAPIParam.UGoConfig) engine.configs.get(0x00)).nickname);
	}

	@Test
	public void failedLoginStepsReportTheirCode() throws Exception {
		// A wrong password fails at the AMS step: type 2 (TCP_DISCONNECT) with reason 1, and no
		// relay sees a client.
		session.Login("sid-valbelia", "token-valbelia", "1001", "wrong");
		waitFor(() -> events.got.size() == 1);
		assertEquals("2/1/AMS认证失败", events.got.get(0));
		assertEquals(0, server.relays.get(0).clients());

		// A path the server does not serve makes the address query fail, which is reported as
		// reason 2.
		KCBase.GET_URL_ADDRESS = server.base() + "/nothing";
		session.Login("sid-valbelia", "token-valbelia", "1001", "pw-1001");
		waitFor(() -> events.got.size() == 2);
		assertEquals("2/2/服务器地址获取失败", events.got.get(1));

		// A reply without "getcsurl" keeps the CS address, here one that answers without "data".
		KCBase.GET_URL_ADDRESS = server.base() + "/rtpp";
		KCBase.CS_URL_ADDRESS = server.base() + "/rtpp?";
		session.Login("sid-valbelia", "token-valbelia", "1001", "pw-1001");
		waitFor(() -> events.got.size() == 3);
		assertEquals("2/3/CS服务器地址获取失败", events.got.get(2));
		// None of the three failed logins got as far as setting config 0x00, the UGoConfig.
		assertFalse(engine.configs.containsKey(0x00));
	}

	@Test
	public void csLinkFailsOverRelaysAndClosesOnLoginOut() throws Exception {
		// With relay 0 closed, the first connect fails. The session reports DISCONNECT for relay 0
		// and, after KCTcp's pause, connects to relay 1.
		server.relays.get(0).close();
		session.Login("sid-valbelia", "token-valbelia", "1001", "pw-1001");
		waitFor(() -> events.got.size() == 2);
		assertEquals(Arrays.asList("2/0/" + cs(0), "1/0/" + cs(1)), events.got);

		// Past the last server the index wraps to the first, which is closed, then moves on.
		session.NextTcpConnect();
		waitFor(() -> events.got.size() == 4);
		// The second round repeats the first exactly: disconnect from relay 0, then connect to
		// relay 1.
		assertEquals(events.got.subList(0, 2), events.got.subList(2, 4));
		// One client is the session's own link; the peer below makes two.
		waitFor(() -> server.relays.get(1).clients() == 1);

		// The relay passes bytes between its clients, so what the session sends reaches this peer,
		// and what the peer sends reaches the session.
		try (Socket peer = new Socket("127.0.0.1", server.relays.get(1).port())) {
			waitFor(() -> server.relays.get(1).clients() == 2);
			byte[] out = { 7, 0, 1, 2 };
			// Only len bytes are written: 3 of the 4 given, so the trailing 2 must not arrive.
			session.sendCallback(out, 3);
			byte[] got = new byte[3];
			InputStream in = peer.getInputStream();
			for (int n = 0; n < 3;) {
				n += in.read(got, n, 3 - n);
			}
			assertArrayEquals(new byte[] { 7, 0, 1 }, got);

			peer.getOutputStream().write(new byte[] { 9, 8 });
			// The link hands what it reads to the engine's pub_UGoTcpRecvMsg. Waiting for 2 bytes
			// in tcpReceived covers both bytes arriving in one read or in two.
			waitFor(() -> engine.tcpReceived.size() == 2);
			assertArrayEquals(new byte[] { 9, 8 }, engine.tcpReceived.toByteArray());

			session.LoginOut();
			waitFor(() -> server.relays.get(1).clients() == 1);
			// Waiting past KCTcp's 1 s reconnect pause shows that LoginOut also cancelled the
			// reconnect. The client count stays 1, and no event follows the four.
			Thread.sleep(1500);
			assertEquals(1, server.relays.get(1).clients());
			assertEquals(4, events.got.size());
		}
	}
}
