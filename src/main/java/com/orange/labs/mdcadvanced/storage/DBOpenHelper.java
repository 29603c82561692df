/*
 * Keeps the app's traffic statistics and alert thresholds in SQLite. It stores one serialized
 * AppStatsVO per app, serialized StatsItemVO archives keyed by kind, period and app, and plain
 * threshold rows. Callers get the single helper from getInstance, open a database from it and pass
 * that SQLiteDatabase into each read or write method, so transactions and closing stay with them.
 * Stats objects go through toBytes on write and fromBytes on read, using Java serialization, so a
 * blob reads back only while its class stays compatible.
 */
package com.orange.labs.mdcadvanced.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.orange.labs.mdcadvanced.model.Constants;
import com.orange.labs.mdcadvanced.model.HistoryStatsGlobalVO;
import com.orange.labs.mdcadvanced.model.NotificationThersholdItem;
import com.orange.labs.mdcadvanced.model.shared.AppStatsVO;
import com.orange.labs.mdcadvanced.model.shared.StatsItemVO;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * The app's SQLite database: current app stats, daily and monthly archives, alert thresholds.
 * Getting a database again reopens it after a close().
 */
public class DBOpenHelper extends SQLiteOpenHelper
{
    static final String DB_NAME = "mdcadvanced.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on an existing database the next time it
     * is opened.
     */
    static final int DB_VERSION = 1;

    /**
     * One helper per process, shared by every caller of getInstance.
     */
    private static DBOpenHelper instance = null;

