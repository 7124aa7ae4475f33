package codec;

import android.util.Base64;

/**
 * Turns bytes into a Base64 string that can travel as text, and back.
 */
public final class ByteStringCodec {

    public static String encode(byte[] bytes) {
        // NO_WRAP keeps the text on one line, and decode must use the same flag.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static byte[] decode(String string) {
        return Base64.decode(string, Base64.NO_WRAP);
    }
}
