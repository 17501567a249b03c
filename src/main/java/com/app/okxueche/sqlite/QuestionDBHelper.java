/*
 * Creates the six tables of question.db at version 1. QUESTION_COLUMNS is shared by question and
 * testpaper_question, so both hold the same fields in the same order; testpaper_question adds
 * testpaperId before them and answer and isRight after. onUpgrade does nothing, so raising the
 * version number changes no table.
 */
package com.app.okxueche.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The question bank database. QuestionDBManager inserts by position, so each table's columns keep
 * the order of its INSERT; numbers that are sorted or compared (ids, chapters, scores) are INTEGER.
 */
public class QuestionDBHelper extends SQLiteOpenHelper {
    private static final String QUESTION_COLUMNS = "questionId INTEGER, question TEXT, answer_one TEXT, answer_two TEXT,"
            + " answer_three TEXT, answer_four TEXT, answer_right TEXT, answer_explain TEXT, imgUrl TEXT,"
            + " type_kemu INTEGER, type_timu INTEGER, typeName_timu TEXT, matchingId TEXT";

    public QuestionDBHelper(Context context) {
        super(context, "question.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE question (id INTEGER PRIMARY KEY, " + QUESTION_COLUMNS + ")");
        db.execSQL("CREATE TABLE specialQuestion (id INTEGER PRIMARY KEY, questionId INTEGER, matchingId TEXT,"
                + " specialType INTEGER, specialChildType INTEGER, type_kemu INTEGER)");
        db.execSQL("CREATE TABLE questioned (id INTEGER PRIMARY KEY, questionId INTEGER, matchingId TEXT,"
                + " answer TEXT, isRight INTEGER, subject INTEGER)");
        // This table's key is named _id, while the other five tables use id, so code that reads a
        // paper's key must use this name.
        db.execSQL("CREATE TABLE testpaper (_id INTEGER PRIMARY KEY, score INTEGER, time TEXT, createTime INTEGER,"
                + " titleType INTEGER, subject INTEGER)");
        db.execSQL("CREATE TABLE testpaper_question (id INTEGER PRIMARY KEY, testpaperId INTEGER, " + QUESTION_COLUMNS
                + ", answer TEXT, isRight INTEGER)");
        db.execSQL("CREATE TABLE collection_question (id INTEGER PRIMARY KEY, questionId INTEGER, type_kemu INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
