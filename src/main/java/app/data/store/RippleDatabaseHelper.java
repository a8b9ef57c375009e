/*
 * Opens a local SQLite database file through the Android SQLiteOpenHelper lifecycle and defines
 * its schema at version 13. On a fresh install the framework calls onCreate, which builds six
 * tables: object, share (whose object_id refers to object rows), analytics, person, custom_label
 * and service. When a file with an older stored version is opened, onUpgrade runs six independent
 * switches on that old version, one per table group. Each switch uses case fall-through so that
 * every step from the old version onward runs in order. A step either adds missing columns, found
 * by reading a cursor's column names, or drops and rebuilds a table, which discards its rows.
 */
package app.data.store;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Callers reach the database through the inherited getWritableDatabase or getReadableDatabase; the
 * first such call triggers onCreate or onUpgrade as needed.
 */
public class RippleDatabaseHelper extends SQLiteOpenHelper {
  /**
   * The framework compares the version passed here with the one stored in the file. Raising it
   * makes onUpgrade run with the stored value as oldVersion, and every switch there acts only on
   * the old values it lists as cases.
   */
  public RippleDatabaseHelper(Context context) {
   // Passing null as the third argument selects the default cursor factory.
   super(
     context,//application context
     "rippletable.db",// Name of the database
     null,
     13 // Database version
   );
  }

  /**
   * Every CREATE here uses "if not exists", so a table already present in the file keeps its
   * layout and rows. The object definition is repeated word for word in onUpgrade's rebuild steps.
   * A column added here must also appear there, or as an ALTER step, so that upgraded and fresh
   * databases end with the same columns.
   */
  @Override
  public void onCreate(SQLiteDatabase sqLiteDatabase) {
   // Called when the database is first created
   sqLiteDatabase.execSQL("create table if not exists object(_id integer primary key autoincrement, "
     + "start_version_id text default '', curr_version_id text default '', link_post_ver_id text default '',is_seen integer default 0, type integer default 1, owner integer default 0, author text not null, label text not null, url text, title text not null, "
     + "content text not null, color text, priority text, note_type text default 'local', "
     + "share_location_set integer default 0, share_latitude double, share_longitude double, share_location_type integer default -1, share_time_set integer default 0, share_time text, "
     + "ttl_set integer default 0, ttl_time text, reply_to_set integer default 0, reply_to text, reply_group_set integer default 0, reply_group text, call_back_set integer default 0, call_back text, report_group_set integer default 0, report_group text, "
     + "vote_version_id text default '', vote_details text default '', my_vote integer default 0, owner_curr_rating text default '', my_reply_details text default '', owner_dist_display_min integer default 0, post_range integer default 0, "
     + "custom_label_set integer default 0, custom_label_unique_id text default '', custom_label_name text default '', custom_label_type integer default 0, custom_label_author_role integer default 0, custom_label_admins text default '', custom_label_rating text default '', "
     + "creation_time text default '', last_update_time text default '', last_activity_time text default '' );");

   // share rows point at object._id through object_id; object is created first, so the referenced
   // table exists when this statement runs.
   sqLiteDatabase.execSQL("create table if not exists share(_id integer primary key autoincrement, type integer not null, key_path text not null, ver_unique_id text not null, object_id integer not null, " +
     " FOREIGN KEY (object_id) REFERENCES object(_id));");

   // The reply_*_across_day and reply_*_across_week columns default to colon-separated strings of
   // zeros, seven fields for the week columns. A new row therefore starts with every field at zero
   // without the caller supplying it.
   sqLiteDatabase.execSQL("create table if not exists analytics(_id integer primary key autoincrement, "
           + "start_version_id text default '', curr_version_id text default '', reply_version_id text default '', is_owner integer default 0, is_active integer default 0, epoch_month integer default 0, epoch_hour integer default 0, "
           + "labels text default '', distance integer default 0, share_latitude double, share_longitude double, "
           + "reply_to_count integer default 0, reply_to_across_day text default '0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0', reply_to_across_week text default '0:0:0:0:0:0:0', "
           + "reply_group_count integer default 0, reply_group_across_day text default '0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0', reply_group_across_week text default '0:0:0:0:0:0:0' );");

   // person requires unique_id, rating and stats on insert; the schema puts no uniqueness
   // constraint on unique_id, so duplicate values are accepted.
   sqLiteDatabase.execSQL("create table if not exists person(_id integer primary key autoincrement, "
           + "unique_id text not null, rating text not null, my_vote integer default 0, stats text not null, last_update_time text default '' );");

   // Every custom_label column has a default, so an insert that supplies no values still succeeds;
   // moderator_name falls back to 'moderator', ttl_hours to 12 and user_role to 3.
   sqLiteDatabase.execSQL("create table if not exists custom_label(_id integer primary key autoincrement, "
           + "unique_id text default '', name text default '', type integer default 1, admins text default '', members text default '', moderators text default '', moderator_name text default 'moderator', "
           + "curr_rating text default '', assist_message text default '', assist_is_set integer default 0, safe_message text default '', safe_is_set integer default 0, send_message_roles text default '', ttl_hours integer default 12, "
           + "user_role integer default 3 );");

   // service shares several column names with object (version ids, author, label, votes,
   // timestamps) and adds cost and description as required text and is_active defaulting to 1.
   sqLiteDatabase.execSQL("create table if not exists service(_id integer primary key autoincrement, "
           + "start_version_id text default '', curr_version_id text default '', is_active integer default 1, type integer default 1, owner integer default 0, author text not null, label text not null, url text, title text not null, "
           + "cost text not null, description text not null, reply_to_set integer default 0, reply_to text, review_group_set integer default 0, review_group text, "
           + "vote_version_id text default '', vote_details text default '', owner_curr_rating text default '', "
           + "creation_time text default '', last_update_time text default '', last_activity_time text default '' );");

  }

