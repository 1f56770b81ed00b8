/*
 * Consumes owned purchases through the billing service's consumePurchase at API version 3, one
 * token per product, so they can be bought again. Each failure is logged, through BillResponse for
 * a bad code or here for a RemoteException.
 */
package pay.bill;

import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.List;

/**
 * Consumes owned purchases at the billing service, so they can be bought again.
 */
public class ConsumePurchase {
    public static boolean consume(IInAppBillingService service, String packageName, String productId,
            String token) {
        // A null token, as Purchases.getToken gives for an id it does not hold, returns false
        // without asking the service.
        if (token == null) {
            Log.e("ConsumePurchase", "未拥有商品 " + productId);
            return false;
        }
        try {
            return BillResponse.isOk(service.consumePurchase(3, packageName, token), "消耗 " + productId);
        } catch (RemoteException e) {
            Log.e("ConsumePurchase", "消耗 " + productId, e);
            return false;
        }
    }

    /**
     * Products and tokens are paired by index, so tokens must be at least as long as productIds.
     * Each result is dropped, so one failed consume does not stop the rest.
     */
    public static void consume(IInAppBillingService service, String packageName, List<String> productIds,
            List<String> tokens) {
        for (int i = 0; i < productIds.size(); i++) {
            consume(service, packageName, productIds.get(i), tokens.get(i));
        }
    }
}
