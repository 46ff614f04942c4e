/*
 * Stand-in for the vendor's reader/printer SDK (stubs/sdk, compiled into the app where the
 * vendor's jar would sit): the hex and bit conversions that Printer and CardWithBYL call.
 */
package com.rscja.utility;

public class StringUtility {

    public static final String TAG = "DeviceAPI_";
    public static final boolean DEBUG = false;

    public static String bytes2HexString(byte[] src) {
        return bytes2HexString(src, src.length);
    }

    /**
     * Upper-case hex of the first size bytes, two digits a byte, no separators.
     */
    public static String bytes2HexString(byte[] src, int size) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < size && i < src.length; i++) {
            sb.append(byte2HexString(src[i]));
        }
        return sb.toString();
    }

    public static String byte2HexString(byte src) {
        return String.format("%02X", src & 0xFF);
    }

    /**
     * Two hex digits a byte; an odd count is read as if a leading 0 stood before it.
     */
    public static byte[] hexString2Bytes(String hex) {
        char[] chars = hexString2Chars(hex);
        byte[] bytes = new byte[chars.length];
        for (int i = 0; i < chars.length; i++) {
            bytes[i] = (byte) chars[i];
        }
        return bytes;
    }

    /**
     * Like hexString2Bytes, each byte's value (0 to 255) held in a char.
     */
    public static char[] hexString2Chars(String hex) {
        if (hex.length() % 2 != 0) {
            hex = "0" + hex;
        }
        char[] chars = new char[hex.length() / 2];
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return chars;
    }

    /**
     * The bytes as one unsigned big-endian number.
     */
    public static long byteArrayTolong(byte[] bytes) {
        long value = 0;
        for (byte b : bytes) {
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }

    /**
     * A string of 8 bits, most significant first, as one byte.
     */
    public static byte BitToByte(String bits) {
        return (byte) Integer.parseInt(bits, 2);
    }

    public static boolean isDecimal(String text) {
        return text != null && text.matches("[0-9]+");
    }
}
