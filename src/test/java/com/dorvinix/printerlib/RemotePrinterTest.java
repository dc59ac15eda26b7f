/*
 * Runs RemotePrinter end to end under Robolectric: image conversion for each printer type, Wi-Fi
 * links to a FakePrinter on loopback, and USB output to a temporary file used as the device node.
 * Over Wi-Fi, open checks a self-test reply whose type byte picks the printer type.
 * RasterPrinter.verbose and UsbTransport.devicePath are static, so each test sets the values it
 * relies on.
 */
package com.dorvinix.printerlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.dorvinix.printerlib.raster.RasterPrinter;
import com.dorvinix.printerlib.transport.UsbTransport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemotePrinterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * verbose is static, and the USB test sets it to true so open succeeds on a plain file;
	 * resetting it here makes each Wi-Fi open wait for the self-test reply again.
	 */
	@Before
	public void handshakeNotYetDone() {
		RasterPrinter.verbose = false;
	}

	/** 4 x 48, one dark pixel at (1, 0): the first band has dots, the rest are blank. */
	static Bitmap markedBitmap() {
		Bitmap bitmap = Bitmap.createBitmap(4, 48, Bitmap.Config.ARGB_8888);
		bitmap.setPixel(1, 0, Color.BLACK);
		return bitmap;
	}

	static final byte[] RASTER24 = { 0x1B, 0x2A, 0x27, 2, 0, 0, 0, 0, (byte) 0x80, 0, 0,
			0x0D, 0x1B, 0x4A, 0x18, 0x1B, 0x4A, 0x18 };
	static final byte[] RASTER8 = { 0x1B, 0x2A, 0x01, 2, 0, 0, (byte) 0x80, 0x0D, 0x1B, 0x4A, 0x08,
			0x1B, 0x4A, 0x08, 0x1B, 0x4A, 0x08, 0x1B, 0x4A, 0x08, 0x1B, 0x4A, 0x08, 0x1B, 0x4A, 0x08 };

	@Test
	public void convertImageEncodesEachPrinterType() {
		// Thermal and 24-dot printers share one encoding; only the 9-dot type gives different
		// bytes.
		assertArrayEquals(RASTER24, RemotePrinter.ConvertImage(VAR.PrinterType.PT_THERMAL, markedBitmap()));
		assertArrayEquals(RASTER24, RemotePrinter.ConvertImage(VAR.PrinterType.PT_DOT24, markedBitmap()));
		assertArrayEquals(RASTER8, RemotePrinter.ConvertImage(VAR.PrinterType.PT_DOT9, markedBitmap()));
	}

	@Test
	public void convertImageFileMatchesBitmapAndReportsMissingFile() throws Exception {
		File png = tmp.newFile("mark.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG keeps every pixel, so for each PrinterType, converting the file must give the
			// same bytes as converting the bitmap directly.
			markedBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		for (VAR.PrinterType type : VAR.PrinterType.values()) {
			assertArrayEquals(RemotePrinter.ConvertImage(type, markedBitmap()),
					RemotePrinter.ConvertImage(type, png.getPath()));
		}

		assertNull(RemotePrinter.ConvertImage(VAR.PrinterType.PT_DOT9, png.getPath() + ".missing"));
		// The code is read from a fresh printer, which shows that ConvertImage's failure sets an
		// error code that is not kept per instance.
		assertEquals(ErrorCodes.ERROR_4002, new RemotePrinter().getLastErrorCode());
	}

	@Test
	public void wifiPrinterHandshakesSendsReceivesAndCloses() throws Exception {
		ByteArrayOutputStream received = new ByteArrayOutputStream();
		// The handler writes its reply only after storing the three bytes, so once recvData
		// returns, received can be checked without racing the server thread.
		String address = FakePrinter.start((in, out) -> {
			FakePrinter.answerSelfTest(in, out, 1, 0);
			byte[] data = new byte[3];
			in.readFully(data);
			received.write(data);
			out.write(new byte[] { 0x12, 0x34 });
		});

		RemotePrinter printer = new RemotePrinter(VAR.TransType.TRANS_WIFI, address);
		assertTrue(printer.open());
		assertTrue(printer.isConnected());
		assertEquals(VAR.PrinterType.PT_DOT9, printer.getPrinterType());

		assertEquals(3, printer.sendData(new byte[] { 1, 2, 3 }));
		byte[] reply = new byte[16];
		assertEquals(2, printer.recvData(reply));
		assertEquals(0x34, reply[1]);
		assertArrayEquals(new byte[] { 1, 2, 3 }, received.toByteArray());
		assertTrue(printer.close());
		assertFalse(printer.isConnected());
	}

	@Test
	public void wifiOpenFailsOnWrongCrcAndWhenNothingListens() throws Exception {
		// A crcDelta of 1 puts the reply's CRC one above the CRC32 of the command's four bytes, so
		// open rejects the handshake with ERROR_FFFE.
		String address = FakePrinter.start((in, out) -> FakePrinter.answerSelfTest(in, out, 2, 1));
		RemotePrinter printer = new RemotePrinter(VAR.TransType.TRANS_WIFI, address);
		assertFalse(printer.open());
		assertEquals(ErrorCodes.ERROR_FFFE, printer.getLastErrorCode());
		printer.close();

		int port;
		// The port is bound and then released, so nothing listens there and open fails with
		// ERROR_1001.
		try (ServerSocket closed = new ServerSocket(0)) {
			port = closed.getLocalPort();
		}
		printer = new RemotePrinter(VAR.TransType.TRANS_WIFI, "127.0.0.1:" + port);
		assertFalse(printer.open());
		assertEquals(ErrorCodes.ERROR_1001, printer.getLastErrorCode());
	}

	@Test
	public void defaultPrinterOpensTheAddressSetLater() throws Exception {
		String address = FakePrinter.start((in, out) -> FakePrinter.answerSelfTest(in, out, 0, 0));
		// open connects to the address set after construction.
		RemotePrinter printer = new RemotePrinter();
		printer.setTransAddr(address);
		assertTrue(printer.open());
		assertEquals(VAR.PrinterType.PT_DOT24, printer.getPrinterType());
		printer.close();
	}

	@Test
	public void usbPrinterWritesToTheDeviceNode() throws Exception {
		File node = tmp.newFile("lp0");
		// devicePath is static and connect reads it, so it has to be set before open.
		UsbTransport.devicePath = node.getPath();
		RasterPrinter.verbose = true; // a file cannot answer the handshake: taken as done before
		RemotePrinter printer = new RemotePrinter(VAR.TransType.TRANS_USB, "");
		assertTrue(printer.open());
		assertEquals(RASTER8.length, printer.sendData(RASTER8));
		assertTrue(printer.close());
		assertArrayEquals(RASTER8, Files.readAllBytes(node.toPath()));

		// A path under a missing directory cannot be opened, so open fails with ERROR_3001.
		UsbTransport.devicePath = new File(tmp.getRoot(), "missing/lp0").getPath();
		assertFalse(printer.open());
		assertEquals(ErrorCodes.ERROR_3001, printer.getLastErrorCode());
	}
}
