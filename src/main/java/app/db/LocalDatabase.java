/*
 * Opens a writable SQLite database, makes sure three tables exist, and reads from two of them: a
 * voice note by id, and the finish count for the current local day. The constructor has to run
 * first, because it opens the database that both queries use and creates the tables they read.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jaltatix.entity.VoiceBO;

import java.util.Date;
import java.util.TimeZone;

public class LocalDatabase {
    public SQLiteDatabase database;
    public static LocalDatabase instance;
    public LocalDatabase(Context context) {
        DatabaseHelper databaseHelper = new DatabaseHelper(context, "pttcar", null, 3);
        this.database = databaseHelper.getWritableDatabase();
        // Each statement uses IF NOT EXISTS, so running the constructor again does no harm.
        // Because execSql swallows SQLException, a failed create does not stop the next one.
        databaseHelper.execSql(database, "create table IF NOT EXISTS tab_note (id BIGINT primary key, time timestamp NOT NULL DEFAULT (datetime('now','localtime')), src text, des text, type integer, lat float, lng float, data blob, datalength integer, tel text, state integer)");
        databaseHelper.execSql(database, "create table IF NOT EXISTS tab_day_finish_count (day BIGINT primary key, count integer DEFAULT '0')");
        databaseHelper.execSql(database, "create table IF NOT EXISTS tab_complain (id INTEGER primary key, time timestamp NOT NULL DEFAULT (datetime('now','localtime')), order_id text, tel text, content text)");
    }
    public VoiceBO findVoiceNote(long id) {
        // The id is passed as a string selection argument. When no row matches, the cursor is
        // closed and null is returned.
        Cursor cursor = this.database.query("tab_note", null, "id = ?", new String[]{"" + id}, null, null, null);
        if (cursor.moveToFirst()) {
            byte[] blob = cursor.getBlob(cursor.getColumnIndex("data"));
            int dataLength = cursor.getInt(cursor.getColumnIndex("datalength"));
            VoiceBO voiceBO = new VoiceBO();
            voiceBO.voiceData = blob;
            voiceBO.voiceDataLength = dataLength;
            cursor.close();
            return voiceBO;
        }
        cursor.close();
        return null;
    }

    // Number of whole days since the epoch in the local standard time zone
    public final long currentDayNumber() {
        TimeZone zone = TimeZone.getDefault();
        // Example: a raw offset of 28,800,000 ms adds 28,800 s, so 19000×86400+60000 s since the
        // epoch gives (19000×86400+88,800)/86,400 = day 19001. getRawOffset ignores daylight
        // saving.
        return (new Date().getTime() / 1000L + zone.getRawOffset() / 1000) / 86400L;
    }

    public int getTodayFinishCount() {
        Cursor cursor = null;
        int count = 0;
        long currentDay = currentDayNumber();
        try {
            cursor = this.database.query("tab_day_finish_count", null, "day=" + currentDay, null, null, null, null);
            // moveToNext on a fresh cursor moves to the first row. If today has no row, count
            // stays 0.
            if (cursor.moveToNext()) {
                count = cursor.getInt(cursor.getColumnIndex("count"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A null cursor means the query itself threw, so 0 is returned. Otherwise control
            // falls through to close the cursor and return the count read so far.
            if (cursor == null) {
                return 0;
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
        cursor.close();
        return count;
    }
}
