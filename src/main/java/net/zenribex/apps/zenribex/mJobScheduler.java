/*
 * Refreshes stored masternode details for each payee in the app's database, run as an Android
 * JobService. onStartJob creates the PacDatabaseHelper and checks connectivity. With no connection
 * it ends the job at once; otherwise it keeps the JobParameters in mParams and starts
 * updateDbDetailz. That task walks four helper cursors in step, fetches each payee's JSON from an
 * explorer API, formats its times and active duration, and writes each field back through the
 * helper. It then reads a balance page with Jsoup, and onPostExecute calls jobFinished only after
 * every payee has been tried.
 */
package net.zenribex.apps.zenribex;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class mJobScheduler extends JobService {
    private static final String TAG = "mJobScheduler";

    PacDatabaseHelper mPacDatabaseHelper;
    JobParameters mParams;

    /**
     * Returns true only when there is an active network and it reports connected; a null active
     * network counts as offline.
     */
    private boolean isNetworkAvailable() {
        final ConnectivityManager connectivityManager = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE));
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        Log.d(TAG, "isNetworksAvailable was executed. activeNetworkInfo = " +activeNetworkInfo);
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    @Override
    public boolean onStartJob(JobParameters params) {
        Log.d (TAG, "JOBSCHEDULER onStartJob has started");

        // Built before the network check, and a new one on every start; the background task reads
        // its cursors from this helper.
        mPacDatabaseHelper = new PacDatabaseHelper(this);

        if (isNetworkAvailable()) {

            // Kept in a field because jobFinished is called later from onPostExecute on the task,
            // not from this method.
            mParams = params; //the job finishes when updateDbDetailz is done
            new updateDbDetailz().execute();
            Log.d(TAG, "JobScheduler was executed. internet is good. updateDbDetailz().execute() was run");
        } else {
            Log.d(TAG, "isNetworksAvailable was executed. activeNetworkInfo = null. updateDbDetailz was NOT executed on JonScheduler" );
            // Passing false asks the system not to reschedule this run; the job simply ends until
            // its next scheduled start.
            jobFinished(params, false);
         }

        // True tells the system the work may go on after this method returns. That is why
        // jobFinished must be called explicitly on both branches.
        return true;

    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.d (TAG, "JOBSCHEDULER onStopJob has executed. onStartJob has ended.");
        // Returning false means a run stopped by the system is not retried.
        return false;
    }



    //********************************************************************************************************************
