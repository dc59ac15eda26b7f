package com.dorvinix.printerlib.raster;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * <h1>RasterPrinter Class</h1>
 * <p>The RasterPrinter class provides methods to initialize a bitmap drawing canvas,
 * and methods to generate different binary job file formats</p>
 *
 */
public class RasterPrinter {
	
	/****************************************************************************************
	 * Construction
	 ****************************************************************************************/
	
	/**
	 * No arg constructor, intialize device width and height
	 * to 900 x 720  pixels
	 */
	public RasterPrinter() {
		// Field initializers run before this body, so the bitmap is always 900 x 720 here;
		// painting it white makes undrawn areas count as light pixels in every raster output.
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);		
	}
	
	/**
	 * Base bitmap constructor, intialize drawing canvas to bitmap
	 * @param bitmap source image, width and height are inheritted
	 */
	public RasterPrinter(Bitmap bitmap) {
		width = bitmap.getWidth();
		height = bitmap.getHeight();

		// A new mutable ARGB_8888 copy is drawn over white, so transparent areas of the source end
		// up white and the source bitmap is never written to.
		this.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(this.bitmap);
		canvas.drawColor(Color.WHITE);
		canvas.drawBitmap(bitmap, 0.0f,0.0f, null);
	}
	
	/**
	 * Destructor, invokes release() method to free heap resources
	 */
	@Override
	protected void finalize() throws Throwable {
        // release() only drops the references; the pixel memory is freed when the collector
        // reclaims the Bitmap.
        release();
		super.finalize();
	}
	
	/****************************************************************************************
	 * Public Properties
	 ****************************************************************************************/
	
	/**
	 * @return Width of current bitmap, in pixels<br><br>
	 */
	public int getWidth() { return width; }
	
	/**
	 * @return Height of current bitmap, in pixels<br><br>
	 */
	public int getHeight() { return height; }

	
	/****************************************************************************************
	 * Public Static Properties
	 ****************************************************************************************/
	
	/**
	 * Global flag, not read within this class
	 */
	public static boolean enabled = true;
	
	/**
	 * Global flag, not read within this class
	 */
	public static boolean verbose = false;
	
	/****************************************************************************************
	 * Public Interface
	 ****************************************************************************************/

	/**
	 * Public method to save current bitmap to file path using the
	 * Portable Network Graphics (PNG) file format
	 * @param path_filename <b>Example</b>:<br>"/www/myimage.png"
	 */
	public int savePng(String path_filename) {
		
		BufferedOutputStream out_ = null;
		
		try {
			// The second argument false truncates any existing file instead of appending to it.
			out_ = new BufferedOutputStream(new FileOutputStream(path_filename, false));  
			 
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 90, out_);
			} catch (Exception e) {
				e.printStackTrace();
			}
				
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		} finally {
			try { 
				// If the FileOutputStream constructor threw, out_ is still null and this close
				// throws, which the catch below only prints; the method then returns 0.
				out_.close();
			} catch (Exception e) { 
				e.printStackTrace(); 
			}
		}
		
		return 1;
	}


	/**
	 * Draws the specified image file at the specified location
	 *
	 * @param path_filename <b>Example</b>:<br>"/www/myimage.png"
	 * @param x Horizontal device pixel offset (left to right)
	 * @param y Vertical device pixel offset (top to bottom)
	 */
	public int drawImageFile(String path_filename, 
		float x, float y) {
			
		try (FileInputStream fis = new FileInputStream(path_filename)) {
			// The drawable is decoded fully before drawBitmap, so the stream is only needed until
			// here; it is closed even when decoding or drawing throws.
			BitmapDrawable d = new BitmapDrawable(fis);
			Bitmap b = d.getBitmap();
			canvas.drawBitmap(b,x,y,null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return 1;
	}

	
	/**
	 * Draws the specified text String at the specified location
	 * using the font named "SimSun"
	 *
	 * @param text The text to draw
	 * @param x Horizontal device pixel offset (left to right)
	 * @param y Vertical device pixel offset (top to bottom)
	 */
	public int drawTextDefaultFont(String text, float x, float y) {
		Paint paint = new Paint();
		paint.setTypeface(Typeface.create("宋体", Typeface.NORMAL));
		paint.setTextSize(22.0f);
		paint.setColor(Color.BLACK);
		// STROKE style draws glyph outlines rather than filled text at the fixed 22 px size.
		paint.setStyle(Paint.Style.STROKE);
		// A null text throws NullPointerException here; nothing catches it.
		canvas.drawText(text, 0, text.length(), x, y, paint);		
		return 1;
	}
	
	/**
	 * Draws the specified text String at the specified location
	 * uses the specified typeface / font
	 *
	 * @param typeface The text font
	 * @param text  The text to draw
	 * @param x Horizontal device pixel offset (left to right)
	 * @param y Vertical device pixel offset (top to bottom)
	 */
	public int drawText(Typeface typeface, String text, float x, float y) {
		Paint paint = new Paint();
		paint.setTypeface(typeface);
		paint.setTextSize(22.0f);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawText(text, 0, text.length(), x, y, paint);
		return 1;
	}
	
	/**
	 * Writes the current bitmap as PNG to the given stream and closes it
	 * @param out target stream
	 * @return 1
	 */
	public int compressToStream(OutputStream out) {
		
		BufferedOutputStream bos = new BufferedOutputStream(out);
		try {
			
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, bos);
			
		} catch (Exception e) { 
			e.printStackTrace();
	    } finally {
	    	try { 
				// Closing the wrapper also closes the caller's stream, so the caller cannot write
				// to it afterwards.
				bos.close();
			} catch (Exception e) { 
				e.printStackTrace(); 
			}
	    }
		
		return 1;
	}

	public int saveRaster8File(String raster_file_name) {
		
		int n, i, j;
		int height_px = height;
		int width_px  = width;
		// Each band is 8 dots tall, rounded up; for example, 720 rows give 90 bands and 721 rows
		// give 91.
		int max_row = (height_px+7) / 8;
		// Sized for the 24-dot layout, 3 bytes per column plus slack, so it also fits the 1 byte
		// per column plus the 5 header and 4 trailer bytes of the 8-dot layout; for example, width
		// 900 gives 3813 bytes.
		int buf_len = (((width_px + 23) * 24) / 8) + 1024;
		byte[] buf = new byte[buf_len];
		int ll = 0, bpos = 0;
		int blank_len;
		boolean isempty = true;
		int ncol;  
		
		FileOutputStream out__ = null; 
		DataOutputStream out_ = null;
		
		try {
			out__ = new FileOutputStream(raster_file_name, false);  
			out_ = new DataOutputStream(out__); 
		} catch (Exception e) { 
			e.printStackTrace(); 
			return 0;
		}
		
		for (n = 0; n <= max_row-1; n++) {
			
			bpos = 0; 	
			isempty = true; 
			blank_len	= 0;			
			
			buf[bpos++] = 0x1b;
			buf[bpos++] = '*';
			buf[bpos++] = 0x01; 
			// The column count is written low byte first; for example, 900 gives the bytes 0x84
			// and 0x03.
			buf[bpos++] = (byte)(width_px & 0x00ff);
			buf[bpos++] = (byte)(width_px >> 8);       
			      
			for (i = 0; i <= width_px-1; i++) {
				ncol = 1;
				for (j=0; j<=0; j++) {
				    int b =0, k;
					for (k = 0; k <= 7; k++) {
					// j is always 0 in this loop, so c is simply n*8+k.
					int c = n*8+j*8+k;		     
				    int d;

				    // Rows below the image are treated as white, so the last band is padded with
				    // clear dots.
				    if (c >= height_px) {
				       d = 0x00ffffff;
				    } else {
					d = bitmap.getPixel(i, c);
					d = d & 0x00ffffff;
					}

					b = b << 1;
					// Alpha is masked off before this comparison; isDark judges the pixel by its
					// brightness.
					if (isDark(d)) {
					   b = b + 1;
					   isempty = false;
					   blank_len = 0;
						}
					}
					buf[bpos++] = (byte)b;
					if (b != 0) ncol = 0;
				    }
				// count trailing blank columns so they can be trimmed
				if (ncol != 0) { blank_len++; } else { blank_len = 0; }
				}
				
				if (isempty == false) {
					if (blank_len > 0) {
						// Removes one byte per trailing blank column and patches the count in the
						// header to match. blank_len resets on any dark dot, so only trailing
						// columns are removed.
						bpos = bpos - blank_len;
						buf[3] = (byte)((width_px-blank_len) & 0x00ff);
						buf[4] = (byte)((width_px-blank_len) >> 8);
					}
				}
				// ll marks the end of the graphics data; the four bytes after it are written
				// together with it as ll+4.
				ll = bpos;
				buf[bpos++] = 0x0d;
				buf[bpos++] = 0x1b;
				buf[bpos++] = 0x4a; 
				buf[bpos++] = 0x08;
	 
				if (out_ != null) {
					try {
			        // A band with no dark dot is sent as the 3-byte feed alone, with no graphics
			        // command.
			        if (isempty == true) { 
			        	out_.writeByte(0x1b);
			        	out_.writeByte(0x4a);
			        	out_.writeByte(0x08);
			        } else {
			        	out_.write(buf, 0, ll+4);
			        }
					} catch (Exception e) { 
						e.printStackTrace(); 
					}
				}	
			}
		
		if (out_ != null) {
			// size() counts only bytes written through this DataOutputStream, which is the whole
			// file in this case.
			try { this.bytesWritten = out_.size(); out_.flush(); out_.close(); } catch (Exception e) { e.printStackTrace(); }
		}

		if (out__ != null) {
			try {
	        	out__.close();
	        } catch (IOException e) {
	        	e.printStackTrace();
	        }
		}
		
		return 1;
	}
	
	public int saveRaster24File(String raster_file_name) {
		
		int n, i, j;
		int height_px = height;
		int width_px  = width;
		// Bands are 24 dots tall; for example, 720 rows give 30 bands.
		int max_row = (height_px+23) / 24;
		int buf_len = (((width_px + 23) * 24) / 8) + 1024;
		byte[] buf = new byte[buf_len];
		int ll = 0, bpos = 0;
		int blank_len;
		boolean isempty = true;
		int ncol;  
		
		FileOutputStream out__ = null; 
		DataOutputStream out_ = null;
		
		try {
			out__ = new FileOutputStream(raster_file_name, false);  
			out_ = new DataOutputStream(out__); 
		} catch (Exception e) { 
			e.printStackTrace(); 
			return 0;
		}
		
		for (n = 0; n <= max_row-1; n++) {
			
			bpos = 0; 	
			isempty = true; 
			blank_len	= 0;			
			
			buf[bpos++] = 0x1b;
			buf[bpos++] = '*';
			buf[bpos++] = 0x27; 
			buf[bpos++] = (byte)(width_px & 0x00ff);
			buf[bpos++] = (byte)(width_px >> 8);       
			      
			for (i = 0; i <= width_px-1; i++) {
				ncol = 1;
				for (j=0; j<=2; j++) {
			    	int b =0, k;
					for (k = 0; k <= 7; k++) {
						// Within one column, j picks one of the 3 stacked bytes top to bottom, and
						// k puts the topmost dot in the most significant bit.
						int c = n*24+j*8+k;		     
					    int d;
		
					    if (c >= height_px) {
					       d = 0x00ffffff;
					    } else {
						   d = bitmap.getPixel(i, c);
						   d = d & 0x00ffffff;
						}
		
					    b = b << 1;
						if (isDark(d)) {
						   b = b + 1;
						   isempty = false;
						   blank_len = 0;
						}
					}
					buf[bpos++] = (byte)b;
					if (b != 0) ncol = 0;
				    }
				// count trailing blank columns so they can be trimmed
				if (ncol != 0) { blank_len++; } else { blank_len = 0; }
			}
			
			
			if (isempty == false) {
				if (blank_len > 0) {
					// Each column takes 3 bytes in this layout, so trimming removes three bytes
					// per blank column.
					bpos = bpos - (blank_len*3);
					buf[3] = (byte)((width_px-blank_len) & 0x00ff);
					buf[4] = (byte)((width_px-blank_len) >> 8);
				}
			}
			
			ll = bpos;
			buf[bpos++] = 0x0d;
			buf[bpos++] = 0x1b;
			buf[bpos++] = 0x4a; 
			// The paper advance of 0x18 matches the 24-dot band height, while the 8-dot methods
			// use 0x08.
			buf[bpos++] = 0x18;
		
			if (out_ != null) {
				try {
					if (isempty == true) { 
						out_.writeByte(0x1b);
						out_.writeByte(0x4a);
						out_.writeByte(0x18);
					} else {
				        out_.write(buf, 0, ll+4);
			        }
				} catch (Exception e) { 
					e.printStackTrace(); 
				}
			}	
		}
		
		if (out_ != null) {
			try { this.bytesWritten = out_.size(); out_.flush(); out_.close(); } catch (Exception e) { e.printStackTrace(); }
		}

		if (out__ != null) {
			try {
	        	out__.close();
	        } catch (IOException e) {
	        	e.printStackTrace();
	        }
		}
		
		return 1;
	}

	/**
	 * Builds a dark/light pixel matrix of the bitmap (at most 210 columns wide)
	 * and packs it with interleave8
	 * @return packed bit rows
	 */
	public byte[][] toBitMatrix() {
		
		int height_px = bitmap.getHeight();
		int width_px = bitmap.getWidth();

		// Columns beyond 210 are dropped rather than scaled down.
		if (width_px > 210) width_px = 210; // enforce limit

	    // temp raster data array variables
        byte[][] raster_data;
    
        // start raster data array
    	raster_data = new byte[height_px][width_px];
        
        for (int y = 0; y <= height_px - 1; y++) {
          for (int x = 0; x <= width_px - 1; x++) {
    		  int _alpha_color = bitmap.getPixel(x, y);
    		  
    		  // strip the alpha byte
    		  int _raw_color = _alpha_color & 0x00ffffff;
    		  
    		  // 1 marks a dark pixel
    		  if (isDark(_raw_color)) {
        		raster_data[y][x] = (byte)1;
              } else {
        		raster_data[y][x] = (byte)0;
              }

          } // end x 

        } // end y

        // raster_data holds 0 or 1 per pixel, which is the form interleave8 tests with == 1.
        return interleave8(raster_data);
	}

	/**
	 * Same encoding as saveRaster24File, but written to the caller's stream, which is closed at
	 * the end.
	 */
	public int writeRaster24(OutputStream out) {
		
		int n, i, j;
		int height_px = height;
		int width_px  = width;
		int max_row = (height_px+23) / 24;
		int buf_len = (((width_px + 23) * 24) / 8) + 1024;
		byte[] buf = new byte[buf_len];
		int ll = 0, bpos = 0;
		int blank_len;
		boolean isempty = true;
		int ncol;  
		
		DataOutputStream out_ = null;

		try {
			out_ = new DataOutputStream(out);                             
		} catch (Exception e) { e.printStackTrace(); } 	
		
		for (n = 0; n <= max_row-1; n++) {
			
			bpos = 0; 	
			isempty = true; 
			blank_len	= 0;			
			
			buf[bpos++] = 0x1b;
			buf[bpos++] = '*';
			buf[bpos++] = 0x27; 
			buf[bpos++] = (byte)(width_px & 0x00ff);
			buf[bpos++] = (byte)(width_px >> 8);       
			      
			for (i = 0; i <= width_px-1; i++) {
				ncol = 1;
				for (j=0; j<=2; j++) {
			    	int b =0, k;
					for (k = 0; k <= 7; k++) {
						int c = n*24+j*8+k;		     
					    int d;
		
					    if (c >= height_px) {
					       d = 0x00ffffff;
					    } else {
						   d = bitmap.getPixel(i, c);
						   d = d & 0x00ffffff;
						}
		
					    b = b << 1;
						if (isDark(d)) {
						   b = b + 1;
						   isempty = false;
						   blank_len = 0;
						}
					}
					buf[bpos++] = (byte)b;
					if (b != 0) ncol = 0;
				    }
				// count trailing blank columns so they can be trimmed
				if (ncol != 0) { blank_len++; } else { blank_len = 0; }
			}
			
			
			if (isempty == false) {
				if (blank_len > 0) {
					bpos = bpos - (blank_len*3);
					buf[3] = (byte)((width_px-blank_len) & 0x00ff);
					buf[4] = (byte)((width_px-blank_len) >> 8);
				}
			}
			
			ll = bpos;
			buf[bpos++] = 0x0d;
			buf[bpos++] = 0x1b;
			buf[bpos++] = 0x4a; 
			buf[bpos++] = 0x18;
		
			if (out_ != null) {
				try {
					if (isempty == true) { 
						out_.writeByte(0x1b);
						out_.writeByte(0x4a);
						out_.writeByte(0x18);
					} else {
				        out_.write(buf, 0, ll+4);
			        }
				} catch (Exception e) { 
					e.printStackTrace(); 
				}
			}	
		}
		
		if (out_ != null) {
			// bytesWritten counts only what this call wrote, so a stream that already held data is
			// not included.
			try { this.bytesWritten = out_.size(); out_.flush(); out_.close(); } catch (Exception e) { e.printStackTrace(); }
		}
 
		return 1;
	}
	
	public int getBytesWritten() {
		return bytesWritten;
	}
	
	public int writeRaster8(OutputStream out) {
		
		int n, i, j;
		int height_px = height;
		int width_px  = width;
		int max_row = (height_px+7) / 8;
		int buf_len = (((width_px + 23) * 24) / 8) + 1024;
		byte[] buf = new byte[buf_len];
		int ll = 0, bpos = 0;
		int blank_len;
		boolean isempty = true;
		int ncol;  
		
		DataOutputStream out_ = null;

		try {
			out_ = new DataOutputStream(out);                             
		} catch (Exception e) { e.printStackTrace(); } 	
		
		for (n = 0; n <= max_row-1; n++) {
			
			bpos = 0; 	
			isempty = true; 
			blank_len	= 0;			
			
			buf[bpos++] = 0x1b;
			buf[bpos++] = '*';
			buf[bpos++] = 0x01; 
			buf[bpos++] = (byte)(width_px & 0x00ff);
			buf[bpos++] = (byte)(width_px >> 8);       
			      
			for (i = 0; i <= width_px-1; i++) {
				ncol = 1;
				for (j=0; j<=0; j++) {
				    int b =0, k;
					for (k = 0; k <= 7; k++) {
					int c = n*8+j*8+k;		     
				    int d;

				    if (c >= height_px) {
				       d = 0x00ffffff;
				    } else {
					d = bitmap.getPixel(i, c);
					d = d & 0x00ffffff;
					}

					b = b << 1;
					if (isDark(d)) {
					   b = b + 1;
					   isempty = false;
					   blank_len = 0;
						}
					}
					buf[bpos++] = (byte)b;
					if (b != 0) ncol = 0;
				    }
				// count trailing blank columns so they can be trimmed
				if (ncol != 0) { blank_len++; } else { blank_len = 0; }
				}
				
				if (isempty == false) {
					if (blank_len > 0) {
						bpos = bpos - blank_len;
						buf[3] = (byte)((width_px-blank_len) & 0x00ff);
						buf[4] = (byte)((width_px-blank_len) >> 8);
					}
				}
				
				ll = bpos;
				buf[bpos++] = 0x0d;
				buf[bpos++] = 0x1b;
				buf[bpos++] = 0x4a; 
				buf[bpos++] = 0x08;
	 
				if (out_ != null) {
					try {
			        if (isempty == true) { 
			        	out_.writeByte(0x1b);
			        	out_.writeByte(0x4a);
			        	out_.writeByte(0x08);
			        } else {
			        	out_.write(buf, 0, ll+4);
			        }
					} catch (Exception e) { 
						e.printStackTrace(); 
					}
				}	
			}
		
		if (out_ != null) {
			try { this.bytesWritten = out_.size(); out_.flush(); out_.close(); } catch (Exception e) { e.printStackTrace(); }
		}

		return 1;
	}

    byte[][] interleave16(byte [][] data) {
        int len = data.length;
        // The modulo keeps the column count below 421, so it fits the 420-wide output only when
        // the input has at most 420 columns; 421 columns wrap to 0.
        int width_bytes = data[0].length % 421;

        int result_len;
        // This is ceiling division; for example, 33 rows give 3 output rows.
        if (len % 16 > 0) { // round up (not even divisible by 16)
        	result_len = (len/16)+1;
        }
        else {
        	result_len = len/16; // even divisible by 16
        }
        byte[][] out_data = new byte[result_len][420];

        for (int y = 0; y < result_len; y++) {
            for (int x = 0; x < 420; x++) {
            	out_data[y][x] = 0;
            }
        }
        
        int src_y = 0, out_y = 0; 
        
        // data[0] throws when the input has no rows.
        for (int x = 0; x < width_bytes; x++) {
        	src_y = 0;
        	out_y = 0;
	        while (src_y < len) {
	        	for (int y = 0; y < 8; y++) {        		
		        	if (data[src_y][x] == 1) {
	        			out_data[out_y][x] = (byte) (out_data[out_y][x] | 1 << (7-y));
	        		}
	        		// Only even source rows are sampled, since each step skips one row.
	        		src_y += 2;
	        		if (src_y >= len) break; 
	        	}
        		
        		if (src_y >= len) break; 
        		out_y++;
        	}          
        }        
 	
        return out_data;
    }    

    byte[][] interleave8(byte [][] data) {

    	int len = data.length;
        int width_bytes = data[0].length % 421;

        int result_len;
        // Each pass over 16 source rows fills a pair of output rows, so round up to whole pairs.
        if (len % 16 > 0) { // round up (not even divisible by 16)
        	result_len = ((len/16)+1)*2;
        }
        else {
        	result_len = (len/16)*2; // even divisible by 16
        }
        byte[][] out_data = new byte[result_len][420];

        for (int y = 0; y < result_len; y++) {
            for (int x = 0; x < 420; x++) {
            	out_data[y][x] = 0;
            }
        }
        
        int src_y = 0, out_y = 0; 
        
        for (int x = 0; x < width_bytes; x++) {
        	src_y = 0;
        	out_y = 0;
	        while (src_y < len) {
	        	// Even and odd source rows go to alternate output rows, out_y and out_y+1, with 8
	        	// of each per pair.
	        	for (int y = 0; y < 8; y++) {        		
		        	if (data[src_y][x] == 1) {
	        			out_data[out_y][x] = (byte) (out_data[out_y][x] | 1 << (7-y));
	        		}
	        		src_y++;
	        		if (src_y >= len) break; 
	        		if (data[src_y][x] == 1) {
	        			out_data[out_y+1][x] = (byte) (out_data[out_y+1][x] | 1 << (7-y));
	        		}
	        		src_y++;
	        		if (src_y >= len) break; 
	        	}
        		
        		if (src_y >= len) break; 
        		// Each pass fills two output rows from 16 source rows.
        		out_y += 2;
        	}          
        }        
 	
        return out_data;
    }

	/**
	 * Packs every second pixel row of the bitmap into bytes of 8 vertical dots,
	 * one byte per column, at most 420 columns
	 * @return packed bit rows
	 */
	public byte[][] toBitRows() {

		// clamp the output to at most 420 columns; the printer's own width stays
		int out_width = width > 420 ? 420 : width;

		// out height in sliced groups of 8 sampled rows, rounded up;
		// each covers 16 pixel rows since only every second pixel row is sampled
		int out_height = (height+15) / 16;

		// one byte per column in each row
		byte[][] rows = new byte[out_height][out_width];

		for(int i=0; i<= out_height-1; i++) {
			for(int j=0; j<= out_width-1; j++) {
				int value = 0;
				for (int k=0; k<=7; k++) {
					// NOTE: (i*8 + k) *2 selects every second pixel row
					int y = (i*8 + k) * 2;
					// Rows past the bottom read as white, so they produce 0 bits.
					int c = y >= height ? 0x00ffffff : 0x00ffffff & bitmap.getPixel(j, y);
					value <<= 1; // shift left 1 bit for next pixel
					if (isDark(c)) ++value;
				}
				rows[i][j] = (byte)value;
			}
		}

		return rows;
	}
	
	/**
	 * A pixel is dark when its brightness (0.299 red + 0.587 green + 0.114 blue) is at or below
	 * 0xe0, so grays up to 0xe0e0e0 and saturated colors such as red and blue print as dots.
	 */
	static boolean isDark(int color) {
		return Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114 <= 0xe0 * 1000;
	}

	public int drawLine(float startX, float startY, float stopX, float stopY) {
		Paint paint = new Paint();
		paint.setTypeface(Typeface.create("宋体", Typeface.NORMAL));
		paint.setTextSize(22.0f);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawLine(startX, startY, stopX, stopY, paint);
		return 1;
	}


	/**
	 * Public method to release object heap resources associated with this instance
	 * Typically, the destructor would invoke this function.
	 */
	public void release() {
		// After this call, every drawing or export method throws NullPointerException.
		bitmap = null;
		canvas = null;
	}
	
	/****************************************************************************************
	 * Private Properties
	 ****************************************************************************************/
	
    private Bitmap bitmap;
    private Canvas canvas;
    private int width = 900;
    private int height = 720;
    private int bytesWritten = 0;
	
}
