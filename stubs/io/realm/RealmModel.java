// Stand-in for the Realm database SDK (io.realm): a stored model class.
package io.realm;

public interface RealmModel {
}
