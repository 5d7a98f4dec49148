/*
 * Keeps forwarding rules in a SQLite table, plus tables for categories and their messages, behind
 * one shared static handle. init must run before any static call, since getDatabase opens the
 * writable database from the stored instance on first use and then reuses it. Creating or
 * upgrading runs the same CREATE IF NOT EXISTS statements, then checknewentry adds any RuleTable
 * columns an existing table lacks. Rules are written field by field from a RuleModel and read back
 * into new RuleModel objects, with the row Id carried as the string RuleId.
 */
package com.allavia.smsforwarder.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.allavia.smsforwarder.Model.RuleModel;

import java.util.ArrayList;

public class Database extends SQLiteOpenHelper {
    /**
     * Opened once by getDatabase and then shared by every static method.
     */
    static SQLiteDatabase database;
    static Database instance;


    @Override
    public void onCreate(SQLiteDatabase db) {
        // On a fresh database this table starts without TimeStampAdded, isEmail and Subject; the
        // next step adds them.
        db.execSQL("CREATE TABLE IF NOT EXISTS RuleTable ( " +
                "Id INTEGER primary key autoincrement, " +
                "SenderNumber TEXT, " +
                "Keyword TEXT, " +
                "ForwardToNumber TEXT, " +
                "AddSenderDetail INTEGER, " +
                "ExtraRemarks INTEGER, " +
                "ExtraRemarksMessage TEXT, " +
                "ActiveStatus INTEGER )");
        // Must follow the CREATE, because isFieldExist reads this table's columns.
        checknewentry(db);
        // The inbox's categories and the messages filed in them.
        db.execSQL("CREATE TABLE IF NOT EXISTS CategoryTable ( " +
                "Id INTEGER primary key autoincrement, " +
                "Name TEXT )");
        db.execSQL("CREATE TABLE IF NOT EXISTS CategoryMessageTable ( " +
                "Id INTEGER primary key autoincrement, " +
                "CategoryId INTEGER, " +
                "Address TEXT, " +
                "Body TEXT )");
    }

    // Adds columns that tables created by older schemas are missing
    public void checknewentry(SQLiteDatabase db) {

        if (!isFieldExist(db, "RuleTable", "TimeStampAdded")) {
            // Rows that existed before the column get the default, e.g. an old rule reads
            // TimeStampAdded as 1.
            alterTable(db, "RuleTable", "TimeStampAdded", "integer", "1");
        }
        if (!isFieldExist(db, "RuleTable", "isEmail")) {
            alterTable(db, "RuleTable", "isEmail", "integer", "0");
        }
        if (!isFieldExist(db, "RuleTable", "Subject")) {
            // An empty default makes alterTable store a single-space string.
            alterTable(db, "RuleTable", "Subject", "text", "");
        }
    }

    public static void CreateRule(RuleModel ruleModel) {

        ContentValues contentValues = new ContentValues();
        contentValues.put("SenderNumber", ruleModel.SenderNumber);
        contentValues.put("Keyword", ruleModel.keyword);
        contentValues.put("ForwardToNumber", ruleModel.ForwardToNumber);
        contentValues.put("AddSenderDetail", ruleModel.AddSenderDetail);
        contentValues.put("ExtraRemarks", ruleModel.ExtraRemarks);
        contentValues.put("ExtraRemarksMessage", ruleModel.ExtraRemarksMessage);
        contentValues.put("ActiveStatus", ruleModel.ActiveStatus);
        contentValues.put("TimeStampAdded", ruleModel.TimeStampAdded);
        contentValues.put("Subject", ruleModel.Subject);
        contentValues.put("isEmail", ruleModel.isEmail);
        // Id is left out, so SQLite assigns the next autoincrement value; ruleModel.RuleId is not
        // used here.
        getDatabase().insert("RuleTable", null, contentValues);
    }

    public static void deleteRule(String id) {

        // The id is bound as a parameter, so a value such as "7" matches the row with Id 7.
        getDatabase().execSQL("DELETE FROM RuleTable where Id=?", new Object[]{id});
    }

