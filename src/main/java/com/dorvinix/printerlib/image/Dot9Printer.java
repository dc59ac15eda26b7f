/*
 * Turns a bitmap, given directly or read from a file path, into printer command bytes through
 * RasterPrinter.writeRaster8; this encoder is the only difference from the 24-dot and thermal
 * classes. Output goes into the inherited result field and is returned. Failures set an error code
 * and return null. disconnect is overridden to do nothing, so finalization leaves the transport in
 * place.
 */
package com.dorvinix.printerlib.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dorvinix.printerlib.ErrorCodes;
import com.dorvinix.printerlib.VAR;
import com.dorvinix.printerlib.raster.FileUtils;
import com.dorvinix.printerlib.raster.RasterPrinter;

import java.io.ByteArrayOutputStream;

public class Dot9Printer extends Printer {

	public Dot9Printer(VAR.TransType transType, String transData) {

		super(transType, transData);

	}

	public byte[] encodeBitmap(Bitmap bitmap) {
		// Cleared first so a failed encode leaves null in result rather than the previous output.
		result = null;

		RasterPrinter rasterPrinter = new RasterPrinter(bitmap);
		ByteArrayOutputStream bs = new ByteArrayOutputStream();

		int success = 0;
		try {
			// Generate command bytes for printing using 9 Dot command set
			success = rasterPrinter.writeRaster8(bs);
		} catch (Exception e) {
			ErrorCodes.setErrorCode(ErrorCodes.ERROR_4003);
			return null;
		}

		// Only a return of 1 from writeRaster8 counts as success.
		if (success == 1) {
			result = bs.toByteArray();
		} else {
			ErrorCodes.setErrorCode(ErrorCodes.ERROR_4003);
		}

		return result;

	}

	public byte[] encodeFile(String filePath) {
		result = null;
		// Checked before decoding so a missing file gets its own error code.
		if (!FileUtils.fileExists(filePath)) {
			ErrorCodes.setErrorCode(ErrorCodes.ERROR_4002);
			return null;
		}

		// Read the bitmap file
		Bitmap b;
		try {
			b = BitmapFactory.decodeFile(filePath);
		} catch (Exception e) {
			ErrorCodes.setErrorCode(ErrorCodes.ERROR_4001);
			return null;
		}

		RasterPrinter rasterPrinter = new RasterPrinter(b);
		ByteArrayOutputStream bs = new ByteArrayOutputStream();

		int success = 0;
		try {
			// Generate command bytes for printing using 9 Dot command set
			success = rasterPrinter.writeRaster8(bs);
		} catch (Exception e) {
			ErrorCodes.setErrorCode(ErrorCodes.ERROR_4003);
			return null;
		}

		if (success == 1) {
			result = bs.toByteArray();
		} else {
			ErrorCodes.setErrorCode(ErrorCodes.ERROR_4003);
		}

		return result;
	}

	protected void finalize() throws Throwable {
		try {
			this.disconnect();
		} finally {
			super.finalize();
		}
	}

	/**
	 * Empty, so finalize keeps the transport reference; use close to end the link.
	 */
	public void disconnect() {
	}

}
