// Stand-in for the Play Store's in-app billing service, not rebuilt: it supports billing, returns
// details for the products of its catalogue, hands out a buy intent whose purchase flow ends
// unpaid, and owns nothing. purchase plays the Play Store's purchase screen.
package host;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PlayStoreBilling extends IInAppBillingService.Stub {
    private static final int OK = 0, USER_CANCELED = 1, ITEM_UNAVAILABLE = 4, ITEM_ALREADY_OWNED = 7,
            ITEM_NOT_OWNED = 8;
    private final Context context;
    private final List<String> catalogue;
    private final Map<String, String> owned = new LinkedHashMap<String, String>();
    private final Map<String, String> tokens = new LinkedHashMap<String, String>();

    public PlayStoreBilling(Context context, String... catalogue) {
        this.context = context;
        this.catalogue = Arrays.asList(catalogue);
    }

    /** Whether the player pays in the purchase flow: never, here. */
    protected boolean paid() {
        return false;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Answers OK for any apiVersion and type, whereas the Play service answers
        // BILLING_UNAVAILABLE for versions it does not support.
        return OK;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<String>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (catalogue.contains(sku)) {
                details.add(json("productId", sku, "type", type));
            }
        }
        Bundle answer = response(OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        if (!catalogue.contains(sku)) {
            return response(ITEM_UNAVAILABLE);
        }
        if (owned.containsKey(sku)) {
            return response(ITEM_ALREADY_OWNED);
        }
        Intent flow = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
                .putExtra("packageName", packageName).putExtra("productId", sku);
        Bundle answer = response(OK);
        answer.putParcelable("BUY_INTENT",
                PendingIntent.getActivity(context, 0, flow, PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    /** The purchase screen for a buy intent: its result for the buyer's onActivityResult. */
    public synchronized Intent purchase(Intent flow) {
        String sku = flow.getStringExtra("productId");
        if (!paid()) {
            Log.i("PlayStoreBilling", "purchase of " + sku + " not paid");
            return new Intent().putExtra("RESPONSE_CODE", USER_CANCELED);
        }
        String token = UUID.randomUUID().toString();
        String data = json("productId", sku, "packageName", flow.getStringExtra("packageName"),
                "purchaseToken", token);
        owned.put(sku, data);
        tokens.put(token, sku);
        return new Intent().putExtra("RESPONSE_CODE", OK).putExtra("INAPP_PURCHASE_DATA", data)
                .putExtra("INAPP_DATA_SIGNATURE", "");
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
            String continuationToken) {
        Bundle answer = response(OK);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(owned.keySet()));
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(owned.values()));
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST",
                new ArrayList<String>(Collections.nCopies(owned.size(), "")));
        return answer;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        String sku = tokens.remove(purchaseToken);
        if (sku == null) {
            return ITEM_NOT_OWNED;
        }
        owned.remove(sku);
        Log.i("PlayStoreBilling", "consumed " + sku);
        return OK;
    }

    private static Bundle response(int code) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", code);
        return answer;
    }

    private static String json(String... pairs) {
        try {
            JSONObject object = new JSONObject();
            for (int i = 0; i < pairs.length; i += 2) {
                object.put(pairs[i], pairs[i + 1]);
            }
            return object.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
