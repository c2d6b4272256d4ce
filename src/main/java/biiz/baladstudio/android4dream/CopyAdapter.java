/*
 * Keeps the app's local SQLite data behind one process-wide SQLiteOpenHelper: a key-value config
 * table, the private and group message logs, and an unread counter per id. Writes go through
 * insert or direct SQL. Reads go through query, which builds a SELECT over a fixed column list and
 * maps each column by position onto the Constant keys. Storing any message also sets the "db_chat"
 * or "db_group" config flag to a non-default value. The tables are created on the first open of
 * the database file, which createDatabase can trigger early.
 */
package biiz.baladstudio.android4dream;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Local store of the app: config values (key "db_*" -> value, "default" when unset), the private and
 * group chat history and the unread count per chat partner or group. Rows come back as maps keyed
 * "First".."Ninth" (Constant), one key per column in the order the setters take them.
 */
public class CopyAdapter {
	private static final String DATABASE_NAME = "localdata.db";
	private static final int DATABASE_VERSION = 1;
	private static final String DEFAULT = "default";

	/**
	 * Column order fixes both the setter argument order and the key each column comes back under:
	 * in chat rows partner_id comes back under SECOND_COLUMN and message under FOURTH_COLUMN.
	 */
	private static final String[] CHAT_COLUMNS = { "time", "partner_id", "partner_name", "message",
			"user_type", "status", "ref_id" };
	private static final String[] GROUP_COLUMNS = { "time", "group_id", "group_name", "message",
			"user_type", "status", "ref_id", "from_id", "from_name" };
	/**
	 * query uses KEYS[i] for column i, so a column list must not be longer than these nine keys.
	 */
	private static final String[] KEYS = { Constant.FIRST_COLUMN, Constant.SECOND_COLUMN,
			Constant.THIRD_COLUMN, Constant.FOURTH_COLUMN, Constant.FIFTH_COLUMN, Constant.SIXTH_COLUMN,
			Constant.SEVENTH_COLUMN, Constant.EIGHT_COLUMN, Constant.NINTH_COLUMN };

	// One helper per process, so activities, adapters and services share one connection.
	private static DatabaseHelper sHelper;

	/**
	 * Every CopyAdapter built with the same application context shares this helper and its open
	 * connection.
	 */
	private final DatabaseHelper mHelper;

	public CopyAdapter(Context context) {
		mHelper = helper(context.getApplicationContext());
	}

	/**
	 * Synchronized so adapters created on two threads at once get the same helper. A different
	 * application context replaces the shared helper; adapters made earlier keep the one they
	 * already hold.
	 */
	private static synchronized DatabaseHelper helper(Context appContext) {
		if (sHelper == null || sHelper.context != appContext) {
			sHelper = new DatabaseHelper(appContext);
		}
		return sHelper;
	}

	/** Creates the tables if they do not exist yet; existing data is kept. */
	public void createDatabase() {
		// Opening the database for writing runs DatabaseHelper.onCreate when the file has no
		// schema yet.
		mHelper.getWritableDatabase();
	}

	public String getDataConfigure(String key) {
		Cursor c = mHelper.getReadableDatabase().rawQuery("SELECT value FROM config WHERE key = ?",
				new String[] { key });
		try {
			// A missing key gives "default"; null comes back only if null itself was stored.
			return c.moveToFirst() ? c.getString(0) : DEFAULT;
		} finally {
			c.close();
		}
	}

