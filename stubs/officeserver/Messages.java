// Stand-in for the office server's message and chat (UC) services: the message list, groups and members, chat settings, cards, smart messages and push settings, from data/messages.json.
package officeserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * messages.json holds the office messages by class (each message for one user, or all), the chat
 * groups (members, department or not, file and video rights), the users' other signed-in
 * clients (onlineDev), sensitive words, the quick-process buttons of cards by app and the smart
 * messages. Read marks, chat remind settings, push settings, registered devices and sent cards
 * are kept in memory. The list answers code 304 while the client's identifier is the user's
 * current list version.
 */
public class Messages {
    private final JsonObject data;
    private final List<JsonObject> users;
    private final Map<String, Set<String>> read = new ConcurrentHashMap<>();
    private final Map<String, Integer> versions = new ConcurrentHashMap<>();
    private final Set<String> greeted = ConcurrentHashMap.newKeySet();
    private final Map<String, JsonObject> reminds = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> pushSettings = new ConcurrentHashMap<>();
    /** Registered push devices and sent cards, as received. */
    public final List<JsonObject> devices = new CopyOnWriteArrayList<>();
    public final List<JsonObject> cards = new CopyOnWriteArrayList<>();

    Messages(File dataDir, List<JsonObject> users) throws IOException {
        this.data = OfficeState.read(new File(dataDir, "messages.json")).getAsJsonObject();
        this.users = users;
    }

    void routes(OfficeServer server, String ctx) {
        server.route("GET", "/mobile_portal/api/message/classification", server.signedIn(this::classification));
        server.route("GET", ctx + "/rest/m3/message/classification", server.signedIn(this::classification));
        server.route("POST", ctx + "/rest/m3/message/classification/read", server.signedIn(this::markRead));
        server.route("GET", ctx + "/rest/uc/rong/users/*", server.signedIn(req -> ok(user(req.tail))));
        server.route("GET", ctx + "/rest/uc/rong/groups/*", server.signedIn(this::group));
        server.route("POST", ctx + "/rest/uc/rong/groups/joinforqr", server.signedIn(this::join));
        server.route("GET", ctx + "/rest/uc/rong/file/permission", server.signedIn(this::filePermission));
        server.route("POST", ctx + "/rest/m3/individual/zx/getGroupAuth", server.signedIn(this::groupAuth));
        server.route("GET", ctx + "/rest/uc/rong/video/*", server.signedIn(this::video));
        server.route("GET", ctx + "/rest/uc/rong/onlineStatus/*", server.signedIn(this::onlineStatus));
        server.route("GET", ctx + "/rest/uc/rong/messageRemind", server.signedIn(req -> ok(remindList(req))));
        server.route("POST", ctx + "/rest/uc/rong/messageRemind", server.signedIn(this::setRemind));
        server.route("GET", ctx + "/rest/uc/rong/sensitiveWords", server.signedIn(req -> ok(data.get("sensitiveWords"))));
        // Nothing is removed in this stub; any attachment path answers success, while the office
        // server deletes the named attachment.
        server.route("GET", ctx + "/rest/attachment/removeFile/*", server.signedIn(req -> ok(null)));
        server.route("GET", ctx + "/uc/rest.do", server.signedIn(req -> ok(null)));
        server.route("POST", ctx + "/rest/m3/card/send", server.signedIn(this::sendCard));
        server.route("GET", ctx + "/rest/m3/card/quickProcess", server.signedIn(this::quickProcessList));
        server.route("POST", ctx + "/rest/m3/card/quickProcess", server.signedIn(this::quickProcess));
        server.route("POST", ctx + "/rest/xiaozhi/obtainMessage", server.signedIn(this::smartMessages));
        server.route("GET", ctx + "/rest/xiaozhi/messageConfig", server.signedIn(req -> ok(data.get("smartMessageConfig"))));
        server.route("GET", ctx + "/rest/xiaozhi/auth", server.signedIn(req -> ok(data.get("smartMessageAuth"))));
        server.route("GET", ctx + "/rest/m3/config/user/new/message/settings", server.signedIn(req -> ok(pushSettings(req))));
        server.route("POST", ctx + "/rest/m3/config/user/new/message/setting", server.signedIn(this::setPushSetting));
        server.route("GET", ctx + "/rest/pns/setting/get/*", server.signedIn(this::oldPushSettings));
        server.route("POST", "/mobile_portal/api/pns/device/register", server.signedIn(this::register));
        server.route("POST", ctx + "/rest/pns/device/register", server.signedIn(this::register));
    }

