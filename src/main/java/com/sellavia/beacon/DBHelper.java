/*
 * Stores the beacon SDK's offline state in one SQLite database, reached through a lazily created
 * process-wide singleton. That state covers outgoing message blobs, beacon names,
 * pre-authentication records, per-beacon history and log batches, device command requests and
 * their responses, firmware images and OTA update requests. Each public static method gets the
 * singleton from a Context and hands off to a synchronized instance method, so database work on
 * that object runs one call at a time. Most instance methods open the database, do their work,
 * often in a transaction, and close it before returning. Outgoing messages follow a fetch, mark
 * and confirm cycle: getMessagesToSend flags rows, unmarkOrDeleteMessages deletes the sent ones or
 * clears the flag on the rest, and the constructor clears flags left over from an earlier run.
 */
package com.sellavia.beacon;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Pair;

import com.zaldaro.utils.firmware.OtaFirmware;
import com.sellavia.beaconhistory.HistoryItem;
import com.sellavia.beaconhistory.LogItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * This class contains database SQL queries execution and also manages database
 * version management.
 */
class DBHelper extends SQLiteOpenHelper {

	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open. onUpgrade drops
	 * and recreates every table, so every stored row is lost whatever the old version was.
	 */
	private static final int DATABASE_VERSION = 14;
	private static final String DATABASE_NAME = "besashi";
	private static final String TABLE_MESSAGES = "messages";
	private static final String TABLE_NAMES = "names";
	private static final String TABLE_HISTORY = "history";
	private static final String TABLE_LOGS = "beacon_logs";
	private static final String TABLE_DEVICE_COMMANDS = "device_commands";
	private static final String TABLE_DEVICE_MESSAGES = "device_messages";
	private static final String TABLE_OTA = "ota_updates";
	private static final String TABLE_FIRMWARES = "ota_firmwares";
	private static final String TABLE_PREAUTH = "device_preauth";

	/**
	 * Key column shared by most tables, with a type that differs per table. It is an autoincrement
	 * integer in messages and device_messages, a plain integer in ota_firmwares, and text in
	 * names, history, logs, OTA and preauth.
	 */
	static final String COLUMN_ID = "_id";

	private static final String COLUMN_DATA = "data";
	private static final String COLUMN_IS_SENDING = "is_sending";

	private static final String COLUMN_NAME = "name";

	/**
	 * Used by both the history and the beacon_logs tables, which have the same three-column
	 * layout.
	 */
	static final String COLUMN_LAST_TIME = "last_time";
	static final String COLUMN_HISTORY_ITEMS = "history_items";

	private static final String COLUMN_FW_VERSION = "fw_version";
	private static final String COLUMN_TARGET_FW = "target_fw_id";
	private static final String COLUMN_NEXT_TRY_TIME = "next_try";
	private static final String COLUMN_TRY_COUNT = "try_count";

	private static final String COLUMN_PAYLOAD = "payload";
	private static final String COLUMN_VALID_UNTIL = "valid_until";
	private static final String COLUMN_CLIENT_ID = "client_id";
	private static final String COLUMN_KEYS = "keys";
	private static final String COLUMN_RELEVANCE_LOST_TIME = "relevance_lost_time";
	private static final String COLUMN_IS_TRANSMITTED = "is_transmitted";

	/**
	 * Package-visible, unlike most column names here. They hold the two image blobs of a stored
	 * firmware.
	 */
	static final String COLUMN_APP_IMAGE = "app_image";
	static final String COLUMN_BL_IMAGE = "bl_image";

	private static final String COLUMN_NAMESPACE_ID = "namespace_id";
	private static final String COLUMN_INSTANCE_ID = "instance_id";
	private static final String COLUMN_MAC_ADDRESS = "mac_address";
	private static final String COLUMN_LAST_COMMAND_ID = "last_command_id";
	private static final String COLUMN_IS_ENCRYPTED = "is_encrypted";

	/**
	 * Created once by getInstance and guarded by the class lock that getInstance takes.
	 */
	private static DBHelper mInstance;

	// === DATABASE STUFF ===

	private static synchronized DBHelper getInstance(final Context context) {
		// The static synchronized method locks on the class, so two threads racing on first use
		// still create only one instance. The application context is kept instead of the caller's
		// context, so the singleton does not hold a reference to an Activity or Service.
		if (mInstance == null) {
			mInstance = new DBHelper(context.getApplicationContext());
		}
		return mInstance;
	}

	private DBHelper(final Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		// _unmarkAll opens the writable database here, which on first use triggers onCreate or
		// onUpgrade. It then resets every is_sending flag left by a previous process, so messages
		// that were handed out but never confirmed can be selected again.
		_unmarkAll();
	}

	@Override
	public void onCreate(final SQLiteDatabase db) {
		// Column order matters throughout this schema, because queries pass null for the column
		// list and readers then pick values by fixed index. In messages, index 0 is _id and index
		// 1 is data.
		db.execSQL("CREATE TABLE "
				+ TABLE_MESSAGES
				+ "("
				+ COLUMN_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ COLUMN_DATA
				+ " BLOB, "
				+ COLUMN_IS_SENDING
				+ " INTEGER"
				+ ")");
		db.execSQL("CREATE TABLE "
				+ TABLE_NAMES
				+ "("
				+ COLUMN_ID
				+ " TEXT PRIMARY KEY, "
				+ COLUMN_NAME
				+ " TEXT"
				+ ")");
		db.execSQL("CREATE TABLE "
				+ TABLE_HISTORY
				+ "("
				+ COLUMN_ID
				+ " TEXT PRIMARY KEY, "
				+ COLUMN_LAST_TIME
				+ " INTEGER, "
				+ COLUMN_HISTORY_ITEMS
				+ " TEXT"
				+ ")");
		db.execSQL("CREATE TABLE "
				+ TABLE_LOGS
				+ "("
				+ COLUMN_ID
				+ " TEXT PRIMARY KEY, "
				+ COLUMN_LAST_TIME
				+ " INTEGER, "
				+ COLUMN_HISTORY_ITEMS
				+ " TEXT"
				+ ")");

		db.execSQL("CREATE TABLE "
				+ TABLE_OTA
				+ "("
				+ COLUMN_ID
				+ " TEXT PRIMARY KEY, "
				+ COLUMN_FW_VERSION
				+ " INTEGER, "
				+ COLUMN_TARGET_FW
				+ " INTEGER, "
				+ COLUMN_NEXT_TRY_TIME
				+ " INTEGER, "
				+ COLUMN_TRY_COUNT
				+ " INTEGER"
				+ ")");
		// Covers the three columns that _getOtaRequest filters on: id, current firmware version
		// and next try time.
		db.execSQL("CREATE UNIQUE INDEX idx_ota_search ON "
				+ TABLE_OTA
				+ " ( "
				+ COLUMN_ID
				+ ", "
				+ COLUMN_FW_VERSION
				+ ", "
				+ COLUMN_NEXT_TRY_TIME
				+ ")");

		// The composite primary key (namespace, instance, last command id) is the conflict target
		// for the REPLACE and IGNORE inserts further down. A NULL payload marks a command that is
		// not loaded yet. Index order: 0 namespace, 1 instance, 2 mac, 3 command id, 4 payload, 5
		// encrypted, 6 relevance lost time, 7 transmitted.
		db.execSQL("CREATE TABLE "
				+ TABLE_DEVICE_COMMANDS
				+ "("
				+ COLUMN_NAMESPACE_ID
				+ " TEXT, "
				+ COLUMN_INSTANCE_ID
				+ " TEXT, "
				+ COLUMN_MAC_ADDRESS
				+ " TEXT, "
				+ COLUMN_LAST_COMMAND_ID
				+ " INTEGER, "
				+ COLUMN_PAYLOAD
				+ " BLOB, "
				+ COLUMN_IS_ENCRYPTED
				+ " BOOLEAN, "
				+ COLUMN_RELEVANCE_LOST_TIME
				+ " DATETIME,"
				+ COLUMN_IS_TRANSMITTED
				+ " BOOLEAN,"
				+ "CONSTRAINT device_commands_pk PRIMARY KEY ("
				+ COLUMN_NAMESPACE_ID
				+ ", "
				+ COLUMN_INSTANCE_ID
				+ ", "
				+ COLUMN_LAST_COMMAND_ID
				+ ")"
				+ ")");

		// DeviceMessageDBAdapter.build relies on this order: 0 _id, 1 namespace, 2 instance, 3
		// mac, 4 encrypted, 5 payload, 6 last command id, 7 transmitted.
		db.execSQL("CREATE TABLE "
				+ TABLE_DEVICE_MESSAGES
				+ "("
				+ COLUMN_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ COLUMN_NAMESPACE_ID
				+ " TEXT, "
				+ COLUMN_INSTANCE_ID
				+ " TEXT, "
				+ COLUMN_MAC_ADDRESS
				+ " TEXT, "
				+ COLUMN_IS_ENCRYPTED
				+ " BOOLEAN, "
				+ COLUMN_PAYLOAD
				+ " BLOB,"
				+ COLUMN_LAST_COMMAND_ID
				+ " INTEGER, "
				+ COLUMN_IS_TRANSMITTED
				+ " BOOLEAN"
				+ ")");

		db.execSQL("CREATE TABLE "
				+ TABLE_FIRMWARES
				+ "("
				+ COLUMN_ID
				+ " INTEGER PRIMARY KEY, "
				+ COLUMN_APP_IMAGE
				+ " BLOB, "
				+ COLUMN_BL_IMAGE
				+ " BLOB"
				+ ")");

		// Index order is 0 id, 1 valid_until, 2 client_id, 3 data, 4 keys.
		// _getDevicePreAuthentication reads indices 2 to 4.
		db.execSQL("CREATE TABLE "
				+ TABLE_PREAUTH
				+ "("
				+ COLUMN_ID
				+ " TEXT PRIMARY KEY, "
				+ COLUMN_VALID_UNTIL
				+ " INTEGER, "
				+ COLUMN_CLIENT_ID
				+ " INTEGER, "
				+ COLUMN_DATA
				+ " TEXT, "
				+ COLUMN_KEYS
				+ " TEXT"
				+ ")");
	}

