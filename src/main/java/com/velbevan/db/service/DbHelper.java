/*
 * Opens a SQLite database per login user and hands table creation and upgrades to the registered
 * TableSchema objects. getInstance keeps one helper and builds a new one when the application
 * context or the database name differs, closing the old helper first. SQLiteOpenHelper calls
 * onCreate for a new file and onUpgrade when the file's stored version is lower than DB_VERSION.
 * Both callbacks wrap the raw database once and walk SCHEMAS in list order.
 */
package com.velbevan.db.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.db.Database;
import com.velbevan.db.service.schema.BingReceiptTable;
import com.velbevan.db.service.schema.BingReplyTable;
import com.velbevan.db.service.schema.BingTable;
import com.velbevan.db.service.schema.DiscussionMemberTable;
import com.velbevan.db.service.schema.DiscussionTable;
import com.velbevan.db.service.schema.DropboxTable;
import com.velbevan.db.service.schema.MeetingGroupTable;
import com.velbevan.db.service.schema.EmployeeTable;
import com.velbevan.db.service.schema.OrgRelationshipTable;
import com.velbevan.db.service.schema.OrganizationTable;
import com.velbevan.db.service.schema.RelationshipTable;
import com.velbevan.db.service.schema.SchemaTable;
import com.velbevan.db.service.schema.TableSchema;
import com.velbevan.db.service.schema.UserTable;
import com.velbevan.db.service.schema.ChatMessageTable;
import com.velbevan.db.service.schema.DiscussionCategoryInfoTable;
import com.velbevan.db.service.schema.DiscussionCategoryRsTable;
import com.velbevan.db.service.schema.EmergencyMessageTable;
import com.velbevan.db.service.schema.FileDataTable;
import com.velbevan.db.service.schema.K9AccountTable;
import com.velbevan.db.service.schema.K9ContactsTable;
import com.velbevan.db.service.schema.SessionTable;
import com.velbevan.db.service.schema.P2PReceiptTable;
import com.velbevan.db.service.schema.UnreadBingTable;
import com.velbevan.db.service.schema.WatermarkTable;

import java.util.Arrays;
import java.util.List;

/**
 * The login user's SQLite database: each user who logs in on the phone has their own (the user id
 * before DB_NAME). Every table schema is registered in SCHEMAS; each creates its table on a fresh
 * database and upgrades it from older versions.
 */
public class DbHelper extends SQLiteOpenHelper {

    /**
     * The file name is the login user id, an underscore and this name; for example user id "u1"
     * gives "u1_atwork.db".
     */
    public static final String DB_NAME = "atwork.db";

    /** Schemas upgrade their tables by this number (the discussion category tables came with 19). */
    public static final int DB_VERSION = 21;

    /**
     * Create and upgrade run the schemas in this list order. A schema left out of this list never
     * gets its table created or upgraded.
     */
    static final List<TableSchema> SCHEMAS = Arrays.asList(
            new UserTable(),
            new EmployeeTable(),
            new OrganizationTable(),
            new OrgRelationshipTable(),
            new RelationshipTable(),
            new DiscussionTable(),
            new DiscussionMemberTable(),
            new SchemaTable(),
            new ChatMessageTable(),
            new SessionTable(),
            new EmergencyMessageTable(),
            new P2PReceiptTable(),
            new MeetingGroupTable(),
            new BingTable(),
            new BingReplyTable(),
            new UnreadBingTable(),
            new BingReceiptTable(),
            new DropboxTable(),
            new DiscussionCategoryInfoTable(),
            new DiscussionCategoryRsTable(),
            new K9AccountTable(),
            new K9ContactsTable(),
            new WatermarkTable(),
            new FileDataTable()
    );

    /**
     * The current helper; it is read and replaced only inside getInstance, which is static
     * synchronized and so holds the class lock.
     */
    private static DbHelper sInstance;

    private final Context mContext;

    /** One helper per application and login user; a new application instance or user opens its own. */
    public static synchronized DbHelper getInstance(Context context) {
        // Comparing application contexts means calls made with different Activity contexts of the
        // same app still reuse the helper.
        Context app = context.getApplicationContext();
        // A change of login user changes this name, so the next call opens that user's file.
        String name = LoginUserInfo.getInstance().getLoginUserId(app) + "_" + DB_NAME;
        if (null == sInstance || sInstance.mContext != app || !name.equals(sInstance.getDatabaseName())) {
            if (null != sInstance) {
                // Closing the helper also closes any database it opened earlier, so SQLiteDatabase
                // objects obtained before the switch stop working.
                sInstance.close();
            }
            sInstance = new DbHelper(app, name);
        }
        return sInstance;
    }

    private DbHelper(Context context, String name) {
        // A null cursor factory gives the default cursors. SQLiteOpenHelper compares DB_VERSION
        // with the version stored in the file to choose between onCreate and onUpgrade.
        super(context, name, null, DB_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Database database = new Database(db);
        for (TableSchema schema : SCHEMAS) {
            schema.onCreate(database);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every schema gets the same oldVersion and newVersion, for example 18 and 21, and must
        // pick the steps between them itself; nothing here skips a schema.
        Database database = new Database(db);
        for (TableSchema schema : SCHEMAS) {
            schema.onUpgrade(database, oldVersion, newVersion);
        }
    }
}
