package com.dorvinix.printerlib;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.zip.CRC32;

/** Test helper: a network printer on 127.0.0.1 that serves one connection with a handler. */
public class FakePrinter {

	public interface Handler {
		void serve(DataInputStream in, OutputStream out) throws IOException;
	}

	/** Starts serving and returns "127.0.0.1:port"; the link stays open until the client closes. */
	public static String start(Handler handler) throws IOException {
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			try (server; Socket s = server.accept()) {
				DataInputStream in = new DataInputStream(s.getInputStream());
				handler.serve(in, s.getOutputStream());
				while (in.read() >= 0) {
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}).start();
		return "127.0.0.1:" + server.getLocalPort();
	}

	/** Reads the self-test command and answers type, 4 and the CRC32 of r0..r3 plus crcDelta. */
	public static void answerSelfTest(DataInputStream in, OutputStream out, int type, int crcDelta)
			throws IOException {
		byte[] command = new byte[13];
		in.readFully(command);
		CRC32 crc = new CRC32();
		crc.update(command, 6, 4);
		long value = crc.getValue() + crcDelta;
		out.write(new byte[] { (byte) type, 4, (byte) value, (byte) (value >> 8),
				(byte) (value >> 16), (byte) (value >> 24) });
		out.flush();
	}
}
