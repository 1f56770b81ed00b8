/*
 * Runs Bill against PlayStoreBilling, bound as the Play Store's billing service. Each test sets up
 * an activity, lets Bill bind the service and load two products, then buys through the purchase
 * screen. The tests cover an unpaid flow, a product never registered being refused with a toast,
 * and a paid buy whose owned purchases are loaded and then consumed.
 */
package pay.bill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import host.Device;
import host.PlayStoreBilling;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentSenderRequest;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BillTest {
    private Activity activity;
    private PlayStoreBilling store;
    private Bill bill;

    /** The device binds the store for Bill's intent; Bill loads the two products. */
    private void open(PlayStoreBilling playStore) throws Exception {
        store = playStore;
        // The intent must match the one Bill binds with, action and package, or Robolectric binds
        // no service for it.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName("com.android.vending", "InAppBillingService"), store);
        bill = new Bill(activity, "publicKey");
        // Runs the main looper, where Robolectric delivers onServiceConnected, so the service is
        // there before details are asked for.
        Device.settle(() -> false, 0);
        bill.loadSkuDetails("coins_100", "coins_500");
        // coins_500 showing up means the details answer was handled; the stub returns both ids
        // because both are in its catalogue.
        assertTrue(Device.settle(() -> ProductList.getProductList().isExist("coins_500"), 5000));
    }

    /** Buys productId and answers the purchase screen's result. */
    private Intent buy(String productId) throws Exception {
        assertTrue(bill.buy(productId));
        // Bill starts the buy PendingIntent through an IntentSender; the wait covers buy finishing
        // its work before the request appears.
        assertTrue(Device.settle(() -> shadowOf(activity).getLastIntentSenderRequest() != null, 5000));
        IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        assertEquals(Bill.BUY_REQUEST_CODE, request.requestCode);
        // send starts the flow activity, whose intent purchase then reads for productId and
        // packageName.
        request.send();
        return store.purchase(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void unpaidPurchaseFlowIsNotABuy() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        open(new PlayStoreBilling(activity, "coins_100", "coins_500"));
        // The unpaid screen answers USER_CANCELED with RESULT_CANCELED, so checkBuyState reports
        // no buy.
        assertFalse(bill.checkBuyState(Activity.RESULT_CANCELED, buy("coins_100")));
        bill.close();
    }

    @Test
    public void unregisteredProductIsRefusedWithAToast() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        open(new PlayStoreBilling(activity, "coins_100", "coins_500"));
        // not_registered was never loaded as a product, so buy refuses it. The toast is posted to
        // the main looper, which settle then runs.
        assertFalse(bill.buy("not_registered"));
        Device.settle(() -> false, 0);
        assertEquals("购买失败 此商品尚未注册", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paidBuyLoadsOwnedPurchasesAndConsumesThem() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Overriding paid makes the stub's purchase screen pay, so the product becomes owned with
        // a token.
        open(new PlayStoreBilling(activity, "coins_100", "coins_500") {
            @Override
            protected boolean paid() {
                return true;
            }
        });
        assertTrue(bill.checkBuyState(Activity.RESULT_OK, buy("coins_100")));
        // A consume needs the purchase's token, so this line shows Bill loaded the owned list
        // before consuming coins_100.
        assertTrue(Device.settle(() -> ShadowLog.getLogsForTag("PlayStoreBilling").stream()
                .anyMatch(log -> log.msg.equals("consumed coins_100")), 5000));
        // Purchases still lists coins_100 after the consume, because it holds the owned list as
        // loaded before consuming.
        assertEquals("[coins_100]", Purchases.getPurchases().getIdList().toString());
    }
}
