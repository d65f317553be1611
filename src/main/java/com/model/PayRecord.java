/*
 * Holds one payment entry as three strings, each starting empty rather than null.
 */
package com.model;

public class PayRecord {
    public String name = "";
    public String total = "";
    public String date = "";
}
