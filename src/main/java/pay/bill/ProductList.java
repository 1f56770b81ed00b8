/*
 * Holds one process-wide map from productId to that product's DETAILS_LIST JSON, so a buy can
 * check isExist before going further. Every method is synchronized, so adds and reads from
 * different threads share one consistent map.
 */
package pay.bill;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The products whose details the billing service returned, by product id.
 */
public class ProductList {
    private static final ProductList INSTANCE = new ProductList();
    private final Map<String, JSONObject> products = new LinkedHashMap<String, JSONObject>();

    public static ProductList getProductList() {
        return INSTANCE;
    }

    /**
     * Adds one entry of DETAILS_LIST, the product's JSON.
     */
    public synchronized void addProduct(String json) {
        try {
            JSONObject product = new JSONObject(json);
            // getString throws JSONException when productId is missing, so such entries are
            // skipped. A repeated id replaces the JSON but keeps its first position in the
            // LinkedHashMap, so show logs in first-seen order.
            products.put(product.getString("productId"), product);
        } catch (JSONException e) {
            Log.e("ProductList", "商品信息无法解析: " + json, e);
        }
    }

    public synchronized boolean isExist(String productId) {
        return products.containsKey(productId);
    }

    public synchronized void show() {
        for (JSONObject product : products.values()) {
            Log.d("ProductList", product.toString());
        }
    }
}
