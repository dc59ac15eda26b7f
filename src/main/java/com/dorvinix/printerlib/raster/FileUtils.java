package com.dorvinix.printerlib.raster;

import java.io.File;

public class FileUtils {

 /**
  * <p>
  * Method used to check for file existence
  * 
  * @param path_and_filename file name including path on device
  * </p>
  */
  public static boolean fileExists(String path_and_filename) {
  
  // Any exception, such as a null path or a SecurityException, is treated as "not found" and
  // returns false.
  boolean file_exists_ = false;
  File f_;
  
  try {
   f_ = new File(path_and_filename);   
   if (f_.exists()) {
   file_exists_ = true;
   }
  } catch (Exception e) {  }

  return file_exists_;
  }
}
