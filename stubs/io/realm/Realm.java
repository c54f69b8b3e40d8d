// Stand-in for the Realm database SDK (io.realm): Realm's core is native and can't load here, so
// this keeps each realm's objects in a JSON file under the app's files dir (see RealmStore), with
// queries, sorting, transactions, deletes and the configured migration.
package io.realm;

import android.content.Context;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Realm implements Closeable {
    static Context applicationContext;
    private static RealmConfiguration defaultConfiguration;

    private final RealmConfiguration configuration;
    private final RealmStore store;
    private boolean closed;
    private int transactions;

    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
        this.store = RealmStore.open(configuration);
    }

    public static synchronized void init(Context context) {
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        defaultConfiguration = new RealmConfiguration.Builder().build();
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    public static synchronized RealmConfiguration getDefaultConfiguration() {
        return defaultConfiguration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration = getDefaultConfiguration();
        if (configuration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        // Each call here gives a new instance, and getInstance does the same. Realm instead hands
        // out one reference-counted instance per thread and configuration.
        return new Realm(configuration);
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        return new Realm(configuration);
    }

    /** Rewrites the realm's file; the objects are kept as they are. */
    public static boolean compactRealm(RealmConfiguration configuration) {
        RealmStore.compact(configuration);
        return true;
    }

    public RealmConfiguration getConfiguration() {
        return configuration;
    }

    public String getPath() {
        return configuration.getPath();
    }

    /**
     * This checks only whether the instance is closed, not which thread calls. Realm throws when
     * an instance is used from a thread other than the one that opened it.
     */
    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(store, clazz);
    }

    public void beginTransaction() {
        checkOpen();
        // Nested begins are allowed here: the lock is reentrant and the counter goes up. Realm
        // throws IllegalStateException when a write transaction is already open.
        store.begin();
        transactions++;
    }

    public void commitTransaction() {
        checkTransaction();
        store.commit();
        transactions--;
    }

    public void cancelTransaction() {
        checkTransaction();
        store.cancel();
        transactions--;
    }

    private void checkTransaction() {
        checkOpen();
        if (transactions == 0) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    public boolean isInTransaction() {
        return !closed && transactions > 0;
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (RuntimeException e) {
            if (isInTransaction()) {
                cancelTransaction();
            }
            throw e;
        }
    }

    public <E extends RealmModel> E createObject(Class<E> clazz) {
        checkTransaction();
        try {
            // A class with a primary key is created here with whatever value its key field starts
            // with. Realm throws instead and asks for createObject(Class, Object).
            return store.upsert(clazz.getDeclaredConstructor().newInstance(), false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Could not create " + clazz.getName(), e);
        }
    }

    public <E extends RealmModel> E createObject(Class<E> clazz, Object primaryKeyValue) {
        checkTransaction();
        String pk = RealmStore.primaryKey(clazz);
        if (pk == null) {
            throw new IllegalStateException(clazz.getSimpleName() + " has no primary key defined");
        }
        try {
            E object = clazz.getDeclaredConstructor().newInstance();
            RealmStore.field(clazz, pk).set(object, primaryKeyValue);
            return store.upsert(object, false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Could not create " + clazz.getName(), e);
        }
    }

    public <E extends RealmModel> E copyToRealm(E object) {
        checkTransaction();
        return store.upsert(object, false);
    }

    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        checkTransaction();
        return store.upsert(object, true);
    }

    public <E extends RealmModel> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> list = new ArrayList<>();
        for (E object : objects) {
            list.add(copyToRealmOrUpdate(object));
        }
        return list;
    }

    public void insert(RealmModel object) {
        copyToRealm(object);
    }

    public void insertOrUpdate(RealmModel object) {
        copyToRealmOrUpdate(object);
    }

    public void insertOrUpdate(Collection<? extends RealmModel> objects) {
        for (RealmModel object : objects) {
            insertOrUpdate(object);
        }
    }

    /** A detached copy that stays readable after the realm is closed. */
    public <E extends RealmModel> E copyFromRealm(E object) {
        checkOpen();
        // Any object is copied here, even one that was never stored. Realm throws
        // IllegalArgumentException for an unmanaged object.
        return RealmStore.copy(object);
    }

    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> list = new ArrayList<>();
        for (E object : objects) {
            list.add(copyFromRealm(object));
        }
        return list;
    }

    /** All instances share the stored objects, so they are always up to date. */
    public void refresh() {
        checkOpen();
    }

    public boolean isClosed() {
        return closed;
    }

    /** Closing inside a transaction rolls it back. */
    @Override
    public void close() {
        while (transactions > 0) {
            cancelTransaction();
        }
        closed = true;
    }
}