    public static void UpdateRule(RuleModel ruleModel) {

        ContentValues contentValues = new ContentValues();
        contentValues.put("SenderNumber", ruleModel.SenderNumber);
        contentValues.put("Keyword", ruleModel.keyword);
        contentValues.put("ForwardToNumber", ruleModel.ForwardToNumber);
        contentValues.put("AddSenderDetail", ruleModel.AddSenderDetail);
        contentValues.put("ExtraRemarks", ruleModel.ExtraRemarks);
        contentValues.put("ExtraRemarksMessage", ruleModel.ExtraRemarksMessage);
        contentValues.put("ActiveStatus", ruleModel.ActiveStatus);
        contentValues.put("TimeStampAdded", ruleModel.TimeStampAdded);
        contentValues.put("Subject", ruleModel.Subject);
        contentValues.put("isEmail", ruleModel.isEmail);

        // The row is chosen by splicing RuleId into the where clause, e.g. RuleId "7" gives Id=7;
        // every listed column is overwritten.
        getDatabase().update("RuleTable",
                contentValues,
                "Id" + "=" + ruleModel.RuleId,
                null);
    }

    public static ArrayList<RuleModel> getKeywordList() {
        ArrayList<RuleModel> keywordArrayList = new ArrayList<RuleModel>();
        try {
            // Rows come back in the table's natural order with no filter, inactive rules included.
            Cursor cursor = getDatabase().rawQuery("select * from RuleTable", null);
            while (cursor.moveToNext()) {
                RuleModel ruleModel = new RuleModel();
                ruleModel.SenderNumber = cursor.getString(cursor.getColumnIndex("SenderNumber"));
                ruleModel.keyword = cursor.getString(cursor.getColumnIndex("Keyword"));
                ruleModel.ForwardToNumber = cursor.getString(cursor.getColumnIndex("ForwardToNumber"));
                ruleModel.AddSenderDetail = cursor.getInt(cursor.getColumnIndex("AddSenderDetail"));
                ruleModel.ExtraRemarks = cursor.getInt(cursor.getColumnIndex("ExtraRemarks"));
                ruleModel.ExtraRemarksMessage = cursor.getString(cursor.getColumnIndex("ExtraRemarksMessage"));
                ruleModel.ActiveStatus = cursor.getInt(cursor.getColumnIndex("ActiveStatus"));
                // The integer key becomes a string, e.g. 12 becomes "12", matching what deleteRule
                // and UpdateRule expect.
                ruleModel.RuleId = "" + cursor.getInt(cursor.getColumnIndex("Id"));
                ruleModel.TimeStampAdded = cursor.getInt(cursor.getColumnIndex("TimeStampAdded"));
                ruleModel.isEmail = cursor.getInt(cursor.getColumnIndex("isEmail"));
                ruleModel.Subject = cursor.getString(cursor.getColumnIndex("Subject"));


                keywordArrayList.add(ruleModel);
            }
            cursor.close();
        } catch (Exception ignored) {
        }
        // Any exception is swallowed, so the caller gets the rules read before the failure, or an
        // empty list.
        return keywordArrayList;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Rerunning onCreate keeps existing tables and rows and only creates missing tables and
        // adds missing rule columns.
        onCreate(db);
    }

    Database(Context context) {
        // Schema version 4. Raising it triggers onUpgrade on existing installs.
        super(context, "DB.db", null, 4);
    }

    public static void init(Context context) {
        // Later calls with another Context keep the first instance.
        if (instance == null) {
            instance = new Database(context);
        }
    }

    public static SQLiteDatabase getDatabase() {
        if (database == null) {
            // Throws if init was never called, because instance is still null.
            database = instance.getWritableDatabase();
        }
        return database;
    }

    public void alterTable(SQLiteDatabase sqLiteDatabase, String tableName, String fieldName, String fieldType, String defaultValue) {
        // For example ("RuleTable", "isEmail", "integer", "0") builds ALTER TABLE RuleTable ADD
        // isEmail integer DEFAULT 0.
        String query = "ALTER TABLE " + tableName + " ADD " + fieldName + " " + fieldType;
        if (!defaultValue.isEmpty()) {
            query += " DEFAULT " + defaultValue;
        } else {
            query += " DEFAULT  ' ' ";
        }
        sqLiteDatabase.execSQL(query);
    }

    private boolean isFieldExist(SQLiteDatabase db, String tableName, String fieldName) {
        boolean isExist = false;
        Cursor res = null;
        try {
            // LIMIT 0 returns no rows but the cursor still knows every column name, so the lookup
            // costs no data read.
            res = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
            int colIndex = res.getColumnIndex(fieldName);
            // getColumnIndex gives -1 for an absent column; if the query fails, the result stays
            // false and checknewentry will try to add the column.
            if (colIndex != -1) {
                isExist = true;
            }
        } catch (Exception e) {
        } finally {
            if (res != null) res.close();
        }
        return isExist;
    }

}
