/*
 * Keeps a local SQLite table of masternode rows and pairs two kinds of change with a sound and a
 * status-bar notification. addProfile creates a row holding only a name and an IP. The other
 * columns are filled in later, either by row id (the set* methods) or by payee address (the
 * update* methods). updateStatus2 and updateLastPaid2 compare the old and new values; when they
 * differ, they play a sound and post a notification before running an UPDATE guarded on the old
 * value. Read methods hand back open Cursors, while the count and sum methods return plain longs.
 * The notification builder, the two sounds and the two notification ids are created once per
 * instance and shared by both notification methods.
 */
package net.zenribex.apps.zenribex;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.media.MediaPlayer;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.Random;

public class PacDatabaseHelper extends SQLiteOpenHelper {

    // Logging tag
    private static final String TAG = "PacDatabaseHelper";

    // Database Table Name
    private static final String TABLE_NAME = "pacmasternode_table";
    // Database columns
    private static final String COL0 = "id";
    /**
     * Column name constants. COL0 is "id", while onCreate declares the key column as "ID"; SQLite
     * column names are case-insensitive, so both refer to the same column.
     */
    private static final String COL1 = "name";
    private static final String COL2 = "ip_address";
    private static final String COL3 = "status";
    private static final String COL4 = "protocol";
    private static final String COL5 = "active_time";
    private static final String COL6 = "last_seen";
    private static final String COL7 = "last_paid";
    private static final String COL8 = "payee";
    private static final String COL9 = "payee_balance";
    private static final String COL10 = "rank";
    private static final String COL11 = "timestamp";

    // Notifications
    Random random = new Random();
    /**
     * Picked once per helper instance, in the range 1000 to 5998. Every payment notification from
     * this instance reuses it, so a new one replaces the previous one in the status bar instead of
     * stacking.
     */
    int uniqueID = random.nextInt(4999) + 1000;
    /**
     * Id for status notifications, in the range 500 to 4498, fixed for the life of this instance
     * in the same way as uniqueID.
     */
    int uniqueID2 = random.nextInt(3999) + 500;
    MediaPlayer justgotpaid;
    MediaPlayer status;
    /**
     * A single builder is shared by paymentnotification and statusnotification; each call
     * overwrites the icon, ticker, time, title and text before building.
     */
    NotificationCompat.Builder notification;
    PendingIntent pendingIntent;
    Intent intent;
    NotificationManager nm;