    private static String me(OfficeServer.Req req) {
        return OfficeState.text(req.session.user, "id");
    }

    private static OfficeServer.Reply ok(JsonElement data) {
        return OfficeServer.Reply.ok("200", "success", data);
    }

    // ------------------------------------------------------------ the message list

    /** The user's message classes: unread count and latest message of each; 304 when unchanged. */
    private OfficeServer.Reply classification(OfficeServer.Req req) {
        String me = me(req);
        String version = String.valueOf(versions.getOrDefault(me, 1));
        JsonObject body = new JsonObject();
        body.addProperty("identifier", version);
        JsonObject onlineDev = data.getAsJsonObject("onlineDev");
        body.addProperty("onlineDev", onlineDev.has(me) ? onlineDev.get(me).getAsString() : "");
        if (version.equals(req.query.get("identifier"))) {
            body.addProperty("code", "304");
            return OfficeServer.Reply.json(200, body);
        }
        body.addProperty("code", "200");
        body.add("greeting", greeted.add(req.session.id) ? data.get("greeting") : new JsonArray());
        JsonArray list = new JsonArray();
        Set<String> readIds = read.getOrDefault(me, ConcurrentHashMap.newKeySet());
        for (JsonElement element : data.getAsJsonArray("classes")) {
            JsonObject cls = element.getAsJsonObject();
            JsonObject latest = null;
            int unread = 0;
            for (JsonElement m : cls.getAsJsonArray("messages")) {
                JsonObject message = m.getAsJsonObject();
                String to = OfficeState.text(message, "userId");
                if (to != null && !to.equals(me)) {
                    continue;
                }
                boolean isRead = readIds.contains(OfficeState.text(message, "messageId"));
                unread += isRead ? 0 : 1;
                if (latest == null || message.get("createTime").getAsLong() > latest.get("createTime").getAsLong()) {
                    latest = message.deepCopy();
                    latest.addProperty("status", isRead ? "read" : "unread");
                }
            }
            if (latest == null) {
                continue;
            }
            latest.remove("userId");
            latest.add("appId", cls.get("appId"));
            latest.add("messageClassify", cls.get("messageClassify"));
            JsonObject item = new JsonObject();
            for (String key : new String[]{"messageClassify", "appId", "appName", "iconUrl", "subType", "remind"}) {
                if (cls.has(key)) {
                    item.add(key, cls.get(key));
                }
            }
            item.addProperty("unreadCount", unread);
            item.add("latestMessage", latest);
            list.add(item);
        }
        body.add("data", list);
        return OfficeServer.Reply.json(200, body);
    }

    /** Marks all of a class's messages of the user read. */
    private OfficeServer.Reply markRead(OfficeServer.Req req) {
        String me = me(req);
        String classify = OfficeState.text(req.json().getAsJsonObject(), "messageClassify");
        Set<String> readIds = read.computeIfAbsent(me, k -> ConcurrentHashMap.newKeySet());
        for (JsonElement element : data.getAsJsonArray("classes")) {
            JsonObject cls = element.getAsJsonObject();
            if (cls.get("messageClassify").getAsString().equals(classify)) {
                for (JsonElement m : cls.getAsJsonArray("messages")) {
                    readIds.add(m.getAsJsonObject().get("messageId").getAsString());
                }
            }
        }
        versions.merge(me, 2, (a, b) -> a + 1);
        return ok(null);
    }

    // ------------------------------------------------------------ users and groups

    /** {"id", "name", "portrait"} of a user, or null. */
    private JsonObject user(String id) {
        for (JsonObject user : users) {
            if (id.equals(OfficeState.text(user, "id"))) {
                JsonObject info = new JsonObject();
                info.addProperty("id", id);
                info.add("name", user.get("name"));
                info.addProperty("portrait", "");
                return info;
            }
        }
        return null;
    }

    private JsonObject group(String id) {
        for (JsonElement group : data.getAsJsonArray("groups")) {
            if (id.equals(OfficeState.text(group.getAsJsonObject(), "id"))) {
                return group.getAsJsonObject();
            }
        }
        return null;
    }

