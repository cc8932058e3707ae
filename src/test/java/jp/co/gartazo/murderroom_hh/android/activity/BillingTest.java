/*
 * Drives the billing script commands through ScriptTest.play, with Market.register installing a
 * Market for most tests. It checks printed lines, the script callbacks recorded in
 * ShadowUtility.calls, and what PurchaseDatabase holds afterwards.
 */
package jp.co.gartazo.murderroom_hh.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.android.vending.billing.Market;
import com.billing.PurchaseDatabase;
import com.emo_framework.ShadowUtility;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class BillingTest extends ScriptTest {
    /**
     * The English failure dialog as it is printed.
     */
    private static final String FAILED = "dialog: Murder Room / The purchase has failed. [ok]\n";

    @Test
    public void restoresOnFirstRun() throws Exception {
        // The first bind finds no db_initialized flag, restores transactions and then sets the
        // flag.
        Market.register();
        assertPrints(play("bindBillingService"), "Market: RESTORE_TRANSACTIONS", "toast: Restoring transactions");
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app.getSharedPreferences("activity.Utility", Context.MODE_PRIVATE).getBoolean("db_initialized", false));
    }

    @Test
    public void unpaidPurchasesFail() throws Exception {
        Market.register();
        // The Market cancels the purchase because acceptPayment is left false. After
        // ChangeRewardLanguage|ja, a later failure dialog is printed in Japanese.
        String printed = play("bindBillingService\nbuyRequest|0\ntap|1\nChangeRewardLanguage|ja\nshowDialog|Title,Buy?,no,yes|1\ntap|2");
        assertPrints(printed, FAILED, "Buy request: 1", "Market: REQUEST_PURCHASE inapp mr060 -> RESULT_USER_CANCELED",
                "dialog: Murder Room / 購入が失敗しました。 [ok]");
        assertEquals("[callSQFunction(0,onFirstButtonPressed,,), callSQFunction(1,onSecondButtonPressed,,), UtilityRelease()]",
                ShadowUtility.calls.toString());
    }

    @Test
    public void paidPurchasesAreOwnedAndRestored() throws Exception {
        // With payment accepted, the buy and a later restore both report mr003. The assertions
        // below show the database holds it only once, because of the primary key.
        Market.register().acceptPayment = true;
        assertPrints(play("bindBillingService\nbuyRequest|2\ntap|1\nSendRestoreRequest"),
                "dialog: Murder Room / Another Story is now playable. [ok]");
        assertEquals("[callSQFunction(2,onBillingResponse,,), callSQFunction(1001,onFirstButtonPressed,,), "
                + "callSQFunction(2,onBillingResponse,,), UtilityRelease()]", ShadowUtility.calls.toString());
        // Opens the same purchase.db that the app code wrote.
        PurchaseDatabase db = new PurchaseDatabase(RuntimeEnvironment.getApplication());
        Cursor owned = db.queryAllPurchasedItems();
        assertTrue(owned.moveToNext());
        assertEquals("mr003", owned.getString(0));
        assertFalse(owned.moveToNext());
        owned.close();
        db.close();
    }

    @Test
    public void failsWithoutTheMarket() throws Exception {
        // With no Market registered, the buy shows the failure dialog.
        assertPrints(play("bindBillingService\nbuyRequest|0"), FAILED);
    }

    @Test
    public void unbindsBeforeClosing() throws Exception {
        Market.register();
        // Both strings require the unbind to be printed before the shutdown lines.
        assertPrints(play("bindBillingService\nunbindBillingService"), "unbindBillingService\nOn Destroy Utility\n",
                "unbindBillingService\nFlurryAgent.onEndSession");
    }
}
