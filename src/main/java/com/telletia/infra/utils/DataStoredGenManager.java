/*
 * Keeps the application's persistent settings in one SQLite key/value table and holds the
 * session's in-memory state next to it. A subclass calls initDb from its init. initDb loads the
 * default translation resource, opens the database, lays the stored server translations over the
 * defaults and reads the saved login details. Until the database opens, the generic store reads
 * give null or false and store writes are skipped. Login details live in a LoginDetailes object
 * whose fields map one-to-one to "Login ..." rows, and every change goes back through its save.
 * Account, settings, goods and download-game data stay only in memory; the account picture is
 * fetched through UrlBitmapFactory, and a static map lets objects park values under their class
 * name.
 */
package com.telletia.infra.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.telletia.infra.application.AppGenManager;
import com.telletia.infra.protocol.dataobjects.AccountBalanceUpdateData;
import com.telletia.infra.protocol.dataobjects.AccountInfoData;
import com.telletia.infra.protocol.dataobjects.AchievementData;
import com.telletia.infra.protocol.dataobjects.DownloadGameData;
import com.telletia.infra.protocol.dataobjects.GameSettingsGenData;
import com.telletia.infra.protocol.dataobjects.GoodsCategoryData;
import com.telletia.infra.utils.UrlBitmapFactory.BitmapFactoryBundle;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Persistent key/value store (one SQLite table, values are text or blobs) plus the translations and
 * the in-memory cache of the session: account, game settings, goods and download games.
 * Translations: the raw default file (one KEY=text per line, UTF-8) overlaid by the server's
 * translation, which is kept in a second table.
 */
public abstract class DataStoredGenManager {

	/**
	 * Result of LoginDetailes.getDetailesStatus: NONE when no login method is stored, otherwise
	 * whether the stored details can be used as they are.
	 */
	public enum LoginDetailesStatus { NONE, EXIST_VALID, EXIST_NOT_VALID }

	public static String STATISTIC_APP_KEY;
	/**
	 * Static, so it outlives any one manager or activity; the outer key is an owner's class name,
	 * the inner map holds that owner's parked values, and every access locks this map.
	 */
	private static final HashMap<String, HashMap<String, Object>> objectsData = new HashMap<String, HashMap<String, Object>>();

	private static final String KEY_SOUND = "Sound", KEY_MUSIC = "Music", KEY_VIBRATION = "Vibration";
	private static final String KEY_FB_LAST_LOGIN = "Facebook last login", KEY_DEVICE_GUID = "Device guid";
	private static final String KEY_TRANSLATION_VERSION = "Translation version";
	/**
	 * The trailing space makes the row keys read "Login method", "Login name" and so on; both
	 * store and loadFileLoginDetailes build keys from this prefix, so changing it leaves rows
	 * already saved unread.
	 */
	private static final String KEY_LOGIN = "Login ";

	/** Client clock minus server clock, in ms. */
	public long serverDeltaTime;
	protected GameSettingsGenData gameSettingsData;

	private final int dbVersion, minAppDbVersion;
	private Context context;
	/**
	 * Null until initDb opens it; every store method checks for null, so before init, or after a
	 * failed one, reads give null and writes are skipped.
	 */
	private SQLiteDatabase db;
	private String table, translationTable;
	/**
	 * Default texts merged with the server's; every access synchronizes on this map itself.
	 */
	private final HashMap<String, String> translations = new HashMap<String, String>();
	private LoginDetailes loginDetailes;

	private String accountId, accountNickName, accountImageUrl, gameServerDisplayName;
	private long accountBalance, accountLowerBound, accountUpperBound;
	private int accountRank, accountExperience, newConversationsCount;
	private AchievementData accountAchievement;
	/**
	 * volatile so a picture set from the loader callback is seen by readers on other threads.
	 */
	private volatile Bitmap accountImage;
	/**
	 * Holds at most one waiting caller; a newer getAccountImage call with a listener replaces the
	 * older one, and the loader clears it once it has told it.
	 */
	private UrlBitmapFactory.UrlBitmapFactoryListener accountImageListener;
	private GoodsCategoryData[] goodsCategories;
	/**
	 * Guarded by synchronizing on the list itself.
	 */
	private final ArrayList<DownloadGameData> downloadGames = new ArrayList<DownloadGameData>();

