/*
 * Manages the on-device SQLite database "S10Database". It creates six tables and offers generic
 * insert, update, delete and query calls that take a table name and a raw where clause. It also
 * deletes or soft-deletes a record together with everything under it, in the chain police station
 * → chowki → village → person, and checks whether any rows are still waiting to sync. The tables
 * are linked only by id text columns with no foreign keys, so every cascade is a set of explicit
 * subquery statements, run from the lowest level up. IsSync = 1 marks a row as waiting to sync.
 * Most write methods close the database when they finish, and the next getWritableDatabase call
 * opens it again.
 */
package com.velrivia.s10.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class S10DatabaseHelper extends SQLiteOpenHelper {

    public S10DatabaseHelper(Context context) {
        // Version 1 is passed, and onUpgrade runs only when this number is higher than the version
        // stored on disk.
        super(context, "S10Database", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // adduser has no key, so callers such as parseUsers must check with isRecordAbsent to
        // avoid duplicate rows.
        String CREATE_TABLE_USER = "CREATE TABLE adduser(" +
                                "id TEXT," +
                                "districtid TEXT," +
                                "userMobileNo TEXT," +
                                "IsSync INTEGER DEFAULT 0," +
                                "IsDeleted INTEGER DEFAULT 0" +
                                ")";

        String CREATE_TABLE_POLICE_STATION = "CREATE TABLE policestation(" +
                "id TEXT," +
                "police_station_name TEXT," +
                "police_station_number TEXT," +
                "districtid TEXT," +
                "district_name TEXT," +
                "IsSync INTEGER DEFAULT 0," +
                "IsDeleted INTEGER DEFAULT 0" +
                ")";

        String CREATE_TABLE_CHOWKI = "CREATE TABLE chowki(" +
                "id TEXT," +
                "chowki_name TEXT," +
                "police_station_id TEXT," +
                "police_station_name TEXT," +
                "IsSync INTEGER DEFAULT 0," +
                "IsDeleted INTEGER DEFAULT 0" +
                ")";

        String CREATE_TABLE_VILLAGE = "CREATE TABLE village(" +
                "id TEXT," +
                "village_name TEXT," +
                "chowki_id TEXT," +
                "police_station_id TEXT," +
                "chowki_name TEXT," +
                "police_station_name TEXT," +
                "IsSync INTEGER DEFAULT 0," +
                "IsDeleted INTEGER DEFAULT 0" +
                ")";



        String CREATE_TABLE_PERSON = "CREATE TABLE s10person(" +
                "id TEXT," +
                "person_name TEXT," +
                "padname TEXT," +
                "IsFav TEXT," +
                "isPolice TEXT," +
                "person_mobile TEXT," +
                "village_id TEXT," +
                "village_name TEXT," +
                "IsSync INTEGER DEFAULT 0," +
                "IsDeleted INTEGER DEFAULT 0" +
                ")";



        // autoId INTEGER PRIMARY KEY is an alias for the rowid, so SQLite assigns a value when an
        // insert leaves it out. clearAllTables does not empty this table.
        String CREATE_TABLE_CALL_LOG = "CREATE TABLE callLog(" +
                "autoId INTEGER PRIMARY KEY" + "," +
                "id TEXT" + "," +
                "date TEXT" + "," +
                "mobileNo TEXT" +
                ")";

        // Runs only when the database file is first created, and creates every table in one pass.
        db.execSQL(CREATE_TABLE_USER);
        db.execSQL(CREATE_TABLE_POLICE_STATION);
        db.execSQL(CREATE_TABLE_CHOWKI);
        db.execSQL(CREATE_TABLE_VILLAGE);
        db.execSQL(CREATE_TABLE_PERSON);
        db.execSQL(CREATE_TABLE_CALL_LOG);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only one schema version exists, so there is nothing to migrate.
    }

    /**
     * SQLiteDatabase.insert returns -1 on failure instead of throwing, and that result is not
     * passed back to the caller.
     */
    public void insertRow(String tableName, ContentValues cv) {
        SQLiteDatabase db = getWritableDatabase();
        db.insert(tableName, null, cv);
        db.close();
    }

    /**
     * The where clause is raw SQL with no bound arguments, so any value in it must already be
     * quoted. A null clause updates every row.
     */
    public void updateRows(String tableName, ContentValues cv, String whereClause) {
        SQLiteDatabase db = getWritableDatabase();
        db.update(tableName, cv, whereClause, null);
        db.close();
    }

    /**
     * Persons are deleted first because their subquery goes through the village and chowki tables,
     * so those rows must still exist at that point. Every statement binds the same single id.
     */
    public void deleteChowki(String chowkiId) {
        String person_query = "delete from s10person where village_id in " +
                "( select id from village where chowki_id in " +
                "(select id from chowki where id = ?))";

        String village_query =
                "delete from village where chowki_id = ?";

        String chowki_query =
                "delete from chowki where id = ?";

        Object[] args = {chowkiId};

        SQLiteDatabase db = getWritableDatabase();

        db.execSQL(person_query, args);
        db.execSQL(village_query, args);
        db.execSQL(chowki_query, args);

        db.close();
    }

    /**
     * Persons go first for the same reason, since their subquery reads the village row that the
     * next statement removes.
     */
    public void deleteVillage(String villageId) {
        String person_query = "delete from s10person where village_id in " +
                "( Select id FROM village where id = ?)";

        String village_query =
                "delete from village where id = ?";

        Object[] args = {villageId};

        SQLiteDatabase db = getWritableDatabase();

        db.execSQL(person_query, args);
        db.execSQL(village_query, args);

        db.close();
    }

    // Flags the chowki with its villages and persons as deleted and pending sync.
    public void markChowkiDeleted(String chowkiId) {
        // The person update only reaches villages linked through chowki_id, and only while a
        // chowki with that id exists.
        String person_query = "update s10person set IsDeleted = 1 ,IsSync = 1  where village_id in " +
                "( Select id FROM village where chowki_id in " +
                "(select id from chowki where id=?))";

        String village_query =
                " update village set IsDeleted = 1 , IsSync = 1 where chowki_id = ?";

        String chowki_query =
                " update chowki set IsDeleted = 1 , IsSync = 1 where id = ?";

        Object[] args = {chowkiId};

        SQLiteDatabase db = getWritableDatabase();

        db.execSQL(person_query, args);
        db.execSQL(village_query, args);
        db.execSQL(chowki_query, args);

        db.close();
    }

    // Flags the police station with everything below it as deleted and pending sync.
    public void markPoliceStationDeleted(String policeStationId) {
        // Persons are reached by two paths. The first goes through a chowki that belongs to the
        // station, and the second goes through a village's own police_station_id. For example,
        // with station P, chowki C under P, village V1 under C and village V2 pointing directly at
        // P, the first update flags persons in V1 and the second flags persons in V2.
        String person_query1 = "update s10person set IsDeleted = 1 , IsSync = 1 where village_id in " +
                "( select id from village where chowki_id in " +
                "(select id from chowki where police_station_id " +
                "in (select id from  policestation where id=?)))";

        String person_query2 =
        "update s10person set IsDeleted = 1 , IsSync = 1 where village_id in " +
                "( select id from village where police_station_id in " +
                "(select id from  policestation where id=?))";

        String village_query = "update village set IsDeleted = 1 , IsSync = 1" +
                " where chowki_id in " +
                "(select id from chowki where police_station_id " +
                "in (select id from policestation where id=?))";

        String village_query2 = " update village set IsDeleted = 1 ,IsSync = 1 where police_station_id = ?";

        String chowki_query = " update chowki set IsDeleted = 1 ,IsSync = 1 where police_station_id = ?";

        String policeStation_query = " update policestation set IsDeleted = 1 ,IsSync = 1 where id = ?";

        Object[] args = {policeStationId};

        SQLiteDatabase db = getWritableDatabase();

        db.execSQL(person_query1, args);
        db.execSQL(person_query2, args);
        db.execSQL(village_query, args);
        db.execSQL(village_query2, args);
        db.execSQL(chowki_query, args);
        db.execSQL(policeStation_query, args);

        db.close();
    }

    // Flags the village and its persons as deleted and pending sync.
    public void markVillageDeleted(String villageId) {
        String person_query = "update s10person set IsDeleted = 1 , IsSync = 1 where village_id in " +
                "( Select id FROM village where id = ?)";
        String village_query =
                " update village set IsDeleted = 1 , IsSync = 1 where id = ?";

        Object[] args = {villageId};

        SQLiteDatabase db = getWritableDatabase();
        db.execSQL(person_query, args);
        db.execSQL(village_query, args);

        db.close();
    }

    /**
     * The where clause is concatenated into the SQL, so the caller must escape it. The method
     * returns true when the query finds zero rows and, unlike the write methods, leaves the
     * database open.
     */
    @SuppressWarnings("SameParameterValue")
    public boolean isRecordAbsent(String table, String whereClause) {
        SQLiteDatabase db = getWritableDatabase();
        String templateQuery = "Select * from " + table + " where " + whereClause;
        Cursor cursor = db.rawQuery(templateQuery, null);
        int cursorCount;
        cursorCount = cursor.getCount();
        if (cursorCount > 0) {
            cursor.close();
            return false;
        } else {
            cursor.close();
            return true;
        }
    }

    /**
     * A null or blank clause deletes every row in the table.
     */
    public void deleteRows(String table, String whereClause) {
        SQLiteDatabase db = getWritableDatabase();
        String templateQuery;

        if(whereClause == null || whereClause.trim().length()==0)
            templateQuery = "delete from " + table;
        else
            templateQuery = "delete from " + table + " where " + whereClause;

        db.execSQL(templateQuery);
        db.close();

    }

    /**
     * The callLog table is not included.
     */
    public void clearAllTables() {
        clearTable("adduser");
        clearTable("policestation");
        clearTable("chowki");
        clearTable("village");
        clearTable("s10person");
    }

    /**
     * The database is left open here, unlike in insertRow and deleteRows.
     */
    public void clearTable(String tableName) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(tableName, null, null);
    }

    /**
     * Returns an open cursor that the caller must close. The database is not closed here because
     * the cursor still reads from it.
     */
    @SuppressWarnings("SameParameterValue")
    public Cursor queryRows(String table, String whereClause) {
        SQLiteDatabase db = getReadableDatabase();
        String templateQuery;

        if(whereClause == null || whereClause.trim().length()==0)
            templateQuery = "Select * from " + table;
        else
            templateQuery = "Select * from " + table + " where " + whereClause;

        return db.rawQuery(templateQuery, null);
    }


    /**
     * Returns true as soon as one table has a row with IsSync = 1, and the check stops at the
     * first such table.
     */
    public boolean hasUnsyncedData() {
        return !isPoliceStationSynced()
                || !isVillageSynced()
                || !isChowkiSynced()
                || !isPersonSynced()
                || !isUserSynced();
    }



    /**
     * Counts rows by loading them and calling getCount. The table name is concatenated into the
     * SQL.
     */
    public int countActiveRows(String table) {
        String query = "SELECT  * FROM " + table + " WHERE IsDeleted = 0";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    public boolean isChowkiSynced() {
        SQLiteDatabase db = getWritableDatabase();
        // A LEFT JOIN keeps at least one row for each chowki that matches the where clause, so the
        // result is non-empty exactly when some chowki has IsSync = 1. The sync state of joined
        // villages and persons does not change the answer.
        String templateQuery = "select a.IsSync,c.IsSync" +
                " from chowki a " +
                "LEFT JOIN village c ON a.id=c  .chowki_id " +
                "LEFT JOIN s10person p ON c.id=p.village_id " +
                "where a.IsSync = 1";
        Cursor cursor = db.rawQuery(templateQuery, null);

        // moveToFirst is false for an empty result, which gives true. Once it succeeds, the count
        // is at least 1, so the method returns false.
        if (cursor != null) {
            if (cursor.moveToFirst()) {

                int cursorCount = 0;
                cursorCount = cursor.getCount();
                if (cursorCount > 0){
                    cursor.close();
                    return false;

                }
            }
            cursor.close();

        }
        return true;
    }

    public boolean isPoliceStationSynced() {
        SQLiteDatabase db = getWritableDatabase();
        // As with chowki, only policestation.IsSync decides whether any row comes back.
        String templateQuery = "select a.IsSync,b.IsSync,c.IsSync" +
                " from policestation a" +
                " LEFT JOIN chowki b ON a.id=b.police_station_id" +
                " LEFT JOIN village c ON b.id=c.chowki_id" +
                " LEFT JOIN s10person p ON c.id=p.village_id " +
                "where a.IsSync = 1";
        Cursor cursor = db.rawQuery(templateQuery, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {

                int cursorCount = 0;
                cursorCount = cursor.getCount();
                if (cursorCount > 0){
                    cursor.close();
                    return false;

                }
            }
            cursor.close();
        }
        return true;
    }

    public boolean isUserSynced() {
        SQLiteDatabase db = getWritableDatabase();
        // Any user row flagged with IsSync = 1 makes this method return false.
        String templateQuery = "SELECT p.IsSync FROM adduser p WHERE p.IsSync = 1";
        Cursor cursor = db.rawQuery(templateQuery, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {

                int cursorCount = 0;
                cursorCount = cursor.getCount();
                if (cursorCount > 0){
                    cursor.close();
                    return false;

                }
            }
            cursor.close();
        }
        return true;
    }

    public boolean isPersonSynced() {
        SQLiteDatabase db = getWritableDatabase();
        String templateQuery = "SELECT p.IsSync FROM s10person p WHERE p.IsSync = 1";
        Cursor cursor = db.rawQuery(templateQuery, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {

                int cursorCount = 0;
                cursorCount = cursor.getCount();
                if (cursorCount > 0){
                    cursor.close();
                    return false;

                }
            }
            cursor.close();
        }
        return true;
    }

    public boolean isVillageSynced() {
        SQLiteDatabase db = getWritableDatabase();
        // Only village.IsSync decides the result, and the person join adds rows without removing
        // any.
        String templateQuery = "select v.IsSync,p.IsSync" +
                " from village v " +
                " LEFT JOIN s10person p ON v.id=p.village_id " +
                "where v.IsSync = 1 ";
        Cursor cursor = db.rawQuery(templateQuery, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {

                int cursorCount = 0;
                cursorCount = cursor.getCount();
                if (cursorCount > 0){
                    cursor.close();
                    return false;

                }
            }
            cursor.close();
        }
        return true;
    }

    /**
     * Static call that asks SQLite to free memory it does not need, and is not tied to this
     * helper's connection.
     */
    public void releaseDbMemory() {
        SQLiteDatabase.releaseMemory();
    }

    /**
     * The value and village id are bound as arguments, while the table and key names are
     * concatenated. Rows with IsDeleted = 1 do not count. String.valueOf binds the text "null"
     * when an argument is null.
     */
    public boolean isPersonAbsent(String tableName, String keyName, String value, String village_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "Select * from " + tableName + " where " + keyName + " = ? and IsDeleted = 0 and village_id = ?";

        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(value), String.valueOf(village_id)});

        int cursorCount = cursor.getCount();

        if (cursorCount > 0) {
            cursor.close();
            return false;
        }
        cursor.close();
        return true;

    }

    /**
     * Uses the same two person paths as markPoliceStationDeleted, but removes the rows. No
     * transaction wraps the statements, so when one throws SQLException, the ones before it stay
     * applied and db.close is skipped.
     */
    public void deletePoliceStation(String police_station_id) {

        try {

            String person_query1 = "delete from s10person where village_id in " +
                    "(select id from village where chowki_id in " +
                    "(select id from chowki where police_station_id " +
                    "in (select id from  policestation where id=?)))";

            String person_query2 =
                    "delete from s10person where village_id in " +
                            "(select id from village where police_station_id in " +
                            "(select id from  policestation where id=?))";

            String village_query = "delete from village where chowki_id in " +
                    "(select id from chowki where police_station_id " +
                    "in (select id from policestation where id=?))";

            String village_query2 = "delete from village where police_station_id = ?";

            String chowki_query = "delete from chowki where police_station_id = ?";

            String policeStation_query = "delete from policestation where id = ?";

            Object[] args = {police_station_id};

            SQLiteDatabase db = getWritableDatabase();

            db.execSQL(person_query1, args);
            db.execSQL(person_query2, args);
            db.execSQL(village_query, args);
            db.execSQL(village_query2, args);
            db.execSQL(chowki_query, args);
            db.execSQL(policeStation_query, args);

            db.close();

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
