package dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Runs the DAOs' statements with their values bound as parameters.
 */
final class Sql {
    private Sql() {
    }

    /** Rows changed by an UPDATE or DELETE. */
    static int update(RoomDatabase db, String sql, Object... args) {
        SupportSQLiteStatement statement = db.compileStatement(sql);
        SimpleSQLiteQuery.bind(statement, args);
        return statement.executeUpdateDelete();
    }

    /** The new row id of an INSERT OR IGNORE, or -1 when nothing was written. */
    static long insert(RoomDatabase db, String sql, Object... args) {
        SupportSQLiteStatement statement = db.compileStatement(sql);
        SimpleSQLiteQuery.bind(statement, args);
        return statement.executeInsert();
    }

    static int count(RoomDatabase db, String table) {
        try (Cursor cursor = db.query("SELECT COUNT(*) FROM `" + table + "`", null)) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    static String string(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    static long number(Cursor cursor, String column) {
        return cursor.getLong(cursor.getColumnIndexOrThrow(column));
    }
}
