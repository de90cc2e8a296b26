/*
 * Keeps the app's local SQLite store of account, settings, server, location, file-entry (details)
 * and backup records, and hands them out as maps and Details objects. A single instance comes from
 * getInstance; its constructor creates the tables, runs the version-gated schema changes and
 * stamps the stored version. Most public methods open the database into the shared db field, work
 * on it and close it again. The private helpers such as addDetail, updateDetails, queryExist and
 * queryAllByPath use db without opening it, so they only run inside such a call. Apart from
 * getInstance, setFirst and atFirst, the public methods are synchronized on the instance, and
 * state shared with the rest of the app lives in MelridexContext.mSystemInfo.
 */
package com.galnovik.android.melridex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.simiyunjsdx.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The instance holds no connection between calls: db is only valid between a method's own open and
 * close.
 */
public class EboxDB {
    /**
     * Read from MelridexContext.mSystemInfo when the instance is built, so that object must be
     * ready before the first getInstance call. The constructor compares the stored file version
     * with this value to decide whether the clearing and stamping step runs.
     */
    protected final int DATABASE_VERSION = MelridexContext.mSystemInfo
            .getDBVersion();
    /**
     * The file name is the app name from the same system info, so every open in this class targets
     * that one file.
     */
    protected final String DATABASE_NAME = MelridexContext.mSystemInfo
            .getAppName();

    private static final String ACCOUNTS_TABLE = "accounts";
    private static final String DETAILS_TABLE = "details";
    private static final String CONFIGS_TABLE = "configs";
    private static final String SERVERS_TABLE = "servers";
    private static final String LOCATIONS_TABLE = "locations";
    public static final String CONTACTS_TABLE = "contacts";
    private static final String BACKUP_META_TABLE = "backup_metas";
    private static final String BACKUP_INFO_TABLE = "backup_infos";

    /**
     * In practice this table holds at most one row, because addAccount deletes everything before
     * inserting. The siteid and object_path columns that addAccount and getAccount use are not in
     * this statement; the version-gated ALTER statements in the constructor add them.
     */
    private static final String CREATE_TABLE_ACCOUNTS = "create table if not exists "
            + ACCOUNTS_TABLE
            + " (id integer primary key autoincrement, "
            + "device_name text, "
            + "device_info text, "
            + "team_name text, "
            + "user_name text, "
            + "password text, "
            + "nick text, "
            + "phone text, "
            + "email text, "
            + "team_uuid text, "
            + "user_uuid text, "
            + "device_uuid text, "
            + "is_admin  integer DEFAULT 0 NOT NULL, "
            + "current_size float DEFAULT 0.0 NOT NULL, "
            + "space_size float DEFAULT 0.0 NOT NULL, " + "token text, "
            + "secret text" + ");";

    /**
     * Settings live in one row that INSERT_CONFIGS seeds with only id and update_freq, so the
     * other flags take these defaults: auto_update, auto_login and notify_info 1, offline_login
     * and wifi_info 0.
     */
    private static final String CREATE_TABLE_CONFIGS = "create table if not exists "
            + CONFIGS_TABLE
            + " (id integer primary key autoincrement, "
            + "last_time integer DEFAULT 0 NOT NULL, "
            + "auto_update integer DEFAULT 1 NOT NULL, "
            + "auto_login integer DEFAULT 1 NOT NULL, "
            + "offline_login integer DEFAULT 0 NOT NULL, "
            + "notify_info integer DEFAULT 1 NOT NULL, "
            + "wifi_info integer DEFAULT 0 NOT NULL ,"
            + "update_freq integer DEFAULT 0 NOT NULL, "
            + "sync_contacts_time text, "
            + "sign_time text,  "
            + "sync_news_time text, "
            + "block_size float DEFAULT 0.0 NOT NULL" + ");";

    /**
     * Holds the server record written by updateServers; port falls back to 80 and status to 0,
     * though updateServers puts both.
     */
    private static final String CREATE_TABLE_SERVERS = "create table if not exists "
            + SERVERS_TABLE
            + " (id integer primary key autoincrement, "
            + "idd verchar(255), "
            + "name verchar(255), "
            + "ip verchar(255), "
            + "pc verchar(255), "
            + "port integer DEFAULT 80 NOT NULL, "
            + "status integer DEFAULT 0 NOT NULL" + ");";

    /**
     * One row per file or folder entry. UNIQUE(path) lets the upsert and rename code treat path as
     * the key, which is why insertSomeDetail looks a path up with queryExist before choosing
     * insert or update.
     */
    private static final String CREATE_TABLE_DETAILS = "create table if not exists "
            + DETAILS_TABLE
            + " (id integer primary key autoincrement, "
            + "parent_id integer, "
            + "path text, "
            + "root text, "
            + "hash verchar(64), "
            + "version verchar(11), "
            + "size bigint(64), "
            + "icon integer, "
            + "type integer DEFAULT 0 NOT NULL, "
            + "is_delete integer DEFAULT 0 NOT NULL, "
            + "mime_type verchar(255), "
            + "thumbnail verchar(255), "
            + "exist integer DEFAULT 0 NOT NULL, "
            + "status integer DEFAULT 0 NOT NULL, "
            + "object_path text, "
            + "latitude text, "
            + "longitude text, "
            + "update_time bigint(64), "
            + "thumb_exists integer DEFAULT 0 NOT NULL, "
            + "remark text DEFAULT \"\", " + "UNIQUE(path));";

    /**
     * Created only in the constructor's first-run branch; apart from that it is only emptied here,
     * by reSetContacts and clearAllTables.
     */
    private static final String CREATE_TABLE_CONTACTS = "create table if not exists "
            + CONTACTS_TABLE
            + " (id integer primary key autoincrement, "
            + " remote_id integer DEFAULT 0 NOT NULL, "
            + "local_id integer, "
            + "raw_id integer, "
            + "first_name varchar(40), "
            + "last_name varchar(40), "
            + "photo varchar(500), "
            + "hash varchar(255), "
            + "version integer DEFAULT 0 NOT NULL, "
            + "status integer DEFAULT 0 NOT NULL " + ");";

    /**
     * Append-only list of positions; getLastLocation reads back the row with the highest id, which
     * autoincrement keeps as the newest.
     */
    private static final String CREATE_TABLE_LOCATION_SOURCE = "create table if not exists "
            + LOCATIONS_TABLE
            + " (id integer primary key autoincrement, "
            + "latitude text, "
            + "longitude text, "
            + "name text, "
            + "create_time text" + ");";
    /**
     * Key/value store for backup settings. meta_key has no unique constraint, so replaceBackUpMeta
     * checks for an existing key itself before choosing insert or update.
     */
    private static final String CREAT_TABLE_BACKUP_META = "create table if not exists "
            + BACKUP_META_TABLE
            + " (id integer primary key autoincrement, "
            + "meta_key varchar(255), "
            + "meta_value text, "
            + "updated_time bigint(64), "
            + "created_time bigint(64)" + ")";

    /**
     * Same columns as the details table plus upload_type and show_status. The backup query
     * projections list those two after remark, which places them at cursor positions 21 and 22
     * where setDetail looks for them.
     */
    private static final String CREAT_TABLE_BACKUP_INFO = "create table if not exists "
            + BACKUP_INFO_TABLE
            + " (id integer primary key autoincrement, "
            + "parent_id integer, "
            + "path text, "
            + "root text, "
            + "hash verchar(64), "
            + "version verchar(11), "
            + "size bigint(64), "
            + "icon varchar(32), "
            + "type integer DEFAULT 0 NOT NULL, "
            + "is_delete integer DEFAULT 0 NOT NULL, "
            + "mime_type verchar(255), "
            + "thumbnail verchar(255), "
            + "exist integer DEFAULT 0 NOT NULL, "
            + "status integer DEFAULT 0 NOT NULL, "
            + "object_path text, "
            + "latitude text, "
            + "longitude text, "
            + "update_time bigint(64), "
            + "thumb_exists integer DEFAULT 0 NOT NULL, "
            + "sort integer DEFAULT 0 NOT NULL, "
            + "remark text DEFAULT \"\", "
            + "upload_type integer DEFAULT 0 NOT NULL, "
            + "show_status integer DEFAULT 0 NOT NULL, " + "UNIQUE(path))";

