/*
 * Tests the lower-level Printer over Wi-Fi against FakePrinter handlers. connect sends nothing,
 * since each handler's first read matches the first call the test makes after connecting.
 */
package com.dorvinix.printerlib.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorvinix.printerlib.FakePrinter;
import com.dorvinix.printerlib.VAR;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrinterTest {

	static Printer connected(FakePrinter.Handler handler) throws Exception {
		Printer printer = new Printer(VAR.TransType.TRANS_WIFI, FakePrinter.start(handler));
		assertTrue(printer.connect());
		return printer;
	}

	@Test
	public void selfTestReturnsTheTypeOnlyForAFullCheckedReply() throws Exception {
		Printer printer = connected((in, out) -> FakePrinter.answerSelfTest(in, out, 1, 0));
		assertEquals(1, printer.selfTest());
		printer.close();

		// A delta of 0x100 changes the second CRC byte, so a reply with the right type is still
		// rejected with -1.
		printer = connected((in, out) -> FakePrinter.answerSelfTest(in, out, 1, 0x100));
		assertEquals(-1, printer.selfTest());
		printer.close();

		printer = connected((in, out) -> {
			in.readFully(new byte[13]);
			out.write(new byte[] { 1, 4, 0 });
		});
		assertEquals(-1, printer.selfTest());
		printer.close();
	}

	@Test
	public void sendFramedFramesUpToTenBytes() throws Exception {
		// Each frame adds ten bytes to its payload, seven before and three after, so the empty
		// frame takes 10 bytes and the ten-byte one takes 20.
		byte[] frames = new byte[10 + 20];
		Printer printer = connected((in, out) -> {
			in.readFully(frames);
			out.write(1);
		});
		byte[] ten = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 };
		assertEquals(10, printer.sendFramed(new byte[0]));
		// An 11-byte payload is refused with 0 and nothing goes out, since frames holds only the
		// two other frames.
		assertEquals(0, printer.sendFramed(new byte[11]));
		assertEquals(20, printer.sendFramed(ten));
		assertEquals(1, printer.receive(new byte[1])); // the printer has read both frames
		printer.close();

		// The seventh byte of each frame equals its payload length: 0, then 10.
		assertArrayEquals(new byte[] { 0x1B, 0x1D, 0x1E, 0x04, 0x18, 0x00, 0x00, 0x1B, 0x1D, 0x1F,
				0x1B, 0x1D, 0x1E, 0x04, 0x18, 0x00, 0x0A, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10,
				0x1B, 0x1D, 0x1F }, frames);
	}

	@Test
	public void wakeUpSendsItsBurstAndDrainsTheReply() throws Exception {
		ByteArrayOutputStream burst = new ByteArrayOutputStream();
		Printer printer = connected((in, out) -> {
			byte[] data = new byte[13];
			in.readFully(data);
			burst.write(data);
			out.write(new byte[] { 0x55, 0x55 });
			out.flush();
			in.readFully(new byte[1]);
			out.write(0x12);
		});
		// wakeUp has to read the printer's two 0x55 bytes, because the later receive gets 0x12 and
		// not a leftover 0x55.
		assertEquals(0, printer.wakeUp());
		assertArrayEquals(new byte[] { 0x65, 0x65, 0x65, 0x65, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
				burst.toByteArray());

		printer.send(new byte[] { 0x10 });
		byte[] reply = new byte[8];
		assertEquals(1, printer.receive(reply));
		assertEquals(0x12, reply[0]);
		printer.close();
		assertFalse(printer.isBuildOutdated());
	}
}