  /**
   * The six if/switch blocks below run one after another, each for one table group, and all switch
   * on the same oldVersion. An old version enters each switch at its own case and falls through
   * every later step of that switch. Example: from 7, the object switch adds link_post_ver_id and
   * is_seen, rebuilds object at case 8, then checks the call_back columns, which the rebuilt table
   * already has. The framework runs this method inside a transaction, so an exception rolls back
   * every step and leaves the stored version unchanged.
   */
  @Override
  public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {


   // SQLiteOpenHelper calls onUpgrade only when the stored version is lower, so on framework calls
   // this guard and the five copies below hold; a direct call with equal or lower versions does
   // nothing.
   if (newVersion > oldVersion) {
    // object group. Every old version up to 8 ends with object rebuilt empty at case 8; only
    // versions 9 through 12 keep their rows and just gain the call_back columns.
    switch (oldVersion) {
     case 1:
      // SELECT * is used only to read column names. A cursor reports its columns even when the
      // table has no rows, and getColumnIndex returns -1 for a name not among them. Each ALTER
      // below is therefore skipped when the column already exists, which keeps SQLite from
      // rejecting it as a duplicate column.
      Cursor cursorCheckColumn1 = sqLiteDatabase.rawQuery("SELECT * FROM object", null);
      if (cursorCheckColumn1 != null) {
       if (cursorCheckColumn1.getColumnIndex("vote_version_id") < 0) {
        sqLiteDatabase.execSQL("ALTER TABLE object ADD COLUMN vote_version_id text default ''");
       }

       if (cursorCheckColumn1.getColumnIndex("vote_details") < 0) {
        sqLiteDatabase.execSQL("ALTER TABLE object ADD COLUMN vote_details text default ''");
       }

       if (cursorCheckColumn1.getColumnIndex("my_vote") < 0) {
        sqLiteDatabase.execSQL("ALTER TABLE object ADD COLUMN my_vote integer default 0");
       }

       if (cursorCheckColumn1.getColumnIndex("owner_curr_rating") < 0) {
        sqLiteDatabase.execSQL("ALTER TABLE object ADD COLUMN owner_curr_rating text default ''");
       }

       if (cursorCheckColumn1.getColumnIndex("owner_dist_display_min") < 0) {
        sqLiteDatabase.execSQL("ALTER TABLE object ADD COLUMN owner_dist_display_min integer default 0");
       }

       if (cursorCheckColumn1.getColumnIndex("post_range") < 0) {
        sqLiteDatabase.execSQL("ALTER TABLE object ADD COLUMN post_range integer default 0");
       }

       // Each case closes its cursor before falling into the next case, which opens a fresh one,
       // so at most one cursor on object is open at a time.
       cursorCheckColumn1.close();
      }
     // With no break above, version 1 continues here, and version 2 enters here directly.
     case 2:
      Cursor cursorCheckColumn2 = sqLiteDatabase.rawQuery("SELECT * FROM object", null);
      if (cursorCheckColumn2 != null) {
       if (cursorCheckColumn2.getColumnIndex("my_reply_details") < 0) {
        sqLiteDatabase.execSQL("ALTER TABLE object ADD COLUMN my_reply_details text default ''");
       }

       cursorCheckColumn2.close();
      }
     // share_location_type defaults to -1, here and in the full schema, while the other integer
     // columns added in this switch default to 0.
     case 3:
      Cursor cursorCheckColumn3 = sqLiteDatabase.rawQuery("SELECT * FROM object", null);
      if (cursorCheckColumn3 != null) {
       if (cursorCheckColumn3.getColumnIndex("share_location_type") < 0) {
        sqLiteDatabase.execSQL("ALTER TABLE object ADD COLUMN share_location_type integer default -1");
       }

       cursorCheckColumn3.close();
      }
     // Versions 4, 5 and 6 enter at this shared step. The nine custom_label and report_group
     // columns are added if missing, and then the table is dropped, so object leaves this step
     // with no rows and the full current column set, whatever it held before.
     case 4:
     case 5:
     case 6:
      Cursor cursorCheckColumn4 = sqLiteDatabase.rawQuery("SELECT * FROM object", null);
      if (cursorCheckColumn4 != null) {
       if (cursorCheckColumn4.getColumnIndex("custom_label_set") < 0) {
        sqLiteDatabase.execSQL("ALTER TABLE object ADD COLUMN custom_label_set integer default 0");
       }

       if (cursorCheckColumn4.getColumnIndex("custom_label_unique_id") < 0) {
        sqLiteDatabase.execSQL("ALTER TABLE object ADD COLUMN custom_label_unique_id text default ''");
       }
       if (cursorCheckColumn4.getColumnIndex("custom_label_name") < 0) {
        sqLiteDatabase.execSQL("ALTER TABLE object ADD COLUMN custom_label_name text default ''");
       }

       if (cursorCheckColumn4.getColumnIndex("custom_label_type") < 0) {
        sqLiteDatabase.execSQL("ALTER TABLE object ADD COLUMN custom_label_type integer default 0");
       }
       if (cursorCheckColumn4.getColumnIndex("custom_label_author_role") < 0) {
        sqLiteDatabase.execSQL("ALTER TABLE object ADD COLUMN custom_label_author_role integer default 0");
       }
       if (cursorCheckColumn4.getColumnIndex("custom_label_admins") < 0) {
        sqLiteDatabase.execSQL("ALTER TABLE object ADD COLUMN custom_label_admins text default ''");
       }
       if (cursorCheckColumn4.getColumnIndex("custom_label_rating") < 0) {
        sqLiteDatabase.execSQL("ALTER TABLE object ADD COLUMN custom_label_rating text default ''");
       }

       if (cursorCheckColumn4.getColumnIndex("report_group_set") < 0) {
        sqLiteDatabase.execSQL("ALTER TABLE object ADD COLUMN report_group_set integer default 0");
       }
       if (cursorCheckColumn4.getColumnIndex("report_group") < 0) {
        sqLiteDatabase.execSQL("ALTER TABLE object ADD COLUMN report_group text");
       }

       cursorCheckColumn4.close();
      }
      // Dropping object removes every stored row. The rebuild that follows uses the same
      // definition as onCreate, so afterwards the table has every current column, including
      // call_back_set and call_back, which case 12 checks for.
      sqLiteDatabase.execSQL("DROP TABLE IF EXISTS object");
      sqLiteDatabase.execSQL("create table if not exists object(_id integer primary key autoincrement, "
        + "start_version_id text default '', curr_version_id text default '', link_post_ver_id text default '',is_seen integer default 0, type integer default 1, owner integer default 0, author text not null, label text not null, url text, title text not null, "
        + "content text not null, color text, priority text, note_type text default 'local', "
        + "share_location_set integer default 0, share_latitude double, share_longitude double, share_location_type integer default -1, share_time_set integer default 0, share_time text, "
        + "ttl_set integer default 0, ttl_time text, reply_to_set integer default 0, reply_to text, reply_group_set integer default 0, reply_group text, call_back_set integer default 0, call_back text, report_group_set integer default 0, report_group text, "
        + "vote_version_id text default '', vote_details text default '', my_vote integer default 0, owner_curr_rating text default '', my_reply_details text default '', owner_dist_display_min integer default 0, post_range integer default 0, "
        + "custom_label_set integer default 0, custom_label_unique_id text default '', custom_label_name text default '', custom_label_type integer default 0, custom_label_author_role integer default 0, custom_label_admins text default '', custom_label_rating text default '', "
        + "creation_time text default '', last_update_time text default '', last_activity_time text default '' );");
     // Version 7 enters here; the two columns it may add last only until case 8 drops the table.
     case 7:
      Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM object", null);
      if (cursor != null) {
       if (cursor.getColumnIndex("link_post_ver_id") < 0) {
        sqLiteDatabase.execSQL("ALTER TABLE object ADD COLUMN link_post_ver_id text default ''");
       }
       if (cursor.getColumnIndex("is_seen") < 0) {
        sqLiteDatabase.execSQL("ALTER TABLE object ADD COLUMN is_seen integer default 0");
       }
       cursor.close();
      }
     // Every old version from 1 to 8 reaches this rebuild, so for all of them object ends empty
     // with the onCreate layout; versions 1 to 6 have it rebuilt twice.
     case 8:
      sqLiteDatabase.execSQL("DROP TABLE IF EXISTS object");
      sqLiteDatabase.execSQL("create table if not exists object(_id integer primary key autoincrement, "
              + "start_version_id text default '', curr_version_id text default '', link_post_ver_id text default '',is_seen integer default 0, type integer default 1, owner integer default 0, author text not null, label text not null, url text, title text not null, "
              + "content text not null, color text, priority text, note_type text default 'local', "
              + "share_location_set integer default 0, share_latitude double, share_longitude double, share_location_type integer default -1, share_time_set integer default 0, share_time text, "
              + "ttl_set integer default 0, ttl_time text, reply_to_set integer default 0, reply_to text, reply_group_set integer default 0, reply_group text, call_back_set integer default 0, call_back text, report_group_set integer default 0, report_group text, "
              + "vote_version_id text default '', vote_details text default '', my_vote integer default 0, owner_curr_rating text default '', my_reply_details text default '', owner_dist_display_min integer default 0, post_range integer default 0, "
              + "custom_label_set integer default 0, custom_label_unique_id text default '', custom_label_name text default '', custom_label_type integer default 0, custom_label_author_role integer default 0, custom_label_admins text default '', custom_label_rating text default '', "
              + "creation_time text default '', last_update_time text default '', last_activity_time text default '' );");
     // Versions 9 through 12 enter here with their rows intact. ALTER TABLE ADD COLUMN appends
     // columns at the end, so on these databases call_back_set and call_back come after
     // last_activity_time rather than where onCreate places them. Code that reads columns by
     // position rather than by name would see that difference.
     case 9:
     case 10:
     case 11:
     case 12:
      // For old versions up to 8 the rebuilt table already has both columns, so both checks find
      // them and no ALTER runs.
      Cursor cursorCheckColumn12 = sqLiteDatabase.rawQuery("SELECT * FROM object", null);
      if (cursorCheckColumn12 != null) {
       if (cursorCheckColumn12.getColumnIndex("call_back_set") < 0) {
        sqLiteDatabase.execSQL("ALTER TABLE object ADD COLUMN call_back_set integer default 0");
       }
       if (cursorCheckColumn12.getColumnIndex("call_back") < 0) {
        // call_back gets no default, so rows already present read NULL there, while call_back_set
        // reads 0.
        sqLiteDatabase.execSQL("ALTER TABLE object ADD COLUMN call_back text");
       }

       cursorCheckColumn12.close();
      }

    }
   }

   // share group. Old versions 1 to 8 drop and recreate share, losing its rows, in the same range
   // where object is rebuilt above, so no share row keeps an object_id from the discarded object
   // rows; versions 9 to 12 leave share untouched.
   if (newVersion > oldVersion) {
    switch (oldVersion) {
     case 1:
     case 2:
     case 3:
     case 4:
     case 5:
     case 6:
      // Versions 1 to 6 rebuild share here and then fall into case 7, which drops and rebuilds it
      // again; the end state is the same empty table.
      sqLiteDatabase.execSQL("DROP TABLE IF EXISTS share");
      sqLiteDatabase.execSQL("create table if not exists share(_id integer primary key autoincrement, type integer not null, key_path text not null, ver_unique_id text not null, object_id integer not null, " +
        " FOREIGN KEY (object_id) REFERENCES object(_id));");
     case 7:
     case 8:
      sqLiteDatabase.execSQL("DROP TABLE IF EXISTS share");
      sqLiteDatabase.execSQL("create table if not exists share(_id integer primary key autoincrement, type integer not null, key_path text not null, ver_unique_id text not null, object_id integer not null, " +
        " FOREIGN KEY (object_id) REFERENCES object(_id));");
    }
   }

   // analytics group. Versions 1 and 2 first create the table if it is absent. Every version up to
   // 8 then reaches a drop-and-recreate, so analytics is empty after upgrading from any of them,
   // while 9 to 12 keep their rows.
   if (newVersion > oldVersion) {
    switch (oldVersion) {
     case 1:
     case 2:
      sqLiteDatabase.execSQL("create table if not exists analytics(_id integer primary key autoincrement, "
              + "start_version_id text default '', curr_version_id text default '', reply_version_id text default '', is_owner integer default 0, is_active integer default 0, epoch_month integer default 0, epoch_hour integer default 0, "
              + "labels text default '', distance integer default 0, share_latitude double, share_longitude double, "
              + "reply_to_count integer default 0, reply_to_across_day text default '0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0', reply_to_across_week text default '0:0:0:0:0:0:0', "
              + "reply_group_count integer default 0, reply_group_across_day text default '0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0', reply_group_across_week text default '0:0:0:0:0:0:0' );");
     case 3:
     case 4:
     case 5:
     case 6:
      // Versions 3 to 6 drop and rebuild the table here, then case 7 drops and rebuilds it once
      // more.
      sqLiteDatabase.execSQL("DROP TABLE IF EXISTS analytics");
      sqLiteDatabase.execSQL("create table if not exists analytics(_id integer primary key autoincrement, "
              + "start_version_id text default '', curr_version_id text default '', reply_version_id text default '', is_owner integer default 0, is_active integer default 0, epoch_month integer default 0, epoch_hour integer default 0, "
              + "labels text default '', distance integer default 0, share_latitude double, share_longitude double, "
              + "reply_to_count integer default 0, reply_to_across_day text default '0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0', reply_to_across_week text default '0:0:0:0:0:0:0', "
              + "reply_group_count integer default 0, reply_group_across_day text default '0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0', reply_group_across_week text default '0:0:0:0:0:0:0' );");
     case 7:
     case 8:
      sqLiteDatabase.execSQL("DROP TABLE IF EXISTS analytics");
      sqLiteDatabase.execSQL("create table if not exists analytics(_id integer primary key autoincrement, "
              + "start_version_id text default '', curr_version_id text default '', reply_version_id text default '', is_owner integer default 0, is_active integer default 0, epoch_month integer default 0, epoch_hour integer default 0, "
              + "labels text default '', distance integer default 0, share_latitude double, share_longitude double, "
              + "reply_to_count integer default 0, reply_to_across_day text default '0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0', reply_to_across_week text default '0:0:0:0:0:0:0', "
              + "reply_group_count integer default 0, reply_group_across_day text default '0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0', reply_group_across_week text default '0:0:0:0:0:0:0' );");
    }
   }

   // person group. Versions 1 to 4 create person if absent, and version 5 adds my_vote if missing.
   // Every version up to 8 then reaches the drop-and-recreate at case 6 and again at case 7, so
   // person is empty afterwards; versions 9 to 12 keep their rows.
   if (newVersion > oldVersion) {
    switch (oldVersion) {
     case 1:
     case 2:
     case 3:
     case 4:
      sqLiteDatabase.execSQL("create table if not exists person(_id integer primary key autoincrement, "
              + "unique_id text not null, rating text not null, my_vote integer default 0, stats text not null, last_update_time text default '' );");
     case 5:
      Cursor cursorCheckColumn5 = sqLiteDatabase.rawQuery("SELECT * FROM person", null);
      if (cursorCheckColumn5 != null) {
       if (cursorCheckColumn5.getColumnIndex("my_vote") < 0) {
        sqLiteDatabase.execSQL("ALTER TABLE person ADD COLUMN my_vote integer default 0");
       }

       cursorCheckColumn5.close();
      }

     // Version 6 enters here directly; versions 1 to 5 arrive by fall-through.
     case 6:
      sqLiteDatabase.execSQL("DROP TABLE IF EXISTS person");
      sqLiteDatabase.execSQL("create table if not exists person(_id integer primary key autoincrement, "
              + "unique_id text not null, rating text not null, my_vote integer default 0, stats text not null, last_update_time text default '' );");
     case 7:
     case 8:
      sqLiteDatabase.execSQL("DROP TABLE IF EXISTS person");
      sqLiteDatabase.execSQL("create table if not exists person(_id integer primary key autoincrement, "
              + "unique_id text not null, rating text not null, my_vote integer default 0, stats text not null, last_update_time text default '' );");
    }
   }

   // custom_label group. Versions 1 to 6 create it if absent, 7 and 8 add moderators and
   // moderator_name if missing, and 9 adds ttl_hours if missing. All of 1 through 9 then drop and
   // rebuild it, and 10 rebuilds it through its own case, so only 11 and 12 keep their
   // custom_label rows.
   if (newVersion > oldVersion) {
    switch (oldVersion) {
     case 1:
     case 2:
     case 3:
     case 4:
     case 5:
     case 6:
      sqLiteDatabase.execSQL("create table if not exists custom_label(_id integer primary key autoincrement, "
              + "unique_id text default '', name text default '', type integer default 1, admins text default '', members text default '', moderators text default '', moderator_name text default 'moderator', "
              + "curr_rating text default '', assist_message text default '', assist_is_set integer default 0, safe_message text default '', safe_is_set integer default 0, send_message_roles text default '', ttl_hours integer default 12, "
              + "user_role integer default 3 );");
     case 7:
     case 8:
      Cursor cursorCheckColumn8 = sqLiteDatabase.rawQuery("SELECT * FROM custom_label", null);
      if (cursorCheckColumn8 != null) {
       if (cursorCheckColumn8.getColumnIndex("moderators") < 0) {
        sqLiteDatabase.execSQL("ALTER TABLE custom_label ADD COLUMN moderators text default ''");
       }
       if (cursorCheckColumn8.getColumnIndex("moderator_name") < 0) {
        // ADD COLUMN with a default makes rows already present read that default, so existing
        // labels get 'moderator' here.
        sqLiteDatabase.execSQL("ALTER TABLE custom_label ADD COLUMN moderator_name text default 'moderator'");
       }

       cursorCheckColumn8.close();
      }
     case 9:
      Cursor cursorCheckColumn9 = sqLiteDatabase.rawQuery("SELECT * FROM custom_label", null);
      if (cursorCheckColumn9 != null) {
       if (cursorCheckColumn9.getColumnIndex("ttl_hours") < 0) {
        sqLiteDatabase.execSQL("ALTER TABLE custom_label ADD COLUMN ttl_hours integer default 12");
       }
       cursorCheckColumn9.close();
      }

      // Whatever columns the steps above added, the table is dropped here, so versions 1 to 9 all
      // end with an empty custom_label in the onCreate layout.
      sqLiteDatabase.execSQL("DROP TABLE IF EXISTS custom_label");
      sqLiteDatabase.execSQL("create table if not exists custom_label(_id integer primary key autoincrement, "
              + "unique_id text default '', name text default '', type integer default 1, admins text default '', members text default '', moderators text default '', moderator_name text default 'moderator', "
              + "curr_rating text default '', assist_message text default '', assist_is_set integer default 0, safe_message text default '', safe_is_set integer default 0, send_message_roles text default '', ttl_hours integer default 12, "
              + "user_role integer default 3 );");
      // This break keeps versions 1 to 9 from falling into case 10, which would drop and rebuild
      // the table just created a second time.
      break;
     // Version 10 skips the column checks and goes straight to the rebuild; versions 11 and 12
     // match no case and keep custom_label as it is.
     case 10:
      sqLiteDatabase.execSQL("DROP TABLE IF EXISTS custom_label");
      sqLiteDatabase.execSQL("create table if not exists custom_label(_id integer primary key autoincrement, "
              + "unique_id text default '', name text default '', type integer default 1, admins text default '', members text default '', moderators text default '', moderator_name text default 'moderator', "
              + "curr_rating text default '', assist_message text default '', assist_is_set integer default 0, safe_message text default '', safe_is_set integer default 0, send_message_roles text default '', ttl_hours integer default 12, "
              + "user_role integer default 3 );");
    }
   }

   // service group. Versions 1 through 11 create service only if it is absent, so a table already
   // present keeps its rows; version 12 matches no case, and this block does nothing for it.
   if (newVersion > oldVersion) {
    switch (oldVersion) {
     case 1:
     case 2:
     case 3:
     case 4:
     case 5:
     case 6:
     case 7:
     case 8:
     case 9:
     case 10:
     case 11:
      // This definition must match onCreate's service table for upgraded and fresh installs to end
      // with the same columns.
      sqLiteDatabase.execSQL("create table if not exists service(_id integer primary key autoincrement, "
              + "start_version_id text default '', curr_version_id text default '', is_active integer default 1, type integer default 1, owner integer default 0, author text not null, label text not null, url text, title text not null, "
              + "cost text not null, description text not null, reply_to_set integer default 0, reply_to text, review_group_set integer default 0, review_group text, "
              + "vote_version_id text default '', vote_details text default '', owner_curr_rating text default '', "
              + "creation_time text default '', last_update_time text default '', last_activity_time text default '' );");
    }
   }

  }
}
