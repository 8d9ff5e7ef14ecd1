/*
 * Drives the billing bridge through NativeCommandBridge.dispatchCommand with numbered commands,
 * checked against BillingStore, which is reset before each launch. Store work is posted to the
 * main looper, and replies reach the engine as a(...) calls only after frames run, so results()
 * idles the looper and then steps two frames. A purchase opens a store screen, and its answer is
 * fed back through receiveResult, so buy() must come before answer(). Across the asserts, command
 * 2 returns true only while a reply is waiting to be delivered.
 */
package com.welletec.android.library;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.welletec.android.enginestub.Engine;
import com.welletec.android.enginestub.LaunchGame;
import com.welletec.android.library.iab.ProductData;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import store.BillingStore;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    GameActivity a;

    @Before
    public void setUp() {
        // Reset before launching, so products, paid marks and owned items from an earlier test
        // cannot carry into this one.
        BillingStore.reset();
        a = LaunchGame.start().get();
        // Runs the tasks queued during launch and then clears the engine log, so asserts see only
        // calls the test causes.
        FatApp.runQueuedTasks();
        Engine.clear();
    }

    @After
    public void tearDown() {
        LaunchGame.finish();
    }

    static boolean cmd(int op, Object arg) {
        return ((NativeCommandBridge) Engine.billingBridge).dispatchCommand(op, arg, 0);
    }

    /**
     * Command 3 takes the SKU array as its argument and the count in the third slot. The restore
     * test shows that with query(1, "r.gem", "r.map") only r.gem is consumed, so the count covers
     * the leading SKUs.
     */
    static boolean query(int consumables, String... skus) {
        return ((NativeCommandBridge) Engine.billingBridge).dispatchCommand(3, skus, consumables);
    }

    // Runs the posted work, then two frames; the a(...) calls that reached the engine.
    List<String> results() {
        // Idling first lets the posted store work finish. Clearing afterwards drops anything
        // logged during that step, so only replies delivered by the two frames are counted.
        shadowOf(Looper.getMainLooper()).idle();
        Engine.clear();
        LaunchGame.frames(a, 2);
        List<String> r = new ArrayList<String>();
        for (String c : Engine.calls()) if (c.startsWith("a(")) r.add(c);
        return r;
    }

    // Starts a purchase; the store screen it opened.
    Intent buy(String sku) {
        assertTrue(cmd(4, sku));
        shadowOf(Looper.getMainLooper()).idle();
        // get rather than peek removes the started intent, so the next buy() reads its own screen.
        return shadowOf(a).getNextStartedActivityForResult().intent;
    }

    void answer(Intent screen) {
        // BillingStore picks the result code and data for this screen, and receiveResult hands
        // them to the activity's onActivityResult.
        BillingStore.Answer r = BillingStore.answer(screen);
        shadowOf(a).receiveResult(screen, r.resultCode, r.data);
    }

    @Test
    public void queryGivesCatalogueProducts() {
        BillingStore.addProduct("q.gem", "Gems", "A bag of gems", "$1");
        BillingStore.addProduct("q.map", "Map", "The world map", "$2");
        assertTrue(cmd(0, null));
        assertTrue(cmd(1, null));
        // No query has been made yet, so no reply is pending.
        assertFalse(cmd(2, null));
        // A query with no SKUs is refused.
        assertFalse(query(0));
        assertTrue(query(1, "q.gem", "q.none", "q.map"));
        // A second query is refused while the first one's reply is still pending.
        assertFalse(query(1, "q.gem"));
        assertTrue(cmd(2, null));
        // q.none is not in the catalogue, so the reply lists two products in request order, with
        // code 0 in the first argument.
        assertEquals(1, results().size());
        Object[] r = Engine.args("a").get(0);
        ProductData[] p = (ProductData[]) r[1];
        assertEquals(0, r[0]);
        assertEquals(2, p.length);
        assertEquals("q.gem", p[0].mId);
        assertEquals("q.map|Map|The world map|$2", p[1].mId + "|" + p[1].mTitle + "|" + p[1].mDescription + "|" + p[1].mPrice);
        // Once the reply has been delivered, nothing is pending again.
        assertFalse(cmd(2, null));
    }

    @Test
    public void purchaseIsCanceledUntilPaid() {
        assertTrue(cmd(4, "p.map"));
        // A second purchase is refused while p.map is still open.
        assertFalse(cmd(4, "p.key"));
        assertTrue(cmd(2, null));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(65546, shadowOf(a).peekNextStartedActivityForResult().requestCode);
        answer(shadowOf(a).getNextStartedActivityForResult().intent);
        // An unpaid purchase is reported with code 1 and false.
        assertEquals("[a(1, p.map, false)]", results().toString());
        assertFalse(cmd(2, null));
        // A cancelled store screen yields the same code 1 report as an unpaid one.
        shadowOf(a).receiveResult(buy("p.map"), Activity.RESULT_CANCELED, null);
        assertEquals("[a(1, p.map, false)]", results().toString());
        BillingStore.markPaid("p.map");
        answer(buy("p.map"));
        // A paid purchase reports code 3 and true. Buying the same owned item again reports 3 and
        // false, and it is still owned only once.
        assertEquals("[a(3, p.map, true)]", results().toString());
        BillingStore.markPaid("p.map");
        answer(buy("p.map"));
        assertEquals("[a(3, p.map, false)]", results().toString());
        assertEquals(1, BillingStore.owned().size());
    }

    @Test
    public void consumableIsConsumedBeforeReport() {
        query(1, "c.gem");
        // Flushes the query reply so later results() calls hold only purchase reports.
        results();
        BillingStore.markPaid("c.gem");
        answer(buy("c.gem"));
        assertEquals("[a(3, c.gem, true)]", results().toString());
        // The consumable is consumed before the report goes out, so nothing stays owned.
        assertTrue(BillingStore.owned().isEmpty());
        BillingStore.markPaid("c.gem");
        answer(buy("c.gem"));
        // Resetting the store before the posted work runs makes that work fail, so the engine gets
        // code 1 instead of 3.
        BillingStore.reset();
        assertEquals("[a(1, c.gem, false)]", results().toString());
    }

    @Test
    public void restoreReportsOwnedAndConsumesConsumables() {
        query(1, "r.gem", "r.map");
        results();
        BillingStore.markPaid("r.map");
        answer(buy("r.map"));
        results();
        BillingStore.markPaid("r.gem");
        Intent screen = buy("r.gem");
        // A payload that differs from the one the store returned gives code 2, even though the
        // item stays owned, as the count of 2 shows.
        screen.putExtra(BillingStore.EXTRA_PAYLOAD, "forged");
        answer(screen);
        assertEquals("[a(2, r.gem, false)]", results().toString());
        assertEquals(2, BillingStore.owned().size());
        // Command 5 starts a restore, and a second one is refused while the first is running.
        assertTrue(cmd(5, null));
        assertFalse(cmd(5, null));
        assertTrue(cmd(2, null));
        List<String> r = results();
        assertEquals(2, r.size());
        // Both owned items are reported with 3 and false. The consumable r.gem is consumed, while
        // r.map stays owned.
        assertTrue(r.contains("a(3, r.map, false)"));
        assertTrue(r.contains("a(3, r.gem, false)"));
        assertEquals("r.map", BillingStore.owned().get(0).sku);
        assertEquals(1, BillingStore.owned().size());
        assertFalse(cmd(2, null));
    }

    @Test
    public void queryDuringSetupIsDeferred() {
        BillingStore.addProduct("d.gem", "Gem", "One gem", "$1");
        assertTrue(query(1, "d.gem"));
        // With the activity gone, command 0 fails, yet a purchase is still accepted and held until
        // the next launch.
        LaunchGame.finish();
        assertFalse(cmd(0, null));
        assertTrue(cmd(4, "d.key"));
        a = LaunchGame.start().get();
        assertTrue(cmd(0, null));
        results();
        List<Object[]> r = Engine.args("a");
        assertEquals(2, r.size());
        // After relaunch the held purchase is answered first (code 2, false), and the earlier
        // catalogue query is answered after it.
        assertEquals("[2, d.key, false]", java.util.Arrays.toString(r.get(0)));
        assertEquals("d.gem", ((ProductData[]) r.get(1)[1])[0].mId);
    }
}
