/*
 * Stand-in for a network receipt printer (a device, not rebuilt here), for running the library's
 * example without one:  java stubs/PrinterStub.java PORT TYPE OUTFILE
 * It listens on 127.0.0.1:PORT and serves one connection after another. A received piece that is
 * the self-test command (1B 1D 1E 04 0F 04 r0 r1 r2 r3 1B 1D 1F) is answered with TYPE (0 for
 * 24-dot, 1 for 9-dot, 2 for thermal), 4 and the CRC32 of r0..r3, low byte first; a real-time
 * status request DLE EOT n (10 04 n) with one status byte, 0x12 (online, no error). Every other
 * byte is appended to OUTFILE, which starts empty. Each piece received is reported with its length.
 */

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.zip.CRC32;

public class PrinterStub {

	static boolean isSelfTest(byte[] piece, int length) {
		return length == 13 && piece[0] == 0x1B && piece[1] == 0x1D && piece[2] == 0x1E && piece[3] == 0x04
				&& piece[4] == 0x0F && piece[5] == 0x04 && piece[10] == 0x1B && piece[11] == 0x1D
				&& piece[12] == 0x1F;
	}

	public static void main(String[] args) throws IOException {
		int type = Integer.parseInt(args[1]);
		try (ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
				FileOutputStream outFile = new FileOutputStream(args[2])) {
			System.out.println("printer stub: type " + type + " on 127.0.0.1:" + server.getLocalPort());
			while (true) {
				try (Socket client = server.accept()) {
					InputStream in = client.getInputStream();
					OutputStream out = client.getOutputStream();
					byte[] piece = new byte[8192];
					int length;
					while ((length = in.read(piece)) > 0) {
						if (isSelfTest(piece, length)) {
							CRC32 crc = new CRC32();
							crc.update(piece, 6, 4);
							long value = crc.getValue();
							out.write(new byte[] { (byte) type, 4, (byte) value, (byte) (value >> 8),
									(byte) (value >> 16), (byte) (value >> 24) });
							System.out.println("self-test: " + length + " bytes, answered type " + type);
						} else if (length == 3 && piece[0] == 0x10 && piece[1] == 0x04) {
							out.write(0x12);
							System.out.println("status request: " + length + " bytes, answered 0x12");
						} else {
							outFile.write(piece, 0, length);
							outFile.flush();
							System.out.println("data: " + length + " bytes");
						}
					}
				} catch (IOException e) {
					System.out.println("connection ended: " + e.getMessage());
				}
			}
		}
	}
}
