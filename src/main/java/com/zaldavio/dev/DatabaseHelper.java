/*
 * Keeps the app's local SQLite data: received notifications (title, message, date), token records,
 * and per-team and per-league notification switches, with team and league switches sharing one
 * table. Each public method asks the helper for the database, runs one insert, query, update or
 * delete, and maps rows to or from Notification and NotificationEquipoLiga objects. Team rows and
 * league rows are told apart by placeholders: a team row stores "0" in the three league columns
 * and a league row stores "0" in the three team columns. The list queries therefore filter on the
 * relevant id being above 0. Flags are stored as text, and only "1" counts as enabled.
 */
package com.zaldavio.dev;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {

    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "zaldavio_database.db";

    // Table Names
    public static final String TABLE_NOTIFICATIONS = "notifications";
    public static final String TABLE_TOKEN_APN = "tokenapn";
    public static final String TABLE_NOTIF_EQUIPO_LIGA = "notif_equipo_liga";

    // Common column names
    public static final String COLUMN_ID = "id";

    // NOTIFICATIONS Table - column nmaes
    public static final String COLUMN_TITTLE = "tittle";
    public static final String COLUMN_MESSAGE = "message";
    public static final String COLUMN_DATE = "date";

    // NOTIF_EQUIPO_LIGA Table - column nmaes
    public static final String COLUMN_EQUIPO = "equipo";
    /**
     * Team and league ids are stored as text, yet the list queries compare them with > 0. This is
     * why the create methods write the string "0" into the unused half of each row.
     */
    public static final String COLUMN_EQUIPO_ID = "id_equipo";
    public static final String COLUMN_EQUIPO_NOTIF_ENABLED = "equipo_enabled";
    public static final String COLUMN_LIGA = "liga";
    public static final String COLUMN_LIGA_ID = "id_liga";
    public static final String COLUMN_LIGA_NOTIF_ENABLED = "liga_enabled";

    // TOKEN_APN Table - column nmaes
    public static final String COLUMN_TOKEN = "token";
    public static final String COLUMN_APN = "apn";
    public static final String COLUMN_APN_STATUS = "status";

    // NOTIFICATIONS table create statement
    private static final String CREATE_TABLE_NOTIFICATIONS = "create table "
            + TABLE_NOTIFICATIONS + "( " + COLUMN_ID + " integer primary key autoincrement, " + COLUMN_TITTLE
            + " text not null," + COLUMN_MESSAGE + " text not null," + COLUMN_DATE
            + " text not null);";

    // NOTIF_EQUIPO_LIGA table create statement
    private static final String CREATE_TABLE_NOTIF_EQUIPO_LIGA = "create table "
            + TABLE_NOTIF_EQUIPO_LIGA + "( " + COLUMN_ID + " integer primary key autoincrement, " + COLUMN_EQUIPO_ID
            + " text not null," + COLUMN_EQUIPO + " text not null," + COLUMN_EQUIPO_NOTIF_ENABLED
            + " text not null," + COLUMN_LIGA_ID + " text not null," + COLUMN_LIGA + " text not null,"
            + COLUMN_LIGA_NOTIF_ENABLED + " text not null);";

    // TOKEN_APN table create statement
    private static final String CREATE_TABLE_TOKEN_APN = "create table "
            + TABLE_TOKEN_APN + "( " + COLUMN_ID + " integer primary key autoincrement, " + COLUMN_TOKEN
            + " text not null," + COLUMN_APN + " text not null," + COLUMN_APN_STATUS
            + " text not null);";

    public DatabaseHelper(Context context){
        // Raising DATABASE_VERSION above 1 makes the framework call onUpgrade on the next open,
        // and in this class onUpgrade drops every table.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Creating tables
        db.execSQL(CREATE_TABLE_NOTIFICATIONS);
        // onCreate runs only when the database file does not exist yet, so changes to these
        // statements reach existing installs only through onUpgrade.
        db.execSQL(CREATE_TABLE_TOKEN_APN);
        db.execSQL(CREATE_TABLE_NOTIF_EQUIPO_LIGA);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,int newVersion) {
        // On upgrade drop older tables and create new ones
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTIFICATIONS);
        // Dropping all three tables discards stored notifications, tokens and switch settings;
        // nothing is carried over from oldVersion to newVersion.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TOKEN_APN);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTIF_EQUIPO_LIGA);

        // Create new tables
        onCreate(db);
    }

    // closing database
    public void closeDB() {
        // getReadableDatabase opens the database if it is not already open, so this call may open
        // it just to close it; any later method reopens it on demand.
        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null && db.isOpen())
            db.close();
    }

    /*
 * Creating a notification
 */
    public long createNotification(Notification notification) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // All three columns are text not null, so a null title, message or date makes insert fail
        // and this method return -1 instead of the new autoincrement id.
        values.put(COLUMN_TITTLE, notification.getTittle());
        values.put(COLUMN_MESSAGE, notification.getMessage());
        values.put(COLUMN_DATE, notification.getDate());

        // Inserting Row
        long id = db.insert(TABLE_NOTIFICATIONS, null, values);

        return id;
    }

    /*
 * get single notification
 */
    public Notification getNotification(long id) {
        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT  * FROM " + TABLE_NOTIFICATIONS + " WHERE "
                + COLUMN_ID + " = " + id;

        Cursor c = db.rawQuery(selectQuery, null);

        // The reads below assume a matching row exists; because id is the primary key, at most one
        // row matches.
        if (c != null)
            c.moveToFirst();

        Notification notification = new Notification();
        notification.setId(c.getInt(c.getColumnIndex(COLUMN_ID)));
        notification.setTittle((c.getString(c.getColumnIndex(COLUMN_TITTLE))));
        notification.setMessage(c.getString(c.getColumnIndex(COLUMN_MESSAGE)));
        notification.setDate(c.getString(c.getColumnIndex(COLUMN_DATE)));
        c.close();

        return notification;
    }


    /*
 * getting all notifications
 * */
    public List<Notification> getAllNotifications() {
        List<Notification> notifications = new ArrayList<Notification>();
        // Descending id order returns the most recently inserted notification first, e.g. ids 3,
        // 2, 1.
        String selectQuery = "SELECT  * FROM " + TABLE_NOTIFICATIONS + " ORDER BY " + COLUMN_ID + " DESC";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            // moveToFirst returns false on an empty result, so the loop is skipped and an empty
            // list is returned, never null.
            do {
                Notification notification = new Notification();
                notification.setId(c.getInt(c.getColumnIndex(COLUMN_ID)));
                notification.setTittle((c.getString(c.getColumnIndex(COLUMN_TITTLE))));
                notification.setMessage(c.getString(c.getColumnIndex(COLUMN_MESSAGE)));
                notification.setDate(c.getString(c.getColumnIndex(COLUMN_DATE)));

                // adding to list

                notifications.add(notification);
            } while (c.moveToNext());
        }
        c.close();

        return notifications;
    }

    /**
     * Deletes every row whose league id equals the given id; e.g. 7 deletes all rows with id_liga
     * "7". Team rows hold "0" there, so they are touched only when 0 is passed.
     */
    public void deleteLigaFromNotifications(long id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_NOTIF_EQUIPO_LIGA, DatabaseHelper.COLUMN_LIGA_ID + " = ?",
                new String[] { String.valueOf(id) });
    }

    /**
     * Same as the league delete but keyed on id_equipo; passing 0 matches the league rows, since
     * those store "0" as their team id.
     */
    public void deleteEquipoFromNotifications(long id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_NOTIF_EQUIPO_LIGA, DatabaseHelper.COLUMN_EQUIPO_ID + " = ?",
                new String[] { String.valueOf(id) });
    }

    /**
     * Writes a team-only row. The team id, name and flag come from the object, and the league half
     * is filled with "0" so that getAllLigasForNotifications skips the row.
     */
    public long createNotificationEquipo(NotificationEquipoLiga notificationEquipo) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(COLUMN_EQUIPO_ID, notificationEquipo.getIdEquipo());
        values.put(COLUMN_EQUIPO, notificationEquipo.getNombreEquipo());
        values.put(COLUMN_EQUIPO_NOTIF_ENABLED, notificationEquipo.getEquipoEnabled());
        values.put(COLUMN_LIGA_ID, "0");
        values.put(COLUMN_LIGA, "0");
        values.put(COLUMN_LIGA_NOTIF_ENABLED, "0");

        // Inserting Row
        long id = db.insert(TABLE_NOTIF_EQUIPO_LIGA, null, values);

        return id;
    }

    /**
     * Mirror of createNotificationEquipo for a league row: the team half is set to "0", so
     * getAllEquiposForNotifications skips it.
     */
    public long createNotificationLiga(NotificationEquipoLiga notificationLiga) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(COLUMN_EQUIPO_ID, "0");
        values.put(COLUMN_EQUIPO, "0");
        values.put(COLUMN_EQUIPO_NOTIF_ENABLED, "0");
        values.put(COLUMN_LIGA_ID, notificationLiga.getIdLiga());
        values.put(COLUMN_LIGA, notificationLiga.getNombreLiga());
        values.put(COLUMN_LIGA_NOTIF_ENABLED, notificationLiga.getLigaEnabled());

        // Inserting Row
        long id = db.insert(TABLE_NOTIF_EQUIPO_LIGA, null, values);

        return id;
    }

    public List<NotificationEquipoLiga> getAllEquiposForNotifications() {
        List<NotificationEquipoLiga> notificationEquipos = new ArrayList<NotificationEquipoLiga>();
        // The id_equipo > 0 filter keeps the rows made by createNotificationEquipo, because league
        // rows store "0" there. Rows are returned newest first.
        String selectQuery = "SELECT  * FROM " + TABLE_NOTIF_EQUIPO_LIGA + " WHERE " + COLUMN_EQUIPO_ID + " > 0 " + " ORDER BY " + COLUMN_ID + " DESC";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
                NotificationEquipoLiga notificationEquipo = new NotificationEquipoLiga();
                // Only the row id and the team fields are set; the league fields of each returned
                // object keep whatever NotificationEquipoLiga starts with.
                notificationEquipo.setId(c.getInt(c.getColumnIndex(COLUMN_ID)));
                notificationEquipo.setIdEquipo((c.getString(c.getColumnIndex(COLUMN_EQUIPO_ID))));
                notificationEquipo.setNombreEquipo((c.getString(c.getColumnIndex(COLUMN_EQUIPO))));
                notificationEquipo.setEquipoEnabled(c.getString(c.getColumnIndex(COLUMN_EQUIPO_NOTIF_ENABLED)));
                // adding to list

                notificationEquipos.add(notificationEquipo);
            } while (c.moveToNext());
        }
        c.close();

        return notificationEquipos;
    }

    public List<NotificationEquipoLiga> getAllLigasForNotifications() {
        List<NotificationEquipoLiga> notificationLigas = new ArrayList<NotificationEquipoLiga>();
        String selectQuery = "SELECT  * FROM " + TABLE_NOTIF_EQUIPO_LIGA + " WHERE " + COLUMN_LIGA_ID + " > 0" + " ORDER BY " + COLUMN_ID + " DESC";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
                NotificationEquipoLiga notificationLiga = new NotificationEquipoLiga();
                notificationLiga.setId(c.getInt(c.getColumnIndex(COLUMN_ID)));
                notificationLiga.setIdLiga((c.getString(c.getColumnIndex(COLUMN_LIGA_ID))));
                notificationLiga.setNombreLiga((c.getString(c.getColumnIndex(COLUMN_LIGA))));
                notificationLiga.setLigaEnabled(c.getString(c.getColumnIndex(COLUMN_LIGA_NOTIF_ENABLED)));
                // adding to list

                notificationLigas.add(notificationLiga);
            } while (c.moveToNext());
        }
        c.close();

        return notificationLigas;
    }

    /**
     * Selects the league's rows by id_liga through a bound parameter and reports whether the kept
     * flag is exactly "1". With no matching row, the default "0" stays and the result is false.
     */
    public boolean isLigaEnabledForNotifications(String strId) {
        String enable = "0";
        String selectQuery = "SELECT * FROM " + TABLE_NOTIF_EQUIPO_LIGA + " WHERE " + COLUMN_LIGA_ID + " = ?" + " ORDER BY " + COLUMN_ID + " DESC";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, new String[] { String.valueOf(strId) });

        // looping through all rows, the value of the last row is kept
        if (c.moveToFirst()) {
            do {
                // Rows arrive newest first, so after the loop enable holds the flag of the oldest
                // matching row. E.g. rows with ids 9 ("1") and 4 ("0") give "0", so the method
                // returns false.
                enable = c.getString(c.getColumnIndex(COLUMN_LIGA_NOTIF_ENABLED));

            } while (c.moveToNext());
        }
        c.close();

        // compareTo returns 0 only for the exact string "1"; "0" or "true" both give false.
        if(enable.compareTo("1")==0)
            return true;
        else
            return false;
    }

    /**
     * Runs the same query as isLigaEnabledForNotifications, selecting on id_liga and reading the
     * league flag, so both methods return the same answer for the same strId.
     */
    public boolean isTeamEnabledForLigaNotifications(String strId) {
        String enable = "0";
        String selectQuery = "SELECT * FROM " + TABLE_NOTIF_EQUIPO_LIGA + " WHERE " + COLUMN_LIGA_ID + " = ?" + " ORDER BY " + COLUMN_ID + " DESC";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, new String[] { String.valueOf(strId) });

        // looping through all rows, the value of the last row is kept
        if (c.moveToFirst()) {
            do {
                enable = c.getString(c.getColumnIndex(COLUMN_LIGA_NOTIF_ENABLED));

            } while (c.moveToNext());
        }
        c.close();

        if(enable.compareTo("1")==0)
            return true;
        else
            return false;
    }

    /**
     * Same oldest-row rule as the league check, but keyed on id_equipo and reading the team flag.
     */
    public boolean isEquipoEnabledForNotifications(String strId) {
        String enable = "0";
        String selectQuery = "SELECT * FROM " + TABLE_NOTIF_EQUIPO_LIGA + " WHERE " + COLUMN_EQUIPO_ID + " = ?" + " ORDER BY " + COLUMN_ID + " DESC";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, new String[] { String.valueOf(strId) });

        // looping through all rows, the value of the last row is kept
        if (c.moveToFirst()) {
            do {
                enable = c.getString(c.getColumnIndex(COLUMN_EQUIPO_NOTIF_ENABLED));

            } while (c.moveToNext());
        }
        c.close();

        if(enable.compareTo("1")==0)
            return true;
        else
            return false;
    }

    /**
     * Matches on the table's primary key id, not on id_equipo, so id must be a row id such as the
     * one set on objects from getAllEquiposForNotifications. Returns the number of rows changed,
     * which is 0 when no row has that id.
     */
    public int updateEquipoNotificationStatus(String enable, String id) {
        SQLiteDatabase db = this.getReadableDatabase();

        ContentValues args = new ContentValues();
        args.put(COLUMN_EQUIPO_NOTIF_ENABLED, enable);

        return db.update(TABLE_NOTIF_EQUIPO_LIGA,args,COLUMN_ID + "=?",new String[] {String.valueOf(id)});
    }

    /**
     * Same as the team update but writes the league flag; returns 0 when no row matches.
     */
    public int updateLigaNotificationStatus(String enable, String id) {
        SQLiteDatabase db = this.getReadableDatabase();

        ContentValues args = new ContentValues();
        args.put(COLUMN_LIGA_NOTIF_ENABLED, enable);

        return db.update(TABLE_NOTIF_EQUIPO_LIGA,args,COLUMN_ID + "=?",new String[] {String.valueOf(id)});
    }


}
