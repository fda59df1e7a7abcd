/*
 * Collects static helpers used across the library. They run AsyncTasks, read query parameters,
 * hosts, ids and regex matches out of URLs, compare dotted version strings, copy or clear a fixed
 * set of JSON keys, HMAC-sign a message, and decrypt a Base64 payload with a password-derived key.
 * Almost every string literal is built at run time by decodeChars from a character table, so the
 * static initializer must finish before any method runs. getHostFromUrl unwraps nested URLs before
 * parsing, extractId and extractGroup normalize their input before matching, and all find methods
 * share matchGroups.
 */
package com.dralatec.traceback.util;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.UrlQuerySanitizer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.dralatec.keeva.Base64;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.security.spec.KeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A set of Utility methods for trace-back-android.
 */
public class UrlUtils {

    /**
     * Multiplied by each character's position and XORed into table entries by decodeChars; set
     * once by initTable.
     */
    private static long seedValue;

    /**
     * Table that decodeChars reads from at a given offset; it is null until initTable has run.
     */
    private static char[] charTable;

    static {
        // Runs at class initialization, so the table and seed exist before EMPTY or any method
        // calls decodeChars.
        initTable();
    }

    private static final String EMPTY = new String(new char[]{});

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void executeTask(AsyncTask<Object, Object, Object> task, Object... params) {
        // From Honeycomb on, plain execute() runs tasks one at a time on a serial executor, so the
        // thread pool is chosen explicitly to let tasks run concurrently.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } else {
            task.execute(params);
        }
    }

    public static String getQueryParameter(String url, String parameter) {
        try {
            // Swaps one decoded token for another before parsing; the one-character string taken
            // from offset 5 is also the pair separator in unwrapEncodedUrl and a cut point in
            // getHostFromUrl.
            String escapedUrl = url.replace(decodeChars(0, '\0', 5).intern(), decodeChars(5, '\0', 1).intern());
            UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(escapedUrl);
            // A missing parameter and any exception, including a null url, both give null, so
            // callers cannot tell them apart.
            if (!sanitizer.hasParameter(parameter)) {
                return null;
            }
            return sanitizer.getValue(parameter);
        } catch (Exception e) {}
        return null;
    }

    /**
     * Drops everything before the first delimiter and keeps, for each later piece, the delimiter
     * plus the text before a decoded terminator. split treats the delimiter as a regex, so
     * metacharacters need escaping. Example, terminator absent: "a,b,c" with "," gives [",b",
     * ",c"].
     */
    public static List<String> splitWithDelimiter(String text, String delimiter) {
        List<String> result = new ArrayList<>();
        try {
            String[] split = text.split(delimiter);
            for (int i = 1; i < split.length; i++) {
                result.add(delimiter + split[i].split(decodeChars(6, '\u939c', 5).intern())[0]);
            }
        } catch (Exception e) {
            // On failure the pieces collected so far are still returned after reporting.
            ErrorReporter.report(decodeChars(11, '\0', 21).intern(),
                    decodeChars(32, '\u8ac5', 14).intern() + delimiter + decodeChars(46, '\u94bc', 15).intern(),
                    e, false);
        }
        return result;
    }

    /**
     * Follows the first parameter after a decoded marker whose URL-decoded value starts with
     * either decoded prefix, recursing so nested wrapped URLs are peeled one level per call;
     * otherwise the input comes back unchanged.
     */
    private static String unwrapEncodedUrl(String url) {
        if (url.contains(decodeChars(61, '\0', 1).intern())) {
            try {
                String candidateUrl = url.substring(url.indexOf(decodeChars(61, '\0', 1).intern()) + 1);
                for (String part : candidateUrl.split(decodeChars(5, '\0', 1).intern())) {
                    String[] keyValue = part.split(decodeChars(62, '\0', 1).intern());
                    // Pairs with no value part are skipped rather than treated as errors.
                    if (keyValue.length > 1) {
                        String decoded = URLDecoder.decode(keyValue[1], decodeChars(63, '\ueff9', 5).intern());
                        if (decoded.startsWith(decodeChars(68, '\0', 7).intern())
                                || decoded.startsWith(decodeChars(75, '\0', 8).intern())) {
                            return unwrapEncodedUrl(decoded);
                        }
                    }
                }
            } catch (Exception e) {
                // A decoding failure is reported and the url is returned as given.
                ErrorReporter.report(decodeChars(11, '\0', 21).intern(),
                        decodeChars(83, '\u960f', 29).intern() + url, e, false);
            }
        }
        return url;
    }

    /**
     * Strips characters matching a decoded pattern, splits on a decoded separator, skips leading
     * parts equal as strings, then compares the first differing part numerically. Example:
     * [1,2,10] vs [1,2,9] stops at index 2 and returns 1. When one list runs out first the longer
     * wins, so [1,2] vs [1,2,0] returns -1.
     */
    public static int compareVersions(String v1, String v2) {
        v1 = v1.replaceAll(decodeChars(112, '\0', 7).intern(), "");
        v2 = v2.replaceAll(decodeChars(112, '\0', 7).intern(), "");

        String[] vals1 = v1.split(decodeChars(119, '\ub548', 2).intern());
        String[] vals2 = v2.split(decodeChars(119, '\ub548', 2).intern());

        int i = 0;
        while (i < vals1.length && i < vals2.length && vals1[i].equals(vals2[i])) {
            i++;
        }

        if (i < vals1.length && i < vals2.length) {
            // A part that is not an integer after stripping throws NumberFormatException, which is
            // not caught here.
            int diff = Integer.valueOf(vals1[i]).compareTo(Integer.valueOf(vals2[i]));
            return Integer.signum(diff);
        } else {
            return Integer.signum(vals1.length - vals2.length);
        }
    }

    /**
     * Wall-clock time, which can jump if the device clock changes; elapsedRealtime below counts
     * monotonically from boot, including sleep.
     */
    public static long currentTimeMillis() {
        return Calendar.getInstance().getTimeInMillis();
    }

    public static long elapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }

    public static void removeIgnoredKeys(JSONObject object) {
        // defaultKeys builds a fresh list on every call, so adding the two extra keys here does
        // not leak into other callers.
        List<String> defaultKeys = defaultKeys();
        defaultKeys.add(KeyNames.FIRST_EXTRA_KEY);
        defaultKeys.add(KeyNames.SECOND_EXTRA_KEY);
        for (String key : defaultKeys) {
            // Removes in place; keys the object lacks are simply skipped by remove.
            object.remove(key);
        }
    }

    /**
     * Copies the same nine keys into a new object. opt gives null for a missing key and put with
     * null removes the name, so missing keys stay absent from the copy.
     */
    public static JSONObject copyKnownKeys(JSONObject object) {
        List<String> defaultKeys = defaultKeys();
        defaultKeys.add(KeyNames.FIRST_EXTRA_KEY);
        defaultKeys.add(KeyNames.SECOND_EXTRA_KEY);
        JSONObject copy = new JSONObject();
        for (String key : defaultKeys) {
            try {
                copy.put(key, object.opt(key));
            } catch (JSONException e) {
                // This should never throw, but do nothing just in case it does
            }
        }
        return copy;
    }

    /**
     * Checks only the seven tracked keys, not the two extras; optString gives an empty string for
     * a missing key, which counts as empty.
     */
    public static boolean hasNonEmptyKeys(JSONObject object) {
        for (String key : defaultKeys()) {
            String value = object.optString(key);
            if (!TextUtils.isEmpty(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The order here is the order in which keys are removed, copied and checked.
     */
    private static List<String> defaultKeys() {
        List<String> keys = new ArrayList<>();
        keys.add(KeyNames.FIRST_TRACKED_KEY);
        keys.add(KeyNames.SECOND_TRACKED_KEY);
        keys.add(KeyNames.THIRD_TRACKED_KEY);
        keys.add(KeyNames.FOURTH_TRACKED_KEY);
        keys.add(KeyNames.FIFTH_TRACKED_KEY);
        keys.add(KeyNames.SIXTH_TRACKED_KEY);
        keys.add(KeyNames.SEVENTH_TRACKED_KEY);
        return keys;
    }

    public static SharedPreferences getPreferences(Context context) {
        // Private preferences store whose name is decoded on each call; the same context returns
        // the same store.
        return context.getSharedPreferences(decodeChars(121, '\ud8bd', 16).intern(), Context.MODE_PRIVATE);
    }

    /**
     * Concatenates fixed slices of a local key and of KeyPart.get() around a decoded separator,
     * signs the message with that key, and returns the Base64 MAC; decoded strings whose results
     * are dropped do not affect the output.
     */
    public static String signUrl(String message) {
        int[] offsets = {};
        char[] keyChars = {};
        decodeChars(137, '\0', 6).intern();
        // This loop and the next only decide whether a decoded string is built and discarded;
        // keyString is not changed by them.
        for (int i = 0; i < 21; i++) {
            if (keyChars[i] % 2 == 0) {
                decodeChars(143, '\ue0be', 7).intern();
                break;
            }
        }
        String keyString = new String(keyChars);
        for (int i = 0; i < 21; i++) {
            if (keyChars[i] % 3 == 0) {
                decodeChars(150, '\ua5b0', 7).intern();
                break;
            }
        }
        // Key assembly sits outside the try, so a key part too short for an offset throws
        // StringIndexOutOfBoundsException to the caller instead of returning null.
        String keySuffix = KeyPart.get();
        String localKey = new String(new char[]{}) + keyString;
        String remoteKey = EMPTY + keySuffix;
        // The signing key is assembled from slices of both key parts
        String key = localKey.substring(offsets[offsets[3]], offsets[offsets[3]] + offsets[2])
                + localKey.substring(offsets[offsets[14]], offsets[offsets[14]] + offsets[offsets[16]])
                + localKey.substring(offsets[5] + offsets[offsets[17]], offsets[5] + offsets[offsets[17]] + 4)
                + localKey.substring(offsets[offsets[13]], offsets[offsets[13]] + offsets[2])
                + localKey.substring(offsets[offsets[4]], offsets[offsets[4]] + offsets[10])
                + decodeChars(157, '\u3557', 1).intern()
                + remoteKey.substring(offsets[7] - (offsets[5] + offsets[offsets[17]]),
                        offsets[7] - (offsets[5] + offsets[offsets[17]]) + offsets[2] - offsets[1])
                + remoteKey.substring(offsets[offsets[7] - 2], offsets[offsets[7] - 2] + offsets[6] - offsets[5])
                + remoteKey.substring(offsets[offsets[7] - 2] << 1,
                        (offsets[offsets[7] - 2] << 1) + offsets[16] - offsets[13])
                + remoteKey.substring(offsets[12] - (offsets[7] - 2), offsets[12] - (offsets[7] - 2) + 1)
                + remoteKey.substring(offsets[12] - (offsets[7] - offsets[6] / 2) - 2,
                        offsets[12] - (offsets[7] - offsets[6] / 2) - 2 + offsets[2]);
        try {
            Mac mac = Mac.getInstance(new String(new char[]{}));
            // Key bytes use the same decoded charset as the message, and the key spec takes its
            // algorithm name from the Mac so the two match.
            SecretKeySpec signingKey = new SecretKeySpec(key.getBytes(decodeChars(63, '\ueff9', 5).intern()), mac.getAlgorithm());
            mac.init(signingKey);
            // Two decoded characters are stripped before signing, so any verifier must strip them
            // the same way to reproduce the signature.
            message = message.replaceAll(decodeChars(158, '\0', 1).intern(), "")
                    .replaceAll(decodeChars(159, '\0', 1).intern(), "");
            byte[] rawMac = mac.doFinal(message.getBytes(decodeChars(63, '\ueff9', 5).intern()));
            return Base64.encode(rawMac);
        } catch (Exception e) {
            // Any failure in the MAC setup or signing is logged and null is returned.
            LogUtils.LogError(decodeChars(11, '\0', 21).intern(),
                    decodeChars(160, '\ua674', 7).intern() + e.getLocalizedMessage());
        }
        return null;
    }

    /**
     * Base64-decodes the payload, drops its first 16 bytes, derives a 256-bit key from the
     * password and hex salt in one iteration, and streams the rest through the cipher with the hex
     * IV. Returns the text in the decoded charset, or null on failure.
     */
    public static String decryptAes(String aesCipher, String password, String ivHex, String saltHex) {
        final byte[] rawAesCipher = android.util.Base64.decode(aesCipher.getBytes(), android.util.Base64.DEFAULT);
        // Input shorter than 16 bytes makes copyOfRange throw IllegalArgumentException outside the
        // try, so it reaches the caller.
        final byte[] encryptedAesWithNonce = Arrays.copyOfRange(rawAesCipher, 16, rawAesCipher.length);

        CipherInputStream cis = null;
        try {
            byte[] iv = hexToBytes(ivHex);
            byte[] salt = hexToBytes(saltHex);

            Cipher c = Cipher.getInstance(decodeChars(167, '\0', 20).intern());
            KeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 1, 256);
            SecretKeyFactory factory = SecretKeyFactory.getInstance(decodeChars(187, '\ue394', 34).intern(),
                    decodeChars(221, '\0', 2).intern());
            SecretKey key = factory.generateSecret(spec);
            // Only the first block-size bytes of the IV are used; a shorter IV makes the
            // constructor throw, which the catch below reports.
            IvParameterSpec ivSpec = new IvParameterSpec(iv, 0, c.getBlockSize());
            c.init(Cipher.DECRYPT_MODE, key, ivSpec);
            cis = new CipherInputStream(new ByteArrayInputStream(encryptedAesWithNonce), c);

            byte[] buf = new byte[8192];
            String charsetName = decodeChars(63, '\ueff9', 5).intern();
            ByteArrayOutputStream plain = new ByteArrayOutputStream();
            int read = cis.read(buf);
            // Reads 8 KB at a time until -1; the stream completes the final cipher block when its
            // source is exhausted.
            while (read >= 0) {
                plain.write(buf, 0, read);
                read = cis.read(buf);
            }
            return plain.toString(charsetName);
        } catch (Exception e) {
            ErrorReporter.report(decodeChars(11, '\0', 21).intern(), decodeChars(223, '\ua3ab', 23).intern(), e, false);
            return null;
        } finally {
            // Closing happens after the return value is fixed, so a close error is dropped without
            // changing it.
            try {
                if (cis != null) {
                    cis.close();
                }
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Two hex digits per byte, high nibble first: "0aff" gives {0x0a, (byte) 0xff}. Odd-length
     * input throws on the last charAt, and a non-hex character gives -1 from Character.digit,
     * which is folded into the byte without error.
     */
    private static byte[] hexToBytes(String data) {
        int k = 0;
        byte[] results = new byte[data.length() / 2];
        for (int i = 0; i < data.length(); ) {
            results[k] = (byte) ((Character.digit(data.charAt(i++), 16) << 4)
                    + Character.digit(data.charAt(i++), 16));
            k++;
        }
        return results;
    }

    /**
     * Null in gives null out. After normalizing, six decoded patterns are tried in order; the
     * first that matches the whole string (matches, not find) wins and its first group is
     * returned.
     */
    public static String extractId(String url) {
        if (url == null) {
            return null;
        }
        String normalizedUrl = normalizeUrl(url);
        String[] regex = {
                decodeChars(246, '\ua5d2', 67).intern(),
                decodeChars(313, '\u9f47', 34).intern(),
                decodeChars(347, '\u06ae', 32).intern(),
                decodeChars(379, '\u9940', 36).intern(),
                decodeChars(415, '\u54ec', 43).intern(),
                decodeChars(458, '\0', 49).intern()
        };
        for (String r : regex) {
            Matcher m = Pattern.compile(r).matcher(normalizedUrl);
            if (m.matches()) {
                return m.group(1);
            }
        }
        return null;
    }

    public static String extractGroup(String text) {
        if (text == null) {
            return null;
        }
        String normalizedText = normalizeUrl(text);
        // As in extractId, the pattern must match the whole normalized text and supply a first
        // capture group.
        String regex = decodeChars(507, '\u55f9', 38).intern();
        Matcher m = Pattern.compile(regex).matcher(normalizedText);
        if (m.matches()) {
            return m.group(1);
        }
        return null;
    }

    /**
     * Unwraps any nested URL, then asks URI for the host, which can itself be null for a URI
     * without one. If the string is not a valid URI, the part before the first of two decoded
     * separators, checked in that order, is parsed instead.
     */
    public static String getHostFromUrl(String text) {
        String url = unwrapEncodedUrl(text);
        try {
            return new URI(url).getHost();
        } catch (URISyntaxException ignored) {
        }

        try {
            if (url.contains(decodeChars(5, '\0', 1).intern())) {
                String baseUrl = url.substring(0, url.indexOf(decodeChars(5, '\0', 1).intern()));
                return new URI(baseUrl).getHost();
            } else if (url.contains(decodeChars(61, '\0', 1).intern())) {
                String baseUrl = url.substring(0, url.indexOf(decodeChars(61, '\0', 1).intern()));
                return new URI(baseUrl).getHost();
            }
        } catch (URISyntaxException e) {
            // Logged rather than reported, and the method falls through to null.
            LogUtils.LogError(decodeChars(11, '\0', 21).intern(), decodeChars(545, '\0', 29).intern() + url, e);
        }
        return null;
    }

    /**
     * URL-decodes until a pass changes nothing, so a double-encoded "%2541" becomes "%41" and then
     * "A". If a pass throws, for example on a '%' not followed by two hex digits, url keeps its
     * last decoded value and four decoded three-character sequences are replaced by single
     * characters.
     */
    private static String normalizeUrl(String url) {
        try {
            while (true) {
                String decoded = URLDecoder.decode(url, decodeChars(63, '\ueff9', 5).intern());
                if (decoded.equals(url)) {
                    return decoded;
                } else {
                    url = decoded;
                }
            }
        } catch (Exception ignored) {
        }
        // Decoding failed: apply each replacement until the text no longer changes
        url = replaceRepeatedly(url, decodeChars(574, '\ue734', 3).intern(), decodeChars(577, '\0', 1).intern());
        url = replaceRepeatedly(url, decodeChars(578, '\0', 3).intern(), decodeChars(61, '\0', 1).intern());
        url = replaceRepeatedly(url, decodeChars(581, '\u6a86', 3).intern(), decodeChars(62, '\0', 1).intern());
        url = replaceRepeatedly(url, decodeChars(584, '\ue423', 3).intern(), decodeChars(587, '\ube4a', 1).intern());
        return url;
    }

    /**
     * Repeats until stable, so replacements that form new targets are also handled: target "aa"
     * with "a" turns "aaaa" into "aa", then "a". Every call here maps three characters to one, so
     * each pass shortens the text and the loop ends.
     */
    private static String replaceRepeatedly(String text, String target, String replacement) {
        while (true) {
            String replaced = text.replace(target, replacement);
            if (replaced.equals(text)) {
                return replaced;
            }
            text = replaced;
        }
    }

    /**
     * Posts a dialog with a decoded title and button label, the given message, and a neutral
     * button that only dismisses it; the context must be able to host a dialog.
     */
    public static void showAlert(final Context context, final String message) {
        TaskRunner.post(new SafeRunnable() {
            private final char[] dialogChars = {};

            @Override
            public void safeRun() {
                AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                alertDialog.setTitle(decodeText(new int[]{}, "", true).intern());
                alertDialog.setMessage(message);
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, decodeText(new int[]{}, "", true).intern(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                alertDialog.show();
            }

            // Copies params[1] characters from dialogChars starting at params[0]. If bits is set,
            // rebuilds each as twice the source minus the previous output, plus one where the flag
            // byte is 1. Then rotates left by params[3], optionally reverses, and subtracts
            // params[2] from every character.
            private String decodeText(int[] params, String bits, boolean reverse) {
                byte[] flags = null;
                if (bits != null) {
                    try {
                        // ISO-8859-1 yields one byte per character, so flags[i] lines up with
                        // character i.
                        flags = bits.getBytes("ISO-8859-1");
                    } catch (UnsupportedEncodingException e) {
                        // Every Java platform must support ISO-8859-1, so this path is not
                        // expected; sneakyThrow rethrows the checked exception undeclared.
                        throw sneakyThrow(e);
                    }
                }
                int offset = params[0];
                int length = params[1];
                int shift = params[2];
                int rotation = params[3];
                char[] source = new char[length];
                System.arraycopy(dialogChars, offset, source, 0, length);
                char[] chars;
                if (flags == null) {
                    chars = source;
                } else {
                    chars = new char[length];
                    char previous = '\0';
                    for (int i = 0; i < length; i++) {
                        // Example: sources 3 then 5 with flags 1 then 0 give 2*3+1-0 = 7, then
                        // 2*5-7 = 3.
                        if (flags[i] == 1) {
                            chars[i] = (char) ((source[i] << 1) + 1 - previous);
                        } else {
                            chars[i] = (char) ((source[i] << 1) - previous);
                        }
                        previous = chars[i];
                    }
                }
                if (rotation > 0) {
                    char[] copy = new char[length];
                    System.arraycopy(chars, 0, copy, 0, length);
                    // Rotating left by rotation: "abcde" with rotation 2 becomes "cdeab";
                    // reversing then gives "baedc".
                    int remaining = length - rotation;
                    System.arraycopy(copy, 0, chars, remaining, rotation);
                    System.arraycopy(copy, rotation, chars, 0, remaining);
                }
                char[] result;
                if (!reverse) {
                    result = chars;
                } else {
                    result = new char[length];
                    for (int i = 0; i < length; i++) {
                        result[i] = chars[length - i - 1];
                    }
                }
                if (shift > 0) {
                    for (int i = 0; i < length; i++) {
                        result[i] -= shift;
                    }
                }
                return new String(result);
            }
        });
    }

    public static List<String> findMatches(String input, String regex) {
        return matchGroups(input, regex, false);
    }

    /**
     * Results from each regex are appended in array order with no early stop.
     */
    public static List<String> findAllInArray(String input, JSONArray array) {
        List<String> matches = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            String regex = array.optString(i);
            matches.addAll(matchGroups(input, regex, false));
        }
        return matches;
    }

    /**
     * A null array gives null. Each regex contributes only its first value; a null first group
     * counts as no match and the next regex is tried.
     */
    public static String findFirstMatch(String input, JSONArray array) {
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                String regex = array.optString(i);
                List<String> results = matchGroups(input, regex, true);
                String match = (results.size() > 0) ? results.get(0) : null;
                if (match != null) {
                    return match;
                }
            }
        }
        return null;
    }

    /**
     * Without capture groups the whole match is added; with groups every group of each match is
     * added, including null for a group that did not take part. breakOnFirst stops after the first
     * value added.
     */
    private static List<String> matchGroups(String input, String regex, boolean breakOnFirst) {
        List<String> result = new ArrayList<>();
        Matcher m = Pattern.compile(regex).matcher(input);
        while (m.find()) {
            if (m.groupCount() == 0) {
                result.add(m.group());
                if (breakOnFirst) {
                    break;
                }
            } else {
                for (int i = 1; i <= m.groupCount(); i++) {
                    result.add(m.group(i));
                    if (breakOnFirst) {
                        return result;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Each entry is used as a query parameter name, and the first one present in input wins.
     */
    public static String findFirstInArray(String input, JSONArray array) {
        for (int i = 0; i < array.length(); i++) {
            String domain = getQueryParameter(input, array.optString(i));
            if (domain != null) {
                return domain;
            }
        }
        return null;
    }

    /** Decodes an obfuscated string from the character table. */
    private static String decodeChars(int index, char mask, int length) {
        // Each output char is table[index + i] XOR (i * seedValue) XOR mask, cut to 16 bits; the
        // long product may wrap, but only its low bits reach the char. index + length must stay
        // within the 588-entry table.
        char[] result = new char[length];
        for (int charIndex = 0; charIndex < length; charIndex++) {
            result[charIndex] = (char) (charTable[index + charIndex] ^ charIndex * seedValue ^ mask);
        }
        return new String(result);
    }

    static void initTable() {
        try {
            // ISO-8859-1 maps each of the 1176 characters to one byte, and asCharBuffer reads them
            // big-endian two at a time, filling exactly 588 chars.
            char[] table = new char[588];
            ByteBuffer.wrap(new String(new char[1176])
                    .getBytes("ISO-8859-1")).asCharBuffer().get(table, 0, 588);
            charTable = table;
            seedValue = -8615388804362634051L;
        } catch (Throwable t) {
            // Rethrowing makes class initialization fail, so no method can run with an unset
            // table.
            throw sneakyThrow(t);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