    /**
     * Builds the sounds, notification builder, tap intent and NotificationManager up front, so the
     * two notification methods can be called at any time after construction.
     */
    public PacDatabaseHelper(Context context) {
        // The table name is also used as the database file name, with schema version 1. onCreate
        // runs on the first getReadableDatabase or getWritableDatabase call when that file does
        // not exist yet.
        super(context, TABLE_NAME, null, 1);

        // Create the sound and notification manager objects
        justgotpaid = MediaPlayer.create(context, R.raw.cha_ching);
        status = MediaPlayer.create(context, R.raw.status_change);
        notification = new NotificationCompat.Builder(context);
        // Auto-cancel removes the notification from the status bar once the user taps it.
        notification.setAutoCancel(true);
        intent = new Intent(context, MainActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT means every notification from this helper shares
        // one PendingIntent, and tapping any of them opens MainActivity.
        pendingIntent = PendingIntent.getActivity(context,0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Posts "<msg> has received a payment" under uniqueID, replacing any earlier payment
     * notification from this instance. It is called by updateLastPaid2 with the node name.
     */
    public void paymentnotification(String msg) {

        notification.setSmallIcon(R.drawable.pac);
        notification.setTicker("$PAC Monitor");
        notification.setWhen(System.currentTimeMillis());
        notification.setContentTitle("$PAC Payment Received");
        notification.setContentText(msg + " has received a payment");

        notification.setContentIntent(pendingIntent);
        nm.notify(uniqueID, notification.build());
    }

    /**
     * Posts "<msg> Status has changed!" under uniqueID2; it is called by updateStatus2 with the
     * node name.
     */
    public void statusnotification(String msg) {

        notification.setSmallIcon(R.drawable.pac);
        notification.setTicker("$PAC Monitor");
        notification.setWhen(System.currentTimeMillis());
        notification.setContentTitle("$PAC Status Update");
        notification.setContentText(msg + " Status has changed!");

        notification.setContentIntent(pendingIntent);
        nm.notify(uniqueID2, notification.build());
    }




    @Override
    public void onCreate(SQLiteDatabase db) {
        // ID is declared INTEGER PRIMARY KEY, so it is the rowid alias and SQLite assigns it on
        // insert when addProfile leaves it out. Every other column is TEXT, so rank and
        // payee_balance are stored as strings.
        String createTable = "CREATE TABLE " + TABLE_NAME +
                " (ID INTEGER PRIMARY KEY, name TEXT, ip_address TEXT, status TEXT, protocol TEXT," +
                " active_time TEXT, last_seen TEXT, last_paid TEXT, payee TEXT, payee_balance TEXT, rank TEXT, timestamp TEXT)";
        db.execSQL(createTable);
    }

    /**
     * SQLiteOpenHelper calls this only when the version passed to the constructor is higher than
     * the one stored in the file; the constructor always passes 1.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        db.execSQL("DROP IF TABLE EXISTS " + TABLE_NAME);
    }

    // Returns all rows from TABLE_NAME, with id aliased as _id
    public Cursor getData() {
        SQLiteDatabase db = this.getReadableDatabase();
        // Selecting id as _id and then * gives the id twice, once under the name _id that
        // Android's CursorAdapter requires and once as id itself.
        String query = "SELECT " + COL0 + " _id," + "* FROM " + TABLE_NAME;
        Cursor data = db.rawQuery(query, null);
        return data;
    }

    // Return specific COL0 that matches the name currently passed in
    public Cursor getItemID(String name) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT " + COL0 +
                " FROM " + TABLE_NAME +
                " WHERE " + COL1 + " = ?";
        // The name is bound as a parameter; an empty cursor means no row has that exact name.
        // Several ids can come back if names repeat, since the schema does not make name unique.
        Cursor data = db.rawQuery(query, new String[]{String.valueOf(name)});
        return data;
    }

    // Return specific COL0 that matches the name and id currently passed in
    public Cursor getItemID2(String name, int _id) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT " + COL0 +
                " FROM " + TABLE_NAME +
                " WHERE " + COL1 + " = ?" +
                " AND " + COL0 + " = '" + _id + "'";
        Cursor data = db.rawQuery(query, new String[]{String.valueOf(name)});
        return data;
    }

    // Return COL0 (as _id), COL1(name), COL2(ip_address) and COL3(status) of all rows
    public Cursor getExpandableParent() {
        SQLiteDatabase db = this.getReadableDatabase();
        // Only the id is renamed to _id here, so a CursorAdapter can use this cursor directly for
        // the group rows.
        String query = "SELECT " + COL0 + " AS _id, " + COL1 +
                " , " + COL2 +
                " , " + COL3 +
                " FROM " + TABLE_NAME ;
        Cursor data = db.rawQuery(query, null);
        Log.d(TAG, "getExpandableParent "+ COL0 +" AND "+ COL1 +" AND "+ COL2 +" AND "+ COL3 +" FROM "+ TABLE_NAME);
        return data;
    }

    // Return name AND ip_address AND status (as a single expression) for the row that matches _id
    public Cursor getExpandableGroup(int _id) {
        SQLiteDatabase db = this.getReadableDatabase();
        // Joining the three columns with AND makes SQLite return one computed column per row
        // rather than three separate columns.
        String query = "SELECT " + COL1 +
                " AND " + COL2 +
                " AND " + COL3 +
                " FROM " + TABLE_NAME +
                " WHERE " + COL0 + " = '" + _id + "'";
        Cursor data = db.rawQuery(query, null);
        return data;
    }

    // Return the detail columns (protocol to timestamp) for the row that matches _id
    public Cursor getExpandableChild(int _id) {
        SQLiteDatabase db = this.getReadableDatabase();
        // Gives _id plus the eight detail columns from protocol to timestamp. The cursor holds at
        // most one row, because id is the primary key.
        String query = "SELECT " + COL0 + " AS _id, " + COL4 +
                " , " + COL5 +
                " , " + COL6 +
                " , " + COL7 +
                " , " + COL8 +
                " , " + COL9 +
                " , " + COL10 +
                " , " + COL11 +
                " FROM " + TABLE_NAME +
                " WHERE " + COL0 + " = '" + _id + "'";
        Cursor data = db.rawQuery(query, null);
        Log.d(TAG, "getExpandableChild "+ COL4 +" , "+ COL5 +" , "+ COL6 +" , "+ COL7 +
                " , "+ COL8 +" , "+ COL9 +" , "+ COL10 +" , "+ COL11 +" FROM "+ TABLE_NAME);
        return data;
    }


    // Checks if name exists in database
    public Cursor getNameOnSave(String name) {
        SQLiteDatabase db = this.getReadableDatabase();
        // Callers can test getCount() on the result. The = comparison on TEXT uses SQLite's
        // default binary collation, so "Node" and "node" count as different names.
        String query = "SELECT " + COL1 +
                " FROM " + TABLE_NAME +
                " WHERE " + COL1 + " = ?";
        Cursor namecheck = db.rawQuery(query, new String[]{String.valueOf(name)});
        Log.d(TAG, "Check if name exists: namecheck for = " + name);
        return namecheck;
    }

    // Returns only the name from the database that matches _id passed through
    public Cursor getName(int _id) {
        SQLiteDatabase db = this.getReadableDatabase();
        // Returns an empty cursor when no row has this id.
        String query = "SELECT " + COL1 +
                " FROM " + TABLE_NAME +
                " WHERE " + COL0 + " = '" + _id + "'";
        Cursor namecheck = db.rawQuery(query, null);
        return namecheck;
    }

    // Returns only the IP from the database that matches _id passed through
    public Cursor getIP(int _id) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT " + COL2 +
                " FROM " + TABLE_NAME +
                " WHERE " + COL0 + " = '" + _id + "'";
        Cursor namecheck = db.rawQuery(query, null);
        return namecheck;
    }

    // Returns only the name and ip_address from the database that matches _id passed through
    public Cursor getNameAndIp (int _id) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT " + COL1 +" , " + COL2 +
                " FROM " + TABLE_NAME +
                " WHERE " + COL0 + " = '" + _id + "'";
        Cursor namecheck = db.rawQuery(query, null);
        return namecheck;
    }

    // Returns all names from the database
    public Cursor getName2() {
        SQLiteDatabase db = this.getReadableDatabase();
        // Returns one row per masternode in table order, and returns a row with a NULL name for
        // any row whose name was never set.
        String query = "SELECT " + COL1 +
                " FROM " + TABLE_NAME;
        Cursor namecheck = db.rawQuery(query, null);
        return namecheck;
    }

    // Returns all payee addresses from the database
    public Cursor get_payee() {
        SQLiteDatabase db = this.getReadableDatabase();
        // Payee is NULL for rows created by addProfile until setPayee or an import fills it in, so
        // such rows show up here as NULL entries.
        String query = "SELECT " + COL8 +
                " FROM " + TABLE_NAME;
        Cursor namecheck = db.rawQuery(query, null);
        return namecheck;
    }

    // Returns all statuses from the database
    public Cursor get_status() {
        SQLiteDatabase db = this.getReadableDatabase();
        // Rows whose status was never set come back as NULL here.
        String query = "SELECT " + COL3 +
                " FROM " + TABLE_NAME;
        Cursor namecheck = db.rawQuery(query, null);
        return namecheck;
    }

    // Returns last_paid from the database
    public Cursor get_LastPaid() {
        SQLiteDatabase db = this.getReadableDatabase();
        // Each row's last_paid is the text last written by setLastPaid or the updateLastPaid
        // methods.
        String query = "SELECT " + COL7 +
                " FROM " + TABLE_NAME;
        Cursor namecheck = db.rawQuery(query, null);
        Log.d(TAG, "get_LastPaid: LastPaid = " + COL7);
        return namecheck;
    }


    // Adds name and ip_address values to database
    public boolean addProfile(String nm, String ip) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL1, nm);
        Log.d(TAG, "addProfile: Adding " + nm + " to " + TABLE_NAME);
        contentValues.put(COL2, ip);
        Log.d(TAG, "addProfile: Adding " + ip + " to " + TABLE_NAME);

        // insert returns the new rowid, or -1 if SQLite rejected the row. Only name and ip_address
        // are given, so every other column of the new row starts as NULL.
        long result = db.insert(TABLE_NAME, null, contentValues);

        if (result == -1) {
            return false;
        } else {
            return true;
        }
    }

    // Sets the status of masternode using its _id
    public void setStatus(String st, int _id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The new status is bound as a parameter and the id is spliced in, so at most one row
        // changes. A missing id changes nothing and raises no error. setProtocol through setRank
        // below follow the same pattern for their own column.
        String query = "UPDATE " + TABLE_NAME +
                " SET " + COL3 + " = ?" +
                " WHERE " + COL0 + " = '" + _id + "'";
        Log.d(TAG, "Set Status: Setting status to " + st);
        db.execSQL(query, new Object[]{st});
    }

    // Sets the protocol of masternode using its _id
    public void setProtocol(String protocol, int _id) {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "UPDATE " + TABLE_NAME +
                " SET " + COL4 + " = ?" +
                " WHERE " + COL0 + " = '" + _id + "'";
        Log.d(TAG, "SetProtocol: Setting protocol to " + protocol);
        db.execSQL(query, new Object[]{protocol});
    }

    // Sets the activetime of masternode using its _id
    public void setActiveTime(String activetime, int _id) {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "UPDATE " + TABLE_NAME +
                " SET " + COL5 + " = ?" +
                " WHERE " + COL0 + " = '" + _id + "'";
        Log.d(TAG, "Set ActiveTime: Setting active_time to " + activetime);
        db.execSQL(query, new Object[]{activetime});
    }

    // Sets last seen of masternode using its _id
    public void setLastSeen(String lastseen, int _id) {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "UPDATE " + TABLE_NAME +
                " SET " + COL6 + " = ?" +
                " WHERE " + COL0 + " = '" + _id + "'";
        Log.d(TAG, "SetLastSeen: Setting last_seen to " + lastseen);
        db.execSQL(query, new Object[]{lastseen});
    }

    // Sets last paid of masternode using its _id
    public void setLastPaid(String lastpaid, int _id) {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "UPDATE " + TABLE_NAME +
                " SET " + COL7 + " = ?" +
                " WHERE " + COL0 + " = '" + _id + "'";
        Log.d(TAG, "SetLastPaid: Setting last_paid to " + lastpaid);
        db.execSQL(query, new Object[]{lastpaid});
    }

    // Sets the timestamp of masternode using its _id
    public void setTimeStamp(String timestamp, int _id) {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "UPDATE " + TABLE_NAME +
                " SET " + COL11 + " = ?" +
                " WHERE " + COL0 + " = '" + _id + "'";
        Log.d(TAG, "SetTimeStamp: Setting timestamp to " + timestamp);
        db.execSQL(query, new Object[]{timestamp});
    }

    // Sets the payee of masternode using its _id
    public void setPayee(String payee, int _id) {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "UPDATE " + TABLE_NAME +
                " SET " + COL8 + " = ?" +
                " WHERE " + COL0 + " = '" + _id + "'";
        Log.d(TAG, "SetPayee: Setting payee to " + payee);
        db.execSQL(query, new Object[]{payee});
    }

    // Sets the payee_balance of masternode using its _id
    public void setPayeeBalance(String payee_balance, int _id) {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "UPDATE " + TABLE_NAME +
                " SET " + COL9 + " = ?" +
                " WHERE " + COL0 + " = '" + _id + "'";
        Log.d(TAG, "SetPayeeBalance: Setting payee_balance to " + payee_balance);
        db.execSQL(query, new Object[]{payee_balance});
    }

    // Sets the rank of masternode using its _id
    public void setRank(String rank, int _id) {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "UPDATE " + TABLE_NAME +
                " SET " + COL10 + " = ?" +
                " WHERE " + COL0 + " = '" + _id + "'";
        Log.d(TAG, "SetRank: Setting rank to " + rank);
        db.execSQL(query, new Object[]{rank});
    }

    // Updates the name using _id and oldName values passed in
    public void EditName(String newnm, int _id, String oldName) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The extra name = ? guard makes this a no-op if the row's name no longer equals oldName.
        // The bound arguments fill the placeholders in order: newnm first, then oldName.
        String query = "UPDATE " + TABLE_NAME +
                " SET " + COL1 + " = ?" +
                " WHERE " + COL0 + " = '" + _id + "'" +
                " AND " + COL1 + " = ?";
        Log.d(TAG, "updateName: query: " + query);
        Log.d(TAG, "updateName: Setting name to " + newnm);
        db.execSQL(query, new Object[]{newnm, oldName});
    }

    // Updates the name using only _id
    public void EditName2(String newnm, int _id) {
        // Same as EditName without the old-name guard, so it overwrites whatever name the row
        // currently has.
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "UPDATE " + TABLE_NAME +
                " SET " + COL1 + " = ?" +
                " WHERE " + COL0 + " = '" + _id + "'";
        Log.d(TAG, "updateName2: query: " + query);
        Log.d(TAG, "updateName2: Setting name to " + newnm + " ID: " + _id);
        db.execSQL(query, new Object[]{newnm});
    }

    // Sets IP
    public void EditIp(String newip, int _id, String oldIp) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The update applies only while the row's ip_address still equals oldIp. A NULL oldIp
        // never matches, because NULL = NULL is not true in SQL.
        String query = "UPDATE " + TABLE_NAME +
                " SET " + COL2 + " = ?" +
                " WHERE " + COL0 + " = '" + _id + "'" +
                " AND " + COL2 + " = ?";
        Log.d(TAG, "updateIp: query: " + query);
        Log.d(TAG, "updateIp: Setting IP to " + newip);
        db.execSQL(query, new Object[]{newip, oldIp});
    }

    // Sets IP without oldIp conditional
    public void EditIp2(String newip, int _id) {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "UPDATE " + TABLE_NAME +
                " SET " + COL2 + " = ?" +
                " WHERE " + COL0 + " = '" + _id + "'";
        Log.d(TAG, "updateIp2: query: " + query);
        Log.d(TAG, "updateIp2: Setting IP to " + newip);
        db.execSQL(query, new Object[]{newip});
    }

    // Updates ip_address of the masternode with the given payee
    public void updateIp(String ip, String payee) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Keyed by payee, not id, so every row sharing this payee gets the new IP; the schema does
        // not make payee unique. A payee found in no row changes nothing. The other payee-keyed
        // update methods behave the same way.
        String query = "UPDATE " + TABLE_NAME +
                " SET " + COL2 + " = ?" +
                " WHERE " + COL8 + " = ?";
        Log.d(TAG, "UpdateIP: " + query);
        db.execSQL(query, new Object[]{ip, payee});
    }

    // Updates protocol of the masternode with the given payee
    public void updateProtocol(String protocol, String payee) {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "UPDATE " + TABLE_NAME +
                " SET " + COL4 + " = ?" +
                " WHERE " + COL8 + " = ?";
        Log.d(TAG, "UpdateProtocol: " + query);
        db.execSQL(query, new Object[]{protocol, payee});
    }

    // Updates status of the masternode with the given payee
    public void updateStatus(String newStatus, String payee) {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "UPDATE " + TABLE_NAME +
                " SET " + COL3 + " = ?" +
                " WHERE " + COL8 + " = ?";
        Log.d(TAG, "UpdateStatus: " + query);
        db.execSQL(query, new Object[]{newStatus, payee});
    }

    // Updates status and plays a sound and notifies when it changed
    public void updateStatus2(String newStatus, String payee, String oldStatus, String name) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The extra status = ? guard means only rows that still hold oldStatus are rewritten. A
        // second call with the same oldStatus after a change finds no matching row.
        String query = "UPDATE " + TABLE_NAME +
                " SET " + COL3 + " = ?" +
                " WHERE " + COL8 + " = ?" +
                " AND " + COL3 + " = ?";
        Log.d(TAG, "UpdateStatus: " + query);
        Log.d(TAG, "oldStatus = " + oldStatus + " newStatus = " + newStatus);
        // oldStatus must be non-null, or equals throws before the UPDATE runs. The sound and
        // notification depend only on this string comparison, not on whether the UPDATE below
        // matches a row. For example, "ENABLED" against "WATCHDOG_EXPIRED" plays the status sound
        // and posts the status notification.
        if (oldStatus.equals(newStatus)) {

        } else {
            // The MediaPlayer is created once in the constructor, so repeated status changes
            // replay the same instance.
            status.start();
            statusnotification(name);
        }
        // Bound in placeholder order: the new status, the payee, then the old status for the
        // guard.
        db.execSQL(query, new Object[]{newStatus, payee, oldStatus});
    }

    // Updates active_time of the masternode with the given payee
    public void updateActiveTime(String activetime, String payee) {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "UPDATE " + TABLE_NAME +
                " SET " + COL5 + " = ?" +
                " WHERE " + COL8 + " = ?";
        Log.d(TAG, "UpdateActiveTime: " + query);
        db.execSQL(query, new Object[]{activetime, payee});
    }

    // Updates last_seen of the masternode with the given payee
    public void updateLastSeen(String lastseen, String payee) {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "UPDATE " + TABLE_NAME +
                " SET " + COL6 + " = ?" +
                " WHERE " + COL8 + " = ?";
        Log.d(TAG, "UpdateLastSeen: " + query);
        db.execSQL(query, new Object[]{lastseen, payee});
    }

    // Updates last_paid of the masternode with the given payee
    public void updateLastPaid(String lastpaid, String payee) {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "UPDATE " + TABLE_NAME +
                " SET " + COL7 + " = ?" +
                " WHERE " + COL8 + " = ?";
        Log.d(TAG, "UpdateLastPaid: " + query);
        db.execSQL(query, new Object[]{lastpaid, payee});
    }

    // Updates last_paid and plays a sound and notifies when it changed
    public void updateLastPaid2(String newLastPaid, String payee, String oldLastPaid, String name) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Guarded on last_paid still equal to oldLastPaid, the same way updateStatus2 guards on
        // status.
        String query = "UPDATE " + TABLE_NAME +
                " SET " + COL7 + " = ?" +
                " WHERE " + COL8 + " = ?" +
                " AND " + COL7 + " = ?";
        Log.d(TAG, "UpdateLastPaid2: " + query);
        Log.d(TAG, "OldLastPaid = " + oldLastPaid + " NewLastPaid = " + newLastPaid);
        // oldLastPaid must be non-null. Any textual difference counts as a payment, so even a
        // change in formatting of the same time triggers the cha-ching sound and the payment
        // notification.
        if (oldLastPaid.equals(newLastPaid)) {

        } else {
            Log.d(TAG, "chaching executing. old does not equal new. Old = " + oldLastPaid + " New = " + newLastPaid);
            justgotpaid.start();
            paymentnotification(name);
        }
        // Bound in placeholder order: the new value, the payee, then the old value that must still
        // be stored.
        db.execSQL(query, new Object[]{newLastPaid, payee, oldLastPaid});
    }

    // Updates timestamp of the masternode with the given payee
    public void updateTimeStamp(String timestamp, String payee) {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "UPDATE " + TABLE_NAME +
                " SET " + COL11 + " = ?" +
                " WHERE " + COL8 + " = ?";
        Log.d(TAG, "UpdateLastPaid: " + query);
        db.execSQL(query, new Object[]{timestamp, payee});
    }

    // Updates payee_balance of the masternode with the given payee
    public void updatePayeeBalance(String payee_balance, String payee) {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "UPDATE " + TABLE_NAME +
                " SET " + COL9 + " = ?" +
                " WHERE " + COL8 + " = ?";
        Log.d(TAG, "UpdatePayeeBalance: " + query);
        db.execSQL(query, new Object[]{payee_balance, payee});
    }

    // Updates rank of the masternode with the given payee
    public void updateRank(String rank, String payee) {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "UPDATE " + TABLE_NAME +
                " SET " + COL10 + " = ?" +
                " WHERE " + COL8 + " = ?";
        Log.d(TAG, "UpdateRank: " + query);
        db.execSQL(query, new Object[]{rank, payee});
    }

    // Counts all masternodes
    public long updateMnCountsTotal() {
        SQLiteDatabase db = this.getReadableDatabase();
        // Counts every row, including rows whose status is still NULL.
        long totalmn = DatabaseUtils.queryNumEntries(db, TABLE_NAME);
        return totalmn;
    }

    // Counts masternodes with status ENABLED
    public long updateMnCountsEnabled() {
        SQLiteDatabase db = this.getReadableDatabase();
        // The match is exact and case-sensitive against the text written by the status setters.
        String sql ="SELECT COUNT(*) FROM " + TABLE_NAME + " WHERE " + COL3 + " = 'ENABLED'";
        long enabledcount = DatabaseUtils.longForQuery(db, sql, null);
        return enabledcount;
    }

    // Counts masternodes with status WATCHDOG_EXPIRED
    public long updateMnCountsWatchdogExpired() {
        SQLiteDatabase db = this.getReadableDatabase();
        String sql ="SELECT COUNT(*) FROM " + TABLE_NAME + " WHERE " + COL3 + " = 'WATCHDOG_EXPIRED'";
        long watchdogexpired = DatabaseUtils.longForQuery(db, sql, null);
        return watchdogexpired;
    }

    // Counts masternodes with any other status
    public long updateMnCountsOther() {
        SQLiteDatabase db = this.getReadableDatabase();
        // A NULL status makes both != tests NULL rather than true, so rows never given a status
        // are left out. With one ENABLED, one NEW and one row with a NULL status, this returns 1
        // while updateMnCountsTotal returns 3.
        String sql ="SELECT COUNT(*) FROM " + TABLE_NAME + " WHERE " + COL3 + " != 'ENABLED'" + " AND " + COL3 + " != 'WATCHDOG_EXPIRED'";
        long other = DatabaseUtils.longForQuery(db, sql, null);
        return other;
    }

    // Sums payee_balance over all masternodes
    public long updateMnsTotalBalance() {
        SQLiteDatabase db = this.getReadableDatabase();
        // payee_balance is TEXT, and SQLite's SUM converts numeric-looking strings as it adds
        // them. longForQuery then reads the result as a long, so balances "10.7" and "2.6" sum to
        // 13.3 and are returned as 13.
        String sql ="SELECT SUM(" + COL9 + ") " + "FROM " + TABLE_NAME;
        long totalBalance = DatabaseUtils.longForQuery(db, sql, null);
        return totalBalance;
    }


    // Deletes the row where _id matches _id passed through and
    // name matches name passed through
    public void deleteName(int _id, String name) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes the row only if both the id and the name still match. A stale name leaves the
        // row in place without error.
        String query = "DELETE FROM " + TABLE_NAME +
                " WHERE " + COL0 + " = '" + _id + "'" +
                " AND " + COL1 + " = ?";
        Log.d(TAG, "deleteName: query: " + query);
        Log.d(TAG, "deleteName: Deleting " + name + " from database.");
        db.execSQL(query, new Object[]{name});
    }

    // Deletes the selected masternode
    public void deleteNode(int _id) {
        // Removes the row with this id no matter what its name is. The log text reuses the
        // deleteName label.
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "DELETE FROM " + TABLE_NAME +
                " WHERE " + COL0 + " = '" + _id + "'";
        Log.d(TAG, "deleteName: query: " + query);
        db.execSQL(query);
    }

    public void deleteEmptyRows() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Every row created by addProfile has a NULL payee until one is set, so running this
        // between addProfile and setPayee deletes the new row.
        String query = "DELETE FROM " + TABLE_NAME +
                " WHERE " + COL8 + " IS NULL ";
        Log.d(TAG, "deleteEmptyRows: executed");
        db.execSQL(query);
    }

    public void deleteEmptyRows2(String payee) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Deletes every row whose payee equals the argument, not only one. A null argument matches
        // nothing, because = never matches NULL.
        String query = "DELETE FROM " + TABLE_NAME +
                " WHERE " + COL8 + " = ?";
        Log.d(TAG, "deleteEmptyRows: executed");
        db.execSQL(query, new Object[]{payee});
    }

    public void deleteEmptyRowsJobScheduler(String payee) {
        // Has the same query and effect as deleteEmptyRows2: every row holding this payee is
        // deleted.
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "DELETE FROM " + TABLE_NAME +
                " WHERE " + COL8 + " = ?";
        Log.d(TAG, "deleteEmptyRows: executed");
        db.execSQL(query, new Object[]{payee});
    }
}
