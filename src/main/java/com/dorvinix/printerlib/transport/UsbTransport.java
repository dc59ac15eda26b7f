/*
 * Carries bytes to and from a printer over USB through the printer class device node in
 * devicePath, /dev/usb/lp0 unless a caller points it elsewhere. connect closes any current link
 * and opens the node for reading and writing; send and receive then use it directly. The open node
 * is static, so all instances share one link. Reads are a single blocking read, and the timeout is
 * only kept for getTimeout.
 */
package com.dorvinix.printerlib.transport;

import com.dorvinix.printerlib.ErrorCodes;

import java.io.IOException;
import java.io.RandomAccessFile;

public class UsbTransport extends Transport {
	public static String devicePath = "/dev/usb/lp0";
	static RandomAccessFile device = null;

	private int timeout = 1000 * 5;

	@Override
	public int send(byte[] data) {
		int dataSendStatus = 0;

		if (device == null) {
			ErrorCodes.setErrorCode(ErrorCodes.ERROR_3003);
		} else {
			try {
				device.write(data);
				dataSendStatus = data.length;
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (dataSendStatus <= 0) {
				ErrorCodes.setErrorCode(ErrorCodes.ERROR_3004);
			}
		}
		return dataSendStatus;
	}

	@Override
	public int receiveExpected(byte[] buf, int expectedLength) {
		return receive(buf);
	}

	@Override
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	@Override
	public boolean connect() {
		disconnect();

		try {
			device = new RandomAccessFile(devicePath, "rw");
		} catch (IOException e) {
			ErrorCodes.setErrorCode(ErrorCodes.ERROR_3001);
			e.printStackTrace();
			return false;
		}
		return true;
	}

	@Override
	public int getTimeout() {
		return timeout;
	}

	@Override
	public boolean isConnected() {
		return (device != null);
	}

	@Override
	public int receive(byte[] buf) {
		int data_read_status = 0;

		if (device == null) {
			ErrorCodes.setErrorCode(ErrorCodes.ERROR_3003);
		} else {
			try {
				data_read_status = device.read(buf);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (data_read_status <= 0) {
				ErrorCodes.setErrorCode(ErrorCodes.ERROR_3005);
			}
		}
		return data_read_status;
	}

	@Override
	public boolean disconnect() {
		if (device != null) {
			try {
				device.close();
			} catch (IOException e) {
				ErrorCodes.setErrorCode(ErrorCodes.ERROR_3002);
				e.printStackTrace();
			}
			device = null;
		}
		return true;
	}
}
