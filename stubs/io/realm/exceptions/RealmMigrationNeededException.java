// Stand-in for the Realm database SDK (io.realm): the stored schema doesn't match the model classes.
package io.realm.exceptions;

public class RealmMigrationNeededException extends RuntimeException {
    public RealmMigrationNeededException(String path, String detail) {
        super("Migration is required for " + path + ": " + detail);
    }
}
