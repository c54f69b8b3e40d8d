// Stand-in for the Realm database SDK (io.realm): the classes stored in a realm.
package io.realm;

public class RealmSchema {
    private final RealmStore store;

    RealmSchema(RealmStore store) {
        this.store = store;
    }

    public boolean contains(String className) {
        return store.tables.containsKey(className);
    }

    /**
     * This stub checks only for a duplicate name, where Realm also rejects empty or overlong class
     * names.
     */
    public RealmObjectSchema create(String className) {
        if (contains(className)) {
            throw new IllegalArgumentException("Class already exists: " + className);
        }
        RealmStore.Table table = new RealmStore.Table(className);
        store.tables.put(className, table);
        return new RealmObjectSchema(table);
    }

    public RealmObjectSchema get(String className) {
        RealmStore.Table table = store.tables.get(className);
        return table == null ? null : new RealmObjectSchema(table);
    }
}
