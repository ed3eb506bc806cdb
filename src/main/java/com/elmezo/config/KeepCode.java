/*
 * Converts a map of item ids to keep counts into a pasteable text code and back. encode builds a
 * sorted, semicolon-joined payload and deflates it only when that is shorter. It then frames the
 * bytes with a marker, writes them in base62 and appends a six-digit base62 CRC32 of the
 * uncompressed text. decode undoes each step, checks that CRC against the recovered text, and
 * feeds every id=count pair to KeepRules.parse. Problems that decode detects come back as a Result
 * carrying a translation key instead of an exception.
 */
package com.elmezo.config;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.CRC32;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * Share codes for keep-rules.
 *
 * Export optionally deflates the rule text and then renders the bytes as
 * base62. This is not encryption: anyone who can read the code can recover
 * the rules. The CRC only catches accidental copy damage.
 */
public final class KeepCode {

    /**
     * The trailing version digit lets decode tell a code from another format version
     * ("SORTED-KEEP-" plus anything else) apart from text that is not a code at all.
     */
    public static final String PREFIX = "SORTED-KEEP-1";
    private static final char SEP = '-';
    private static final String ALPHABET =
        "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    private static final BigInteger BASE = BigInteger.valueOf(ALPHABET.length());
    /**
     * Six base62 digits give 62^6, about 56.8 billion values, which is more than the 2^32 a CRC32
     * can take, so the full checksum always fits.
     */
    private static final int CHECK_LEN = 6;

    private KeepCode() {}

    /** Decode result: either rules or a translation key ({@code error != null}). */
    public record Result(Map<String, Integer> rules, String error) {
        public boolean ok() { return error == null; }
        public static Result of(Map<String, Integer> rules) { return new Result(rules, null); }
        public static Result fail(String key) { return new Result(Map.of(), key); }
    }

    /** Encode rules as a share code. */
    public static String encode(Map<String, Integer> rules) {
        byte[] raw = payload(rules).getBytes(StandardCharsets.UTF_8);
        byte[] deflated = deflate(raw);
        // Very short payloads can grow once deflated, so they are sent raw; equal lengths also
        // stay raw.
        boolean useDeflate = deflated.length < raw.length;
        // The checksum covers the uncompressed text, so decode can only check it after inflating.
        return PREFIX + SEP + (useDeflate ? '1' : '0') + toBase62(useDeflate ? deflated : raw)
            + SEP + checksum(raw);
    }

    /** The canonical raw rule text that {@link #encode} compresses and {@link #decode} reverses. */
    private static String payload(Map<String, Integer> rules) {
        StringBuilder b = new StringBuilder();
        // Copying into a TreeMap sorts the ids, so the same rules always produce the same code
        // whatever the map's iteration order.
        for (Map.Entry<String, Integer> e : new TreeMap<>(rules).entrySet()) {
            if (b.length() > 0) b.append(';');
            String id = e.getKey();
            if (id.startsWith("minecraft:")) id = id.substring("minecraft:".length());
            b.append(id).append('=');
            // KEEP_ALL is written as "*" rather than its numeric value.
            b.append(e.getValue().intValue() == KeepRules.KEEP_ALL ? "*" : e.getValue());
        }
        return b.toString();
    }

    /** Decode a share code. Tolerates surrounding whitespace and line breaks. */
    public static Result decode(String text) {
        if (text == null) return Result.fail("sorted.keep_code.empty_clipboard");
        // All whitespace is removed, including inside the code, so a code wrapped across lines
        // still decodes.
        String token = text.replaceAll("\\s+", "");
        if (token.isEmpty()) return Result.fail("sorted.keep_code.empty_clipboard");
        if (!token.startsWith(PREFIX + SEP)) {
            return token.startsWith("SORTED-KEEP-")
                ? Result.fail("sorted.keep_code.other_version")
                : Result.fail("sorted.keep_code.not_a_code");
        }
        int lastSep = token.lastIndexOf(SEP);
        // Base62 digits contain no '-', so the last '-' starts the check. If it is the one right
        // after PREFIX (index 13, as in "SORTED-KEEP-1-0abc"), the code has no check part.
        if (lastSep <= PREFIX.length()) return Result.fail("sorted.keep_code.no_check");
        String body = token.substring(PREFIX.length() + 1, lastSep);
        String check = token.substring(lastSep + 1);
        // The body needs the compression flag plus at least one digit.
        if (body.length() < 2) return Result.fail("sorted.keep_code.empty");
        byte[] raw;
        try {
            byte[] decoded = fromBase62(body.substring(1));
            raw = body.charAt(0) == '1' ? inflate(decoded) : decoded;
        } catch (IllegalArgumentException | DataFormatException e) {
            return Result.fail("sorted.keep_code.damaged");
        }
        if (!checksum(raw).equalsIgnoreCase(check)) return Result.fail("sorted.keep_code.incomplete");
        Map<String, Integer> out = new LinkedHashMap<>();
        for (String part : new String(raw, StandardCharsets.UTF_8).split(";")) {
            if (part.isBlank()) continue;
            // Splitting at the last '=' keeps any '=' inside the id, and each pair is rebuilt in
            // the space-separated form KeepRules.parse takes. Parts without '=' are dropped.
            int eq = part.lastIndexOf('=');
            if (eq < 0) continue;
            out.putAll(KeepRules.parse(List.of(part.substring(0, eq) + " " + part.substring(eq + 1))));
        }
        return out.isEmpty() ? Result.fail("sorted.keep_code.no_rules") : Result.of(out);
    }

