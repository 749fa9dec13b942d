/*
 * Owns the single ORMLite ConnectionSource for the app's SQLite file. open builds an
 * OrmLiteSqliteOpenHelper that creates every current table on a fresh database and migrates older
 * schemas step by step. getConnectionSource and getDAO throw until open has run, and close
 * releases the source and resets it to null so isOpen reports false. Callers must open before any
 * DAO use and can reopen after close.
 */
package com.quanelio.drivewerner.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.quanelio.drivewerner.helper.WLog;
import com.quanelio.drivewerner.model.map.MapFilter;
import com.quanelio.drivewerner.model.messages.MessagePoc;
import com.quanelio.drivewerner.model.orientation.AddressDb;
import com.quanelio.drivewerner.model.profile.LoadAlertSettings;
import com.quanelio.drivewerner.model.profile.ProfileAward;
import com.quanelio.drivewerner.model.profile.ProfileEmail;
import com.quanelio.drivewerner.model.profile.ProfilePhone;

import java.sql.SQLException;

/**
 * Represents the connection to the SQLite database for the application
 */
public class DAOConnection {

	public static final String DATABASE_NAME = "DriveWerner.sqlite";
	/**
	 * Raising this number makes onUpgrade run with the stored old number. Each bump needs a
	 * matching oldVersion < N block below, and any new table must also be added to onCreate.
	 */
	private static final int DATABASE_SCHEMA_VERSION = 19; // ALL TABLES SHOULD BE PROPERLY UPDATED HERE!
	public static final String TAG = WLog.makeLogTag(DAOConnection.class);

	/**
	 * Null while closed; isOpen and getConnectionSource depend on that.
	 */
	private ConnectionSource connectionSource;

	/**
	 * Requires an open connection, since connectionSource is used without a null check. If closing
	 * throws, the error is only logged and the field keeps its reference, so isOpen still reports
	 * true.
	 */
	public void close() {

		try {
			connectionSource.close();
			connectionSource = null;
		} catch (SQLException e) {
			WLog.e(TAG, "error closing database", e);
		}

	}

	/**
	 * Fails with IllegalStateException instead of returning null, so every DAO lookup through
	 * getDAO is guarded by this check.
	 */
	public ConnectionSource getConnectionSource() {
		if (connectionSource == null)
			throw new IllegalStateException("You must call open() before attempting to get the connection source");
		return connectionSource;
	}

	/**
	 * The return type is inferred from the caller's assignment, so a mismatched Dao subtype fails
	 * with a cast error at the call site. DaoManager caches DAOs per connection source.
	 */
	public <D extends Dao<T, ?>, T> D getDAO(Class<T> obj) throws SQLException {
		return DaoManager.createDao(getConnectionSource(), obj);
	}

	public boolean isOpen() {
		return connectionSource != null;
	}

