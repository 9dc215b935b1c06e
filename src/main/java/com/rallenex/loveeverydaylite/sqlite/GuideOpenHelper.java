/*
 * Stores Guide records as rows of one SQLite table named guide in loveeveryday.db and converts
 * them to and from Guide objects. addGuide and updateGuide bind each Guide field to a compiled
 * statement by position, while getAll and getGuideById read rows back by column name. Every method
 * opens the database itself through getWritableDatabase. getAll refills one list kept by the
 * helper, so each call replaces the contents of the list an earlier call returned.
 */
package com.rallenex.loveeverydaylite.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;

import com.rallenex.loveeverydaylite.entity.Guide;

import java.text.ParseException;
import java.util.ArrayList;

public class GuideOpenHelper extends SQLiteOpenHelper {

	private static String DATABASENAME = "loveeveryday.db";
	private ArrayList<Guide> guides = new ArrayList<Guide>();

	public GuideOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		// The name, factory and version arguments are not passed on, so the helper opens
		// loveeveryday.db at schema version 1 with the default cursor factory.
		super(context, DATABASENAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLite assigns id, and updateGuide and removeGuide select rows by it; xml and name are
		// declared not null, which is why the writers below substitute an empty string.
		db.execSQL("CREATE TABLE guide(id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "xml TEXT not null,"
				+ "name TEXT not null,"
				+ "currentDay INTEGER,"
				+ "totalDays INTEGER,"
				+ "dateDay INTEGER,"
				+ "dateMonth INTEGER,"
				+ "status INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void addGuide(Guide guide) {
		SQLiteDatabase db = getWritableDatabase();
		// Placeholders 1 to 7 follow this column order, and the bind calls below use the same
		// positions, so adding a column means shifting both.
		SQLiteStatement statement = db.compileStatement("INSERT INTO guide"
				+ " (xml, name, currentDay, totalDays, dateDay, dateMonth, status) "
				+ "VALUES(?,?,?,?,?,?,?)");
		statement.clearBindings();
		
		// bindString rejects null and the column is not null, so a missing xml or name is stored
		// as an empty string.
		if (guide.getXml() != null) {
			statement.bindString(1, guide.getXml());
		} else {
			statement.bindString(1, "");
		}
		if (guide.getName() != null) {
			statement.bindString(2, guide.getName());
		} else {
			statement.bindString(2, "");
		}
		statement.bindLong(3, guide.getCurrentDay());
		statement.bindLong(4, guide.getTotalDays());
		statement.bindLong(5, guide.getDateDay());
		statement.bindLong(6, guide.getDateMonth());
		statement.bindLong(7, guide.getStatus());
		
		// The new row id returned here is discarded, so the given Guide's id is not set; it
		// appears only when the rows are read back.
		statement.executeInsert();
		db.close();
	}

	public void updateGuide(Guide guide) {
		SQLiteDatabase db = getWritableDatabase();
		SQLiteStatement statement = db.compileStatement("UPDATE guide set "
				+ "xml = ?, name = ?, currentDay = ?, totalDays = ?, dateDay= ?, dateMonth = ?, status = ?"
				+ " where id = ?");
		
		statement.clearBindings();
		
		if (guide.getXml() != null) {
			statement.bindString(1, guide.getXml());
		} else {
			statement.bindString(1, "");
		}
		if (guide.getName() != null) {
			statement.bindString(2, guide.getName());
		} else {
			statement.bindString(2, "");
		}
		statement.bindLong(3, guide.getCurrentDay());
		statement.bindLong(4, guide.getTotalDays());
		statement.bindLong(5, guide.getDateDay());
		statement.bindLong(6, guide.getDateMonth());
		statement.bindLong(7, guide.getStatus());
		
		// The id at position 8 picks the row; if no row has that id, nothing changes.
		statement.bindLong(8, guide.getId());
		
		// executeUpdateDelete exists only from API level 11 (Honeycomb), so older devices fall
		// back to execute.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			statement.execute();
		} else {
			statement.executeUpdateDelete();
		}
		
		db.close();
	}

	public void emptyGuides() {
		try {
			SQLiteDatabase db = getWritableDatabase();
			// Removes every row but keeps the table; any error is printed and swallowed.
			db.execSQL("delete from guide");
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void removeGuide(String id) {

		try {
			// The id string is bound as the single argument of id=?, and an id with no matching
			// row deletes nothing.
			String[] where = new String[1];
			where[0] = id;
			SQLiteDatabase db = getWritableDatabase();
			db.delete("guide", "id=?", where);
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public ArrayList<Guide> getAll() throws ParseException {
		// Empties the shared list, including any list an earlier call returned.
		guides.clear();
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from guide order by id COLLATE NOCASE", null);
		
		// An empty table skips the loop and yields an empty list.
		if (cursor.getCount() != 0) {
			if (cursor.moveToFirst()) {
				do {
					Guide guide = new Guide();
					
			        // Columns are looked up by name, so the column order of select * does not
			        // matter.
			        guide.setId(cursor.getInt(cursor.getColumnIndex("id")));
			        guide.setXml(cursor.getString(cursor.getColumnIndex("xml")));
			        guide.setName(cursor.getString(cursor.getColumnIndex("name")));
			        guide.setCurrentDay(cursor.getInt(cursor.getColumnIndex("currentDay")));
			        guide.setTotalDays(cursor.getInt(cursor.getColumnIndex("totalDays")));
			        guide.setDateDay(cursor.getInt(cursor.getColumnIndex("dateDay")));
			        guide.setDateMonth(cursor.getInt(cursor.getColumnIndex("dateMonth")));
			        guide.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
			        
			        guides.add(guide);
				} while (cursor.moveToNext());
			}
		}
		
		cursor.close();
		db.close();
		
		return guides;
	}
	
	public Guide getGuideById(int id) throws ParseException {
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from guide where id = ?", new String[] {String.valueOf(id)});
		// Stays null when no row has the given id, so callers must handle a null result.
		Guide guide = null;
		if (cursor.getCount() != 0) {
			if (cursor.moveToFirst()) {
				guide = new Guide();
				
			    guide.setId(cursor.getInt(cursor.getColumnIndex("id")));
			    guide.setName(cursor.getString(cursor.getColumnIndex("name")));        
		        guide.setXml(cursor.getString(cursor.getColumnIndex("xml")));
		        guide.setCurrentDay(cursor.getInt(cursor.getColumnIndex("currentDay")));
		        guide.setTotalDays(cursor.getInt(cursor.getColumnIndex("totalDays")));
		        guide.setDateDay(cursor.getInt(cursor.getColumnIndex("dateDay")));
		        guide.setDateMonth(cursor.getInt(cursor.getColumnIndex("dateMonth")));
		        guide.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
			}
		}

		cursor.close();
		db.close();
		
		return guide;
	}
}
