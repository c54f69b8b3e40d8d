// Stand-in for the office server's paperless-meeting service: meetings, materials, bookmarks, annotations, votes and screen sync from data/meetings.json, with the meeting server it hands out.
package officeserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import meetingserver.MeetingServer;

/**
 * The meeting REST paths (under ctx/rest/paperlessMeetingResource, paperlessMaterialResource and
 * paperlessVoteResource), all answering {"code": 0, "data": ...} for the signed-in user, code 1
 * when the meeting or material is unknown. meetings.json lists each meeting: state, the users who
 * may show their screen (presiders), forceSync, participantsType, waterMark, vote, and its topics
 * with their materials (id, fileId, name, fileType, file under the data folder, isMasterData,
 * hasAnnotation, hasDownload). Bookmarks, annotations, sign-ins, sync applications and the
 * meeting log are kept in memory.
 */
public class Meetings {
    private final File dataDir;
    private final String contextPath;
    private final JsonArray meetings;
    private final List<JsonObject> users;
    private final MeetingServer meetingServer;
    private final List<String> logs = new CopyOnWriteArrayList<>();
    private final Map<String, JsonObject> bookMarks = new ConcurrentHashMap<>();
    private final Map<String, String> annotations = new ConcurrentHashMap<>();
    private final Map<String, Long> signIns = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(1000);

    Meetings(File dataDir, String contextPath, List<JsonObject> users) throws IOException {
        this.dataDir = dataDir;
        this.contextPath = contextPath;
        this.users = users;
        this.meetings = OfficeState.read(new File(dataDir, "meetings.json")).getAsJsonObject().getAsJsonArray("meetings");
        this.meetingServer = MeetingServer.start(0);
    }

    public MeetingServer meetingServer() {
        return meetingServer;
    }

    /** The lines the app logged, as received. */
    public List<String> logs() {
        return logs;
    }

    /** Whether the user signed in to the meeting. */
    public boolean signedIn(String meetingId, String userId) {
        return signIns.containsKey(meetingId + "/" + userId);
    }

    void stop() {
        meetingServer.stop();
    }

