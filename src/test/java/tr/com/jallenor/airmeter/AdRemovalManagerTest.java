/*
 * AdRemovalManagerTest drives ad removal through MainActivity, using the billing client's test
 * hooks: the static list of owned purchases and a switch that makes the next flow paid. Each test
 * starts from an empty store. It either buys through the menu dialog or seeds a purchase before
 * launch. It then checks the store, the ad-free flag a fresh manager reads, the ad view, and the
 * latest dialog message.
 */
package tr.com.jallenor.airmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.RadioGroup;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class AdRemovalManagerTest {
    /**
     * One day in milliseconds, used to date seeded purchases: 100 days back is inside the
     * six-month term, and 91 days back is past the three-month one.
     */
    private static final long DAY = 24L * 60L * 60L * 1000L;

    @Before
    public void emptyStore() {
        // Both hooks are static and outlive a test, so without this reset, purchases and an armed
        // paid flow would leak into the next test.
        BillingClient.ownedPurchases().clear();
        BillingClient.setNextFlowPaid(false);
    }

    /**
     * Opens the remove-ads dialog from the menu, chooses the term (none when 0) and presses Buy.
     */
    private static void buy(MainActivity activity, int term) {
        // The term is a radio button id, and 0 leaves the group unchecked.
        shadowOf(activity).clickMenuItem(R.id.remove_ads);
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (term != 0) {
            ((RadioGroup) dialog.findViewById(R.id.rdGroup)).check(term);
        }
        dialog.findViewById(R.id.buton1).performClick();
        // Runs the work that the click posted to the main looper before anything is asserted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertAdFree(MainActivity activity, boolean adFree) {
        // A fresh manager with a null client reads only the stored flag, so this checks both the
        // kept state and the view.
        assertEquals(adFree, new AdRemovalManager(activity, null).isAdFree());
        assertEquals(adFree ? View.GONE : View.VISIBLE, activity.findViewById(R.id.ad_view).getVisibility());
    }

    private static String latestMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void unpaidPurchaseKeepsAds() throws IOException {
        final MainActivity activity = Launcher.start(null);

        // With no paid flow armed, the flow answers USER_CANCELED, so nothing is owned.
        buy(activity, R.id.rdb1);
        assertTrue(BillingClient.ownedPurchases().isEmpty());
        assertAdFree(activity, false);
    }

    @Test
    public void paidPurchaseIsAcknowledgedAndRemovesAds() throws IOException {
        final MainActivity activity = Launcher.start(null);
        BillingClient.setNextFlowPaid(true);

        buy(activity, R.id.rdb2);
        // This is the purchase the flow delivered, so the assertions below check that the activity
        // acknowledged that same object.
        final Purchase purchase = BillingClient.ownedPurchases().get(0);
        assertEquals("airmeter_six_months_ad_free", purchase.getSku());
        assertTrue(purchase.isAcknowledged());
        assertAdFree(activity, true);
        // The most recent dialog is the confirmation shown after the purchase.
        assertEquals(activity.getString(R.string.ads_removal_dialog_text), latestMessage());
    }

    @Test
    public void buyWithoutTermLaunchesNothing() throws IOException {
        final MainActivity activity = Launcher.start(null);
        BillingClient.setNextFlowPaid(true);

        // With no term chosen, no flow starts, even though a paid flow is armed.
        buy(activity, 0);
        assertTrue(BillingClient.ownedPurchases().isEmpty());
        assertAdFree(activity, false);
    }

    @Test
    public void purchaseInItsTermHidesAdsAtStart() throws IOException {
        // Seeded before launch so that queryPurchases during onCreate sees it; after startup it is
        // still owned and has not been consumed.
        BillingClient.ownedPurchases().add(new Purchase("airmeter_six_months_ad_free", System.currentTimeMillis() - 100 * DAY));

        final MainActivity activity = Launcher.start(null);
        assertEquals(View.GONE, activity.findViewById(R.id.ad_view).getVisibility());
        assertEquals(1, BillingClient.ownedPurchases().size());
    }

    @Test
    public void expiredPurchaseIsConsumedAtStart() throws IOException {
        // Pre-setting the flag lets the test show that an expired purchase clears it.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.tr.jallenor.airmeterprefs", Context.MODE_PRIVATE)
                .edit().putBoolean("IS_AD_FREE", true).apply();
        BillingClient.ownedPurchases().add(new Purchase("airmeter_three_months_ad_free", System.currentTimeMillis() - 91 * DAY));

        final MainActivity activity = Launcher.start(null);
        assertTrue(BillingClient.ownedPurchases().isEmpty());
        assertFalse(new AdRemovalManager(activity, null).isAdFree());
        assertEquals(activity.getString(R.string.ads_removal_expired), latestMessage());
    }
}
