package com.renbera.general;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renbera.general.api.Detail;
import com.renbera.general.api.DetailValues;
import com.renbera.general.api.ImageThumb;
import com.renbera.general.api.MediaStreaming;
import com.renbera.general.api.Url;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 
 * MyDBAdapter
 * @description Handles the data base connection and table mapping.
 */
public class MyDBAdapter {

	/** Database version */
	private static final int DATABASE_VERSION = 18;
	/** Database name */
	private static final String DATABASE_NAME = "cache.db";
	/** Data open database helper */
	private BaseDBHelper openHelper;
	/** Database being worked on */
	private SQLiteDatabase db;	
	/** Picture data table name */
	private static final String PICTURE_TABLE_NAME = "picstable";
	/** Picture_thumb id is the id of this picture in site */
	private static final String PICTURE_THUMB_ID = "picthumbid";
	/** Picture_thumb data in base64 string */
	private static final String PICTURE_THUMB_DATA = "picthumb";
	/** This is the module ID that the picture belongs to */
	private static final String OWNER_ID = "ownerID";
	/** Picture_thumb caption */
	private static final String PICTURE_THUMB_CAPTION = "picthumcap";
	/** Picture_thumb is the parental album's id which it belongs to */
	private static final String PICTURE_THUM_PARENT_ID = "picthumbpar";
	/** Picture_thumb is the parental album's image data */
	private static final String PICTURE_THUMB_PARENT_DATA = "picthumbpardata";
	/** Was in last download flag */
	private static final String WAS_IN_LAST_DOWNLOAD = "inlastdownload";
	/** The table to store all the url list data */
	private static final String URL_LIST_TABLE_NAME = "urlListTable";
	/** The url title text column */
	private static final String URL_TITLE_COL = "urltitle";
	/** The url link text column */
	private static final String URL_LINK_COL = "urllink";
	/** The url owner text column */
	private static final String URL_OWNER_COL = "urlowner";
	/** The table to store general info data */
	private static final String INFO_TABLE_NAME = "infotable";
	/** The info data column */
	private static final String INFO_DATA_COL = "infodata";
	/** The info data id column */
	private static final String INFO_DATA_ID_COL = "infodataid";
	/** Media streaming type data table */
	private static final String MEDIA_STREAMING_TABLE_NAME = "mediastreamingtable";
	/** Video streaming type data table */
	private static final String VIDEO_STREAMING_TABLE_NAME = "videostreamingtable";
	/** Media streaming title column */
	private static final String MEDIA_STREAMING_TITLE_COL = "title";
	/** Media streaming date column */
	private static final String MEDIA_STREAMING_DATE_COL = "date";
	/** Media streaming summary column */
	private static final String MEDIA_STREAMING_SUMMARY_COL = "summary";
	/** Media streaming url column */
	private static final String MEDIA_STREAMING_URL_COL = "url";
	/** Media streaming length column */
	private static final String MEDIA_STREAMING_LENGTH_COL = "length";
	/** Video streaming title column */
	private static final String VIDEO_STREAMING_NAME_COL = "videoname";
	/** Video streaming short summary column */
	private static final String VIDEO_STREAMING_SHORTSUMMARY_COL = "shortsummary";
	/** Video streaming long summary column */
	private static final String VIDEO_STREAMING_LONGSUMMARY_COL = "longsummary";
	/** Video streaming thumbnail url column */
	private static final String VIDEO_STREAMING_THUMBNAILURL_COL = "thumbnailurl";
	/** Video streaming still url column */
	private static final String VIDEO_STREAMING_STILLURL_COL = "stillurl";
	/** Video streaming flv url column */
	private static final String VIDEO_STREAMING_FLVURL_COL = "flvurl";
	/** Video streaming id column */
	private static final String VIDEO_STREAMING_ID_COL = "videoid";
	/** Video streaming module id column */
	private static final String VIDEO_STREAMING_MODULEID_COL = "moduleid";
	/** Playlist type data table */
	private static final String PLAYLIST_TABLE_NAME = "playlisttable";
	/** Playlist id, the wrapper id */
	private static final String PLAYLIST_ID_COL = "playlistid";
	/** Video id */
	private static final String PLAYLIST_VIDEO_ID_COL = "video_id";
	/** Video name */
	private static final String PLAYLIST_NAME_COL = "video_name";
	/** Video short summary */
	private static final String PLAYLIST_SHORTSUMMARY_COL = "video_shortsummary";
	/** Video long summary */
	private static final String PLAYLIST_LONGSUMMARY_COL = "video_longsummary";
	/** Video thumbnail url */
	private static final String PLAYLIST_THUMBNAILURL_COL = "video_thumbnailurl";
	/** Video still url */
	private static final String PLAYLIST_STILLURL_COL = "video_stillurl";
	/** Video flv url */
	private static final String PLAYLIST_FLVURL_COL = "video_flvurl";
	/** To store call type data values */
	private static final String CALL_TABLE_NAME = "calltable";
	/** Call data type column */
	private static final String CALL_TYPE = "calltype";
	/** Call data title column */
	private static final String CALL_TITLE = "calltitle";
	/** Call data value column */
	private static final String CALL_VALUE = "callval";
	/** For brightcove detail keys */
	private static final String BCKEYS_TABLE_NAME = "BCModuleDetailKeys";
	/** For brightcove detail values */
	private static final String BCVALS_TABLE_NAME = "BCModuleDetailVals";
	/** Table for offline access module entries */
	private static final String OFFLINE_ACCESS_TABLE_NAME = "OfflineAccess";
	/** Module app id column */
	private static final String MOD_APP_ID = "appID";
	/** Module app key column */
	private static final String MOD_APP_KEY = "appKey";
	/** Module banner id column */
	private static final String MOD_BANNER_ID_COL = "modbanner";
	/** CCB endpoint column */
	private static final String MOD_CCB_ENDPOINT_COL = "ccbEndpoint";
	/** CCB password column */
	private static final String MOD_CCB_PASSWORD_COL = "ccbPassword";
	/** CCB username column */
	private static final String MOD_CCB_USERNAME_COL = "ccbUsername";
	/** Default to map view column */
	private static final String MOD_DEFAULT_TO_MAP_VIEW_COL = "defaultMapView";
	/** Module detail (filter) state column */
	private static final String MOD_DETAIL_COL = "moddetail";
	/** Empty query message column */
	private static final String MOD_EMPTY_QUERY_MESSAGE = "emptyQuery";
	/** Event calendar view column */
	private static final String MOD_EVENT_CALENDAR_VIEW = "eventcalendarview";
	/** Has map view flag column */
	private static final String MOD_HAS_MAP_VIEW_FLAG_COL = "hasmapview";
	/** Has tile view flag column */
	private static final String MOD_HAS_TILE_VIEW_FLAG_COL = "hastileview";
	/** Hunt raw configuration column */
	private static final String MOD_HUNT_RAW_CONFIG_COL = "modHuntRawConfig";
	/** Hunt raw items column */
	private static final String MOD_HUNT_RAW_ITEMS_COL = "modHuntRawItems";
	/** Module id column */
	private static final String MOD_ID_COL = "modid";
	/** Map default range column */
	private static final String MOD_MAP_DEFAULT_RANGE_COL = "defaultRange";
	/** Module name column */
	private static final String MOD_NAME_COL = "modname";
	/** Module order column */
	private static final String MOD_ORDER_COL = "modorder";
	/** Query limit column */
	private static final String MOD_QUERY_LIMIT_COL = "queryLimit";
	/** Range variable name column */
	private static final String MOD_RANGE_VARIABLE_COL = "rangeVariable";
	/** Module table name */
	private static final String MOD_TABLE_NAME = "modtable";
	/** Module tile column */
	private static final String MOD_TILE_COL = "modtile";
	/** Module title column */
	private static final String MOD_TITLE_COL = "modtitle";
	/** Module type column */
	private static final String MOD_TYPE_COL = "modtype";
	/** Module url link column */
	private static final String MOD_URL_LINK_COL = "modurllink";
	/** Module url title column */
	private static final String MOD_URL_TITLE_COL = "modurltitle";
	/** Webview external link flag column */
	private static final String MOD_WEBVIEW_EXTERNAL_LINK = "modWebviewExternalLink";
	/** Webview external navigation flag column */
	private static final String MOD_WEBVIEW_EXTERNAL_NAV = "modWebviewExternalNav";
	/**
	 * Construor
	 * @param context Data context
	 */
	public MyDBAdapter(Context context) {
		// The helper only opens the database file on the first getWritableDatabase or
		// getReadableDatabase call. onCreate and onUpgrade run at that point, not here.
		openHelper = new BaseDBHelper(context);	
	}
	/**
	 * 
	 * getPictures
	 * @description Retrieve the pictures from the database parsed as list of thumb image data type.
	 * @param modID Module ID of the module which, we want to check.
	 * @return Returns the list of stored thumb images
	 */
	public ArrayList<ImageThumb> getPictures (String modID) {
		db = openHelper.getWritableDatabase(); // get the database in write mode
		ArrayList<ImageThumb> toReturn = new ArrayList<ImageThumb>(); // create the container
		// generalReadFromTable opens the database again and reassigns the db field.
		// SQLiteOpenHelper hands back the same open instance, so the db.close below closes the one
		// the cursor came from. The cursor is closed before that.
		Cursor num = generalReadFromTable(PICTURE_TABLE_NAME, null, generateWhereClause(OWNER_ID, modID)); // query for all entries
		int numOfPhotos = num.getCount(); // retrieve size
		Log.d(getClass().getSimpleName(), "Num of rows: " + numOfPhotos);
		while (num.moveToNext()) {
			ImageThumb mit = new ImageThumb();
			// Integer.parseInt throws if the stored parent or thumb id is null or not numeric.
			// Rows written without a parent id hold null in that column.
			mit.setImgParentId(Integer.parseInt(num.getString(num.getColumnIndex(PICTURE_THUM_PARENT_ID))));
			mit.setCaption(num.getString(num.getColumnIndex(PICTURE_THUMB_CAPTION)));
			mit.setImgThumbData(num.getString(num.getColumnIndex(PICTURE_THUMB_DATA)));
			mit.setImgThumbId(Integer.parseInt(num.getString(num.getColumnIndex(PICTURE_THUMB_ID))));
			toReturn.add(mit);
		}
		num.close(); // close the cursor
		db.close(); // close the database
		return toReturn; // return the list
	}
	/**
	 * 
	 * clearPicTable
	 * @description Quickly resets the picture table in the database, only administrative calls should be used
	 * @param modID The module ID of which to clear the items from
	 */
	public void clearPicTable(String modID) {
		db = openHelper.getWritableDatabase(); // get the database in write mode
		// A null where clause deletes every row of every module. modID is used only for the
		// remaining-count log.
		int deleted = db.delete(PICTURE_TABLE_NAME, null, null); // delete every single row in the table
		// queryPicThumbTableSize closes the shared database itself, before the db.close that
		// follows.
		Log.d(getClass().getSimpleName(), "Deleted: "+ deleted + "Remaining: " + queryPicThumbTableSize(modID));
		db.close(); // close the database
	}
	/**
	 * 
	 * resetDownloadRecord
	 * @description Resets all the download flags in the picture table before download twwak is invoked
	 * @param modID The module id that we are working on
	 */
	public void resetDownloadRecord(String modID) {
		ContentValues cv = new ContentValues();
		cv.put(WAS_IN_LAST_DOWNLOAD, "0");
		// Upsert with a where clause. When the module has no rows yet, this inserts a row that
		// holds only the "0" flag, with no owner. That row is not matched by the owner filter of
		// clearOldPics.
		generalWriteToATable(cv, PICTURE_TABLE_NAME, generateWhereClause(OWNER_ID, modID));
	}
	/**
	 * 
	 * resetMediaStreamingDownloadRecord
	 * @description Resets all the download flags in the media streaming table before download twwak is invoked
	 */
	public void resetMediaStreamingDownloadRecord() {
		ContentValues cv = new ContentValues();
		cv.put(WAS_IN_LAST_DOWNLOAD, "0");
		// The null where clause resets every row. On an empty table the upsert inserts one row
		// that holds only the flag "0", and clearOldMediaStreamingItems removes that row later.
		generalWriteToATable(cv, MEDIA_STREAMING_TABLE_NAME, null);
	}
	/**
	 * 
	 * storeIntoPictureTable
	 * @description This stores a thumb data object into the database, also based on
	 * certain criteria, it either will update a thumbnail (no namchanges) or it will add a new
	 * entry into the database
	 * @param it The thumb data type containing all the fields
	 * @param modID The module ID that this data is coming from.
	 */
	public void storeIntoPictureTable(ImageThumb it, String modID) {
		ContentValues cv = new ContentValues();
		// Mark-and-sweep rule: resetDownloadRecord sets the flag to "0" for the module, each
		// stored thumb sets it back to "1", and clearOldPics deletes what is still "0". The calls
		// must run in that order, or current rows are removed or stale rows stay.
		cv.put(WAS_IN_LAST_DOWNLOAD, "1"); // mark this as being downloaded this time
		// A parent id of 0 means no album. In that branch the flag is rewritten to "0", so this
		// row counts as not downloaded, and the next clearOldPics for this module deletes it.
		if (it.getImgParentId() != 0) { // store the parent album id if there is one
			cv.put(PICTURE_THUM_PARENT_ID, it.getImgParentId());
		} else { // reset the "was in the last download" flag to false.
			resetDownloadState(cv);
		}
		// A null caption becomes "Empty". Otherwise, if the thumb data is an empty string, the
		// caption is replaced with "Empty". That second check needs getImgThumbData to be non-null
		// whenever the caption is non-null.
		if (it.getCaption() == null) {
			it.setCaption("Empty");
		} else if (it.getImgThumbData().contentEquals("")) { // if it for some reason is empty
			it.setCaption("Empty"); // set it to empty
		}
		cv.put(OWNER_ID, modID);
		cv.put(PICTURE_THUMB_CAPTION, it.getCaption());
		cv.put(PICTURE_THUMB_DATA, it.getImgThumbData());
		cv.put(PICTURE_THUMB_ID, it.getImgThumbId());
		// The match is on thumb id only, not on owner. A thumb id already stored under another
		// module is overwritten, and that row's owner becomes modID.
		generalWriteToATable(cv, PICTURE_TABLE_NAME, generateWhereClause(PICTURE_THUMB_ID, Integer.toString(it.getImgThumbId())));
	}
	/**
	 * 
	 * resetDownloadState
	 * @description Sets the download flag in the given content values back to "0"
	 * @param cv The content values sent in from the rest of the activity.
	 */
	public void resetDownloadState(ContentValues cv) {
			cv.remove(WAS_IN_LAST_DOWNLOAD);
			cv.put(WAS_IN_LAST_DOWNLOAD, "0");
	}
	/**
	 * 
	 * clearOldPics
	 * @description After every picture has been retrieved of new addition or old, this
	 * removes items from the database that no longer exist.
	 * @param modID The module ID that this data is coming from.
	 */
	public void clearOldPics(String modID) {
		db = openHelper.getWritableDatabase();
		// The sweep step. It deletes only rows of this module whose flag is still "0" after a
		// download pass.
		db.delete(PICTURE_TABLE_NAME,  
				generateWhereClause(WAS_IN_LAST_DOWNLOAD, "0") +
				" and " + generateWhereClause(OWNER_ID, modID), null);
		db.close();
	}
	/**
	 * 
	 * clearOldMediaStreamingItems
	 * @description After every media streaming data has been retrieved of new addition or old, this
	 * removes items from the database that no longer exist.
	 */
	public void clearOldMediaStreamingItems() {
		db = openHelper.getWritableDatabase();
		// Removes every media row not marked "1" since the last resetMediaStreamingDownloadRecord.
		// It is not scoped to a module.
		db.delete(MEDIA_STREAMING_TABLE_NAME, generateWhereClause(WAS_IN_LAST_DOWNLOAD, "0"), null);
		db.close();
	}
	/**
	 * 
	 * queryPicThumbTableSize
	 * @description Returns the table size of the image table. This is used to see if
	 * the table is empty or not, meaning if it needs to be populated yet.
	 * @param ownerID The module ID which it is to be queried for.
	 * @return The count of the table row entries
	 */
	public int queryPicThumbTableSize(String ownerID) {
		db = openHelper.getWritableDatabase();
		Cursor c = db.query(PICTURE_TABLE_NAME, 
				new String[] {"id"}, 
				generateWhereClause(OWNER_ID, ownerID), 
				null, null, null, null);
		int toReturn = c.getCount();
		c.close();
		db.close();
		return toReturn; 
	}
	/**
	 * 
	 * queryPicIDFindRow
	 * @description Based on the thumb id, this retrieves the row number 
	 * (id) of the thumb in the database.
	 * @param ID The ID of the thumb in the database
	 * @param modID The module ID the thumb belongs to
	 * @return The row number where this entry requested is located in the database
	 */
	public int queryPicIDFindRow(int ID, String modID) {
		db = openHelper.getWritableDatabase();
		Cursor c = generalReadFromTable(PICTURE_TABLE_NAME, new String[] {"id", PICTURE_THUMB_ID}, 
				generateWhereClause(PICTURE_THUMB_ID, Integer.toString(ID)) + " and " + generateWhereClause(OWNER_ID, modID));
		// Precondition: a matching row must exist. On an empty cursor getInt throws
		// CursorIndexOutOfBoundsException.
		c.moveToFirst();
		int toReturn = c.getInt(c.getColumnIndex("id"));
		c.close();
		db.close();
		return toReturn; 
	}
	/**
	 * 
	 * queryPicParentDataFromRow
	 * @description Based on the row number, retrieves the parent data
	 * @param ID The row number of which to find the parent data from
	 * @return The parent data of this item that is directly dependent on this item
	 */
	public String queryPicParentDataFromRow(int ID) {
		db = openHelper.getWritableDatabase();
		Cursor c = generalReadFromTable(PICTURE_TABLE_NAME, new String[] {"id", PICTURE_THUM_PARENT_ID}, 
				generateWhereClause("id", Integer.toString(ID)));
		// Precondition: the row id must exist. Otherwise getString on the empty cursor throws.
		c.moveToFirst();
		String toReturn = c.getString(c.getColumnIndex(PICTURE_THUM_PARENT_ID));
		c.close();
		db.close();
		return toReturn; 
	}
	/**
	 * 
	 * testNullness
	 * @description Checks if the string sent in, is null or not.
	 * @param formString String that will be tested. 
	 * @return The string sent in if it is not null, otherwise it returns "Empty"
	 */
	private String testNullness(String formString) {
		// Only null is replaced. An empty string passes through unchanged.
		if (formString == null) {
			return "Empty";
		} else {
			return formString;
		}
	}	
	/**
	 * 
	 * generateWhereClause
	 * @description To standardise queries into the database, this generates the WHERE clause for queries
	 * @param columnName Name of the column, example PICTURE_THUMB_ID. Checks through all the items
	 * in that column
	 * @param criteria The criteria to be matched against, for example an actual id.
	 * @return A complete and sanitized where clause for the query to operate with.
	 */
	private String generateWhereClause(String columnName, String criteria) {
		// Every lookup in this class goes through here. sqlEscapeString wraps the value in single
		// quotes and doubles any inner quote, so "42" gives picthumbid='42' and O'Neil gives
		// 'O''Neil'. The value is always compared as text, which matches the TEXT columns. Integer
		// keys such as "id" are compared the same way. Passing a null criteria is not covered
		// here.
		return (columnName + "=" + DatabaseUtils.sqlEscapeString(criteria));
	}
	/**
	 * 
	 * generalReadFromTable
	 * @description A general purpose method that only takes 3 values and returns data from the database
	 * @param tableName Name of the table to read from
	 * @param columnsToSearch Array of string names of the columns on which to search from, can be null for all
	 * @param whereClause Where clause for the query to be executed, can be null, as long as 
	 * <code>generateWhereClause</code> is used to ensure proper sanitation
	 * @return A populated cursor based on the results of the query, positioned before the first row
	 */
	private Cursor generalReadFromTable(String tableName, String[] columnsToSearch, String whereClause) {
		// Returns an open cursor. The caller must close it and then the database.
		db = openHelper.getWritableDatabase();
		Cursor data = db.query(tableName, columnsToSearch, whereClause, null, null, null, null);
		return data;
	}
	/**
	 * 
	 * generalWriteToATable
	 * @description A very general method to write or add to a table
	 * @param cv Content values to be written to the table
	 * @param tableToUpdate Name of the table to update
	 * @param whereClause Where clause to conduct update with, if no match can be found, it 
	 * automatically adds into the database. These can be generated with <code>generateWhereClause</code>
	 */
	private void generalWriteToATable(ContentValues cv, String tableToUpdate, String whereClause) {
		// Upsert rule: try an UPDATE first and INSERT only when no row matched. A null whereClause
		// updates every row in the table, so the insert happens only when the table is empty. Any
		// exception is printed and swallowed, so callers never learn of a failed write. The
		// database is closed in finally on every path.
		db = openHelper.getWritableDatabase();
		try {
			// num counts the rows changed. Zero means no row matched the where clause.
			int num = db.update(tableToUpdate, cv, whereClause, null); // update attempt and store result
			if (num == 0) { // if this is 0 then attempt to do the oposite operation, add to database
				db.insert(tableToUpdate, null, cv);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}
	/**
	 * 
	 * getMediaStreamingAtPosition
	 * @description Retrieves the media streaming entry stored in the given row
	 * @param position The row id of the entry
	 * @return The media streaming entry, or null if no row was found
	 */
	public MediaStreaming getMediaStreamingAtPosition(int position) {
		MediaStreaming toReturn = null; // container
		db = openHelper.getWritableDatabase(); // get the db
		// position is the row's autoincrement id, not a list index. Ids are not reused after
		// deletes, so they can have gaps.
		Cursor c = generalReadFromTable(MEDIA_STREAMING_TABLE_NAME, null, generateWhereClause("id", "" + position));
		if (c.moveToFirst()) { // check for results
			toReturn = new MediaStreaming(); // store data in container
			toReturn.setStreamingDate(c.getString(c.getColumnIndex(MEDIA_STREAMING_DATE_COL)));
			toReturn.setStreamingSummary(c.getString(c.getColumnIndex(MEDIA_STREAMING_SUMMARY_COL)));
			toReturn.setStreamingTitle(c.getString(c.getColumnIndex(MEDIA_STREAMING_TITLE_COL)));
			toReturn.setStreamingUrl(c.getString(c.getColumnIndex(MEDIA_STREAMING_URL_COL)));
			c.close(); // close cursor
			db.close();
		} else {
			// no matching row, return null
			c.close();
			db.close();
		}
		return toReturn;
	}
	/**
	 * 
	 * getFirstPlayListId
	 * @description Very simple, gets the first row, returns the playlist id, this assumes that
	 * the table has only the pertinenet playlist id initially.
	 * @return The playlist id in string format to be used for streaming functions
	 */
	public String getFirstPlayListId() {
		db = openHelper.getWritableDatabase(); // get database
		// An empty table returns the default "0" rather than null.
		Cursor c = generalReadFromTable(PLAYLIST_TABLE_NAME, null, null); // get cursor
		int count = c.getCount(); // get the row count
		String plId = "0"; // default string
		if (c.moveToFirst()) { // try to move to the first row
			plId = c.getString(c.getColumnIndex(PLAYLIST_ID_COL)); // get the column of interest
			c.close(); // close the cursor
			db.close();
		} else {
			c.close(); // close the cursor
			db.close();
		}
		return plId; // return result
	}
	/**
	 * 
	 * getLastPlayListId
	 * @description Very simple, gets the last row, returns the playlist id
	 * @return The playlist id in string format to be used for streaming functions
	 */
	public String getLastPlayListId() {
		db = openHelper.getWritableDatabase(); // get database
		Cursor c = generalReadFromTable(PLAYLIST_TABLE_NAME, null, null); // get cursor
		int count = c.getCount(); // get the row count
		String plId = "0"; // default string
		// The last row in cursor order is used. No ORDER BY is given, so this relies on SQLite's
		// default row order.
		if (c.moveToLast()) { // try to move to the last row
			plId = c.getString(c.getColumnIndex(PLAYLIST_ID_COL)); // get the column of interest
			c.close(); // close the cursor
			db.close();
		} else {
			c.close(); // close the cursor
			db.close();
		}
		return plId; // return result
	}
	/**
	 * 
	 * getPictureParentData
	 * @description Returns the data under item that is dependent on the parent
	 * @param parentID The parent id of the thumbs in the database
	 * @return The parent data in string format or "Empty" if empty
	 */
	public String getPictureParentData(int parentID) {
		db = openHelper.getWritableDatabase();
		Cursor c = generalReadFromTable(PICTURE_TABLE_NAME, new String[] {PICTURE_THUM_PARENT_ID, PICTURE_THUMB_PARENT_DATA}, 
				generateWhereClause(PICTURE_THUM_PARENT_ID, Integer.toString(parentID)));
		String toReturn = "Empty";
		if (c.moveToFirst()) {
			// Only the first row with this parent id is read. A null data column or no matching
			// row returns "Empty".
			if (!c.isNull(c.getColumnIndex(PICTURE_THUMB_PARENT_DATA))) { // Get data if is not null
				toReturn = c.getString(c.getColumnIndex(PICTURE_THUMB_PARENT_DATA)); // Return the data
			}
		}
		c.close();
		db.close();
		return toReturn;
	}
	/**
	 * 
	 * mutualModContentValueCacheData
	 * @description Move the data from the provided module into the correct content values.
	 * This is nessersary in order to handle support of multiple module types. 
	 * When changing to a new module type, add all code to handle those modules 
	 * (ie. grab extra data via API calls or additional ways) in this method. 
	 * ContentValues return back is a completely built object ready for write.
	 * Note again that this method is mutual to be able to work with several modules at the same
	 * time and keep the entire app centris too. 
	 * @param data ContentValues to be modified
	 * @param m The module to be sliced and diced.
	 * @return ContentValue with added and modified data from the module considered.
	 */
	private ContentValues mutualModContentValueCacheData(ContentValues data, com.renbera.general.api.Module m) {
		// getModuleBannerId returns a boxed value, so it is null-checked before unboxing in
		// Integer.toString.
		if (m.getModuleBannerId() != null) {
			data.put(MOD_BANNER_ID_COL, testNullness(Integer.toString(m.getModuleBannerId())));
		}
		data.put(MOD_TILE_COL, testNullness(m.getModuleTile()));
		data.put(MOD_ID_COL, testNullness(m.getModuleId()));
		data.put(MOD_NAME_COL, testNullness(m.getModuleName()));
		// Integer.toString never returns null, so testNullness has no effect on this line.
		data.put(MOD_ORDER_COL, testNullness(Integer.toString(m.getModuleOrder())));
		data.put(MOD_TITLE_COL, testNullness(m.getModuleTitle()));
		data.put(MOD_TYPE_COL, testNullness(m.getModuleType()));
		data.put(WAS_IN_LAST_DOWNLOAD, "1");
		if (m.getModuleUrls() != null) {
			// grab specific data on this type as well
			if (m.getModuleType().contentEquals("url_listview")) {
				clearURLTableOfModuleIdItems(m.getModuleId());
				for (Url u : m.getModuleUrls().getItem()) {
					writeToURLTable(m.getModuleId(), u); // just write it
				}
			} else if (m.getModuleType().contentEquals("webview")) {
				// webview modules keep only the first URL item. get(0) throws
				// IndexOutOfBoundsException if the item list is empty.
				data.put(MOD_URL_LINK_COL, testNullness(
						m.getModuleUrls().getItem().get(0).getUrlLink()));
				data.put(MOD_URL_TITLE_COL, testNullness(
						m.getModuleUrls().getItem().get(0).getUrlTitle()));
			}
		} else {
			// Without URLs the link and title are set to the "Empty" placeholder. With URLs but
			// another module type, both columns are left unset in data.
			data.put(MOD_URL_LINK_COL, "Empty");
			data.put(MOD_URL_TITLE_COL, "Empty");
		}
		// This branch keys on the module name, not the type, and calls
		// getModuleDetails().getItem() without a null check. A module named "brightcove" must
		// therefore carry details.
		if (m.getModuleName().contentEquals("brightcove")) { // only continue on if this has an actual item.
			List<Detail> bcDetailTypes = m.getModuleDetails().getItem(); // temporary container
			// Existing key and value rows for this module are removed first, so a re-download
			// replaces rather than appends.
			emptyBCItemsTableForModuleId(m.getModuleId());
			// keySequence counts only the keys actually saved. Details with no values are skipped
			// without taking a number. For example, details A (2 values), B (0) and C (1) give A
			// seq 0 and C seq 1. A's values get seq 0 and 1 and carry A's row id as KEYID.
			long keySequence = 0;
	        for (Detail d : bcDetailTypes) {
	            DetailValues dets = d.getDetailValues();
	            List<String> vals = dets.getItem();
	            if (vals.size() > 0) {
	                // insert returns the new row id, or -1 on failure. That value is used as KEYID
	                // for every value of this key.
	                long keyid = saveBCModDetailsKeyString(m.getModuleId(), d.getDetailType(), keySequence);
	                long valSequence = 0;
	                for (String val : vals) {
	                    saveBCModDetailsValString(m.getModuleId(), val, keyid, valSequence);
	                    valSequence++;
	                }
	                keySequence++;
	            }
	        }
		}
		// getModuleType is null-checked here, yet the URL branch above already called
		// contentEquals on it whenever URLs are present.
		if (m.getModuleType() != null) {
			if (m.getModuleType().equals("hunt")) { // is it a hunt module?
				// Keys: configuration & items
				if (m.getModuleDetails() != null) { // if it has done valid detail data
					List<Detail> details = m.getModuleDetails().getItem();
					for (Detail d : details) {
						String value = null;
						String type = d.getDetailType();
						List<String> values = d.getDetailValues().getItem();
						// Only the last value of each detail is kept. Earlier values are
						// overwritten, and a detail with no values stores null.
						for (String dv : values) { // the last value becomes value
							value = dv;
						}
						// determine which type of data this is
						if (type.equals("configuration")) { // store config data
							data.put(MOD_HUNT_RAW_CONFIG_COL, value);
						} else if (type.equals("items")) { // store items data
							data.put(MOD_HUNT_RAW_ITEMS_COL, value);
						}
					}
				}
			} else if (m.getModuleType().equals("webview")) { // is it a webview module?
				if (m.getModuleDetails() != null) {
					List<Detail> details = m.getModuleDetails().getItem();
					for (Detail d : details) {
						String type = d.getDetailType();
						if (type.equals("external_link")) {
							data.put(MOD_WEBVIEW_EXTERNAL_LINK, true);
						} else if (type.equals("links_new_window")) {
							data.put(MOD_WEBVIEW_EXTERNAL_NAV, true);
						}
					}
				}
			} else if (m.getModuleType().equals("ccb-checkin") || 
					m.getModuleType().equals("ccb-groupfinder") ||
					m.getModuleType().equals("ccb-calendar")) { // is it a CCB module?
				if(m.getModuleDetails() != null){
					for (Detail d : m.getModuleDetails().getItem()) {
						if (d != null && d.getDetailType() != null && d.getDetailType().equals("endpoint")) {
							// Only the first value of each CCB detail is stored. An empty value
							// list makes get(0) throw.
							data.put(MOD_CCB_ENDPOINT_COL, d.getDetailValues().getItem().get(0));
						} else if (d != null && d.getDetailType() != null && d.getDetailType().equals("username")) {
							data.put(MOD_CCB_USERNAME_COL, d.getDetailValues().getItem().get(0));
						} else if (d != null && d.getDetailType() != null && d.getDetailType().equals("password")) {
							data.put(MOD_CCB_PASSWORD_COL, d.getDetailValues().getItem().get(0));
						}
					}
				}
			}
		}
		// No details or an empty detail list both default the filter to "enabled". In those cases
		// the query limit, map and calendar columns are not put at all.
		if ( m.getModuleDetails() == null ) {
			data.put(MOD_DETAIL_COL,"enabled");
		} else if ( m.getModuleDetails().getItem().size() == 0 ) {
			data.put(MOD_DETAIL_COL,"enabled");
		} else {
			List<Detail> detailTypes = m.getModuleDetails().getItem();
			String filterSetting= AppSupport.getDetailTypeValue(detailTypes, "filter");
			// A filter value other than the three known ones leaves MOD_DETAIL_COL unset in data.
			if (filterSetting.contentEquals("enabled")){
				data.put(MOD_DETAIL_COL,"enabled");
			} else if (filterSetting.contentEquals("disabled")){
				data.put(MOD_DETAIL_COL,"disabled");
			} else if (filterSetting.contentEquals("forced")){
				data.put(MOD_DETAIL_COL,"forced");
			}
			String limit = AppSupport.getDetailTypeValue(detailTypes, "query_limit");
			int limitNumber = -1;
			// isFieldEmpty needs a non-null value. A non-numeric limit makes parseInt throw
			// NumberFormatException. -1 is stored when the limit is the "Empty" placeholder.
			if ( !isFieldEmpty(limit) ) {
				limitNumber = Integer.parseInt(limit);
			}
			data.put(MOD_QUERY_LIMIT_COL,limitNumber);
			String hasMap = AppSupport.getDetailTypeValue(detailTypes, "has_map_view");
			boolean hasMapBoolean = false;
			if ( !isFieldEmpty(hasMap) ) {
				hasMapBoolean = Boolean.parseBoolean(hasMap);
			}
			data.put(MOD_HAS_MAP_VIEW_FLAG_COL, hasMapBoolean);
			String hasTileView = AppSupport.getDetailTypeValue(detailTypes, "tile_view");
			boolean hasTileBoolean = false;
			if ( !isFieldEmpty(hasTileView) ) {
				hasTileBoolean = Boolean.parseBoolean(hasTileView);
			}
			data.put(MOD_HAS_TILE_VIEW_FLAG_COL, hasTileBoolean);
			String mapviewDefault = AppSupport.getDetailTypeValue(detailTypes, "default_to_map_view");
			boolean defaultToMapview = false;
			if ( !isFieldEmpty(mapviewDefault) ) {
				defaultToMapview = Boolean.parseBoolean(mapviewDefault);
			}
			data.put(MOD_DEFAULT_TO_MAP_VIEW_COL,defaultToMapview);
			String defaultRange = AppSupport.getDetailTypeValue(detailTypes, "map_default_range");
			int defaultRangeNum = -1; // Set to -1 to indicate to not set a default range
			// The range is stored as the raw string when present, and as the integer -1 otherwise.
			// Readers must accept both forms.
			if (!isFieldEmpty(defaultRange)) {
				data.put(MOD_MAP_DEFAULT_RANGE_COL,defaultRange);
			} else {
				data.put(MOD_MAP_DEFAULT_RANGE_COL,defaultRangeNum);
			}
			String rangeVarName = AppSupport.getDetailTypeValue(detailTypes, "map_range_variable_name");
			data.put(MOD_RANGE_VARIABLE_COL,rangeVarName);
			String emptyQueryMessage = AppSupport.getDetailTypeValue(detailTypes, "no_results_copy");
			data.put(MOD_EMPTY_QUERY_MESSAGE,emptyQueryMessage);
			
			String calendarView = AppSupport.getDetailTypeValue(detailTypes, "event_calendar_view");
			boolean showCalendarView = false;
			if ( !isFieldEmpty(calendarView) ) {
				showCalendarView = Boolean.parseBoolean(calendarView);
			}
			data.put(MOD_EVENT_CALENDAR_VIEW, showCalendarView);			
			
			String appKey =  AppSupport.getDetailTypeValue(detailTypes, "api_key");
			data.put(MOD_APP_KEY,appKey);
			String appID =  AppSupport.getDetailTypeValue(detailTypes, "app_id");
			data.put(MOD_APP_ID,appID);
		}
		return data;
	}
	private void emptyBCItemsTableForModuleId(String modID) {
        db = openHelper.getWritableDatabase();
        // escape the module id; a missing id keeps the plain null comparison
        String whereClause = modID == null ? "MODULEID=null" : generateWhereClause("MODULEID", modID);
        db.delete(BCKEYS_TABLE_NAME,whereClause,null);
        db.delete(BCVALS_TABLE_NAME,whereClause,null);
        db.close();
    }
    private long saveBCModDetailsKeyString(String modId, String keystr, long sequence) {
        long kid=0;
        db = openHelper.getWritableDatabase(); // get the database in write mode
        ContentValues values = new ContentValues(); // get content values
        values.put("MODULEID", modId);
        values.put("KEYSTR", keystr);
        values.put("SEQ", sequence);
        kid = db.insert(BCKEYS_TABLE_NAME, null, values); // Inserting
        // Close db
        db.close();
        return kid;
    }
    private long saveBCModDetailsValString(String modId, String valstr, long kid, long sequence) {
        db = openHelper.getWritableDatabase(); // get the database in write mode
        ContentValues values = new ContentValues(); // get content values
        values.put("MODULEID", modId);
        values.put("VALSTR", valstr);
        values.put("KEYID", kid);
        values.put("SEQ", sequence);
        long insert = db.insert(BCVALS_TABLE_NAME, null, values); // Inserting
        // Close db
        db.close();
        return insert;
    }
	
	/**
	 * 
	 * isFieldEmpty
	 * @description Tells if a string holds the "Empty" placeholder, string must not be null
	 * @param field String to be tested
	 * @return True if empty, false otherwise
	 */
	private boolean isFieldEmpty(String field) {
		// Only the exact "Empty" placeholder counts as empty. An empty string returns false, and
		// null throws NullPointerException.
		return field.contentEquals("Empty");
	}
	/**
	 * 
	 * clearURLTableOfModuleIdItems
	 * @description Removes all the URLS from the current table based on url module id
	 * @param modID The module id of which to remove URL's from
	 */
	private void clearURLTableOfModuleIdItems( String modID) {
		db = openHelper.getWritableDatabase();
		db.delete(URL_LIST_TABLE_NAME, generateWhereClause(URL_OWNER_COL, modID), null);
		db.close();
	}
	/**
	 * 
	 * writeToURLTable
	 * @description Writes to the URL table
	 * @param id Owner id
	 * @param u The URL object to store
	 */
	private void writeToURLTable(String id, Url u) {
		ContentValues cv = new ContentValues();
		cv.put(URL_TITLE_COL, u.getUrlTitle());
		cv.put(URL_LINK_COL, u.getUrlLink());
		cv.put(URL_OWNER_COL, id);
		// The match is on title only, across all owners. A title shared with another module's URL
		// overwrites that row and takes its owner.
		generalWriteToATable(cv, URL_LIST_TABLE_NAME, generateWhereClause(URL_TITLE_COL, u.getUrlTitle()));
	}
	/**
	 * 
	 * storeToMediaTable
	 * @description Stores the media streaming data to the database
	 * @param ms The updated or incomplete stub to store to the database
	 */
	public void storeToMediaTable(MediaStreaming ms) {
		ContentValues cv = new ContentValues();
		cv.put(WAS_IN_LAST_DOWNLOAD, "1");
		cv.put(MEDIA_STREAMING_TITLE_COL, ms.getStreamingTitle());
		cv.put(MEDIA_STREAMING_DATE_COL, ms.getStreamingDate());
		cv.put(MEDIA_STREAMING_SUMMARY_COL, ms.getStreamingSummary());
		cv.put(MEDIA_STREAMING_URL_COL, ms.getStreamingUrl());
		cv.put(MEDIA_STREAMING_LENGTH_COL, ms.getStreamingLength());
		// Media rows are keyed by stream URL. Re-storing the same URL updates the row and marks it
		// "1" for the sweep.
		generalWriteToATable(cv, MEDIA_STREAMING_TABLE_NAME, generateWhereClause(MEDIA_STREAMING_URL_COL, ms.getStreamingUrl()));
	}
	/**
	 * 
	 * getFromInfoTable
	 * @description Gets data of a specific info type from the info table
	 * @param id The ID of the data type to get
	 * @return The data that was looked for, will return null if is not found
	 */
	public String getFromInfoTable(String id) {
		String toReturn = null;
		db = openHelper.getWritableDatabase();
		Cursor data = generalReadFromTable(INFO_TABLE_NAME, null, generateWhereClause(INFO_DATA_ID_COL, id));
		// moveToLast means the latest-read row wins when several rows share the same info id. null
		// is returned when none match.
		if (data.moveToLast()) {
			Log.d(getClass().getSimpleName(), "Found info data");
			toReturn = data.getString(data.getColumnIndex(INFO_DATA_COL));
			data.close();
			db.close();
		} else {
			data.close();
			db.close();
			Log.e(getClass().getSimpleName(), "Info Not Found: " + id);
		}
		return toReturn;
	}
	  // Adding a new offline access module entry
    public void addModule(SMod m) {
        Log.d("addBook", m.toString());
        db = openHelper.getWritableDatabase(); // get the database in write mode
        ContentValues values = new ContentValues(); // get content values
        values.put("MODID", m.getID());
        values.put("MODNAME", m.getModName());
        db.insert("OfflineAccess", null, values); // Inserting
        db.close(); // finally close the database
    }

    // Get all offline access module entries
    public List<SMod> getOfflineModules() {
        List<SMod> modules = new LinkedList<SMod>();
        String query = "SELECT  * FROM OfflineAccess";
        db = openHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                SMod module = new SMod();
                // Columns are read by position and rely on the OfflineAccess create order: id,
                // MODID, MODNAME. Reordering the CREATE TABLE changes what is read here.
                module.setId(Integer.parseInt(cursor.getString(0)));
                module.setID(cursor.getString(1));
                module.setModName(cursor.getString(2));
                modules.add(module);
            } while (cursor.moveToNext());
        }
        Log.d("getOfflineModules()", modules.toString());
        db.close();
        return modules;
    }

    

