// Stand-in for the notice service library (not available here): bytes as lowercase hex.
package jp.quatenex.common.android.notice.util.codec;

public class ByteUtils {
    public static String bytesToHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return hex.toString();
    }
}
