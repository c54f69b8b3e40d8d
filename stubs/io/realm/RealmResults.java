// Stand-in for the Realm database SDK (io.realm): the objects a query found.
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class RealmResults<E> extends ArrayList<E> {
    private final transient RealmStore store;
    private final transient Class<E> clazz;

    RealmResults(RealmStore store, Class<E> clazz, List<E> rows) {
        // These results are a snapshot of the matches that later writes don't change. Realm's
        // results update live.
        super(rows);
        this.store = store;
        this.clazz = clazz;
    }

    public E first() {
        if (isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return get(0);
    }

    public E last() {
        if (isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return get(size() - 1);
    }

    public boolean isValid() {
        // This stays true even after the realm is closed, unlike in Realm.
        return true;
    }

    public boolean isLoaded() {
        return true;
    }

    public boolean deleteAllFromRealm() {
        store.checkWrite();
        for (E row : this) {
            store.remove(row);
        }
        boolean any = !isEmpty();
        clear();
        return any;
    }

    public RealmResults<E> sort(String fieldName) {
        return sort(new String[]{fieldName}, new Sort[]{Sort.ASCENDING});
    }

    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        return sort(new String[]{fieldName}, new Sort[]{sortOrder});
    }

    public RealmResults<E> sort(String[] fieldNames, Sort[] sortOrders) {
        RealmResults<E> sorted = new RealmResults<>(store, clazz, this);
        RealmQuery.sort(sorted, fieldNames, sortOrders);
        return sorted;
    }
}
