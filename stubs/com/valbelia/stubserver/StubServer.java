// Stand-in for the Valbelia servers, which cannot be had here: the AMS login, the address query,
// the CS list and the RTPP list over HTTP, and CS signalling listeners over TCP that relay what one
// client sends to the other connected clients. JDK only, loopback only. Run from the project root:
//   java stubs/com/valbelia/stubserver/StubServer.java [httpPort] [csPort ...]
// (defaults 8080 9000; port 0 takes a free port).
package com.valbelia.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class StubServer {
	/** sid, token, client id, client password, phone, uid, name. */
	public static final String[][] ACCOUNTS = {
		{ "sid-valbelia", "token-valbelia", "1001", "pw-1001", "13800001001", "1001", "Alice" },
		{ "sid-valbelia", "token-valbelia", "1002", "pw-1002", "13800001002", "1002", "Bob" },
	};
	/** RTPP media ports listed beside this host; no media is relayed here. */
	private static final int[] RTPP_PORTS = { 30000, 30002 };
	private static final int STUN_PORT = 3478;

	private final String host;
	private final HttpServer http;
	public final List<CsRelay> relays = new ArrayList<CsRelay>();

	public StubServer(int httpPort, int... csPorts) throws IOException {
		InetAddress loopback = InetAddress.getLoopbackAddress();
		host = loopback.getHostAddress();
		for (int port : csPorts) {
			relays.add(new CsRelay(new ServerSocket(port, 50, loopback)));
		}
		http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
		http.createContext("/ams/login", this::login);
		http.createContext("/geturl", ex -> reply(ex, "{\"getcsurl\":\"" + base() + "/cs\",\"getrtppurl\":\"" + base() + "/rtpp\"}"));
		http.createContext("/cs", this::csList);
		http.createContext("/rtpp", this::rtppList);
		http.start();
		for (CsRelay relay : relays) {
			new Thread(relay::acceptLoop, "cs-accept").start();
		}
	}

	public int httpPort() {
		return http.getAddress().getPort();
	}

	public String base() {
		return "http://" + host + ":" + httpPort();
	}

	public void stop() {
		http.stop(0);
		for (CsRelay relay : relays) {
			relay.close();
		}
	}

	private void login(HttpExchange ex) throws IOException {
		Map<String, String> form = parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		for (String[] a : ACCOUNTS) {
			if (a[0].equals(form.get("sid")) && a[1].equals(form.get("token")) && a[2].equals(form.get("clientid"))
					&& a[3].equals(form.get("clientpwd"))) {
				reply(ex, "{\"result\":0,\"phone\":\"" + a[4] + "\",\"uid\":\"" + a[5] + "\",\"name\":\"" + a[6]
						+ "\",\"ssid\":\"" + UUID.randomUUID() + "\"}");
				return;
			}
		}
		reply(ex, "{\"result\":401,\"msg\":\"bad credentials\"}");
	}

	private void csList(HttpExchange ex) throws IOException {
		StringBuilder cs = new StringBuilder();
		for (CsRelay relay : relays) {
			cs.append(cs.length() == 0 ? "" : ",").append("\"" + host + ":" + relay.port() + "\"");
		}
		// The stun entry points at port 3478 on this host, but this stub starts no listener there,
		// so a client's STUN requests to it get no answer, whereas a STUN address normally leads
		// to a server that answers binding requests.
		reply(ex, "{\"data\":{\"csaddr\":[" + cs + "],\"stun\":[\"" + host + ":" + STUN_PORT + "\"]}}");
	}

	private void rtppList(HttpExchange ex) throws IOException {
		StringBuilder rtpp = new StringBuilder();
		for (int port : RTPP_PORTS) {
			rtpp.append(rtpp.length() == 0 ? "" : ",").append("\"http://" + host + ":" + port + "\"");
		}
		reply(ex, "{\"rtpp\":[" + rtpp + "]}");
	}

	private static Map<String, String> parse(String form) {
		Map<String, String> values = new HashMap<String, String>();
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return values;
	}

	private static void reply(HttpExchange ex, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** One CS listener: what a client sends goes to every other connected client. */
	public static class CsRelay {
		private final ServerSocket server;
		private final List<Socket> clients = new CopyOnWriteArrayList<Socket>();

		CsRelay(ServerSocket server) {
			this.server = server;
		}

		public int port() {
			return server.getLocalPort();
		}

		public int clients() {
			return clients.size();
		}

		public void close() {
			try {
				server.close();
				for (Socket client : clients) {
					client.close();
				}
			} catch (IOException e) {
				System.err.println("cs close: " + e);
			}
		}

		void acceptLoop() {
			while (!server.isClosed()) {
				try {
					Socket client = server.accept();
					clients.add(client);
					new Thread(() -> relayFrom(client), "cs-client").start();
				} catch (IOException e) {
					return;
				}
			}
		}

		private void relayFrom(Socket client) {
			byte[] buffer = new byte[4096];
			try (InputStream in = client.getInputStream()) {
				int n;
				while ((n = in.read(buffer)) != -1) {
					for (Socket other : clients) {
						if (other != client) {
							synchronized (other) {
								other.getOutputStream().write(buffer, 0, n);
							}
						}
					}
				}
			} catch (IOException e) {
				System.err.println("cs client: " + e);
			} finally {
				clients.remove(client);
				try {
					client.close();
				} catch (IOException e) {
					System.err.println("cs client close: " + e);
				}
			}
		}
	}

	public static void main(String[] args) throws IOException {
		int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		int[] csPorts = { 9000 };
		if (args.length > 1) {
			csPorts = new int[args.length - 1];
			for (int i = 1; i < args.length; i++) {
				csPorts[i - 1] = Integer.parseInt(args[i]);
			}
		}
		StubServer server = new StubServer(httpPort, csPorts);
		System.out.println("AMS login:     " + server.base() + "/ams/login");
		System.out.println("address query: " + server.base() + "/geturl");
		System.out.println("RTPP list:     " + server.base() + "/rtpp");
		for (CsRelay relay : server.relays) {
			System.out.println("CS relay:      " + server.host + ":" + relay.port());
		}
		for (String[] a : ACCOUNTS) {
			System.out.println("account: sid=" + a[0] + " token=" + a[1] + " clientId=" + a[2] + " pwd=" + a[3]);
		}
	}
}
