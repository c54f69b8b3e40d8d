// Stand-in for the office server's sign-in services beside the password sign-in: SMS codes with a picture code, device binding requests, the paperless-meeting device sign-in, the organisation directory, app state reports and the offline address book.
package officeserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Sign-in around the password: a picture code (a PNG of four digits, tied to its CAPTCHA cookie),
 * SMS codes for a user's phone (kept here and printed, as no SMS gateway is run: smsCode() reads
 * them), device binding requests, paperless-meeting devices (bound with a meeting QR code; the
 * device then signs in as the first user of its unit), the organisation directory (server.json
 * "orgCode" names this server), the app's wake-up, hide and log reports, and each user's offline
 * address book (the other users).
 */
class SignIn {
    /** method, path ({ctx} = context path), and "open" when no session is needed. */
    static final String[][] ROUTES = {
            {"GET", "{ctx}/rest/phoneLogin/phoneCode/isCanShowPhoneLogin", "open"},
            {"POST", "{ctx}/rest/phoneLogin/phoneCode/isPhoneCanUse", "open"},
            {"GET", "{ctx}/rest/authentication/captcha", "open"},
            {"POST", "{ctx}/rest/phoneLogin/phoneCode/getPhoneCode", "open"},
            {"POST", "{ctx}/rest/m3/security/device/apply", "open"},
            {"POST", "/api/org/domain", "open"},
            {"GET", "{ctx}/login/sso", "open"},
            {"GET", "{ctx}/rest/paperlessAnonymousResource/mainCheckDevice", "open"},
            {"POST", "{ctx}/rest/paperlessMeetingResource/device/save", "open"},
            {"POST", "{ctx}/rest/m3/statistics/wakeUp", ""},
            {"POST", "{ctx}/rest/m3/statistics/hide", ""},
            {"POST", "{ctx}/rest/m3/common/applog", ""},
            {"GET", "{ctx}/rest/m3/contacts/offline/members", ""},
            {"GET", "{ctx}/rest/m3/appManager/clientVersion", "open"},
            {"GET", "{ctx}/rest/paperlessAnonymousResource/getConfigInfo", "open"},
    };
    private static final long CODE_MILLIS = 5 * 60 * 1000L;

    private final OfficeState state;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> captchas = new ConcurrentHashMap<>();
    private final Map<String, String[]> smsCodes = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> devices = new ConcurrentHashMap<>();
    final List<JsonObject> reports = new ArrayList<>();
    volatile String lastCaptcha;

    SignIn(OfficeState state) {
        this.state = state;
    }

    /** The last SMS code sent to the phone, or null. */
    String smsCode(String phone) {
        String[] code = smsCodes.get(phone);
        return code == null ? null : code[0];
    }

    OfficeServer.Reply handle(OfficeServer.Req req) throws IOException {
        String path = req.path;
        JsonObject body = "POST".equals(req.method) && req.json().isJsonObject() ? req.json().getAsJsonObject() : new JsonObject();
        if (path.endsWith("/isCanShowPhoneLogin")) {
            return OfficeServer.Reply.ok("200", "success", null);
        } else if (path.endsWith("/isPhoneCanUse")) {
            int users = usersWithPhone(OfficeState.text(body, "phoneNumber")).size();
            return users == 1 ? OfficeServer.Reply.ok("0", "success", null)
                    : OfficeServer.Reply.ok(users == 0 ? "1" : "2", users == 0 ? "手机号未绑定账号" : "手机号绑定了多个账号", null);
        } else if (path.endsWith("/captcha")) {
            return captcha();
        } else if (path.endsWith("/getPhoneCode")) {
            return phoneCode(req, body);
        } else if (path.endsWith("/device/apply")) {
            synchronized (reports) {
                reports.add(body);
            }
            JsonObject data = new JsonObject();
            data.addProperty("successFlag", true);
            data.addProperty("resultMessage", "设备绑定申请已提交，请等待管理员审核");
            return OfficeServer.Reply.ok("200", "success", data);
        } else if (path.endsWith("/org/domain")) {
            String orgCode = OfficeState.text(state.server, "orgCode");
            if (orgCode == null || !orgCode.equals(OfficeState.text(body, "productCode"))) {
                return OfficeServer.Reply.ok("404", "组织码不存在", null);
            }
            JsonObject data = new JsonObject();
            data.addProperty("domain", "http://" + req.header("Host") + state.contextPath);
            return OfficeServer.Reply.ok("200", "success", data);
        } else if (path.endsWith("/login/sso")) {
            OfficeServer.Reply reply = new OfficeServer.Reply();
            reply.type = "text/plain;charset=utf-8";
            reply.body = (deviceUser(req.query.get("ticket")) != null ? "SSOOK" : "SSOFAIL").getBytes("UTF-8");
            return reply;
        } else if (path.endsWith("/mainCheckDevice")) {
            JsonObject device = devices.get(String.valueOf(req.query.get("deviceCode")));
            JsonObject user = device == null ? null : unitUser(OfficeState.text(device, "unitId"));
            if (user == null) {
                return OfficeServer.Reply.ok("1", "设备未绑定", null);
            }
            JsonObject data = new JsonObject();
            data.add("user", member(user, "loginName", "id", "name"));
            data.addProperty("directLoadMeetH5page", state.server.has("pmMeetingPage")
                    ? OfficeState.text(state.server, "pmMeetingPage") : "http://meeting.m3.cmp/v/layout/index.html");
            return OfficeServer.Reply.ok("0", "success", data);
        } else if (path.endsWith("/device/save")) {
            String code = OfficeServer.appDecode(OfficeState.text(body, "code"));
            if (code == null || unitUser(OfficeState.text(body, "unitId")) == null) {
                return OfficeServer.Reply.ok("1", "设备信息不完整", null);
            }
            devices.put(code, body);
            return OfficeServer.Reply.ok("0", "success", new com.google.gson.JsonPrimitive("ok"));
        } else if (path.endsWith("/getConfigInfo")) {
            // a meeting device's settings: server.json "pmConfig" (none: the defaults)
            return OfficeServer.Reply.ok("0", "success", state.server.has("pmConfig") ? state.server.get("pmConfig") : new JsonObject());
        } else if (path.endsWith("/clientVersion")) {
            // the newest client: server.json "client" {version, upgradeStrategy (1 forced), downloadPageUrl}
            return OfficeServer.Reply.ok("0", "success", state.server.get("client"));
        } else if (path.endsWith("/contacts/offline/members")) {
            JsonArray people = new JsonArray();
            for (JsonObject user : state.users) {
                JsonObject person = member(user, "id", "name", "departmentId");
                person.addProperty("mobilePhone", OfficeState.text(user, "phone"));
                person.addProperty("nameSpell", OfficeState.text(user, "loginName"));
                people.add(person);
            }
            return OfficeServer.Reply.ok("200", "success", people);
        }
        JsonObject report = body.deepCopy();
        report.addProperty("path", path.substring(path.lastIndexOf('/') + 1));
        report.add("userId", req.session.user.get("id"));
        synchronized (reports) {
            reports.add(report);
        }
        JsonObject data = new JsonObject();
        data.addProperty("time", System.currentTimeMillis());
        return OfficeServer.Reply.ok("200", "success", data);
    }