//below code pulls masternode API data for every stored payee and writes it to the database
//********************************************************************************************************************
    public class updateDbDetailz extends AsyncTask<Void, Void, Void> {

        /**
         * These fields hold the current payee's values and are overwritten on each loop pass, so
         * they are valid only within one iteration.
         */
        String db_payee;
        String MN_name;
        String oldLastPaid;
        String oldStatus;
        String json_response="";

        @Override
        protected Void doInBackground(Void... params) {
            Cursor payee2 = mPacDatabaseHelper.get_payee();
            Cursor name = mPacDatabaseHelper.getName2();
            Cursor lastpaid = mPacDatabaseHelper.get_LastPaid();
            Cursor statusCursor = mPacDatabaseHelper.get_status();


            // The four cursors are advanced together, so the code relies on all four queries
            // returning rows in the same order and number. The payee cursor alone decides when the
            // loop stops.
            while(payee2.moveToNext()) {
            name.moveToNext();
            lastpaid.moveToNext();
            statusCursor.moveToNext();

                // The catches sit inside the loop, so a bad URL, network error or JSON error for
                // one payee logs a stack trace and moves on to the next payee.
                try{
                    // Reset because json_response is a field that would otherwise keep the
                    // previous payee's text.
                    json_response="";

                    db_payee = payee2.getString(payee2.getColumnIndexOrThrow("payee"));
                    Log.d(TAG, "db_payee = " +db_payee);

                    MN_name = name.getString(name.getColumnIndexOrThrow("name"));
                    Log.d(TAG, "MN_name retrieved. MN_name = "+ MN_name);

                    oldLastPaid = lastpaid.getString(lastpaid.getColumnIndexOrThrow("last_paid"));
                    Log.d(TAG, "oldLastPaid retrieved. oldLastPaid = " + oldLastPaid);

                    oldStatus = statusCursor.getString(statusCursor.getColumnIndexOrThrow("status"));
                    Log.d(TAG, "oldStatus retrieved. oldStatus = " + oldStatus);


                        URL url = new URL("http://explorer.paccoin.io/api/masternodes/validate/" +db_payee);
                        Log.d(TAG, "db_payee_query? = per wallet " + db_payee);

                        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                        InputStream in = urlConnection.getInputStream();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                        String line = "";
                        // Appends each line until readLine returns null at end of stream; the
                        // response is kept as one string without line breaks.
                        while (line != null) {

                            line = reader.readLine();
                            json_response = json_response + line;
                            Log.d(TAG, "line = "+ line);

                        }

                        Log.d(TAG, "json_response = " + json_response);

                        //handles if the payee is INVALID and json response does not include status (only logs, nothing is written)
                        if (!json_response.contains("status")) {
                            Log.d (TAG, "INVALID PAYEE found. Invalid Payee = " + db_payee + "setting all fields blank");

                            JSONObject mn = null;
                            String status = "";
                            // If the body is not valid JSON this throws JSONException, which the
                            // loop's catch handles.
                            mn = new JSONObject(json_response);
                            Log.d(TAG, "getStatus will be set blank: status = " + status);

                            String protocol = "";
                            Log.d(TAG, "getProtocol will be set blank: protocol = " + protocol);

                            String IP = "";
                            Log.d(TAG, "getIPAddress will be set blank: IP = " + IP);


                            String rank = "";
                            Log.d(TAG, "getRank will be set blank: rank = " + rank);

                        }
                        else { //this goes back to normal if the payee is VALID

                            JSONObject mn = new JSONObject(json_response);
                            String status = mn.getString("status");
                            Log.d(TAG, "getStatus: status = " + status);

                            String protocol = mn.getString("protocol");
                            Log.d(TAG, "getProtocol: protocol = " + protocol);

                            String IP = mn.getString("ip");
                            Log.d(TAG, "getIPAddress: IP = " +IP);
                            String IP_Modified = IP.substring(0, IP.length() - 5);
                            Log.d(TAG, "getIPAddress_Modified -subtract_5 (:7112): Modified IP = " +IP_Modified);

                            String rank = mn.getString("rank");
                            Log.d(TAG, "getRank: rank = " + rank);

                            long time_now = System.currentTimeMillis()/1000;
                            Log.d(TAG, "get_time_now: time_now = " + time_now);


                            SimpleDateFormat Date_Time_Stamp_Description = new SimpleDateFormat("MM-dd-yyyy\nhh:mm:ss a z"); //this sets the format
                            Date_Time_Stamp_Description.setTimeZone(TimeZone.getDefault());


                            SimpleDateFormat MN_formatter = new SimpleDateFormat("hh:mm:ss"); // format active time
                            // Gives a two-line value in the device's default time zone: the date
                            // on top, then 12-hour time with AM/PM and zone.
                            SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-yyyy\nhh:mm:ss a z"); // last seen and last paid
                            formatter.setTimeZone(TimeZone.getDefault());


                            long Last_Seen = mn.getLong("lastseen");
                            Log.d(TAG, "getLastSeen: Last Seen = " + Last_Seen);

                            // The API gives epoch seconds while SimpleDateFormat takes
                            // milliseconds, hence the multiply by 1000.
                            String formattedDate = formatter.format(Last_Seen * 1000L); // 1000L converts the seconds back to millis
                            Log.d(TAG, "formattedDate: formattedDate = " + formattedDate);

                            String last_seen_final = formattedDate;


                            long Last_Paid = mn.getLong("lastpaidtime");
                            Log.d(TAG, "getLastPaid: Last Paid = " + Last_Paid);

                            String formattedDate2 = formatter.format(Last_Paid * 1000L); // 1000L converts the seconds back to millis
                            Log.d(TAG, "formattedDate: formattedDate = " + formattedDate2);

                            // A lastpaidtime of 0 is shown as "Never" instead of the formatted
                            // date.
                            String last_paid_final = (Last_Paid != 0 ? formattedDate2 : "Never");


                            long time_now_stamp = System.currentTimeMillis()/1000;
                            Date_Time_Stamp_Description.setTimeZone(TimeZone.getDefault());
                            // Marks when this payee's row was last refreshed, in the same two-line
                            // format as last seen and last paid.
                            String time_now_stamp_format = Date_Time_Stamp_Description.format(time_now_stamp * 1000L);
                            String last_updated_timestamp_final = time_now_stamp_format;

                            //converts the active time from the MN api value (which is in seconds) into days, hours, minutes and seconds
                            long Active_Seconds = mn.getLong("activeseconds");
                            Log.d(TAG, "getActiveSeconds: Active Time = " + Active_Seconds);

                            // This formatted value only goes to the log; the stored active time is
                            // built by hand below.
                            String activetime = MN_formatter.format(Active_Seconds);
                            Log.d(TAG, "formattedDate: formattedDate = " + activetime);

                            // Each unit is the total in that unit minus what the larger unit
                            // already covers. For 90061 seconds: 1 day, 25 total hours minus 24
                            // gives 1 hour, 1501 total minutes minus 25×60 gives 1 minute, and
                            // 90061 minus 1501×60 gives 1 second.
                            int days = (int) TimeUnit.SECONDS.toDays(Active_Seconds);
                            long hours = TimeUnit.SECONDS.toHours(Active_Seconds) - (days * 24);
                            long minutes = TimeUnit.SECONDS.toMinutes(Active_Seconds) - (TimeUnit.SECONDS.toHours(Active_Seconds) * 60);
                            long seconds = TimeUnit.SECONDS.toSeconds(Active_Seconds) - (TimeUnit.SECONDS.toMinutes(Active_Seconds) * 60);
                            Log.d(TAG, "Convert Active_Seconds: activeseconds = days = " + days + " hours = " + hours + " minutes = " + minutes + " seconds = " + seconds);
                            String active_seconds_new = "" + days + " Days " + hours + " Hrs \n" + minutes + " Minutes " + seconds + " Seconds";


                            // Passes the stored status and the name along with the new status, so
                            // the helper can see both old and new values.
                            mPacDatabaseHelper.updateStatus2(status, db_payee, oldStatus, MN_name);
                            Log.d(TAG, "updateStatus2 executed. oldStatus = " + oldStatus); // prints the old status value

                            mPacDatabaseHelper.updateProtocol(protocol, db_payee);

                            mPacDatabaseHelper.updateIp(IP_Modified, db_payee);

                            mPacDatabaseHelper.updateActiveTime(active_seconds_new, db_payee);

                            mPacDatabaseHelper.updateLastSeen(last_seen_final, db_payee);

                            // As with status, the previous last-paid value and name are passed
                            // along with the new formatted value.
                            mPacDatabaseHelper.updateLastPaid2(last_paid_final, db_payee, oldLastPaid,MN_name); //sets the last paid time

                            Log.d(TAG, "updateLastPaid2 executed. oldLastPaid = " + oldLastPaid); // prints the old lastpaidtime value

                            mPacDatabaseHelper.updateTimeStamp(last_updated_timestamp_final, db_payee);
                            Log.d(TAG, "^ setTimeStamp just executed ^ last_updated_timestamp_final = " +last_updated_timestamp_final);

                            mPacDatabaseHelper.updateRank(rank, db_payee);


                            // The balance comes from a second explorer as plain page text, taken
                            // from the body. It runs after the other updates, so an IOException
                            // here leaves those earlier writes in place.
                            Document doc = Jsoup.connect("http://usa.pacblockexplorer.com:3002/ext/getbalance/" + db_payee).get();
                            String balance = doc.select("body").text();
                            Log.d(TAG, "getBalance: balance = " + balance);
                            mPacDatabaseHelper.updatePayeeBalance(balance, db_payee);



                        }
                    }catch (MalformedURLException e) {
                        e.printStackTrace();
                    }catch (IOException e) {
                        e.printStackTrace();
                    }catch (JSONException e) {
                        e.printStackTrace();

            }
        }
            // Void task, so there is no result; every write has already happened inside the loop.
            return null;
    }
        @Override
        protected void onPostExecute (Void result){
            super.onPostExecute(result);
            // Runs on the main thread after doInBackground returns, so it ends the job only once
            // every payee has been processed. False means it is not rescheduled.
            jobFinished(mParams, false);

        }
    }

}
