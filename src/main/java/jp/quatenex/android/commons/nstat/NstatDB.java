/*
 * Stores, per app ID, the last app version seen in a local SQLite table and compares it with the
 * session's version to classify a start as first install, update or normal. getAppStatus opens a
 * fresh helper each call; checkAppStatus reads the stored version, writes the new one when it
 * differs, and closes the database before returning. An empty ID or version, or any exception,
 * yields NORMAL, so no install or update is reported in those cases.
 */
package jp.quatenex.android.commons.nstat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import jp.quatenex.android.commons.AppConfig;
import jp.quatenex.android.commons.PrivateConst;
import jp.quatenex.android.commons.lang.LogObject;
import jp.quatenex.android.commons.lang.StringUtils;

public class NstatDB extends SQLiteOpenHelper {
	private static final LogObject log = PrivateConst.COMMONS_CORE_LOG_OBJECT;
	private static final String DB_NAME = "naver_app_nstat";
	private static final String TABLE_NAME = "nstat";
	private static final String COLUMN_APP = "app";
	private static final String COLUMN_VER = "ver";
	/**
	 * Neither column is unique, so one row per app depends on checkAppStatus inserting only when
	 * no row for that app exists.
	 */
	private static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
			COLUMN_APP + " TEXT NOT NULL," +
			COLUMN_VER + " TEXT NOT NULL" +
			");";
	private static final String SQL_UPDATE_WHERE = COLUMN_APP + "=?";
	private static final String SQL_SELECT_VER = "SELECT " + COLUMN_VER + " FROM " + TABLE_NAME + " WHERE " + SQL_UPDATE_WHERE;
	private static final String SQL_DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
	private static final int VERSION = 1;

	/**
	 * app update, new install 정보에 따라서 nStat에 들어갈 데이터가 달라지는 부분 때문에 만들어졌다.
	 * 
	 * @param context Application Context 또는 Activity
	 */
	private NstatDB(Context context) {
		// Raising VERSION makes onUpgrade drop and recreate the table, so every app would next
		// read as INITIALIZED.
		super(context, DB_NAME, null, VERSION);
	}

	/*
	 * 앱이 새로 설치된 상태이면 true를 리턴한다.
	 */
	@Deprecated
	public static boolean checkAppUpdated(Context context, Session session) {
		// True only for INITIALIZED; an update yields false.
		return new NstatDB(context).checkAppStatus(session.appId, session.appVer) == AppStatus.INITIALIZED;
	}

	static AppStatus getAppStatus(Context context, Session session) {
		return new NstatDB(context).checkAppStatus(session.appId, session.appVer);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 테이블을 다시 생성한다.
		dropTable(db);
		createTable(db);
	}

	private AppStatus checkAppStatus(String appId, String appVer) {
		if (StringUtils.isEmpty(appId) || StringUtils.isEmpty(appVer)) {
			log.warn("illegal status : appId=" + appId + ", appVer=" + appVer);
			return AppStatus.NORMAL;
		}

		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			String oldAppVer = selectAppVersion(db, appId);

			if (AppConfig.isDebug()) {
				log.verbose("NstatDB : appId=" + appId + ", appVer=" + appVer + ", oldAppVer=" + oldAppVer);
			}

			// Checked first, so a match writes nothing: stored "1.2", current "1.2" gives NORMAL.
			if (appVer.equals(oldAppVer)) {
				return AppStatus.NORMAL;
			} else if (oldAppVer == null) {
				if (!insertAppData(db, appId, appVer)) {
					log.warn("insert failed.");
				}
				// Returned even if the insert failed, in which case the next start finds no row
				// and reports INITIALIZED again.
				return AppStatus.INITIALIZED;
			} else {
				// Stored "1.1", current "1.2": the row is rewritten to "1.2" and UPDATED is
				// returned whether or not a row changed.
				if (!updateAppData(db, appId, appVer)) {
					log.warn("update failed.");
				}
				return AppStatus.UPDATED;
			}

		} catch (Exception e) {
			log.warn(e);
			return AppStatus.NORMAL;
		} finally {
			// Closing in finally releases the handle on each return path, including the exception
			// path.
			if (db != null) {
				db.close();
			}
		}
	}

	private void createTable(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_TABLE);
	}

	private void dropTable(SQLiteDatabase db) {
		db.execSQL(SQL_DROP_TABLE);
	}

	private boolean insertAppData(SQLiteDatabase db, String appId, String appVer) throws Exception {
		ContentValues values = new ContentValues();
		values.put(COLUMN_APP, appId);
		values.put(COLUMN_VER, appVer);

		// SQLiteDatabase.insert returns -1 on failure and the new row ID otherwise.
		return 0 <= db.insert(TABLE_NAME, null, values);
	}

	/*
	 * 설치된 버전을 가져옴. 설치된 버전이 없으면 null 값이 리턴됨
	 */
	private String selectAppVersion(SQLiteDatabase db, String appId) throws Exception {
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(SQL_SELECT_VER, new String[] { appId });
			// Only the first matching row is read.
			if (cursor.moveToFirst()) {
				String appVer = cursor.getString(0);
				return appVer;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return null;
	}

	private boolean updateAppData(SQLiteDatabase db, String appId, String appVer) throws Exception {
		ContentValues values = new ContentValues();
		values.put(COLUMN_VER, appVer);
		// Success only when at least one row matched the app ID.
		return db.update(TABLE_NAME, values, SQL_UPDATE_WHERE, new String[] { appId }) > 0;
	}

	enum AppStatus {
		INITIALIZED, NORMAL, UPDATED
	}
}