	/** context null: the application (AppGenManager) is used. */
	public DataStoredGenManager(int dbVersion, int minAppDbVersion, Context context) {
		this.dbVersion = dbVersion;
		this.minAppDbVersion = minAppDbVersion;
		this.context = context;
	}

	public abstract boolean init();

	public abstract String getClientName();

	public abstract String getStatisticsProjectKey();

	private Context getContext() {
		// Falling back to AppGenManager.getInstance() lets a manager built with a null context
		// work without holding an activity.
		return context != null ? context : AppGenManager.getInstance();
	}

	/**
	 * Must run before any other store use. It sets the table names that OpenHelper.onCreate reads,
	 * so they are in place when getWritableDatabase creates the tables. Default texts are parsed
	 * first and the stored server rows are put over them, so a server text wins for the same key.
	 * Any exception is logged and returns false; by then translations may already hold the default
	 * texts while db can still be null.
	 */
	protected boolean initDb(String dbName, String table, int rawDefaultTranslationRes) {
		this.table = table;
		// Example: for a table "settings" the translations are kept in "settings_translation".
		translationTable = table + "_translation";
		try {
			InputStream in = getContext().getResources().openRawResource(rawDefaultTranslationRes);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
			in.close();
			synchronized (translations) {
				parseTranslation(new String(out.toByteArray(), "UTF-8"), translations);
			}
			db = new OpenHelper(getContext(), dbName).getWritableDatabase();
			Cursor c = db.query(translationTable, new String[] { "key", "value" }, null, null, null, null, null);
			try {
				synchronized (translations) {
					while (c.moveToNext()) translations.put(c.getString(0), c.getString(1));
				}
			} finally {
				c.close();
			}
			// Read here, after db is set, so the first getLoginDetailes sees the stored rows
			// rather than an empty record.
			loadFileLoginDetailes();
			return true;
		} catch (Exception e) {
			MyLog.printException(this, e, "initDb failed");
			return false;
		}
	}

	/**
	 * Non-static, so it reads dbVersion, minAppDbVersion and the table names of the enclosing
	 * manager.
	 */
	private class OpenHelper extends SQLiteOpenHelper {
		OpenHelper(Context context, String name) {
			super(context, name, null, dbVersion);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The value column has no declared type, so SQLite keeps each value as the text or
			// blob it was given; key being the primary key lets put replace a row in place.
			db.execSQL("CREATE TABLE " + table + " (key TEXT PRIMARY KEY, value)");
			db.execSQL("CREATE TABLE " + translationTable + " (key TEXT PRIMARY KEY, value TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Stores older than the oldest version this application reads are dropped.
			if (oldVersion < minAppDbVersion) {
				// Example: with dbVersion 5 and minAppDbVersion 3, an upgrade from 2 drops both
				// tables and recreates them empty, while an upgrade from 4 leaves both tables and
				// their rows as they are.
				db.execSQL("DROP TABLE IF EXISTS " + table);
				db.execSQL("DROP TABLE IF EXISTS " + translationTable);
				onCreate(db);
			}
		}
	}

	// ---------------------------------------------------------------- generic store

	private Cursor queryValue(String key) {
		// Returns null instead of a cursor when the database is not open; each caller checks for
		// that and closes the cursor it gets.
		return db == null ? null : db.query(table, new String[] { "value" }, "key = ?", new String[] { key }, null, null, null);
	}

