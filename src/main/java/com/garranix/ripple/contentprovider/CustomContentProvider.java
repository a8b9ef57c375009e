/*
 * Exposes six SQLite tables (object, share, analytics, person, custom_label, service) through a
 * ContentProvider, keyed by content URIs under one authority. Each call matches its URI against a
 * shared static UriMatcher to pick a table and to decide whether it targets the whole table or one
 * row by numeric id. Queries first check the requested projection against a fixed column list for
 * that table. Inserts, updates and deletes notify observers of the URI they were called with, and
 * query cursors watch that same URI, so open cursors learn of writes made through the same URI.
 * All work goes through the helper created in onCreate, so the framework must call onCreate before
 * any other method.
 */
package com.garranix.ripple.contentprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import app.data.store.RippleDatabaseHelper;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Every CRUD method follows the same sequence: match the URI, choose the table name, run the
 * SQLite call, then notify or register for change notification on the caller's URI.
 */
public class CustomContentProvider extends ContentProvider {

    /**
     * Public collection URIs for callers. Each path matches one bare pattern registered in the
     * static block below. Appending a numeric id, for example OBJECT_URI plus "/5", selects the
     * single-row pattern instead.
     */
    public static final Uri OBJECT_URI = Uri.parse("content://com.garranix.ripple.contentprovider/object");
    public static final Uri SHARE_URI = Uri.parse("content://com.garranix.ripple.contentprovider/share");
    public static final Uri ANALYTICS_URI = Uri.parse("content://com.garranix.ripple.contentprovider/analytics");
    public static final Uri PERSON_URI = Uri.parse("content://com.garranix.ripple.contentprovider/person");
    /**
     * The URI path is "customlabel" without an underscore, but every method maps it to the SQLite
     * table "custom_label".
     */
    public static final Uri CUSTOM_LABEL_URI = Uri.parse("content://com.garranix.ripple.contentprovider/customlabel");
    public static final Uri SERVICE_URI = Uri.parse("content://com.garranix.ripple.contentprovider/service");

    /**
     * Match codes returned by sURIMatcher. The tens digit identifies the table and the units digit
     * tells whole table (0) from one row (1). For example, 40 is all of person and 41 is one
     * person row.
     */
    private static final int OBJECT = 10;
    private static final int SINGLE_OBJECT = 11;
    private static final int SHARE = 20;
    private static final int SINGLE_SHARE = 21;
    private static final int ANALYTICS = 30;
    private static final int SINGLE_ANALYTICS = 31;
    private static final int PERSON = 40;
    private static final int SINGLE_PERSON = 41;
    private static final int CUSTOM_LABEL = 50;
    private static final int SINGLE_CUSTOM_LABEL = 51;
    private static final int SERVICE = 60;
    private static final int SINGLE_SERVICE = 61;

