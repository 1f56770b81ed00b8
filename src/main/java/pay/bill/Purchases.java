/*
 * Keeps one shared map from product id to purchase token, rebuilt wholesale by upDate from a
 * getPurchases Bundle. getToken serves a single consume, while getIdList and getTokenList give
 * copies that are aligned by index for consuming them all. Every method synchronizes on the
 * instance, so readers see the map before or after an update, not midway.
 */
package pay.bill;

import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The purchases the billing service lists as owned: product id to purchase token.
 */
public class Purchases {
    private static final Purchases INSTANCE = new Purchases();
    private final Map<String, String> tokens = new LinkedHashMap<String, String>();

    public static Purchases getPurchases() {
        return INSTANCE;
    }

    /**
     * Replaces the owned purchases with those of a getPurchases answer.
     */
    public synchronized void upDate(Bundle ownedItems) {
        // Cleared before the null check, so a Bundle without the data list leaves nothing owned
        // rather than keeping the old purchases.
        tokens.clear();
        ArrayList<String> dataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        if (dataList == null) {
            return;
        }
        for (String data : dataList) {
            try {
                JSONObject purchase = new JSONObject(data);
                // Entries with bad JSON, or missing productId or purchaseToken, are skipped. Two
                // purchases of one id keep only the later token.
                tokens.put(purchase.getString("productId"), purchase.getString("purchaseToken"));
            } catch (JSONException e) {
                Log.e("Purchases", "购买信息无法解析: " + data, e);
            }
        }
    }

    public synchronized String getToken(String productId) {
        return tokens.get(productId);
    }

    public synchronized ArrayList<String> getIdList() {
        // Returns a copy that stays fixed while upDate runs later. The id list and the token list
        // match by index only if no upDate falls between the two calls.
        return new ArrayList<String>(tokens.keySet());
    }

    public synchronized ArrayList<String> getTokenList() {
        return new ArrayList<String>(tokens.values());
    }

    public synchronized void show() {
        Log.d("Purchases", "已拥有商品: " + tokens.keySet());
    }
}
