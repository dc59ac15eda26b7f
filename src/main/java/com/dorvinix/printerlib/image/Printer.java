/*
 * Wraps one Transport chosen at construction and adds printer-level commands on top of it.
 * connect, send, receive, isConnected and close are forwarded to the transport, and return false
 * or 0 when none was created. selfTest sends four random bytes and checks the printer's CRC32
 * echo. sendFramed wraps up to ten bytes in a fixed header and trailer, and wakeUp sends a fixed
 * burst of bytes. encodeBitmap and encodeFile return null here; subclasses supply the encoding.
 */
package com.dorvinix.printerlib.image;

import android.graphics.Bitmap;

import com.dorvinix.printerlib.VAR;
import com.dorvinix.printerlib.raster.PrintUtil;
import com.dorvinix.printerlib.transport.BluetoothTransport;
import com.dorvinix.printerlib.transport.SocketTransport;
import com.dorvinix.printerlib.transport.Transport;
import com.dorvinix.printerlib.transport.UsbTransport;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.zip.CRC32;

/*
	[Classes]
	Printer
		|
		Dot9Printer
		|
		Dot24Printer
		|
		ThermalPrinter
*/


public class Printer {

	/**
	 * Null when the transport type matched no case; every forwarding method checks for this.
	 */
	private Transport transport = null;
	private int retries = 0;
	private String name = "";
	public byte[] result = null;
	public int bufferSize = 1024 * 3;

	public Printer(VAR.TransType transType, String transData) {

		switch (transType) {
		case TRANS_BT:
			transport = new BluetoothTransport(transData);
			break;
		case TRANS_WIFI:
			// transData is split on ':' into host and port, and the second part is parsed as the
			// port number; without a port the transport stays null.
			String parts[] = PrintUtil.splitString(transData, ":");
			if (parts.length > 1) {
				transport = new SocketTransport(parts[0],
						Integer.parseInt(parts[1]));
			}
			break;
		case TRANS_USB:
			transport = new UsbTransport();
			break;
		default:
			break;
		}
	}

	private byte[] buildFrame(byte[] data, int length) {
		// Frame layout: six header bytes, then length data bytes, then two CRC bytes, 8 + length
		// bytes in all.
		byte[] frame = new byte[8 + length];
		int crc = 0x8005;
		frame[0] = 0x1B;
		frame[1] = 0x10;
		frame[2] = (byte) 0xB3;
		frame[3] = 0;
		// Bytes 4 and 5 hold data.length + 6, high byte first; for 10 data bytes that is 0x00,
		// 0x10.
		frame[4] = (byte) ((data.length + 6) >> 8);
		frame[5] = (byte) (data.length + 6 & 0xFF);

		System.arraycopy(data, 0, frame, 6, length);

		// The CRC covers every byte except the last two and is stored low byte first.
		long checksum = crc16(frame, frame.length - 2, crc) & 0xFFFF;
		frame[frame.length - 2] = (byte) (checksum & 0xff);
		frame[frame.length - 1] = (byte) ((checksum >> 8) & 0xff);
		
		return frame;
	}
	
	/**
	 * Feeds each byte's bits, most significant first, into a shift register and XORs key whenever
	 * a 1 shifts out of bit 15. It then shifts 16 zero bits through so the last data bits are
	 * fully mixed. rc is never masked, so bits above 15 pile up; they never affect the bit 15
	 * test, and the caller keeps only the low 16 bits.
	 */
	int crc16(byte[] ptr, int len, int key) {
		int rc = 0;
		for (int x = 0; x < len; x++) {
			for (int bit = 0; bit < 8; bit++) {
				boolean carry = (rc & 0x8000) == 0x8000;
				int shifted = rc << 1;
				if (((ptr[x] << bit) & (0x80)) == 0x80) {
					shifted |= 0x0001;
				}
				rc = carry ? shifted ^ key : shifted;
			}
		}
		for (int x = 0; x < 16; x++) {
			boolean carry = (rc & 0x8000) == 0x8000;
			rc <<= 1;
			if (carry) {
				rc ^= key;
			}
		}
		return rc;
	}


	public boolean connect() {
		if (transport == null) {
			return false;
		}
		return transport.connect();
	}

	public byte[] encodeBitmap(Bitmap bitmap) {
		return null;
	}

	public byte[] encodeFile(String filePath) {
		return null;
	}

	public boolean isConnected() {
		if (transport == null) {
			return false;
		}
		return transport.isConnected();
	}

