/*
 * SQLite helper for the DB_MyFamily database at schema version 1. onCreate builds the PERSONAL
 * table plus three tables that point back to it through PERSONAL_ID.
 */
package ixbedex.programmer.my_family;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseOpenHelper extends SQLiteOpenHelper {

	public DataBaseOpenHelper(Context context) {
		super(context, "DB_MyFamily",null,1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE PERSONAL(ID INTEGER PRIMARY KEY AUTOINCREMENT, SEX TEXT(6), NAME TEXT(50), LASTNAME TEXT(50), NICKNAME TEXT(20), MOBILEPHONE TEXT(10), HOMEPHONE TEXT(10), BIRTHDAY TEXT(25), DEADDAY TEXT(25), AVATAR TEXT(50), ADDRESS TEXT(200), GPS TEXT(50))");
		db.execSQL("CREATE TABLE COMMENT(PERSONAL_ID REFERENCES PERSONAL(ID), COMMENT_TEXT TEXT(100), COMMENT_TIME DATE)");
		db.execSQL("CREATE TABLE IMAGE(PERSONAL_ID REFERENCES PERSONAL(ID), SOURCE TEXT(50))");
		db.execSQL("CREATE TABLE RELATIONSHIP(PERSONAL_ID REFERENCES PERSONAL(ID), PERSONAL_ID_AS REFERENCES PERSONAL(ID), RELATION TEXT(10))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops all four tables and rebuilds them through onCreate, so every
		// stored row is lost.
		db.execSQL("DROP TABLE PERSONAL");
		db.execSQL("DROP TABLE COMMENT");
		db.execSQL("DROP TABLE IMAGE");
		db.execSQL("DROP TABLE RELATIONSHIP");
		onCreate(db);
	}
}
