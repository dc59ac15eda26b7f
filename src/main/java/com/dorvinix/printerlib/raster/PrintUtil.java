/*
 * Writes ESC/POS-style text commands and a self-test page to a DataOutputStream and offers stream
 * and string helpers. writeStyledText packs a long flag word into three commands (ESC ! for font,
 * bold and underline, ESC a for alignment, GS ! for character size) and then writes the text
 * bytes; printSelfTest drives it once per style and adds a block of shifted alphabet rows.
 * readStream and readRange gather input bytes, and splitString cuts a string on a literal
 * separator.
 */
package com.dorvinix.printerlib.raster;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class PrintUtil
{
  public static final long FONT_SMALL = 0x01L;
  public static final long BOLD = 0x02L;
  public static final long UNDERLINE = 0x04L;
  public static final long DOUBLE_HEIGHT = 0x10000L;
  public static final long DOUBLE_WIDTH = 0x100000L;
  public static final long ALIGN_CENTER = 0x100L;
  public static final long ALIGN_RIGHT = 0x200L;

  /** 按 flags 写出字体、对齐和字符大小指令，再写出文本 */
  public static void writeStyledText(long flags, String str,
           DataOutputStream dos)
  {
    if (dos == null)
      return;
    // Nine bytes hold three 3-byte commands; parameter bytes left at 0 mean normal font, left
    // alignment and normal size, so every call resets all three styles.
    byte[] styleCmd = new byte[9];
    // 初始化ESC! n 指令，styleCmd[2]为n
    styleCmd[0] = 0x1b;
    styleCmd[1] = 0x21;
    // 初始化ESC a n 指令，styleCmd[5]为n
    styleCmd[3] = 0x1b;
    styleCmd[4] = 0x61;
    // 初始化GS! n 指令，styleCmd[8]为n
    styleCmd[6] = 0x1d;
    styleCmd[7] = 0x21;
    // 设置其他参数
    if ((flags & PrintUtil.FONT_SMALL) != 0)
      styleCmd[2] |= 1;
    if ((flags & PrintUtil.BOLD) != 0)
      styleCmd[2] |= 8;
    if ((flags & PrintUtil.UNDERLINE) != 0)
      styleCmd[2] |= 0x80;

    // 设置对齐方式
    if ((flags & PrintUtil.ALIGN_CENTER) != 0)
      styleCmd[5] = 1;
    else if ((flags & PrintUtil.ALIGN_RIGHT) != 0)
      styleCmd[5] = 2;
    // GS ! n 的字符大小取自 flags 第16位起的字节
    styleCmd[8] = (byte) ((flags >> 16) & 0xff);
    // Example: DOUBLE_WIDTH | DOUBLE_HEIGHT is 0x110000, which shifted right by 16 gives 0x11 for
    // GS !; when both alignment flags are set, ALIGN_CENTER wins because it is tested first.
    try
    {
      dos.write(styleCmd);
      // The text uses the platform default charset and gets no line feed added, so callers end
      // strings with \n to finish a line; write errors are only printed and the caller gets no
      // signal.
      dos.write(str.getBytes());
    } catch (IOException e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Because each writeStyledText call resets all styles, every sample line shows only its own
   * flags.
   */
  public static void printSelfTest(DataOutputStream dos)
  {
    // 设置对齐方式
    PrintUtil.writeStyledText(0L,
        "Left justification\n", dos);

    PrintUtil.writeStyledText(PrintUtil.ALIGN_CENTER,
        "Centered\n", dos);
    PrintUtil.writeStyledText(PrintUtil.ALIGN_RIGHT,
        "Right justification\n", dos);

    // 设置其他参数
    PrintUtil.writeStyledText(PrintUtil.BOLD, "Bold ", dos);
    PrintUtil.writeStyledText(PrintUtil.UNDERLINE,
        "Underline\n", dos);
    PrintUtil.writeStyledText(PrintUtil.DOUBLE_HEIGHT,
        "Double Height\n", dos);
    PrintUtil.writeStyledText(PrintUtil.DOUBLE_WIDTH,
        "Double Width\n", dos);
    PrintUtil.writeStyledText(PrintUtil.DOUBLE_WIDTH
        | PrintUtil.DOUBLE_HEIGHT, "2xHeight&2xWidth\n",
        dos);

    try
    {
      byte[] testStrs = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"
          .getBytes();
      // Each row is 30 letters plus a line feed; row i starts i letters further into the 52-letter
      // string and wraps with the modulo, so row 0 is A to d and row 1 is B to e.
      byte[] data = new byte[31];
      for (int i = 0; i < 20; i++)
      {
        for (int j = 0; j < data.length - 1; j++)
        {
          data[j] = testStrs[(i + j) % (testStrs.length)];
        }
        data[data.length - 1] = '\n';
        dos.write(data);
      }
    } catch (IOException e)
    {
      e.printStackTrace();
    }
  }
  /** 一次性读取文件 */
  public static byte[] readStream(InputStream in) throws Exception
  {
    int count = -1;
    byte[] buffer = new byte[1024];
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    try
    {
      // The stream is closed in the finally block even when a read throws, and the exception still
      // reaches the caller.
      while ((count = in.read(buffer)) != -1)
      {
        bos.write(buffer, 0, count);
      }
    } finally
    {
      in.close();
    }
    return bos.toByteArray();
  }
  /** 分段读取文件 */
  public static byte[] readRange(InputStream in, int start, int len)
  {
    int count = -1;
    byte[] buffer = new byte[1024];
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    try
    {
      // 跳过文件头部分，skip 可能少跳，循环到跳够或再也跳不动为止
      for (long skipped; start > 0 && (skipped = in.skip(start)) > 0; start -= skipped);
      // Copies until len bytes are gathered or the stream ends, so a short stream gives fewer
      // bytes. Example: len 1500 takes 1024 bytes, then 476 from the next read; len 0 gives an
      // empty array after one read.
      while ((count = in.read(buffer)) != -1)
      {
        if (len > count)
        {
          bos.write(buffer, 0, count);
          len -= count;
        } else
        {
          bos.write(buffer, 0, len);
          len -= len;
        }
        if (len <= 0)
          break;
      }
      in.close();
    } catch (Exception e)
    {
      // Any failure closes the stream and returns null instead of the bytes gathered so far.
      e.printStackTrace();
      try
      {
        in.close();
      } catch (IOException ignored)
      {
      }
      return null;
    }
    return bos.toByteArray();
  }

  public static String[] splitString(String str, String split)
  {
    // Empty pieces are kept: splitting "a,,b" on "," gives a, an empty string and b, and a
    // trailing separator adds an empty last element.
    if (str == null || split == null || split.length() == 0)
      return null;
    ArrayList<String> array = new ArrayList<String>();
    int index = -1;
    while (true)
    {
      index = str.indexOf(split);
      if (index == -1)
      {
        array.add(str);
        break;
      } else
      {
        array.add(str.substring(0, index));
        str = str.substring(index + split.length());
      }
    }
    return array.toArray(new String[0]);
  }

}
