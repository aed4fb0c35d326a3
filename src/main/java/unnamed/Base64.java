/*
 * Converts bytes to base64 text and back. encode packs each three bytes into one 24-bit number and
 * writes it as four digits, padding a short last group with '='. decode builds up six bits per
 * digit and writes out a byte whenever eight are held.
 */
package unnamed;

/**
 * Base64 (RFC 4648, with padding) of the pictures that travel in XML elements.
 */
public class Base64 {

    static final String DIGITS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    public static String encode(byte[] data, int offset, int length) {
        StringBuffer sb = new StringBuffer((length + 2) / 3 * 4);
        for (int i = offset; i < offset + length; i += 3) {
            int n = (data[i] & 0xff) << 16;
            // With one byte left, only its high bits are set and two '=' follow; for example, 0x4D
            // gives TQ==.
            int left = offset + length - i;
            if (left > 1) n |= (data[i + 1] & 0xff) << 8;
            if (left > 2) n |= data[i + 2] & 0xff;
            sb.append(DIGITS.charAt(n >> 18 & 63)).append(DIGITS.charAt(n >> 12 & 63));
            sb.append(left > 1 ? DIGITS.charAt(n >> 6 & 63) : '=').append(left > 2 ? DIGITS.charAt(n & 63) : '=');
        }
        return sb.toString();
    }

    /** Skips characters that are no digits (line breaks, spaces) and stops at the padding. */
    public static byte[] decode(String text) {
        // Four characters hold at most three bytes, so this is an upper bound, and the result is
        // trimmed to count.
        byte[] out = new byte[text.length() * 3 / 4];
        int count = 0;
        int n = 0;
        int bits = 0;
        for (int i = 0; i < text.length() && text.charAt(i) != '='; i++) {
            int digit = DIGITS.indexOf(text.charAt(i));
            if (digit == -1) continue;
            n = n << 6 | digit;
            bits += 6;
            if (bits >= 8) {
                bits -= 8;
                // n keeps older bits above the shift, but the byte cast drops them.
                out[count++] = (byte) (n >> bits);
            }
        }
        byte[] data = new byte[count];
        System.arraycopy(out, 0, data, 0, count);
        return data;
    }
}
