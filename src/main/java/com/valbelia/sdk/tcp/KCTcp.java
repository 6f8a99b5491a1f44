package com.valbelia.sdk.tcp;

import com.gl.softphone.UGoManager;
import com.valbelia.sdk.KCBase;
import com.valbelia.sdk.KCSession;
import com.valbelia.sdk.util.KCLog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The TCP link to a CS server. Start connects on its own thread and hands every chunk read to the
 * engine. When the connect fails or the link drops without Stop, listeners get TCP_DISCONNECT and
 * the session moves on to the next CS server after a short pause.
 */
public class KCTcp {
	private static final int CONNECT_TIMEOUT = 5000;
	private static final int RECONNECT_PAUSE = 1000;

	public KCSession mKCSession = null;

	private Link mLink = null;

	public synchronized void Start(String strIp, int nPort) {
		Stop();
		mLink = new Link(strIp, nPort);
		new Thread(mLink, "KCTcp").start();
	}

	/**
	 * Closes the current link; it does not reconnect.
	 */
	public synchronized void Stop() {
		if (mLink != null) {
			mLink.stop();
			mLink = null;
		}
	}

	public void Send(byte[] data, int len) {
		Link link;
		synchronized (this) {
			link = mLink;
		}
		if (link != null) {
			link.send(data, len);
		}
	}

	private void notifyListeners(int type, String text) {
		for (int i = 0; i < mKCSession.mEventListen.size(); i++) {
			mKCSession.mEventListen.get(i).CallBackFunc(type, 0, 0, text);
		}
	}

	private class Link implements Runnable {
		private final String mIp;
		private final int mPort;
		private final Socket mSocket = new Socket();
		private volatile boolean bStopped = false;
		private OutputStream mOut = null;

		Link(String strIp, int nPort) {
			mIp = strIp;
			mPort = nPort;
		}

		@Override
		public void run() {
			try {
				mSocket.connect(new InetSocketAddress(mIp, mPort), CONNECT_TIMEOUT);
				synchronized (this) {
					mOut = mSocket.getOutputStream();
				}
				KCLog.e("KCTcp connected = " + mIp + ":" + mPort);
				notifyListeners(KCBase.TCP_CONNECT, mIp + ":" + mPort);

				InputStream in = mSocket.getInputStream();
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) != -1) {
					UGoManager.getInstance().pub_UGoTcpRecvMsg(buffer, n);
				}
			} catch (Exception e) {
				KCLog.e("KCTcp link error = " + e);
			}

			if (bStopped) {
				return;
			}
			closeSocket();
			notifyListeners(KCBase.TCP_DISCONNECT, mIp + ":" + mPort);
			try {
				Thread.sleep(RECONNECT_PAUSE);
			} catch (InterruptedException e) {
				return;
			}
			// Stop during the pause also cancels the reconnect.
			if (!bStopped) {
				mKCSession.NextTcpConnect();
			}
		}

		synchronized void send(byte[] data, int len) {
			if (mOut == null) {
				return;
			}
			try {
				mOut.write(data, 0, len);
				mOut.flush();
			} catch (Exception e) {
				KCLog.e("KCTcp send error = " + e);
			}
		}

		void stop() {
			bStopped = true;
			closeSocket();
		}

		private void closeSocket() {
			try {
				mSocket.close();
			} catch (Exception e) {
				KCLog.e("KCTcp close error = " + e);
			}
		}
	}
}
