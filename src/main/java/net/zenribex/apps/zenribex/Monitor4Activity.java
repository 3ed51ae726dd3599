/*
 * Shows a list of masternodes stored in the local database, with one expandable group per node and
 * a block of summary counts and a total balance. The views and the database helper are bound once
 * in onCreateView, and every later reload reuses them. Pulling down to refresh starts
 * updateDbDetails, which walks the stored nodes on a worker thread, fetches each node's state as
 * JSON and its balance as page text over HTTP, and writes the values back through the helper. When
 * it finishes, and on every resume, the list cursor is swapped and the counts are read again from
 * the database.
 */
package net.zenribex.apps.zenribex;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class Monitor4Activity extends Fragment {

    private static final String TAG = "Monitor4Activity";
    /**
     * Created in populateExpandableListView and reused by updateListView to swap cursors.
     */
    ExpandableListAdapter mAdapter;
    ExpandableListView expandableListView;
    /**
     * Shared by the UI thread and the background task; it is created in
     * populateExpandableListView, so nothing may query it before that method has run.
     */
    PacDatabaseHelper mPacDatabaseHelper;
    TextView MNNumbersBalanceTotal, MnNumbersTotal, MnNumbersEnabled,
            MnNumbersWatchdogExpired, MnNumbersOther;
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * The inflated root, kept so populateExpandableListView can look up its child views after
     * onCreateView returns.
     */
    View view;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.monitor4_fragment, container, false);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
        //initiate refresh listener
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new updateDbDetails().execute();
                // The spinner is hidden as soon as the task is started, not when it ends; the
                // refreshed data appears later, when onPostExecute reloads the views.
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        // Must run before populateCounts, because it binds the count TextViews and creates
        // mPacDatabaseHelper, which populateCounts dereferences.
        populateExpandableListView();
        populateCounts();
        return view;
    }

    public void populateExpandableListView() {

        expandableListView = (ExpandableListView) view.findViewById(R.id.expandable_ListView4);

        MnNumbersTotal = (TextView) view.findViewById(R.id.node_counts_total_number);
        MnNumbersEnabled = (TextView) view.findViewById(R.id.node_counts_enabled_number);
        MnNumbersWatchdogExpired = (TextView) view.findViewById(R.id.node_counts_watchdog_number);
        MnNumbersOther = (TextView) view.findViewById(R.id.node_counts_other_number);
        MNNumbersBalanceTotal = (TextView) view.findViewById(R.id.balance_total_number);

        mPacDatabaseHelper = new PacDatabaseHelper(getContext());

        //populate data:
        Cursor dataCursor2 = mPacDatabaseHelper.getExpandableParent();

        // Column names and view ids are paired by position, so each String array must keep the
        // same length and order as the int array after it: three group fields and eight child
        // fields.
        mAdapter = new ExpandableListAdapter(getContext(),
                dataCursor2,
                R.layout.masternodeparent_layout,
                new String[]{"name", "ip_address", "status"},
                new int[]{R.id.show_mn_name, R.id.show_mn_ip, R.id.status_status},
                R.layout.masternodechild_layout,
                new String[]{"protocol", "active_time", "last_seen", "last_paid",
                        "payee", "payee_balance", "rank", "timestamp"},
                new int[]{R.id.status_protocol, R.id.status_active_time, R.id.status_last_seen,
                        R.id.status_last_paid, R.id.status_payee, R.id.status_payee_balance,
                        R.id.status_rank, R.id.status_last_updated_timestamp});

        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {

                // Collapsing every other group leaves at most one node expanded at a time.
                int groupCount = mAdapter.getGroupCount();
                Log.d(TAG, "get groupListSize = " + groupCount);
                for (int i = 0; i < groupCount; i++) {
                    if (i != groupPosition)
                        expandableListView.collapseGroup(i);
                }
            }
        });

        expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

            @Override
            public void onGroupCollapse(int groupPosition) {

            }
        });


        expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int i) {
            }
        });

        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition,
                                        long id) {
                Intent editScreenIntent = new Intent(getActivity(), EditActivity.class);
                // The id the adapter reports for the clicked child is narrowed from long to int
                // and sent under "_id"; an id above Integer.MAX_VALUE would wrap.
                editScreenIntent.putExtra("_id", (int) id);
                Log.d(TAG, "editScreenIntent.putExtra id to be selectedID on editActivity = " + id);
                startActivity(editScreenIntent);
                return true;
            }
        });


        expandableListView.setAdapter(mAdapter);

    }

    @Override
    public void onResume() {
        // On first display this follows onCreateView, so the list and counts are loaded twice; on
        // later resumes, such as returning from EditActivity, it picks up database changes.
        super.onResume();
        // reload the data from the database
        updateListView();
        populateCounts();
    }

    public void updateListView() {
        // get the data
        Cursor dataCursor2 = mPacDatabaseHelper.getExpandableParent();
        // The old cursor is replaced by a fresh query rather than requeried in place.
        mAdapter.changeCursor(dataCursor2);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Each call below queries the helper independently and sets one TextView, so their order does
     * not matter.
     */
    private void populateCounts() {

        updateMnsTotalBalance();
        GetMnCountsOther();
        GetMnCountsTotal();
        GetMnCountsEnabled();
        GetMnCountsWatchdogExpired();
    }

    public void GetMnCountsTotal() {

        // Despite its name, the helper call returns the count that is shown here as a plain
        // decimal.
        long mn_counts_total = mPacDatabaseHelper.updateMnCountsTotal();
        MnNumbersTotal.setText(String.valueOf(mn_counts_total));
        Log.d(TAG, "getMnCountsTotal: Total = " + mn_counts_total);
    }

    public void GetMnCountsEnabled() {

        long mn_counts_enabled = mPacDatabaseHelper.updateMnCountsEnabled();
        MnNumbersEnabled.setText(String.valueOf(mn_counts_enabled));
        Log.d(TAG, "getMnCountsEnabled: Enabled = " + mn_counts_enabled);
    }

    public void GetMnCountsWatchdogExpired() {

        long mn_counts_watchdogExpired = mPacDatabaseHelper.updateMnCountsWatchdogExpired();
        MnNumbersWatchdogExpired.setText(String.valueOf(mn_counts_watchdogExpired));
        Log.d(TAG, "getMnCountsWatchdogExpired: Watchdog Expired = " + mn_counts_watchdogExpired);
    }

    public void GetMnCountsOther() {

        long mn_counts_other = mPacDatabaseHelper.updateMnCountsOther();
        MnNumbersOther.setText(String.valueOf(mn_counts_other));
        Log.d(TAG, "getMnCountsOther: Other = " + mn_counts_other);
    }

    public void updateMnsTotalBalance() {

        // Groups digits in threes with the locale's separator and shows no fraction; in a US
        // locale 1234567 becomes "1,234,567".
        DecimalFormat formatter = new DecimalFormat("###,###,###,###");

        long TotalBalance;

        TotalBalance = mPacDatabaseHelper.updateMnsTotalBalance();
        MNNumbersBalanceTotal.setText(formatter.format(TotalBalance));
        Log.d(TAG, "updateMnsTotalBalance: TotalBalance = " + TotalBalance);
    }

    /**
     * An inner class, so it reaches the fragment's helper and views; doInBackground runs off the
     * UI thread and onPostExecute runs on it.
     */
    public class updateDbDetails extends AsyncTask<Void, Void, Void> {

        /**
         * These fields are overwritten for every node, and only the values of the node being
         * processed are meaningful.
         */
        String json_response = "";
        String MN_name, db_payee;
        String oldLastPaid, oldStatus;


        @Override
        protected Void doInBackground(Void... params) {

            Cursor dataCursorPayee = mPacDatabaseHelper.get_payee();
            Cursor dataCursorName = mPacDatabaseHelper.getName2();
            Cursor dataCursorLastPaid = mPacDatabaseHelper.get_LastPaid();
            Cursor dataCursorStatus = mPacDatabaseHelper.get_status();

            // The payee cursor drives the loop and the other three cursors are advanced in step
            // without checking their result, so the four queries must return the same rows in the
            // same order for the values to belong to one node.
            while (dataCursorPayee.moveToNext()) {
                dataCursorName.moveToNext();
                dataCursorLastPaid.moveToNext();
                dataCursorStatus.moveToNext();

                try {
                    // Without this reset, the reply of the previous node would be prefixed to this
                    // one.
                    json_response = ""; //reset for each node

                    db_payee = dataCursorPayee.getString(dataCursorPayee.getColumnIndexOrThrow("payee"));
                    Log.d(TAG, "db_payee = " + db_payee);
                    MN_name = dataCursorName.getString(dataCursorName.getColumnIndexOrThrow("name"));
                    Log.d(TAG, "MN_name retrieved. MN_name = " + MN_name);

                    oldLastPaid = dataCursorLastPaid.getString(dataCursorLastPaid.getColumnIndexOrThrow("last_paid"));
                    Log.d(TAG, "oldLastPaid retrieved. oldLastPaid = " + oldLastPaid);

                    oldStatus = dataCursorStatus.getString(dataCursorStatus.getColumnIndexOrThrow("status"));
                    Log.d(TAG, "oldStatus retrieved. oldStatus = " + oldStatus);

                    // The payee is appended to the path as it is stored, with no encoding.
                    URL url = new URL("http://explorer.paccoin.io/api/masternodes/validate/" + db_payee);
                    Log.d(TAG, "db_payee_query? = per wallet " + db_payee);


                    HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                    InputStream inputStream = httpURLConnection.getInputStream();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

                    String line = "";
                    // Lines are joined with no separator, which is enough for a single JSON
                    // object.
                    while (line != null) {
                        line = bufferedReader.readLine();
                        json_response = json_response + line;
                        Log.d(TAG, "line = " + line);
                    }
                    Log.d(TAG, "json_response = " + json_response);

                    // A reply that is not a JSON object throws here, and the catch below skips
                    // every database write for this node.
                    JSONObject parent = new JSONObject(json_response);


                    //Getters
                    String status = getStatus(parent);
                    // All JSON values are read before the first database write, so a missing field
                    // leaves this node's rows unchanged.
                    String protocol = getProtocol(parent);
                    String ip_address = getIPAddress(parent);
                    String ip_address_modified = getIPAddress_Modified(ip_address);
                    String rank = getRank(parent);


                    String last_updated_timestamp = getTimeStamp(parent);
                    String last_seen2 = getLastSeen2(parent);
                    String lastPaid = getLastPaid(parent);
                    String activeTime = getActive_seconds(parent);


                    //update the DB

                    mPacDatabaseHelper.updateStatus2(status, db_payee, oldStatus, MN_name);
                    // The previous status and the node name are passed with the new status; the
                    // other update calls key only on the payee.
                    Log.d(TAG, "updateStatus2 executed. oldStatus = " + oldStatus);
                    mPacDatabaseHelper.updateProtocol(protocol, db_payee);
                    mPacDatabaseHelper.updateIp(ip_address_modified, db_payee);
                    mPacDatabaseHelper.updateActiveTime(activeTime, db_payee);
                    mPacDatabaseHelper.updateLastSeen(last_seen2, db_payee);
                    mPacDatabaseHelper.updateTimeStamp(last_updated_timestamp, db_payee);
                    mPacDatabaseHelper.updateLastPaid2(lastPaid, db_payee, oldLastPaid, MN_name);
                    Log.d(TAG, "updateLastPaid2 executed. oldLastPaid = " + oldLastPaid);
                    mPacDatabaseHelper.updateRank(rank, db_payee);
                    // The balance comes from a second server after the other fields are already
                    // written, so a failure here leaves this node updated except for its balance.
                    String balance = getBalance(db_payee);
                    mPacDatabaseHelper.updatePayeeBalance(balance, db_payee);


                } catch (MalformedURLException e) {
                    // Each listed failure is printed and the loop moves on to the next node.
                    // Exceptions of other types, such as a missing cursor column or a too-short
                    // IP, are not caught here and end the task.
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException j) {
                    j.printStackTrace();
                }

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            // Runs on the UI thread, so the adapter and TextViews can be touched; it reloads what
            // doInBackground wrote.
            updateListView();
            populateCounts();
        }


    //Getters
    //Read and format the fields of the JSON reply. A missing or mistyped field
    //throws, which skips the update of that node.


    String getStatus (JSONObject parent) throws JSONException {

        String status = parent.getString("status");
        Log.d(TAG, "getStatus: status = " + status);
        return status;
    }

    String getProtocol (JSONObject parent) throws JSONException {

        String protocol = parent.getString("protocol");
        Log.d(TAG, "getProtocol: protocol = " + protocol);
        return protocol;
    }

    private String getIPAddress (JSONObject parent) throws JSONException {

        String ip_address = parent.getString("ip");
        Log.d(TAG, "getIPAddress: IP = " + ip_address);
        return ip_address;
    }

    private String getIPAddress_Modified (String ip_address) {

        //strip the port suffix
        String ip_address_modified;

        ip_address_modified = ip_address.substring(0,ip_address.length()-5);
        Log.d(TAG, "getIPAddress_Modified -subtract_5 (:7112): Modified IP = " + ip_address_modified);

        return ip_address_modified;
    }

    String getRank (JSONObject parent) throws JSONException {

        String rank;

        rank = parent.getString("rank");
        Log.d(TAG, "getRank: rank = " + rank);
        return rank;
    }

    String getTimeStamp (JSONObject parent) {

        // Dividing by 1000 and multiplying back below truncates the time to whole seconds; the
        // JSON argument is not read, so this records when the refresh ran.
        long time_now = System.currentTimeMillis() / 1000L; //get time in milliseconds and convert to seconds
        Log.d(TAG, "get_time_now: time_now = " + time_now);

        Log.d(TAG, "last_updated_timestamp: last_updated_timestamp Seen = " + time_now);

        // Produces two lines: the date, then a 12-hour time with AM/PM marker and zone name.
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy\nhh:mm:ss a z");
        sdf.setTimeZone(TimeZone.getDefault());
        String timeStamp = (sdf.format(time_now * 1000));
        return timeStamp;
    }

    String getLastSeen2 (JSONObject parent) throws JSONException {

        // The value is treated as Unix seconds and multiplied by 1000 because SimpleDateFormat
        // takes milliseconds; 1500000000 becomes 1500000000000 ms.
        long last_seen = parent.getLong("lastseen");
        Log.d(TAG, "getLastSeen: Last Seen = " + last_seen);

        //convert to human readable

        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy\nhh:mm:ss a z"); //note "z" adds in timezone to when you are viewing it
        sdf.setTimeZone(TimeZone.getDefault());
        String formattedDate = sdf.format(last_seen * 1000);
        Log.d(TAG, "formattedDate: formattedDate = " + formattedDate);

        return formattedDate;
    }

    String getLastPaid(JSONObject parent) throws JSONException {

        long last_paid = parent.getLong("lastpaidtime");
        Log.d(TAG, "getLastPaid: Last Paid = " + last_paid);

        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy\nhh:mm:ss a z"); //note "z" adds in timezone to when you are viewing it
        sdf.setTimeZone(TimeZone.getDefault());
        String formattedDate = sdf.format(last_paid*1000);
        Log.d(TAG, "formattedDate: formattedDate = " + formattedDate);

        // A zero time means the node has not been paid; the date already formatted for zero is
        // discarded and "Never" is returned instead.
        if (last_paid == 0) {
            formattedDate = "Never";
        } else {
            return formattedDate;
        }
        return formattedDate;
    }

    String  getActive_seconds (JSONObject parent) throws JSONException {

        long active_seconds = parent.getLong("activeseconds");
        Log.d(TAG, "getActiveSeconds: Active Time = " + active_seconds);

        //format to human readable
        // "activeseconds" : 1097380,


        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss");
        // This hh:mm:ss string is only logged; the value returned is rebuilt below from the unit
        // split.
        String formattedDate = sdf.format(active_seconds);
        Log.d(TAG, "formattedDate: formattedDate = " + formattedDate);

        // Each unit is the total in that unit minus the whole larger units: for 1097380 seconds,
        // days 12, hours 304 - 288 = 16, minutes 18289 - 18240 = 49, seconds 1097380 - 18289*60 =
        // 40.
        int day = (int) TimeUnit.SECONDS.toDays(active_seconds);
        long hours = TimeUnit.SECONDS.toHours(active_seconds) - (day *24);
        long minute = TimeUnit.SECONDS.toMinutes(active_seconds) - (TimeUnit.SECONDS.toHours(active_seconds) * 60);
        long second = TimeUnit.SECONDS.toSeconds(active_seconds) - (TimeUnit.SECONDS.toMinutes(active_seconds) * 60);

        Log.d(TAG, "Convert Active_Seconds: activeseconds = days = " + day + " hours = " + hours + " minutes = " + minute + " seconds = " + second);

        // For the example above the result is "12 Days 16 Hrs " then a newline and "49 Minutes 40
        // Seconds".
        formattedDate = day + " Days " + hours+ " Hrs \n" + minute + " Minutes " + second + " Seconds";


        return formattedDate;
    }

    String getBalance (String db_payee) throws IOException {

        // Jsoup throws an IOException, including for an error HTTP status, which doInBackground
        // catches for the node.
        Document doc = Jsoup.connect("http://usa.pacblockexplorer.com:3002/ext/getbalance/" + db_payee).get();
        Elements body = doc.select("body");
        // The whole visible text of the body is taken as the balance and stored as that string,
        // with no parsing or validation.
        String balance_extracted = body.text();
        Log.d(TAG, "getBalance: balance = " + balance_extracted);

        return balance_extracted;
    }
    }
}
