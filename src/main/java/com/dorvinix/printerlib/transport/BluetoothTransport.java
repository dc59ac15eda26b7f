/*
 * Carries bytes to and from a printer over a Bluetooth RFCOMM socket opened to the service UUID in
 * SPP_UUID. connect must succeed before send, receive or receiveExpected; otherwise they set an
 * error code and return 0. The socket, the last connected socket and the device address are
 * static, so every instance shares one link, and connect uses the address set by the most recently
 * constructed instance. Reads poll in 100 ms steps up to the timeout, and receive runs its
 * blocking read on a separate thread that fills the shared buffer.
 */
package com.dorvinix.printerlib.transport;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.dorvinix.printerlib.ErrorCodes;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.UUID;

public class BluetoothTransport extends Transport {

	static final String SPP_UUID = "00001101-0000-1000-8000-00805F9B34FB";
	/**
	 * socket is the link in use; connectedSocket keeps it so the next connect can close it first,
	 * and disconnect clears both.
	 */
	static BluetoothSocket socket = null;
	static BluetoothSocket connectedSocket = null;
	static String address = "";

	/**
	 * Read timeout in milliseconds, default 6000; the read loops divide it by 100 to get the
	 * number of 100 ms polls.
	 */
	public int timeout = 1000 * 6;
	/**
	 * Filled by the reader thread in receive, so one receive returns at most 1024 bytes.
	 */
	byte[] buffer = new byte[1024]; // buffer store for the stream
	volatile int bytesRead = 0;
	/** The reader thread of receive; while it runs it owns buffer and bytesRead. */
	Thread readerThread;

	public BluetoothTransport(String btAddress) {
		// Assigns the static address, replacing the one any earlier instance set.
		address = btAddress;
	}

	@Override
	public int send(byte[] data) {
		int dataSendStatus = 0;
		if (socket == null) {
			ErrorCodes.setErrorCode(ErrorCodes.ERROR_2003);
			dataSendStatus = 0;
		} else {
			DataOutputStream os;
			try {
				// A new stream per call means size() counts only the bytes this call wrote, which
				// is what send returns; 0 means nothing was written or the write threw.
				os = new DataOutputStream(socket.getOutputStream());
				os.write(data);
				dataSendStatus = os.size();
			} catch (IOException e) {
				ErrorCodes.setErrorCode(ErrorCodes.ERROR_2004);
				e.printStackTrace();
			}
			if (dataSendStatus <= 0) {
				ErrorCodes.setErrorCode(ErrorCodes.ERROR_2004);
			}

		}
		return dataSendStatus;
	}

	@Override
	public int receiveExpected(byte[] result, int expectedLength) {
		int dataReadStatus = 0;
		if (socket == null) {
			ErrorCodes.setErrorCode(ErrorCodes.ERROR_2003);
		} else {
			int bytesToRead = 0;
			try {
				DataInputStream is = new DataInputStream(socket.getInputStream());
				// With the default 6000 ms timeout this polls up to 61 times, about 6.1 s, and
				// leaves bytesToRead at 0 if nothing arrived, which skips both the settle loop and
				// the read.
				int sleepCount = 0;
				// wait until data arrives or the timeout passes
				while (sleepCount <= timeout / 100) {
					bytesToRead = is.available();
					if (bytesToRead > 0) {
						break;
					}
					try {
						Thread.sleep(100);
					} catch (Exception e) {
					}
					sleepCount++;
				}
				// keep waiting while the available count still changes and is below the expected length
				int lastAvailable = 0;
				while (bytesToRead > 0) {
					bytesToRead = is.available();
					// Example: expectedLength 10 and the first poll sees 4; 4 differs from 0 and
					// is below 10, so it sleeps 500 ms; the next poll sees 10, which is not below
					// 10, so it stops and reads. If the count stops changing it reads what is
					// there, even when that is short.
					if (bytesToRead != lastAvailable && expectedLength > bytesToRead) {
						lastAvailable = bytesToRead;
						try {
							Thread.sleep(500);
						} catch (Exception e) {
						}
						continue;
					}
					break;
				}
				if (bytesToRead > 0) {
					// One read into result, returning at most result.length bytes and possibly
					// fewer than were available.
					dataReadStatus = is.read(result);
				}
			} catch (IOException e) {
				e.printStackTrace();
				ErrorCodes.setErrorCode(ErrorCodes.ERROR_2005);
				dataReadStatus = bytesToRead;
			}
			if (dataReadStatus <= 0) {
				ErrorCodes.setErrorCode(ErrorCodes.ERROR_2005);
			}
		}
		return dataReadStatus;
	}