    // Returns number of offline access entries
    public int getOfflineModuleCount() {
        String countQuery = "SELECT  * FROM OfflineAccess";
        db = openHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        // Counts by loading every row. An empty table gives 0.
        int count = cursor.getCount();
        cursor.close();
        db.close();
        return count;
    }
    
    
    public void addFbData(fbData m) {
        Log.d("addBook", m.toString());
        db = openHelper.getWritableDatabase(); // get the database in write mode
        ContentValues values = new ContentValues(); // get content values
        values.put("fname", m.getFname());
        values.put("lname", m.getLname());
        values.put("date", m.getDate());
        values.put("image", m.getImage());
        values.put("body", m.getBody());
        db.insert("fbData", null, values); // Inserting
        db.close(); // finally close the database
    }
    // Get all fbData entries
    public List<fbData> getAllfbData() {
        List<fbData> posts = new LinkedList<fbData>();
        String query = "SELECT  * FROM fbData";
        db = openHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                fbData post = new fbData();
                // Reads by position in fbData create order: id, fname, lname, date, image, body.
                post.setId(Integer.parseInt(cursor.getString(0)));
                post.setFname(cursor.getString(1));
                post.setLname(cursor.getString(2));
                post.setDate(cursor.getString(3));
                post.setImage(cursor.getString(4));
                post.setBody(cursor.getString(5));
                posts.add(post);
                
            } while (cursor.moveToNext());
        }
        Log.d("getAllfbData()", posts.toString());
        db.close();
        return posts;
    }
    
    // Returns number of fbData entries
    public int getFbDataCount() {
        String countQuery = "SELECT  * FROM fbData";
        db = openHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        db.close();
        return count;
    }
    
    public void deleteAllFbData() {

		// The local db shadows the field, so the shared db field is left untouched here.
		SQLiteDatabase db = openHelper.getWritableDatabase();

		db.execSQL("delete from fbData");
		db.close();
	}
    
	/**
	 * 
	 * BaseDBHelper
	 * @description The base database helper to handle the tables and their structure and
	 * other criteria
	 */
	private class BaseDBHelper extends SQLiteOpenHelper  {

		/**
		 * 
		 * BaseDBHelper
		 * @description Constructor, initializes the main tables
		 * @param context Context
		 */
		public BaseDBHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Every column except the last is followed by this separator. The final column of each
			// table is written with a closing " TEXT);" instead.
			String text = " TEXT, ";
			String creationCmd = "CREATE TABLE IF NOT EXISTS " + INFO_TABLE_NAME +
					" (" + 
					 "id" + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
					INFO_DATA_ID_COL + text + 
					INFO_DATA_COL + " TEXT);";
			db.execSQL(creationCmd);
			// Thumb ids, parent ids and the download flag are all TEXT. This is why the escaped
			// string comparisons in generateWhereClause match them.
			creationCmd = "CREATE TABLE IF NOT EXISTS " + PICTURE_TABLE_NAME +
					" (" + 
					"id" + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
					PICTURE_THUMB_DATA + text + 
					PICTURE_THUMB_ID + text + 
					PICTURE_THUMB_CAPTION + text + 
					PICTURE_THUM_PARENT_ID + text +
					WAS_IN_LAST_DOWNLOAD + text +
					OWNER_ID + text +
					PICTURE_THUMB_PARENT_DATA + " TEXT" + ");";
			db.execSQL(creationCmd);
			creationCmd = "CREATE TABLE IF NOT EXISTS " + URL_LIST_TABLE_NAME +
					" (" + 
					 "id" + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
					URL_TITLE_COL + text + 
					URL_LINK_COL + text + 
					URL_OWNER_COL + " TEXT" + ");";
			db.execSQL(creationCmd);
			creationCmd = "CREATE TABLE IF NOT EXISTS " + MEDIA_STREAMING_TABLE_NAME +
					" (" +
					 "id" + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
					WAS_IN_LAST_DOWNLOAD + text +
					MEDIA_STREAMING_TITLE_COL + text +
					MEDIA_STREAMING_DATE_COL + text +
					MEDIA_STREAMING_SUMMARY_COL + text +
					MEDIA_STREAMING_URL_COL + text +
					MEDIA_STREAMING_LENGTH_COL + " TEXT);";
			db.execSQL(creationCmd);
			creationCmd = "CREATE TABLE IF NOT EXISTS " + VIDEO_STREAMING_TABLE_NAME +
					" (" +
					 "id" + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
					WAS_IN_LAST_DOWNLOAD + text +
					VIDEO_STREAMING_MODULEID_COL + text +
					VIDEO_STREAMING_ID_COL + text +
					VIDEO_STREAMING_NAME_COL + text +
					VIDEO_STREAMING_SHORTSUMMARY_COL + text +
					VIDEO_STREAMING_LONGSUMMARY_COL + text +
					VIDEO_STREAMING_THUMBNAILURL_COL + text +
					VIDEO_STREAMING_STILLURL_COL + text +
					VIDEO_STREAMING_FLVURL_COL + " TEXT);";
			db.execSQL(creationCmd);
			creationCmd = "CREATE TABLE IF NOT EXISTS " + PLAYLIST_TABLE_NAME +
					" (" +
					 "id" + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
					WAS_IN_LAST_DOWNLOAD + text +
					PLAYLIST_ID_COL + text +
					PLAYLIST_VIDEO_ID_COL + text +
					PLAYLIST_NAME_COL + text +
					PLAYLIST_SHORTSUMMARY_COL + text +
					PLAYLIST_LONGSUMMARY_COL + text +
					PLAYLIST_THUMBNAILURL_COL + text +
					PLAYLIST_STILLURL_COL + text +
					PLAYLIST_FLVURL_COL + " TEXT);";
			db.execSQL(creationCmd);
			creationCmd = "CREATE TABLE IF NOT EXISTS " + CALL_TABLE_NAME +
					" (" +
					 "id" + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
					WAS_IN_LAST_DOWNLOAD + text +
					CALL_TYPE + text +
					OWNER_ID + text +
					CALL_TITLE + text +
					CALL_VALUE + " TEXT);";
			db.execSQL(creationCmd);
			//brightcove
			creationCmd = "CREATE TABLE IF NOT EXISTS " + BCKEYS_TABLE_NAME +
                    " (" +
                    "id" + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "MODULEID" + " TEXT, " +
                    "KEYSTR" + " TEXT, " +
                    "SEQ" + " INT" + ");";
            db.execSQL(creationCmd);
            creationCmd = "CREATE TABLE IF NOT EXISTS " + BCVALS_TABLE_NAME +
                    " (" +
                    "id" + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "MODULEID" + " TEXT, " +
                    "VALSTR" + " TEXT, " +
                    "KEYID" + " INT, " +
                    "SEQ"+" INT" + ");";
            db.execSQL(creationCmd);
			// Column order here is read by position in getOfflineModules.
			creationCmd = "CREATE TABLE IF NOT EXISTS " + OFFLINE_ACCESS_TABLE_NAME +
                    " (" +
                    "id" + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "MODID" + " TEXT, " +
                    "MODNAME" + " TEXT" + ");";
            db.execSQL(creationCmd);
            // Column order here is read by position in getAllfbData.
            String createTable = "CREATE TABLE IF NOT EXISTS " + "fbData" +
                    " (" +
                    "id" + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "fname" + " TEXT, " +
                    "lname" + " TEXT, " +
                    "date" + " TEXT, " +
                    "image" + " Text, " +
                    "body" + " Text" + ");";
            db.execSQL(createTable);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Downgrades also pass this check, so any version change takes this path and clears
			// the cache.
			if (oldVersion != newVersion) {
				// Droping old tables if an upgrade is made / change is made in table structures
				db.execSQL("DROP TABLE IF EXISTS " + INFO_TABLE_NAME); 
				db.execSQL("DROP TABLE IF EXISTS " + PICTURE_TABLE_NAME); 
				db.execSQL("DROP TABLE IF EXISTS " + URL_LIST_TABLE_NAME);
				// videostreamingtable is not in this list. Because onCreate uses IF NOT EXISTS,
				// that table keeps its existing columns across an upgrade.
				db.execSQL("DROP TABLE IF EXISTS " + MEDIA_STREAMING_TABLE_NAME);
				db.execSQL("DROP TABLE IF EXISTS " + PLAYLIST_TABLE_NAME);
				db.execSQL("DROP TABLE IF EXISTS " + CALL_TABLE_NAME);
				db.execSQL("DROP TABLE IF EXISTS " + BCKEYS_TABLE_NAME); 
				db.execSQL("DROP TABLE IF EXISTS " + BCVALS_TABLE_NAME);
				db.execSQL("DROP TABLE IF EXISTS " + OFFLINE_ACCESS_TABLE_NAME);
                db.execSQL("DROP TABLE IF EXISTS " + "fbData");
 
				// onCreate rebuilds every table. This line must stay after the drops, or CREATE IF
				// NOT EXISTS would keep the old layouts.
				onCreate(db);
			}
		}
	} // ** ENDOF <code>BaseDBHelper</code>
} // ** ENDOF <code>MyDBAdapter</code>
