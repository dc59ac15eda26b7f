/*
 * Carries bytes to and from a printer over a TCP socket to the host and port given at
 * construction. connect closes any current link and opens a new socket; send and receive then use
 * that socket directly. The socket field is static, so all instances share one connection. Reads
 * are a single blocking read with no timeout applied: setTimeout does nothing, receiveExpected
 * always returns 0, and getTimeout always reports 5000 ms.
 */
package com.dorvinix.printerlib.transport;

import com.dorvinix.printerlib.ErrorCodes;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

public class SocketTransport extends Transport {
	static Socket socket = null;

	/**
	 * Default values, always replaced by the constructor.
	 */
	private String host = "192.168.43.250";
	private int port = 9100;

	public SocketTransport(String hostname, int portNumber) {
		host = hostname;
		port = portNumber;
	}

	@Override
	public int send(byte[] data) {

		int dataSendStatus = 0;

		if (socket == null) {
			ErrorCodes.setErrorCode(ErrorCodes.ERROR_1003);
			dataSendStatus = 0;
		} else {
			DataOutputStream os = null;
			try {

				os = new DataOutputStream(socket.getOutputStream());
				os.write(data);
				// Flushes so buffered bytes reach the socket before the count is taken.
				os.flush();

			} catch (IOException e) {
				ErrorCodes.setErrorCode(ErrorCodes.ERROR_1004);
				e.printStackTrace();
			} finally {
				// Counts this call's bytes from the stream; if getOutputStream threw, os is still
				// null and the result is 0.
				dataSendStatus = os != null ? os.size() : 0;
			}
			if (dataSendStatus <= 0) {
				ErrorCodes.setErrorCode(ErrorCodes.ERROR_1004);
			}

		}
		return dataSendStatus;
	}

	@Override
	public int receiveExpected(byte[] buf, int expectedLength) {
		return 0;
	}

	/**
	 * Not supported for socket connections.
	 * 
	 * @param timeout
	 *            Timeout in milliseconds.
	 */
	@Override
	public void setTimeout(int timeout) {

	}

	@Override
	public boolean connect() {
		boolean returnValue = true;

		// Clearing first means a failed connect leaves socket null, so the null check below
		// reports failure.
		disconnect();

		try {

			socket = new Socket(host, port);
			// Disables Nagle's algorithm so small command writes go out at once.
			socket.setTcpNoDelay(true);

		} catch (UnknownHostException e) {
			ErrorCodes.setErrorCode(ErrorCodes.ERROR_1001);
			e.printStackTrace();
		} catch (IOException e) {
			ErrorCodes.setErrorCode(ErrorCodes.ERROR_1001);
			e.printStackTrace();
		}

		// Checking if the Socket is null.
		if (socket == null) {
			ErrorCodes.setErrorCode(ErrorCodes.ERROR_1001);
			returnValue = false;
		}

		return returnValue;
	}

	@Override
	public int getTimeout() {
		return 1000 * 5;
	}

	protected void finalize() throws Throwable {
		try {
			this.releaseResources();
		} finally {
			super.finalize();
		}
	}

	public void releaseResources() {

	}

	@Override
	public boolean isConnected() {
		return (socket != null);
	}

	@Override
	public int receive(byte[] buf) {
		int data_read_status = 0;

		if (socket == null) {
			ErrorCodes.setErrorCode(ErrorCodes.ERROR_1003);
		} else {

			try {
				DataInputStream is = null;
				is = new DataInputStream(socket.getInputStream());
				// Blocks until at least one byte arrives or the stream ends; end of stream gives
				// -1, which the check below treats as failure.
				data_read_status = is.read(buf);
			} catch (IOException e) {
				ErrorCodes.setErrorCode(ErrorCodes.ERROR_1005);
				e.printStackTrace();
			}
			if (data_read_status <= 0) {
				ErrorCodes.setErrorCode(ErrorCodes.ERROR_1005);
			}

		}

		return data_read_status;
	}

	@Override
	public boolean disconnect() {

		// Always true; a close error only sets the error code, and socket is cleared regardless.
		boolean returnValue = true;
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				ErrorCodes.setErrorCode(ErrorCodes.ERROR_1002);
				e.printStackTrace();
			}
			socket = null;
		}

		return returnValue;
	}

}