	/**
	 * Note the argument order, value before key. Replacing on the primary-key conflict makes this
	 * an overwrite: two calls for "db_chat" leave one row holding the second value.
	 */
	public void setDataConfigure(String value, String key) {
		ContentValues values = new ContentValues();
		values.put("key", key);
		values.put("value", value);
		mHelper.getWritableDatabase().insertWithOnConflict("config", null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void setChatHistory(String time, String partnerId, String partnerName, String message,
			String userType, String status, String refId) {
		insert("chat_history", CHAT_COLUMNS,
				time, partnerId, partnerName, message, userType, status, refId);
		// A stored conversation makes the chat list show (MainActivityChat reads "db_chat").
		setDataConfigure("biizchat", "db_chat");
	}

	public void setGroupHistory(String time, String groupId, String groupName, String message,
			String userType, String status, String refId, String fromId, String fromName) {
		insert("group_history", GROUP_COLUMNS,
				time, groupId, groupName, message, userType, status, refId, fromId, fromName);
		// Likewise for the group list ("db_group"), whichever path stored the group.
		setDataConfigure("biizchat", "db_group");
	}

	/** The latest message of each partner, the most recent conversation first. */
	public ArrayList<HashMap<String, String>> getChatHistory() {
		// _id only grows (AUTOINCREMENT), so MAX(_id) per partner is that partner's newest
		// message. Example: partner A at ids 3 and 7 and B at id 5 give row 7 (A), then row 5 (B).
		return query(CHAT_COLUMNS, "chat_history",
				"_id IN (SELECT MAX(_id) FROM chat_history GROUP BY partner_id) ORDER BY _id DESC");
	}

	/** The latest message of each group, the most recent group first. */
	public ArrayList<HashMap<String, String>> getGroupHistory() {
		return query(GROUP_COLUMNS, "group_history",
				"_id IN (SELECT MAX(_id) FROM group_history GROUP BY group_id) ORDER BY _id DESC");
	}

	/** Every message with the partner, oldest first. */
	public ArrayList<HashMap<String, String>> getChatPerson(String partnerId) {
		return query(CHAT_COLUMNS, "chat_history", "partner_id = ? ORDER BY _id", partnerId);
	}

	/** Every message of the group, oldest first. */
	public ArrayList<HashMap<String, String>> getChatGroup(String groupId) {
		return query(GROUP_COLUMNS, "group_history", "group_id = ? ORDER BY _id", groupId);
	}

	/** Counts one more unread message of the partner or group. */
	public void setChatNotif(String id) {
		// The transaction makes insert and increment one step. The first call for an id inserts 0
		// and raises it to 1; later calls only add one.
		SQLiteDatabase db = mHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			db.execSQL("INSERT OR IGNORE INTO chat_notif (id, count) VALUES (?, 0)", new Object[] { id });
			db.execSQL("UPDATE chat_notif SET count = count + 1 WHERE id = ?", new Object[] { id });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public long getChatNotif(String id) {
		Cursor c = mHelper.getReadableDatabase().rawQuery("SELECT count FROM chat_notif WHERE id = ?",
				new String[] { id });
		try {
			// Gives 0 for an id never counted or since deleted.
			return c.moveToFirst() ? c.getLong(0) : 0;
		} finally {
			c.close();
		}
	}

	public void deleteChatNotif(String id) {
		// Deleting the row resets the count to 0 as getChatNotif sees it, and the next
		// setChatNotif starts again at 1.
		mHelper.getWritableDatabase().delete("chat_notif", "id = ?", new String[] { id });
	}

	/**
	 * Values are matched to columns by position; row must hold at least columns.length values, and
	 * extra values are ignored.
	 */
	private void insert(String table, String[] columns, String... row) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < columns.length; i++) {
			values.put(columns[i], row[i]);
		}
		mHelper.getWritableDatabase().insert(table, null, values);
	}

	/**
	 * The where text is appended as is and may carry ORDER BY; only args are bound as parameters.
	 */
	private ArrayList<HashMap<String, String>> query(String[] columns, String table, String where,
			String... args) {
		StringBuilder sql = new StringBuilder("SELECT ");
		for (int i = 0; i < columns.length; i++) {
			sql.append(i == 0 ? "" : ", ").append(columns[i]);
		}
		sql.append(" FROM ").append(table).append(" WHERE ").append(where);
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		Cursor c = mHelper.getReadableDatabase().rawQuery(sql.toString(), args);
		try {
			while (c.moveToNext()) {
				HashMap<String, String> map = new HashMap<String, String>();
				for (int i = 0; i < columns.length; i++) {
					map.put(KEYS[i], c.getString(i));
				}
				list.add(map);
			}
		} finally {
			c.close();
		}
		return list;
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		/**
		 * Kept so helper() can tell whether a new application context needs a new helper.
		 */
		final Context context;

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			this.context = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// key as primary key lets setDataConfigure's replace act as an overwrite; likewise
			// chat_notif's primary key lets INSERT OR IGNORE add at most one row per id.
			db.execSQL("CREATE TABLE config (key TEXT PRIMARY KEY, value TEXT)");
			db.execSQL("CREATE TABLE chat_history (_id INTEGER PRIMARY KEY AUTOINCREMENT, time TEXT,"
					+ " partner_id TEXT, partner_name TEXT, message TEXT, user_type TEXT, status TEXT,"
					+ " ref_id TEXT)");
			db.execSQL("CREATE TABLE group_history (_id INTEGER PRIMARY KEY AUTOINCREMENT, time TEXT,"
					+ " group_id TEXT, group_name TEXT, message TEXT, user_type TEXT, status TEXT,"
					+ " ref_id TEXT, from_id TEXT, from_name TEXT)");
			db.execSQL("CREATE TABLE chat_notif (id TEXT PRIMARY KEY, count INTEGER NOT NULL)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
