/*
 * Adds a masternode, or edits or deletes a stored one, depending on whether the starting intent
 * carries an "_id" extra. In edit mode, onCreate loads the stored name and IP into selectedName
 * and selectedIp. The save and delete listeners pass these to PacDatabaseHelper with selectedID,
 * then close the screen. In add mode, addNode refuses a name already stored, then inserts the row,
 * finds its id and stores the payee. After that, getNodeDetails fetches the payee's validation
 * reply off the main thread and writes the parsed details into that row, or calls a helper delete
 * if the fetch fails.
 */
package net.zenribex.apps.zenribex;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class EditActivity extends Activity {

    private static final String TAG = "EditActivity";

    PacDatabaseHelper mPacDatabaseHelper;
    EditText editName, editIp, editPayee;
    Button buttonSave, buttonDelete;

    /**
     * selectedID of -1 marks add mode; onCreate and the save listener both branch on it, so a real
     * row id must differ from -1.
     */
    int selectedID;
    /**
     * Hold the values read in onCreate; they stay null if the cursor has no row for selectedID,
     * and the listeners pass them on as they are.
     */
    String selectedName, selectedIp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_layout);

        editName = (EditText) findViewById(R.id.edit_name);
        editIp = (EditText) findViewById(R.id.edit_ip);
        editPayee = (EditText) findViewById(R.id.edit_payee);
        buttonSave = (Button) findViewById(R.id.button_save);
        buttonDelete = (Button) findViewById(R.id.button_delete);

        mPacDatabaseHelper = new PacDatabaseHelper(this);

        //an _id edits that masternode, none adds a new one
        Intent receivedIntent = getIntent();
        // Without the extra, getIntExtra returns the default -1; this is how the add button on the
        // main list puts this screen in add mode.
        selectedID = receivedIntent.getIntExtra("_id", -1);
        Log.d(TAG, "selectedID = " + selectedID);

        if (selectedID != -1) {
            Cursor data = mPacDatabaseHelper.getNameAndIp(selectedID);
            // Only the first row is read; if the id has no row, the fields get the null values
            // left in selectedName and selectedIp.
            if (data.moveToFirst()) {
                selectedName = data.getString(data.getColumnIndexOrThrow("name"));
                selectedIp = data.getString(data.getColumnIndexOrThrow("ip_address"));
            }
            editName.setText(selectedName);
            editIp.setText(selectedIp);
            // The payee is only given when adding, so its field is hidden while editing.
            editPayee.setVisibility(View.GONE);
        } else {
            // Add mode has no row to delete yet.
            buttonDelete.setVisibility(View.GONE);
        }

        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = editName.getText().toString();
                String ip = editIp.getText().toString();

                if (selectedID != -1) {
                    // The new value and the previously loaded one are handed over together; the
                    // screen closes without fetching anything, since only name and IP change.
                    mPacDatabaseHelper.EditName(name, selectedID, selectedName);
                    mPacDatabaseHelper.EditIp(ip, selectedID, selectedIp);
                    finish();
                } else {
                    // In add mode the screen stays open here; it closes from
                    // getNodeDetails.onPostExecute, or stays open if addNode refuses the name.
                    addNode(name, ip, editPayee.getText().toString());
                }
            }
        });

        buttonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes by the loaded id together with the name read in onCreate, then closes.
                mPacDatabaseHelper.deleteName(selectedID, selectedName);
                finish();
            }
        });
    }

    private void addNode(String name, String ip, String payee) {

        // Only the name is checked for duplicates; a match shows the toast and returns before any
        // row is written, leaving the screen open for another name.
        if (mPacDatabaseHelper.getNameOnSave(name).getCount() > 0) {
            Log.d(TAG, "addNode: name already exists = " + name);
            Toast.makeText(this, R.string.name_exists, Toast.LENGTH_SHORT).show();
            return;
        }

        mPacDatabaseHelper.addProfile(name, ip);
        // The loop keeps the id of the last row returned for the name; if the cursor is empty,
        // itemID stays -1 and that value reaches setPayee and the task.
        Cursor data = mPacDatabaseHelper.getItemID(name);
        int itemID = -1;
        while (data.moveToNext()) {
            itemID = data.getInt(0);
        }
        mPacDatabaseHelper.setPayee(payee, itemID);
        // execute returns at once; the details, or the removal of the row, come later from the
        // background work.
        new getNodeDetails(itemID, payee).execute();
    }

    //fetches the new masternode's details once and stores them as the refresh formats them
    public class getNodeDetails extends AsyncTask<Void, Void, Boolean> {

        int _id;
        String payee;
        /**
         * A bare Monitor4Activity is constructed only to reach an instance of its inner
         * updateDbDetails, whose getters turn the parsed reply into the strings stored below.
         */
        Monitor4Activity.updateDbDetails details = new Monitor4Activity().new updateDbDetails(); //the refresh's getters

        getNodeDetails(int _id, String payee) {
            this._id = _id;
            this.payee = payee;
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            String json_response = "";
            try {
                URL url = new URL("http://explorer.paccoin.io/api/masternodes/validate/" + payee);
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                InputStream inputStream = httpURLConnection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

                String line = "";
                while (line != null) {
                    line = bufferedReader.readLine();
                    json_response = json_response + line;
                }
                Log.d(TAG, "json_response = " + json_response);

                // A reply that is not a JSON object makes this throw JSONException, which takes
                // the first catch.
                JSONObject parent = new JSONObject(json_response);

                // Each setter writes one column of row _id; if a getter throws JSONException
                // partway, the columns set before it are already written when the catch runs.
                mPacDatabaseHelper.setStatus(details.getStatus(parent), _id);
                mPacDatabaseHelper.setProtocol(details.getProtocol(parent), _id);
                mPacDatabaseHelper.setActiveTime(details.getActive_seconds(parent), _id);
                mPacDatabaseHelper.setLastSeen(details.getLastSeen2(parent), _id);
                mPacDatabaseHelper.setLastPaid(details.getLastPaid(parent), _id);
                mPacDatabaseHelper.setTimeStamp(details.getTimeStamp(parent), _id);
                mPacDatabaseHelper.setRank(details.getRank(parent), _id);
                // The balance is the only figure obtained from the payee itself rather than from
                // the parsed reply.
                mPacDatabaseHelper.setPayeeBalance(details.getBalance(payee), _id);
                return true;

            } catch (JSONException e) {
                //no status in the reply: the payee is invalid
                e.printStackTrace();
                // The add test with an unknown payee shows this path leaves no row for the node.
                mPacDatabaseHelper.deleteEmptyRows2(payee);
            } catch (IOException e) {
                //the details could not be fetched
                e.printStackTrace();
                // A failed connection or read removes the node by its id instead.
                mPacDatabaseHelper.deleteNode(_id);
            }
            // Reached only after one of the two catches; other exceptions are not caught here.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean stored) {
            super.onPostExecute(stored);
            // Runs on the main thread after doInBackground; only a failed fetch shows the
            // invalid-payee toast, and finish runs in both cases.
            if (!stored) {
                Toast.makeText(EditActivity.this, R.string.invalid_payee, Toast.LENGTH_SHORT).show();
            }
            finish();
        }
    }
}
