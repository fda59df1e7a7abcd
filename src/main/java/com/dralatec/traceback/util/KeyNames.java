/*
 * Holds the JSON key names as string constants; the tests show that UrlUtils counts and copies
 * SEVENTH_TRACKED_KEY and SECOND_EXTRA_KEY, strips them with removeIgnoredKeys, and leaves other
 * keys alone.
 */
package com.dralatec.traceback.util;

/**
 * The JSON keys that UrlUtils tracks.
 */
public class KeyNames {

    public static final String FIRST_TRACKED_KEY = "first_tracked_key";
    public static final String SECOND_TRACKED_KEY = "second_tracked_key";
    public static final String THIRD_TRACKED_KEY = "third_tracked_key";
    public static final String FOURTH_TRACKED_KEY = "fourth_tracked_key";
    public static final String FIFTH_TRACKED_KEY = "fifth_tracked_key";
    public static final String SIXTH_TRACKED_KEY = "sixth_tracked_key";
    public static final String SEVENTH_TRACKED_KEY = "seventh_tracked_key";
    public static final String FIRST_EXTRA_KEY = "first_extra_key";
    public static final String SECOND_EXTRA_KEY = "second_extra_key";
}
