/*
 * Computes the SHA-1 digest of a string's UTF-8 bytes and returns it as uppercase hexadecimal, 40
 * characters for the 20-byte digest.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Sha1Util {

    private final static char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    Sha1Util() {

    }

    /**
     * byte数组转16进制
     */
    private static String toHex(byte[] bytes) {
        // new一个字符数组，这个就是用来组成结果字符串的（解释一下：一个byte是八位二进制，也就是2位十六进制字符（2的8次方等于16的2次方））
        char[] buf = new char[bytes.length * 2];
        // 一个循环走下来就可以得到所有的的十六进制数的值，细节实在是自己体会。
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xff turns a negative byte into 0 to 255; for example -1 becomes 255,
            // which gives the digits F and F.
            int val = bytes[i] & 0xff;
            buf[i * 2] = HEX_DIGITS[val >>> 4];
            buf[i * 2 + 1] = HEX_DIGITS[val & 0xf];
        }
        return new String(buf);
    }


    /**
     *
     * sha1加密
     *
     * @param str
     *            明文
     * @return 密文
     */
    public static String sha1(String str) {
        MessageDigest digest;
        // Stays null if SHA-1 or UTF-8 is unavailable, because both exceptions are only printed; a
        // null str throws NullPointerException.
        String s = null;
        try {
            digest = MessageDigest.getInstance("SHA-1");
            byte[] bytes = str.getBytes("UTF-8");
            digest.update(bytes, 0, bytes.length);
            bytes = digest.digest();
            s = toHex(bytes);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return s;

    }
}
