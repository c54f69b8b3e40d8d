// Stand-in for the office server the app signs in to: a plain JDK HTTP server answering the app's paths from OfficeState.
package officeserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * The office server stand-in. Run: java -cp <classes and gson> officeserver.OfficeServer [port]
 * [data folder] (defaults 8089 and stubs/officeserver/data); the app then uses 127.0.0.1 and that
 * port as its server address. Tests start it with start(0, dataDir) and read getPort().
 * <p>
 * The route table is in {@link #routes()}: one line per method and path, a path ending in "/*"
 * taking everything below it (the rest is Req.tail). Wrap a route in signedIn(...) when it needs a
 * session: it then gets Req.session, and a request without a live session gets HTTP 401.
 */
public class OfficeServer {
    private final OfficeState state;
    private final HttpServer http;
    private final Map<String, Route> exact = new HashMap<>();
    private final Map<String, Route> prefixes = new LinkedHashMap<>();
    private final List<JsonObject> chatHistories = new ArrayList<>();
    private Meetings meetings;
    private ChatServer chat;
    private SignIn signIn;
    private Messages messages;
    private MainScreen mainScreen;

    /** One request, as the routes see it. */
    static class Req {
        String method;
        String path;
        String tail;
        Map<String, String> query = new HashMap<>();
        Map<String, List<String>> headers;
        String body;
        OfficeState.Session session;

        String header(String name) {
            for (Map.Entry<String, List<String>> header : headers.entrySet()) {
                if (header.getKey().equalsIgnoreCase(name) && !header.getValue().isEmpty()) {
                    return header.getValue().get(0);
                }
            }
            return null;
        }

        JsonElement json() {
            return body == null || body.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(body);
        }

        /** A cookie's value from the Cookie header ("a=1; JSESSIONID=x;Content-Ticket=t"). */
        String cookie(String name) {
            String cookies = header("Cookie");
            if (cookies == null) {
                return null;
            }
            for (String part : cookies.split(";")) {
                String[] pair = part.trim().split("=", 2);
                if (pair.length == 2 && pair[0].trim().equals(name)) {
                    return pair[1].trim();
                }
            }
            return null;
        }
    }

    /** The answer: status, headers and body (JSON or bytes). */
    static class Reply {
        int status = 200;
        final Map<String, String> headers = new LinkedHashMap<>();
        byte[] body;
        String type = "application/json;charset=utf-8";

        static Reply json(int status, JsonObject body) {
            Reply reply = new Reply();
            reply.status = status;
            reply.body = body.toString().getBytes(StandardCharsets.UTF_8);
            return reply;
        }

        /** {"code": code, "message": message[, "data": data]} with HTTP 200. */
        static Reply ok(String code, String message, JsonElement data) {
            JsonObject body = new JsonObject();
            body.addProperty("code", code);
            body.addProperty("message", message);
            if (data != null) {
                body.add("data", data);
            }
            return json(200, body);
        }

        /** An HTTP error with {"code": code, "message": message}. */
        static Reply error(int status, String code, String message) {
            JsonObject body = new JsonObject();
            body.addProperty("code", code);
            body.addProperty("message", message);
            return json(status, body);
        }
    }

    interface Route {
        Reply handle(Req req) throws Exception;
    }

    private OfficeServer(OfficeState state, HttpServer http) {
        this.state = state;
        this.http = http;
        routes();
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool());
    }

    public static OfficeServer start(int port, File dataDir) throws IOException {
        OfficeServer server = new OfficeServer(new OfficeState(dataDir),
                HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
        server.meetings = new Meetings(dataDir, server.state.contextPath, server.state.users);
        server.chat = new ChatServer(dataDir, server.state);
        server.messages = new Messages(dataDir, server.state.users);
        server.messages.routes(server, server.state.contextPath);
        AppPlugins.routes(server, server.state.contextPath, dataDir);
        server.mainScreen = new MainScreen(dataDir);
        server.signIn = new SignIn(server.state);
        server.http.start();
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        meetings.stop();
        chat.stop();
    }

    /** How often the user clicked the app on the main screen. */
    public int appClicks(String userId, String appId) {
        return mainScreen.clicks(userId, appId);
    }

    /** The tab the user's portal opens on: the server's default or the user's choice. */
    public String portalDefault(String userId, String portalId) {
        for (JsonElement portal : mainScreen.portals(userId)) {
            if (portalId.equals(OfficeState.text(portal.getAsJsonObject(), "portalID"))) {
                return OfficeState.text(portal.getAsJsonObject(), "indexAppKey");
            }
        }
        return null;
    }

    /** The device bound to the user (its bind request), null for none. */
    public JsonObject boundDevice(String userId) {
        return mainScreen.device(userId);
    }

    /** Ends every session and token, as when their validity ran out. */
    public void expireSessions() {
        state.expireAll();
    }

    /** The message and chat services. */
    public Messages messages() {
        return messages;
    }

    /** Publishes a new client version, which the update check answers from then on. */
    public void publishClient(String version) {
        state.server.getAsJsonObject("client").addProperty("version", version);
    }

    /** The chat that sign-ins are given from now on: "rong" (the IM, the default) or "local" (the chat server). */
    public void useChat(String ucType) {
        state.server.addProperty("ucType", ucType);
    }

    /** The last SMS code sent to the phone (no SMS gateway is run), or null. */
    public String smsCode(String phone) {
        return signIn.smsCode(phone);
    }

    /** The code of the last picture code handed out, or null. */
    public String lastCaptcha() {
        return signIn.lastCaptcha;
    }

    /** The app's reports so far (wake-up, hide, log, device binding requests) as JSON text. */
    public String reports() {
        synchronized (signIn.reports) {
            return signIn.reports.toString();
        }
    }

    /** The paperless-meeting service, with its meeting server. */
    public Meetings meetings() {
        return meetings;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        File data = new File(args.length > 1 ? args[1] : "stubs/officeserver/data");
        OfficeServer server = start(port, data);
        System.out.println("Office server stand-in on http://127.0.0.1:" + server.getPort()
                + " (context path " + server.state.contextPath + ", data " + data.getAbsolutePath() + "), chat server on 127.0.0.1:" + server.chat.getPort());
    }

    // ---------------------------------------------------------------- route table

    private void routes() {
        String ctx = state.contextPath;
        // environment check, in both path forms
        route("POST", "/mobile_portal/api/verification/checkEnv", this::checkEnv);
        route("POST", ctx + "/rest/m3/appManager/checkEnv", this::checkEnv);
        // sign-in and sign-out, old and versioned paths
        route("POST", "/mobile_portal/api/verification/login", this::login);
        route("POST", ctx + "/rest/m3/login/verification", this::login);
        route("POST", "/mobile_portal/api/verification/logout", signedIn(this::logout));
        route("POST", ctx + "/rest/m3/login/logout", signedIn(this::logout));
        // app packages: which need an update, the user's list, the downloads
        route("POST", ctx + "/rest/m3/appManager/getAppList/*", this::updateList);
        route("POST", "/mobile_portal" + ctx + "/rest/m3/appManager/getAppList/*", this::updateList);
        route("GET", "/api/mobile/app/list", signedIn(this::userAppList));
        route("GET", "/seeyon/rest/m3/appManager/getCurrentUserAppList", signedIn(this::userAppList));
        route("GET", "/api/mobile/app/download/*", this::download);
        route("GET", "/seeyon/rest/m3/appManager/download/*", this::download);
        route("GET", ctx + "/rest/m3/appManager/downloadUrl/*", this::downloadUrl);
        // the units the user holds a post in (part-time posts)
        route("GET", ctx + "/rest/m3/member/partJobs", signedIn(this::partJobs));
        // the main screen's services (MainScreen): portal and nav, default tab, greetings...
        for (String[] r : MainScreen.ROUTES) {
            Route route = req -> mainScreen.handle(req);
            route(r[0], r[1].replace("{ctx}", ctx), r[2].equals("open") ? route : signedIn(route));
        }
        // sign-in beside the password (SignIn): SMS codes, device binding, meeting devices, org directory, reports
        for (String[] r : SignIn.ROUTES) {
            Route route = req -> signIn.handle(req);
            route(r[0], r[1].replace("{ctx}", ctx), r[2].equals("open") ? route : signedIn(route));
        }
        // chat records kept for the IM (collect, combined forward, opinion)
        route("POST", ctx + "/rest/m3/chatHistory/save", signedIn(this::saveChatHistory));
        // paperless meetings (Meetings): meeting server address, materials, bookmarks, votes, screen sync, log
        for (String resource : new String[]{ctx + "/rest/paperlessMeetingResource/*", ctx + "/rest/paperlessMaterialResource/*",
                ctx + "/rest/paperlessVoteResource/*", "/seeyon/rest/paperlessMaterialResource/*"}) {
            route("GET", resource, signedIn(req -> meetings.handle(req)));
            route("POST", resource, signedIn(req -> meetings.handle(req)));
        }
        // card bag: invoices, packages, reimbursement templates (CardbagState)
        String card = ctx + "/rest/ai/user/reimbursement/v1/";
        route("GET", card + "invoice/models", signedIn(state.cardbag::models));
        route("POST", card + "invoice/search", signedIn(state.cardbag::search));
        route("POST", card + "invoice/move", signedIn(state.cardbag::move));
        route("POST", card + "invoice/delete", signedIn(state.cardbag::delete));
        route("POST", card + "invoice/upload", signedIn(state.cardbag::upload));
        route("GET", card + "invoice/detail", signedIn(state.cardbag::detail));
        route("POST", card + "invoice/update", signedIn(state.cardbag::update));
        route("GET", card + "template/list", signedIn(state.cardbag::templates));
        route("POST", card + "template/update", signedIn(state.cardbag::updateTemplates));
        route("POST", card + "reimbursement/check", signedIn(state.cardbag::check));
        route("POST", card + "reimbursement/submit", signedIn(state.cardbag::submit));
        route("GET", card + "package/list", signedIn(state.cardbag::packages));
        route("GET", card + "package/page", signedIn(state.cardbag::page));
        route("POST", card + "package/delete", signedIn(state.cardbag::deletePackage));
        route("POST", card + "package/check", signedIn(state.cardbag::checkPackage));
        route("POST", card + "package/clearInvalid", signedIn(state.cardbag::clearInvalid));
        route("POST", card + "package/callPC", signedIn(state.cardbag::callPC));
        route("POST", card + "package/commit", signedIn(state.cardbag::commit));
    }

    void route(String method, String path, Route route) {
        if (path.endsWith("/*")) {
            prefixes.put(method + " " + path.substring(0, path.length() - 1), route);
        } else {
            exact.put(method + " " + path, route);
        }
    }

    /**
     * The route only for a live session: the JSESSIONID cookie with the session's Content-Ticket
     * (header or cookie), or else a valid ltoken header, which opens a new session.
     */
    Route signedIn(Route route) {
        return req -> {
            OfficeState.Session session = state.session(req.cookie("JSESSIONID"));
            boolean renewed = false;
            if (session == null) {
                session = state.renew(req.header("ltoken"));
                renewed = session != null;
            }
            if (session == null) {
                // a signed-in client (it sends its token) whose token no longer works: 1010, sign in again
                return req.header("ltoken") != null ? Reply.error(401, "1010", "登录已失效，请重新登录")
                        : Reply.error(401, "401", "会话已失效，请重新登录");
            }
            String ticket = req.header("Content-Ticket") != null ? req.header("Content-Ticket") : req.cookie("Content-Ticket");
            if (!renewed && !session.ticket.equals(ticket)) {
                return Reply.error(401, "401", "会话凭证不符，请重新登录");
            }
            req.session = session;
            Reply reply = route.handle(req);
            if (renewed) {
                reply.headers.put("Set-Cookie", sessionCookie(session));
            }
            return reply;
        };
    }

    // ---------------------------------------------------------------- routes

    private Reply checkEnv(Req req) {
        JsonObject data = new JsonObject();
        data.addProperty("identifier", OfficeState.text(state.server, "identifier"));
        data.addProperty("version", OfficeState.text(state.server, "version"));
        for (String key : new String[]{"productEdition", "updateServer", "handlePushMsgAppInfo"}) {
            if (state.server.has(key)) {
                data.add(key, state.server.get(key));
            }
        }
        return Reply.ok("200", "success", data);
    }

    /** Checks name (or phone) and password and opens a session: cookie, ticket headers, token. */
    private Reply login(Req req) {
        JsonObject body = req.json().getAsJsonObject();
        String name = field(body, "name");
        if (name == null) {
            name = field(body, "login_mobliephone");
        }
        JsonObject user = state.findUser(name, field(body, "password"));
        if (user == null) {
            user = state.findUser(appDecode(name), appDecode(field(body, "password")));
        }
        if (user == null) {
            // SMS code or the token of an earlier SMS sign-in, or a bound meeting device's ticket
            String phone = appDecode(field(body, "phone_number") != null ? field(body, "phone_number") : name);
            String code = field(body, "login_smsVerifyCode") != null ? field(body, "login_smsVerifyCode") : field(body, "login.smsVerifyCode");
            user = signIn.smsUser(phone, code);
            JsonObject tokenUser = state.tokenUser(field(body, "token"));
            if (user == null && tokenUser != null && phone != null && phone.equals(OfficeState.text(tokenUser, "phone"))) {
                user = tokenUser;
            }
            if (user == null) {
                user = signIn.deviceUser(field(body, "ticket"));
            }
        }
        if (user == null) {
            return Reply.ok("-3001", "用户名或密码错误", null);
        }
        JsonObject bound = mainScreen.device(OfficeState.text(user, "id"));
        if (bound != null && user.has("devBindingForce") && user.get("devBindingForce").getAsBoolean()
                && !OfficeState.text(bound, "clientNum").equals(field(body, "deviceCode"))) {
            // binding required and the account is bound to another device: this one must apply
            return Reply.ok("-3010", "该设备未绑定，请申请绑定", null);
        }
        OfficeState.Session session = state.signIn(user);
        JsonObject member = new JsonObject();
        for (String key : new String[]{"id", "name", "loginName", "accountId", "departmentId", "levelId", "postId", "accShortName"}) {
            if (user.has(key)) {
                member.add(key, user.get(key));
            }
        }
        // a sign-in to one of the user's part-time posts (orgAccountId) is a sign-in to its unit
        for (JsonElement job : user.has("partJobs") ? user.getAsJsonArray("partJobs") : new JsonArray()) {
            if (OfficeState.text(job.getAsJsonObject(), "orgAccountId").equals(field(body, "orgAccountId"))) {
                member.add("accountId", job.getAsJsonObject().get("orgAccountId"));
                member.add("accShortName", job.getAsJsonObject().get("shortName"));
            }
        }
        JsonObject config = new JsonObject();
        config.addProperty("passwordStrong", true);
        config.addProperty("passwordOvertime", false);
        config.addProperty("passwordChangeForce", false);
        config.addProperty("devBindingForce", user.has("devBindingForce") && user.get("devBindingForce").getAsBoolean());
        JsonObject data = new JsonObject();
        data.addProperty("loginType", field(body, "login_mobliephone") != null ? 1 : 0);
        data.add("currentMember", member);
        data.addProperty("statisticId", session.id.substring(0, 8));
        data.addProperty("ticket", session.id);
        data.add("config", config);
        data.addProperty("ltoken", session.token);
        data.addProperty("ltoken_expired", String.valueOf(session.tokenExpires));
        // the IM settings: its token names the user up to its first '@'
        JsonObject ucInfo = new JsonObject();
        if ("local".equals(OfficeState.text(state.server, "ucType"))) {
            // the native chat: the chat server, the user's jid there and the token it signs them in with
            ucInfo.addProperty("ucType", "local");
            ucInfo.addProperty("ip", "127.0.0.1");
            ucInfo.addProperty("port", String.valueOf(chat.getPort()));
            ucInfo.addProperty("jid", chat.jid(user));
            ucInfo.addProperty("token", session.token);
        } else {
            ucInfo.addProperty("ucType", "rong");
            ucInfo.addProperty("uc_deployment", "public");
            ucInfo.addProperty("ucRongAppKey", state.server.has("ucRongAppKey") ? OfficeState.text(state.server, "ucRongAppKey") : "standin");
            ucInfo.addProperty("token", OfficeState.text(user, "id") + "@" + OfficeState.text(state.server, "identifier"));
        }
        data.add("ucInfo", ucInfo);
        Reply reply = Reply.ok("200", "success", data);
        reply.headers.put("Set-Cookie", sessionCookie(session));
        reply.headers.put("Content-Ticket", session.ticket);
        reply.headers.put("Content-Extension", session.extension);
        // the token of an SMS sign-in, encoded as the app keeps it
        reply.headers.put("ltk", appEncode(session.token));
        reply.headers.put("expire", appEncode(String.valueOf(session.tokenExpires)));
        reply.headers.put("accessed-timeout", String.valueOf(state.sessionTimeoutMs() / 1000));
        return reply;
    }

    /** The units the signed-in user holds a post in: its users.json "partJobs" [{orgAccountId, shortName}]. */
    private Reply partJobs(Req req) {
        JsonElement jobs = req.session.user.get("partJobs");
        return Reply.ok("200", "success", jobs == null ? new JsonArray() : jobs);
    }

    private Reply logout(Req req) {
        state.signOut(req.session);
        return Reply.ok("200", "success", null);
    }

    /** Body [{appId, md5}]: the apps whose package differs from the client's, with the server's settings. */
    private Reply updateList(Req req) {
        Map<String, String> client = new HashMap<>();
        JsonElement sent = req.json();
        if (sent.isJsonArray()) {
            for (JsonElement item : sent.getAsJsonArray()) {
                JsonObject app = item.getAsJsonObject();
                client.put(OfficeState.text(app, "appId"), OfficeState.text(app, "md5"));
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("serverVersion", OfficeState.text(state.server, "version"));
        data.addProperty("forceSystemWebview", false);
        data.addProperty("interactivePopGesture", 1);
        for (String key : new String[]{"productEdition", "updateServer"}) {
            if (state.server.has(key)) {
                data.add(key, state.server.get(key));
            }
        }
        data.add("list", state.appList(client, true));
        return Reply.ok("200", "success", data);
    }

    /** The app packages, and the user's features that are not packages (server.json "userApps" by appKey). */
    private Reply userAppList(Req req) {
        JsonArray list = state.appList(new HashMap<>(), false);
        if (state.server.has("userApps")) {
            list.addAll(state.server.getAsJsonArray("userApps"));
        }
        return Reply.ok("200", "success", list);
    }

    /** The package of the app named by the path, if checkCode (when given) is its MD5; else code 508. */
    private Reply download(Req req) {
        OfficeState.App app = state.apps.get(req.tail);
        String checkCode = req.query.get("checkCode");
        if (app == null || checkCode != null && !checkCode.equals(app.md5)) {
            return Reply.error(404, "508", "文件不存在");
        }
        Reply reply = new Reply();
        reply.type = "application/zip";
        reply.body = app.zip;
        reply.headers.put("Content-Disposition", "attachment; filename=\"" + app.md5 + ".zip\"");
        return reply;
    }

    /** Keeps a chat record {targetId, conversationType, collect, data: [messages]}; answers its id. */
    private Reply saveChatHistory(Req req) {
        JsonObject record = req.json().getAsJsonObject();
        JsonObject body = new JsonObject();
        if (!record.has("data") || !record.get("data").isJsonArray() || record.getAsJsonArray("data").size() == 0) {
            body.addProperty("status", "failed");
            return Reply.json(200, body);
        }
        record.add("userId", req.session.user.get("id"));
        synchronized (chatHistories) {
            chatHistories.add(record);
            body.addProperty("data", String.valueOf(chatHistories.size()));
        }
        body.addProperty("status", "successed");
        return Reply.json(200, body);
    }

    /** For packages of downloadType 1: {"data": the address to download the package from}. */
    private Reply downloadUrl(Req req) {
        OfficeState.App app = state.apps.get(req.tail);
        if (app == null) {
            return Reply.error(404, "508", "文件不存在");
        }
        String url = "http://" + req.header("Host") + "/api/mobile/app/download/" + app.appId() + "?checkCode=" + app.md5;
        JsonObject body = new JsonObject();
        body.addProperty("code", "200");
        body.addProperty("data", url);
        return Reply.json(200, body);
    }

    // ---------------------------------------------------------------- plumbing

    private String sessionCookie(OfficeState.Session session) {
        return "JSESSIONID=" + session.id + "; Path=/; HttpOnly";
    }

    /** The value encoded with the app's AndroidDesUtil when that class is on the class path. */
    static String appEncode(String value) {
        try {
            Object coded = Class.forName("com.rentedex.cmp.common.utils.safe.AndroidDesUtil")
                    .getMethod("encode", String.class).invoke(null, value);
            return coded == null ? value : coded.toString();
        } catch (Throwable e) {
            return value;
        }
    }

    /**
     * The app sends names and passwords encoded with its AndroidDesUtil; the server reads them
     * back with that class when it is on the class path (else the value is taken as it is).
     */
    static String appDecode(String value) {
        if (value == null) {
            return null;
        }
        try {
            Object plain = Class.forName("com.rentedex.cmp.common.utils.safe.AndroidDesUtil")
                    .getMethod("decode", String.class).invoke(null, value);
            return plain == null ? value : plain.toString();
        } catch (Throwable e) {
            return value;
        }
    }

    private static String field(JsonObject body, String key) {
        return body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsString() : null;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        Req req = new Req();
        try {
            req.method = exchange.getRequestMethod();
            req.path = exchange.getRequestURI().getPath();
            req.headers = exchange.getRequestHeaders();
            String query = exchange.getRequestURI().getRawQuery();
            if (query != null) {
                for (String pair : query.split("&")) {
                    String[] kv = pair.split("=", 2);
                    req.query.put(java.net.URLDecoder.decode(kv[0], "UTF-8"),
                            kv.length > 1 ? java.net.URLDecoder.decode(kv[1], "UTF-8") : "");
                }
            }
            req.body = readAll(exchange.getRequestBody());
            Route route = find(req);
            reply = route == null ? Reply.error(404, "404", "没有这个接口: " + req.path) : route.handle(req);
        } catch (Exception e) {
            reply = Reply.error(500, "500", "服务器错误: " + e);
        }
        System.out.println(req.method + " " + req.path + " -> " + reply.status);
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        for (Map.Entry<String, String> header : reply.headers.entrySet()) {
            exchange.getResponseHeaders().add(header.getKey(), header.getValue());
        }
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Route find(Req req) {
        Route route = exact.get(req.method + " " + req.path);
        if (route != null) {
            return route;
        }
        List<String> keys = new ArrayList<>(prefixes.keySet());
        for (String key : keys) {
            String prefix = key.substring(key.indexOf(' ') + 1);
            if (key.startsWith(req.method + " ") && req.path.startsWith(prefix)) {
                req.tail = req.path.substring(prefix.length());
                return prefixes.get(key);
            }
        }
        return null;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
