/*
 * Checks that opening the default Realm over an old schema-version-3 file migrates it to the
 * current schema. OLD_FILE is written as myrealm.realm in the files directory before the encrypted
 * configuration is set, so the first getDefaultInstance opens that old file. The test then checks
 * that the old conversation row kept its values. It also checks that the columns and the Msg table
 * added since exist with their default values.
 */
package com.rentedex.cmp.m3_base.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.m3_base.db.module.CMPDefaultRealmModule;
import com.rentedex.cmp.m3_base.db.object.CMPGestureInfo;
import com.rentedex.cmp.m3_base.db.object.ConversationInfo;
import com.rentedex.cmp.m3_base.db.object.Msg;
import com.rentedex.cmp.m3_base.utils.DBUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class CMPRealmMigrationTest {

    /** A myrealm.realm of schema version 3: a conversation table of that time with one row, no Msg table. */
    private static final String OLD_FILE = "{\"version\":3,\"tables\":{\"ConversationInfo\":{\"pk\":\"cId\",\"fields\":{"
            + "\"cId\":{\"type\":\"string\",\"nullable\":true},\"topSort\":{\"type\":\"int\",\"nullable\":false},"
            + "\"type\":{\"type\":\"int\",\"nullable\":false},\"lastestMsg\":{\"type\":\"list:Msg\",\"nullable\":false},"
            + "\"unreadCount\":{\"type\":\"int\",\"nullable\":false},\"timestamp\":{\"type\":\"int\",\"nullable\":false},"
            + "\"isvisible\":{\"type\":\"bool\",\"nullable\":false}},"
            + "\"rows\":[{\"cId\":\"c1\",\"topSort\":1,\"type\":2,\"lastestMsg\":[],\"unreadCount\":5,\"timestamp\":99,\"isvisible\":true}]}}}";

    @Test
    public void oldDatabaseIsMigratedToCurrentSchema() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Realm.init(context);
        // The old file must be in place before the configuration is set and the instance opened;
        // otherwise there is no old data to migrate.
        Files.write(new File(context.getFilesDir(), "myrealm.realm").toPath(), OLD_FILE.getBytes(StandardCharsets.UTF_8));
        Realm.setDefaultConfiguration(DBUtils.getEncryptionRealmConfiguration(context, "myrealm.realm", new CMPDefaultRealmModule()));

        Realm realm = Realm.getDefaultInstance();
        // The stored conversation keeps its values; the columns added since read false.
        ConversationInfo old = realm.where(ConversationInfo.class).equalTo("cId", "c1").findFirst();
        assertNotNull(old);
        // Finding the same row by its old unreadCount together with the added msgIsVisible and
        // mark columns shows that those columns exist and read false.
        assertEquals(old, realm.where(ConversationInfo.class).equalTo("unreadCount", 5)
                .equalTo("msgIsVisible", false).equalTo("mark", false).findFirst());
        // Msg is created by the migration with every column of the current class.
        realm.beginTransaction();
        // Creating Msg and CMPGestureInfo rows by primary key needs both tables to exist with
        // primary keys after the migration; neither is in the old file.
        realm.createObject(Msg.class, "m1");
        realm.createObject(CMPGestureInfo.class, "g1");
        realm.commitTransaction();
        // A fresh Msg with nothing set reads sentStatus 0, so the column exists with its default.
        assertEquals(1, realm.where(Msg.class).equalTo("sentStatus", 0).findAll().size());
        realm.close();
    }
}
