// Stand-in for the Realm database SDK (io.realm): the untyped view of a realm that a migration works on.
package io.realm;

public class DynamicRealm {
    private final RealmStore store;
    private final RealmConfiguration configuration;

    DynamicRealm(RealmStore store, RealmConfiguration configuration) {
        this.store = store;
        this.configuration = configuration;
    }

    public RealmSchema getSchema() {
        return new RealmSchema(store);
    }

    public RealmConfiguration getConfiguration() {
        return configuration;
    }

    public long getVersion() {
        return store.version;
    }
}
