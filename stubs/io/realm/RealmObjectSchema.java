// Stand-in for the Realm database SDK (io.realm): the fields of one stored class, changed by migrations.
package io.realm;

import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

public class RealmObjectSchema {
    private final RealmStore.Table table;

    RealmObjectSchema(RealmStore.Table table) {
        this.table = table;
    }

    public String getClassName() {
        return table.name;
    }

    public boolean hasField(String fieldName) {
        return table.fields.containsKey(fieldName);
    }

    /** A primitive type gives a required field; existing objects get 0 or false, else null. */
    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        String type = RealmStore.typeOf(fieldType);
        if (type == null) {
            throw new IllegalArgumentException("Realm doesn't support this field type: " + fieldName + "(" + fieldType + ")");
        }
        checkNew(fieldName);
        List<FieldAttribute> attrs = Arrays.asList(attributes);
        boolean required = fieldType.isPrimitive() || attrs.contains(FieldAttribute.REQUIRED);
        table.fields.put(fieldName, new RealmStore.FieldSpec(type, !required));
        if (attrs.contains(FieldAttribute.PRIMARY_KEY)) {
            // Existing objects aren't checked for duplicate key values here. Realm refuses a
            // primary key over a field that holds duplicates.
            table.pk = fieldName;
        }
        if (required) {
            for (JsonObject row : table.json()) {
                RealmStore.putDefault(row, fieldName, type);
            }
        }
        return this;
    }

    public RealmObjectSchema addRealmListField(String fieldName, RealmObjectSchema objectSchema) {
        checkNew(fieldName);
        table.fields.put(fieldName, new RealmStore.FieldSpec("list:" + objectSchema.getClassName(), false));
        return this;
    }

    public RealmObjectSchema setNullable(String fieldName, boolean nullable) {
        RealmStore.FieldSpec spec = table.fields.get(fieldName);
        if (spec == null) {
            throw new IllegalArgumentException("Field name doesn't exist on object '" + table.name + "': " + fieldName);
        }
        spec.nullable = nullable;
        if (!nullable) {
            for (JsonObject row : table.json()) {
                if (!row.has(fieldName) || row.get(fieldName).isJsonNull()) {
                    RealmStore.putDefault(row, fieldName, spec.type);
                }
            }
        }
        return this;
    }

    private void checkNew(String fieldName) {
        if (hasField(fieldName)) {
            throw new IllegalArgumentException("Field already exists in '" + table.name + "': " + fieldName);
        }
    }
}