    OfficeServer.Reply handle(OfficeServer.Req req) throws IOException {
        String user = OfficeState.text(req.session.user, "id");
        String name = req.path.substring(req.path.indexOf("/rest/") + "/rest/".length());
        JsonObject meeting = meeting(req.query.get("meetingId"));
        String materialId = req.query.get("materialId");
        JsonObject data = new JsonObject();
        switch (name) {
            case "paperlessMeetingResource/getNettyServerInfo":
                // The host is fixed to the loopback address because this stub's meeting server
                // runs in the same process on a free port, read back here; the office server
                // answers with the address of its own meeting server.
                data.addProperty("host", "127.0.0.1");
                data.addProperty("port", meetingServer.getPort());
                data.addProperty("version", "1.0");
                return ok(data);
            case "paperlessMeetingResource/log":
                logs.add(OfficeState.text(req.json().getAsJsonObject(), "log"));
                return ok(null);
            case "paperlessMeetingResource/meetingSign":
                if (meeting == null) {
                    return failed();
                }
                signIns.put(req.query.get("meetingId") + "/" + user, System.currentTimeMillis());
                data.addProperty("meetingId", req.query.get("meetingId"));
                return ok(data);
            case "paperlessMeetingResource/getScreenSyncInfo": {
                if (meeting == null) {
                    return failed();
                }
                String presider = meetingServer.presider(req.query.get("meetingId"));
                data.addProperty("syncing", presider != null);
                data.addProperty("presiderId", presider == null ? "" : presider);
                data.addProperty("presiderName", presider == null ? "" : userName(presider.substring(presider.lastIndexOf('_') + 1)));
                data.addProperty("forceSync", meeting.has("forceSync") && meeting.get("forceSync").getAsBoolean());
                return ok(data);
            }
            case "paperlessMeetingResource/canUseScreenSync":
            case "paperlessMeetingResource/checkApplyScreenAuth":
                return ok(syncCode(meeting, materialId, user, name.endsWith("canUseScreenSync")));
            case "paperlessMeetingResource/applyScreenSync": {
                if (meeting == null) {
                    return failed();
                }
                String group = req.query.get("meetingId");
                meetingServer.publish(group, req.query.getOrDefault("terminal", ""), serverCommand("apply_sent", ""));
                meetingServer.publish(group, "", serverCommand("apply_recv", user));
                return ok(new JsonPrimitive(true));
            }
            case "paperlessMeetingResource/hasViewAuth":
            case "paperlessMaterialResource/hasViewAuthOnSameScreenMode":
                return ok(new JsonPrimitive(material(materialId) != null));
            case "paperlessMaterialResource/getMaterialAuthInfo": {
                meeting = meetingOf(materialId);
                if (meeting == null) {
                    return failed();
                }
                data.addProperty("annotation", annotations.getOrDefault(user + "/" + materialId, ""));
                data.add("bookMarkList", bookMarksOf(user, materialId));
                data.addProperty("participantsType", text(meeting, "participantsType"));
                data.addProperty("waterMark", text(meeting, "waterMark"));
                data.addProperty("screenShareState", presider(meeting, user) ? 1 : 0);
                return ok(data);
            }
            case "paperlessMaterialResource/getPmFileNodeVo4M3":
                return agendaTree(req, materialId);
            case "paperlessMaterialResource/getHistoryAnnotation": {
                JsonArray list = new JsonArray();
                JsonObject owner = meetingOf(materialId);
                for (JsonObject material : owner == null ? new ArrayList<JsonObject>() : materials(owner)) {
                    if (annotations.containsKey(user + "/" + text(material, "id"))) {
                        JsonObject item = node(req, material);
                        item.addProperty("hasAnnotation", material.get("hasAnnotation").getAsBoolean());
                        item.addProperty("hasDownload", material.get("hasDownload").getAsBoolean());
                        list.add(item);
                    }
                }
                return ok(list);
            }
            case "paperlessMaterialResource/saveOrUpdateBookMarkInfo": {
                JsonObject body = req.json().getAsJsonObject();
                if (material(text(body, "materialId")) == null) {
                    return failed();
                }
                JsonObject bookMark = new JsonObject();
                long id = ids.incrementAndGet();
                bookMark.addProperty("id", id);
                bookMark.addProperty("materialId", Long.parseLong(text(body, "materialId")));
                bookMark.addProperty("name", text(body, "name"));
                bookMark.addProperty("location", text(body, "location"));
                bookMark.addProperty("createDate", System.currentTimeMillis());
                bookMark.addProperty("userId", user);
                bookMarks.put(String.valueOf(id), bookMark);
                return ok(bookMark);
            }
            case "paperlessMaterialResource/deleteBookMark": {
                JsonObject bookMark = bookMarks.get(String.valueOf(req.query.get("bookMarkId")));
                boolean deleted = bookMark != null && user.equals(text(bookMark, "userId"))
                        && bookMarks.remove(req.query.get("bookMarkId")) != null;
                return ok(new JsonPrimitive(deleted));
            }
            case "paperlessMaterialResource/saveAnnotation":
                for (Map.Entry<String, JsonElement> entry : req.json().getAsJsonObject().entrySet()) {
                    if (material(entry.getKey()) == null) {
                        return ok(new JsonPrimitive(false));
                    }
                    annotations.put(user + "/" + entry.getKey(), entry.getValue().getAsString());
                }
                return ok(new JsonPrimitive(true));
            case "paperlessMaterialResource/getWaterMarkInfo":
                return ok(new JsonPrimitive(userName(user)));
            case "paperlessVoteResource/getForceVoteInfo":
                if (meeting == null || !meeting.has("vote")) {
                    return failed();
                }
                data = meeting.getAsJsonObject("vote").deepCopy();
                data.addProperty("meetingId", req.query.get("meetingId"));
                return ok(data);
            default:
                if (name.startsWith("paperlessMaterialResource/file/")) {
                    return file(name.substring("paperlessMaterialResource/file/".length()));
                }
                return OfficeServer.Reply.error(404, "404", "没有这个接口: " + req.path);
        }
    }

    /** 0 allowed, 1 the meeting has ended, 2 no such material in it, 4 no right to show the screen, 5 another member shows it. */
    private JsonElement syncCode(JsonObject meeting, String materialId, String user, boolean start) {
        int code;
        if (meeting == null || !"ongoing".equals(text(meeting, "state"))) {
            code = 1;
        } else if (!materials(meeting).contains(material(materialId))) {
            code = 2;
        } else if (start && !presider(meeting, user)) {
            code = 4;
        } else {
            String presider = meetingServer.presider(text(meeting, "id"));
            code = start && presider != null && !presider.endsWith("_" + user) ? 5 : 0;
        }
        return new JsonPrimitive(code);
    }

    /**
     * The topic of the material: its materials as the tree, and the master materials of the topics
     * before and after it.
     */
    private OfficeServer.Reply agendaTree(OfficeServer.Req req, String materialId) {
        JsonObject meeting = meetingOf(materialId);
        if (meeting == null) {
            return failed();
        }
        JsonArray topics = meeting.getAsJsonArray("topics");
        for (int i = 0; i < topics.size(); i++) {
            JsonArray materials = topics.get(i).getAsJsonObject().getAsJsonArray("materials");
            if (!materials.contains(material(materialId))) {
                continue;
            }
            JsonArray tree = new JsonArray();
            for (JsonElement material : materials) {
                tree.add(node(req, material.getAsJsonObject()));
            }
            JsonObject agenda = new JsonObject();
            agenda.addProperty("hasPrevious", i > 0);
            agenda.addProperty("hasNext", i < topics.size() - 1);
            agenda.addProperty("previousMaterialId", i > 0 ? master(topics.get(i - 1).getAsJsonObject()) : "");
            agenda.addProperty("nextMaterialId", i < topics.size() - 1 ? master(topics.get(i + 1).getAsJsonObject()) : "");
            JsonObject data = new JsonObject();
            data.add("tree", tree);
            data.add("agendaParam", agenda);
            return ok(data);
        }
        return failed();
    }

