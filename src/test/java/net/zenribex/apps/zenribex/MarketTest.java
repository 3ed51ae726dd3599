/*
 * Tests the market page, whose figures the stub services compute from stubs/sample-data.properties
 * plus lines each test appends. The first test checks how each figure is formatted after start,
 * then what a swipe on swipe_market fetches again. The second test starts with no active network
 * and expects every field to stay empty.
 */
package net.zenribex.apps.zenribex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MarketTest extends AppTestSupport {

    @Test
    public void marketShowsTheFiguresAndASwipeFetchesThemAgain() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Non-empty update times show that the three sources were fetched during setup, before any
        // swipe.
        assertFalse(text(main, R.id.exchanges_lastupdated).isEmpty());
        assertFalse(text(main, R.id.cmc_lastupdated).isEmpty());
        assertFalse(text(main, R.id.mno_lastupdated).isEmpty());
        assertEquals("0.00000013", text(main, R.id.cryptobridge_last_text));
        assertEquals("0.00000012", text(main, R.id.p2pb2b_last_text));
        assertEquals("0.00000010", text(main, R.id.coin_exchange_low_text));
        assertEquals("0.00000016", text(main, R.id.yobit_high_text));
        assertEquals("0.00000012", text(main, R.id.crex_last_text));
        assertEquals("0.00000011", text(main, R.id.sistemkoin_low_text));
        assertEquals("0.00123 USD", text(main, R.id.cmc_price_usd));
        assertEquals("$14,882,000 USD", text(main, R.id.CMC_marketcap_usd));
        assertEquals("20,000,000,000 $PAC", text(main, R.id.CMC_maxsupply_number));
        assertEquals("Rank 188", text(main, R.id.cmc_rank));
        assertEquals("(-2.41%)", text(main, R.id.cmc_price_usd_change));
        // A negative change and a positive one get different text colors, as this pair of asserts
        // pins.
        assertEquals(Color.parseColor("#e46959"), color(main, R.id.cmc_price_usd_change));
        assertEquals("(1.07%)", text(main, R.id.cmc_price_btc_change));
        assertEquals(Color.parseColor("#bad866"), color(main, R.id.cmc_price_btc_change));
        assertEquals("$0.00123", text(main, R.id.MNO_price_usd_number));
        assertEquals("5,210", text(main, R.id.MNO_activenodes_number));
        assertEquals("$6,150", text(main, R.id.MNO_worth_number));
        assertEquals("2017-12-20", text(main, R.id.MNO_genesisblock_number));
        assertEquals("$2,956.50", text(main, R.id.mn_online_yearly1));

        // an exchange's empty price field leaves its old figures, and the others still come in
        figures("cmc.change_usd=3.5", "yobit.last=0.00000021", "mno.active_nodes=5,300", "p2pb2b.last=", "yobit.low=\"\"");
        swipe(main, R.id.swipe_market);

        // Both fields keep their values from the start, so an empty price leaves the old figure
        // rather than blanking it.
        assertEquals("0.00000012", text(main, R.id.p2pb2b_last_text));
        assertEquals("0.00000012", text(main, R.id.yobit_low_text));

        // The change is now positive, so the text takes the color used for positive change.
        assertEquals("(3.5%)", text(main, R.id.cmc_price_usd_change));
        assertEquals(Color.parseColor("#bad866"), color(main, R.id.cmc_price_usd_change));
        assertEquals("0.00000021", text(main, R.id.yobit_last_text));
        assertEquals("5,300", text(main, R.id.MNO_activenodes_number));
    }

    @Test
    public void marketFetchesNothingWhenTheNetworkIsDown() throws Exception {
        // With a null active network the app skips the fetch, both at start and on the swipe.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        swipe(main, R.id.swipe_market);

        // Even the update time stays empty, so nothing on the market page was written.
        assertEquals("", text(main, R.id.exchanges_lastupdated));
        assertEquals("", text(main, R.id.cryptobridge_last_text));
        assertEquals("", text(main, R.id.cmc_price_usd));
        assertEquals("", text(main, R.id.MNO_price_usd_number));
    }

    static int color(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getCurrentTextColor();
    }
}
