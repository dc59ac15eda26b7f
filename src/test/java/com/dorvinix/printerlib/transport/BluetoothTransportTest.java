/*
 * Runs RemotePrinter over Bluetooth under Robolectric, with a thread acting as the printer on the
 * shadow socket. BluetoothTransport.socket is static, so the thread polls until open creates it.
 * It then reads what the library writes from the output sink and answers through the input feeder.
 */
package com.dorvinix.printerlib.transport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dorvinix.printerlib.FakePrinter;
import com.dorvinix.printerlib.RemotePrinter;
import com.dorvinix.printerlib.VAR;
import com.dorvinix.printerlib.raster.RasterPrinter;

import java.io.DataInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothSocket;

@RunWith(RobolectricTestRunner.class)
public class BluetoothTransportTest {

	@Test
	public void bluetoothPrinterHandshakesAndSendsDataAndAddressFrame() throws Exception {
		RasterPrinter.verbose = false;
		// Holds three data bytes, then a 16-byte frame: seven bytes before the six address bytes
		// and three after.
		byte[] sent = new byte[3 + 16];
		Thread printerSide = new Thread(() -> {
			try {
				while (BluetoothTransport.socket == null) {
					Thread.sleep(20);
				}
				ShadowBluetoothSocket shadow = shadowOf(BluetoothTransport.socket);
				DataInputStream in = new DataInputStream(shadow.getOutputStreamSink());
				// Type 2 maps to PT_THERMAL.
				FakePrinter.answerSelfTest(in, shadow.getInputStreamFeeder(), 2, 0);
				in.readFully(sent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		printerSide.start();

		RemotePrinter printer = new RemotePrinter(VAR.TransType.TRANS_BT, "00:11:22:33:44:55");
		assertTrue(printer.open());
		assertEquals(VAR.PrinterType.PT_THERMAL, printer.getPrinterType());

		// A receive that timed out leaves its reader waiting; the next receive gets what it read.
		BluetoothTransport transport = new BluetoothTransport("00:11:22:33:44:55");
		// This second transport reads from the same static socket as the open printer.
		transport.setTimeout(200);
		byte[] reply = new byte[4];
		assertEquals(0, transport.receive(reply));
		shadowOf(BluetoothTransport.socket).getInputStreamFeeder().write(0x12);
		// Waits up to 200 polls of 10 ms for the background read to record the byte.
		for (int i = 0; i < 200 && transport.bytesRead == 0; i++) {
			Thread.sleep(10);
		}
		assertEquals(1, transport.receive(reply));
		assertEquals(0x12, reply[0]);

		assertEquals(3, printer.sendData(new byte[] { 7, 8, 9 }));
		byte[] addr = { 0x00, 0x11, 0x22, 0x33, 0x44, 0x55 };
		assertEquals(16, printer.setBtAddrToPrinter(addr));
		// join caps the wait at 5 seconds before sent is checked.
		printerSide.join(5000);

		assertArrayEquals(new byte[] { 7, 8, 9, 0x1B, 0x1D, 0x1E, 0x04, 0x18, 0x00, 0x06,
				0x00, 0x11, 0x22, 0x33, 0x44, 0x55, 0x1B, 0x1D, 0x1F }, sent);
		assertTrue(printer.close());
	}
}