    private static String checksum(byte[] raw) {
        CRC32 crc = new CRC32();
        crc.update(raw);
        long v = crc.getValue();
        char[] out = new char[CHECK_LEN];
        // Digits are filled from the right, least significant first, so small values are
        // zero-padded; a CRC of 0 gives "000000".
        for (int i = CHECK_LEN - 1; i >= 0; i--) {
            out[i] = ALPHABET.charAt((int) (v % ALPHABET.length()));
            v /= ALPHABET.length();
        }
        return new String(out);
    }

    private static String toBase62(byte[] data) {
        // Without the marker, data {0, 5} would lose its leading zero inside the BigInteger;
        // framed as {1, 0, 5}, it survives. Empty data encodes as "1".
        byte[] framed = new byte[data.length + 1];
        framed[0] = 1; // marker byte keeps leading zero bytes meaningful
        System.arraycopy(data, 0, framed, 1, data.length);
        BigInteger n = new BigInteger(1, framed);
        StringBuilder b = new StringBuilder();
        while (n.signum() > 0) {
            BigInteger[] qr = n.divideAndRemainder(BASE);
            b.append(ALPHABET.charAt(qr[1].intValue()));
            n = qr[0];
        }
        return b.reverse().toString();
    }

    private static byte[] fromBase62(String s) {
        BigInteger n = BigInteger.ZERO;
        for (int i = 0; i < s.length(); i++) {
            int d = ALPHABET.indexOf(s.charAt(i));
            if (d < 0) throw new IllegalArgumentException("not a base-62 digit: " + s.charAt(i));
            n = n.multiply(BASE).add(BigInteger.valueOf(d));
        }
        // toByteArray may prepend a 0 sign byte, so zero bytes are skipped before the required
        // marker 1. An all-zero or empty digit string therefore fails with bad framing.
        byte[] framed = n.toByteArray();
        int at = 0;
        while (at < framed.length && framed[at] == 0) at++;
        if (at >= framed.length || framed[at] != 1) throw new IllegalArgumentException("bad framing");
        byte[] out = new byte[framed.length - at - 1];
        System.arraycopy(framed, at + 1, out, 0, out.length);
        return out;
    }

    private static byte[] deflate(byte[] raw) {
        // The true flag means raw deflate with no zlib header or trailer, which matches
        // Inflater(true) in inflate.
        Deflater d = new Deflater(Deflater.BEST_COMPRESSION, true);
        try {
            d.setInput(raw);
            d.finish();
            // The buffer is only a chunk, and the loop drains the output until the deflater
            // reports it is finished.
            byte[] buf = new byte[Math.max(64, raw.length + 64)];
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            while (!d.finished()) out.write(buf, 0, d.deflate(buf));
            return out.toByteArray();
        } finally {
            d.end();
        }
    }

    /** Inflate with a hard 64 KB cap so a hostile code cannot exhaust the heap. */
    private static byte[] inflate(byte[] packed) throws DataFormatException {
        Inflater i = new Inflater(true);
        try {
            i.setInput(packed);
            byte[] buf = new byte[1024];
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            while (!i.finished()) {
                int n = i.inflate(buf);
                // Truncated input would otherwise loop forever. It stops with partial output,
                // which then fails the CRC check in decode.
                if (n == 0 && (i.needsInput() || i.needsDictionary())) break;
                out.write(buf, 0, n);
                // The cap is checked after each 1 KB chunk, so at most about 65536 plus 1024 bytes
                // are held before the exception.
                if (out.size() > 65536) throw new DataFormatException("too large");
            }
            return out.toByteArray();
        } finally {
            i.end();
        }
    }
}
