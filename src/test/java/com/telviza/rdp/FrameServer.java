package com.telviza.rdp;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The server end of one connection of the framed protocol, for tests: what it receives, queued. */
class FrameServer implements AutoCloseable {
	private final ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
	private final BlockingQueue<FrameProtocol.Frame> received = new LinkedBlockingQueue<FrameProtocol.Frame>();
	private volatile Socket socket;

	FrameServer() throws IOException {
		Thread t = new Thread() {
			public void run() {
				try {
					socket = listener.accept();
					FrameProtocol.Frame f;
					while ((f = FrameProtocol.read(socket.getInputStream())) != null)
						received.add(f);
				} catch (IOException e) {
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	int port() {
		return listener.getLocalPort();
	}

	/** The next frame of the type, skipping others; null after the timeout. */
	FrameProtocol.Frame next(int type, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		FrameProtocol.Frame f;
		while ((f = received.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS)) != null)
			if (f.type == type)
				return f;
		return null;
	}

	void send(FrameProtocol.Writer w, int type) throws IOException, InterruptedException {
		while (socket == null)
			Thread.sleep(10);
		OutputStream out = socket.getOutputStream();
		synchronized (this) {
			w.send(out, type);
		}
	}

	@Override
	public void close() throws IOException {
		listener.close();
		if (socket != null)
			socket.close();
	}
}
