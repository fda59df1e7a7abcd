package com.dralatec.traceback.util;

/**
 * The remote part of the signing key. The first commit holds none of that key, so none is made up here.
 */
public class KeyPart {

    public static String get() {
        return "";
    }
}
