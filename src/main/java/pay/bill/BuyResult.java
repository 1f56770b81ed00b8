/*
 * Wraps the intent that the purchase screen returns. getBuyResult reads RESPONSE_CODE and
 * INAPP_PURCHASE_DATA, the constructor parses the data to JSON, and isSuccess needs both an OK
 * code and parsed data.
 */
package pay.bill;

import android.content.Intent;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The result of the purchase flow: its RESPONSE_CODE and the bought product's data.
 */
public class BuyResult {
    /**
     * Used when the intent is null or carries no RESPONSE_CODE; BillResponse.isOk then logs the
     * description at index 6.
     */
    private static final int ERROR = 6;
    private final int responseCode;
    private JSONObject purchase = null;

    private BuyResult(int responseCode, String purchaseData) {
        this.responseCode = responseCode;
        if (purchaseData != null) {
            try {
                purchase = new JSONObject(purchaseData);
            } catch (JSONException e) {
                // Unparseable data leaves purchase null, so isSuccess fails even when the code is
                // OK.
                Log.e("BuyResult", "购买信息无法解析: " + purchaseData, e);
            }
        }
    }

    public static BuyResult getBuyResult(Intent intent) {
        if (intent == null) {
            return new BuyResult(ERROR, null);
        }
        return new BuyResult(intent.getIntExtra("RESPONSE_CODE", ERROR),
                intent.getStringExtra("INAPP_PURCHASE_DATA"));
    }

    public boolean isSuccess() {
        // isOk runs first, so a failing code is always logged; an OK code with null purchase fails
        // without a log line.
        return BillResponse.isOk(responseCode, "购买") && purchase != null;
    }

    public void show() {
        Log.d("BuyResult", responseCode + " " + purchase);
    }
}