    private OfficeServer.Reply captcha() throws IOException {
        String code = String.valueOf(1000 + random.nextInt(9000));
        String id = Long.toHexString(random.nextLong());
        captchas.put(id, code);
        lastCaptcha = code;
        BufferedImage image = new BufferedImage(96, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 96, 40);
        g.setColor(Color.DARK_GRAY);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 26));
        g.drawString(code, 14, 30);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        OfficeServer.Reply reply = new OfficeServer.Reply();
        reply.type = "image/png";
        reply.body = png.toByteArray();
        reply.headers.put("Set-Cookie", "CAPTCHA=" + id + "; Path=/");
        return reply;
    }

    /** Sends a code to the user's phone; with a CAPTCHA cookie, only for its picture's code. */
    private OfficeServer.Reply phoneCode(OfficeServer.Req req, JsonObject body) {
        String captchaId = req.cookie("CAPTCHA");
        if (captchaId != null) {
            String expected = captchas.remove(captchaId);
            if (expected == null || !expected.equals(OfficeState.text(body, "verifyCode"))) {
                return OfficeServer.Reply.ok("7", "图形验证码错误", null);
            }
        }
        String phone = OfficeState.text(body, "phoneNumber");
        List<JsonObject> users = usersWithPhone(phone);
        if (users.size() != 1) {
            return OfficeServer.Reply.ok(users.isEmpty() ? "1" : "2", users.isEmpty() ? "手机号未绑定账号" : "手机号绑定了多个账号", null);
        }
        String code = String.valueOf(100000 + random.nextInt(900000));
        smsCodes.put(phone, new String[]{code, String.valueOf(System.currentTimeMillis() + CODE_MILLIS)});
        // Unlike a real phone sign-in, which texts the code to the phone, this stub only prints
        // the code to standard output and keeps it for smsCode() and smsUser(); nothing is sent to
        // the phone.
        System.out.println("SMS to " + phone + ": " + code);
        return OfficeServer.Reply.ok("0", "success", null);
    }

    /** The user whose phone got this SMS code (used once), or null. */
    JsonObject smsUser(String phone, String code) {
        String[] sent = phone == null ? null : smsCodes.get(phone);
        if (sent == null || !sent[0].equals(code) || Long.parseLong(sent[1]) < System.currentTimeMillis()) {
            return null;
        }
        smsCodes.remove(phone);
        return usersWithPhone(phone).get(0);
    }

    /** The user a bound meeting device signs in as, from its ticket "m3" + encoded "uuid#pm#time". */
    JsonObject deviceUser(String ticket) {
        if (ticket == null || !ticket.startsWith("m3")) {
            return null;
        }
        String plain = OfficeServer.appDecode(ticket.substring(2));
        JsonObject device = plain == null ? null : devices.get(plain.split("#pm#")[0]);
        return device == null ? null : unitUser(OfficeState.text(device, "unitId"));
    }

    private JsonObject unitUser(String unitId) {
        for (JsonObject user : state.users) {
            if (unitId != null && unitId.equals(OfficeState.text(user, "accountId"))) {
                return user;
            }
        }
        return null;
    }

    List<JsonObject> usersWithPhone(String phone) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject user : state.users) {
            if (phone != null && phone.equals(OfficeState.text(user, "phone"))) {
                found.add(user);
            }
        }
        return found;
    }

    private static JsonObject member(JsonObject user, String... keys) {
        JsonObject member = new JsonObject();
        for (String key : keys) {
            if (user.has(key)) {
                member.add(key, user.get(key));
            }
        }
        return member;
    }
}