    /** {id}, {id}/members, {id}/member/{userId}, {id}/showPostName. */
    private OfficeServer.Reply group(OfficeServer.Req req) {
        String[] parts = req.tail.split("/");
        JsonObject group = group(parts[0]);
        if (group == null) {
            return OfficeServer.Reply.ok("404", "群组不存在", null);
        }
        JsonArray memberIds = group.getAsJsonArray("members");
        if (parts.length == 1) {
            JsonObject info = new JsonObject();
            info.add("id", group.get("id"));
            info.add("name", group.get("name"));
            info.add("type", group.get("type"));
            return ok(info);
        }
        switch (parts[1]) {
            case "members":
                JsonArray members = new JsonArray();
                for (JsonElement memberId : memberIds) {
                    JsonObject user = user(memberId.getAsString());
                    if (user != null) {
                        members.add(user);
                    }
                }
                return ok(members);
            case "member":
                if (parts.length < 3 || !memberIds.contains(new JsonPrimitive(parts[2]))) {
                    return OfficeServer.Reply.ok("-1111", "不在群组中", null);
                }
                JsonObject member = new JsonObject();
                member.addProperty("mc", String.valueOf(memberIds.size()));
                return ok(member);
            default:
                return ok(group.has("showPostName") ? group.get("showPostName") : new JsonPrimitive("1"));
        }
    }

    /** Joins the user to the group of a shared code: 200, or 6031 when already a member. */
    private OfficeServer.Reply join(OfficeServer.Req req) {
        JsonObject group = group(OfficeState.text(req.json().getAsJsonObject(), "groupId"));
        if (group == null) {
            return OfficeServer.Reply.ok("500", "群组不存在", null);
        }
        JsonObject body = new JsonObject();
        body.addProperty("groupName", group.get("name").getAsString());
        synchronized (group) {
            JsonArray members = group.getAsJsonArray("members");
            boolean member = members.contains(new JsonPrimitive(me(req)));
            if (!member) {
                members.add(me(req));
            }
            body.addProperty("code", member ? "6031" : "200");
        }
        return OfficeServer.Reply.json(200, body);
    }

    /** A group's rights from its settings; a private chat may always send and receive files. */
    private boolean right(String groupId, String key) {
        JsonObject group = groupId == null ? null : group(groupId);
        return group == null || !group.has(key) || group.get(key).getAsBoolean();
    }

    private OfficeServer.Reply filePermission(OfficeServer.Req req) {
        String id = "group".equals(req.query.get("conversationType")) ? req.query.get("targetId") : null;
        JsonObject rights = new JsonObject();
        rights.addProperty("sendfile", right(id, "sendfile"));
        rights.addProperty("receivefile", right(id, "receivefile"));
        return ok(rights);
    }

    private OfficeServer.Reply groupAuth(OfficeServer.Req req) {
        String id = OfficeState.text(req.json().getAsJsonObject(), "groupId");
        JsonObject rights = new JsonObject();
        for (String key : new String[]{"sendfile", "receivefile"}) {
            JsonObject right = new JsonObject();
            right.addProperty("data", String.valueOf(right(id, key)));
            rights.add(key.toUpperCase(), right);
        }
        return ok(rights);
    }

    /** group/auth/{id}: the members allowed video calls; personal/auth/{id}: "1" when allowed. */
    private OfficeServer.Reply video(OfficeServer.Req req) {
        String[] parts = req.tail.split("/");
        String id = parts[parts.length - 1];
        if ("group".equals(parts[0])) {
            JsonObject group = group(id);
            return ok(group != null && right(id, "video") ? group.get("members") : new JsonArray());
        }
        return ok(new JsonPrimitive(user(id) != null ? "1" : "0"));
    }

    /** A user's clients online: the listed other clients (pc, web), mobile when signed in. */
    private OfficeServer.Reply onlineStatus(OfficeServer.Req req) {
        JsonObject onlineDev = data.getAsJsonObject("onlineDev");
        String dev = onlineDev.has(req.tail) ? onlineDev.get(req.tail).getAsString() : "";
        JsonObject body = new JsonObject();
        body.addProperty("pcOnlineStatus", dev.contains("pc") ? 1 : 0);
        body.addProperty("webOnlineStatus", dev.contains("web") ? 1 : 0);
        body.addProperty("mobileOnlineStatus", dev.contains("mobile") ? 1 : 0);
        return OfficeServer.Reply.json(200, body);
    }

