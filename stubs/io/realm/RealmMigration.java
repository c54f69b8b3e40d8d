// Stand-in for the Realm database SDK (io.realm): upgrades a stored schema to the configured version.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
