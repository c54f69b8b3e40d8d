// Stand-in for the Realm database SDK (io.realm): a query over the stored objects of one class.
package io.realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RealmQuery<E> {
    private final RealmStore store;
    private final Class<E> clazz;
    private final List<Object[]> conditions = new ArrayList<>();
    private String[] sortFields;
    private Sort[] sortOrders;

    RealmQuery(RealmStore store, Class<E> clazz) {
        this.store = store;
        this.clazz = clazz;
    }

    private RealmQuery<E> add(String fieldName, Object value, boolean equal) {
        RealmStore.field(clazz, fieldName);
        conditions.add(new Object[]{fieldName, value, equal});
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return add(fieldName, value, true);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return add(fieldName, value, true);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return add(fieldName, value, true);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return add(fieldName, value, true);
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        return add(fieldName, value, false);
    }

    public RealmQuery<E> notEqualTo(String fieldName, Integer value) {
        return add(fieldName, value, false);
    }

    public RealmQuery<E> sort(String fieldName) {
        return sort(new String[]{fieldName}, new Sort[]{Sort.ASCENDING});
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        return sort(new String[]{fieldName}, new Sort[]{sortOrder});
    }

    public RealmQuery<E> sort(String[] fieldNames, Sort[] sortOrders) {
        for (String f : fieldNames) {
            RealmStore.field(clazz, f);
        }
        this.sortFields = fieldNames;
        this.sortOrders = sortOrders;
        return this;
    }

    private List<E> matches() {
        List<E> list = new ArrayList<>();
        synchronized (store) {
            for (E row : store.rows(clazz)) {
                boolean ok = true;
                for (Object[] c : conditions) {
                    // A value of the wrong type isn't rejected here. Numbers are compared as
                    // doubles, and any other mismatch just never matches. Realm throws
                    // IllegalArgumentException when the value type doesn't fit the field.
                    if (RealmStore.equal(RealmStore.get(row, (String) c[0]), c[1]) != (Boolean) c[2]) {
                        ok = false;
                        break;
                    }
                }
                if (ok) {
                    list.add(row);
                }
            }
        }
        if (sortFields != null) {
            sort(list, sortFields, sortOrders);
        }
        return list;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(store, clazz, matches());
    }

    public E findFirst() {
        List<E> list = matches();
        return list.isEmpty() ? null : list.get(0);
    }

    /** Sorts by the fields in turn; null sorts first in ascending order. */
    static <E> void sort(List<E> list, String[] fields, Sort[] orders) {
        Collections.sort(list, new Comparator<E>() {
            @Override
            @SuppressWarnings({"unchecked", "rawtypes"})
            public int compare(E a, E b) {
                for (int i = 0; i < fields.length; i++) {
                    Object x = RealmStore.get(a, fields[i]);
                    Object y = RealmStore.get(b, fields[i]);
                    int c = x == null ? (y == null ? 0 : -1) : y == null ? 1 : ((Comparable) x).compareTo(y);
                    if (c != 0) {
                        return orders[i] == Sort.DESCENDING ? -c : c;
                    }
                }
                return 0;
            }
        });
    }
}