    private JsonObject node(OfficeServer.Req req, JsonObject material) {
        JsonObject node = new JsonObject();
        node.addProperty("id", text(material, "id"));
        node.addProperty("name", text(material, "name"));
        node.addProperty("fileId", text(material, "fileId"));
        node.addProperty("fileType", text(material, "fileType"));
        node.addProperty("isMasterData", material.get("isMasterData").getAsInt());
        node.addProperty("path", "http://" + req.header("Host") + contextPath + "/rest/paperlessMaterialResource/file/" + text(material, "fileId"));
        JsonObject authority = new JsonObject();
        authority.add("hasAnnotation", material.get("hasAnnotation"));
        authority.add("hasDownload", material.get("hasDownload"));
        node.add("materialAuthorityBO", authority);
        return node;
    }

    private OfficeServer.Reply file(String fileId) throws IOException {
        for (JsonElement meeting : meetings) {
            for (JsonObject material : materials(meeting.getAsJsonObject())) {
                if (fileId.equals(text(material, "fileId"))) {
                    OfficeServer.Reply reply = new OfficeServer.Reply();
                    reply.type = "application/octet-stream";
                    reply.body = Files.readAllBytes(new File(dataDir, text(material, "file")).toPath());
                    return reply;
                }
            }
        }
        return OfficeServer.Reply.error(404, "508", "文件不存在");
    }

    private JsonArray bookMarksOf(String user, String materialId) {
        JsonArray list = new JsonArray();
        for (JsonObject bookMark : bookMarks.values()) {
            if (user.equals(text(bookMark, "userId")) && materialId.equals(text(bookMark, "materialId"))) {
                list.add(bookMark);
            }
        }
        return list;
    }

    private static String serverCommand(String cmd, String ext) {
        JsonObject inner = new JsonObject();
        inner.addProperty("cmd", cmd);
        inner.addProperty("ext", ext);
        JsonObject payload = new JsonObject();
        payload.addProperty("channel", "pm_serv");
        payload.addProperty("time", System.currentTimeMillis());
        payload.addProperty("data", inner.toString());
        return payload.toString();
    }

    private JsonObject meeting(String id) {
        for (JsonElement meeting : meetings) {
            if (id != null && id.equals(text(meeting.getAsJsonObject(), "id"))) {
                return meeting.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject meetingOf(String materialId) {
        for (JsonElement meeting : meetings) {
            if (materials(meeting.getAsJsonObject()).contains(material(materialId))) {
                return meeting.getAsJsonObject();
            }
        }
        return null;
    }

    private List<JsonObject> materials(JsonObject meeting) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement topic : meeting.getAsJsonArray("topics")) {
            for (JsonElement material : topic.getAsJsonObject().getAsJsonArray("materials")) {
                list.add(material.getAsJsonObject());
            }
        }
        return list;
    }

    private JsonObject material(String id) {
        for (JsonElement meeting : meetings) {
            for (JsonObject material : materials(meeting.getAsJsonObject())) {
                if (id != null && id.equals(text(material, "id"))) {
                    return material;
                }
            }
        }
        return null;
    }

    private static String master(JsonObject topic) {
        for (JsonElement material : topic.getAsJsonArray("materials")) {
            if (material.getAsJsonObject().get("isMasterData").getAsInt() == 1) {
                return text(material.getAsJsonObject(), "id");
            }
        }
        return "";
    }

    private static boolean presider(JsonObject meeting, String user) {
        return meeting.has("presiders") && meeting.getAsJsonArray("presiders").contains(new JsonPrimitive(user));
    }

    private String userName(String userId) {
        for (JsonObject user : users) {
            if (userId.equals(text(user, "id"))) {
                return text(user, "name");
            }
        }
        return "";
    }

    private static OfficeServer.Reply ok(JsonElement data) {
        JsonObject body = new JsonObject();
        body.addProperty("code", 0);
        if (data != null) {
            body.add("data", data);
        }
        return OfficeServer.Reply.json(200, body);
    }

    private static OfficeServer.Reply failed() {
        JsonObject body = new JsonObject();
        body.addProperty("code", 1);
        body.addProperty("message", "会议或材料不存在");
        return OfficeServer.Reply.json(200, body);
    }

    private static String text(JsonObject object, String key) {
        String value = OfficeState.text(object, key);
        return value == null ? "" : value;
    }
}