    /**
     * Built with NO_MATCH, so any URI that fits no registered pattern matches as NO_MATCH. Every
     * CRUD switch sends that value to its default branch, which throws IllegalArgumentException.
     */
    public static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Each table registers two patterns. The bare path gives the table code, and the path
        // followed by "/#" gives the single-row code. UriMatcher's "#" accepts only a run of
        // digits, so "object/12" matches SINGLE_OBJECT while "object/abc" matches nothing.
        sURIMatcher.addURI("com.garranix.ripple.contentprovider", "object", OBJECT);
        sURIMatcher.addURI("com.garranix.ripple.contentprovider", "object/#", SINGLE_OBJECT);
        sURIMatcher.addURI("com.garranix.ripple.contentprovider", "share", SHARE);
        sURIMatcher.addURI("com.garranix.ripple.contentprovider", "share/#", SINGLE_SHARE);
        sURIMatcher.addURI("com.garranix.ripple.contentprovider", "analytics", ANALYTICS);
        sURIMatcher.addURI("com.garranix.ripple.contentprovider", "analytics/#", SINGLE_ANALYTICS);
        sURIMatcher.addURI("com.garranix.ripple.contentprovider", "person", PERSON);
        sURIMatcher.addURI("com.garranix.ripple.contentprovider", "person/#", SINGLE_PERSON);
        sURIMatcher.addURI("com.garranix.ripple.contentprovider", "customlabel", CUSTOM_LABEL);
        sURIMatcher.addURI("com.garranix.ripple.contentprovider", "customlabel/#", SINGLE_CUSTOM_LABEL);
        sURIMatcher.addURI("com.garranix.ripple.contentprovider", "service", SERVICE);
        sURIMatcher.addURI("com.garranix.ripple.contentprovider", "service/#", SINGLE_SERVICE);
    }

    /**
     * Assigned only in onCreate. insert, query, update and delete all call getWritableDatabase on
     * it, so they depend on onCreate having run first.
     */
    public RippleDatabaseHelper database;

    @Override
    public boolean onCreate() {
        // Only the helper object is built here. The SQLite database is opened on the first
        // getWritableDatabase call made by a CRUD method.
        this.database = new RippleDatabaseHelper(this.getContext());
        return false;
    }

    @Override
    public Uri insert(Uri uri, ContentValues value) {
        // Only the six collection codes are accepted. A single-row URI such as "person/3" falls to
        // the default branch and throws, because a new row's id comes from the database and not
        // from the URI.
        int uriType = sURIMatcher.match(uri);
        // The database is opened before the URI is checked, so an unknown URI still opens the
        // database before the exception is thrown.
        SQLiteDatabase sqlDB = this.database.getWritableDatabase();
        long id;
        String tableName;
        switch (uriType) {
            case OBJECT:
                tableName = "object";
                break;
            case SHARE:
                tableName = "share";
                break;
            case ANALYTICS:
                tableName = "analytics";
                break;
            case PERSON:
                tableName = "person";
                break;
            case CUSTOM_LABEL:
                tableName = "custom_label";
                break;
            case SERVICE:
                tableName = "service";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // The ContentValues go straight to SQLiteDatabase.insert. It returns the new row id, or -1
        // if the insert fails.
        id = sqlDB.insert(tableName, null, value);
        // Observers of the collection URI are notified with no ContentObserver to skip. This is
        // how cursors returned by query for the same URI learn about the new row.
        getContext().getContentResolver().notifyChange(uri, null);
        // The returned URI is the request URI with the new id appended. For example, inserting
        // through PERSON_URI and getting id 7 returns ".../person/7", which matches SINGLE_PERSON
        // for later query, update or delete calls.
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String tableName;
        // Use the SQLiteQueryBuilder to easily query from only one table
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        // A query accepts both collection and single-row URIs. In each case the projection is
        // validated first, then the table is set, and for single-row codes an "_id=" restriction
        // is added to the builder.
        int uriType = sURIMatcher.match(uri);
        switch (uriType) {
            case SINGLE_OBJECT:
                // The projection is checked before anything is run. A null projection passes and
                // returns every column, while an unlisted column name throws
                // IllegalArgumentException before the database is touched.
                this.checkColumnsOfTableObject(projection);
                // For single-row URIs the numeric last path segment goes into the builder's WHERE
                // through appendWhere. The caller's selection is added later when the query runs.
                queryBuilder.setTables("object");
                // Add _id to our query builder
                queryBuilder.appendWhere("_id="
                        + uri.getLastPathSegment());
                break;
            case OBJECT:
                this.checkColumnsOfTableObject(projection);
                // Set the table
                tableName = "object";
                queryBuilder.setTables(tableName);
                break;
            case SINGLE_SHARE:
                this.checkColumnsOfTableShare(projection);
                queryBuilder.setTables("share");
                // Add _id to our query builder
                queryBuilder.appendWhere("_id="
                        + uri.getLastPathSegment());
                break;

            case SHARE:
                this.checkColumnsOfTableShare(projection);
                // Set the table
                tableName = "share";
                queryBuilder.setTables(tableName);
                break;
            case SINGLE_ANALYTICS:
                this.checkColumnsOfTableAnalytics(projection);
                queryBuilder.setTables("analytics");
                queryBuilder.appendWhere("_id="
                        + uri.getLastPathSegment());
                break;
            case ANALYTICS:
                this.checkColumnsOfTableAnalytics(projection);
                tableName = "analytics";
                queryBuilder.setTables(tableName);
                break;

            case SINGLE_PERSON:
                this.checkColumnsOfTablePerson(projection);
                queryBuilder.setTables("person");
                // Add _id to our query builder
                queryBuilder.appendWhere("_id="
                        + uri.getLastPathSegment());
                break;
            case PERSON:
                this.checkColumnsOfTablePerson(projection);
                // Set the table
                tableName = "person";
                queryBuilder.setTables(tableName);
                break;

            case SINGLE_CUSTOM_LABEL:
                this.checkColumnsOfTableCustomLabel(projection);
                // Set the table
                queryBuilder.setTables("custom_label");
                // Add _id to our query builder
                queryBuilder.appendWhere("_id="
                        + uri.getLastPathSegment());
                break;
            case CUSTOM_LABEL:
                this.checkColumnsOfTableCustomLabel(projection);
                // Set the table
                tableName = "custom_label";
                queryBuilder.setTables(tableName);
                break;

            case SINGLE_SERVICE:
                this.checkColumnsOfTableService(projection);
                queryBuilder.setTables("service");
                // Add _id to our query builder
                queryBuilder.appendWhere("_id="
                        + uri.getLastPathSegment());
                break;
            case SERVICE:
                this.checkColumnsOfTableService(projection);
                tableName = "service";
                queryBuilder.setTables(tableName);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Execute the query
        SQLiteDatabase sqLiteDatabase = this.database.getWritableDatabase();
        // The builder joins the appended "_id=" clause and the caller's selection with AND. For
        // example, ".../share/4" with selection "type=?" runs roughly "WHERE _id=4 AND (type=?)".
        // The group-by and having arguments are always null here.
        Cursor cursor = queryBuilder.query(sqLiteDatabase, projection, selection,
                selectionArgs, null, null, sortOrder);
        // Observe the notification
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        // The cursor's notification URI is the exact request URI, so it refreshes on notifyChange
        // calls made for that URI by insert, update or delete.
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String tableName;
        int rowsUpdated;
        // Collection codes pass the caller's selection and arguments straight to update. A null or
        // empty selection therefore updates every row in the table. Single-row codes add an "_id="
        // condition built from the URI.
        int uriType = sURIMatcher.match(uri);
        SQLiteDatabase sqlDB = database.getWritableDatabase();
        switch (uriType) {
            // The six collection branches differ only in the table name. Each returns the number
            // of rows SQLiteDatabase.update changed.
            case OBJECT:
                tableName = "object";
                rowsUpdated = sqlDB.update(tableName,
                        values,
                        selection,
                        selectionArgs);
                break;
            case SHARE:
                tableName = "share";
                rowsUpdated = sqlDB.update(tableName,
                        values,
                        selection,
                        selectionArgs);
                break;
            case ANALYTICS:
                tableName = "analytics";
                rowsUpdated = sqlDB.update(tableName,
                        values,
                        selection,
                        selectionArgs);
                break;
            case SERVICE:
                tableName = "service";
                rowsUpdated = sqlDB.update(tableName,
                        values,
                        selection,
                        selectionArgs);
                break;
            case PERSON:
                tableName = "person";
                rowsUpdated = sqlDB.update(tableName,
                        values,
                        selection,
                        selectionArgs);
                break;
            case CUSTOM_LABEL:
                tableName = "custom_label";
                rowsUpdated = sqlDB.update(tableName,
                        values,
                        selection,
                        selectionArgs);
                break;

            // The single-row branches all use the same pattern. The id comes from the last path
            // segment, which the "#" pattern guarantees is made of digits.
            case SINGLE_SERVICE:
                tableName = "service";
                String idS = uri.getLastPathSegment();
                // When no selection is given, only the id condition is used and selectionArgs is
                // passed as null. Any arguments the caller supplied are ignored in that case.
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = sqlDB.update(tableName,
                            values,
                            "_id=" + idS,
                            null);
                } else {
                    // A caller selection is added after "_id=N and " by plain string joining, with
                    // no parentheses around it. For example, id 5 with selection "is_active=?"
                    // gives "_id=5 and is_active=?". A selection containing OR is grouped by SQL
                    // precedence, not as one unit.
                    rowsUpdated = sqlDB.update(tableName,
                            values,
                            "_id=" + idS
                                    + " and "
                                    + selection,
                            selectionArgs);
                }
                break;
            // Same id-plus-selection logic as the service branch above, applied to the object
            // table.
            case SINGLE_OBJECT:
                tableName = "object";
                String id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = sqlDB.update(tableName,
                            values,
                            "_id=" + id,
                            null);
                } else {
                    rowsUpdated = sqlDB.update(tableName,
                            values,
                            "_id=" + id
                                    + " and "
                                    + selection,
                            selectionArgs);
                }
                break;
            // Same id-plus-selection logic, applied to the share table.
            case SINGLE_SHARE:
                tableName = "share";
                String idV = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = sqlDB.update(tableName,
                            values,
                            "_id=" + idV,
                            null);
                } else {
                    rowsUpdated = sqlDB.update(tableName,
                            values,
                            "_id=" + idV
                                    + " and "
                                    + selection,
                            selectionArgs);
                }
                break;
            // Same id-plus-selection logic, applied to the analytics table.
            case SINGLE_ANALYTICS:
                tableName = "analytics";
                String idV3 = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = sqlDB.update(tableName,
                            values,
                            "_id=" + idV3,
                            null);
                } else {
                    rowsUpdated = sqlDB.update(tableName,
                            values,
                            "_id=" + idV3
                                    + " and "
                                    + selection,
                            selectionArgs);
                }
                break;
            // Same id-plus-selection logic, applied to the person table.
            case SINGLE_PERSON:
                tableName = "person";
                String idV4 = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = sqlDB.update(tableName,
                            values,
                            "_id=" + idV4,
                            null);
                } else {
                    rowsUpdated = sqlDB.update(tableName,
                            values,
                            "_id=" + idV4
                                    + " and "
                                    + selection,
                            selectionArgs);
                }
                break;
            // Same id-plus-selection logic, applied to the custom_label table. The table name uses
            // an underscore although the URI path does not.
            case SINGLE_CUSTOM_LABEL:
                tableName = "custom_label";
                String idV5 = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = sqlDB.update(tableName,
                            values,
                            "_id=" + idV5,
                            null);
                } else {
                    rowsUpdated = sqlDB.update(tableName,
                            values,
                            "_id=" + idV5
                                    + " and "
                                    + selection,
                            selectionArgs);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Notification happens even when rowsUpdated is 0. It targets the caller's URI, so cursors
        // on the collection URI are not told about an update made through a single-row URI.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsUpdated;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int rowsDeleted;
        String tableName;
        // Delete follows update's URI handling. It adds one extra case: a collection delete with
        // both selection and selectionArgs null also drops and recreates that table.
        int uriType = sURIMatcher.match(uri);
        SQLiteDatabase sqlDB = this.database.getWritableDatabase();
        switch (uriType) {
            // Each collection branch deletes first and records the count. Only then does it check
            // for the unfiltered case, so the returned value is the count from this delete call
            // and not anything from the drop.
            case OBJECT:
                tableName = "object";
                rowsDeleted = sqlDB.delete(tableName, selection, selectionArgs);
                // The reset runs only when both selection and selectionArgs are null. An
                // empty-string selection, or a null selection with non-null arguments, deletes
                // rows but keeps the table.
                if (selection == null && selectionArgs == null) {
                    // executes this line when delete all records without any filter..
                    sqlDB.execSQL("DROP TABLE IF EXISTS object");
                    // This statement fixes the object table's columns after a reset. A column
                    // added here can be queried by name only after it is also added to
                    // checkColumnsOfTableObject, because query validates projections against that
                    // list.
                    sqlDB.execSQL("create table if not exists object(_id integer primary key autoincrement, start_version_id text default '', curr_version_id text default '', link_post_ver_id text default '',is_seen integer default 0, type integer default 1, owner integer default 0, author text not null, label text not null, url text, title text not null, content text not null, color text, priority text, note_type text default 'local', share_location_set integer default 0, share_latitude double, share_longitude double, share_location_type integer default -1, share_time_set integer default 0, share_time text, ttl_set integer default 0, ttl_time text, reply_to_set integer default 0, reply_to text, reply_group_set integer default 0, reply_group text, call_back_set integer default 0, call_back text, report_group_set integer default 0, report_group text, vote_version_id text default '', vote_details text default '', my_vote integer default 0, owner_curr_rating text default '', my_reply_details text default '', owner_dist_display_min integer default 0, post_range integer default 0, custom_label_set integer default 0, custom_label_unique_id text default '', custom_label_name text default '', custom_label_type integer default 0, custom_label_author_role integer default 0, custom_label_admins text default '', custom_label_rating text default '', creation_time text default '', last_update_time text default '', last_activity_time text default '' );");
                }
                break;
            case SHARE:
                tableName = "share";
                rowsDeleted = sqlDB.delete(tableName, selection, selectionArgs);

                // Same reset rule for share. A later unfiltered object delete does not touch share
                // rows, even though share.object_id references object(_id).
                if (selection == null && selectionArgs == null) {
                    // executes this line when delete all records without any filter..
                    sqlDB.execSQL("DROP TABLE IF EXISTS share");
                    // The recreated share table declares a foreign key on object_id pointing to
                    // object(_id). Its column list matches the one in checkColumnsOfTableShare.
                    sqlDB.execSQL("create table if not exists share(_id integer primary key autoincrement, type integer not null, key_path text not null, ver_unique_id text not null, object_id integer not null,  FOREIGN KEY (object_id) REFERENCES object(_id));");
                }
                break;
            case ANALYTICS:
                tableName = "analytics";
                rowsDeleted = sqlDB.delete(tableName, selection, selectionArgs);

                if (selection == null && selectionArgs == null) {
                    // executes this line when delete all records without any filter..
                    sqlDB.execSQL("DROP TABLE IF EXISTS analytics");
                    // The two reply_to_across and reply_group_across pairs default to
                    // colon-separated runs of zeros. The week variants hold seven zeros, and the
                    // day variants hold a longer run.
                    sqlDB.execSQL("create table if not exists analytics(_id integer primary key autoincrement, start_version_id text default '', curr_version_id text default '', reply_version_id text default '', is_owner integer default 0, is_active integer default 0, epoch_month integer default 0, epoch_hour integer default 0, labels text default '', distance integer default 0, share_latitude double, share_longitude double, reply_to_count integer default 0, reply_to_across_day text default '0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0', reply_to_across_week text default '0:0:0:0:0:0:0', reply_group_count integer default 0, reply_group_across_day text default '0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0', reply_group_across_week text default '0:0:0:0:0:0:0' );");
                }
                break;
            case PERSON:
                tableName = "person";
                rowsDeleted = sqlDB.delete(tableName, selection, selectionArgs);

                if (selection == null && selectionArgs == null) {
                    // executes this line when delete all records without any filter..
                    sqlDB.execSQL("DROP TABLE IF EXISTS person");
                    // The recreated person table requires unique_id, rating and stats (not null).
                    // my_vote and last_update_time have defaults.
                    sqlDB.execSQL("create table if not exists person(_id integer primary key autoincrement, unique_id text not null, rating text not null, my_vote integer default 0, stats text not null, last_update_time text default '' );");
                }
                break;
            case CUSTOM_LABEL:
                tableName = "custom_label";
                rowsDeleted = sqlDB.delete(tableName, selection, selectionArgs);

                if (selection == null && selectionArgs == null) {
                    // executes this line when delete all records without any filter..
                    sqlDB.execSQL("DROP TABLE IF EXISTS custom_label");
                    // The recreated custom_label table gives every column a default, so an insert
                    // with empty ContentValues still yields a full row. ttl_hours defaults to 12
                    // and user_role to 3.
                    sqlDB.execSQL("create table if not exists custom_label(_id integer primary key autoincrement, unique_id text default '', name text default '', type integer default 1, admins text default '', members text default '', moderators text default '', moderator_name text default 'moderator', curr_rating text default '', assist_message text default '', assist_is_set integer default 0, safe_message text default '', safe_is_set integer default 0, send_message_roles text default '', ttl_hours integer default 12, user_role integer default 3 );");
                }
                break;
            case SERVICE:
                tableName = "service";
                rowsDeleted = sqlDB.delete(tableName, selection, selectionArgs);

                if (selection == null && selectionArgs == null) {
                    // executes this line when delete all records without any filter..
                    sqlDB.execSQL("DROP TABLE IF EXISTS service");
                    // The recreated service table requires author, label, title, cost and
                    // description (not null). These five must be present in ContentValues on
                    // insert.
                    sqlDB.execSQL("create table if not exists service(_id integer primary key autoincrement, start_version_id text default '', curr_version_id text default '', is_active integer default 1, type integer default 1, owner integer default 0, author text not null, label text not null, url text, title text not null, cost text not null, description text not null, reply_to_set integer default 0, reply_to text, review_group_set integer default 0, review_group text, vote_version_id text default '', vote_details text default '', owner_curr_rating text default '', creation_time text default '', last_update_time text default '', last_activity_time text default '' );");
                }
                break;
            // Single-row deletes never drop a table. They build the same "_id=N" or "_id=N and
            // selection" clause as update, for example ".../service/9" with no selection deletes
            // only row 9.
            case SINGLE_SERVICE:
                tableName = "service";
                String idS = uri.getLastPathSegment();

                // An empty selection means the id alone decides, and selectionArgs is passed as
                // null, so any supplied arguments are ignored.
                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = sqlDB.delete(tableName,
                            "_id=" + idS,
                            null);

                } else {

                    // The caller's selection is appended without parentheses, exactly as in
                    // update, so operator precedence applies across the id clause and the
                    // selection.
                    rowsDeleted = sqlDB.delete(tableName,
                            "_id=" + idS
                                    + " and " + selection,
                            selectionArgs);
                }
                break;
            // Same id-plus-selection deletion, applied to the object table.
            case SINGLE_OBJECT:
                tableName = "object";
                String id = uri.getLastPathSegment();

                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = sqlDB.delete(tableName,
                            "_id=" + id,
                            null);

                } else {

                    rowsDeleted = sqlDB.delete(tableName,
                            "_id=" + id
                                    + " and " + selection,
                            selectionArgs);
                }
                break;
            case SINGLE_SHARE:
                tableName = "share";
                String idV = uri.getLastPathSegment();

                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = sqlDB.delete(tableName,
                            "_id=" + idV,
                            null);

                } else {

                    rowsDeleted = sqlDB.delete(tableName,
                            "_id=" + idV
                                    + " and " + selection,
                            selectionArgs);
                }
                break;
            case SINGLE_ANALYTICS:
                tableName = "analytics";
                String idV3 = uri.getLastPathSegment();

                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = sqlDB.delete(tableName,
                            "_id=" + idV3,
                            null);

                } else {

                    rowsDeleted = sqlDB.delete(tableName,
                            "_id=" + idV3
                                    + " and " + selection,
                            selectionArgs);
                }
                break;
            case SINGLE_PERSON:
                tableName = "person";
                String idV4 = uri.getLastPathSegment();

                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = sqlDB.delete(tableName,
                            "_id=" + idV4,
                            null);

                } else {

                    rowsDeleted = sqlDB.delete(tableName,
                            "_id=" + idV4
                                    + " and " + selection,
                            selectionArgs);
                }
                break;
            case SINGLE_CUSTOM_LABEL:
                tableName = "custom_label";
                String idV5 = uri.getLastPathSegment();

                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = sqlDB.delete(tableName,
                            "_id=" + idV5,
                            null);

                } else {

                    rowsDeleted = sqlDB.delete(tableName,
                            "_id=" + idV5
                                    + " and " + selection,
                            selectionArgs);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Notification uses the caller's URI for every branch, including after a drop-and-recreate
        // reset. It runs even when nothing was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        // For a reset, this is the count from the delete made before the drop. For a single row
        // with a matching id, it is normally 1, or 0 if the id is absent or the extra selection
        // excludes it.
        return rowsDeleted;
    }

    /**
     * Called only from query, for both the object collection URI and the single-object URI. It
     * returns normally when the projection is null or lists only known columns, and throws
     * IllegalArgumentException otherwise.
     */
    public final void checkColumnsOfTableObject(String[] projection) {
        String[] available = {"_id",
                "start_version_id",
                "curr_version_id",
                "link_post_ver_id",
                "is_seen",
                "type",
                "owner",
                "author",
                "label",
                "url",
                "title",
                "content",
                "color",
                "priority",
                "note_type",

                "share_location_set",
                "share_latitude",
                "share_longitude",
                "share_location_type",

                "share_time_set",
                "share_time",

                "ttl_set",
                "ttl_time",

                "reply_to_set",
                "reply_to",
                "reply_group_set",
                "reply_group",
                "report_group_set",
                "report_group",

                "call_back_set",
                "call_back",

                "vote_version_id",
                "vote_details",
                "my_vote",
                "owner_curr_rating",
                "my_reply_details",
                "owner_dist_display_min",
                "post_range",

                "custom_label_set",
                "custom_label_unique_id",
                "custom_label_name",
                "custom_label_type",
                "custom_label_author_role",
                "custom_label_admins",
                "custom_label_rating",

                "creation_time",
                "last_update_time",
                "last_activity_time"
        };
        // A null projection skips the check, since the query then returns every column. An empty
        // array also passes, because containsAll on an empty set is always true.
        if (projection != null) {
            // Both arrays become sets on every call, so duplicate names in the projection are
            // harmless. For example, {"_id","title","_id"} passes, while {"_id","foo"} throws
            // because "foo" is not listed.
            HashSet<String> requestedColumns = new HashSet<String>(Arrays.asList(projection));
            HashSet<String> availableColumns = new HashSet<String>(Arrays.asList(available));
            // Check if all columns which are requested are available
            if (!availableColumns.containsAll(requestedColumns)) {
                throw new IllegalArgumentException("Unknown columns in projection");
            }
        }
    }

    /**
     * Allowed query columns for person, with the same null and empty handling as the object check.
     * This list matches the columns in the recreate statement used by delete.
     */
    public final void checkColumnsOfTablePerson(String[] projection) {
        String[] available = {
                "_id",
                "unique_id",
                "rating",
                "my_vote",
                "stats",
                "last_update_time"
        };
        if (projection != null) {
            HashSet<String> requestedColumns = new HashSet<String>(Arrays.asList(projection));
            HashSet<String> availableColumns = new HashSet<String>(Arrays.asList(available));
            // Check if all columns which are requested are available
            if (!availableColumns.containsAll(requestedColumns)) {
                throw new IllegalArgumentException("Unknown columns in projection");
            }
        }
    }

    /**
     * Allowed query columns for custom_label, with the same set-based rule. A name's case must
     * match exactly, because HashSet comparison is case-sensitive.
     */
    public final void checkColumnsOfTableCustomLabel(String[] projection) {
        String[] available = {
                "_id",
                "unique_id",
                "name",
                "type",
                "admins",
                "members",
                "moderators",
                "moderator_name",
                "curr_rating",

                "assist_message",
                "assist_is_set",
                "safe_message",
                "safe_is_set",
                "send_message_roles",

                "ttl_hours",
                "user_role"
        };
        if (projection != null) {
            HashSet<String> requestedColumns = new HashSet<String>(Arrays.asList(projection));
            HashSet<String> availableColumns = new HashSet<String>(Arrays.asList(available));
            // Check if all columns which are requested are available
            if (!availableColumns.containsAll(requestedColumns)) {
                throw new IllegalArgumentException("Unknown columns in projection");
            }
        }
    }

    /**
     * Allowed query columns for analytics. The trailing comma after the last entry is valid Java
     * array syntax and adds no element.
     */
    public final void checkColumnsOfTableAnalytics(String[] projection) {
        String[] available = {
                "_id",
                "start_version_id",
                "curr_version_id",
                "reply_version_id",
                "is_owner",
                "is_active",
                "epoch_month",
                "epoch_hour",
                "labels",

                "distance",
                "share_latitude",
                "share_longitude",

                "reply_to_count",
                "reply_to_across_day",
                "reply_to_across_week",
                "reply_group_count",
                "reply_group_across_day",
                "reply_group_across_week",
        };
        if (projection != null) {
            HashSet<String> requestedColumns = new HashSet<String>(Arrays.asList(projection));
            HashSet<String> availableColumns = new HashSet<String>(Arrays.asList(available));
            // Check if all columns which are requested are available
            if (!availableColumns.containsAll(requestedColumns)) {
                throw new IllegalArgumentException("Unknown columns in projection");
            }
        }
    }

    /**
     * Allowed query columns for share: the id, type, key_path, ver_unique_id and object_id columns
     * from its recreate statement.
     */
    public final void checkColumnsOfTableShare(String[] projection) {
        String[] available = {
                "_id",
                "type",
                "key_path",
                "ver_unique_id",
                "object_id"
        };
        if (projection != null) {
            HashSet<String> requestedColumns = new HashSet<String>(Arrays.asList(projection));
            HashSet<String> availableColumns = new HashSet<String>(Arrays.asList(available));
            // Check if all columns which are requested are available
            if (!availableColumns.containsAll(requestedColumns)) {
                throw new IllegalArgumentException("Unknown columns in projection");
            }
        }
    }

    /**
     * Allowed query columns for service, with the same null, empty and duplicate handling as the
     * other checks.
     */
    public final void checkColumnsOfTableService(String[] projection) {
        String[] available = {
                "_id",

                "start_version_id",
                "curr_version_id",
                "is_active",
                "type",
                "owner",

                "author",
                "label",
                "url",
                "title",
                "cost",
                "description",

                "reply_to_set",
                "reply_to",
                "review_group_set",
                "review_group",

                "vote_version_id",
                "vote_details",
                "owner_curr_rating",

                "creation_time",
                "last_update_time",
                "last_activity_time"
        };
        if (projection != null) {
            HashSet<String> requestedColumns = new HashSet<String>(Arrays.asList(projection));
            HashSet<String> availableColumns = new HashSet<String>(Arrays.asList(available));
            // Check if all columns which are requested are available
            // if not throws exception for unknown column
            if (!availableColumns.containsAll(requestedColumns)) {
                throw new IllegalArgumentException("Unknown columns in projection");
            }
        }
    }

    /**
     * Returns null for every URI, including matched ones, so callers get no MIME type from this
     * provider.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }
}
