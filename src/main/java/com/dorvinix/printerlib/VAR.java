/*
 * Declares transport and printer-kind enums; PrinterType order gives self-test indexes 0 to 2.
 */
package com.dorvinix.printerlib;

public class VAR {

    public enum TransType {
        TRANS_WIFI,
        TRANS_BT,
        TRANS_USB,
    }

    public enum PrinterType {
        PT_DOT24,
        PT_DOT9,
        PT_THERMAL,
    }

}
