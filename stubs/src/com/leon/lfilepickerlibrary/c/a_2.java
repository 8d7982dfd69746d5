/*
 * Stand-in for the LFilePicker library (com.leon.lfilepickerlibrary): its constants class, as the
 * app calls it (obfuscated name). Only the result key is used.
 */
package com.leon.lfilepickerlibrary.c;

public class a_2 {
    /** Key of the ArrayList<String> of chosen file paths in the picker's result Intent. */
    public static final String a = "paths";
}