    /**
     * Built once by getInstance and reused for the rest of the process.
     */
    protected static EboxDB sInstance = null;
    /**
     * Reassigned by each method that opens the database and closed before that method returns; the
     * private helpers rely on it already being open.
     */
    protected SQLiteDatabase db;
    /**
     * Set by getInstance only after the first instance is built. Every method other than the
     * constructor opens the file through it, so contexts passed to later getInstance calls are
     * ignored.
     */
    protected static Context ctx;
    /**
     * Seeds the settings row with the fixed id 0 and update_freq 1. The first-run branch and
     * reSetConfigs delete all settings rows first, so the fixed id does not collide.
     */
    private static final String INSERT_CONFIGS = "insert into " + CONFIGS_TABLE
            + " (id,update_freq) values (0,1)";
    private static final String ALTER_CONFIG_SIGN_TIME = "ALTER TABLE "
            + CONFIGS_TABLE + " ADD sign_time text";
    private static final String ALTER_DETAILS_ICON = "alter table "
            + DETAILS_TABLE + " alter icon varchar(32)";
    private static final String ALTER_DETAILS_SORT = "alter table "
            + DETAILS_TABLE + " add sort integer DEFAULT 0 NOT NULL";
    private static final String ALTER_DETAILS_OP = "alter table "
            + DETAILS_TABLE + " add object_path text";
    private static final String ALTER_DETAILS_REMARK = "alter table "
            + DETAILS_TABLE + " ADD remark text DEFAULT \"\"";
    private static final String ALTER_CONFIGS_BS = "alter table "
            + CONFIGS_TABLE + " add block_size float DEFAULT 0.0 NOT NULL";
    /**
     * Run only when the stored version is behind DATABASE_VERSION, so a version change leaves the
     * file list empty.
     */
    private static final String DELETE_DETAILS = "delete from " + DETAILS_TABLE;
    private static final String ALTER_CONFIGS_WIFIINFO_FIELD = "ALTER TABLE "
            + CONFIGS_TABLE
            + " ADD wifi_info integer DEFAULT 0 NOT NULL ";
    private static final String ALTER_ACCOUNT_OBJECT_PATH = "ALTER TABLE "
            + ACCOUNTS_TABLE + " ADD object_path text";
    private static final String ALTER_ACCOUNT_SITE_ID = "ALTER TABLE "
            + ACCOUNTS_TABLE + " ADD siteid text";

    /**
     * Uses its own ctx parameter, not the static field, because getInstance assigns the static
     * field only after this constructor returns. The base tables use if-not-exists, so building
     * over an existing file leaves them as they are.
     */
    public EboxDB(Context ctx) {
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        db.execSQL(CREATE_TABLE_ACCOUNTS);
        db.execSQL(CREATE_TABLE_DETAILS);
        db.execSQL(CREATE_TABLE_CONFIGS);
        db.execSQL(CREATE_TABLE_SERVERS);
        db.execSQL(CREATE_TABLE_LOCATION_SOURCE);
        // A new file reports version 0. In that case this branch raises the first-run flag,
        // replaces any settings rows with the single seeded row and creates the contacts table.
        // The version itself is written only further down, or later by atFirst.
        if (db.getVersion() < 1) {
            MelridexContext.mSystemInfo.setFirst(true);
            db.delete(CONFIGS_TABLE, null, null);
            db.execSQL(INSERT_CONFIGS);
            db.execSQL(CREATE_TABLE_CONTACTS);
        }
        // Schema upgrades by stored version; failing statements are ignored
        if (db.getVersion() < 4) {
            // On a fresh file the configs table already has block_size, so the first ALTER throws
            // and the catch skips the second one. The details table there already has object_path,
            // so nothing is lost. On an older file both statements add their column.
            try {
                db.execSQL(ALTER_CONFIGS_BS);
                db.execSQL(ALTER_DETAILS_OP);
            } catch (Exception e) {
            }
        }
        // Adds sort to details on files below version 6; where the column already exists the throw
        // is swallowed.
        if (db.getVersion() < 6) {
            try {
                db.execSQL(ALTER_DETAILS_SORT);
            } catch (Exception e) {
            }
        }
        // The accounts create statement lacks siteid and object_path, so on every file below
        // version 9, fresh ones included, these two statements add them. addAccount writes both
        // columns and depends on this step.
        if (db.getVersion() < 9) {
            try {
                db.execSQL(ALTER_ACCOUNT_SITE_ID);
                db.execSQL(ALTER_ACCOUNT_OBJECT_PATH);
            } catch (Exception e) {
            }
        }

        if (db.getVersion() < 10) {
            try {
                db.execSQL(ALTER_DETAILS_ICON);
            } catch (Exception e) {
            }
        }

        // Creates both backup tables on files below version 12, fresh ones included; every backup
        // method further down assumes they exist.
        if (db.getVersion() < 12) {
            try {
                db.execSQL(CREAT_TABLE_BACKUP_META);
                db.execSQL(CREAT_TABLE_BACKUP_INFO);
            } catch (Exception e) {
            }
        }

        // On a fresh file configs already has wifi_info, so this ALTER throws and is ignored; it
        // only adds the column to a configs table that lacks it.
        if (db.getVersion() < 12) {
            try {
                db.execSQL(ALTER_CONFIGS_WIFIINFO_FIELD);
            } catch (Exception e) {
            }
        }

        // Runs after every upgrade step has been tried, so the version is stamped last. Afterwards
        // each check above is false and construction only creates missing tables. Example: stored
        // 9 with DATABASE_VERSION 12 runs the below-10 and both below-12 steps, sets the update
        // flag, empties details and stamps 12.
        if (db.getVersion() < DATABASE_VERSION) {
            MelridexContext.mSystemInfo.setUpdate(true);
            db.execSQL(DELETE_DETAILS);
            db.setVersion(DATABASE_VERSION);
        }
        // Construction leaves no connection open; every later method reopens the file.
        db.close();
    }