	/**
	 * Building the helper does not touch the file; onCreate or onUpgrade runs when a database is
	 * first obtained through it. Calling open again replaces connectionSource without closing the
	 * previous one.
	 */
	public void open(Context context) {
		OrmLiteSqliteOpenHelper databaseHelper = new OrmLiteSqliteOpenHelper(context, DATABASE_NAME,
				new SQLiteDatabase.CursorFactory() {
					@Override
					public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver masterQuery, String editTable,
							SQLiteQuery query) {
						return new SQLiteCursor(db, masterQuery, editTable, query);
					}
				}, DATABASE_SCHEMA_VERSION) {
			@Override
			public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
				try {
					TableUtils.createTable(connectionSource, UserProfile.class);
					TableUtils.createTable(connectionSource, ChallengeQuestion.class);
					TableUtils.createTable(connectionSource, MessagePoc.class);
					TableUtils.createTable(connectionSource, Contact.class);
					TableUtils.createTable(connectionSource, ProfileAward.class);
					TableUtils.createTable(connectionSource, AddressDb.class);
					TableUtils.createTable(connectionSource, ProfilePhone.class);
					TableUtils.createTable(connectionSource, ProfileEmail.class);
					TableUtils.createTable(connectionSource, NetworkQueueRequest.class);
					TableUtils.createTable(connectionSource, MapFilter.class);
					TableUtils.createTable(connectionSource, Configuration.class);
				} catch (SQLException e) {
					WLog.e(TAG, "error creating tables", e);
				}
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {

				// The steps are cumulative and run in order. For example, an upgrade from 15 to 19
				// runs the <16, <17, <18 and <19 blocks. Each step is tried on its own: a failing step
				// is logged and the later steps still run.
				if (oldVersion < 10) {
					try {
						// Dropping discards the stored rows of these tables; the true flag ignores
						// errors for tables that do not exist.
						TableUtils.dropTable(connectionSource, ChallengeQuestion.class, true);
						TableUtils.dropTable(connectionSource, MessagePoc.class, true);
						TableUtils.dropTable(connectionSource, Contact.class, true);
						TableUtils.dropTable(connectionSource, AddressDb.class, true);
						TableUtils.dropTable(connectionSource, ProfilePhone.class, true);

						// The profile and email tables are kept, so they are created only where missing.
						TableUtils.createTableIfNotExists(connectionSource, UserProfile.class);
						TableUtils.createTable(connectionSource, ChallengeQuestion.class);
						TableUtils.createTable(connectionSource, MessagePoc.class);
						TableUtils.createTable(connectionSource, Contact.class);
						TableUtils.createTable(connectionSource, AddressDb.class);
						TableUtils.createTable(connectionSource, ProfilePhone.class);
						TableUtils.createTableIfNotExists(connectionSource, ProfileEmail.class);
					} catch (SQLException e) {
						WLog.e(TAG, "error updating schema to 10", e);
					}
				}

				if (oldVersion < 11) {
					try {
						// Uses plain createTable, so if the table already exists this step fails
						// and is logged.
						TableUtils.createTable(connectionSource, NetworkQueueRequest.class);
					} catch (SQLException e) {
						WLog.e(TAG, "error updating schema to 11", e);
					}
				}

				if (oldVersion < 12) {
					try {

						// ALTER adds the email_id column in place, keeping existing email rows,
						// unlike the drop-and-create steps.
						Dao<ProfileEmail, Long> dao = (Dao<ProfileEmail, Long>) DaoManager.createDao(connectionSource,
								ProfileEmail.class);
						dao.executeRaw("ALTER TABLE `emailAddresses` ADD COLUMN email_id INT;", new String[] {});
					} catch (SQLException e) {
						WLog.e(TAG, "error updating schema to 12", e);
					}
				}
				if (oldVersion < 13) {
					try {
						// Only drops this table; onCreate never creates it, so databases created
						// at the current version do not have it.
						TableUtils.dropTable(connectionSource, LoadAlertSettings.class, true);
					} catch (SQLException e) {
						WLog.e(TAG, "error updating schema to 13", e);
					}
				}

				if (oldVersion < 14) {
					try {
						// The award table and both profile columns share one try block, so if
						// createTable throws, both ALTER statements are skipped.
						TableUtils.createTable(connectionSource, ProfileAward.class);
						Dao<UserProfile, Long> userProfileDao = (Dao<UserProfile, Long>) DaoManager.createDao(
								connectionSource, UserProfile.class);
						userProfileDao.executeRaw("ALTER TABLE `user_profiles` ADD COLUMN profile_award INT;",
								new String[] {});
						userProfileDao.executeRaw("ALTER TABLE `user_profiles` ADD COLUMN profile_photo_url STRING;",
								new String[] {});
					} catch (SQLException e) {
						WLog.e(TAG, "error updating schema to 14", e);
					}
				}

				if (oldVersion < 15) {
					try {
						// Rebuilds the contacts table, discarding stored contacts. Example: an
						// upgrade from 9 runs both this block and the < 10 block, so the contacts
						// table is dropped and created twice.
						TableUtils.dropTable(connectionSource, Contact.class, true);
						TableUtils.createTable(connectionSource, Contact.class);
					} catch (SQLException e) {
						WLog.e(TAG, "error updating schema to 15", e);
					}
				}
				if (oldVersion < 16) {
					try {
						Dao<UserProfile, Long> userProfileDao = (Dao<UserProfile, Long>) DaoManager.createDao(
								connectionSource, UserProfile.class);
						userProfileDao.executeRaw("ALTER TABLE 'user_profiles' ADD COLUMN driver_types STRING;",
								new String[] {});

					} catch (SQLException e) {
						WLog.e(TAG, "error updating schema to 16", e);
					}
				}
				if (oldVersion < 17) {
					try {
						TableUtils.createTable(connectionSource, MapFilter.class);
					} catch (SQLException e) {
						WLog.e(TAG, "error updating schema to 17", e);
					}
				}
				if (oldVersion < 18) {
					try {
						Dao<UserProfile, Long> userProfileDao = (Dao<UserProfile, Long>) DaoManager.createDao(
								connectionSource, UserProfile.class);
						userProfileDao.executeRaw("ALTER TABLE 'user_profiles' ADD COLUMN permissions STRING;",
								new String[] {});
					} catch (SQLException e) {
						WLog.e(TAG, "error updating schema to 18", e);
					}
				}
				if (oldVersion < 19) {
					try {
						// Last migration step; a future version needs its own block after this
						// one.
						TableUtils.createTable(connectionSource, Configuration.class);
					} catch (SQLException e) {
						WLog.e(TAG, "error updating schema to 19", e);
					}
				}

			}
		};
		// From here isOpen is true and DAOs can be created.
		connectionSource = new AndroidConnectionSource(databaseHelper);
	}

}