	/**
	 * Set read timeout in milliseconds
	 * 
	 * @param timeout
	 *            Timeout in milliseconds.
	 */
	@Override
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	@Override
	public boolean connect() {
		boolean returnValue = false;
		// Closes the previous link and waits 3 s before opening a new one.
		if (connectedSocket != null) {
			try {
				connectedSocket.close();
				Thread.sleep(3000);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
		UUID uuid = UUID.fromString(SPP_UUID);
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter()
				.getRemoteDevice(address);
		try {
			socket = device.createRfcommSocketToServiceRecord(uuid);
			// Waits 500 ms between creating the socket and connecting it.
			Thread.sleep(500);
			socket.connect();
		} catch (IOException e) {
			ErrorCodes.setErrorCode(ErrorCodes.ERROR_2001);
			// Clearing socket makes isConnected report false after a failed connect.
			socket = null;
			return returnValue;
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		if (socket != null) {
			connectedSocket = socket;
			returnValue = true;
		} else {
			ErrorCodes.setErrorCode(ErrorCodes.ERROR_2001);
		}

		return returnValue;
	}

	@Override
	public int getTimeout() {
		return this.timeout;
	}

	/**
	 * Release the read buffer.
	 */
	protected void finalize() throws Throwable {
		try {
			clearBuffer();
		} finally {
			super.finalize();
		}
	}

	@Override
	public boolean isConnected() {
		// Reports only whether a socket object is held; it does not probe the link.
		return (socket != null);
	}

	@Override
	public int receive(byte[] buf) {
		int dataReadStatus = 0;

		if (socket != null) {
			// The blocking read runs on its own thread so this method can give up after the
			// timeout; the thread is not stopped and may still be reading when receive returns.
			// A later call then waits on that thread, and starts a new one only once it has
			// ended and the bytes it read were taken.
			if ((readerThread == null || !readerThread.isAlive()) && bytesRead <= 0) {
				readerThread = new Thread() {
					public void run() {
						try {
							DataInputStream in = new DataInputStream(
									socket.getInputStream());
							bytesRead = in.read(buffer);
						} catch (Exception e) {
							try {
								android.util.Log.d("Exception", ":::::"
										+ e.getMessage());
							} catch (Exception error) {
								error.printStackTrace();
							}
						}
					};
				};
				readerThread.start();
			}

			int sleepCount = 0;
			while (sleepCount <= timeout / 100) {
				if (bytesRead > 0) {
					// If buf is smaller than the bytes read, nothing is copied and 0 is returned,
					// though the loop still ends.
					if (buf.length >= bytesRead) {
						System.arraycopy(buffer, 0, buf, 0, bytesRead);
						dataReadStatus = bytesRead;
					}
					bytesRead = 0;
					break;
				}
				sleepCount++;
				try {
					Thread.sleep(100);
				} catch (Exception ee) {
				}
			}

			if (dataReadStatus <= 0) {
				ErrorCodes.setErrorCode(ErrorCodes.ERROR_2005);
			}
		} else {
			ErrorCodes.setErrorCode(ErrorCodes.ERROR_2003);
		}
		return dataReadStatus;

	}

	@Override
	public boolean disconnect() {

		boolean returnValue = false;
		try {
			if (socket != null) {
				socket.close();
				// True only when a held socket closed without an exception.
				returnValue = true;
			}
		} catch (IOException e) {
			ErrorCodes.setErrorCode(ErrorCodes.ERROR_2002);

		} finally {
			// The finally block clears both statics even when close throws, so the next connect
			// opens a fresh socket without closing anything first.
			connectedSocket = null;
			socket = null;
		}

		return returnValue;
	}
	
	public void clearBuffer() {
		buffer = null;
	}

}