    /**
     * Lazily builds the single instance. The first caller's context becomes the static ctx that
     * all later opens use.
     */
    public static EboxDB getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new EboxDB(context);
            ctx = context;
        }
        return sInstance;
    }

    /**
     * Resets the stored version to 0 without touching any rows. The next construction therefore
     * runs the first-run branch and every upgrade step again, which with the singleton already
     * built only happens in a new process.
     */
    public void setFirst() {
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        db.setVersion(0);
        db.close();
    }

    /**
     * Counterpart of setFirst: clears the first-run flag and stamps the current version, so the
     * constructor's first-run and upgrade branches are skipped next time.
     */
    public void atFirst() {
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        MelridexContext.mSystemInfo.setFirst(false);
        db.setVersion(DATABASE_VERSION);
        db.close();
    }

    /**
     * Replaces the stored account: every existing row is deleted before the insert, so the table
     * keeps at most one account. The result is true when insert returns a row id above 0;
     * SQLiteDatabase.insert returns -1 when the insert fails. phone and is_admin are not written
     * here; updateUserInfos sets them later.
     */
    public synchronized boolean addAccount(String mDeviceName,
            String mDeviceInfo, String mTeamName, String mUserName,
            String mPassWord, String mNick, String mEmail, String mToken,
            String mSecret, String mUserUuid, String mDeviceUuid,
            String mObjectPath, String mSiteid, double mCurrentSize,
            double mSpaceSize) {
        boolean bResult;
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        db.delete(ACCOUNTS_TABLE, null, null);

        ContentValues value = new ContentValues();
        value.put("device_name", mDeviceName);
        value.put("device_info", mDeviceInfo);
        value.put("team_name", mTeamName);
        value.put("user_name", mUserName);
        value.put("password", mPassWord);
        value.put("nick", mNick);
        value.put("email", mEmail);
        value.put("token", mToken);
        value.put("secret", mSecret);
        value.put("user_uuid", mUserUuid);
        value.put("current_size", mCurrentSize);
        value.put("space_size", mSpaceSize);
        value.put("device_uuid", mDeviceUuid);
        value.put("object_path", mObjectPath);
        value.put("siteid", mSiteid);
        bResult = (db.insert(ACCOUNTS_TABLE, null, value) > 0);
        db.close();
        return bResult;
    }

    /**
     * Reads the first account row into a map with camelCase keys such as userName, objectPath,
     * siteID and isAdmin, or returns null when the table is empty. Sizes come back as Double and
     * isAdmin as Integer; phone is not read.
     */
    public synchronized HashMap<String, Object> getAccount() {
        HashMap<String, Object> myAccount = null;
        String myTeamName;
        String myUserName;
        String myPassWord;
        String myDeviceName;
        String myDeviceInfo;
        String myNick;
        String myEmail;
        String myToken;
        String mySecret;
        String myUserUuid;
        String mTemObjectPath;
        String mTemSiteid;
        double myCurrentSize;
        double mySpaceSize;
        int myIsAdmin;
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        Cursor c = db.query(ACCOUNTS_TABLE, new String[] { "id", "team_name",
                "user_name", "password", "device_name", "device_info", "nick",
                "email", "token", "secret", "current_size", "space_size",
                "is_admin", "user_uuid", "object_path", "siteid" }, null,
                null, null, null, null);
        try {
            if (c.getCount() > 0) {
                c.moveToFirst();
                String strTem = c.getString(0);
                myTeamName = c.getString(1);
                myUserName = c.getString(2);
                myPassWord = c.getString(3);
                myDeviceName = c.getString(4);
                myDeviceInfo = c.getString(5);
                myNick = c.getString(6);
                myEmail = c.getString(7);
                myToken = c.getString(8);
                mySecret = c.getString(9);
                myCurrentSize = c.getDouble(10);
                mySpaceSize = c.getDouble(11);
                myIsAdmin = c.getInt(12);
                myUserUuid = c.getString(13);
                mTemObjectPath = c.getString(14);
                mTemSiteid = c.getString(15);
                // Column 0 is the integer primary key read as text. A stored row never has a null
                // id, so the map is built whenever a row exists.
                if (strTem != null) {
                    myAccount = new HashMap<String, Object>();
                    myAccount.put("teamName", myTeamName);
                    myAccount.put("userName", myUserName);
                    myAccount.put("passWord", myPassWord);
                    myAccount.put("deviceName", myDeviceName);
                    myAccount.put("deviceInfo", myDeviceInfo);
                    myAccount.put("nick", myNick);
                    myAccount.put("email", myEmail);
                    myAccount.put("token", myToken);
                    myAccount.put("secret", mySecret);
                    myAccount.put("userUuid", myUserUuid);
                    myAccount.put("currentSize", myCurrentSize);
                    myAccount.put("spaceSize", mySpaceSize);
                    myAccount.put("isAdmin", myIsAdmin);
                    myAccount.put("objectPath", mTemObjectPath);
                    myAccount.put("siteID", mTemSiteid);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
            // Closed in finally so the file is released even when a column read throws; the map is
            // only created after all reads succeed, so in that case null is returned.
            db.close();
        }
        return myAccount;
    }

    /**
     * Clears token and secret on every account row and keeps the other fields, so getAccount still
     * returns the user and device data with those two null. Returns false when no account row
     * exists.
     */
    public synchronized boolean updateAccountToken() {
        boolean bResult = false;
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        ContentValues values = new ContentValues();
        values.putNull("token");
        values.putNull("secret");
        bResult = (db.update(ACCOUNTS_TABLE, values, null, null) > 0);
        db.close();
        return bResult;
    }

    /**
     * Updates the profile and quota fields of every account row, which after addAccount is the
     * single stored one. The user argument goes into the nick column. Returns false when no
     * account exists.
     */
    public synchronized boolean updateUserInfos(String user, String phone,
            String email, double currentSize, double spaceSize, int isAdmin) {
        boolean bResult = false;
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        ContentValues values = new ContentValues();
        values.put("nick", user);
        values.put("phone", phone);
        values.put("email", email);
        values.put("current_size", currentSize);
        values.put("space_size", spaceSize);
        values.put("is_admin", isAdmin);
        bResult = (db.update(ACCOUNTS_TABLE, values, null, null) > 0);
        db.close();
        return bResult;
    }

    public synchronized void reSetAccounts() {
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        db.delete(ACCOUNTS_TABLE, null, null);
        db.close();

    }

    public synchronized void reSetDetails() {
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        db.delete(DETAILS_TABLE, null, null);
        db.close();

    }

    /**
     * Empties the account, contact, details, settings and both backup tables, but leaves servers
     * and locations. The settings row is not re-seeded, so updateConfigs returns false and
     * getConfig returns null until reSetConfigs runs.
     */
    public synchronized void clearAllTables() {
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        db.delete(ACCOUNTS_TABLE, null, null);
        db.delete(CONTACTS_TABLE, null, null);
        db.delete(DETAILS_TABLE, null, null);
        db.delete(CONFIGS_TABLE, null, null);
        db.delete(BACKUP_META_TABLE, null, null);
        db.delete(BACKUP_INFO_TABLE, null, null);
        db.close();

    }

    /**
     * Turns every row of the cursor into a Details and appends only those isSpecialID does not
     * claim. Top-level tab folders are therefore left out of the result while their ids are
     * recorded in the system info. The cursor must hold at least one row; each caller checks
     * getCount before calling.
     */
    private void setDetails(ArrayList<Details> DetailVector, Cursor c,
            boolean bFlag) {
        c.moveToFirst();
        do {
            Details aDetail = setDetail(c);
            // bFlag is applied before isSpecialID, which may then override it: true for a
            // recognised tab folder, false for entries whose parent is positive but not the
            // department folder.
            aDetail.setSpecial(bFlag);
            if (!(isSpecialID(aDetail, aDetail.getID()))) {
                DetailVector.add(aDetail);
            }
        } while (c.moveToNext());
    }

    /**
     * Maps one row by position, so every projection passed here must list id, parent_id, path,
     * root, hash, version, size, icon, type, is_delete, mime_type, thumbnail, exist, status,
     * object_path, latitude, longitude, update_time, thumb_exists, sort and remark in exactly that
     * order. Reordering a projection shifts every later field.
     */
    private Details setDetail(Cursor c) {
        Details aDetail = new Details();
        aDetail.setID(c.getInt(0));
        aDetail.setParentID(c.getInt(1));
        aDetail.setPath(c.getString(2));
        aDetail.setRoot(c.getString(3));
        aDetail.setHash(c.getString(4));
        aDetail.setVersion(c.getString(5));
        aDetail.setSize(c.getLong(6));
        aDetail.setIcon(c.getString(7));
        aDetail.setFileType(c.getInt(8));
        // is_delete, exist and thumb_exists are stored as integers; only the value 1 maps to true.
        aDetail.setDelete((c.getInt(9) == 1));
        aDetail.setMimeType(c.getString(10));
        aDetail.setThumbnail(c.getString(11));
        aDetail.setSuccess((c.getInt(12) == 1));

        aDetail.setStatus(c.getInt(13));
        // status fills both the current and the old status, so the two start out equal.
        aDetail.setOldStatus(c.getInt(13));
        aDetail.setObjectPath(c.getString(14));
        aDetail.setLatitude(c.getString(15));
        aDetail.setLongitude(c.getString(16));
        aDetail.setModifyTime(c.getLong(17));
        aDetail.setThumbExists((c.getInt(18) == 1));
        // Called only after setPath has run on this object.
        aDetail.setNameByPath();
        aDetail.setSort(c.getInt(19));
        aDetail.setRemark(c.getString(20));
        // The details projections stop at remark with 21 columns, so these two reads only happen
        // for the 23-column backup_infos projections.
        if (c.getColumnCount() >= 22) {
            aDetail.setUploadType(c.getInt(21));
        }
        if (c.getColumnCount() >= 23) {
            aDetail.setShowStatus(c.getInt(22));
        }
        return aDetail;
    }

    /**
     * Returns one page of entries whose path contains aName and whose getName() also contains it.
     * Folders with a higher type come first, then the optional sequence clause orders the rest.
     */
    public synchronized ArrayList<Details> queryDetailsByName(String aName,
            boolean bFlag, int start, int count, String sequence) {
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        ArrayList<Details> DetailVector = new ArrayList<Details>();

        // SQLite reads this as "offset,count": start 20 and count 10 give "20,10", the 21st to
        // 30th matching rows.
        String limit = Integer.toString(start) + "," + Integer.toString(count);
        String where = "path like ?";
        StringBuilder orderBy = new StringBuilder();
        // sequence, when not null, is appended as a raw ORDER BY term such as "update_time desc",
        // so it must be valid SQL.
        orderBy.append("type desc");
        if (null != sequence) {
            orderBy.append(",");
            orderBy.append(sequence);
        }
        // The % wrappers make LIKE match aName anywhere in the path. SQLite's LIKE ignores ASCII
        // case, while the indexOf check below does not.
        Cursor c = db.query(DETAILS_TABLE, new String[] { "id", "parent_id",
                "path", "root", "hash", "version", "size", "icon", "type",
                "is_delete", "mime_type", "thumbnail", "exist", "status",
                "object_path", "latitude", "longitude", "update_time",
                "thumb_exists", "sort", "remark" }, where,
                new String[] { "%" + aName + "%" }, null, null,
                orderBy.toString(), limit);
        try {
            if (c.getCount() > 0) {
                c.moveToFirst();
                do {
                    Details aDetail = setDetail(c);
                    // LIMIT cuts the page before this check runs, so a page can hold fewer than
                    // count entries: a row whose path contains aName but whose getName() does not
                    // passes LIKE and is dropped here.
                    if (aDetail.getName().indexOf(aName) >= 0) {
                        aDetail.setSpecial(bFlag);
                        // Unlike setDetails, the return value is ignored here, so recognised tab
                        // folders stay in the list, marked special.
                        isSpecialID(aDetail, aDetail.getID());
                        DetailVector.add(aDetail);
                    }
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }

            db.close();
        }
        return DetailVector;
    }

    /**
     * Pages through the children of one parent, keeping only rows with status above 0. Rows go
     * through setDetails, so tab folders are removed from the list and their ids recorded.
     */
    public synchronized ArrayList<Details> queryDetailsByParentID(
            int aParentID, boolean bFlag, int start, int count, boolean sort,
            String sequence) {
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        ArrayList<Details> DetailVector = new ArrayList<Details>();

        String limit = Integer.toString(start) + "," + Integer.toString(count);
        StringBuilder orderBy = new StringBuilder();
        orderBy.append("type desc");
        if (null != sequence) {
            orderBy.append(",");
            orderBy.append(sequence);
        }
        // sort replaces the whole order with "type desc, sort asc, " followed by sequence; for
        // example sequence "update_time desc" gives "type desc, sort asc, update_time desc", so
        // the stored sort column decides order within each type before the caller's clause.
        if (sort) {
            orderBy = new StringBuilder();
            orderBy.append("type desc");
            orderBy.append(", ");
            orderBy.append("sort asc");
            orderBy.append(", ");
            orderBy.append(sequence);
        }
        Cursor c = db.query(DETAILS_TABLE, new String[] { "id", "parent_id",
                "path", "root", "hash", "version", "size", "icon", "type",
                "is_delete", "mime_type", "thumbnail", "exist", "status",
                "object_path", "latitude", "longitude", "update_time",
                "thumb_exists", "sort", "remark" }, "parent_id=? and status>0",
                new String[] { Integer.toString(aParentID) }, null, null,
                orderBy.toString(), limit);
        try {
            int nRowCount = c.getCount();
            if (nRowCount > 0) {
                setDetails(DetailVector, c, bFlag);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
            db.close();
        }

        return DetailVector;
    }

    /**
     * Pages through file rows (type 0) with status above 0 that also satisfy filters. filters is
     * appended verbatim after "and" with no bound arguments, so it must be a complete SQL
     * condition such as "mime_type like 'image/%'".
     */
    public synchronized ArrayList<Details> queryAllDetailsByFilter(
            String filters, boolean bFlag, int start, int count, boolean sort,
            String sequence) {
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        ArrayList<Details> DetailVector = new ArrayList<Details>();

        String limit = Integer.toString(start) + "," + Integer.toString(count);
        StringBuilder orderBy = new StringBuilder();
        orderBy.append("type desc");
        if (null != sequence) {
            orderBy.append(",");
            orderBy.append(sequence);
        }
        // Same ordering rules as queryDetailsByParentID.
        if (sort) {
            orderBy = new StringBuilder();
            orderBy.append("type desc");
            orderBy.append(", ");
            orderBy.append("sort asc");
            orderBy.append(", ");
            orderBy.append(sequence);
        }
        Cursor c = db.query(DETAILS_TABLE, new String[] { "id", "parent_id",
                "path", "root", "hash", "version", "size", "icon", "type",
                "is_delete", "mime_type", "thumbnail", "exist", "status",
                "object_path", "latitude", "longitude", "update_time",
                "thumb_exists", "sort", "remark" }, "type = 0 and status > 0 and "
                + filters, null, null, null, orderBy.toString(), limit);
        try {
            int nRowCount = c.getCount();
            if (nRowCount > 0) {
                setDetails(DetailVector, c, bFlag);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
            db.close();
        }

        return DetailVector;
    }

    /**
     * For each entry, writes its type and sort and uses flag as the new status, matching rows by
     * path. The result reflects only the last entry, and an empty list returns false. The helper
     * works on the connection opened here.
     */
    public synchronized boolean updateSomeDetail(List<Details> detailList,
            int flag) {
        boolean bResult = false;
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        for (Details aDetail : detailList) {
            bResult = updateMoreDetails(aDetail.getPath(),
                    aDetail.getFileType(), (int) aDetail.getSort(), flag);
        }
        db.close();
        return bResult;
    }

    /**
     * Opens the database around moveDetails, which finds the row by the entry's current path and
     * rewrites it under toPath.
     */
    public synchronized boolean moveDetail(Details aDetail, String toPath) {
        boolean bResult = false;
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        bResult = moveDetails(aDetail, toPath);
        db.close();
        return bResult;
    }

    /**
     * Opens the database around updateDetails; the comment on that method explains how flag picks
     * the matching rule.
     */
    public synchronized boolean updateDetail(Details aDetail, int flag) {
        boolean bResult = false;
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        bResult = updateDetails(aDetail, flag);
        db.close();
        return bResult;
    }

    /**
     * Detaches local data: sets exist and clears thumbnail and object_path on the row at oldPath,
     * on rows whose object_path equals objectPath when oldPath is not empty, and on every
     * descendant of oldPath. Only the descendant update decides the result, so an entry with no
     * children returns false even when its own row changed.
     */
    public synchronized boolean updateDetail(String oldPath, String objectPath,
            int exist) {
        boolean bResult = true;
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        ContentValues values = new ContentValues();
        values.put("exist", exist);
        values.putNull("thumbnail");
        values.putNull("object_path");
        String where = "path=?";
        db.update(DETAILS_TABLE, values, where, new String[] { oldPath });
        if (!"".equals(oldPath)) {
            where = "object_path=?";
            db.update(DETAILS_TABLE, values, where,
                    new String[] { objectPath });
        }

        where = "path like ?";
        // oldPath "/a" becomes the pattern "/a/%", which matches "/a/b" and "/a/b/c" but not "/a"
        // itself or "/ab".
        bResult = db.update(DETAILS_TABLE, values, where,
                new String[] { oldPath + "/%" }) > 0;
        db.close();
        return bResult;
    }

    /**
     * The one argument serves as both the path to match and the value written, so the matching row
     * ends with its thumbnail equal to its own path.
     */
    public synchronized boolean updateDetailThumbnail(String objectPath) {
        boolean bResult = true;
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        ContentValues values = new ContentValues();
        values.put("thumbnail", objectPath);
        String where = "path=?";
        bResult = db.update(DETAILS_TABLE, values, where,
                new String[] { objectPath }) > 0;
        db.close();
        return bResult;
    }

    /**
     * Clears every thumbnail that begins with "/", the same form reNameDetails treats as
     * replaceable. Returns whether any row changed.
     */
    public synchronized boolean updateDetailThumbnailNull() {
        boolean bResult = false;
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        ContentValues values = new ContentValues();
        values.putNull("thumbnail");
        String where = "thumbnail like \"/%\"";
        bResult = db.update(DETAILS_TABLE, values, where, null) > 0;
        db.close();
        return bResult;
    }

    /**
     * Copies icon, thumbnail, position, time and object path from the first row that shares
     * aDetail's hash and has exist = 1, then marks aDetail successful. When no such row exists it
     * returns false and leaves aDetail untouched.
     */
    public synchronized boolean getThumbnailByHash(Details aDetail) {
        boolean bResult = false;
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        Cursor c = db.query(
                DETAILS_TABLE,
                new String[] { "icon", "thumbnail", "latitude", "longitude",
                        "update_time", "object_path" },
                "hash=? and exist=1",
                new String[] { String.valueOf(aDetail.getHash()) }, null,
                null, null);
        try {
            int nRowCount = c.getCount();
            if (nRowCount > 0) {
                c.moveToFirst();
                bResult = true;
                aDetail.setIcon(c.getString(0));
                aDetail.setThumbnail(c.getString(1));
                aDetail.setLatitude(c.getString(2));
                aDetail.setLongitude(c.getString(3));
                aDetail.setModifyTime(c.getLong(4));
                aDetail.setObjectPath(c.getString(5));
                aDetail.setSuccess(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
            db.close();
        }
        return bResult;
    }

    /**
     * Inserts one details row from the entry's fields and returns the new row id, or -1 when
     * insert fails, for example on a path that already exists under UNIQUE(path). Needs db open;
     * insertSomeDetail calls it only after queryExist found no row for the path.
     */
    private synchronized long addDetail(Details aDetail) {
        ContentValues value = new ContentValues();
        value.put("parent_id", aDetail.getParentID());
        value.put("path", aDetail.getPath());
        value.put("root", aDetail.getRoot());
        value.put("hash", aDetail.getHash());
        value.put("icon", aDetail.getIcon());
        value.put("version", aDetail.getVersion());
        value.put("size", aDetail.getSize());
        value.put("type", aDetail.getFileType());
        value.put("is_delete", aDetail.isDelete() ? 1 : 0);
        value.put("mime_type", aDetail.getMimeType());
        value.put("exist", aDetail.hasSuccess() ? 1 : 0);
        value.put("thumb_exists", aDetail.isThumbExists() ? 1 : 0);
        value.put("thumbnail", aDetail.getThumbnail());
        value.put("latitude", aDetail.getLatitude());
        value.put("longitude", aDetail.getLongitude());
        value.put("update_time", aDetail.getModifyTime());
        value.put("status", aDetail.getStatus());
        value.put("object_path", aDetail.getObjectPath());
        value.put("sort", aDetail.getSort());
        value.put("remark", aDetail.getRemark());
        return db.insert(DETAILS_TABLE, null, value);
    }

    /**
     * Sets type, status and sort on the row with this path and reports whether a row changed;
     * needs db open.
     */
    private synchronized boolean updateMoreDetails(String path, long type,
            int sort, int status) {
        ContentValues value = new ContentValues();
        value.put("type", type);
        value.put("status", status);
        value.put("sort", sort);
        return db.update(DETAILS_TABLE, value, "path=?",
                new String[] { path }) > 0;
    }

    /**
     * Finds the row by the entry's current path and writes toPath together with every other field
     * from aDetail, so only that row moves and children keep their old paths. A null remark is
     * stored as an empty string. Needs db open.
     */
    private synchronized boolean moveDetails(Details aDetail, String toPath) {
        boolean bResult = true;
        String sWhere = "path=?";
        ContentValues value = new ContentValues();
        value.put("parent_id", aDetail.getParentID());
        value.put("path", toPath);
        value.put("sort", aDetail.getSort());
        String remark = "";
        if (aDetail.getRemark() != null) {
            remark = aDetail.getRemark();
        }
        value.put("root", aDetail.getRoot());
        value.put("hash", aDetail.getHash());
        value.put("version", aDetail.getVersion());
        value.put("size", aDetail.getSize());
        value.put("icon", aDetail.getIcon());
        value.put("type", aDetail.getFileType());
        value.put("is_delete", aDetail.isDelete() ? 1 : 0);
        value.put("mime_type", aDetail.getMimeType());
        value.put("exist", aDetail.hasSuccess() ? 1 : 0);
        value.put("thumbnail", aDetail.getThumbnail());
        value.put("latitude", aDetail.getLatitude());
        value.put("longitude", aDetail.getLongitude());
        value.put("update_time", aDetail.getModifyTime());
        value.put("status", aDetail.getStatus());
        value.put("object_path", aDetail.getObjectPath());
        value.put("thumb_exists", aDetail.isThumbExists() ? 1 : 0);
        value.put("remark", remark);
        bResult = db.update(DETAILS_TABLE, value, sWhere,
                new String[] { String.valueOf(aDetail.getPath()) }) > 0;
        return bResult;
    }

    // parFlag 0 matches by path and also writes parent, path and sort;
    // otherwise matches by hash, or by id when there is no hash
    private synchronized boolean updateDetails(Details aDetail, int parFlag) {
        boolean bResult = true;
        String sWhere = null;
        String[] whereArgs = null;
        ContentValues value = new ContentValues();
        // Path matching also writes parent_id, path and sort. In the hash/id mode these three are
        // not written, so the entry's location stays as stored.
        if (parFlag == 0) {
            value.put("parent_id", aDetail.getParentID());
            value.put("path", aDetail.getPath());
            value.put("sort", aDetail.getSort());
            sWhere = "path=?";
            whereArgs = new String[] { String.valueOf(aDetail.getPath()) };
        } else {
            // Without a hash the row is picked by its id, placed in the clause itself, so the
            // caller must set the id first, as insertSomeDetail does. With a hash, every row
            // sharing that hash is updated, not only one.
            if (aDetail.getHash() == null) {
                sWhere = "id=\"" + aDetail.getID() + "\"";
            } else {
                sWhere = "hash=?";
                whereArgs = new String[] { aDetail.getHash() };
            }
        }
        // remark is never written as null here; null becomes an empty string, the same as the
        // column default.
        String remark = "";
        if (aDetail.getRemark() != null) {
            remark = aDetail.getRemark();
        }
        value.put("root", aDetail.getRoot());
        value.put("hash", aDetail.getHash());
        value.put("version", aDetail.getVersion());
        value.put("size", aDetail.getSize());
        value.put("icon", aDetail.getIcon());
        value.put("type", aDetail.getFileType());
        value.put("is_delete", aDetail.isDelete() ? 1 : 0);
        value.put("mime_type", aDetail.getMimeType());
        value.put("exist", aDetail.hasSuccess() ? 1 : 0);
        value.put("thumbnail", aDetail.getThumbnail());
        value.put("latitude", aDetail.getLatitude());
        value.put("longitude", aDetail.getLongitude());
        value.put("update_time", aDetail.getModifyTime());
        value.put("status", aDetail.getStatus());
        value.put("object_path", aDetail.getObjectPath());
        value.put("thumb_exists", aDetail.isThumbExists() ? 1 : 0);
        value.put("remark", remark);
        // whereArgs stays null for the id form because the value is already in the clause.
        bResult = db.update(DETAILS_TABLE, value, sWhere, whereArgs) > 0;
        return bResult;
    }

    // Inserts new paths and updates existing ones; returns the id of the last item
    public synchronized long insertSomeDetail(List<Details> detailList,
            boolean bFlag) {
        long nID = 0;
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);

        for (Details aDetail : detailList) {
            // queryExist returns the row id or 0. Autoincrement ids start at 1, so 0 can only mean
            // the path is absent.
            int exist = queryExist(aDetail.getPath());
            if (exist == 0) {
                nID = addDetail(aDetail);
            } else {
                nID = exist;
                aDetail.setID(exist);
                // Type 0 entries are matched by hash or id; any other type is matched by path,
                // which also rewrites parent, path and sort. Example: an existing folder at "/a"
                // with type 16 goes through the path branch.
                if (aDetail.getFileType() == 0) {
                    updateDetails(aDetail, 1);
                } else {
                    updateDetails(aDetail, 0);
                }
            }
            // For a new row nID is the fresh id, so isSpecialID can record a tab folder's database
            // id in the system info and set it on the entry.
            aDetail.setSpecial(bFlag);
            isSpecialID(aDetail, nID);

        }
        db.close();
        // Returns the id for the last list entry: 0 for an empty list, or -1 if that entry's
        // insert failed.
        return nID;
    }

    /**
     * Returns false only for a null or empty path, without opening the database; otherwise it
     * returns true whether or not any row matched.
     */
    public synchronized boolean delDetails(String path, boolean bFlag) {
        boolean bResult = false;
        if (path != null && !"".equals(path)) {
            db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
            String where = "path=?";
            String[] whereArgs = new String[] { path };
            // bFlag true deletes the row at path and then everything under it, e.g. "/a" and then
            // "/a/%". bFlag false instead detaches rows whose object_path equals path, clearing
            // object_path and thumbnail and setting exist to 0, and then deletes only the row
            // whose path equals path.
            if (bFlag) {
                where = "path=?";
                db.delete(DETAILS_TABLE, where, whereArgs);
                where = "path like ?";
                whereArgs = new String[] { path + "/%" };
            } else {
                ContentValues value = new ContentValues();
                value.putNull("object_path");
                value.putNull("thumbnail");
                value.put("exist", 0);
                db.update(DETAILS_TABLE, value, "object_path=?",
                        new String[] { path });
            }
            // Runs with whichever clause the branch left: the descendant pattern for bFlag true,
            // the exact path otherwise.
            db.delete(DETAILS_TABLE, where, whereArgs);
            db.close();
            bResult = true;
        }
        return bResult;
    }

    /**
     * Renames one entry from the old path carried in getMsg() to getPath() and returns whether
     * that row was found. For a folder (type above 0) every descendant path, and object paths that
     * start with the old location, are rewritten. For a file with bFlag, other rows sharing its
     * hash and old object path are pointed at the new location.
     */
    public synchronized boolean reNameDetails(Details aDetails, boolean bFlag) {
        boolean bResult = false;
        String oldPath = aDetails.getMsg();
        String toPath = aDetails.getPath();
        long type = aDetails.getFileType();
        long modifyTime = aDetails.getModifyTime();
        String hash = aDetails.getHash();
        String thumbnail = aDetails.getThumbnail();
        String objectPath = aDetails.getObjectPath();
        // A thumbnail that is null or starts with "/" is replaced by the new path; any other
        // thumbnail value is kept.
        if (thumbnail == null || thumbnail.startsWith("/")) {
            thumbnail = toPath;
        }
        // Returns false before opening the database when no old path was supplied.
        if (oldPath == null || "".equals(oldPath)) {
            return bResult;
        }
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        ContentValues value = new ContentValues();
        value.put("path", toPath);
        // With bFlag the object path becomes the user SD path followed by the new path, e.g. the
        // SD path plus "/b/c.txt".
        if (bFlag) {
            value.put("object_path", MelridexContext.mSystemInfo.getUserSdPath()
                    + toPath);
        }
        // status is set to 1 on the renamed row whatever it held before.
        value.put("status", 1);
        value.put("thumbnail", thumbnail);
        value.put("update_time", modifyTime);
        String sWhere = "path=?";
        bResult = (db.update(DETAILS_TABLE, value, sWhere,
                new String[] { oldPath }) > 0);
        if (type > 0) {
            // Children still carry the old prefix at this point, since only the folder's own row
            // was updated, so the "oldPath/%" pattern finds them.
            ArrayList<Details> lists = queryAllByPath(oldPath);
            for (Details aDetail : lists) {
                ContentValues values = new ContentValues();
                String op = aDetail.getPath();
                // Keeps the part after the old prefix: oldPath "/a", toPath "/b" and child
                // "/a/x/y.txt" give "/b/x/y.txt".
                String np = toPath + op.substring(oldPath.length());
                String mObjectPath = aDetail.getObjectPath();
                if (mObjectPath != null) {
                    String mNewObject = null;
                    // Object paths come in two rewritable forms. Ones starting with oldPath get
                    // the same prefix swap. Ones starting with the SD path plus oldPath lose the
                    // SD part, get the swap and are re-prefixed, so SD path + "/a/x" becomes SD
                    // path + "/b/x". Any other object path is written back unchanged.
                    if (mObjectPath.startsWith(oldPath)) {
                        mNewObject = toPath
                                + mObjectPath.substring(oldPath.length());
                    } else if (mObjectPath
                            .startsWith(MelridexContext.mSystemInfo
                                    .getUserSdPath() + oldPath)) {
                        mObjectPath = mObjectPath.substring(MelridexContext.mSystemInfo
                                .getUserSdPath().length());
                        mNewObject = MelridexContext.mSystemInfo.getUserSdPath()
                                + toPath
                                + mObjectPath.substring(oldPath.length());
                    } else {
                        mNewObject = mObjectPath;
                    }
                    values.put("object_path", mNewObject);
                }
                values.put("path", np);
                sWhere = "path=?";
                db.update(DETAILS_TABLE, values, sWhere,
                        new String[] { aDetail.getPath() });
            }
        } else {
            if (bFlag) {
                ContentValues values = new ContentValues();
                values.put("thumbnail", thumbnail);
                values.put("object_path", MelridexContext.mSystemInfo
                        .getUserSdPath() + toPath);
                // Updates the other rows for the same content, those with a different path, the
                // same hash and the old object path, so they follow the renamed file's new object
                // path and thumbnail.
                sWhere = "path!=? and hash=? and object_path=?";
                db.update(DETAILS_TABLE, values, sWhere, new String[] {
                        oldPath, String.valueOf(hash),
                        String.valueOf(objectPath) });
            }
        }
        db.close();
        return bResult;
    }

    /**
     * Returns true when no details row has this path, and false when one does.
     */
    public synchronized boolean queryExistByPath(String aPath) {
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        int exist = queryExist(aPath);
        db.close();
        return exist == 0;
    }

    /**
     * Looks the path up on the already-open db and returns the row id, or 0 when absent; callers
     * use a non-zero result directly as the row id.
     */
    private int queryExist(String aPath) {
        String where = "path=?";
        int nID = 0;
        Cursor c = db.query(DETAILS_TABLE, new String[] { "id" }, where,
                new String[] { String.valueOf(aPath) }, null, null, null);
        try {
            nID = c.getCount();
            if (nID > 0) {
                c.moveToFirst();
                nID = c.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return nID;
    }

    /**
     * Returns the first stored entry with this hash whose exist flag is 1, or null. The early
     * return inside try still runs finally, so cursor and database are closed on that path too.
     */
    public synchronized Details queryDetailsByHash(String aHash) {
        Details aDetail = null;
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        String where = "hash=? and exist=1";
        Cursor c = db.query(DETAILS_TABLE, new String[] { "id", "parent_id",
                "path", "root", "hash", "version", "size", "icon", "type",
                "is_delete", "mime_type", "thumbnail", "exist", "status",
                "object_path", "latitude", "longitude", "update_time",
                "thumb_exists", "sort", "remark" }, where,
                new String[] { aHash }, null, null, null);
        try {
            int nRowCount = c.getCount();
            if (nRowCount == 0) {
                return aDetail;
            }
            c.moveToFirst();
            aDetail = setDetail(c);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
            db.close();
        }
        return aDetail;
    }

    /**
     * Returns the entry only when exactly one row has the path, and null when none does. With more
     * than one row it deletes all of them and returns null, so the path then reads as absent.
     */
    public synchronized Details queryDetailsByPath(String aPath) {
        Details aDetail = null;
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        String where = "path=?";
        String[] whereArgs = new String[] { String.valueOf(aPath) };
        Cursor c = db.query(DETAILS_TABLE, new String[] { "id", "parent_id",
                "path", "root", "hash", "version", "size", "icon", "type",
                "is_delete", "mime_type", "thumbnail", "exist", "status",
                "object_path", "latitude", "longitude", "update_time",
                "thumb_exists", "sort", "remark" }, where, whereArgs, null,
                null, null);
        try {
            int nRowCount = c.getCount();
            if (nRowCount == 0) {
                return aDetail;
            } else if (nRowCount == 1) {
                c.moveToFirst();
                aDetail = setDetail(c);
            } else {
                db.delete(DETAILS_TABLE, where, whereArgs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
            db.close();
        }
        return aDetail;
    }

    /**
     * Collects every descendant of aPath through the "aPath/%" pattern, without the row for aPath
     * itself. It uses the caller's open db and closes only the cursor, since reNameDetails keeps
     * writing afterwards.
     */
    private ArrayList<Details> queryAllByPath(String aPath) {
        String where = "path like ?";
        ArrayList<Details> DetailVector = new ArrayList<Details>();
        Cursor c = db.query(DETAILS_TABLE, new String[] { "id", "parent_id",
                "path", "root", "hash", "version", "size", "icon", "type",
                "is_delete", "mime_type", "thumbnail", "exist", "status",
                "object_path", "latitude", "longitude", "update_time",
                "thumb_exists", "sort", "remark" }, where,
                new String[] { aPath + "/%" }, null, null, null);
        try {
            int nRowCount = c.getCount();
            if (nRowCount > 0) {
                setDetails(DetailVector, c, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return DetailVector;
    }

    /**
     * Returns every entry whose status is negative and not -2, highest sort first, with no paging;
     * rows go through setDetails, so tab folders are left out.
     */
    public synchronized ArrayList<Details> queryUploadMulitDetails() {
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        ArrayList<Details> DetailVector = new ArrayList<Details>();
        StringBuilder orderBy = new StringBuilder();
        orderBy.append("sort desc");
        Cursor c = db.query(DETAILS_TABLE, new String[] { "id", "parent_id",
                "path", "root", "hash", "version", "size", "icon", "type",
                "is_delete", "mime_type", "thumbnail", "exist", "status",
                "object_path", "latitude", "longitude", "update_time",
                "thumb_exists", "sort", "remark" },
                "status < 0 and status != -2", null, null, null,
                orderBy.toString());
        try {
            int nRowCount = c.getCount();
            if (nRowCount > 0) {
                setDetails(DetailVector, c, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
            db.close();
        }

        return DetailVector;
    }

    // Configs table
    public synchronized void reSetConfigs() {
        // Deleting before INSERT_CONFIGS keeps exactly one settings row, since the seed uses the
        // fixed id 0.
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        db.delete(CONFIGS_TABLE, null, null);
        db.execSQL(INSERT_CONFIGS);
        db.close();
    }

    /**
     * Each argument has a value meaning leave unchanged: 0 for last_time, -1 for the int flags and
     * block_size, null for the three time strings. Only the other values are written; passing
     * wifi_info 1 with those values everywhere else changes wifi_info alone. The update has no
     * where clause and returns false when the settings row is missing, as after clearAllTables.
     */
    public synchronized boolean updateConfigs(long last_time, int auto_login,
            int offline_login, int notify_info, int wifi_info,
            int auto_update, int update_freq, String sync_contacts_time,
            String sync_news_time, String sign_time, long block_size) {
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        boolean bResult = false;
        ContentValues value = new ContentValues();
        if (last_time != 0) {
            value.put("last_time", last_time);
        }
        if (auto_update != -1) {
            value.put("auto_update", auto_update);
        }
        if (auto_login != -1) {
            value.put("auto_login", auto_login);
        }
        if (offline_login != -1) {
            value.put("offline_login", offline_login);
        }
        if (notify_info != -1) {
            value.put("notify_info", notify_info);
        }
        if (wifi_info != -1) {
            value.put("wifi_info", wifi_info);
        }
        if (update_freq != -1) {
            value.put("update_freq", update_freq);
        }
        if (sync_contacts_time != null) {
            value.put("sync_contacts_time", sync_contacts_time);
        }
        if (sign_time != null) {
            value.put("sign_time", sign_time);
        }
        if (sync_news_time != null) {
            value.put("sync_news_time", sync_news_time);
        }
        if (block_size != -1) {
            value.put("block_size", block_size);
        }
        bResult = (db.update(CONFIGS_TABLE, value, null, null) > 0);
        db.close();
        return bResult;
    }

    /**
     * Reads the first settings row into a map keyed by column name, or returns null when no row
     * exists. The three time columns are declared text but read with getLong, so they come back as
     * Long values, as does block_size.
     */
    public synchronized HashMap<String, Object> getConfig() {
        HashMap<String, Object> myConfig = null;
        long last_time;
        int auto_update;
        int auto_login;
        int offline_login;
        int notify_info;
        int wifi_info;
        int update_freq;
        long sync_contacts_time;
        long sync_news_time;
        long sign_time;
        long block_size;
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        Cursor c = db
                .query(CONFIGS_TABLE,
                        new String[] { "last_time", "auto_update",
                                "auto_login", "offline_login", "notify_info",
                                "wifi_info","update_freq",
                                "sync_contacts_time", "sync_news_time",
                                "sign_time", "block_size" }, null, null, null,
                        null, null, null);
        try {
            if (c.getCount() > 0) {
                c.moveToFirst();
                last_time = c.getLong(0);
                auto_update = c.getInt(1);
                auto_login = c.getInt(2);
                offline_login = c.getInt(3);
                notify_info = c.getInt(4);
                wifi_info = c.getInt(5);
                update_freq = c.getInt(6);
                sync_contacts_time = c.getLong(7);
                sync_news_time = c.getLong(8);
                sign_time = c.getLong(9);
                block_size = c.getLong(10);
                myConfig = new HashMap<String, Object>();
                myConfig.put("last_time", last_time);
                myConfig.put("auto_update", auto_update);
                myConfig.put("auto_login", auto_login);
                myConfig.put("offline_login", offline_login);
                myConfig.put("notify_info", notify_info);
                myConfig.put("wifi_info", wifi_info);
                myConfig.put("update_freq", update_freq);
                myConfig.put("sync_contacts_time", sync_contacts_time);
                myConfig.put("sync_news_time", sync_news_time);
                myConfig.put("sign_time", sign_time);
                myConfig.put("block_size", block_size);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }

            db.close();
        }

        return myConfig;
    }

    // Servers table
    public synchronized void reSetServers() {
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        db.delete(SERVERS_TABLE, null, null);
        db.close();
    }

    /**
     * Deletes every server row and then inserts this one, so getServer sees at most one record;
     * returns whether insert produced a row id above 0.
     */
    public synchronized boolean updateServers(String idd, String name,
            String ip, String pc, int port, int status) {
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        boolean bResult = false;
        db.delete(SERVERS_TABLE, null, null);
        ContentValues value = new ContentValues();
        value.put("name", name);
        value.put("ip", ip);
        value.put("pc", pc);
        value.put("port", port);
        value.put("status", status);
        value.put("idd", idd);
        bResult = (db.insert(SERVERS_TABLE, null, value) > 0);
        db.close();
        return bResult;
    }

    /**
     * Returns the first server row as a map, or null when none is stored; the idd column is
     * returned under the key "id".
     */
    public synchronized HashMap<String, Object> getServer() {
        HashMap<String, Object> myServer = null;
        String name;
        String ip;
        String pc;
        String idd;
        int port;
        int status;
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        Cursor c = db.query(SERVERS_TABLE, new String[] { "idd", "name", "ip",
                "pc", "port", "status" }, null, null, null, null, null, null);
        try {
            if (c.getCount() > 0) {
                c.moveToFirst();
                idd = c.getString(0);
                name = c.getString(1);
                ip = c.getString(2);
                pc = c.getString(3);
                port = c.getInt(4);
                status = c.getInt(5);
                myServer = new HashMap<String, Object>();
                myServer.put("id", idd);
                myServer.put("name", name);
                myServer.put("ip", ip);
                myServer.put("pc", pc);
                myServer.put("port", port);
                myServer.put("status", status);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }

            db.close();
        }
        return myServer;
    }

    public synchronized void reSetContacts() {
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        db.delete(CONTACTS_TABLE, null, null);
        db.close();
    }

    /**
     * tableName is concatenated into the SQL, so it must be a real table name such as
     * CONTACTS_TABLE, the only public one. count(*) yields a single row, read as the result.
     */
    public synchronized int getCount(String tableName) {
        int count = 0;
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        String sql = "select count(*) from " + tableName;
        Cursor c = db.rawQuery(sql, null);
        try {
            c.moveToFirst();
            count = c.getInt(0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }

            db.close();
        }
        return count;
    }

    /**
     * Appends one location row in which only the non-null arguments are set, so the others stay
     * null; returns true when insert gives a row id above 0.
     */
    public synchronized boolean insertLocations(String latitude,
            String longitude, String name, String createTime) {
        boolean bResult = false;
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        ContentValues value = new ContentValues();
        if (latitude != null) {
            value.put("latitude", latitude);
        }
        if (longitude != null) {
            value.put("longitude", longitude);
        }
        if (name != null) {
            value.put("name", name);
        }
        if (createTime != null) {
            value.put("create_time", createTime);
        }
        if (db.insert(LOCATIONS_TABLE, null, value) > 0) {
            bResult = true;
        }
        db.close();
        return bResult;
    }

    /**
     * Returns the newest row by id as a map with the keys latitude, longitude, name and
     * create_tome, or null when the table is empty.
     */
    public synchronized HashMap<String, String> getLastLocation() {
        HashMap<String, String> locations = null;
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        Cursor c = db.query(LOCATIONS_TABLE, new String[] { "id", "latitude",
                "longitude", "name", "create_time" }, null, null, null, null,
                "id desc");
        try {
            int nRowCount = c.getCount();
            if (nRowCount == 0) {
                return locations;
            } else {
                c.moveToFirst();
                locations = new HashMap<String, String>();
                locations.put("latitude", c.getString(1));
                locations.put("longitude", c.getString(2));
                locations.put("name", c.getString(3));
                locations.put("create_tome", c.getString(4));
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
            db.close();
        }

        return locations;
    }

    public synchronized void reSetLocatoins() {
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        db.delete(LOCATIONS_TABLE, null, null);
        db.close();
    }

    /**
     * An entry with parent id 0 or below, type 16 and a name equal to the project_tab,
     * department_tab or company_tab string resource gets aID stored in the matching system info
     * field and as its own id, is marked special, and makes this return true. Other top-level
     * entries keep their flag and return false.
     */
    private boolean isSpecialID(Details aDetail, long aID) {
        boolean bResult = false;
        if (aDetail.getParentID() <= 0) {
            if (aDetail.getFileType() == 16L
                    && ctx.getString(R.string.project_tab).equals(aDetail.getName())) {
                MelridexContext.mSystemInfo.setProjectID((int) aID);
                aDetail.setSpecial(true);
                aDetail.setID((int) aID);
                bResult = true;
            } else if (aDetail.getFileType() == 16L
                    && ctx.getString(R.string.department_tab).equals(
                            aDetail.getName())) {
                MelridexContext.mSystemInfo.setDepartmentID((int) aID);
                aDetail.setSpecial(true);
                aDetail.setID((int) aID);
                bResult = true;
            } else if (aDetail.getFileType() == 16L
                    && ctx.getString(R.string.company_tab).equals(
                            aDetail.getName())) {
                MelridexContext.mSystemInfo.setCompanyID((int) aID);
                aDetail.setSpecial(true);
                aDetail.setID((int) aID);
                bResult = true;
            }
        } else {
            // Direct children of the stored department folder keep the flag the caller set; any
            // other entry with a positive parent loses it.
            if (aDetail.getParentID() != MelridexContext.mSystemInfo.getDepartmentID()) {
                aDetail.setSpecial(false);
            }
        }
        return bResult;
    }

    /**
     * Joins values with commas and stores the text under key: {"a","b"} builds ",a,b" and
     * substring(1) keeps "a,b". values needs at least one element, since substring(1) on the empty
     * builder throws. Returns the new row id when the key was absent, but the number of rows
     * updated when it existed.
     */
    public synchronized long replaceBackUpMeta(String key, String[] values) {
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        StringBuilder sb = new StringBuilder("");
        for (String val : values) {
            sb.append(",").append(val);
        }
        ContentValues value = new ContentValues();
        value.put("meta_key", key);
        value.put("meta_value", sb.substring(1));
        int num = queryExistMeta(key);
        long nID = 0;
        if (num == 0) {
            nID = db.insert(BACKUP_META_TABLE, null, value);
        } else {
            nID = db.update(BACKUP_META_TABLE, value, "meta_key=?",
                    new String[] { key });
        }
        db.close();
        return nID;
    }

    /**
     * Same upsert as the array form, storing values as given; the return is likewise a row id
     * after an insert and an updated-row count after an update.
     */
    public synchronized long replaceBackUpMeta(String key, String values) {
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        ContentValues value = new ContentValues();
        value.put("meta_key", key);
        value.put("meta_value", values);
        int num = queryExistMeta(key);
        long nID = 0;
        if (num == 0) {
            nID = db.insert(BACKUP_META_TABLE, null, value);
        } else {
            nID = db.update(BACKUP_META_TABLE, value, "meta_key=?",
                    new String[] { key });
        }
        db.close();
        return nID;
    }

    /**
     * Id of the first row with this key, or 0 when none; runs on the caller's open db.
     */
    private synchronized int queryExistMeta(String key) {
        String where = "meta_key=?";
        String[] whereValue = new String[] { key };
        int id = 0;
        Cursor c = db.query(BACKUP_META_TABLE, new String[] { "id" }, where,
                whereValue, null, null, null);
        try {
            id = c.getCount();
            if (id > 0) {
                c.moveToFirst();
                id = c.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return id;
    }

    /**
     * Upserts each entry into backup_infos keyed by path: new paths are inserted, known ones
     * updated with flag 1 (hash or id match) for type 0 and flag 0 (path match) otherwise. Returns
     * the id for the last entry, or 0 for an empty list. Unlike insertSomeDetail it never calls
     * isSpecialID or sets the special flag.
     */
    public synchronized long replaceBackUpInfo(List<Details> detailList) {
        long nID = 0;

        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        for (Details aDetail : detailList) {
            int exist = queryExistInfo(aDetail.getPath());
            if (exist == 0) {
                nID = addBackUpInfo(aDetail);
                // continue skips the update branch, so an inserted entry's Details keeps the id it
                // had before.
                continue;
            }
            nID = exist;
            aDetail.setID(exist);
            int flag = 0;
            if (aDetail.getFileType() == 0) {
                flag = 1;
            }
            updateBackUp(aDetail, flag);
        }
        db.close();
        return nID;
    }

    /**
     * Inserts every detail field plus upload_type and show_status; remark is not put, so it takes
     * the column default of an empty string.
     */
    private synchronized long addBackUpInfo(Details aDetail) {
        ContentValues value = new ContentValues();
        value.put("parent_id", aDetail.getParentID());
        value.put("path", aDetail.getPath());
        value.put("root", aDetail.getRoot());
        value.put("hash", aDetail.getHash());
        value.put("icon", aDetail.getIcon());
        value.put("version", aDetail.getVersion());
        value.put("size", aDetail.getSize());
        value.put("type", aDetail.getFileType());
        value.put("is_delete", aDetail.isDelete() ? 1 : 0);
        value.put("mime_type", aDetail.getMimeType());
        value.put("exist", aDetail.hasSuccess() ? 1 : 0);
        value.put("thumb_exists", aDetail.isThumbExists() ? 1 : 0);
        value.put("thumbnail", aDetail.getThumbnail());
        value.put("latitude", aDetail.getLatitude());
        value.put("longitude", aDetail.getLongitude());
        value.put("update_time", aDetail.getModifyTime());
        value.put("status", aDetail.getStatus());
        value.put("object_path", aDetail.getObjectPath());
        value.put("sort", aDetail.getSort());
        value.put("upload_type", aDetail.getUploadType());
        value.put("show_status", aDetail.getShowStatus());
        return db.insert(BACKUP_INFO_TABLE, null, value);
    }

    /**
     * Mirrors updateDetails on backup_infos with these differences: status is always set to 1
     * whatever the entry holds, remark is not written, and upload_type and show_status are.
     */
    private synchronized boolean updateBackUp(Details aDetail, int parFlag) {
        boolean bResult = true;
        String sWhere = null;
        String[] whereArgs = null;
        ContentValues value = new ContentValues();
        if (parFlag == 0) {
            value.put("parent_id", aDetail.getParentID());
            value.put("path", aDetail.getPath());
            value.put("sort", aDetail.getSort());
            sWhere = "path=?";
            whereArgs = new String[] { String.valueOf(aDetail.getPath()) };
        } else {
            if (aDetail.getHash() == null) {
                sWhere = "id=\"" + aDetail.getID() + "\"";
            } else {
                sWhere = "hash=?";
                whereArgs = new String[] { aDetail.getHash() };
            }
        }
        value.put("root", aDetail.getRoot());
        value.put("hash", aDetail.getHash());
        value.put("version", aDetail.getVersion());
        value.put("size", aDetail.getSize());
        value.put("icon", aDetail.getIcon());
        value.put("type", aDetail.getFileType());
        value.put("is_delete", aDetail.isDelete() ? 1 : 0);
        value.put("mime_type", aDetail.getMimeType());
        value.put("exist", aDetail.hasSuccess() ? 1 : 0);
        value.put("thumbnail", aDetail.getThumbnail());
        value.put("latitude", aDetail.getLatitude());
        value.put("longitude", aDetail.getLongitude());
        value.put("update_time", aDetail.getModifyTime());
        value.put("status", 1);
        value.put("object_path", aDetail.getObjectPath());
        value.put("thumb_exists", aDetail.isThumbExists() ? 1 : 0);
        value.put("upload_type", aDetail.getUploadType());
        value.put("show_status", aDetail.getShowStatus());
        bResult = db.update(BACKUP_INFO_TABLE, value, sWhere, whereArgs) > 0;
        return bResult;
    }

    /**
     * Same delete rules as delDetails, applied to backup_infos.
     */
    public synchronized boolean delBackUpInfo(String path, boolean bFlag) {
        boolean bResult = false;
        if (path != null && !"".equals(path)) {
            db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
            String where = "path=?";
            String[] whereArgs = new String[] { path };
            if (bFlag) {
                where = "path=?";
                db.delete(BACKUP_INFO_TABLE, where, whereArgs);
                where = "path like ?";
                whereArgs = new String[] { path + "/%" };
            } else {
                ContentValues value = new ContentValues();
                value.putNull("object_path");
                value.putNull("thumbnail");
                value.put("exist", 0);
                db.update(BACKUP_INFO_TABLE, value, "object_path=?",
                        new String[] { path });
            }
            db.delete(BACKUP_INFO_TABLE, where, whereArgs);
            db.close();
            bResult = true;
        }
        return bResult;
    }

    /**
     * Id of the backup row with this path, or 0 when none; runs on the caller's open db.
     */
    private synchronized int queryExistInfo(String aPath) {
        String where = "path=?";
        int nID = 0;
        Cursor c = db.query(BACKUP_INFO_TABLE, new String[] { "id" }, where,
                new String[] { String.valueOf(aPath) }, null, null, null);
        try {
            nID = c.getCount();
            if (nID > 0) {
                c.moveToFirst();
                nID = c.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return nID;
    }

    /**
     * Pages through every backup row with no filter, ordered like queryDetailsByParentID. The
     * projection includes upload_type and show_status, so setDetail fills those two fields too;
     * setDetails still drops rows isSpecialID recognises.
     */
    public synchronized ArrayList<Details> queryAllBackUpExistInfo(int start,
            int count, boolean sort, String sequence) {
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        ArrayList<Details> DetailVector = new ArrayList<Details>();
        String limit = Integer.toString(start) + "," + Integer.toString(count);
        StringBuilder orderBy = new StringBuilder();
        orderBy.append("type desc");
        if (null != sequence) {
            orderBy.append(",");
            orderBy.append(sequence);
        }
        if (sort) {
            orderBy = new StringBuilder();
            orderBy.append("type desc");
            orderBy.append(", ");
            orderBy.append("sort asc");
            orderBy.append(", ");
            orderBy.append(sequence);
        }
        Cursor c = db
                .query(BACKUP_INFO_TABLE, new String[] { "id", "parent_id",
                        "path", "root", "hash", "version", "size", "icon",
                        "type", "is_delete", "mime_type", "thumbnail",
                        "exist", "status", "object_path", "latitude",
                        "longitude", "update_time", "thumb_exists", "sort",
                        "remark", "upload_type", "show_status" }, null, null,
                        null, null, orderBy.toString(), limit);
        try {
            int nRowCount = c.getCount();
            if (nRowCount > 0) {
                setDetails(DetailVector, c, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
            db.close();
        }

        return DetailVector;
    }

    /**
     * Same as the overload above, but selection is used verbatim as the WHERE clause with no bound
     * arguments; a null selection returns every row.
     */
    public synchronized ArrayList<Details> queryAllBackUpExistInfo(int start,
            int count, String selection, boolean sort, String sequence) {
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        ArrayList<Details> DetailVector = new ArrayList<Details>();

        String limit = Integer.toString(start) + "," + Integer.toString(count);
        StringBuilder orderBy = new StringBuilder();
        orderBy.append("type desc");
        if (null != sequence) {
            orderBy.append(",");
            orderBy.append(sequence);
        }
        if (sort) {
            orderBy = new StringBuilder();
            orderBy.append("type desc");
            orderBy.append(", ");
            orderBy.append("sort asc");
            orderBy.append(", ");
            orderBy.append(sequence);
        }
        Cursor c = db
                .query(BACKUP_INFO_TABLE, new String[] { "id", "parent_id",
                        "path", "root", "hash", "version", "size", "icon",
                        "type", "is_delete", "mime_type", "thumbnail",
                        "exist", "status", "object_path", "latitude",
                        "longitude", "update_time", "thumb_exists", "sort",
                        "remark", "upload_type", "show_status" }, selection,
                        null, null, null, orderBy.toString(), limit);
        try {
            int nRowCount = c.getCount();
            if (nRowCount > 0) {
                setDetails(DetailVector, c, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
            db.close();
        }

        return DetailVector;
    }

    /**
     * Id of the first backup row whose object_path equals the argument, or 0 when none.
     */
    public synchronized int queryBackUpExistInfo(String objectPath) {
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        String where = "object_path=?";
        int nID = 0;
        Cursor c = db.query(BACKUP_INFO_TABLE, new String[] { "id" }, where,
                new String[] { String.valueOf(objectPath) }, null, null, null);
        try {
            nID = c.getCount();
            if (nID > 0) {
                c.moveToFirst();
                nID = c.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
            db.close();
        }
        return nID;
    }

    public synchronized int queryBackUpExistInfo(String objectPath,
            int upload_type) {
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        // upload_type is an int placed straight into the clause while objectPath stays bound, e.g.
        // "object_path=? and upload_type=2".
        String where = "object_path=? and upload_type="
                + upload_type;
        int nID = 0;
        Cursor c = db.query(BACKUP_INFO_TABLE, new String[] { "id" }, where,
                new String[] { String.valueOf(objectPath) }, null, null, null);
        try {
            nID = c.getCount();
            if (nID > 0) {
                c.moveToFirst();
                nID = c.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
            db.close();
        }
        return nID;
    }

    /**
     * Returns the text stored under key, which is comma-joined for values written by the array
     * form of replaceBackUpMeta, or null when the key is absent.
     */
    public synchronized String getBackupMeta(String key) {
        String result = null;
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        String where = "meta_key = ?";
        String[] parameters = new String[] { key };
        Cursor c = db.query(BACKUP_META_TABLE, new String[] { "meta_value" },
                where, parameters, null, null, null);
        try {
            int nRowCount = c.getCount();
            if (nRowCount > 0) {
                c.moveToFirst();
                result = c.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
            db.close();
        }

        return result;
    }
}
