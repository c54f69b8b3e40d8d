// Stand-in for the seal SDK's Base64 helper (srvSeal.Base64): real Base64 without line breaks.
package srvSeal;

public class Base64 {
    public static String encodeToString(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
    }
}
