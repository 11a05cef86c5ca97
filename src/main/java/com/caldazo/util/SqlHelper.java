/*
 * Builds SQL text for SQLite tables.
 */
package com.caldazo.util;

import android.database.sqlite.SQLiteDatabase;

public class SqlHelper {

    public static String joinNames(String... names) {
        StringBuilder s = new StringBuilder();
        int last = names.length - 1;
        // ("a", "b", "c") gives "a, b, c"; at least one name is required, since an empty list
        // reads names[-1].
        for (int i = 0; i < last; ++i) {
            s.append(names[i]);
            s.append(", ");
        }
        s.append(names[last]);
        return s.toString();
    }

    public static void createTable(SQLiteDatabase db, String tableName, String tableScheme) {
        // IF NOT EXISTS leaves an existing table untouched.
        db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %s (%s);", tableName, tableScheme));
    }

}
