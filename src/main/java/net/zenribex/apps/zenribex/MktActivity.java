/*
 * Shows market data gathered from several online sources. When the view is created, and again on
 * each swipe-to-refresh, it starts three background tasks: one reads six exchange JSON tickers,
 * and two scrape web pages with Jsoup. It also has Picasso load a chart image. Each task's
 * doInBackground fills that task's own fields on a worker thread, and its onPostExecute, which
 * runs on the main thread, copies them into TextViews bound in onCreateView. The tasks share the
 * bound views, a cached network state, one date formatter and three last-updated timestamps that
 * live on the fragment. Each source is fetched inside its own try block after a fresh connectivity
 * check, so one failing source leaves the others untouched.
 */
package net.zenribex.apps.zenribex;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MktActivity extends Fragment {

    /**
     * Last-updated labels, one per task; each shows the formatted fetch time its task stored in
     * the matching *_final field below.
     */
    TextView exchanges_lastupdated;
    TextView mno_lastupdated;
    TextView cmc_lastupdated;

    /**
     * Exchange ticker views. P2pb2b, Yobit and Crex24 views are written only when their parsed
     * BigDecimal is non-null; the Cryptobridge, Coin_exchange and SistemKoin views are always
     * written with the raw strings from the response.
     */
    TextView Cryptobridge_last_text;

    TextView P2pb2b_last_text;
    TextView P2pb2b_high_text;
    TextView P2pb2b_low_text;

    TextView Coin_exchange_last_text;
    TextView Coin_exchange_high_text;
    TextView Coin_exchange_low_text;

    TextView Yobit_last_text;
    TextView Yobit_high_text;
    TextView Yobit_low_text;

    TextView Crex24_last_text;
    TextView Crex24_high_text;
    TextView Crex24_low_text;

    TextView SistemKoin_last_text;
    TextView SistemKoin_high_text;
    TextView SistemKoin_low_text;

    /**
     * Views filled by doit_cmc from scraped page text; its onPostExecute adds currency or unit
     * text around most values.
     */
    TextView CMC_price_usd_textview;
    TextView CMC_price_btc_textview;

    TextView CMC_price_usd_change_textview;
    TextView CMC_price_btc_change_textview;

    TextView CMC_marketcap_usd_textview;
    TextView CMC_marketcap_btc_textview;

    TextView CMC_volume_usd_textview;
    TextView CMC_volume_btc_textview;

    TextView CMC_rank_textview;

    TextView CMC_circulatingsupply_number_textview;
    TextView CMC_totalsupply_number_textview;
    TextView CMC_maxsupply_number_textview;

    /**
     * Views filled by doit_mno, each with the text of the last element its CSS selector matched on
     * the scraped page.
     */
    TextView MNO_price_usd_textview;
    TextView MNO_price_btc_textview;

    TextView MNO_volume_usd_number_textview;
    TextView MNO_volume_btc_number_textview;
    TextView MNO_marketcap_usd_number_textview;
    TextView MNO_marketcap_btc_number_textview;
    TextView MNO_change_usd_number_textview;
    TextView MNO_change_btc_number_textview;
    TextView MNO_roi_number_textview;
    TextView MNO_paidrewards_number_textview;
    TextView MNO_rewardsfreq_number_textview;
    TextView MNO_activenodes_number_textview;
    TextView MNO_supply_number_textview;
    TextView MNO_coinslocked_number_textview;
    TextView MNO_worth_number_textview;
    TextView MNO_blocks_number_textview;
    TextView MNO_averageblocktime_number_textview;
    TextView MNO_genesisblock_number_textview;

    /**
     * Filled from the text of four panels on the same page, told apart only by their panel CSS
     * class.
     */
    TextView MNO_online_daily1_textview;
    TextView MNO_online_weekly1_textview;
    TextView MNO_online_monthly1_textview;
    TextView MNO_online_yearly1_textview;

    /**
     * Target of the Picasso chart load that runs alongside every round of task launches.
     */
    ImageView imageView_cmc_chart;

    /**
     * Cached between calls of isNetworkAvailable: when the fragment has no activity the lookup is
     * skipped and the previous NetworkInfo decides the answer.
     */
    NetworkInfo activeNetworkInfo;
    ConnectivityManager connectivityManager;

    /**
     * Obtained in onCreateView; logs one event per manual refresh.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * One formatter shared by all three tasks for their last-updated strings; it is created in
     * onCreateView, before any task is started.
     */
    SimpleDateFormat sdf;

    /**
     * Each pair holds a fetch time in whole seconds and its formatted text. They are fragment
     * fields, not task fields, so a later task overwrites them, and a task whose first network
     * check fails leaves the previous values in place.
     */
    long exchanges_last_updated_timestamp;
    String exchanges_last_updated_timestamp_final;
    long mno_last_updated_timestamp;
    String mno_last_updated_timestamp_final;
    long cmc_last_updated_timestamp;
    String cmc_last_updated_timestamp_final;

    /**
     * Root of the inflated layout; every view field is looked up inside it.
     */
    View view;

    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Formats ticker BigDecimals with no grouping, at most eight fraction digits and trailing
     * zeros dropped, rounding half-even; for example 12.3456789012 becomes 12.3456789.
     */
    public static final DecimalFormat df1 = new DecimalFormat("##.########");

    /**
     * Serves as the log tag and also as the analytics event name in the refresh listener.
     */
    private static final String TAG = "MktActivity";

    /**
     * Reports whether the active network is connected. It is called on the main thread before
     * launching tasks and again from worker threads before each fetch.
     */
    private boolean isNetworkAvailable() {

        if (getActivity() != null) { // We have to verify if activity exist (otherwise, will crash)
                                     // because this method can also be called when the fragment is still not in display.
            FragmentActivity activity = getActivity();
            // Both cached fields are refreshed only on this path; with no activity the method
            // falls through and reuses the previous NetworkInfo, which is null before the first
            // lookup, giving false.
            connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        }
        Log.d(TAG, "isNetworksAvailable was executed. activeNetworkInfo = "+activeNetworkInfo);
        // getActiveNetworkInfo returns null when there is no default network, so "no network" and
        // "network present but not connected" both give false.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();

    }

    /**
     * Inflates the layout and binds every view the tasks write to. It then starts the first round
     * of fetches and installs the swipe listener that repeats the same round.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.mkt_fragment,container,false);

        exchanges_lastupdated = (TextView) view.findViewById(R.id.exchanges_lastupdated);
        mno_lastupdated = (TextView) view.findViewById(R.id.mno_lastupdated);
        cmc_lastupdated = (TextView) view.findViewById(R.id.cmc_lastupdated);

        // The analytics instance is looked up from the fragment's context; the refresh listener
        // relies on it being set here.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());

        // Month-day-year, 12-hour clock with an AM/PM marker and the zone name, rendered in the
        // device's default time zone.
        sdf = new SimpleDateFormat("MM-dd-yyyy hh:mm:ss a z");
        sdf.setTimeZone(TimeZone.getDefault());

        Cryptobridge_last_text = (TextView) view.findViewById(R.id.cryptobridge_last_text);

        P2pb2b_last_text = (TextView) view.findViewById(R.id.p2pb2b_last_text);
        P2pb2b_high_text = (TextView) view.findViewById(R.id.p2pb2b_high_text);
        P2pb2b_low_text = (TextView) view.findViewById(R.id.p2pb2b_low_text);

        Coin_exchange_last_text = (TextView) view.findViewById(R.id.coin_exchange_last_text);
        Coin_exchange_high_text = (TextView) view.findViewById(R.id.coin_exchange_high_text);
        Coin_exchange_low_text = (TextView) view.findViewById(R.id.coin_exchange_low_text);

        Yobit_last_text = (TextView) view.findViewById(R.id.yobit_last_text);
        Yobit_high_text = (TextView) view.findViewById(R.id.yobit_high_text);
        Yobit_low_text = (TextView) view.findViewById(R.id.yobit_low_text);

        Crex24_last_text = (TextView) view.findViewById(R.id.crex_last_text);
        Crex24_high_text = (TextView) view.findViewById(R.id.crex_high_text);
        Crex24_low_text = (TextView) view.findViewById(R.id.crex_low_text);

        SistemKoin_last_text = (TextView) view.findViewById(R.id.sistemkoin_last_text);
        SistemKoin_high_text = (TextView) view.findViewById(R.id.sistemkoin_high_text);
        SistemKoin_low_text = (TextView) view.findViewById(R.id.sistemkoin_low_text);

        CMC_price_usd_textview = (TextView) view.findViewById(R.id.cmc_price_usd);
        CMC_price_btc_textview = (TextView) view.findViewById(R.id.cmc_price_btc);

        CMC_price_usd_change_textview = (TextView) view.findViewById(R.id.cmc_price_usd_change);
        CMC_price_btc_change_textview = (TextView) view.findViewById(R.id.cmc_price_btc_change);

        CMC_marketcap_usd_textview = (TextView) view.findViewById(R.id.CMC_marketcap_usd);
        CMC_marketcap_btc_textview = (TextView) view.findViewById(R.id.CMC_marketcap_btc);

        CMC_volume_usd_textview = (TextView) view.findViewById(R.id.CMC_volume_usd);
        CMC_volume_btc_textview = (TextView) view.findViewById(R.id.CMC_volume_btc);

        CMC_rank_textview = (TextView) view.findViewById(R.id.cmc_rank);

        CMC_circulatingsupply_number_textview = (TextView) view.findViewById(R.id.CMC_circulatingsupply_number);
        CMC_totalsupply_number_textview = (TextView) view.findViewById(R.id.CMC_totalsupply_number);
        CMC_maxsupply_number_textview = (TextView) view.findViewById(R.id.CMC_maxsupply_number);

        MNO_price_usd_textview = (TextView) view.findViewById(R.id.MNO_price_usd_number);
        MNO_price_btc_textview = (TextView) view.findViewById(R.id.MNO_price_btc_number);

        MNO_volume_usd_number_textview = (TextView) view.findViewById(R.id.MNO_volume_usd_number);
        MNO_volume_btc_number_textview = (TextView) view.findViewById(R.id.MNO_volume_btc_number);
        MNO_marketcap_usd_number_textview = (TextView) view.findViewById(R.id.MNO_marketcap_usd_number);
        MNO_marketcap_btc_number_textview = (TextView) view.findViewById(R.id.MNO_marketcap_btc_number);
        MNO_change_usd_number_textview = (TextView) view.findViewById(R.id.MNO_change_usd_number);
        MNO_change_btc_number_textview = (TextView) view.findViewById(R.id.MNO_change_btc_number);
        MNO_roi_number_textview = (TextView) view.findViewById(R.id.MNO_roi_number);
        MNO_paidrewards_number_textview = (TextView) view.findViewById(R.id.MNO_paidrewards_number);
        MNO_rewardsfreq_number_textview = (TextView) view.findViewById(R.id.MNO_rewardsfreq_number);
        MNO_activenodes_number_textview = (TextView) view.findViewById(R.id.MNO_activenodes_number);
        MNO_supply_number_textview = (TextView) view.findViewById(R.id.MNO_supply_number);
        MNO_coinslocked_number_textview = (TextView) view.findViewById(R.id.MNO_coinslocked_number);
        MNO_worth_number_textview = (TextView) view.findViewById(R.id.MNO_worth_number);
        MNO_blocks_number_textview = (TextView) view.findViewById(R.id.MNO_blocks_number);
        MNO_averageblocktime_number_textview = (TextView) view.findViewById(R.id.MNO_averageblocktime_number);
        MNO_genesisblock_number_textview = (TextView) view.findViewById(R.id.MNO_genesisblock_number);

        MNO_online_daily1_textview = (TextView) view.findViewById(R.id.mn_online_daily1);
        MNO_online_weekly1_textview = (TextView) view.findViewById(R.id.mn_online_weekly1);
        MNO_online_monthly1_textview = (TextView) view.findViewById(R.id.mn_online_monthly1);
        MNO_online_yearly1_textview = (TextView) view.findViewById(R.id.mn_online_yearly1);

        // Every view that any onPostExecute writes to is bound by this point, before the first
        // tasks are created below.
        imageView_cmc_chart = (ImageView) view.findViewById(R.id.cmc_pacchart);

        // Without connectivity nothing is fetched and no timestamp is recorded, so the views keep
        // their layout defaults until a later swipe finds a network.
        if (isNetworkAvailable()) {

            // Picasso fetches and decodes the image off the main thread and sets it on the
            // ImageView when it arrives.
            Picasso.get().load("https://s2.coinmarketcap.com/generated/sparklines/web/7d/usd/1107.png").into(imageView_cmc_chart);

            // An AsyncTask instance can be executed only once, so each round creates fresh task
            // objects; their result fields therefore start null on every fetch.
            new doit_cmc().execute();
            new doit_mno().execute();
            new doit_exchanges().execute();

            Log.d(TAG, "onCreate was executed. internet is good. doit().execute() was run");

        } else {

            Log.d(TAG, "isNetworksAvailable was executed at onCreate. activeNetworkInfo = null. doit was NOT executed");

        }

        // Bound after the tasks are launched; only the refresh listener uses it.
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_market);

        // The listener repeats the launch sequence from onCreateView, including the network check,
        // chart load and three new task instances.
        swipeRefreshLayout.setOnRefreshListener(

                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {

                        // Connectivity is checked again on each swipe, since it may have changed
                        // since the view was created.
                        if (isNetworkAvailable()) {

                            Picasso.get().load("https://s2.coinmarketcap.com/generated/sparklines/web/7d/usd/1107.png").into(imageView_cmc_chart);

                            new doit_cmc().execute();
                            new doit_mno().execute();
                            new doit_exchanges().execute();

                            Log.d(TAG, "swipeRefresh was executed. internet is good. doit().execute() was run");

                        } else {

                            Log.d(TAG, "isNetworksAvailable was executed. activeNetworkInfo = null. doit was NOT executed on SwipeRefresh");

                        }

                        // Hides the spinner immediately rather than when the data arrives, because
                        // execute() returns as soon as the tasks are queued.
                        swipeRefreshLayout.setRefreshing(false);

                        // Logged on every swipe, including those where no network was found and
                        // nothing was fetched.
                        Bundle bundle_man_refresh = new Bundle();
                        bundle_man_refresh.putString("Swipe_Refresh","Manual Market Data Refresh");
                        mFirebaseAnalytics.logEvent(TAG,bundle_man_refresh);
                    }
                }
        );

        return view;

    }

    /**
     * Reads six exchange tickers one after another on a single worker thread, using
     * HttpURLConnection. It parses each JSON body and keeps the values in its fields for
     * onPostExecute. Each exchange has its own try block and network check, so an error at one
     * exchange leaves only that exchange's fields null while the others still load.
     */
    public class doit_exchanges extends AsyncTask<Void,Void,Void> {

        /**
         * Each response buffer is reset to "" right before its request, and the body's lines are
         * appended to it.
         */
        String Cryptobridge_json_response = "";

        String Cryptobridge_last;

        String P2pb2b_last;
        /**
         * BigDecimal copies of the price strings. Parsing here on the worker thread means a
         * malformed number raises NumberFormatException inside that exchange's try block. A null
         * copy tells onPostExecute to leave the view as it was.
         */
        BigDecimal bd_P2pb2b_last;

        String P2pb2b_high;
        BigDecimal bd_P2pb2b_high;

        String P2pb2b_low;
        BigDecimal bd_P2pb2b_low;

        String P2pb2b_json_response  = "";

        /**
         * Kept only as strings and shown exactly as the response gave them.
         */
        String Coin_exchange_last;
        String Coin_exchange_high;
        String Coin_exchange_low;

        String Coin_exchange_json_response  = "";

        String Yobit_last;
        BigDecimal bd_Yobit_last;

        String Yobit_high;
        BigDecimal bd_Yobit_high;

        String Yobit_low;
        BigDecimal bd_Yobit_low;

        String Yobit_json_response = "";

        String Crex24_last;
        BigDecimal bd_Crex24_last;

        String Crex24_high;
        BigDecimal bd_Crex24_high;

        String Crex24_low;
        BigDecimal bd_Crex24_low;

        String Crex24_json_response = "";

        /**
         * Currency codes of the first three entries in the PAC array, compared with "BTC" to pick
         * which entry supplies last, high and low.
         */
        String SistemKoin_currency1;
        String SistemKoin_currency2;
        String SistemKoin_currency3;

        String SistemKoin_last;
        String SistemKoin_high;
        String SistemKoin_low;

        String SistemKoin_json_response = "";

        /**
         * Nothing is prepared before the background work; only the base call runs.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... Voids) {
            try {

                if (isNetworkAvailable()) {

                    // Whole seconds are kept and multiplied back for formatting, so sub-second
                    // precision is dropped: 12,345,678 ms becomes 12,345 s and is formatted as
                    // 12,345,000 ms.
                    exchanges_last_updated_timestamp = System.currentTimeMillis()/ 1000;
                    exchanges_last_updated_timestamp_final = sdf.format(exchanges_last_updated_timestamp*1000L);

                    //Call Cryptobridge
                    Cryptobridge_json_response = "";
                    // getInputStream performs the request; a connection failure or an error HTTP
                    // status raises IOException and skips the rest of this block.
                    URL url_cryptobridge = new URL("https://api.crypto-bridge.org/api/v1/ticker/PAC_BTC");
                    HttpURLConnection httpURLConnection_cryptobridge = (HttpURLConnection) url_cryptobridge.openConnection();
                    InputStream inputStream_cryptobridge = httpURLConnection_cryptobridge.getInputStream();
                    BufferedReader bufferedReader_cryptobridge = new BufferedReader(new InputStreamReader(inputStream_cryptobridge));
                    String Cryptobridge_line = "";
                    // Lines are read until readLine returns null and are concatenated without
                    // separators, which JSON parsing does not need.
                    while (Cryptobridge_line != null) {
                        Cryptobridge_line = bufferedReader_cryptobridge.readLine();
                        Cryptobridge_json_response = Cryptobridge_json_response + Cryptobridge_line;
                    }
                    Log.d(TAG, "cryptobridge json_response = " + Cryptobridge_json_response);
                    // The whole body is one JSON object, and only its "last" value is kept, as a
                    // string with no numeric parsing.
                    JSONObject JO = new JSONObject (Cryptobridge_json_response);
                    Log.d(TAG, "get_object: object JO = " + JO);
                    Cryptobridge_last = JO.getString("last");
                    Log.d(TAG, "get cryptobridge_last: cryptobridge_last = " + Cryptobridge_last);

                }
            } catch (IOException| JSONException e) {
                e.printStackTrace();
            }

            try {

                // The network check is repeated per exchange, so a connection lost partway through
                // skips the remaining requests instead of waiting on each one to fail.
                if (isNetworkAvailable()) {

                    //Call P2PB2B
                    P2pb2b_json_response = "";
                    URL url_p2pb2b = new URL("https://p2pb2b.io/api/v1/public/ticker?market=PAC_BTC");
                    HttpURLConnection httpURLConnection_p2pb2b = (HttpURLConnection) url_p2pb2b.openConnection();
                    InputStream inputStream_p2pb2b = httpURLConnection_p2pb2b.getInputStream();
                    BufferedReader bufferedReader_p2pb2b = new BufferedReader(new InputStreamReader(inputStream_p2pb2b));
                    String P2pb2b_line = "";
                    while (P2pb2b_line != null) {
                        P2pb2b_line = bufferedReader_p2pb2b.readLine();
                        P2pb2b_json_response = P2pb2b_json_response + P2pb2b_line;
                    }
                    Log.d(TAG, "P2pb2b json_response = " + P2pb2b_json_response);
                    JSONObject JO2 = new JSONObject (P2pb2b_json_response);
                    Log.d(TAG, "get_object: object JO2 = " + JO2);
                    // The P2pb2b ticker values sit inside a nested "result" object; a missing
                    // "result" throws JSONException before any value is set.
                    JSONObject JO2filter1 = JO2.getJSONObject("result");
                    Log.d(TAG, "get_object: object JO2filter1 = " + JO2filter1);
                    P2pb2b_last = JO2filter1.getString("last");
                    Log.d(TAG, "get P2pb2b_last = " + P2pb2b_last);
                    // Each string is converted right after it is read, so an early failure stops
                    // the rest. For example, a non-numeric "high" throws NumberFormatException
                    // after bd_P2pb2b_last is set, leaving bd_P2pb2b_high and bd_P2pb2b_low null;
                    // onPostExecute then updates only the last-price view.
                    bd_P2pb2b_last = new BigDecimal(P2pb2b_last);
                    Log.d(TAG, "get bd_P2pb2b_last = " + bd_P2pb2b_last);
                    P2pb2b_high = JO2filter1.getString("high");
                    Log.d(TAG, "get P2pb2b_high = " + P2pb2b_high);
                    bd_P2pb2b_high = new BigDecimal(P2pb2b_high);
                    Log.d(TAG, "get bd_P2pb2b_high = " + bd_P2pb2b_high);
                    P2pb2b_low = JO2filter1.getString("low");
                    Log.d(TAG, "get P2pb2b_low = " + P2pb2b_low);
                    bd_P2pb2b_low = new BigDecimal(P2pb2b_low);
                    Log.d(TAG, "get bd_P2pb2b_low = " + bd_P2pb2b_low);

                }
            } catch (IOException| JSONException| NumberFormatException e) {

                e.printStackTrace();

            }

            try {

                if (isNetworkAvailable()) {

                    //Call CoinExchange
                    Coin_exchange_json_response = "";
                    // The market is chosen by a numeric id in the query string.
                    URL url_coin_exchange = new URL("https://www.coinexchange.io/api/v1/getmarketsummary?market_id=789");
                    HttpURLConnection httpURLConnection_coin_exchange = (HttpURLConnection) url_coin_exchange.openConnection();
                    InputStream inputStream_coin_exchange = httpURLConnection_coin_exchange.getInputStream();
                    BufferedReader bufferedReader_coin_exchange = new BufferedReader(new InputStreamReader(inputStream_coin_exchange));
                    String Coin_exchange_line = "";
                    while (Coin_exchange_line != null) {
                        Coin_exchange_line = bufferedReader_coin_exchange.readLine();
                        Coin_exchange_json_response = Coin_exchange_json_response + Coin_exchange_line;
                    }
                    JSONObject JO3 = new JSONObject (Coin_exchange_json_response);
                    Log.d(TAG, "get_object: object JO3 = " + JO3);
                    // Values sit under "result" with capitalised keys; they are kept as strings
                    // with no BigDecimal step, so this catch has no NumberFormatException.
                    JSONObject JO3filter1 = JO3.getJSONObject("result");
                    Log.d(TAG, "get_object: object JO3filter1 = " + JO3filter1);
                    Coin_exchange_last = JO3filter1.getString("LastPrice");
                    Log.d(TAG, "get coin_exchange_last = " + Coin_exchange_last);
                    Coin_exchange_high = JO3filter1.getString("HighPrice");
                    Log.d(TAG, "get coin_exchange_high = " + Coin_exchange_high);
                    Coin_exchange_low = JO3filter1.getString("LowPrice");
                    Log.d(TAG, "get coin_exchange_low = " + Coin_exchange_low);

                }
            } catch (IOException| JSONException e) {

                e.printStackTrace();

            }

            try {

                if (isNetworkAvailable()) {

                    //Call Yobit
                    Yobit_json_response = "";
                    // The pair name used in the request path is also the key of the ticker object
                    // in the response.
                    URL url_yobit = new URL("https://yobit.net/api/3/ticker/pac_btc");
                    HttpURLConnection httpURLConnection_yobit = (HttpURLConnection) url_yobit.openConnection();
                    InputStream inputStream_yobit = httpURLConnection_yobit.getInputStream();
                    BufferedReader bufferedReader_yobit = new BufferedReader(new InputStreamReader(inputStream_yobit));
                    String Yobit_line = "";
                    while (Yobit_line != null) {
                        Yobit_line = bufferedReader_yobit.readLine();
                        Yobit_json_response = Yobit_json_response + Yobit_line;
                    }
                    JSONObject JO4 = new JSONObject(Yobit_json_response);
                    Log.d(TAG, "get_object: object JO4 = " + JO4);
                    JSONObject JO4filter1 = JO4.getJSONObject("pac_btc");
                    Log.d(TAG, "get_object: object JO4filter1 = " + JO4filter1);
                    // Same read-then-convert order as P2pb2b: a bad value stops the block and
                    // leaves the later BigDecimals null.
                    Yobit_last = JO4filter1.getString("last");
                    Log.d(TAG, "get yobit_last = " + Yobit_last);
                    bd_Yobit_last = new BigDecimal(Yobit_last);
                    Log.d(TAG, "get bd_Yobit_last = " + bd_Yobit_last);
                    Yobit_high = JO4filter1.getString("high");
                    Log.d(TAG, "get yobit_high = " + Yobit_high);
                    bd_Yobit_high = new BigDecimal(Yobit_high);
                    Log.d(TAG, "get bd_Yobit_last = " + bd_Yobit_high);
                    Yobit_low = JO4filter1.getString("low");
                    Log.d(TAG, "get yobit_low = " + Yobit_low);
                    bd_Yobit_low = new BigDecimal(Yobit_low);
                    Log.d(TAG, "get bd_Yobit_last = " + bd_Yobit_low);
                }
            } catch (IOException| JSONException| NumberFormatException e) {
                e.printStackTrace();
            }

            try {

                if (isNetworkAvailable()) {

                    //Call Crex24
                    Crex24_json_response = "";
                    // The pair is passed as a bracketed request parameter in the query string.
                    URL url_crex24 = new URL("https://api.crex24.com/CryptoExchangeService/BotPublic/ReturnTicker?request=[NamePairs=BTC_$PAC]");
                    HttpURLConnection httpURLConnection_crex24 = (HttpURLConnection) url_crex24.openConnection();
                    InputStream inputStream_crex24 = httpURLConnection_crex24.getInputStream();
                    BufferedReader bufferedReader_crex24 = new BufferedReader(new InputStreamReader(inputStream_crex24));
                    String Crex24_line = "";
                    while (Crex24_line != null) {
                        Crex24_line = bufferedReader_crex24.readLine();
                        Crex24_json_response = Crex24_json_response + Crex24_line;
                    }
                    JSONObject JO5 = new JSONObject (Crex24_json_response);
                    Log.d(TAG, "get_object: object JO5 = " + JO5);
                    // The response holds a "Tickers" array and only its first element is read; an
                    // empty array makes getJSONObject(0) throw JSONException, so no Crex24 value
                    // is set.
                    JSONArray JA5 = JO5.getJSONArray("Tickers");
                    Log.d(TAG, "get_array: array JA5 = " + JA5);
                    JSONObject JO5filter1 = JA5.getJSONObject(0);
                    Log.d(TAG, "get_array: array JO5filter1 = " + JO5filter1);
                    Crex24_last = JO5filter1.getString("Last");
                    Log.d(TAG, "get Crex24_last = " + Crex24_last);
                    // Converted in the same read-then-parse order, so a bad "HighPrice" leaves
                    // bd_Crex24_high and bd_Crex24_low null while bd_Crex24_last is already set.
                    bd_Crex24_last = new BigDecimal(Crex24_last);
                    Log.d(TAG, "get bd_Crex24_last = " + bd_Crex24_last);
                    Crex24_high = JO5filter1.getString("HighPrice");
                    Log.d(TAG, "get Crex24_high = " + Crex24_high);
                    bd_Crex24_high = new BigDecimal(Crex24_high);
                    Log.d(TAG, "get bd_Crex24_high = " + bd_Crex24_high);
                    Crex24_low = JO5filter1.getString("LowPrice");
                    Log.d(TAG, "get Crex24_low = " + Crex24_low);
                    bd_Crex24_low = new BigDecimal(Crex24_low);
                    Log.d(TAG, "get bd_Crex24_low = " + bd_Crex24_low);

                }
            } catch (IOException| JSONException| NumberFormatException e) {
                e.printStackTrace();
            }

            try {

                if (isNetworkAvailable()) {

                    //Call Sistemkoin
                    SistemKoin_json_response = "";
                    // This request returns the ticker for many markets at once; the code walks
                    // data, then the "PAC" array, to find the wanted one.
                    URL url_sistemkoin = new URL("https://sistemkoin.com/api/market/ticker");
                    HttpURLConnection httpURLConnection_sistemkoin = (HttpURLConnection) url_sistemkoin.openConnection();
                    InputStream inputStream_sistemkoin = httpURLConnection_sistemkoin.getInputStream();
                    BufferedReader bufferedReader_sistemkoin = new BufferedReader(new InputStreamReader(inputStream_sistemkoin));
                    String sistemkoin_line = "";
                    while (sistemkoin_line != null) {
                        sistemkoin_line = bufferedReader_sistemkoin.readLine();
                        SistemKoin_json_response = SistemKoin_json_response + sistemkoin_line;
                    }
                    JSONObject JO6 = new JSONObject(SistemKoin_json_response);
                    Log.d(TAG, "get_object: object JO6 = " + JO6);
                    JSONObject JO6filter1 = JO6.getJSONObject("data");
                    Log.d(TAG, "get_object: object JO6filter1 = " + JO6filter1);
                    JSONArray JA7 = JO6filter1.getJSONArray("PAC");
                    Log.d(TAG, "get_array: array JA7 = " + JA7);
                    // Exactly three entries are read by position. If the array has fewer than
                    // three, getJSONObject throws JSONException before any currency is compared,
                    // and all SistemKoin fields stay null.
                    JSONObject JO6filter2 = JA7.getJSONObject(0);
                    Log.d(TAG, "get_array: array JO6filter2 = " + JO6filter2);
                    JSONObject JO6filter3 = JA7.getJSONObject(1);
                    Log.d(TAG, "get_array: array JO6filter3 = " + JO6filter3);
                    JSONObject JO6filter4 = JA7.getJSONObject(2);
                    Log.d(TAG, "get_array: array JO6filter4 = " + JO6filter4);
                    SistemKoin_currency1 = JO6filter2.getString("currency");
                    Log.d(TAG, "get SistemKoin_currency1 = " + SistemKoin_currency1);
                    SistemKoin_currency2 = JO6filter3.getString("currency");
                    Log.d(TAG, "get SistemKoin_currency2 = " + SistemKoin_currency2);
                    SistemKoin_currency3 = JO6filter4.getString("currency");
                    Log.d(TAG, "get SistemKoin_currency3 = " + SistemKoin_currency3);
                    // The three checks run in order and none stops the others, so when several
                    // entries report "BTC" the last such entry wins. When none does, last, high
                    // and low stay null. Calling equals on the fetched string is fine because
                    // getString never returns null.
                    if (SistemKoin_currency1.equals("BTC")) {
                        SistemKoin_last = JO6filter2.getString("current");
                        Log.d(TAG, "get SistemKoin_last1 = " + SistemKoin_last);
                        SistemKoin_high = JO6filter2.getString("high");
                        Log.d(TAG, "get SistemKoin_high1 = " + SistemKoin_high);
                        SistemKoin_low = JO6filter2.getString("low");
                        Log.d(TAG, "get SistemKoin_low1 = " + SistemKoin_low);
                    }
                    if (SistemKoin_currency2.equals("BTC")) {
                        SistemKoin_last = JO6filter3.getString("current");
                        Log.d(TAG, "get SistemKoin_last2 = " + SistemKoin_last);
                        SistemKoin_high = JO6filter3.getString("high");
                        Log.d(TAG, "get SistemKoin_high2 = " + SistemKoin_high);
                        SistemKoin_low = JO6filter3.getString("low");
                        Log.d(TAG, "get SistemKoin_low2 = " + SistemKoin_low);
                    }
                    if (SistemKoin_currency3.equals("BTC")) {
                        SistemKoin_last = JO6filter4.getString("current");
                        Log.d(TAG, "get SistemKoin_last3 = " + SistemKoin_last);
                        SistemKoin_high = JO6filter4.getString("high");
                        Log.d(TAG, "get SistemKoin_high3 = " + SistemKoin_high);
                        SistemKoin_low = JO6filter4.getString("low");
                        Log.d(TAG, "get SistemKoin_low3 = " + SistemKoin_low);
                    }
                }
            } catch (IOException| JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute (Void aVoid){
            super.onPostExecute(aVoid);

            // This label is updated even if every exchange failed, as long as the first network
            // check passed and recorded a time. Otherwise it shows the value left by an earlier
            // task, or null on the first run.
            exchanges_lastupdated.setText(exchanges_last_updated_timestamp_final);

            // Written without a null check, so a failed Cryptobridge fetch overwrites the previous
            // price with the null field.
            Cryptobridge_last_text.setText(Cryptobridge_last);

            // The three BigDecimal-backed exchanges are written only when parsing succeeded, so a
            // failed fetch keeps the last shown value. Values pass through df1, so 0.00000123 and
            // 0.000001230 display alike.
            if (bd_P2pb2b_last != null) {
                P2pb2b_last_text.setText(df1.format(bd_P2pb2b_last));
            }
            if (bd_P2pb2b_high != null) {
                P2pb2b_high_text.setText(df1.format(bd_P2pb2b_high));
            }
            if (bd_P2pb2b_low != null) {
                P2pb2b_low_text.setText(df1.format(bd_P2pb2b_low));
            }

            // Raw strings written unconditionally, as for Cryptobridge: a failure replaces the old
            // text.
            Coin_exchange_last_text.setText(Coin_exchange_last);
            Coin_exchange_high_text.setText(Coin_exchange_high);
            Coin_exchange_low_text.setText(Coin_exchange_low);

            if (bd_Yobit_last != null) {
                Yobit_last_text.setText(df1.format(bd_Yobit_last));
            }
            if (bd_Yobit_high != null) {
                Yobit_high_text.setText(df1.format(bd_Yobit_high));
            }
            if (bd_Yobit_low != null) {
                Yobit_low_text.setText(df1.format(bd_Yobit_low));
            }

            if (bd_Crex24_last != null) {
                Crex24_last_text.setText(df1.format(bd_Crex24_last));
            }
            if (bd_Crex24_high != null) {
                Crex24_high_text.setText(df1.format(bd_Crex24_high));
            }
            if (bd_Crex24_low != null) {
                Crex24_low_text.setText(df1.format(bd_Crex24_low));
            }

            // Unconditional like the other string-backed views; when no BTC entry was found, all
            // three views receive null.
            SistemKoin_last_text.setText(SistemKoin_last);
            SistemKoin_high_text.setText(SistemKoin_high);
            SistemKoin_low_text.setText(SistemKoin_low);

        }
    }

    /**
     * Downloads one HTML page with Jsoup on a worker thread and picks values out with positional
     * CSS selectors. It stores each value's text in a field, and onPostExecute copies those fields
     * into the MNO views. A selector that matches nothing does not throw; its value simply stays
     * null.
     */
    public class doit_mno extends AsyncTask<Void,Void,Void> {

        /**
         * For each value there are three fields: the Elements matched by its selector, the text of
         * the current element in the loop (_0), and the copy passed to onPostExecute (_string).
         * After the loop, _0 and _string hold the same text.
         */
        Elements MNO_online_daily1_e;
        String MNO_online_daily1_0;
        String MNO_online_daily1_string;
        Elements MNO_online_weekly1_e;
        String MNO_online_weekly1_0;
        String MNO_online_weekly1_string;
        Elements MNO_online_monthly1_e;
        String MNO_online_monthly1_0;
        String MNO_online_monthly1_string;
        Elements MNO_online_yearly1_e;
        String MNO_online_yearly1_0;
        String MNO_online_yearly1_string;

        Elements MNO_get_price_usd_e;
        Elements MNO_get_price_btc_e;
        String MNO_usd_price_0;
        String MNO_btc_price_0;
        String MNO_usd_price_string;
        String MNO_btc_price_string;

        Elements MNO_volume_usd_e;
        Elements MNO_volume_btc_e;
        String MNO_volume_usd_0;
        String MNO_volume_btc_0;
        String MNO_volume_usd_string;
        String MNO_volume_btc_string;

        Elements MNO_marketcap_usd_e;
        Elements MNO_marketcap_btc_e;
        String MNO_marketcap_usd_0;
        String MNO_marketcap_btc_0;
        String MNO_marketcap_usd_string;
        String MNO_marketcap_btc_string;

        Elements MNO_change_usd_e;
        Elements MNO_change_btc_e;
        String MNO_change_usd_0;
        String MNO_change_btc_0;
        String MNO_change_usd_string;
        String MNO_change_btc_string;

        Elements MNO_roi_number_e;
        String MNO_roi_number_0;
        String MNO_roi_number_string;

        Elements MNO_paidrewards_e;
        String MNO_paidrewards_0;
        String MNO_paidrewards_string;

        Elements MNO_rewardsfreq_e;
        String MNO_rewardsfreq_0;
        String MNO_rewardsfreq_string;

        Elements MNO_activenodes_e;
        String MNO_activenodes_0;
        String MNO_activenodes_string;

        Elements MNO_supply_e;
        String MNO_supply_0;
        String MNO_supply_string;

        Elements MNO_coinslocked_e;
        String MNO_coinslocked_0;
        String MNO_coinslocked_string;

        Elements MNO_worth_e;
        String MNO_worth_0;
        String MNO_worth_string;

        Elements MNO_blocks_e;
        String MNO_blocks_0;
        String MNO_blocks_string;

        Elements MNO_averageblocktime_e;
        String MNO_averageblocktime_0;
        String MNO_averageblocktime_string;

        Elements MNO_genesisblock_e;
        String MNO_genesisblock_0;
        String MNO_genesisblock_string;

        /**
         * Nothing is prepared before the background work; only the base call runs.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... Voids) {
            try {

                if (isNetworkAvailable()) {

                    // The time is recorded before the download, so the label advances even when
                    // the download then fails.
                    mno_last_updated_timestamp = System.currentTimeMillis()/ 1000;
                    mno_last_updated_timestamp_final = sdf.format(mno_last_updated_timestamp*1000L);

                    // Jsoup's get throws IOException for network failures and for non-success HTTP
                    // statuses; in either case none of the fields below are set.
                    Document document_mno = Jsoup.connect("https://masternodes.online/currencies/PAC/").get();

                    // The first table: row 2 feeds the USD values and row 3 the BTC values, with
                    // columns 1 to 4 giving price, volume, market cap and change. nth-child counts
                    // all siblings, so any change in the page's element order moves these matches.
                    MNO_get_price_usd_e = document_mno.select("table.table:nth-child(7) > tbody:nth-child(1) > tr:nth-child(2) > td:nth-child(1)");
                    MNO_get_price_btc_e = document_mno.select("table.table:nth-child(7) > tbody:nth-child(1) > tr:nth-child(3) > td:nth-child(1)");
                    MNO_volume_usd_e = document_mno.select("table.table:nth-child(7) > tbody:nth-child(1) > tr:nth-child(2) > td:nth-child(2)");
                    MNO_volume_btc_e = document_mno.select("table.table:nth-child(7) > tbody:nth-child(1) > tr:nth-child(3) > td:nth-child(2)");
                    MNO_marketcap_usd_e = document_mno.select("table.table:nth-child(7) > tbody:nth-child(1) > tr:nth-child(2) > td:nth-child(3)");
                    MNO_marketcap_btc_e = document_mno.select("table.table:nth-child(7) > tbody:nth-child(1) > tr:nth-child(3) > td:nth-child(3)");
                    // The USD change reads the span inside the cell, but the BTC change reads the
                    // whole cell text.
                    MNO_change_usd_e = document_mno.select("table.table:nth-child(7) > tbody:nth-child(1) > tr:nth-child(2) > td:nth-child(4) > span:nth-child(1)");
                    MNO_change_btc_e = document_mno.select("table.table:nth-child(7) > tbody:nth-child(1) > tr:nth-child(3) > td:nth-child(4)");
                    // The second table: column 2 of rows 1 to 6 and row 8 are read, and row 7 is
                    // skipped.
                    MNO_roi_number_e = document_mno.select("table.table:nth-child(11) > tbody:nth-child(1) > tr:nth-child(1) > td:nth-child(2)");
                    MNO_paidrewards_e = document_mno.select("table.table:nth-child(11) > tbody:nth-child(1) > tr:nth-child(2) > td:nth-child(2)");
                    MNO_rewardsfreq_e = document_mno.select("table.table:nth-child(11) > tbody:nth-child(1) > tr:nth-child(3) > td:nth-child(2)");
                    MNO_activenodes_e = document_mno.select("table.table:nth-child(11) > tbody:nth-child(1) > tr:nth-child(4) > td:nth-child(2)");
                    MNO_supply_e = document_mno.select("table.table:nth-child(11) > tbody:nth-child(1) > tr:nth-child(5) > td:nth-child(2)");
                    MNO_coinslocked_e = document_mno.select("table.table:nth-child(11) > tbody:nth-child(1) > tr:nth-child(6) > td:nth-child(2)");
                    MNO_worth_e = document_mno.select("table.table:nth-child(11) > tbody:nth-child(1) > tr:nth-child(8) > td:nth-child(2)");
                    // The third table: column 2 of rows 1 to 3.
                    MNO_blocks_e = document_mno.select("table.table:nth-child(19) > tbody:nth-child(1) > tr:nth-child(1) > td:nth-child(2)");
                    MNO_averageblocktime_e = document_mno.select("table.table:nth-child(19) > tbody:nth-child(1) > tr:nth-child(2) > td:nth-child(2)");
                    MNO_genesisblock_e = document_mno.select("table.table:nth-child(19) > tbody:nth-child(1) > tr:nth-child(3) > td:nth-child(2)");
                    // The four online-statistics panels are found by their panel class and read
                    // from their second child div.
                    MNO_online_daily1_e = document_mno.select(".panel-warning > div:nth-child(2)");
                    MNO_online_weekly1_e = document_mno.select(".panel-success > div:nth-child(2)");
                    MNO_online_monthly1_e = document_mno.select(".panel-info > div:nth-child(2)");
                    MNO_online_yearly1_e = document_mno.select(".panel-danger > div:nth-child(2)");

                    // Each loop keeps the text of the last matched element. If a selector matched
                    // two elements with texts "a" and "b", the string ends as "b"; with no match
                    // the loop never runs and the string stays null.
                    for (Element element_mno1 : MNO_online_daily1_e) {
                        MNO_online_daily1_0 = element_mno1.text();
                        MNO_online_daily1_string = MNO_online_daily1_0;
                    }
                    for (Element element_mno2 : MNO_online_weekly1_e) {
                        MNO_online_weekly1_0 = element_mno2.text();
                        MNO_online_weekly1_string = MNO_online_weekly1_0;
                    }
                    for (Element element_mno3 : MNO_online_monthly1_e) {
                        MNO_online_monthly1_0 = element_mno3.text();
                        MNO_online_monthly1_string = MNO_online_monthly1_0;
                    }
                    for (Element element_mno4 : MNO_online_yearly1_e) {
                        MNO_online_yearly1_0 = element_mno4.text();
                        MNO_online_yearly1_string = MNO_online_yearly1_0;
                    }
                    for (Element element_mno5 : MNO_get_price_usd_e) {
                        MNO_usd_price_0 = element_mno5.text();
                        MNO_usd_price_string = MNO_usd_price_0;
                    }
                    for (Element element_mno6 : MNO_get_price_btc_e) {
                        MNO_btc_price_0 = element_mno6.text();
                        MNO_btc_price_string = MNO_btc_price_0;
                    }
                    for (Element element_mno7 : MNO_volume_usd_e) {
                        MNO_volume_usd_0 = element_mno7.text();
                        MNO_volume_usd_string = MNO_volume_usd_0;
                    }
                    for (Element element_mno8 : MNO_volume_btc_e) {
                        MNO_volume_btc_0 = element_mno8.text();
                        MNO_volume_btc_string = MNO_volume_btc_0;
                    }
                    for (Element element_mno9 : MNO_marketcap_usd_e) {
                        MNO_marketcap_usd_0 = element_mno9.text();
                        MNO_marketcap_usd_string = MNO_marketcap_usd_0;
                    }
                    for (Element element_mno10 : MNO_marketcap_btc_e) {
                        MNO_marketcap_btc_0 = element_mno10.text();
                        MNO_marketcap_btc_string = MNO_marketcap_btc_0;
                    }
                    for (Element element_mno11 : MNO_change_usd_e) {
                        MNO_change_usd_0 = element_mno11.text();
                        MNO_change_usd_string = MNO_change_usd_0;
                    }
                    for (Element element_mno12 : MNO_change_btc_e) {
                        MNO_change_btc_0 = element_mno12.text();
                        MNO_change_btc_string = MNO_change_btc_0;
                    }
                    for (Element element_mno13 : MNO_roi_number_e) {
                        MNO_roi_number_0 = element_mno13.text();
                        MNO_roi_number_string = MNO_roi_number_0;
                    }
                    for (Element element_mno14 : MNO_paidrewards_e) {
                        MNO_paidrewards_0 = element_mno14.text();
                        MNO_paidrewards_string = MNO_paidrewards_0;
                    }
                    for (Element element_mno15 : MNO_rewardsfreq_e) {
                        MNO_rewardsfreq_0 = element_mno15.text();
                        MNO_rewardsfreq_string = MNO_rewardsfreq_0;
                    }
                    for (Element element_mno16 : MNO_activenodes_e) {
                        MNO_activenodes_0 = element_mno16.text();
                        MNO_activenodes_string = MNO_activenodes_0;
                    }
                    for (Element element_mno17 : MNO_supply_e) {
                        MNO_supply_0 = element_mno17.text();
                        MNO_supply_string = MNO_supply_0;
                    }
                    for (Element element_mno18 : MNO_coinslocked_e) {
                        MNO_coinslocked_0 = element_mno18.text();
                        MNO_coinslocked_string = MNO_coinslocked_0;
                    }
                    for (Element element_mno19 : MNO_worth_e) {
                        MNO_worth_0 = element_mno19.text();
                        MNO_worth_string = MNO_worth_0;
                    }
                    for (Element element_mno20 : MNO_blocks_e) {
                        MNO_blocks_0 = element_mno20.text();
                        MNO_blocks_string = MNO_blocks_0;
                    }
                    for (Element element_mno21 : MNO_averageblocktime_e) {
                        MNO_averageblocktime_0 = element_mno21.text();
                        MNO_averageblocktime_string = MNO_averageblocktime_0;
                    }
                    for (Element element_mno22 : MNO_genesisblock_e) {
                        MNO_genesisblock_0 = element_mno22.text();
                        MNO_genesisblock_string = MNO_genesisblock_0;
                    }

                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute (Void aVoid){
            super.onPostExecute(aVoid);

            // Shows the time recorded before the download, even if the download failed.
            mno_lastupdated.setText(mno_last_updated_timestamp_final);

            MNO_price_usd_textview.setText(MNO_usd_price_string);
            MNO_price_btc_textview.setText(MNO_btc_price_string);

            MNO_volume_usd_number_textview.setText(MNO_volume_usd_string);
            MNO_volume_btc_number_textview.setText(MNO_volume_btc_string);
            MNO_marketcap_usd_number_textview.setText(MNO_marketcap_usd_string);
            MNO_marketcap_btc_number_textview.setText(MNO_marketcap_btc_string);
            MNO_change_usd_number_textview.setText(MNO_change_usd_string);
            MNO_change_btc_number_textview.setText(MNO_change_btc_string);
            MNO_roi_number_textview.setText(MNO_roi_number_string);
            MNO_paidrewards_number_textview.setText(MNO_paidrewards_string);
            MNO_rewardsfreq_number_textview.setText(MNO_rewardsfreq_string);
            MNO_activenodes_number_textview.setText(MNO_activenodes_string);
            MNO_supply_number_textview.setText(MNO_supply_string);
            MNO_coinslocked_number_textview.setText(MNO_coinslocked_string);
            MNO_worth_number_textview.setText(MNO_worth_string);
            MNO_blocks_number_textview.setText(MNO_blocks_string);
            MNO_averageblocktime_number_textview.setText(MNO_averageblocktime_string);
            MNO_genesisblock_number_textview.setText(MNO_genesisblock_string);

            // The four panel texts are shown exactly as Element.text() returned them, with the
            // element's nested text joined and whitespace normalised.
            MNO_online_daily1_textview.setText(MNO_online_daily1_string);
            MNO_online_weekly1_textview.setText(MNO_online_weekly1_string);
            MNO_online_monthly1_textview.setText(MNO_online_monthly1_string);
            MNO_online_yearly1_textview.setText(MNO_online_yearly1_string);

        }
    }

    /**
     * Scrapes a second HTML page with Jsoup on a worker thread. It collects twelve values by CSS
     * selector and formats them with currency or unit text in onPostExecute. It follows the same
     * select-then-loop pattern as doit_mno, but records its timestamp only after a successful
     * download.
     */
    public class doit_cmc extends AsyncTask<Void,Void,Void> {

        /**
         * Elements matched by each selector; kept as fields, although only the loops in
         * doInBackground read them.
         */
        Elements TAG_price_usd_e;
        Elements TAG_volume_24h_usd_e;
        Elements TAG_circulating_supply_e;
        Elements TAG_max_supply_e;
        Elements TAG_total_supply_e;
        Elements TAG_market_cap_usd_e;
        Elements TAG_percent_change_24h_usd_e;
        Elements TAG_price_btc_e;
        Elements TAG_volume_24h_btc_e;
        Elements TAG_market_cap_btc_e;
        Elements TAG_percent_change_24h_btc_e;
        Elements TAG_rank_e;

        /**
         * Text of the current element during each loop; after the loop it equals the matching
         * _string field.
         */
        String TAG_rank_0;
        String TAG_circulating_supply_0;
        String TAG_total_supply_0;
        String TAG_max_supply_0;
        String TAG_price_usd_0;
        String TAG_volume_24h_usd_0;
        String TAG_market_cap_usd_0;
        String TAG_percent_change_24h_usd_0;
        String TAG_price_btc_0;
        String TAG_volume_24h_btc_0;
        String TAG_market_cap_btc_0;
        String TAG_percent_change_24h_btc_0;

        /**
         * Final text per value, read by onPostExecute; null when the selector matched nothing or
         * the download failed.
         */
        String TAG_rank_string;
        String TAG_circulating_supply_string;
        String TAG_total_supply_string;
        String TAG_max_supply_string;
        String TAG_price_usd_string;
        String TAG_volume_24h_usd_string;
        String TAG_market_cap_usd_string;
        String TAG_percent_change_24h_usd_string;
        String TAG_price_btc_string;
        String TAG_volume_24h_btc_string;
        String TAG_market_cap_btc_string;
        String TAG_percent_change_24h_btc_string;

        /**
         * Nothing is prepared before the background work; only the base call runs.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... Voids) {
            try {

                if (isNetworkAvailable()) {

                    // Jsoup's get throws IOException on network or HTTP errors, which skips
                    // everything below, including the timestamp.
                    Document document_cmc = Jsoup.connect("https://coinmarketcap.com/currencies/paccoin/").get();
                    // Unlike the other two tasks, the time is taken after the download, so this
                    // label changes only when the page actually arrived.
                    cmc_last_updated_timestamp = System.currentTimeMillis() / 1000;
                    cmc_last_updated_timestamp_final = sdf.format(cmc_last_updated_timestamp * 1000L);
                    // The rank is found by a class on its label, with no position, so it matches
                    // wherever that class appears; if several elements have the class, the loop
                    // keeps the last one.
                    TAG_rank_e = document_cmc.select(".label-success");
                    Log.d(TAG, "TAG_rank_e: rank = " + TAG_rank_e);
                    // The supply values come from summary items 3, 4 and 7, and market cap and
                    // volume from items 1 and 2. The USD figure is the first span in an item and
                    // the BTC figure the third.
                    TAG_circulating_supply_e = document_cmc.select("div.coin-summary-item:nth-child(3) > div:nth-child(2) > span:nth-child(1)");
                    Log.d(TAG, "TAG_circulating_supply_e: circulating_supply = " + TAG_circulating_supply_e);
                    TAG_total_supply_e = document_cmc.select("div.coin-summary-item:nth-child(4) > div:nth-child(2) > span:nth-child(1)");
                    Log.d(TAG, "TAG_total_supply_e: total_supply = " + TAG_total_supply_e);
                    TAG_max_supply_e = document_cmc.select("div.coin-summary-item:nth-child(7) > div:nth-child(2) > span:nth-child(1)");
                    Log.d(TAG, "TAG_max_supply_e: max_supply = " + TAG_max_supply_e);
                    // The USD price and its percent change are the first and second h2 spans.
                    TAG_price_usd_e = document_cmc.select("span.h2:nth-child(1)");
                    Log.d(TAG, "TAG_price_usd_e: price_usd = " + TAG_price_usd_e);
                    TAG_volume_24h_usd_e = document_cmc.select("div.coin-summary-item:nth-child(2) > div:nth-child(2) > span:nth-child(1) > span:nth-child(1)");
                    Log.d(TAG, "TAG_volume_24h_usd_e: volume_24h_usd = " + TAG_volume_24h_usd_e);
                    TAG_market_cap_usd_e = document_cmc.select("div.coin-summary-item:nth-child(1) > div:nth-child(2) > span:nth-child(1) > span:nth-child(1)");
                    Log.d(TAG, "TAG_market_cap_usd_e: market_cap_usd = " + TAG_market_cap_usd_e);
                    TAG_percent_change_24h_usd_e = document_cmc.select("span.h2:nth-child(2) > span:nth-child(1)");
                    Log.d(TAG, "TAG_percent_change_24h_usd_e: percent_change_24h_usd = " + TAG_percent_change_24h_usd_e);
                    TAG_price_btc_e = document_cmc.select("span.text-gray:nth-child(4) > span:nth-child(1)");
                    Log.d(TAG, "TAG_price_btc_e: price_btc = " + TAG_price_btc_e);
                    TAG_volume_24h_btc_e = document_cmc.select("div.coin-summary-item:nth-child(2) > div:nth-child(2) > span:nth-child(3) > span:nth-child(1)");
                    Log.d(TAG, "TAG_volume_24h_btc_e: volume_24h_btc = " + TAG_volume_24h_btc_e);
                    TAG_market_cap_btc_e = document_cmc.select("div.coin-summary-item:nth-child(1) > div:nth-child(2) > span:nth-child(3) > span:nth-child(1)");
                    Log.d(TAG, "TAG_market_cap_btc_e: market_cap_btc = " + TAG_market_cap_btc_e);
                    // This selector matches only a span carrying the positive_change class at
                    // child position 5. When the page marks the value any other way, the BTC
                    // change string stays null and onPostExecute leaves that view untouched.
                    TAG_percent_change_24h_btc_e = document_cmc.select("span.positive_change:nth-child(5) > span:nth-child(1)");
                    Log.d(TAG, "TAG_percent_change_24h_btc_e: percent_change_24h_btc = " + TAG_percent_change_24h_btc_e);

                    // Same last-match-wins loops as in doit_mno: zero matches leave the string
                    // null, and several matches keep the final element's text.
                    for (Element element_rank : TAG_rank_e) {
                        TAG_rank_0 = element_rank.text();
                        TAG_rank_string = TAG_rank_0;
                    }
                    for (Element element_circulatingsupply : TAG_circulating_supply_e) {
                        TAG_circulating_supply_0 = element_circulatingsupply.text();
                        TAG_circulating_supply_string = TAG_circulating_supply_0;
                    }
                    for (Element element_totalsupply : TAG_total_supply_e) {
                        TAG_total_supply_0 = element_totalsupply.text();
                        TAG_total_supply_string = TAG_total_supply_0;
                    }
                    for (Element element_maxsupply : TAG_max_supply_e) {
                        TAG_max_supply_0 = element_maxsupply.text();
                        TAG_max_supply_string = TAG_max_supply_0;
                    }
                    for (Element element_price_usd : TAG_price_usd_e) {
                        TAG_price_usd_0 = element_price_usd.text();
                        TAG_price_usd_string = TAG_price_usd_0;
                    }
                    for (Element element_volume_usd : TAG_volume_24h_usd_e) {
                        TAG_volume_24h_usd_0 = element_volume_usd.text();
                        TAG_volume_24h_usd_string = TAG_volume_24h_usd_0;
                    }
                    for (Element element_marketcap_usd : TAG_market_cap_usd_e) {
                        TAG_market_cap_usd_0 = element_marketcap_usd.text();
                        TAG_market_cap_usd_string = TAG_market_cap_usd_0;
                    }
                    for (Element element_percentchange_usd : TAG_percent_change_24h_usd_e) {
                        TAG_percent_change_24h_usd_0 = element_percentchange_usd.text();
                        TAG_percent_change_24h_usd_string = TAG_percent_change_24h_usd_0;
                    }
                    for (Element element_price_btc : TAG_price_btc_e) {
                        TAG_price_btc_0 = element_price_btc.text();
                        TAG_price_btc_string = TAG_price_btc_0;
                    }
                    for (Element element_volume_btc : TAG_volume_24h_btc_e) {
                        TAG_volume_24h_btc_0 = element_volume_btc.text();
                        TAG_volume_24h_btc_string = TAG_volume_24h_btc_0;
                    }
                    for (Element element_marketcap_btc : TAG_market_cap_btc_e) {
                        TAG_market_cap_btc_0 = element_marketcap_btc.text();
                        TAG_market_cap_btc_string = TAG_market_cap_btc_0;
                    }
                    for (Element element_percentchange_btc : TAG_percent_change_24h_btc_e) {
                        TAG_percent_change_24h_btc_0 = element_percentchange_btc.text();
                        TAG_percent_change_24h_btc_string = TAG_percent_change_24h_btc_0;
                    }

                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute (Void aVoid){
            super.onPostExecute(aVoid);

            // Shows the time of the last successful download; if this task's download failed, it
            // shows the value left by an earlier task.
            cmc_lastupdated.setText(cmc_last_updated_timestamp_final);

            // The market cap and volume get a dollar prefix and a currency suffix, so a scraped
            // "1,234" is shown as "$1,234 USD".
            CMC_marketcap_usd_textview.setText("$" + TAG_market_cap_usd_string + " USD");
            CMC_marketcap_btc_textview.setText(TAG_market_cap_btc_string + " BTC");
            CMC_volume_usd_textview.setText("$" + TAG_volume_24h_usd_string + " USD");
            CMC_volume_btc_textview.setText(TAG_volume_24h_btc_string + " BTC");
            CMC_price_usd_textview.setText(TAG_price_usd_string + " USD");
            CMC_price_btc_textview.setText(TAG_price_btc_string + " BTC");
            // Only a scraped value replaces the text and color; otherwise both stay as before. The
            // color is picked by whether the text contains "-": "-2.5" shows as "(-2.5%)" in the
            // first color and "3.1" shows as "(3.1%)" in the second.
            if (TAG_percent_change_24h_usd_string != null) {
                CMC_price_usd_change_textview.setText("(" + TAG_percent_change_24h_usd_string + "%)");
                if (TAG_percent_change_24h_usd_string.contains("-")) {
                    CMC_price_usd_change_textview.setTextColor(Color.parseColor("#e46959"));
                }
                else {
                    CMC_price_usd_change_textview.setTextColor(Color.parseColor("#bad866"));
                }
            }
            // Same rule for the BTC change. Because its selector needs a specific class, this
            // branch runs only when the page uses that class.
            if (TAG_percent_change_24h_btc_string != null) {
                CMC_price_btc_change_textview.setText("(" + TAG_percent_change_24h_btc_string + "%)");
                if (TAG_percent_change_24h_btc_string.contains("-")) {
                    CMC_price_btc_change_textview.setTextColor(Color.parseColor("#e46959"));
                }
                else {
                    CMC_price_btc_change_textview.setTextColor(Color.parseColor("#bad866"));
                }
            }
            // The rank is shown as scraped, and the three supply values get a " $PAC" suffix, so
            // "1,000" becomes "1,000 $PAC".
            CMC_rank_textview.setText(TAG_rank_string);
            CMC_circulatingsupply_number_textview.setText(TAG_circulating_supply_string + " $PAC");
            CMC_totalsupply_number_textview.setText(TAG_total_supply_string + " $PAC");
            CMC_maxsupply_number_textview.setText(TAG_max_supply_string + " $PAC");

        }
    }
}