	public int receive(byte[] buffer) {
		if (transport == null) {
			return 0;
		}
		return transport.receive(buffer);
	}
	
	
	public int selfTest() {
		int returnCode = 0;
		byte[] buffer = new byte[128];
		Random rGen = new Random();
		byte value = 0;
		byte[] self_test = new byte[4];
		for (int count = 0; count <= 3; count++) {
			// A random 0 to 254 times the current time in ms, reduced mod 256; both factors are
			// non-negative, so the value is 0 to 255 before the byte cast.
			value = (byte) (Math.abs(rGen.nextInt(255))
					* System.currentTimeMillis() % 256);
			self_test[count] = value;
		}

		byte[] dataSent = { 0x1B, 0x1D, 0x1E, 0x04, 0x0F, 0x04, self_test[0],
				self_test[1], self_test[2], self_test[3], 0x1B, 0x1D, 0x1F };
		returnCode = -1;

		long checksum = 0;
		// The expected reply is the CRC32 of the four random bytes only, not of the whole command.
		CRC32 crc = new CRC32();
		try {
			crc.update(self_test);
		} catch (Exception e) {
			e.printStackTrace();
		}
		checksum = crc.getValue();

		int status = send(dataSent);
		try {
			// Gives the printer 800 ms to answer before reading.
			Thread.sleep(800);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		if (status > 1) {
			status = receive(buffer);
			if (status >= 2) {
				// Reply layout: byte 0 is the value returned on success, byte 1 must be at least
				// 4, and bytes 2 to 5 hold the CRC32, low byte first. Any shorter reply or
				// mismatch returns -1.
				returnCode = buffer[0];
				if (buffer[1] >= 4) {
					if (status >= 6) {
						// Masking each byte with 0xFF stops sign extension of bytes above 0x7F.
						long checksumRcd = buffer[2] & 0xFFL;
						checksumRcd += (buffer[3] & 0xFFL) << 8;
						checksumRcd += (buffer[4] & 0xFFL) << 16;
						checksumRcd += (buffer[5] & 0xFFL) << 24;
						if (checksumRcd != checksum) {
							returnCode = -1;
						}
					} else {
						returnCode = -1;
					}
				} else {
					returnCode = -1;

				}
			} else {
				returnCode = -1;
			}
		} else {
			returnCode = -1;
		}

		return returnCode;
	}

	public int send(byte[] data) {
		int returnVal = 0;
		if (transport == null) {
			return 0;
		}
		returnVal = transport.send(data);
		return returnVal;
	}

	/**
	 * In a subclass, this.disconnect() dispatches to that subclass's override.
	 */
	protected void finalize() throws Throwable {
		try {
			this.disconnect();
		} finally {
			super.finalize();
		}
	}

	public boolean isBuildOutdated() {
		boolean isOutdated = false;
		// Compares the current year as a four-digit string with minYear; for four-digit years
		// string order matches numeric order, and the result is true when the current year is not
		// later.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
		Date currentDate = new Date();

		String year = sdf.format(currentDate);
		String minYear = "2013";
		if (year.compareTo(minYear) <= 0) {
			isOutdated = true;
		}

		return isOutdated;
	}

	public int sendFramed(byte[] data) {
		int dataSendStatus = 0;
		byte[] frametoSend;
		int dataLength = data.length;

		// Only payloads of 0 to 10 bytes are sent; longer ones return 0 without sending.
		if (dataLength <= 10) {

			// The frame is a 7-byte header, the payload and a 3-byte trailer; for 3 payload bytes
			// it is 13 long, with the payload at 7 to 9 and the trailer at 10 to 12.
			frametoSend = new byte[10 + dataLength];
			frametoSend[0] = 0x1B;
			frametoSend[1] = 0x1D;
			frametoSend[2] = 0x1E;
			frametoSend[3] = 0x04;
			frametoSend[4] = 0x18;
			frametoSend[5] = 0x00;
			// The low four bits are enough for the length, since the largest allowed value, 10, is
			// 0x0A.
			frametoSend[6] = (byte) (dataLength & 0x0F);
			System.arraycopy(data, 0, frametoSend, 7, dataLength);
			frametoSend[7 + dataLength] = 0x1B;
			frametoSend[8 + dataLength] = 0x1D;
			frametoSend[9 + dataLength] = 0x1F;
			if (transport != null) {
				dataSendStatus = transport.send(frametoSend);
			}
		}
		return dataSendStatus;
	}

	/**
	 * Drops the transport reference without closing it, so call close first to end the link; after
	 * this every forwarding method returns false or 0.
	 */
	public void disconnect() {
		if (transport != null) {
			transport = null;
		}
		result = null;
	}

	/**
	 * Closes the transport's link but keeps the transport, so connect can be called again.
	 */
	public boolean close() {
		if (transport == null) {
			return false;
		}
		return transport.disconnect();
	}

	public int wakeUp() {
		
		byte[] buffer = new byte[128];
		
		// send the wake-up bytes
		byte[] data = {0x65, 0x65, 0x65, 0x65, 0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00 };
		int status_send = send(data);
		
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		// The reply is read only to drain it; the method returns 0 whatever was sent or received.
		if (status_send > 1) {
			int status_rcd = receive(buffer);
			if (status_rcd >= 2) {
				// printer wake-up successful
			}
		}
		return 0;
	}

}