    /**
     * Synchronized so two threads can't both see null and build two helpers; the application
     * context is kept, so an activity passed in is not held by the singleton.
     */
    public static synchronized DBOpenHelper getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new DBOpenHelper(context.getApplicationContext());
        }
        return instance;
    }

    private DBOpenHelper(Context context)
    {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // One row per app: app_id is the key and stats holds a serialized AppStatsVO.
        db.execSQL("CREATE TABLE app_stats (app_id TEXT PRIMARY KEY, stats BLOB)");
        // kind: 0 daily (period YYYYDDD), 1 monthly (period YYYYMMDDYYYYMMDD)
        db.execSQL("CREATE TABLE archive (kind INTEGER, period INTEGER, app_id TEXT, stats BLOB, PRIMARY KEY (kind, period, app_id))");
        // AUTOINCREMENT ids are not reused after a delete, so an id kept in a
        // NotificationThersholdItem can't end up naming a newer row.
        db.execSQL("CREATE TABLE threshold (_id INTEGER PRIMARY KEY AUTOINCREMENT, number INTEGER, bytes INTEGER, is_on INTEGER, traffic_type TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }

    public void writeAppStatsVO(SQLiteDatabase db, String id, AppStatsVO appStatsVO)
    {
        ContentValues values = new ContentValues();
        values.put("app_id", id);
        values.put("stats", toBytes(appStatsVO));
        // CONFLICT_REPLACE turns a second write for the same app_id into an overwrite, so the
        // table holds at most one row per app.
        db.insertWithOnConflict("app_stats", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public HashMap<String, AppStatsVO> readAppStatsVOs(SQLiteDatabase db)
    {
        HashMap<String, AppStatsVO> appStatsVOs = new HashMap<>();
        try (Cursor cursor = db.query("app_stats", new String[]{"app_id", "stats"}, null, null, null, null, null))
        {
            while (cursor.moveToNext())
            {
                // An empty table gives an empty map; a blob that can't be deserialized throws
                // IllegalStateException from fromBytes.
                appStatsVOs.put(cursor.getString(0), (AppStatsVO) fromBytes(cursor.getBlob(1)));
            }
        }
        return appStatsVOs;
    }

    public void writeArchive(SQLiteDatabase db, boolean isMonthly, long period, String appId, StatsItemVO statsItemVO)
    {
        ContentValues values = new ContentValues();
        values.put("kind", isMonthly ? 1 : 0);
        values.put("period", period);
        values.put("app_id", appId);
        values.put("stats", toBytes(statsItemVO));
        // With the primary key (kind, period, app_id), writing the same period again replaces its
        // stats instead of adding a row.
        db.insertWithOnConflict("archive", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The archives of one app, by period in ascending order.
     */
    public LinkedHashMap<Long, StatsItemVO> readArchives(SQLiteDatabase db, boolean isMonthly, String appId)
    {
        LinkedHashMap<Long, StatsItemVO> archives = new LinkedHashMap<>();
        // kind is bound as the text "1" or "0"; SQLite converts it for the comparison because the
        // column has INTEGER affinity.
        try (Cursor cursor = db.query("archive", new String[]{"period", "stats"}, "kind = ? AND app_id = ?",
                new String[]{isMonthly ? "1" : "0", appId}, null, null, "period"))
        {
            while (cursor.moveToNext())
            {
                archives.put(cursor.getLong(0), (StatsItemVO) fromBytes(cursor.getBlob(1)));
            }
        }
        return archives;
    }

    /**
     * Every monthly archive, keyed by app id and period.
     */
    public HistoryStatsGlobalVO readHistoryStatsGlobalVO(SQLiteDatabase db)
    {
        HistoryStatsGlobalVO historyStatsGlobalVO = new HistoryStatsGlobalVO();
        try (Cursor cursor = db.query("archive", new String[]{"app_id", "period", "stats"}, "kind = 1", null, null, null, "period"))
        {
            while (cursor.moveToNext())
            {
                // period is read as text and combined with app_id by getKey; each (app, period)
                // pair is unique in the table, so no entry overwrites another.
                historyStatsGlobalVO.statsItemVOs.put(historyStatsGlobalVO.getKey(cursor.getString(0), cursor.getString(1)),
                        (StatsItemVO) fromBytes(cursor.getBlob(2)));
            }
        }
        return historyStatsGlobalVO;
    }

    public void deleteDailyArchivesBefore(SQLiteDatabase db, long dayRef)
    {
        // Strict less-than: the day equal to dayRef is kept, and dayRef must use the same daily
        // period form as the stored rows.
        db.delete("archive", "kind = 0 AND period < ?", new String[]{String.valueOf(dayRef)});
    }

    /**
     * Inserts the item when its id is -1 (and gives it its new id), else updates it.
     */
    public void saveThersholdNotification(SQLiteDatabase db, NotificationThersholdItem item)
    {
        ContentValues values = new ContentValues();
        values.put("number", item.getNotificationNumebr());
        values.put("bytes", item.getThersholdBytes());
        values.put("is_on", item.isOn() ? 1 : 0);
        // Stored by enum name and read back with valueOf, so renaming a TrafficType constant makes
        // old rows fail to load.
        values.put("traffic_type", item.getTrafficType().name());
        if (item.getIdInDatabase() == -1)
        {
            // insert returns the new row id, or -1 on error, in which case the item keeps -1 and
            // the next save tries an insert again.
            item.setIdInDatabase(db.insert("threshold", null, values));
        }
        else
        {
            db.update("threshold", values, "_id = ?", new String[]{String.valueOf(item.getIdInDatabase())});
        }
    }

    /**
     * The thresholds of one traffic type, or all of them for null.
     */
    public ArrayList<NotificationThersholdItem> readThersholdNotifications(SQLiteDatabase db, Constants.TrafficType trafficType)
    {
        ArrayList<NotificationThersholdItem> items = new ArrayList<>();
        // A null type drops the WHERE clause; rows come sorted by number either way.
        try (Cursor cursor = db.query("threshold", new String[]{"_id", "number", "bytes", "is_on", "traffic_type"},
                trafficType == null ? null : "traffic_type = ?", trafficType == null ? null : new String[]{trafficType.name()},
                null, null, "number"))
        {
            while (cursor.moveToNext())
            {
                // Columns follow the projection's order: id, number, bytes, on flag (any non-zero
                // counts as on), traffic type.
                items.add(new NotificationThersholdItem(cursor.getLong(0), cursor.getLong(1), cursor.getLong(2),
                        cursor.getInt(3) != 0, Constants.TrafficType.valueOf(cursor.getString(4))));
            }
        }
        return items;
    }

    public void deleteThersholdNotification(SQLiteDatabase db, long id)
    {
        db.delete("threshold", "_id = ?", new String[]{String.valueOf(id)});
    }

    static byte[] toBytes(Object object)
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes))
        {
            out.writeObject(object);
        }
        catch (IOException e)
        {
            // This includes NotSerializableException when any object in the graph is not
            // Serializable.
            throw new IllegalStateException(e);
        }
        // toByteArray runs after the try block, so the stream is closed and flushed before the
        // bytes are taken.
        return bytes.toByteArray();
    }

    static Object fromBytes(byte[] bytes)
    {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes)))
        {
            return in.readObject();
        }
        catch (IOException | ClassNotFoundException e)
        {
            // A class changed incompatibly since the blob was written fails here with
            // InvalidClassException, which is an IOException.
            throw new IllegalStateException(e);
        }
    }
}
