// Stand-in for the office server's state: its settings, users and app packages from the data folder, and its sessions.
package officeserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * What the server knows. From the data folder: server.json (identifier, version, contextPath,
 * session and token lifetimes, productEdition, updateServer), users.json (the accounts) and
 * apps/ (one folder per H5 app package, its manifest.json naming appId and version; the server
 * zips each folder and serves the zip and its MD5). In memory: the open sessions and the tokens
 * handed out at sign-in.
 */
public class OfficeState {
    final JsonObject server;
    final String contextPath;
    final List<JsonObject> users = new ArrayList<>();
    final Map<String, App> apps = new LinkedHashMap<>();
    final CardbagState cardbag;
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, Session> byToken = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    /** An app package: its manifest, its zip and the zip's MD5 (hex). */
    static class App {
        final JsonObject manifest;
        final byte[] zip;
        final String md5;

        App(JsonObject manifest, byte[] zip) {
            this.manifest = manifest;
            this.zip = zip;
            this.md5 = md5(zip);
        }

        String appId() {
            return manifest.get("appId").getAsString();
        }

        int downloadType() {
            return manifest.has("downloadType") ? manifest.get("downloadType").getAsInt() : 0;
        }
    }

    /** A signed-in user's session: its id (the JSESSIONID cookie), ticket headers and token. */
    static class Session {
        final String id;
        final JsonObject user;
        final String ticket;
        final String extension;
        final String token;
        final long tokenExpires;
        volatile long lastAccess = System.currentTimeMillis();

        Session(String id, JsonObject user, String ticket, String extension, String token, long tokenExpires) {
            this.id = id;
            this.user = user;
            this.ticket = ticket;
            this.extension = extension;
            this.token = token;
            this.tokenExpires = tokenExpires;
        }
    }

    OfficeState(File dataDir) throws IOException {
        server = read(new File(dataDir, "server.json")).getAsJsonObject();
        cardbag = new CardbagState(new File(dataDir, "cardbag.json"));
        contextPath = server.has("contextPath") ? server.get("contextPath").getAsString() : "/rentedex";
        for (JsonElement user : read(new File(dataDir, "users.json")).getAsJsonArray()) {
            users.add(user.getAsJsonObject());
        }
        File[] appDirs = new File(dataDir, "apps").listFiles(File::isDirectory);
        if (appDirs != null) {
            List<File> sorted = new ArrayList<>();
            Collections.addAll(sorted, appDirs);
            Collections.sort(sorted);
            for (File dir : sorted) {
                App app = new App(read(new File(dir, "manifest.json")).getAsJsonObject(), zip(dir));
                apps.put(app.appId(), app);
            }
        }
    }

    long sessionTimeoutMs() {
        return server.has("sessionTimeoutSeconds") ? server.get("sessionTimeoutSeconds").getAsLong() * 1000 : 30 * 60 * 1000L;
    }

    /** The user with this login name or phone number and password, or null. */
    JsonObject findUser(String name, String password) {
        for (JsonObject user : users) {
            boolean nameMatches = name != null && (name.equals(text(user, "loginName")) || name.equals(text(user, "phone")));
            if (nameMatches && password != null && password.equals(text(user, "password"))) {
                return user;
            }
        }
        return null;
    }

    Session signIn(JsonObject user) {
        long tokenHours = server.has("tokenValidHours") ? server.get("tokenValidHours").getAsLong() : 72;
        Session session = new Session(newId(), user, newId(), newId(), newId(),
                System.currentTimeMillis() + tokenHours * 3600 * 1000);
        sessions.put(session.id, session);
        byToken.put(session.token, session);
        return session;
    }

    /** The user of a valid token, or null. */
    JsonObject tokenUser(String token) {
        Session session = token == null ? null : byToken.get(token);
        return session == null || session.tokenExpires < System.currentTimeMillis() ? null : session.user;
    }

    /** A fresh session for the holder of a valid token (its old session cookie may be gone). */
    Session renew(String token) {
        Session old = token == null ? null : byToken.get(token);
        if (old == null || old.tokenExpires < System.currentTimeMillis()) {
            return null;
        }
        Session session = new Session(newId(), old.user, old.ticket, old.extension, old.token, old.tokenExpires);
        sessions.put(session.id, session);
        byToken.put(session.token, session);
        return session;
    }

    /** The live session with this id; an idle one past the timeout is closed instead. */
    Session session(String id) {
        Session session = id == null ? null : sessions.get(id);
        if (session == null) {
            return null;
        }
        long now = System.currentTimeMillis();
        if (now - session.lastAccess > sessionTimeoutMs()) {
            sessions.remove(id);
            return null;
        }
        session.lastAccess = now;
        return session;
    }

    void expireAll() {
        sessions.clear();
        byToken.clear();
    }

    /** Ends the session and the token it was given. */
    void signOut(Session session) {
        sessions.remove(session.id);
        byToken.remove(session.token);
        sessions.values().removeIf(s -> s.token.equals(session.token));
    }

    private String newId() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return hex(bytes).toUpperCase();
    }

    static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    static JsonElement read(File file) throws IOException {
        try (Reader reader = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        }
    }

    /** The folder's files in one zip, in name order and with fixed times, so its MD5 stays the same. */
    static byte[] zip(File dir) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            List<String> names = new ArrayList<>();
            collect(dir, "", names);
            Collections.sort(names);
            for (String name : names) {
                ZipEntry entry = new ZipEntry(name);
                entry.setTime(0);
                zip.putNextEntry(entry);
                zip.write(Files.readAllBytes(new File(dir, name).toPath()));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static void collect(File dir, String prefix, List<String> names) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                collect(file, prefix + file.getName() + "/", names);
            } else {
                names.add(prefix + file.getName());
            }
        }
    }

    static String md5(byte[] data) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(data));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /** The apps as the app-list reply lists them. */
    JsonArray appList(Map<String, String> clientMd5s, boolean onlyChanged) {
        JsonArray list = new JsonArray();
        for (App app : apps.values()) {
            if (onlyChanged && app.md5.equals(clientMd5s.get(app.appId()))) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("appId", app.appId());
            item.addProperty("md5", app.md5);
            item.addProperty("downloadType", app.downloadType());
            if (!onlyChanged) {
                for (String key : new String[]{"bundleName", "team", "version", "appName"}) {
                    if (app.manifest.has(key)) {
                        item.add(key, app.manifest.get(key));
                    }
                }
            }
            list.add(item);
        }
        return list;
    }
}