	@Override
	public void onUpgrade(
			final SQLiteDatabase db,
			final int oldVersion,
			final int newVersion) {
		// This drop sits outside the try block, so an exception here leaves onUpgrade. The drops
		// below are wrapped, and any failure among them is only printed before onCreate rebuilds
		// the schema.
		db.execSQL("DROP TABLE " + TABLE_MESSAGES);
		try {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAMES);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_HISTORY);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOGS);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_OTA);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_FIRMWARES);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_PREAUTH);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_DEVICE_COMMANDS);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_DEVICE_MESSAGES);
		} catch (final Exception exc) {
			exc.printStackTrace();
		}
		onCreate(db);
	}

	// === MESSAGES ===

	/**
	 * Puts collection of messages queried to send to bd. Messages that present
	 * at this moment don't delete. Thread safe.
	 *
	 * @param context
	 * @param messages
	 *            Messages to add to db.
	 * @throws SQLException
	 */
	public static void addMessages(
			final Context context,
			final ArrayList<byte[]> messages) throws SQLException {
		// Resolves the singleton and delegates. The instance method's lock serialises this call
		// with every other database call on the helper.
		getInstance(context)._addMessages(messages);
	}

	private synchronized void _addMessages(
			final ArrayList<byte[]> messages) throws SQLException {
		SQLiteDatabase database = null;
		try {
			database = getWritableDatabase();
			// All inserts share one transaction. If insertOrThrow fails partway,
			// setTransactionSuccessful is never reached, endTransaction rolls back, and none of
			// the list is stored.
			database.beginTransaction();
			for (final byte[] message : messages) {
				final ContentValues initialValues = new ContentValues();
				initialValues.put(COLUMN_DATA, message);
				// New rows start unflagged (0), so the next _getMessagesToSend can pick them up.
				initialValues.put(COLUMN_IS_SENDING, (byte) 0);
				database.insertOrThrow(
						TABLE_MESSAGES,
						null,
						initialValues);
			}

			database.setTransactionSuccessful();
		} finally {
			if (database != null) {
				database.endTransaction();
				database.close();
			}
		}
	}

	/**
	 * Returns messages plain data to send. Returned messages will be not
	 * returned again until they will not be unmarked. Thread safe.
	 *
	 * @param context
	 * @param capacity
	 *            Maximum messages size.
	 * @return Returns list of messages plain data objects.
	 * @throws SQLException
	 */
	public static List<Message> getMessagesToSend(
			final Context context,
			final long capacity) throws SQLException {
		return getInstance(context)._getMessagesToSend(capacity);
	}

	private synchronized List<Message> _getMessagesToSend(
			final long capacity) throws SQLException {
		final ArrayList<Message> messagesResult = new ArrayList<>();
		SQLiteDatabase database = null;
		boolean inTransaction = false;
		try {
			database = getWritableDatabase();

			// Selects only messages not currently handed out, oldest first by autoincrement id.
			final Cursor cursor = database.query(
					false,
					TABLE_MESSAGES,
					null,
					COLUMN_IS_SENDING + " = 0",
					null,
					null,
					null,
					"_id ASC",
					null);

			if (cursor == null) {
				return messagesResult;
			}

			final ArrayList<String> selectedMessages = new ArrayList<>();
			final StringBuilder selectionBuilder = new StringBuilder();
			selectionBuilder.append("_id").append(" IN (");
			long messagesSize = 0;

			while (cursor.moveToNext()) {
				// Index 0 is _id and index 1 is data, following the column order in onCreate.
				final Message message = new Message(
						cursor.getInt(0),
						cursor.getBlob(1));

				// Messages are taken while the running byte total stays within capacity. Example
				// with capacity 100 and sizes 40, 50, 30: 40 gives a total of 40, 50 gives 90, and
				// 30 would give 120, so the loop stops with two messages.
				if (message.data.length + messagesSize
						<= capacity) {
					messagesResult.add(message);
					messagesSize += message.data.length;
					selectedMessages.add(String.valueOf(message.id));
					selectionBuilder.append(" ?,");
				} else {
					// The loop stops at the first message that does not fit, even if a later,
					// smaller one would. The result is therefore always a prefix of the id order,
					// and a single message larger than capacity blocks every message behind it.
					break;
				}
			}

			cursor.close();

			// Returning here before beginTransaction leaves inTransaction false, so the finally
			// block does not end a transaction that was never begun.
			if (messagesResult.size() == 0) {
				return messagesResult;
			}

			// Drops the trailing comma. For two ids the clause "_id IN ( ?, ?," becomes "_id IN (
			// ?, ?)", with one bound argument per placeholder.
			selectionBuilder.setLength(selectionBuilder.length() - 1);
			selectionBuilder.append(")");
			database.beginTransaction();
			inTransaction = true;

			final ContentValues values = new ContentValues();
			values.put(COLUMN_IS_SENDING, (byte) 1);
			// Flags exactly the returned rows as being sent, so later calls skip them until
			// unmarkOrDeleteMessages or a process restart clears the flag.
			database.update(
					TABLE_MESSAGES,
					values,
					selectionBuilder.toString(),
					selectedMessages.toArray(new String[0]));

			database.setTransactionSuccessful();

			return messagesResult;
		} finally {
			if (database != null) {
				if (inTransaction) {
					database.endTransaction();
				}
				database.close();
			}
		}
	}

	/**
	 * Unmark messages as sending or if message was sent removes it's database
	 * entry. Thread safe.
	 *
	 * @param context
	 * @param messageObjects
	 * @throws SQLException
	 */
	public static void unmarkOrDeleteMessages(
			final Context context,
			final List<Message> messageObjects) throws SQLException {
		getInstance(context)._unmarkOrDeleteMessages(messageObjects);
	}

	private synchronized void _unmarkOrDeleteMessages(
			final List<Message> messageObjects) throws SQLException {
		// A null or empty list returns before the database is opened.
		if (messageObjects == null || messageObjects.isEmpty()) {
			return;
		}

		SQLiteDatabase database = null;
		try {
			database = getWritableDatabase();

			final ArrayList<String> selectedToDelete = new ArrayList<>();
			final ArrayList<String> selectedToUpdate = new ArrayList<>();
			final StringBuilder selectionBuilderToDelete = new StringBuilder();
			selectionBuilderToDelete.append("_id").append(" IN (");
			final StringBuilder selectionBuilderToUpdate = new StringBuilder();
			selectionBuilderToUpdate.append("_id").append(" IN (");

			// Splits the batch by the flag that Message.setSent sets. Sent messages are removed
			// for good, and unsent ones go back into the queue.
			for (final Message message : messageObjects) {
				if (message.isSent) {
					selectedToDelete.add(String.valueOf(message.id));
					selectionBuilderToDelete.append(" ?,");
				} else {
					selectedToUpdate.add(String.valueOf(message.id));
					selectionBuilderToUpdate.append(" ?,");
				}
			}
			database.beginTransaction();

			// Each statement runs only when its list has ids. The trailing comma is trimmed and
			// the list closed before the delete, and both statements commit together in one
			// transaction.
			if (!selectedToDelete.isEmpty()) {
				selectionBuilderToDelete.setLength(
						selectionBuilderToDelete.length() - 1);
				database.delete(
						TABLE_MESSAGES,
						selectionBuilderToDelete.append(")").toString(),
						selectedToDelete.toArray(new String[0]));
			}

			if (!selectedToUpdate.isEmpty()) {
				selectionBuilderToUpdate.setLength(
						selectionBuilderToUpdate.length() - 1);
				selectionBuilderToUpdate.append(")");

				final ContentValues values = new ContentValues();
				// Clearing the flag back to 0 makes these rows eligible for the next
				// _getMessagesToSend, in their original id order.
				values.put(COLUMN_IS_SENDING, (byte) 0);

				database.update(
						TABLE_MESSAGES,
						values,
						selectionBuilderToUpdate.toString(),
						selectedToUpdate.toArray(new String[0]));
			}

			database.setTransactionSuccessful();
		} finally {
			if (database != null) {
				database.endTransaction();
				database.close();
			}
		}
	}

	/**
	 * Called from the constructor. Exceptions are printed and swallowed, so creating the helper
	 * does not fail because of this step. The reset runs without an explicit transaction.
	 */
	private synchronized void _unmarkAll() {
		SQLiteDatabase database = null;
		try {
			database = getWritableDatabase();

			final ContentValues values = new ContentValues();
			values.put(COLUMN_IS_SENDING, (byte) 0);

			database.update(
					TABLE_MESSAGES,
					values,
					COLUMN_IS_SENDING + " != 0",
					null);
		} catch (final Exception exc) {
			exc.printStackTrace();
		} finally {
			if (database != null) {
				database.close();
			}
		}
	}

	public static void deleteAll(
			final Context context) throws SQLException {
		getInstance(context)._deleteAll();
	}

	/**
	 * Empties only the messages table. Names, history, logs, commands, firmware, OTA and preauth
	 * rows are left as they are.
	 */
	private synchronized void _deleteAll() throws SQLException {
		SQLiteDatabase database = null;
		try {
			database = getWritableDatabase();
			database.beginTransaction();
			database.delete(
					TABLE_MESSAGES,
					null,
					null);

			database.setTransactionSuccessful();
		} finally {
			if (database != null) {
				database.endTransaction();
				database.close();
			}
		}
	}

	// === NAMES ===

	/**
	 * Puts or replace names for beacons if exists. Thread safe.
	 *
	 * @param context
	 * @param beacons
	 *            Beacons for saving names after transmission.
	 * @throws SQLException
	 */
	public static void saveBeaconNames(
			final Context context,
			final Collection<Beacon> beacons) throws SQLException {
		getInstance(context)._saveBeaconNames(beacons);
	}

	private synchronized void _saveBeaconNames(
			final Collection<Beacon> beacons) throws SQLException {
		if (beacons == null || beacons.isEmpty()) {
			return;
		}

		SQLiteDatabase database = null;
		try {
			database = getWritableDatabase();
			database.beginTransaction();

			Cursor cursor;
			// Looks up each beacon by its unique string, then updates the row if it exists or
			// inserts it if not. All of this happens in one transaction for the whole collection.
			for (final Beacon beacon : beacons) {
				cursor = database.query(
						false,
						TABLE_NAMES,
						null,
						COLUMN_ID + " = ?",
						new String[]{beacon.getUniqString()},
						null,
						null,
						"_id ASC",
						null);

				final ContentValues values = new ContentValues();
				String name = beacon.getProperty(TelemetryProperty.name);
				// A missing name is stored as an empty string, and getBeaconName turns an empty
				// stored name back into null.
				if (name == null) {
					name = "";
				}
				values.put(COLUMN_NAME, name);

				if (cursor != null && cursor.moveToNext()) {
					database.update(
							TABLE_NAMES,
							values,
							COLUMN_ID + " = ?",
							new String[]{beacon.getUniqString()});
				} else {
					values.put(COLUMN_ID, beacon.getUniqString());
					database.insertOrThrow(
							TABLE_NAMES,
							null,
							values);
				}
				if (cursor != null) {
					cursor.close();
				}
			}

			database.setTransactionSuccessful();
		} finally {
			if (database != null) {
				database.endTransaction();
				database.close();
			}
		}
	}

	/**
	 * Gets beacon name. Thread safe.
	 *
	 * @param context
	 * @param beacon
	 *            Beacon to get name.
	 * @return name or null
	 * @throws SQLException
	 */
	public static String getBeaconName(
			final Context context,
			final Beacon beacon) throws SQLException {
		return getInstance(context).getBeaconName(beacon);
	}

	/**
	 * Public synchronized instance form that the static overload delegates to. A null beacon
	 * returns null without opening the database.
	 */
	public synchronized String getBeaconName(
			final Beacon beacon) throws SQLException {
		if (beacon == null) {
			return null;
		}
		Cursor cursor = null;
		SQLiteDatabase database = null;
		try {
			database = getReadableDatabase();

			cursor = database.query(
					false,
					TABLE_NAMES,
					null,
					COLUMN_ID + " = ?",
					new String[]{beacon.getUniqString()},
					null,
					null,
					"_id ASC",
					null);

			if (cursor == null || !cursor.moveToNext()) {
				return null;
			} else {
				// Index 1 is the name column. Both a NULL and an empty stored value are reported
				// as null.
				final String name = cursor.getString(1);
				return name == null || name.isEmpty() ? null : name;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (database != null) {
				database.close();
			}
		}
	}

	// === PREAUTH KEYS ===

	public static void saveDevicePreAuthentication(
			final Context context,
			final Beacon beacon,
			final AuthResponse authResponse,
			final long preauthValidFor) throws SQLException {
		getInstance(context)
				._saveDevicePreAuthentication(
						beacon,
						authResponse,
						preauthValidFor);
	}

	private synchronized void _saveDevicePreAuthentication(
			final Beacon beacon,
			final AuthResponse authResponse,
			final long preauthValidFor) throws SQLException {
		// A null beacon or response silently writes nothing.
		if (beacon == null || authResponse == null) {
			return;
		}

		SQLiteDatabase database = null;
		try {
			database = getWritableDatabase();
			database.beginTransaction();

			// replace old one
			database.delete(
					TABLE_PREAUTH,
					COLUMN_ID + " = ?",
					new String[]{beacon.getUniqString()});

			final ContentValues values = new ContentValues();
			values.put(COLUMN_ID, beacon.getUniqString());
			// Expiry is absolute epoch milliseconds. Saved at 1,000,000 with preauthValidFor
			// 60,000, the row is valid until 1,060,000.
			values.put(
					COLUMN_VALID_UNTIL,
					System.currentTimeMillis() + preauthValidFor);
			values.put(COLUMN_CLIENT_ID, authResponse.getClientId());
			values.put(COLUMN_KEYS, authResponse.getKeysRaw());
			values.put(COLUMN_DATA, authResponse.getDataRaw());

			database.insertOrThrow(
					TABLE_PREAUTH,
					null,
					values);

			database.setTransactionSuccessful();
		} finally {
			if (database != null) {
				database.endTransaction();
				database.close();
			}
		}
	}

	public static void clearDevicePreAuthentication(
			final Context context,
			final Beacon beacon) throws SQLException {
		getInstance(context)._clearDevicePreAuthentication(beacon);
	}

	private synchronized void _clearDevicePreAuthentication(
			final Beacon beacon) throws SQLException {
		if (beacon == null) {
			return;
		}

		// The try-with-resources closes the database when the block exits, just as the explicit
		// close calls do in other methods.
		try (SQLiteDatabase database = getWritableDatabase()) {
			database.delete(
					TABLE_PREAUTH,
					COLUMN_ID + " = ?",
					new String[]{beacon.getUniqString()});
		}
	}

	public static AuthResponse getDevicePreAuthentication(
			final Context context,
			final Beacon beacon) {
		return getInstance(context)._getDevicePreAuthentication(beacon);
	}

	private synchronized AuthResponse _getDevicePreAuthentication(
			final Beacon beacon) {
		if (beacon == null) {
			return null;
		}

		SQLiteDatabase database = null;
		AuthResponse result = null;
		try {
			database = getReadableDatabase();

			// try get from db
			final Cursor cursor = database.query(
					TABLE_PREAUTH,
					null,
					COLUMN_ID + " = ? and " + COLUMN_VALID_UNTIL + " >= ?",
					new String[]{
							beacon.getUniqString(),
							String.valueOf(System.currentTimeMillis())},
					null,
					null,
					null);

			if (cursor.moveToNext()) {
				// Builds the response from client_id (index 2), data (index 3) and keys (index 4),
				// in that order.
				result = new AuthResponse(
						cursor.getLong(2),
						cursor.getString(3),
						cursor.getString(4));
			}

			cursor.close();
		} finally {
			if (database != null) {
				database.close();
			}
		}

		return result;
	}

	public static boolean isDevicePreAuthenticated(
			final Context context,
			final String namespaceId,
			final String macAddress) {
		return getInstance(context)
				._isDevicePreAuthenticated(namespaceId, macAddress);
	}

	private synchronized boolean _isDevicePreAuthenticated(
			final String namespaceId,
			final String macAddress) {
		if (namespaceId == null || macAddress == null) {
			return false;
		}

		boolean result = false;
		try (SQLiteDatabase database = getReadableDatabase()) {
			// try get from db
			final Cursor cursor = database.query(
					TABLE_PREAUTH,
					null,
					COLUMN_ID + " like ? and "
							+ COLUMN_VALID_UNTIL + " >= ?",
					new String[]{
							"%" + namespaceId
									+ macAddress,
							String.valueOf(System.currentTimeMillis())},
					null,
					null,
					null);

			// True when at least one unexpired matching row exists. Null inputs return false
			// earlier, without a query.
			result = cursor.moveToNext();

			cursor.close();
		}

		return result;
	}

	// === HISTORY ===

	/**
	 * Clears last history for beacon for preparing to send. Thread safe.
	 *
	 * @param context
	 * @param element
	 */
	public static void clearHistory(
			final Context context,
			final DBHistoryElement element) {
		getInstance(context)._clearHistory(element);
	}

	/**
	 * Removes from the stored row only the items the caller passes in, matched by event id, and
	 * keeps the rest. Example: stored events {1, 2, 3} and a cleared element holding {1, 2} leave
	 * {3}. The row stays even when its item list becomes empty.
	 */
	private synchronized void _clearHistory(
			final DBHistoryElement element) {
		SQLiteDatabase database = null;
		try {
			database = getWritableDatabase();
			database.beginTransaction();

			final Cursor cursor = database.query(
					TABLE_HISTORY,
					null,
					COLUMN_ID + " = ?",
					new String[]{element.getId()},
					null,
					null,
					"_id ASC",
					null);

			// With no stored row nothing is written. The early return skips
			// setTransactionSuccessful, which is harmless because nothing has changed.
			if (!cursor.moveToNext()) {
				cursor.close();
				return;
			}

			final DBHistoryElement readElement = new DBHistoryElement(cursor);
			cursor.close();

			// The map is keyed by event id, so duplicate ids in the stored list collapse to the
			// last one read.
			final HashMap<Integer, HistoryItem> dictionary = new HashMap<>();
			for (final HistoryItem item : readElement.getItems()) {
				dictionary.put(item.getEventId(), item);
			}

			for (final HistoryItem item : element.getItems()) {
				dictionary.remove(item.getEventId());
			}

			readElement.setItems(new ArrayList<>(dictionary.values()));

			database.update(
					TABLE_HISTORY,
					readElement.toContentValues(),
					COLUMN_ID + " = ?",
					new String[]{element.getId()});
			database.setTransactionSuccessful();
		} finally {
			if (database != null) {
				database.endTransaction();
				database.close();
			}
		}
	}

	/**
	 * Returns beacon history for send. Thread safe.
	 *
	 * @param context
	 * @return Beacon history or null if no entities.
	 * @throws SQLException
	 */
	public static DBHistoryElement getHistoryToSend(
			final Context context) throws SQLException {
		return getInstance(context)._getHistoryToSend();
	}

	/**
	 * Returns the first history row that still has items, or null if there are no rows or all are
	 * empty. No ordering is requested, so which row comes first is up to SQLite's scan order.
	 */
	private synchronized DBHistoryElement _getHistoryToSend() throws SQLException {
		DBHistoryElement readElement = null;
		SQLiteDatabase database = null;
		try {
			database = getReadableDatabase();

			final Cursor cursor = database.query(
					TABLE_HISTORY,
					null,
					null,
					null,
					null,
					null,
					null,
					null);

			while (cursor.moveToNext()) {
				final DBHistoryElement element = new DBHistoryElement(cursor);
				if (element.getItems().size() > 0) {
					readElement = element;
					break;
				}
			}

			cursor.close();
		} finally {
			if (database != null) {
				database.close();
			}
		}
		return readElement;
	}

	/**
	 * Sets beacon last history update time. Thread safe.
	 *
	 * @param context
	 * @param beacon
	 *            Beacon to update.
	 * @param date
	 *            Last time history time
	 * @throws SQLException
	 */
	public static void setLastHistoryTime(
			final Context context,
			final Beacon beacon,
			final Date date) throws SQLException {
		getInstance(context)._setLastHistoryTime(beacon, date);
	}

	/**
	 * Only lastTime changes on an existing row and its items are kept. For a new beacon a row with
	 * empty items is built from the beacon's mac, namespace and instance properties.
	 */
	private synchronized void _setLastHistoryTime(
			final Beacon beacon,
			final Date date) throws SQLException {
		SQLiteDatabase database = null;
		try {
			database = getWritableDatabase();

			// find exists record
			final Cursor cursor = database.query(
					TABLE_HISTORY,
					null,
					COLUMN_ID + " = ?",
					new String[]{beacon.getUniqString()},
					null,
					null,
					"_id ASC",
					null);

			final boolean exists = cursor.moveToNext();
			DBHistoryElement element;
			if (exists) {
				element = new DBHistoryElement(cursor);
			} else {
				element = new DBHistoryElement();
				element.setId(beacon.getUniqString());
				element.setMac((String) beacon.getProperty(TelemetryProperty.macAddress));
				element.setNamespaceId((String) beacon.getProperty(TelemetryProperty.namespace_id));
				element.setInstanceId((String) beacon.getProperty(TelemetryProperty.instance_id));
				element.setItems(new ArrayList<HistoryItem>());
			}

			element.setLastTime(date.getTime());
			cursor.close();

			// The transaction begins only after the read and the cursor close, so it covers just
			// the single insert or update.
			database.beginTransaction();

			if (!exists) {
				database.insertOrThrow(
						TABLE_HISTORY,
						null,
						element.toContentValues());
			} else {
				database.update(
						TABLE_HISTORY,
						element.toContentValues(),
						COLUMN_ID + " = ?",
						new String[]{beacon.getUniqString()});
			}

			database.setTransactionSuccessful();
		} finally {
			if (database != null) {
				database.endTransaction();
				database.close();
			}
		}
	}

	/**
	 * Gets beacon last history update time. Thread safe.
	 *
	 * @param context
	 * @param beacon
	 *            Beacon to read time.
	 * @return Time of last update.
	 * @throws SQLException
	 */
	public static Date getLastHistoryTime(
			final Context context,
			final Beacon beacon) throws SQLException {
		return getInstance(context)._getLastHistoryTime(beacon);
	}

	private synchronized Date _getLastHistoryTime(
			final Beacon beacon) throws SQLException {
		SQLiteDatabase database = null;
		try {
			database = getReadableDatabase();

			// find exists record
			final Cursor cursor = database.query(
					TABLE_HISTORY,
					null,
					COLUMN_ID + " = ?",
					new String[]{beacon.getUniqString()},
					null,
					null,
					"_id ASC",
					null);

			// A beacon with no row reports the epoch (Date(0)), so callers treat it as never
			// updated.
			final boolean exists = cursor.moveToNext();
			if (!exists) {
				cursor.close();
				return new Date(0);
			} else {
				final DBHistoryElement element = new DBHistoryElement(cursor);
				cursor.close();
				return new Date(element.getLastTime());
			}
		} finally {
			if (database != null) {
				database.close();
			}
		}
	}

	/**
	 * Saves beacon history after transmission. Thread safe.
	 *
	 * @param context
	 * @param beacon
	 *            Beacon for saving history after transmission.
	 * @param items
	 *            History items to save.
	 * @throws SQLException
	 */
	public static void saveHistory(
			final Context context,
			final Beacon beacon,
			final ArrayList<HistoryItem> items) throws SQLException {
		getInstance(context)._saveHistory(beacon, items);
	}

	/**
	 * Merges the received items into the stored ones by event id, with received items replacing
	 * stored items that have the same id. Example: stored {1@t100, 2@t200} and received {2@t250,
	 * 3@t150} give {1@t100, 2@t250, 3@t150}.
	 */
	private synchronized void _saveHistory(
			final Beacon beacon,
			final ArrayList<HistoryItem> items) throws SQLException {
		SQLiteDatabase database = null;
		try {
			database = getWritableDatabase();

			// find exists record
			final Cursor cursor = database.query(
					TABLE_HISTORY,
					null,
					COLUMN_ID + " = ?",
					new String[]{beacon.getUniqString()},
					null,
					null,
					"_id ASC",
					null);

			final boolean exists = cursor.moveToNext();
			DBHistoryElement element;
			if (exists) {
				element = new DBHistoryElement(cursor);
			} else {
				element = new DBHistoryElement();
				element.setId(beacon.getUniqString());
				element.setMac((String) beacon.getProperty(TelemetryProperty.macAddress));
				element.setNamespaceId((String) beacon.getProperty(TelemetryProperty.namespace_id));
				element.setInstanceId((String) beacon.getProperty(TelemetryProperty.instance_id));
				element.setItems(new ArrayList<HistoryItem>());
			}

			cursor.close();

			final HashMap<Integer, HistoryItem> dictionary = new HashMap<>();

			// select max existing
			long timestamp = 0;
			for (final HistoryItem item : element.getItems()) {
				if (item.getTimestamp().getTime() > timestamp) {
					timestamp = item.getTimestamp().getTime();
				}
				dictionary.put(item.getEventId(), item);
			}

			// select max received
			for (final HistoryItem item : items) {
				if (item.getTimestamp().getTime() > timestamp) {
					timestamp = item.getTimestamp().getTime();
				}
				dictionary.put(item.getEventId(), item);
			}

			element.setItems(new ArrayList<>(dictionary.values()));
			// lastTime becomes the newest item timestamp across the merged set. In the example
			// above that is 250, and it replaces whatever setLastHistoryTime stored before.
			element.setLastTime(timestamp);

			database.beginTransaction();

			if (!exists) {
				database.insertOrThrow(
						TABLE_HISTORY,
						null,
						element.toContentValues());
			} else {
				database.update(
						TABLE_HISTORY,
						element.toContentValues(),
						COLUMN_ID + " = ?",
						new String[]{beacon.getUniqString()});
			}

			database.setTransactionSuccessful();
		} finally {
			if (database != null) {
				database.endTransaction();
				database.close();
			}
		}
	}

	// === LOGS ===

	/**
	 * Clears last logs for beacon for preparing to send. Thread safe.
	 *
	 * @param context
	 * @param beaconLog
	 */
	public static void clearLogs(
			final Context context,
			final DBLogElement beaconLog) {
		getInstance(context)._clearLogs(beaconLog);
	}

	/**
	 * Same steps as _clearHistory against beacon_logs, but log event ids are long values. The
	 * removed items are dropped, the remaining ones are kept, and the row itself stays.
	 */
	private synchronized void _clearLogs(
			final DBLogElement beaconLog) {
		SQLiteDatabase database = null;
		try {
			database = getWritableDatabase();
			database.beginTransaction();

			final Cursor cursor = database.query(
					TABLE_LOGS,
					null,
					COLUMN_ID + " = ?",
					new String[]{beaconLog.getId()},
					null,
					null,
					"_id ASC",
					null);

			if (!cursor.moveToNext()) {
				cursor.close();
				return;
			}

			final DBLogElement readElement = new DBLogElement(cursor);
			cursor.close();

			final HashMap<Long, LogItem> dictionary = new HashMap<>();
			for (final LogItem item : readElement.getItems()) {
				dictionary.put(item.getEventId(), item);
			}

			for (final LogItem item : beaconLog.getItems()) {
				dictionary.remove(item.getEventId());
			}

			readElement.setItems(new ArrayList<>(dictionary.values()));

			database.update(
					TABLE_LOGS,
					readElement.toContentValues(),
					COLUMN_ID + " = ?",
					new String[]{beaconLog.getId()});
			database.setTransactionSuccessful();
		} finally {
			if (database != null) {
				database.endTransaction();
				database.close();
			}
		}
	}

	/**
	 * Returns beacon logs for send. Thread safe.
	 *
	 * @param context
	 * @return Beacon logs or null if no entities.
	 * @throws SQLException
	 */
	public static DBLogElement getLogsToSend(
			final Context context) throws SQLException {
		return getInstance(context)._getLogsToSend();
	}

	/**
	 * Returns the first log row with items, or null if there is none. The unordered scan behaves
	 * as in _getHistoryToSend.
	 */
	private synchronized DBLogElement _getLogsToSend() throws SQLException {
		DBLogElement readElement = null;
		SQLiteDatabase database = null;
		try {
			database = getReadableDatabase();

			final Cursor cursor = database.query(
					TABLE_LOGS,
					null,
					null,
					null,
					null,
					null,
					null,
					null);

			while (cursor.moveToNext()) {
				final DBLogElement element = new DBLogElement(cursor);
				if (element.getItems().size() > 0) {
					readElement = element;
					break;
				}
			}

			cursor.close();
		} finally {
			if (database != null) {
				database.close();
			}
		}
		return readElement;
	}

	/**
	 * Sets beacon last logs update time. Thread safe.
	 *
	 * @param context
	 * @param beacon
	 *            Beacon to update.
	 * @param date
	 *            Last time logs time
	 * @throws SQLException
	 */
	public static void setLastLogsTime(
			final Context context,
			final Beacon beacon,
			final Date date) throws SQLException {
		getInstance(context)._setLastLogsTime(beacon, date);
	}

	/**
	 * Mirrors _setLastHistoryTime for beacon_logs: only lastTime changes on an existing row, and a
	 * new row starts with an empty item list.
	 */
	private synchronized void _setLastLogsTime(
			final Beacon beacon,
			final Date date) throws SQLException {
		SQLiteDatabase database = null;
		try {
			database = getWritableDatabase();

			// find exists record
			final Cursor cursor = database.query(
					TABLE_LOGS,
					null,
					COLUMN_ID + " = ?",
					new String[]{beacon.getUniqString()},
					null,
					null,
					"_id ASC",
					null);

			final boolean exists = cursor.moveToNext();
			DBLogElement element;
			if (exists) {
				element = new DBLogElement(cursor);
			} else {
				element = new DBLogElement();
				element.setId(beacon.getUniqString());
				element.setMac((String) beacon.getProperty(TelemetryProperty.macAddress));
				element.setNamespaceId((String) beacon.getProperty(TelemetryProperty.namespace_id));
				element.setInstanceId((String) beacon.getProperty(TelemetryProperty.instance_id));
				element.setItems(new ArrayList<LogItem>());
			}

			element.setLastTime(date.getTime());
			cursor.close();

			database.beginTransaction();

			if (!exists) {
				database.insertOrThrow(
						TABLE_LOGS,
						null,
						element.toContentValues());
			} else {
				database.update(
						TABLE_LOGS,
						element.toContentValues(),
						COLUMN_ID + " = ?",
						new String[]{beacon.getUniqString()});
			}

			database.setTransactionSuccessful();
		} finally {
			if (database != null) {
				database.endTransaction();
				database.close();
			}
		}
	}

	/**
	 * Gets beacon last logs update time. Thread safe.
	 *
	 * @param context
	 * @param beacon
	 *            Beacon to read time.
	 * @return Time of last update.
	 * @throws SQLException
	 */
	public static Date getLastLogsTime(
			final Context context,
			final Beacon beacon) throws SQLException {
		return getInstance(context)._getLastLogsTime(beacon);
	}

	private synchronized Date _getLastLogsTime(
			final Beacon beacon) throws SQLException {
		SQLiteDatabase database = null;
		try {
			database = getReadableDatabase();

			// find exists record
			final Cursor cursor = database.query(
					TABLE_LOGS,
					null,
					COLUMN_ID + " = ?",
					new String[]{beacon.getUniqString()},
					null,
					null,
					"_id ASC",
					null);

			// A missing row yields Date(0), as with the history time.
			final boolean exists = cursor.moveToNext();
			if (!exists) {
				cursor.close();
				return new Date(0);
			} else {
				final DBLogElement element = new DBLogElement(cursor);
				cursor.close();
				return new Date(element.getLastTime());
			}
		} finally {
			if (database != null) {
				database.close();
			}
		}
	}

	/**
	 * Saves beacon logs after transmission. Thread safe.
	 *
	 * @param context
	 * @param beacon
	 *            Beacon for saving logs after transmission.
	 * @param items
	 *            Logs items to save.
	 * @throws SQLException
	 */
	public static void saveLogs(
			final Context context,
			final Beacon beacon,
			final ArrayList<LogItem> items) throws SQLException {
		getInstance(context)._saveLogs(beacon, items);
	}

	/**
	 * Mirrors _saveHistory for logs: items are merged by long event id with received items
	 * winning, and lastTime is set to the largest item timestamp, or 0 if there are no items.
	 */
	private synchronized void _saveLogs(
			final Beacon beacon,
			final ArrayList<LogItem> items) throws SQLException {
		SQLiteDatabase database = null;
		try {
			database = getWritableDatabase();

			// find exists record
			final Cursor cursor = database.query(
					TABLE_LOGS,
					null,
					COLUMN_ID + " = ?",
					new String[]{beacon.getUniqString()},
					null,
					null,
					"_id ASC",
					null);

			final boolean exists = cursor.moveToNext();
			DBLogElement element;
			if (exists) {
				element = new DBLogElement(cursor);
			} else {
				element = new DBLogElement();
				element.setId(beacon.getUniqString());
				element.setMac((String) beacon.getProperty(TelemetryProperty.macAddress));
				element.setNamespaceId((String) beacon.getProperty(TelemetryProperty.namespace_id));
				element.setInstanceId((String) beacon.getProperty(TelemetryProperty.instance_id));
				element.setItems(new ArrayList<LogItem>());
			}

			cursor.close();

			final HashMap<Long, LogItem> dictionary = new HashMap<>();

			// select max existing
			long timestamp = 0;
			for (final LogItem item : element.getItems()) {
				if (item.getTimestamp().getTime() > timestamp) {
					timestamp = item.getTimestamp().getTime();
				}
				dictionary.put(item.getEventId(), item);
			}

			// select max received
			for (final LogItem item : items) {
				if (item.getTimestamp().getTime() > timestamp) {
					timestamp = item.getTimestamp().getTime();
				}
				dictionary.put(item.getEventId(), item);
			}

			element.setItems(new ArrayList<>(dictionary.values()));
			element.setLastTime(timestamp);

			database.beginTransaction();

			if (!exists) {
				database.insertOrThrow(
						TABLE_LOGS,
						null,
						element.toContentValues());
			} else {
				database.update(
						TABLE_LOGS,
						element.toContentValues(),
						COLUMN_ID + " = ?",
						new String[]{beacon.getUniqString()});
			}

			database.setTransactionSuccessful();
		} finally {
			if (database != null) {
				database.endTransaction();
				database.close();
			}
		}
	}

	// === DEVICES MESSAGES ===

	private synchronized void _saveDeviceMessages(
			final Collection<? extends DeviceResponse> messages,
			final int lastCommandId) {
		// Each insert commits on its own because no transaction is opened, so an exception partway
		// keeps the rows already written. REPLACE overwrites an existing row only when the
		// response carries a database id, as shown in toContentValues below.
		try (SQLiteDatabase database = getWritableDatabase()) {
			for (final DeviceResponse message : messages) {
				database.insertWithOnConflict(
						TABLE_DEVICE_MESSAGES,
						null,
						DeviceMessageDBAdapter.toContentValues(message, lastCommandId),
						SQLiteDatabase.CONFLICT_REPLACE);
			}
		}
	}

	/**
	 * Saves commands responses. Thread safe.
	 *
	 * @param context
	 * @param messages
	 *            Responses to save.
	 * @param lastCommandId
	 *            Last command id in responses succession.
	 */
	public static void saveDeviceMessages(
			final Context context,
			final Collection<? extends DeviceResponse> messages,
			final int lastCommandId) {
		getInstance(context)
				._saveDeviceMessages(messages, lastCommandId);
	}

	/**
	 * Reads untransmitted responses in insertion order. fastCheck limits the query to one row,
	 * which is all the has-check needs.
	 */
	private synchronized Collection<DeviceResponse> _getAllUntransmittedDeviceMessages(
			final boolean fastCheck) throws SQLException {
		try (SQLiteDatabase database = getReadableDatabase()) {
			try (Cursor cursor = database.query(
					TABLE_DEVICE_MESSAGES,
					null,
					COLUMN_IS_TRANSMITTED + " = 0",
					null,
					null,
					null,
					"_id ASC",
					fastCheck ? "1" : null)) {

				LinkedList<DeviceResponse> responses = new LinkedList<>();
				// A null cursor yields an empty list rather than null, so callers can always call
				// isEmpty.
				if (cursor == null) {
					return responses;
				}

				while (cursor.moveToNext()) {
					final DeviceResponse message =
							DeviceMessageDBAdapter.build(cursor);
					responses.add(message);
				}

				return responses;
			}
		}
	}

	/**
	 * Returns all untransmitted commands responses. Thread safe.
	 *
	 * @param context
	 * @return Responses or empty collection.
	 */
	public static Collection<DeviceResponse> getAllUntransmittedDeviceMessages(
			final Context context) {
		return getInstance(context)._getAllUntransmittedDeviceMessages(false);
	}

	/**
	 * Returns is there at least one response to send. Thread safe.
	 *
	 * @param context
	 * @return True if has.
	 */
	public static boolean hasUntransmittedDeviceMessages(
			final Context context) {
		return !getInstance(context)
				._getAllUntransmittedDeviceMessages(true)
				.isEmpty();
	}

	private synchronized void _setIsTransmittedDeviceMessages(
			final Collection<DeviceResponse> messages) {
		// Marks each response by its database id. A response that never got an id from a read does
		// not match any row.
		try (SQLiteDatabase database = getWritableDatabase()) {
			for (final DeviceResponse message : messages) {
				final ContentValues values = new ContentValues();
				values.put(COLUMN_IS_TRANSMITTED, true);

				database.update(
						TABLE_DEVICE_MESSAGES,
						values,
						"_id" + " = " + message.getDBId(),
						null);
			}
		}
	}

	/**
	 * Sets responses as transmitted. Thread safe.
	 *
	 * @param context
	 * @param messages
	 *            Responses that were successfully sent.
	 */
	public static void setIsTransmittedDeviceMessages(
			final Context context,
			final Collection<DeviceResponse> messages) {
		getInstance(context)._setIsTransmittedDeviceMessages(messages);
	}

	// === DEVICES COMMANDS ===

	private synchronized void _saveAndReplaceOnConflictDeviceCommands(
			final Collection<DeviceCommandRequest> commands) {
		// REPLACE on the composite key overwrites a stored command, including one already loaded
		// or transmitted, with the values given here.
		try (SQLiteDatabase database = getWritableDatabase()) {
			for (final DeviceCommandRequest command : commands) {
				database.insertWithOnConflict(
						TABLE_DEVICE_COMMANDS,
						null,
						DeviceCommandDBAdapter.toContentValues(command),
						SQLiteDatabase.CONFLICT_REPLACE);
			}
		}
	}

	/**
	 * Saves commands by replacing commands on conflict
	 * (namespaceId, instanceId, lastCommandId). Thread safe.
	 *
	 * @param context
	 * @param commands
	 *            Commands to save.
	 */
	public static void saveAndReplaceOnConflictDevicesCommandsRequests(
			final Context context,
			final Collection<DeviceCommandRequest> commands) {
		getInstance(context)
				._saveAndReplaceOnConflictDeviceCommands(commands);
	}

	/**
	 * Unloaded commands are the rows with a NULL payload, returned highest command id first.
	 */
	private synchronized Collection<DeviceCommandRequest> _getAllUnloadedDeviceCommands(
			final boolean fastCheck) throws SQLException {
		try (SQLiteDatabase database = getReadableDatabase()) {
			try (Cursor cursor = database.query(
					TABLE_DEVICE_COMMANDS,
					null,
					COLUMN_PAYLOAD + " is NULL",
					null,
					null,
					null,
					COLUMN_LAST_COMMAND_ID + " DESC",
					fastCheck ? "1" : null)) {

				LinkedList<DeviceCommandRequest> requests = new LinkedList<>();
				if (cursor == null) {
					return requests;
				}

				while (cursor.moveToNext()) {
					final DeviceCommandRequest request =
							DeviceCommandDBAdapter.build(cursor);
					requests.add(request);
				}

				return requests;
			}
		}
	}

	/**
	 * Returns all unloaded commands in db with payload equals NULL. Thread
	 * safe.
	 *
	 * @param context
	 * @return Collection of unloaded commands.
	 * @throws SQLException
	 */
	public static Collection<DeviceCommandRequest> getAllUnloadedDeviceCommands(
			final Context context) throws SQLException {
		return getInstance(context)
				._getAllUnloadedDeviceCommands(false);
	}

	/**
	 * Returns is there at least one unloaded command in database. Thread safe.
	 *
	 * @param context
	 * @return True if has.
	 * @throws SQLException
	 */
	public static Boolean hasUnloadedDeviceCommands(
			final Context context) throws SQLException {
		return !getInstance(context)
				._getAllUnloadedDeviceCommands(true)
				.isEmpty();
	}

	/**
	 * IGNORE leaves any existing row for the same namespace, instance and command id untouched.
	 * insertWithOnConflict then returns -1, so the result is true only if at least one new row
	 * went in. Example: commands 5 and 6 where 5 is already stored give -1 and then a row id, so
	 * the result is true.
	 */
	private synchronized boolean _updateUnloadedDeviceCommands(
			final Collection<DeviceCommandRequest> commands) {
		boolean result = false;

		try (SQLiteDatabase database = getWritableDatabase()) {
			for (final DeviceCommandRequest command : commands) {
				// try update command if it is not loaded before
				final long countRowsUpdated =
						database.insertWithOnConflict(
								TABLE_DEVICE_COMMANDS,
								null,
								DeviceCommandDBAdapter.toContentValues(command),
								SQLiteDatabase.CONFLICT_IGNORE);

				if (countRowsUpdated > -1) {
					result = true;
				}
			}
		}

		return result;
	}

	/**
	 * Saves commands without replacing commands on conflict, because payload
	 * selected as NULL. Thread safe.
	 *
	 * @param context
	 * @param commands
	 *            Unloaded commands.
	 * @return True if any command is saved successfully.
	 */
	public static boolean updateUnloadedDeviceCommands(
			final Context context,
			final Collection<DeviceCommandRequest> commands) {
		return getInstance(context)
				._updateUnloadedDeviceCommands(commands);
	}

	private synchronized Collection<DeviceCommandRequest> _getLoadedUntransmittedDeviceCommands(
			final String namespaceId,
			final String instanceId,
			final boolean fastCheck) throws SQLException {
		// Selects a device's commands that have a payload and are not yet transmitted, newest
		// command id first. fastCheck again limits the query to one row.
		try (final SQLiteDatabase database = getReadableDatabase()) {
			try (final Cursor cursor = database.query(
					TABLE_DEVICE_COMMANDS,
					null,
					COLUMN_NAMESPACE_ID + " = ? AND "
							+ COLUMN_INSTANCE_ID + " = ? AND "
							+ COLUMN_PAYLOAD + " is not NULL AND "
							+ COLUMN_IS_TRANSMITTED + " = 0",
					new String[]{
							namespaceId,
							instanceId},
					null,
					null,
					COLUMN_LAST_COMMAND_ID + " DESC",
					fastCheck ? "1" : null)) {

				LinkedList<DeviceCommandRequest> requests = new LinkedList<>();
				if (cursor == null) {
					return requests;
				}

				while (cursor.moveToNext()) {
					final DeviceCommandRequest request =
							DeviceCommandDBAdapter.build(cursor);
					requests.add(request);
				}

				return requests;
			}
		}
	}

	/**
	 * Returns loaded and untransmitted commands for device in database. Thread
	 * safe.
	 *
	 * @param context
	 * @param beacon
	 *            Device for request.
	 * @return Collection of commands.
	 * @throws SQLException
	 */
	public static Collection<DeviceCommandRequest> getLoadedUntransmittedDeviceCommands(
			final Context context,
			final Beacon beacon) throws SQLException {
		// The beacon properties are cast to String, so the namespace and instance telemetry values
		// must be strings.
		return getInstance(context)._getLoadedUntransmittedDeviceCommands(
				(String) beacon.getProperty(TelemetryProperty.namespace_id),
				(String) beacon.getProperty(TelemetryProperty.instance_id),
				false);
	}

	/**
	 * Returns if there is at least one loaded and untransmitted command for
	 * device. Thread safe.
	 *
	 * @param context
	 * @param beacon
	 *            Device for request.
	 * @return True if has.
	 * @throws SQLException
	 */
	public static boolean hasLoadedUntransmittedDeviceCommands(
			final Context context,
			final Beacon beacon) throws SQLException {
		return !getInstance(context)._getLoadedUntransmittedDeviceCommands(
				(String) beacon.getProperty(TelemetryProperty.namespace_id),
				(String) beacon.getProperty(TelemetryProperty.instance_id),
				true)
				.isEmpty();
	}

	private synchronized void _setIsTransmittedDeviceCommands(
			final Collection<DeviceCommandRequest> commands) {
		// Each command is matched on the full composite key. The command id is bound as a string,
		// and SQLite compares it with the integer column by that column's affinity.
		try (SQLiteDatabase database = getWritableDatabase()) {
			for (final DeviceCommandRequest command : commands) {
				final ContentValues values = new ContentValues();
				values.put(COLUMN_IS_TRANSMITTED, true);

				database.update(
						TABLE_DEVICE_COMMANDS,
						values,
						COLUMN_NAMESPACE_ID + " = ? AND "
								+ COLUMN_INSTANCE_ID + " = ? AND "
								+ COLUMN_LAST_COMMAND_ID + " = ? ",
						new String[]{
								command.getNamespaceId(),
								command.getInstanceId(),
								String.valueOf(command.getLastCommandId())});
			}
		}
	}

	/**
	 * Sets commands as transmitted. Thread safe.
	 *
	 * @param context
	 * @param commands
	 *            Successfully sent commands.
	 */
	public static void setIsTransmittedDeviceCommands(
			final Context context,
			final Collection<DeviceCommandRequest> commands) {
		getInstance(context)._setIsTransmittedDeviceCommands(commands);
	}

	// === FIRMWARES ===

	private synchronized boolean _isFirmwareExists(
			final long fwId) throws SQLException {
		// Existence check only: the query fetches at most one row and never builds a firmware
		// object.
		boolean isExists;

		try (SQLiteDatabase database = getReadableDatabase()) {
			try (Cursor cursor = database.query(
					false,
					TABLE_FIRMWARES,
					null,
					COLUMN_ID + " = ?",
					new String[]{
							String.valueOf(fwId)
					},
					null,
					null,
					"_id ASC",
					"1")) {

				isExists = cursor != null && cursor.moveToNext();
			}
		}

		return isExists;
	}

	/**
	 * Returns if any firmware with specified id exists in database. Thread
	 * safe.
	 *
	 * @param context
	 * @param firmwareId
	 *            Firmware id to check existence
	 * @return True if exists.
	 * @throws SQLException
	 */
	public static boolean isFirmwareExists(
			final Context context,
			final long firmwareId) throws SQLException {
		return getInstance(context)._isFirmwareExists(firmwareId);
	}

	/**
	 * A firmware id of 0 is rejected before any write, and the id becomes the integer primary key
	 * of the row.
	 */
	public ContentValues FWtoContentValues(
			final OtaFirmware firmware) throws Exception {
		if (firmware.getFirmwareId() == 0) {
			throw new Exception("Bad firmware version");
		}
		final ContentValues values = new ContentValues();
		values.put(COLUMN_ID, firmware.getFirmwareId());
		values.put(COLUMN_APP_IMAGE, firmware.getAppImage());
		values.put(COLUMN_BL_IMAGE, firmware.getBlImage());

		return values;
	}

	private synchronized void _saveFirmware(
			final OtaFirmware firmware) throws Exception {
		try (SQLiteDatabase database = getWritableDatabase()) {
			// insertOrThrow on an id that is already stored violates the primary key and throws,
			// so saving the same firmware twice fails instead of overwriting it.
			database.insertOrThrow(
					TABLE_FIRMWARES,
					null,
					FWtoContentValues(firmware));
		}
	}

	/**
	 * Saves firmware in database. Firmware store per 1 row. Thread safe.
	 *
	 * @param context
	 * @param firmware
	 *            OTA firmware object.
	 * @throws Exception
	 */
	public static void saveFirmware(
			final Context context,
			final OtaFirmware firmware) throws Exception {
		getInstance(context)._saveFirmware(firmware);
	}

	/**
	 * Returns null when no row has this id. Otherwise OtaFirmware reads the row itself from the
	 * cursor.
	 */
	private synchronized OtaFirmware _getFirmware(
			final long firmwareId) throws SQLException {
		try (SQLiteDatabase database = getReadableDatabase()) {
			try (Cursor cursor = database.query(
					false,
					TABLE_FIRMWARES,
					null,
					COLUMN_ID + " = ?",
					new String[]{
							String.valueOf(firmwareId)
					},
					null,
					null,
					"_id ASC",
					"1")) {

				if (cursor == null || !cursor.moveToNext()) {
					return null;
				} else {
					return new OtaFirmware(cursor);
				}
			}
		}
	}

	/**
	 * Returns firmware with specified id from database. Thread safe.
	 *
	 * @param context
	 * @param firmwareId
	 *            Firmware id from database.
	 * @return Firmware object or null.
	 * @throws SQLException
	 */
	public static OtaFirmware getFirmware(
			final Context context,
			final long firmwareId) throws SQLException {
		return getInstance(context)._getFirmware(firmwareId);
	}

	// === OTA UPDATES ===

	private synchronized void _saveOtaRequest(
			final BeaconOtaRequest request) throws SQLException {
		SQLiteDatabase database = null;
		Cursor cursor = null;
		try {
			database = getWritableDatabase();

			database.beginTransaction();

			// A target firmware id of 0 means "no update". It removes any stored request for the
			// device, and the delete is committed.
			if (request.getNewFwId() == 0) {
				database.delete(
						TABLE_OTA,
						COLUMN_ID + " = ?",
						new String[]{request.getId()});
				database.setTransactionSuccessful();
				return;
			} else {
				// find exists record
				cursor = database.query(
						TABLE_OTA,
						null,
						COLUMN_ID + " = ?",
						new String[]{request.getId()},
						null,
						null,
						"_id ASC",
						"1");

				if (cursor != null && cursor.moveToNext()) {
					// keep the existing request if it targets the same fw
					final BeaconOtaRequest oldRequest = new BeaconOtaRequest(cursor);
					// A request for the same target is kept as stored, so its try count and next
					// try time survive a repeated save.
					if (oldRequest.getNewFwId() == request.getNewFwId()) {
						database.setTransactionSuccessful();
						return;
					} else {
						database.delete(
								TABLE_OTA,
								COLUMN_ID + " = ?",
								new String[]{request.getId()});
					}
				}
				// Reached when there was no row, or after the old row for a different target was
				// deleted. At most one row per device id exists afterwards.
				database.insertOrThrow(
						TABLE_OTA,
						null,
						request.toContentValues());
				database.setTransactionSuccessful();
			}

		} finally {
			// This runs on every path, including the early returns, so the cursor is closed and
			// the transaction is ended (committed or rolled back) each time.
			if (cursor != null) {
				cursor.close();
			}
			if (database != null) {
				database.endTransaction();
				database.close();
			}
		}
	}

	/**
	 * Saves OTA update request in database. Deletes previous request if it
	 * exists, or the request itself if its new fw id is 0. But if the existing
	 * request targets the same fw, doesn't update it. All requests store per
	 * 1 row. Thread safe.
	 *
	 * @param context
	 * @param request
	 *            OTA update request with current fw version and new version.
	 * @throws SQLException
	 */
	public static void saveOtaRequest(
			final Context context,
			final BeaconOtaRequest request) throws SQLException {
		getInstance(context)._saveOtaRequest(request);
	}

	private synchronized Pair<BeaconOtaRequest, OtaFirmware> _getOtaRequest(
			final String namespaceId,
			final String instanceId,
			final String macAddress,
			final int currentVersion) throws SQLException {
		try (SQLiteDatabase database = getReadableDatabase()) {

			// Returns the device's request only if its retry time has come and the device still
			// reports the firmware version recorded in the request. The id is rebuilt in the same
			// namespace-instance-mac format that BeaconOtaRequest.getId produces.
			try (Cursor cursor = database.query(
					false,
					TABLE_OTA,
					null,
					COLUMN_ID + " = ? and "
							+ COLUMN_NEXT_TRY_TIME + " <= ? and "
							+ COLUMN_FW_VERSION + " = ?",
					new String[]{
							namespaceId + BeaconOtaRequest.SEPARATOR
									+ instanceId + BeaconOtaRequest.SEPARATOR
									+ macAddress,
							String.valueOf(System.currentTimeMillis()),
							String.valueOf(
									currentVersion),
					},
					null,
					null,
					"_id ASC",
					"1")) {

				if (cursor == null || !cursor.moveToNext()) {
					// No match gives a pair of two nulls, not a null pair.
					return new Pair<>(null, null);
				} else {
					final BeaconOtaRequest request = new BeaconOtaRequest(cursor);
					// The nested call takes the same object lock again, which Java allows because
					// intrinsic locks are reentrant. The firmware is null if its image is not
					// stored.
					final OtaFirmware firmware = _getFirmware(request.getNewFwId());
					return new Pair<>(request, firmware);
				}
			}
		}
	}

	/**
	 * Returns OTA update request from database for device. Thread safe.
	 *
	 * @param context
	 * @param beacon
	 *            Device beacon object.
	 * @return Pair of request and related with request firmware.
	 * @throws SQLException
	 */
	public static Pair<BeaconOtaRequest, OtaFirmware> getOtaRequest(
			final Context context,
			final Beacon beacon) throws SQLException {
		// The fwVersion property is cast to Integer and unboxed to int, so a missing version
		// throws NullPointerException before any query runs.
		return getInstance(context)
				._getOtaRequest(
						(String) beacon.getProperty(TelemetryProperty.namespace_id),
						(String) beacon.getProperty(TelemetryProperty.instance_id),
						(String) beacon.getProperty(TelemetryProperty.macAddress),
						(Integer) beacon.getProperty(TelemetryProperty.fwVersion));
	}

	private synchronized void _updateOtaRequest(
			final BeaconOtaRequest request) throws SQLException {
		try (SQLiteDatabase database = getWritableDatabase()) {
			// Updates only an existing row with this id. If none exists, nothing is inserted and
			// nothing is reported.
			database.update(
					TABLE_OTA,
					request.toContentValues(),
					COLUMN_ID + " = ?",
					new String[]{request.getId()});
		}
	}

	/**
	 * Updates OTA update request in database, matched only by id. Unlike
	 * saving, it does not check the existing request. Thread safe.
	 *
	 * @param context
	 * @param request
	 *            OTA update request with current fw version and new version.
	 * @throws SQLException
	 */
	public static void updateOtaRequest(
			final Context context,
			final BeaconOtaRequest request) throws SQLException {
		getInstance(context)._updateOtaRequest(request);
	}

	// === ENTITIES ===

	public static class Message {

		/**
		 * The autoincrement row id, used to build the IN clauses when marking, unmarking or
		 * deleting.
		 */
		private int id;
		private byte[] data;
		/**
		 * False until setSent is called. _unmarkOrDeleteMessages deletes the row when this is true
		 * and puts it back in the queue otherwise.
		 */
		private boolean isSent = false;

		Message(final int id, final byte[] data) {
			this.id = id;
			this.data = data;
		}

		public int getId() {
			return id;
		}

		public byte[] getData() {
			return data;
		}

		public void setSent() {
			isSent = true;
		}
	}

	public static class BeaconOtaRequest {

		/**
		 * Joins namespace, instance and mac into the OTA row id, for example "ns-inst-mac".
		 */
		public static final String SEPARATOR = "-";
		private long nextTryTime;
		private int tryCount;
		private int currentFwVersion;
		private String namespaceId;
		private String instanceId;
		private String macAddress;
		private long newFwId;

		public BeaconOtaRequest() {
		}

		public BeaconOtaRequest(final Cursor cursor) {
			// Splits the stored id back into its parts: "ns-inst-mac" gives [ns, inst, mac]. A
			// part that itself contains the separator yields more pieces, and only the first three
			// are used.
			final String[] dataSet = cursor.getString(0).split(SEPARATOR);
			namespaceId = dataSet[0];
			instanceId = dataSet[1];
			macAddress = dataSet[2];
			// Indices follow the OTA table order: 1 current firmware version, 2 target firmware
			// id, 3 next try, 4 try count.
			currentFwVersion = cursor.getInt(1);
			newFwId = cursor.getLong(2);
			nextTryTime = cursor.getLong(3);
			tryCount = cursor.getInt(4);
		}

		public String getNamespaceId() {
			return namespaceId;
		}

		public BeaconOtaRequest setNamespaceId(final String namespaceId) {
			this.namespaceId = namespaceId;
			return this;
		}

		public String getInstanceId() {
			return instanceId;
		}

		public BeaconOtaRequest setInstanceId(final String instanceId) {
			this.instanceId = instanceId;
			return this;
		}

		public String getMacAddress() {
			return macAddress;
		}

		public BeaconOtaRequest setMacAddress(final String macAddress) {
			this.macAddress = macAddress;
			return this;
		}

		public int getCurrentFwVersion() {
			return currentFwVersion;
		}

		public BeaconOtaRequest setCurrentFwVersion(final int currentFwVersion) {
			this.currentFwVersion = currentFwVersion;
			return this;
		}

		public long getNewFwId() {
			return newFwId;
		}

		public BeaconOtaRequest setNewFwId(final long newFwId) {
			this.newFwId = newFwId;
			return this;
		}

		public long getNextTryTime() {
			return nextTryTime;
		}

		public BeaconOtaRequest setNextTryTime(final long nextTryTime) {
			this.nextTryTime = nextTryTime;
			return this;
		}

		public int getTryCount() {
			return tryCount;
		}

		public BeaconOtaRequest setTryCount(final int tryCount) {
			this.tryCount = tryCount;
			return this;
		}

		/**
		 * String.format turns a null field into the text "null", so an unset part still produces a
		 * three-part id.
		 */
		public String getId() {
			return String.format(
					"%s%s%s%s%s",
					namespaceId,
					SEPARATOR,
					instanceId,
					SEPARATOR,
					macAddress);
		}

		/**
		 * The id is derived from getId, so the namespace, instance and mac setters decide which
		 * row this value set writes.
		 */
		public ContentValues toContentValues() {
			final ContentValues values = new ContentValues();
			values.put(COLUMN_ID, getId());
			values.put(COLUMN_FW_VERSION, currentFwVersion);
			values.put(COLUMN_TARGET_FW, newFwId);
			values.put(COLUMN_NEXT_TRY_TIME, nextTryTime);
			values.put(COLUMN_TRY_COUNT, tryCount);

			return values;
		}
	}

	// === ENTITY HELPERS ===

	public static class DeviceMessageDBAdapter {

		/**
		 * Index 0 is the _id column. A NULL payload at index 5 selects the timeout type, which
		 * gets the last command id from index 6. The success type gets the encrypted flag from
		 * index 4 and the payload bytes.
		 */
		public static DeviceResponse build(final Cursor cursor) {
			final int commandId = cursor.getInt(0);
			final byte[] payload = cursor.getBlob(5);

			DeviceResponse messageEntity;
			if (payload == null) {
				messageEntity = new DeviceResponseTimeout(
						commandId,
						cursor.getString(1),
						cursor.getString(2),
						cursor.getString(3),
						cursor.getInt(6),
						cursor.getInt(7) != 0);
			} else {
				messageEntity = new DeviceResponseSuccess(
						commandId,
						cursor.getString(1),
						cursor.getString(2),
						cursor.getString(3),
						cursor.getInt(4) != 0,
						payload,
						cursor.getInt(7) != 0);
			}

			return messageEntity;
		}

		/**
		 * When the response has no database id, _id is left out and SQLite assigns a new
		 * autoincrement id. When it has one, the REPLACE insert overwrites that row. A response of
		 * neither subtype produces an empty value set.
		 */
		public static ContentValues toContentValues(
				final DeviceResponse response,
				final int lastCommandId) {
			final ContentValues values = new ContentValues();

			if (response instanceof DeviceResponseSuccess) {
				final DeviceResponseSuccess successMessage =
						(DeviceResponseSuccess) response;

				if (successMessage.getDBId() != null) {
					values.put(COLUMN_ID, successMessage.getDBId());
				}

				values.put(COLUMN_NAMESPACE_ID, successMessage.getNamespaceId());
				values.put(COLUMN_INSTANCE_ID, successMessage.getInstanceId());
				values.put(COLUMN_MAC_ADDRESS, successMessage.getMacAddress());
				values.put(COLUMN_IS_ENCRYPTED, successMessage.isEncrypted());
				values.put(COLUMN_PAYLOAD, successMessage.getPayload());
				values.put(COLUMN_LAST_COMMAND_ID, lastCommandId);
				values.put(
						COLUMN_IS_TRANSMITTED,
						successMessage.isTransmittedToServer());
			} else if (response instanceof DeviceResponseTimeout) {
				final DeviceResponseTimeout timeoutMessage =
						(DeviceResponseTimeout) response;

				if (timeoutMessage.getDBId() != null) {
					values.put(COLUMN_ID, timeoutMessage.getDBId());
				}

				values.put(COLUMN_NAMESPACE_ID, timeoutMessage.getNamespaceId());
				values.put(COLUMN_INSTANCE_ID, timeoutMessage.getInstanceId());
				values.put(COLUMN_MAC_ADDRESS, timeoutMessage.getMacAddress());
				// An explicit NULL payload is what build uses later to recognise a timeout. No
				// encrypted flag is written for timeouts.
				values.putNull(COLUMN_PAYLOAD);
				values.put(COLUMN_LAST_COMMAND_ID, lastCommandId);
				values.put(
						COLUMN_IS_TRANSMITTED,
						timeoutMessage.isTransmittedToServer());
			}

			return values;
		}
	}

	public static class DeviceCommandDBAdapter {

		/**
		 * Indices follow the device_commands order: 0 namespace, 1 instance, 2 mac, 3 command id.
		 */
		public static DeviceCommandRequest build(final Cursor cursor) {
			final DeviceCommandRequest request = new DeviceCommandRequest(
					cursor.getString(0),
					cursor.getString(1),
					cursor.getString(2),
					cursor.getInt(3));

			// For unloaded rows (NULL payload) only the identifying fields are set, and the
			// encrypted, relevance and transmitted columns are not read.
			if (!cursor.isNull(4)) {
				request.setPayload(cursor.getBlob(4));
				request.setIsEncrypted(cursor.getInt(5) != 0);
				request.setRelevanceLossTime(cursor.getInt(6));

				if (cursor.getInt(7) != 0) {
					request.setIsTransmitted();
				}
			}

			return request;
		}

		public static ContentValues toContentValues(
				final DeviceMessage message) {
			final ContentValues values = new ContentValues();
			values.put(
					COLUMN_NAMESPACE_ID,
					message.getNamespaceId());
			values.put(
					COLUMN_INSTANCE_ID,
					message.getInstanceId());
			values.put(
					COLUMN_MAC_ADDRESS,
					message.getMacAddress());

			if (message instanceof DeviceCommandRequest) {
				final DeviceCommandRequest request =
						(DeviceCommandRequest) message;

				values.put(
						COLUMN_LAST_COMMAND_ID,
						request.getLastCommandId());

				// Only loaded commands write payload and status. An unloaded command is stored
				// with NULL in those columns, which is exactly what _getAllUnloadedDeviceCommands
				// selects on.
				if (request.isLoaded()) {
					values.put(
							COLUMN_PAYLOAD,
							request.getPayload());
					values.put(
							COLUMN_IS_ENCRYPTED,
							request.isEncrypted());
					values.put(
							COLUMN_RELEVANCE_LOST_TIME,
							request.getRelevanceLossTime());
					values.put(
							COLUMN_IS_TRANSMITTED,
							request.isTransmittedToDevice());
				}
			}

			return values;
		}
	}
}
