// Stand-in for the legacy Base64 encoder (Decoder.BASE64Encoder): real Base64 in the old sun.misc
// layout, a line break after every 76 characters (57 bytes) of output.
package Decoder;

import android.util.Base64;

public class BASE64Encoder {
    private static final int BYTES_PER_LINE = 57;

    public String encode(byte[] data) {
        StringBuilder out = new StringBuilder();
        for (int start = 0; start < data.length; start += BYTES_PER_LINE) {
            int count = Math.min(BYTES_PER_LINE, data.length - start);
            out.append(Base64.encodeToString(data, start, count, Base64.NO_WRAP));
            if (count == BYTES_PER_LINE) {
                out.append('\n');
            }
        }
        return out.toString();
    }
}
