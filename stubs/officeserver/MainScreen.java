// Stand-in for the office server's main-screen services (portal and nav, default tab, statistics, device binding, greetings, share settings, instant meetings, quick entries, Wi-Fi attendance).
package officeserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What the main screen asks the server, answered from data/main.json: the config (print on, the reader's code) and
 * the portals with their bottom and "more" navs (each user's chosen default tab kept in memory), app-click counts, the
 * devices bound to users, greetings and their pictures (data/main/<id>.png), share settings,
 * instant meetings (a number is handed out; no meeting service is run), the message list's quick
 * entries, Wi-Fi attendance (the networks in attendanceWifi sign the user in once a day), the
 * user's last reported position, calendar events and chat group boards.
 */
class MainScreen {
    /** method, path ({ctx} = context path; "/*" = prefix), and "open" when no session is needed. */
    static final String[][] ROUTES = {
            {"GET", "{ctx}/rest/m3/config/getConfigInfo", ""},
            {"GET", "{ctx}/rest/m3/navbar/getNavBarList", ""},
            {"POST", "/seeyon/rest/m3/navbar/customNavBarIndex", ""},
            {"POST", "/seeyon/rest/m3/statistics/appClick", ""},
            {"POST", "{ctx}/rest/m3/security/device/bind", ""},
            {"GET", "{ctx}/rest/greeting/getGreeting/*", ""},
            {"GET", "{ctx}/rest/commonImage/showImage", "open"},
            {"GET", "{ctx}/rest/m3/greeting/share/image", ""},
            {"GET", "{ctx}/rest/shareRecord/settings", ""},
            {"GET", "{ctx}/rest/instantMeeting/isOpen", ""},
            {"POST", "{ctx}/rest/instantMeeting/create", ""},
            {"GET", "{ctx}/rest/m3/message/quickEnter", ""},
            {"GET", "{ctx}/rest/attendance/wifiSign", ""},
            {"POST", "{ctx}/rest/m3/location/update", ""},
            {"GET", "{ctx}/rest/m3/calendar/events", ""},
            {"GET", "{ctx}/rest/uc/rong/groups/board/*", ""},
    };

    private final JsonObject data;
    private final File images;
    private final Map<String, String> defaultTabs = new ConcurrentHashMap<>();
    private final Map<String, Integer> clicks = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> devices = new ConcurrentHashMap<>();
    private final Map<String, String> signedDays = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> positions = new ConcurrentHashMap<>();
    private final Random random = new Random();

    MainScreen(File dataDir) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(new File(dataDir, "main.json").toPath()), "UTF-8")).getAsJsonObject();
        images = new File(dataDir, "main");
    }

    OfficeServer.Reply handle(OfficeServer.Req req) throws IOException {
        String path = req.path;
        String user = req.session == null ? "" : OfficeState.text(req.session.user, "id");
        if (path.endsWith("/getConfigInfo")) {
            JsonObject config = new JsonObject();
            config.add("config", data.get("config"));
            config.add("ofdConfig", data.get("ofdConfig"));
            config.add("portal", portals(user));
            return OfficeServer.Reply.ok("200", "success", config);
        } else if (path.endsWith("/getNavBarList")) {
            return OfficeServer.Reply.ok("200", "success", portals(user).get(0).getAsJsonObject().get("navBar"));
        } else if (path.endsWith("/customNavBarIndex")) {
            JsonObject body = req.json().getAsJsonObject();
            String appKey = OfficeState.text(body, "indexAppKey");
            if (appKey == null || appKey.isEmpty()) {
                return OfficeServer.Reply.error(400, "400", "indexAppKey 不能为空");
            }
            defaultTabs.put(user + "/" + OfficeState.text(body, "portalID"), appKey);
            return OfficeServer.Reply.ok("200", "success", null);
        } else if (path.endsWith("/appClick")) {
            clicks.merge(user + "/" + OfficeState.text(req.json().getAsJsonObject(), "appId"), 1, Integer::sum);
            return OfficeServer.Reply.ok("200", "success", null);
        } else if (path.endsWith("/device/bind")) {
            JsonObject body = req.json().getAsJsonObject();
            if (OfficeState.text(body, "clientNum") == null) {
                return OfficeServer.Reply.error(400, "400", "缺少设备号");
            }
            devices.put(user, body);
            return OfficeServer.Reply.ok("200", "设备绑定成功", null);
        } else if (path.contains("/getGreeting/")) {
            JsonElement greeting = data.getAsJsonObject("greetings").get(req.tail);
            return greeting == null ? OfficeServer.Reply.error(404, "404", "没有这个问候")
                    : OfficeServer.Reply.ok("200", "success", greeting);
        } else if (path.endsWith("/showImage") || path.endsWith("/share/image")) {
            String id = path.endsWith("/showImage") ? req.query.get("id") : OfficeState.text(
                    data.getAsJsonObject("greetings").getAsJsonObject(String.valueOf(req.query.get("greetingId"))), "mobileImgUrl");
            File image = new File(images, id + ".png");
            if (id == null || !image.getParentFile().equals(images) || !image.isFile()) {
                return OfficeServer.Reply.error(404, "404", "没有这个图片");
            }
            OfficeServer.Reply reply = new OfficeServer.Reply();
            reply.type = "image/png";
            reply.body = Files.readAllBytes(image.toPath());
            return reply;
        } else if (path.endsWith("/shareRecord/settings")) {
            return OfficeServer.Reply.json(200, data.getAsJsonObject("shareSettings"));
        } else if (path.endsWith("/instantMeeting/isOpen")) {
            return OfficeServer.Reply.ok("200", "success", data.get("instantMeetingOpen"));
        } else if (path.endsWith("/instantMeeting/create")) {
            JsonObject meeting = new JsonObject();
            meeting.addProperty("meetingNum", String.valueOf(100000000 + random.nextInt(900000000)));
            meeting.addProperty("meetingPassword", "");
            meeting.addProperty("meetingUrl", "");
            meeting.addProperty("createId", user);
            meeting.addProperty("createName", OfficeState.text(req.session.user, "name"));
            return OfficeServer.Reply.ok("200", "success", meeting);
        } else if (path.endsWith("/quickEnter")) {
            return OfficeServer.Reply.ok("200", "success", data.get("quickEnter"));
        } else if (path.endsWith("/wifiSign")) {
            String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            JsonObject sign = null;
            String ssid = String.valueOf(req.query.get("ssid")).replace("\"", "");
            if (data.getAsJsonArray("attendanceWifi").contains(new com.google.gson.JsonPrimitive(ssid))
                    && !day.equals(signedDays.put(user, day))) {
                sign = new JsonObject();
                sign.addProperty("signType", new Date().getHours() < 12 ? 1 : 2);
                sign.addProperty("signTime", new SimpleDateFormat("HH:mm").format(new Date()));
            }
            return OfficeServer.Reply.ok("200", "success", sign);
        } else if (path.endsWith("/location/update")) {
            positions.put(user, req.json().getAsJsonObject());
            return OfficeServer.Reply.ok("200", "success", null);
        } else if (path.endsWith("/calendar/events")) {
            long from = Long.parseLong(req.query.getOrDefault("from", "0"));
            JsonArray events = new JsonArray();
            for (JsonElement event : data.getAsJsonArray("calendarEvents")) {
                if (event.getAsJsonObject().get("beginDate").getAsLong() >= from) {
                    events.add(event);
                }
            }
            return OfficeServer.Reply.ok("200", "success", events);
        } else {
            return OfficeServer.Reply.ok("200", "success", data.getAsJsonArray("groupBoards"));
        }
    }

    /** The portals with the user's chosen default tabs. */
    JsonArray portals(String user) {
        JsonArray portals = data.getAsJsonArray("portal").deepCopy();
        for (JsonElement portal : portals) {
            String chosen = defaultTabs.get(user + "/" + OfficeState.text(portal.getAsJsonObject(), "portalID"));
            if (chosen != null) {
                portal.getAsJsonObject().addProperty("indexAppKey", chosen);
            }
        }
        return portals;
    }

    /** How often the user clicked the app (for tests and support). */
    int clicks(String userId, String appId) {
        return clicks.getOrDefault(userId + "/" + appId, 0);
    }

    /** The device bound to the user, null for none. */
    JsonObject device(String userId) {
        return devices.get(userId);
    }
}