    private JsonArray remindList(OfficeServer.Req req) {
        JsonArray list = new JsonArray();
        JsonObject settings = reminds.getOrDefault(me(req), new JsonObject());
        for (Map.Entry<String, JsonElement> entry : settings.entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("talkId", entry.getKey());
            item.add("remind", entry.getValue());
            list.add(item);
        }
        return list;
    }

    private OfficeServer.Reply setRemind(OfficeServer.Req req) {
        JsonObject body = req.json().getAsJsonObject();
        reminds.computeIfAbsent(me(req), k -> new JsonObject()).addProperty(OfficeState.text(body, "talkId"), OfficeState.text(body, "remind"));
        return ok(null);
    }

    // ------------------------------------------------------------ cards and smart messages

    private OfficeServer.Reply sendCard(OfficeServer.Req req) {
        cards.add(req.json().getAsJsonObject());
        return ok(null);
    }

    /** The card's app's buttons: {"handleParam", "extParam": {"attitude": "[...]"}}. */
    private OfficeServer.Reply quickProcessList(OfficeServer.Req req) {
        JsonObject actions = data.getAsJsonObject("cardActions");
        String appId = req.query.get("appId");
        JsonObject handle = new JsonObject();
        handle.addProperty("appId", appId);
        handle.addProperty("messageCategory", req.query.get("messageCategory"));
        JsonObject ext = new JsonObject();
        ext.addProperty("attitude", (actions.has(appId) ? actions.get(appId) : new JsonArray()).toString());
        JsonObject result = new JsonObject();
        result.add("handleParam", handle);
        result.add("extParam", ext);
        return ok(result);
    }

    /**
     * The request is not read in this stub: every quick process on any card answers success and
     * changes nothing, while the office server carries out the chosen button's action on the
     * card's item.
     */
    private OfficeServer.Reply quickProcess(OfficeServer.Req req) {
        JsonObject result = new JsonObject();
        result.addProperty("success", true);
        result.addProperty("msg", "处理成功");
        JsonObject body = new JsonObject();
        body.addProperty("status", "successed");
        body.add("data", result);
        return OfficeServer.Reply.json(200, body);
    }

    /** The smart messages of the asked types ({"messageTypeList": [...]}). */
    private OfficeServer.Reply smartMessages(OfficeServer.Req req) {
        JsonArray types = req.json().getAsJsonObject().getAsJsonArray("messageTypeList");
        JsonArray list = new JsonArray();
        for (JsonElement message : data.getAsJsonArray("smartMessages")) {
            if (types != null && types.contains(message.getAsJsonObject().get("type"))) {
                list.add(message);
            }
        }
        return ok(list);
    }

    // ------------------------------------------------------------ push settings and devices

    private JsonObject pushSettings(OfficeServer.Req req) {
        return pushSettings.computeIfAbsent(me(req), k -> {
            JsonObject settings = new JsonObject();
            settings.addProperty("mainSwitch", "1");
            settings.addProperty("shake", "1");
            settings.addProperty("ring", "1");
            settings.addProperty("startDate", "00:00");
            settings.addProperty("endDate", "23:59");
            settings.addProperty("mute", "0");
            return settings;
        });
    }

    /** Changes the given settings (e.g. {"mute": "1"}). */
    private OfficeServer.Reply setPushSetting(OfficeServer.Req req) {
        JsonObject settings = pushSettings(req);
        for (Map.Entry<String, JsonElement> entry : req.json().getAsJsonObject().entrySet()) {
            settings.add(entry.getKey(), entry.getValue());
        }
        return ok(null);
    }

    /** The old servers' form: {startDate, endDate, settingContent: "{main: {mainSwitch, ring, shake}}"}. */
    private OfficeServer.Reply oldPushSettings(OfficeServer.Req req) {
        JsonObject settings = pushSettings(req);
        JsonObject main = new JsonObject();
        for (String key : new String[]{"mainSwitch", "ring", "shake"}) {
            main.add(key, settings.get(key));
        }
        JsonObject content = new JsonObject();
        content.add("main", main);
        JsonObject result = new JsonObject();
        result.add("startDate", settings.get("startDate"));
        result.add("endDate", settings.get("endDate"));
        result.addProperty("settingContent", content.toString());
        return ok(result);
    }

    private OfficeServer.Reply register(OfficeServer.Req req) {
        devices.add(req.json().getAsJsonObject());
        return ok(null);
    }
}
