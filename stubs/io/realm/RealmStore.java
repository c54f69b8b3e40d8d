// Stand-in for the Realm database SDK (io.realm): the objects of one realm file, shared by every
// Realm opened on it. The file holds JSON: the schema version and, per class, its fields, primary
// key and objects. It is read when a Realm opens it and written on each commit.
package io.realm;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.exceptions.RealmMigrationNeededException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

final class RealmStore {
    private static final Map<String, RealmStore> STORES = new HashMap<>();
    static final Gson GSON = new GsonBuilder().addSerializationExclusionStrategy(new IgnoreStrategy())
            .addDeserializationExclusionStrategy(new IgnoreStrategy()).create();

    final File file;
    long version;
    final Map<String, Table> tables = new LinkedHashMap<>();
    final ReentrantLock lock = new ReentrantLock();
    private long stamp = -1;
    private String snapshot;

    static final class FieldSpec {
        final String type;
        boolean nullable;

        FieldSpec(String type, boolean nullable) {
            this.type = type;
            this.nullable = nullable;
        }
    }

    static final class Table {
        final String name;
        String pk;
        final LinkedHashMap<String, FieldSpec> fields = new LinkedHashMap<>();
        private List<JsonObject> json = new ArrayList<>();
        Class<?> cls;
        List<Object> rows;

        Table(String name) {
            this.name = name;
        }

        /** The stored objects as JSON; typed objects are turned back into JSON first. */
        List<JsonObject> json() {
            if (rows != null) {
                json = new ArrayList<>();
                for (Object row : rows) {
                    json.add(GSON.toJsonTree(row).getAsJsonObject());
                }
                rows = null;
                cls = null;
            }
            return json;
        }
    }

