/* Part of the stand-in server (see StandInServer): a service on a UDP port of 127.0.0.1 that handles each message of
 * each datagram (Message) and answers the address it came from. */
package com.telviza.standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;

abstract class UdpService extends Thread implements AutoCloseable {
	private final DatagramSocket socket;

	UdpService(String name, int port) throws IOException {
		super(name);
		setDaemon(true);
		socket = new DatagramSocket(port, InetAddress.getLoopbackAddress());
	}

	int port() {
		return socket.getLocalPort();
	}

	@Override
	public void close() {
		socket.close();
	}

	abstract void handle(Message m, SocketAddress from) throws IOException;

	public void run() {
		byte[] buf = new byte[4096];
		try {
			for (;;) {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				socket.receive(p);
				for (Message m : Message.parse(p.getData(), p.getLength()))
					handle(m, p.getSocketAddress());
			}
		} catch (IOException e) {
		}
	}

	void reply(Message m, SocketAddress to) throws IOException {
		byte[] b = m.toBytes();
		socket.send(new DatagramPacket(b, b.length, to));
	}
}
