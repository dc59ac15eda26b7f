/*
 * Wraps one printer object, chosen by printer type and built with the stored transport type and
 * address, and forwards connect, send, receive, framed send and close calls to it. Both
 * constructors start with a thermal printer, so a printer object exists before any call.
 * switchPrinter keeps the current object when it already matches the requested type, while
 * setTransAddr always builds a new one. The static ConvertImage methods encode images with a
 * separate printer on Wi-Fi with an empty address, independent of any instance's connection.
 */
package com.dorvinix.printerlib;

import android.graphics.Bitmap;

import com.dorvinix.printerlib.image.Dot24Printer;
import com.dorvinix.printerlib.image.Dot9Printer;
import com.dorvinix.printerlib.image.Printer;
import com.dorvinix.printerlib.image.ThermalPrinter;
import com.dorvinix.printerlib.raster.RasterPrinter;

public class RemotePrinter {

	private VAR.PrinterType printerType;
	private VAR.TransType transType;
	private String transAddress;
	private Printer printer;

	public RemotePrinter() {
		this.printer = null;
		this.printerType = VAR.PrinterType.PT_THERMAL;
		this.transType = VAR.TransType.TRANS_WIFI;
		this.transAddress = "";

		this.switchPrinter(this.printerType);
	}

	public RemotePrinter(VAR.TransType transType, String transAddress) {
		this.printer = null;
		this.printerType = VAR.PrinterType.PT_THERMAL;
		this.transType = transType;
		this.transAddress = transAddress;

		this.switchPrinter(this.printerType);
	}

	/**
	 * Encodes with a freshly built default printer rather than an instance's printer, so it can be
	 * called without creating or connecting a RemotePrinter.
	 */
	public static byte[] ConvertImage(VAR.PrinterType printerType, Bitmap bitmap) {
		byte[] printerData = null;

		Printer printer = createDefaultPrinter(printerType);
		if (printer != null) {
			printerData = printer.encodeBitmap(bitmap);
		}

		return printerData;
	}

	public static byte[] ConvertImage(VAR.PrinterType printerType, String strImagePath) {
		byte[] printerData = null;

		Printer printer = createDefaultPrinter(printerType);
		if (printer != null) {
			printerData = printer.encodeFile(strImagePath);
		}

		return printerData;
	}

	/**
	 * Unlike switchPrinter, this always returns a new object, even for the type already in use;
	 * setTransAddr relies on that so the new address takes effect.
	 */
	private Printer createPrinter(VAR.PrinterType printerType) {
		Printer printer = null;

		switch (printerType) {
			case PT_DOT24:
			{
				printer = new Dot24Printer(this.transType, this.transAddress);
				break;
			}
			case PT_DOT9:
			{
				printer = new Dot9Printer(this.transType, this.transAddress);
				break;
			}
			case PT_THERMAL:
			{
				printer = new ThermalPrinter(this.transType, this.transAddress);
				break;
			}
			default: {
				break;
			}
		}

		return printer;
	}

	private byte[] convertImage(Bitmap bitmap) {
		return ConvertImage(this.printerType, bitmap);
	}

	private byte[] convertImage(String strImagePath) {
		return ConvertImage(this.printerType, strImagePath);
	}

	/**
	 * The type is stored before the switch, and the current printer is kept when it is already the
	 * matching class, so repeated calls with the same type neither rebuild it nor drop its
	 * connection.
	 */
	private boolean switchPrinter(VAR.PrinterType printerType) {

		boolean bRet = true;

		this.printerType = printerType;

		switch (this.printerType) {
			case PT_DOT24:
			{
				if (!(this.printer instanceof Dot24Printer)) {
					this.printer = null;

					this.printer = new Dot24Printer(this.transType, this.transAddress);
				}
				break;
			}
			case PT_DOT9:
			{
				if (!(this.printer instanceof Dot9Printer)) {
					this.printer = null;

					this.printer = new Dot9Printer(this.transType, this.transAddress);
					break;
				}
				// an existing Dot9Printer falls through to default and reports false
			}
			default: {
				bRet = false;
				break;
			}
			case PT_THERMAL:
			{
				if (!(this.printer instanceof ThermalPrinter)) {
					this.printer = null;

					this.printer = new ThermalPrinter(this.transType, this.transAddress);
				}
				break;
			}
		}

		return bRet;
	}

	private static Printer createDefaultPrinter(VAR.PrinterType printerType) {
		Printer printer = null;

		switch (printerType) {
			case PT_DOT24:
			{
				printer = new Dot24Printer(VAR.TransType.TRANS_WIFI, "");
				break;
			}
			case PT_DOT9:
			{
				printer = new Dot9Printer(VAR.TransType.TRANS_WIFI, "");
				break;
			}
			case PT_THERMAL:
			{
				printer = new ThermalPrinter(VAR.TransType.TRANS_WIFI, "");
				break;
			}
			default: {
				break;
			}
		}

		return printer;
	}

	private void releasePrinter() {
		printer = null;
	}

	public boolean close() {
		return this.printer.close();
	}

	@Override
	protected void finalize() throws Throwable {
		this.releasePrinter();
		super.finalize();
	}

	public int getLastErrorCode() {
		return ErrorCodes.getErrorCode();
	}

	public VAR.PrinterType getPrinterType() {
		return this.printerType;
	}

	public boolean isConnected() {
		return this.printer.isConnected();
	}

	public boolean open() {

		boolean bRet = printer.connect();

		// The self-test runs only while the static RasterPrinter.verbose flag is false; once a
		// valid result sets it, later opens on any instance skip the test. Only printerType is
		// updated from the result, and the printer object built earlier is kept.
		if (bRet && !RasterPrinter.verbose) {
			int printerType = printer.selfTest();
			// Indexes follow VAR.PrinterType declaration order: 0 is PT_DOT24, 1 is PT_DOT9, 2 is
			// PT_THERMAL; any other value fails open and records ERROR_FFFE.
			if (printerType >= 0 && printerType <= 2) {
				this.printerType = VAR.PrinterType.values()[printerType];
				RasterPrinter.verbose = true;
			} else {
				bRet = false;
				ErrorCodes.setErrorCode(ErrorCodes.ERROR_FFFE);
			}
		}

		return bRet;
	}

	public int recvData(byte[] buffer) {
		return printer.receive(buffer);
	}

	public int sendData(byte[] buffer) {
		return printer.send(buffer);
	}

	public int setBtAddrToPrinter(byte[] addr) {
		return printer.sendFramed(addr);
	}

	public void setTransAddr(String transAddress) {
		this.transAddress = transAddress;
		// Replaces the printer object so the new address is used; the previous object is dropped
		// without being closed, so an open connection should be closed before calling this.
		this.printer = createPrinter(this.printerType);
	}
}
