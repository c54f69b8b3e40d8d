// Stand-in for SQLCipher's database class (net.sqlcipher.database.SQLiteDatabase). Its native
// libraries can't load here and nothing opens a cipher database, so loading them does nothing.
package net.sqlcipher.database;

import android.content.Context;

public class SQLiteDatabase {
    public static void loadLibs(Context context) {
    }
}
