/*
 * Defines integer error codes and keeps one static last-error value that any code in the process
 * can set and read. It starts at ERROR_FFFF and changes only through setErrorCode, so a read
 * returns the latest value stored by any caller, which may come from an earlier operation.
 */
package com.dorvinix.printerlib;

public final class ErrorCodes
{
    public static final int ERROR_FFFF = 0xFFFF;
    public static final int ERROR_FFFE = 0xFFFE;

    public static final int ERROR_1001 = 0x1001;
    public static final int ERROR_1002 = 0x1002;
    public static final int ERROR_1003 = 0x1003;
    public static final int ERROR_1004 = 0x1004;
    public static final int ERROR_1005 = 0x1005;

    public static final int ERROR_2001 = 0x2001;
    public static final int ERROR_2002 = 0x2002;
    public static final int ERROR_2003 = 0x2003;
    public static final int ERROR_2004 = 0x2004;
    public static final int ERROR_2005 = 0x2005;

    public static final int ERROR_3001 = 0x3001;
    public static final int ERROR_3002 = 0x3002;
    public static final int ERROR_3003 = 0x3003;
    public static final int ERROR_3004 = 0x3004;
    public static final int ERROR_3005 = 0x3005;

    public static final int ERROR_4001 = 0x4001;
    public static final int ERROR_4002 = 0x4002;
    public static final int ERROR_4003 = 0x4003;

    /**
     * Shared by every RemotePrinter instance; RemotePrinter.open stores ERROR_FFFE here when the
     * self-test result is out of range.
     */
    private static int lastErrorCode = ERROR_FFFF;

    public static int getErrorCode()
    {
        return lastErrorCode;
    }

    public static void setErrorCode(int errCode)
    {
        lastErrorCode = errCode;
    }
}
