// Stand-in for the seal SDK's licence cipher (srvSeal.EncUtil). The cipher is native with the
// vendor's key, which isn't here, so the stand-in neither encrypts nor decrypts: every call fails,
// and the licence exchange built on it is refused.
package srvSeal;

public class EncUtil {
    public String encDataBase64(byte[] data) {
        throw new UnsupportedOperationException("seal cipher not available");
    }

    public byte[] decData(String data) {
        throw new UnsupportedOperationException("seal cipher not available");
    }
}
