/*
 * Exercises UrlUtils under Robolectric, which runs Android classes such as AsyncTask, Log,
 * SystemClock and SharedPreferences on the JVM. Each test gives one helper small inputs and checks
 * its result. Failure paths are checked through ShadowLog, which records Log calls, and those
 * tests clear it first so only that call's logs are seen.
 */
package com.dralatec.traceback.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UrlUtilsTest {

    @Test
    public void executeTaskRunsTheTaskWithItsParams() throws Exception {
        // One-slot array, because the anonymous task can only write through an effectively final
        // local.
        final Object[][] received = new Object[1][];
        AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                received[0] = params;
                return null;
            }
        };
        UrlUtils.executeTask(task, "a", 1);
        // Waits for the background work, so the params written on another thread are visible
        // below; a timeout fails the test.
        task.get(10, TimeUnit.SECONDS);
        assertArrayEquals(new Object[]{"a", 1}, received[0]);
    }

    @Test
    public void getQueryParameterReadsTheValueOrNull() {
        String url = "https://shop.example/item?id=42&ref=mail";
        assertEquals("mail", UrlUtils.getQueryParameter(url, "ref"));
        assertNull(UrlUtils.getQueryParameter(url, "missing"));
    }

    @Test
    public void splitWithDelimiterKeepsTheDelimiterInFront() {
        // Text before the first delimiter is dropped, and each later piece keeps its leading "#".
        assertEquals(Arrays.asList("#b", "#c"), UrlUtils.splitWithDelimiter("a#b#c", "#"));
    }

    @Test
    public void splitWithDelimiterReportsABadText() {
        ShadowLog.clear();
        assertTrue(UrlUtils.splitWithDelimiter(null, "#").isEmpty());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        // A null text gives an empty list and one error log holding the NullPointerException,
        // rather than a thrown exception.
        assertEquals(1, logs.size());
        assertEquals(Log.ERROR, logs.get(0).type);
        assertTrue(logs.get(0).throwable instanceof NullPointerException);
    }

    @Test
    public void decryptAesGivesNullWhenItFails() {
        ShadowLog.clear();
        String cipher = android.util.Base64.encodeToString(new byte[48], android.util.Base64.NO_WRAP);
        // When decryption fails, the method returns null and logs an error instead of throwing.
        assertNull(UrlUtils.decryptAes(cipher, "wrong", "00112233445566778899aabbccddeeff", "0011"));
        assertEquals(Log.ERROR, ShadowLog.getLogs().get(0).type);
    }

    @Test
    public void compareVersionsComparesWholeNumbers() {
        // The parts are compared as numbers, not as strings: as text, "10" would sort before "2".
        assertEquals(-1, UrlUtils.compareVersions("2", "10"));
        assertEquals(0, UrlUtils.compareVersions("7", "7"));
        assertEquals(1, UrlUtils.compareVersions("10", "2"));
    }

    @Test
    public void clocksFollowTheSystem() {
        long before = System.currentTimeMillis();
        assertTrue(Math.abs(UrlUtils.currentTimeMillis() - before) < 60000);
        // Once the clock is set, elapsedRealtime must match SystemClock exactly, while
        // currentTimeMillis above only had to fall within a minute.
        SystemClock.setCurrentTimeMillis(SystemClock.elapsedRealtime() + 5000);
        assertEquals(SystemClock.elapsedRealtime(), UrlUtils.elapsedRealtime());
    }

    @Test
    public void trackedKeys() throws Exception {
        JSONObject object = new JSONObject();
        object.put("other", "x");
        // Keys outside the tracked set don't count toward a match.
        assertFalse(UrlUtils.hasNonEmptyKeys(object));
        object.put(KeyNames.SEVENTH_TRACKED_KEY, "v");
        object.put(KeyNames.SECOND_EXTRA_KEY, "e");
        assertTrue(UrlUtils.hasNonEmptyKeys(object));

        JSONObject copy = UrlUtils.copyKnownKeys(object);
        assertEquals("v", copy.getString(KeyNames.SEVENTH_TRACKED_KEY));
        assertEquals("e", copy.getString(KeyNames.SECOND_EXTRA_KEY));
        assertFalse(copy.has("other"));

        // Strips the tracked keys in place, leaving only the untracked one.
        UrlUtils.removeIgnoredKeys(object);
        assertEquals(1, object.length());
        assertTrue(object.has("other"));
    }

    @Test
    public void getPreferencesGivesTheSamePreferences() {
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so a second getPreferences call can read the value straight
        // back.
        UrlUtils.getPreferences(context).edit().putString("k", "v").commit();
        assertEquals("v", UrlUtils.getPreferences(context).getString("k", null));
    }

    @Test
    public void getHostFromUrlGivesTheHost() {
        assertEquals("news.example.org", UrlUtils.getHostFromUrl("https://news.example.org/a?b=c"));
    }

    @Test
    public void findMatchesWithAndWithoutGroups() {
        assertEquals(Arrays.asList("a1", "b2"), UrlUtils.findMatches("a1 b2", "[a-z]\\d"));
        // With capture groups, each match adds its groups in order instead of the whole match.
        assertEquals(Arrays.asList("a", "1", "b", "2"), UrlUtils.findMatches("a1 b2", "([a-z])(\\d)"));
    }

    @Test
    public void findAllInArrayCollectsEveryRegex() {
        JSONArray regexes = new JSONArray(Arrays.asList("\\d", "x(y)"));
        // Results come regex by regex: both digits first, then the group from "x(y)".
        assertEquals(Arrays.asList("1", "2", "y"), UrlUtils.findAllInArray("1xy2", regexes));
    }

    @Test
    public void findFirstMatchGivesTheFirstOrNull() {
        JSONArray regexes = new JSONArray(Arrays.asList("q", "(\\d)(\\d)", "[a-z]"));
        // "q" finds nothing, so "(\d)(\d)" decides and its first group "4" is returned; the result
        // of "[a-z]" is not taken.
        assertEquals("4", UrlUtils.findFirstMatch("ab45", regexes));
        assertNull(UrlUtils.findFirstMatch("zz", new JSONArray(Arrays.asList("\\d"))));
        assertNull(UrlUtils.findFirstMatch("zz", null));
    }

    @Test
    public void findFirstInArrayGivesTheFirstPresentParameter() {
        JSONArray names = new JSONArray(Arrays.asList("u", "to", "ref"));
        // Names are tried in array order, so "to" wins over "ref" even though "ref" comes first in
        // the URL.
        assertEquals("home", UrlUtils.findFirstInArray("https://a.example/?ref=mail&to=home", names));
    }
}
