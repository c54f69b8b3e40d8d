// Stand-in for the office server's old-password check and the client update server that the app's pages ask through its plugins.
package officeserver;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * validateOldPwd: code 200 when "formerpassword" (encoded by the app) is the signed-in user's
 * password. The update server (/update, data/update.json "lastversion", "apk"): validateversion
 * answers lastversion, msgcode (1 data incomplete, 4 update allowed, 5 no update) and the package's
 * address, AES-encrypted as hex with the key text the app shares.
 */
class AppPlugins {
    private static final String UPDATE_KEY = "cmp-shell-update";

    static void routes(OfficeServer server, String ctx, File dataDir) throws IOException {
        JsonObject update = OfficeState.read(new File(dataDir, "update.json")).getAsJsonObject();
        server.route("POST", ctx + "/rest/password/retrieve/validateOldPwd", server.signedIn(req -> {
            String sent = OfficeServer.appDecode(OfficeState.text(req.json().getAsJsonObject(), "formerpassword"));
            boolean same = sent != null && sent.equals(OfficeState.text(req.session.user, "password"));
            return same ? OfficeServer.Reply.ok("200", "success", null) : OfficeServer.Reply.ok("1001", "原密码错误", null);
        }));
        server.route("GET", "/update/validateversion", req -> {
            String client = req.query.get("clientversion");
            String last = OfficeState.text(update, "lastversion");
            JsonObject body = new JsonObject();
            body.addProperty("lastversion", last);
            body.addProperty("msgcode", client == null || client.isEmpty() ? 1 : compare(client, last) < 0 ? 4 : 5);
            body.addProperty("downloadurl", encrypt("http://" + req.header("Host") + "/update/" + OfficeState.text(update, "apk")));
            return OfficeServer.Reply.json(200, body);
        });
    }

    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static String encrypt(String text) throws Exception {
        byte[] key = new byte[16];
        System.arraycopy(MessageDigest.getInstance("SHA-256").digest(UPDATE_KEY.getBytes(StandardCharsets.UTF_8)), 0, key, 0, 16);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        StringBuilder hex = new StringBuilder();
        for (byte b : cipher.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