    private static final class IgnoreStrategy implements ExclusionStrategy {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            return f.getAnnotation(Ignore.class) != null;
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }
    }

    private RealmStore(File file) {
        this.file = file;
    }

    /** The store of the configuration's file, read (and migrated) when not yet open. */
    static synchronized RealmStore open(RealmConfiguration config) {
        File file = new File(config.getPath());
        RealmStore store = STORES.get(file.getPath());
        if (store != null && store.matchesDisk()) {
            if (store.version != config.getSchemaVersion()) {
                store.migrate(config);
            }
            return store;
        }
        store = new RealmStore(file);
        if (file.exists()) {
            store.read();
            store.migrate(config);
        } else {
            store.version = config.getSchemaVersion();
            store.write();
        }
        STORES.put(file.getPath(), store);
        return store;
    }

    static synchronized RealmStore storeOf(Object object) {
        for (RealmStore store : STORES.values()) {
            Table table = store.tables.get(object.getClass().getSimpleName());
            // An object counts as managed only while it sits in its table's typed list, found by
            // identity. Once json() turns that list back into JSON, for example in a migration,
            // objects handed out earlier are no longer found. In Realm an object stays managed
            // until it is deleted.
            if (table != null && table.rows != null && indexOf(table.rows, object) >= 0) {
                return store;
            }
        }
        return null;
    }

    private boolean matchesDisk() {
        return file.exists() ? stamp == file.lastModified() + file.length() : stamp == -1;
    }

    private void migrate(RealmConfiguration config) {
        long newVersion = config.getSchemaVersion();
        if (version > newVersion) {
            throw new IllegalArgumentException("Provided schema version " + newVersion
                    + " is less than last set version " + version + ".");
        }
        if (version < newVersion) {
            if (config.getMigration() != null) {
                config.getMigration().migrate(new DynamicRealm(this, config), version, newVersion);
            } else if (config.shouldDeleteRealmIfMigrationNeeded()) {
                tables.clear();
            } else {
                throw new RealmMigrationNeededException(file.getPath(), "schema version " + version
                        + " is older than " + newVersion + " and no migration is given");
            }
            version = newVersion;
            write();
        }
    }

    private void read() {
        try {
            load(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            stamp = file.lastModified() + file.length();
        } catch (Exception e) {
            throw new IllegalStateException("Unable to open a realm at path '" + file + "'", e);
        }
    }

    private void load(String text) {
        JsonObject root = JsonParser.parseString(text).getAsJsonObject();
        version = root.get("version").getAsLong();
        tables.clear();
        for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("tables").entrySet()) {
            JsonObject t = e.getValue().getAsJsonObject();
            Table table = new Table(e.getKey());
            table.pk = t.has("pk") ? t.get("pk").getAsString() : null;
            for (Map.Entry<String, JsonElement> f : t.getAsJsonObject("fields").entrySet()) {
                JsonObject spec = f.getValue().getAsJsonObject();
                table.fields.put(f.getKey(), new FieldSpec(spec.get("type").getAsString(), spec.get("nullable").getAsBoolean()));
            }
            for (JsonElement row : t.getAsJsonArray("rows")) {
                table.json.add(row.getAsJsonObject());
            }
            tables.put(table.name, table);
        }
    }

    private synchronized String dump() {
        JsonObject root = new JsonObject();
        root.addProperty("version", version);
        JsonObject ts = new JsonObject();
        for (Table table : tables.values()) {
            JsonObject t = new JsonObject();
            if (table.pk != null) {
                t.addProperty("pk", table.pk);
            }
            JsonObject fields = new JsonObject();
            for (Map.Entry<String, FieldSpec> f : table.fields.entrySet()) {
                JsonObject spec = new JsonObject();
                spec.addProperty("type", f.getValue().type);
                spec.addProperty("nullable", f.getValue().nullable);
                fields.add(f.getKey(), spec);
            }
            t.add("fields", fields);
            JsonArray rows = new JsonArray();
            if (table.rows != null) {
                for (Object row : table.rows) {
                    rows.add(GSON.toJsonTree(row));
                }
            } else {
                for (JsonObject row : table.json) {
                    rows.add(row);
                }
            }
            t.add("rows", rows);
            ts.add(table.name, t);
        }
        root.add("tables", ts);
        return GSON.toJson(root);
    }

    void write() {
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            File tmp = new File(file.getPath() + "." + Thread.currentThread().getId() + ".tmp"); // one per writing thread
            try (Writer w = new OutputStreamWriter(new FileOutputStream(tmp), StandardCharsets.UTF_8)) {
                w.write(dump());
            }
            if (!tmp.renameTo(file)) {
                throw new IllegalStateException("Unable to write " + file);
            }
            stamp = file.lastModified() + file.length();
        } catch (java.io.IOException e) {
            throw new IllegalStateException("Unable to write " + file, e);
        }
    }

    void begin() {
        lock.lock();
        if (lock.getHoldCount() == 1) {
            snapshot = dump();
        }
    }

    void commit() {
        checkWrite();
        try {
            if (lock.getHoldCount() == 1) {
                write();
                snapshot = null;
            }
        } finally {
            lock.unlock();
        }
    }

    void cancel() {
        checkWrite();
        try {
            if (lock.getHoldCount() == 1 && snapshot != null) {
                // Rolling back reloads every table from the snapshot. Objects read before the
                // rollback are then no longer in the store and don't show the old values. In
                // Realm, existing managed objects stay valid and revert.
                load(snapshot);
                snapshot = null;
            }
        } finally {
            lock.unlock();
        }
    }

    void checkWrite() {
        if (!lock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    // region typed access

    /** The class's table with its objects typed; a new class gets an empty table. */
    @SuppressWarnings("unchecked")
    synchronized <E> List<E> rows(Class<E> cls) {
        Table table = tables.get(cls.getSimpleName());
        if (table == null) {
            table = new Table(cls.getSimpleName());
            for (Field f : fieldsOf(cls)) {
                table.fields.put(f.getName(), new FieldSpec(typeOf(f), !f.getType().isPrimitive()));
                if (f.getAnnotation(PrimaryKey.class) != null) {
                    table.pk = f.getName();
                }
            }
            tables.put(table.name, table);
        }
        if (table.rows == null || table.cls != cls) {
            for (Field f : fieldsOf(cls)) {
                FieldSpec spec = table.fields.get(f.getName());
                String type = typeOf(f);
                if (spec == null || !spec.type.equals(type)) {
                    // The schema is checked here, on a class's first typed access, and only for
                    // the class's own fields and their type names. Stored fields the class lacks
                    // and changes in nullability pass. Realm checks the whole schema, nullability
                    // included, when the realm is opened and throws there.
                    throw new RealmMigrationNeededException(file.getPath(), "Property '" + table.name + "."
                            + f.getName() + "' of type " + type + (spec == null ? " is missing" : " is stored as " + spec.type));
                }
            }
            List<Object> rows = new ArrayList<>();
            for (JsonObject row : table.json()) {
                rows.add(GSON.fromJson(row, cls));
            }
            table.rows = rows;
            table.cls = cls;
        }
        // The returned objects are the stored ones themselves. A field set on them outside a
        // transaction changes the store and is written at the next commit. Realm throws when a
        // managed object is changed outside a write transaction.
        return (List<E>) table.rows;
    }

    static String primaryKey(Class<?> cls) {
        for (Field f : fieldsOf(cls)) {
            if (f.getAnnotation(PrimaryKey.class) != null) {
                return f.getName();
            }
        }
        return null;
    }

    /** Stores a copy of the object, or copies it onto the stored object with its primary key. */
    @SuppressWarnings("unchecked")
    synchronized <E> E upsert(E object, boolean update) {
        checkWrite();
        Class<E> cls = (Class<E>) object.getClass();
        List<E> rows = rows(cls);
        if (indexOf(rows, object) >= 0) {
            return object;
        }
        // Linked objects and list elements go into this object's JSON as copies. They are not
        // stored as rows of their own classes, as Realm stores them.
        E copy = copy(object);
        String pk = primaryKey(cls);
        if (pk != null) {
            E existing = find(rows, pk, get(copy, pk));
            if (existing != null) {
                if (!update) {
                    // Realm throws RealmPrimaryKeyConstraintException here rather than
                    // IllegalArgumentException.
                    throw new IllegalArgumentException("Primary key value already exists: " + get(copy, pk));
                }
                for (Field f : fieldsOf(cls)) {
                    try {
                        f.set(existing, f.get(copy));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
                return existing;
            }
        }
        rows.add(copy);
        return copy;
    }

    synchronized void remove(Object object) {
        Table table = tables.get(object.getClass().getSimpleName());
        int i = table == null || table.rows == null ? -1 : indexOf(table.rows, object);
        if (i >= 0) {
            table.rows.remove(i);
        }
    }

    @SuppressWarnings("unchecked")
    static <E> E copy(E object) {
        return (E) GSON.fromJson(GSON.toJsonTree(object), object.getClass());
    }

    static <E> E find(List<E> rows, String field, Object value) {
        for (E row : rows) {
            if (equal(get(row, field), value)) {
                return row;
            }
        }
        return null;
    }

    static int indexOf(List<?> rows, Object object) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i) == object) {
                return i;
            }
        }
        return -1;
    }

    static boolean equal(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        return a.equals(b);
    }

    static Object get(Object object, String fieldName) {
        try {
            return field(object.getClass(), fieldName).get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static Field field(Class<?> cls, String fieldName) {
        for (Field f : fieldsOf(cls)) {
            if (f.getName().equals(fieldName)) {
                return f;
            }
        }
        throw new IllegalArgumentException("Invalid query: field '" + fieldName + "' not found in class '" + cls.getSimpleName() + "'.");
    }

    static List<Field> fieldsOf(Class<?> cls) {
        List<Field> list = new ArrayList<>();
        for (Class<?> c = cls; c != null && c != Object.class && c != RealmObject.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.getAnnotation(Ignore.class) != null || f.isSynthetic()) {
                    continue;
                }
                f.setAccessible(true);
                list.add(f);
            }
        }
        return list;
    }

    // endregion

    // region types

    private static String typeOf(Field f) {
        if (f.getType() == RealmList.class) {
            Type t = f.getGenericType();
            Type arg = t instanceof ParameterizedType ? ((ParameterizedType) t).getActualTypeArguments()[0] : Object.class;
            return arg instanceof Class && RealmModel.class.isAssignableFrom((Class<?>) arg)
                    ? "list:" + ((Class<?>) arg).getSimpleName() : "list:" + typeOf((Class<?>) arg);
        }
        return typeOf(f.getType());
    }

    static String typeOf(Class<?> c) {
        if (c == String.class) {
            return "string";
        }
        if (c == boolean.class || c == Boolean.class) {
            return "bool";
        }
        if (c == int.class || c == long.class || c == short.class || c == byte.class
                || c == Integer.class || c == Long.class || c == Short.class || c == Byte.class) {
            return "int";
        }
        if (c == float.class || c == Float.class) {
            return "float";
        }
        if (c == double.class || c == Double.class) {
            return "double";
        }
        if (c == Date.class) {
            return "date";
        }
        if (c == byte[].class) {
            return "binary";
        }
        if (RealmModel.class.isAssignableFrom(c)) {
            return "object:" + c.getSimpleName();
        }
        return null;
    }

    static void putDefault(JsonObject row, String field, String type) {
        if ("bool".equals(type)) {
            row.add(field, new JsonPrimitive(false));
        } else if ("int".equals(type) || "float".equals(type) || "double".equals(type)) {
            row.add(field, new JsonPrimitive(0));
        } else if (type.startsWith("list:")) {
            row.add(field, new JsonArray());
        }
    }

    // endregion

    static synchronized void compact(RealmConfiguration config) {
        RealmStore store = STORES.get(new File(config.getPath()).getPath());
        if (store != null && store.matchesDisk()) {
            store.write();
        }
    }
}