	public String getStringValue(String key) {
		Cursor c = queryValue(key);
		if (c == null) return null;
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	public byte[] getBytesValue(String key) {
		Cursor c = queryValue(key);
		if (c == null) return null;
		try {
			return c.moveToFirst() ? c.getBlob(0) : null;
		} finally {
			c.close();
		}
	}

	public boolean containsKey(String key) {
		Cursor c = queryValue(key);
		if (c == null) return false;
		try {
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	public void update(String key, String value) {
		ContentValues cv = new ContentValues();
		cv.put("key", key);
		cv.put("value", value);
		put(cv);
	}

	public void update(String key, byte[] value) {
		ContentValues cv = new ContentValues();
		cv.put("key", key);
		cv.put("value", value);
		put(cv);
	}

	private void put(ContentValues cv) {
		// CONFLICT_REPLACE removes any row with the same key before inserting, so both update
		// methods work as insert-or-replace.
		if (db != null) db.insertWithOnConflict(table, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void delete(String key) {
		if (db != null) db.delete(table, "key = ?", new String[] { key });
	}

	// ---------------------------------------------------------------- settings

	private boolean getFlag(String key) {
		byte[] value = getBytesValue(key);
		// A missing row or an empty blob counts as enabled, so these settings default to on; only
		// a first byte of 0 turns one off, e.g. {0} gives false while {1} or {5} gives true.
		return value == null || value.length == 0 || value[0] != 0;
	}

	public boolean isSoundEnabled() {
		return getFlag(KEY_SOUND);
	}

	public boolean isMusicEnabled() {
		return getFlag(KEY_MUSIC);
	}

	public boolean isVibrationEnabled() {
		return getFlag(KEY_VIBRATION);
	}

	// ---------------------------------------------------------------- translation

	/** Unknown keys come back as the key itself. */
	public String getTranslation(String key) {
		synchronized (translations) {
			String text = translations.get(key);
			// Falling back to the key means a missing text shows its key rather than null.
			return text != null ? text : key;
		}
	}

	/** Stores a server translation (same text form as the default file) over the current one. */
	public void updateTranslation(String translation, float version) {
		// Parsing runs outside the lock and the transaction, so the shared map is locked only for
		// the final merge.
		HashMap<String, String> parsed = new HashMap<String, String>();
		parseTranslation(translation, parsed);
		if (db != null) {
			db.beginTransaction();
			try {
				// Inside one transaction the stored server translation is swapped whole: old rows
				// go, and the new rows plus the version row (written through update on the same
				// db) commit together or not at all.
				db.delete(translationTable, null, null);
				for (String key : parsed.keySet()) {
					ContentValues cv = new ContentValues();
					cv.put("key", key);
					cv.put("value", parsed.get(key));
					db.insert(translationTable, null, cv);
				}
				update(KEY_TRANSLATION_VERSION, Float.toString(version));
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		synchronized (translations) {
			// putAll only adds and overwrites, so a key missing from the new text keeps its old
			// text in memory, while the stored table now holds only the new keys.
			translations.putAll(parsed);
		}
	}

	private static void parseTranslation(String text, HashMap<String, String> into) {
		if (text == null) return;
		// Example: "TITLE = Hello" gives key "TITLE" and value " Hello"; only the key is trimmed,
		// and the split is at the first '=', so a value may contain '='. Lines without '=' or
		// starting with it (eq 0) are skipped, and a later line with the same key overwrites an
		// earlier one.
		for (String line : text.split("\r?\n")) {
			int eq = line.indexOf('=');
			if (eq > 0) into.put(line.substring(0, eq).trim(), line.substring(eq + 1));
		}
	}

	// ---------------------------------------------------------------- account and session

	public void setAccountInfoData(AccountInfoData aid) {
		accountId = aid.accountId;
		accountNickName = aid.name;
		accountBalance = aid.balance;
		accountRank = aid.rank;
		accountExperience = aid.experience;
		accountLowerBound = aid.lowerExperienceLevel;
		accountUpperBound = aid.upperExperienceLevel;
		accountAchievement = aid.lastAchievement;
		// A null or different URL drops the cached picture; the same URL keeps it, so refreshed
		// account data does not reload the picture.
		if (aid.imageUrl == null || !aid.imageUrl.equals(accountImageUrl)) {
			accountImage = null;
			accountImageUrl = aid.imageUrl;
		}
		// Starts loading the picture now, so it is usually there when a screen asks for it.
		getAccountImage(null);
	}

	public void updateAccountBalance(AccountBalanceUpdateData abud) {
		accountBalance = abud.balance;
	}

	public String getAccountId() {
		return accountId;
	}

	public boolean isMyAccount(String accountId) {
		return this.accountId != null && this.accountId.equals(accountId);
	}

	public String getAccountNickName() {
		return accountNickName;
	}

	public long getAccountBalance() {
		return accountBalance;
	}

	public int getAccountRank() {
		return accountRank;
	}

	public int getAccountExperience() {
		return accountExperience;
	}

	public long getAccountLowerBound() {
		return accountLowerBound;
	}

	public long getAccountUppwerBound() {
		return accountUpperBound;
	}

	public AchievementData getAccountAchievement() {
		return accountAchievement;
	}

	/**
	 * The account picture, or null while it is not loaded yet (loading starts here if needed).
	 * listener, when not null, is told when the picture arrives.
	 */
	public Bitmap getAccountImage(UrlBitmapFactory.UrlBitmapFactoryListener listener) {
		// The URL is read once, so a change of accountImageUrl during this call cannot mix two
		// addresses.
		final String url = accountImageUrl;
		if (listener != null) accountImageListener = listener;
		// The URL doubles as the id because it is the bundle's default data id, so a second call
		// while that download runs starts nothing new.
		if (accountImage == null && url != null && !UrlBitmapFactory.getInstance().isIdDownloading(url)) {
			// Relative URLs use SAVE_DB and may come back at once from createBitmap; absolute ones
			// are only downloaded and arrive later through accountImageLoader.
			BitmapFactoryBundle bundle = new BitmapFactoryBundle(url, accountImageLoader,
					UrlBitmapFactory.isRelativeUrl(url) ? BitmapFactoryBundle.DownloadMode.SAVE_DB : BitmapFactoryBundle.DownloadMode.NONE);
			Bitmap bitmap = UrlBitmapFactory.getInstance().createBitmap(bundle);
			// The URL check drops a picture for an address the account no longer uses.
			if (bitmap != null && url.equals(accountImageUrl)) accountImage = bitmap;
		}
		return accountImage;
	}

	/**
	 * UrlBitmapFactory posts these calls to the UI thread. The waiting listener is taken and
	 * cleared before it is called, so each registered listener hears at most one result, and a
	 * listener that registers again inside its callback is kept.
	 */
	private final UrlBitmapFactory.UrlBitmapFactoryListener accountImageLoader = new UrlBitmapFactory.UrlBitmapFactoryListener() {
		public void onGettingBitmap(BitmapFactoryBundle bundle) {
			if (bundle.outBitmap != null && bundle.getURL().equals(accountImageUrl)) accountImage = bundle.outBitmap;
			UrlBitmapFactory.UrlBitmapFactoryListener listener = accountImageListener;
			accountImageListener = null;
			if (listener != null) listener.onGettingBitmap(bundle);
		}

		public void onBitmapFactoryError(String error, BitmapFactoryBundle bundle) {
			MyLog.printLog(DataStoredGenManager.class, "account image failed: ", error);
			UrlBitmapFactory.UrlBitmapFactoryListener listener = accountImageListener;
			accountImageListener = null;
			if (listener != null) listener.onBitmapFactoryError(error, bundle);
		}
	};

	public int getNewConversationsCount() {
		return newConversationsCount;
	}

	public void setNewConversationsCount(int count) {
		newConversationsCount = count;
	}

	public void setServerDeltaTime(long utcServerTime) {
		// Example: client clock 1,000,500 and server time 1,000,000 give 500, so server time is
		// System.currentTimeMillis() - serverDeltaTime.
		serverDeltaTime = System.currentTimeMillis() - utcServerTime;
	}

	public String getGameServerDisplayName() {
		return gameServerDisplayName;
	}

	public void setGameServerDisplayName(String name) {
		gameServerDisplayName = name;
	}

	public GameSettingsGenData getGameSettingsData() {
		return gameSettingsData;
	}

	public void setGameSettingsData(GameSettingsGenData data) {
		gameSettingsData = data;
	}

	public GoodsCategoryData[] getGoodsCategories() {
		return goodsCategories;
	}

	public void setGoodsCategories(GoodsCategoryData[] categories) {
		goodsCategories = categories;
	}

	/** A game with the same id replaces the one recorded before. */
	public void addDownloadGames(DownloadGameData game) {
		// Linear scan by gameId under the list lock; replacing in place keeps the game's original
		// position.
		synchronized (downloadGames) {
			for (int i = 0; i < downloadGames.size(); i++) {
				if (downloadGames.get(i).gameId.equals(game.gameId)) {
					downloadGames.set(i, game);
					return;
				}
			}
			downloadGames.add(game);
		}
	}

	public DownloadGameData[] getDownloadGames() {
		synchronized (downloadGames) {
			// Returns a copy made under the lock, so callers can iterate it while games are added.
			return downloadGames.toArray(new DownloadGameData[downloadGames.size()]);
		}
	}

	// ---------------------------------------------------------------- login details

	public LoginDetailes getLoginDetailes() {
		// Reads from the store only on first use; loadFileLoginDetailes re-reads later.
		if (loginDetailes == null) loadFileLoginDetailes();
		return loginDetailes;
	}

	/** Reads the stored login details again. */
	public LoginDetailes loadFileLoginDetailes() {
		LoginDetailes ld = new LoginDetailes();
		String method = getStringValue(KEY_LOGIN + "method");
		// The method is stored as decimal text; a missing row gives -1, the value
		// getDetailesStatus treats as no login.
		ld.loginMethod = method == null ? -1 : Integer.parseInt(method);
		ld.loginName = getStringValue(KEY_LOGIN + "name");
		ld.loginPass = getStringValue(KEY_LOGIN + "password");
		ld.accountId = getStringValue(KEY_LOGIN + "account id");
		ld.fbUid = getStringValue(KEY_LOGIN + "facebook uid");
		ld.signature = getStringValue(KEY_LOGIN + "signature");
		ld.guestAccountId = getStringValue(KEY_LOGIN + "guest account id");
		ld.guestSignature = getStringValue(KEY_LOGIN + "guest signature");
		// Replaces the cached object; an object handed out earlier keeps its own fields.
		loginDetailes = ld;
		return ld;
	}

	/**
	 * null name/password keep the stored ones; loginMethod -1 keeps the method (and the Facebook uid
	 * unless one is given); otherwise the uid is stored as given. A null account id keeps the stored one.
	 */
	public void saveLoginDetails(String loginName, String password, int loginMethod, String fbUid, String accountId) {
		// Works on the cached details, then writes every field back through save.
		LoginDetailes ld = getLoginDetailes();
		if (loginName != null) ld.loginName = loginName;
		if (password != null) ld.loginPass = password;
		if (loginMethod != -1) {
			ld.loginMethod = loginMethod;
			// Example: (null, null, 1, "42", null) sets method 1 and uid "42"; (null, null, -1,
			// null, null) leaves both; a method given with a null uid clears the stored uid.
			ld.fbUid = fbUid;
		} else if (fbUid != null) {
			ld.fbUid = fbUid;
		}
		if (accountId != null) ld.accountId = accountId;
		ld.save();
	}

	/** Forgets the login (sign out); the guest account stays for a later guest login. */
	public void deleteLoginDetailes() {
		LoginDetailes ld = getLoginDetailes();
		// Fields set to null have their rows deleted by save, so a later load gives null and
		// method -1; the guest fields are not touched.
		ld.loginMethod = -1;
		ld.loginName = ld.loginPass = ld.accountId = ld.fbUid = ld.signature = null;
		ld.save();
	}

	public boolean needFbLoginByTime(int days) {
		String last = getStringValue(KEY_FB_LAST_LOGIN);
		// Example: days 7 gives a limit of 604,800,000 ms; with no stored time a login is always
		// needed. The long literal keeps days times a day's ms from overflowing int.
		return last == null || System.currentTimeMillis() - Long.parseLong(last) > days * 86400000L;
	}

	public void updateLastFBLogin() {
		update(KEY_FB_LAST_LOGIN, Long.toString(System.currentTimeMillis()));
	}

	/**
	 * Non-static, so save can use the manager's update and delete; every setter saves at once.
	 */
	public class LoginDetailes {
		private int loginMethod = -1;
		private String loginName, loginPass, accountId, fbUid, signature, guestAccountId, guestSignature;

		/** A Facebook login without a uid must connect to Facebook again. */
		public LoginDetailesStatus getDetailesStatus() {
			if (loginMethod < 0) return LoginDetailesStatus.NONE;
			return (loginMethod == 1 && fbUid == null) ? LoginDetailesStatus.EXIST_NOT_VALID : LoginDetailesStatus.EXIST_VALID;
		}

		public int getLoginMethod() {
			return loginMethod;
		}

		public void setLoginMethod(int loginMethod) {
			this.loginMethod = loginMethod;
			save();
		}

		public String getLoginName() {
			return loginName;
		}

		public String getLoginPass() {
			return loginPass;
		}

		public String getLoginAccountId() {
			return accountId;
		}

		public String getLoginFbUid() {
			return fbUid;
		}

		public String getLoginSignature() {
			return signature;
		}

		public String getLoginGuestAccountId() {
			return guestAccountId;
		}

		public String getLoginGuestSignature() {
			return guestSignature;
		}

		public void setSignature(String signature) {
			this.signature = signature;
			save();
		}

		public void setGuestDetails(String accountId, String signature) {
			guestAccountId = accountId;
			guestSignature = signature;
			save();
		}

		public void resetFBdetails() {
			fbUid = null;
			save();
		}

		private void save() {
			// Every field is written each time; a null field, or a negative method, deletes its
			// row instead, which is how a load gets null and -1 back.
			store("method", loginMethod < 0 ? null : Integer.toString(loginMethod));
			store("name", loginName);
			store("password", loginPass);
			store("account id", accountId);
			store("facebook uid", fbUid);
			store("signature", signature);
			store("guest account id", guestAccountId);
			store("guest signature", guestSignature);
		}

		private void store(String name, String value) {
			if (value == null) delete(KEY_LOGIN + name);
			else update(KEY_LOGIN + name, value);
		}
	}

	// ---------------------------------------------------------------- device

	public float getVersionName() {
		try {
			String name = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
			// Takes the first number with at most one fraction part, e.g. "2.5.1-beta" gives 2.5
			// and "v3" gives 3.0; a name without digits gives 0.
			Matcher m = Pattern.compile("\\d+(\\.\\d+)?").matcher(name == null ? "" : name);
			return m.find() ? Float.parseFloat(m.group()) : 0f;
		} catch (PackageManager.NameNotFoundException e) {
			return 0f;
		}
	}

	/**
	 * synchronized so two first-run callers cannot each create and store a different GUID; once
	 * stored, the same value comes back until the row is deleted.
	 */
	public synchronized String getDeviceGuid() {
		String guid = getStringValue(KEY_DEVICE_GUID);
		if (guid == null) {
			guid = UUID.randomUUID().toString();
			update(KEY_DEVICE_GUID, guid);
		}
		return guid;
	}

	public String getDeviceLocale() {
		return Locale.getDefault().toString();
	}

	public String getDeviceScreenProperty() {
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		// Pixel size as width x height, e.g. "1080x1920", taken from the current display metrics.
		return dm.widthPixels + "x" + dm.heightPixels;
	}

	public TelephonyManager getTelephonyManager() {
		return (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
	}

	public boolean getDeviceSupportTelephony() {
		return getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
	}

	/** null when unknown or when the phone-state permission is not granted. */
	public String getMyPhoneNumber() {
		TelephonyManager tm = getTelephonyManager();
		try {
			return tm == null ? null : tm.getLine1Number();
		} catch (SecurityException e) {
			return null;
		}
	}

	// ---------------------------------------------------------------- data parked by owner

	/** Kept by the owner's class, so a re-created activity finds what its predecessor saved. */
	public static void putDataByObjectsKey(Object owner, String key, Object data) {
		synchronized (objectsData) {
			// Keyed by the owner's class name, so every instance of one class shares a slot: a key
			// put by one instance can be popped by another.
			HashMap<String, Object> map = objectsData.get(owner.getClass().getName());
			if (map == null) {
				map = new HashMap<String, Object>();
				objectsData.put(owner.getClass().getName(), map);
			}
			map.put(key, data);
		}
	}

	public static Object popDataByObjectsKey(Object owner, String key) {
		synchronized (objectsData) {
			HashMap<String, Object> map = objectsData.get(owner.getClass().getName());
			// remove hands a value out once; a second pop for the same key returns null. The
			// owner's inner map stays, even when empty, until clearAllDataByObjectsKey.
			return map == null ? null : map.remove(key);
		}
	}

	public static void clearAllDataByObjectsKey(Object owner) {
		synchronized (objectsData) {
			// Drops every parked value of the owner's class at once, including values put by other
			// instances of that class.
			objectsData.remove(owner.getClass().getName());
		}
	}
}
