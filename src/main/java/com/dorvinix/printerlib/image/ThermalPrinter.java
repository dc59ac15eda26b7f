/*
 * Turns a bitmap, given directly or loaded from a file path, into printer command bytes through
 * RasterPrinter.writeRaster24, keeping the output in result2 and returning it. Failures set an
 * error code and return null. disconnect is overridden to do nothing, so finalization here and in
 * Printer leaves the transport reference alone.
 */
package com.dorvinix.printerlib.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dorvinix.printerlib.ErrorCodes;
import com.dorvinix.printerlib.VAR;
import com.dorvinix.printerlib.raster.FileUtils;
import com.dorvinix.printerlib.raster.RasterPrinter;

import java.io.ByteArrayOutputStream;

public class ThermalPrinter extends Printer {

	/**
	 * Holds the last encoding, or null after a failed one; the inherited result field is never set
	 * by this class.
	 */
	public byte[] result2 = null;
	
	public ThermalPrinter(VAR.TransType transType, String transData) {
		super(transType, transData);
	}

	public byte[] encodeBitmap(Bitmap bitmap) {
		
		// Cleared first so a failed encode leaves null rather than the previous output.
		result2 = null;
		
		RasterPrinter rasterPrinter = new RasterPrinter(bitmap);	
		ByteArrayOutputStream bs = new ByteArrayOutputStream();
		
		int success = 0;
		try {
			// Generate command bytes for printing using thermal command set
			success = rasterPrinter.writeRaster24(bs);
		} catch (Exception e) {
			ErrorCodes.setErrorCode(ErrorCodes.ERROR_4003);
			return null;
		}
		
		// writeRaster24 reports success with 1; any other value counts as failure.
		if(success == 1) {
			result2 = bs.toByteArray();
		} else {
			ErrorCodes.setErrorCode(ErrorCodes.ERROR_4003);
		}
		
		return result2 ;
	}

	public byte[] encodeFile(String filePath) {
		result2 = null;
		// Checked before decoding so a missing file gets a different error code from a decode
		// exception.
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
			// Generate command bytes for printing using thermal command set
			success = rasterPrinter.writeRaster24(bs);
		} catch (Exception e) {
			ErrorCodes.setErrorCode(ErrorCodes.ERROR_4003);
			return null;
		}
		
		if(success == 1) {
			result2 = bs.toByteArray();
		} else {
			ErrorCodes.setErrorCode(ErrorCodes.ERROR_4003);
		}

		return result2;
	}

	protected void finalize() throws Throwable {
		try {
			this.disconnect();
		} finally {
			super.finalize();
		}
	}

	/**
	 * Empty, so finalization leaves the transport in place; end the link with close.
	 */
	public void disconnect() {
	}
}
