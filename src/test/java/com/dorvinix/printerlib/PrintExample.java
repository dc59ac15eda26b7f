package com.dorvinix.printerlib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The library's example: prints an image file the way an app does, run under Robolectric with
 * mvn -B -q test -Dtest=PrintExample -Dsurefire.failIfNoSpecifiedTests=false
 *     -Dprinter=127.0.0.1:9100 -Dimage=picture.png
 */
@RunWith(RobolectricTestRunner.class)
public class PrintExample {

	@Test
	public void printImage() {
		RemotePrinter printer = new RemotePrinter(VAR.TransType.TRANS_WIFI,
				System.getProperty("printer", "127.0.0.1:9100"));
		if (!printer.open()) {
			System.out.printf("open failed, error 0x%X%n", printer.getLastErrorCode());
			return;
		}
		System.out.println("printer type: " + printer.getPrinterType());

		byte[] data = RemotePrinter.ConvertImage(printer.getPrinterType(),
				System.getProperty("image", "picture.png"));
		int sent = data == null ? 0 : printer.sendData(data);
		System.out.printf("bytes sent: %d, error code 0x%X%n", sent, printer.getLastErrorCode());
		printer.close();
	}
}
