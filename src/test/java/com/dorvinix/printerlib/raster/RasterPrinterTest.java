/*
 * Robolectric tests of RasterPrinter: drawing on its default 900 by 720 page, PNG export, 24-dot
 * and 8-dot raster streams and files, and bit packing of rows. pageOf compresses the page to PNG
 * and decodes it again, so darkPixels counts the exported pixels.
 */
package com.dorvinix.printerlib.raster;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RasterPrinterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static int darkPixels(Bitmap page, int left, int top, int right, int bottom) {
		int count = 0;
		for (int y = top; y < bottom; y++) {
			for (int x = left; x < right; x++) {
				// The 24-bit RGB is compared as one number, so red dominates: 0xdfffff counts as
				// dark and 0xe0e0e1 does not.
				if ((page.getPixel(x, y) & 0xffffff) <= 0xe0e0e0) {
					count++;
				}
			}
		}
		return count;
	}

	static Bitmap pageOf(RasterPrinter printer) {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		assertEquals(1, printer.compressToStream(png));
		byte[] bytes = png.toByteArray();
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	@Test
	public void composesAPageAndSavesItAsPng() throws Exception {
		File mark = tmp.newFile("mark.png");
		Bitmap black = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		black.eraseColor(Color.BLACK);
		try (FileOutputStream out = new FileOutputStream(mark)) {
			black.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		RasterPrinter printer = new RasterPrinter();
		assertEquals(900, printer.getWidth());
		assertEquals(720, printer.getHeight());
		assertEquals(0, darkPixels(pageOf(printer), 0, 0, 900, 720));

		printer.drawTextDefaultFont("Receipt", 10, 40);
		printer.drawText(Typeface.MONOSPACE, "Total", 10, 140);
		printer.drawLine(10, 300, 400, 300);
		printer.drawImageFile(mark.getPath(), 500, 500);
		Bitmap page = pageOf(printer);
		// Text is inked above its y coordinate, in rows 20 to 45 for y 40, and the band between
		// the two lines stays blank.
		assertTrue(darkPixels(page, 10, 20, 200, 45) > 0);
		assertTrue(darkPixels(page, 10, 120, 200, 145) > 0);
		assertEquals(0, darkPixels(page, 10, 50, 900, 110));
		assertTrue(darkPixels(page, 200, 299, 201, 302) > 0);
		// The 4 by 4 black image is drawn unscaled: exactly its 16 pixels are dark around (500,
		// 500).
		assertEquals(16, darkPixels(page, 490, 490, 510, 510));

		File saved = new File(tmp.getRoot(), "page.png");
		assertEquals(1, printer.savePng(saved.getPath()));
		assertTrue(page.sameAs(BitmapFactory.decodeFile(saved.getPath())));
		assertEquals(0, printer.savePng(tmp.getRoot() + "/missing/page.png"));
		printer.release();
	}

	@Test
	public void rasterFilesHoldTheStreamBytes() throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);
		bitmap.setPixel(5, 30, Color.BLACK);
		RasterPrinter printer = new RasterPrinter(bitmap);

		File file24 = new File(tmp.getRoot(), "job24.bin");
		printer.saveRaster24File(file24.getPath());
		byte[] saved24 = Files.readAllBytes(file24.toPath());
		assertEquals(saved24.length, printer.getBytesWritten());
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		printer.writeRaster24(stream);
		assertArrayEquals(saved24, stream.toByteArray());
		// The dot at row 30 falls in the second 24-row band, rows 24 to 47, so the first band is
		// blank. Its x of 5 keeps columns 0 to 5.
		assertEquals(3 + 5 + 6 * 3 + 4, saved24.length); // blank band, then 6 columns kept
		assertEquals(6, saved24[6]);

		File file8 = new File(tmp.getRoot(), "job8.bin");
		printer.saveRaster8File(file8.getPath());
		byte[] saved8 = Files.readAllBytes(file8.toPath());
		assertEquals(saved8.length, printer.getBytesWritten());
		stream = new ByteArrayOutputStream();
		printer.writeRaster8(stream);
		assertArrayEquals(saved8, stream.toByteArray());
		// With 8-row bands, rows 0 to 23 make three blank bands, rows 24 to 31 hold the dot and
		// one blank band follows. Row 30 is six rows down, so column 5 gets 0x02.
		assertEquals(3 * 3 + 5 + 6 + 4 + 3, saved8.length);
		assertEquals(0x02, saved8[9 + 5 + 5]);

		assertEquals(0, printer.saveRaster24File(tmp.getRoot() + "/missing/job24.bin"));
		assertEquals(0, printer.saveRaster8File(tmp.getRoot() + "/missing/job8.bin"));
	}

	@Test
	public void colorsPrintByBrightness() {
		Bitmap bitmap = Bitmap.createBitmap(4, 8, Bitmap.Config.ARGB_8888);
		bitmap.setPixel(0, 0, Color.RED);
		bitmap.setPixel(1, 0, Color.YELLOW);
		bitmap.setPixel(2, 0, Color.BLUE);
		bitmap.setPixel(3, 0, Color.rgb(0xe0, 0xe0, 0xe0));
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// Red, blue and 0xe0e0e0 print as top-row dots and yellow does not, so this cut is not
		// darkPixels's compare, under which red 0xff0000 would be light.
		new RasterPrinter(bitmap).writeRaster8(stream);

		assertArrayEquals(new byte[] { 0x1B, '*', 1, 4, 0, (byte) 0x80, 0, (byte) 0x80, (byte) 0x80,
				0x0D, 0x1B, 0x4A, 0x08 }, stream.toByteArray());
	}

	@Test
	public void toBitMatrixInterleavesEvenAndOddRows() {
		Bitmap bitmap = Bitmap.createBitmap(8, 24, Bitmap.Config.ARGB_8888);
		bitmap.setPixel(3, 17, Color.BLACK);
		bitmap.setPixel(2, 0, Color.BLACK);
		bitmap.setPixel(2, 3, Color.BLACK);
		// Each byte packs eight rows of one parity. Row 0 is bit 0x80 of rows[0] and row 3, the
		// second odd row, is 0x40 of rows[1]. Row 17 is 0x80 of rows[3]. Columns are padded to
		// 420.
		byte[][] rows = new RasterPrinter(bitmap).toBitMatrix();

		assertEquals(4, rows.length);
		assertEquals(420, rows[0].length);
		assertEquals((byte) 0x80, rows[0][2]);
		assertEquals(0x40, rows[1][2]);
		assertEquals((byte) 0x80, rows[3][3]);
		assertEquals(0, rows[2][3]);
	}

	@Test
	public void toBitRowsPacksEverySecondRowUpTo420Columns() {
		Bitmap bitmap = Bitmap.createBitmap(500, 32, Bitmap.Config.ARGB_8888);
		bitmap.setPixel(2, 2, Color.BLACK);
		bitmap.setPixel(3, 1, Color.BLACK);
		bitmap.setPixel(4, 30, Color.BLACK);
		RasterPrinter printer = new RasterPrinter(bitmap);
		// Only even rows are packed: row 2 gives 0x40, odd row 1 is dropped and row 30 is the last
		// bit of rows[1]. Columns stop at 420 while getWidth stays 500.
		byte[][] rows = printer.toBitRows();

		assertEquals(2, rows.length);
		assertEquals(420, rows[0].length);
		assertEquals(0x40, rows[0][2]);
		assertEquals(0, rows[0][3]);
		assertEquals(1, rows[1][4]);
		assertEquals(500, printer.getWidth());

		Bitmap strip = Bitmap.createBitmap(3, 8, Bitmap.Config.ARGB_8888);
		strip.setPixel(1, 2, Color.BLACK);
		// A width under 420 is not padded: the 3-pixel strip gives 3 bytes.
		assertArrayEquals(new byte[][] { { 0, 0x40, 0 } }, new RasterPrinter(strip).toBitRows());
	}
}
