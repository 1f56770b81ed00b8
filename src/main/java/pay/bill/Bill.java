/*
 * Talks to the Play Store's in-app billing service through the IInAppBillingService interface. The
 * constructor binds to the service, and once it is bound the connection callback probes which
 * purchase types and API versions are supported. Product lookups, purchase starts and
 * owned-purchase queries each run on their own thread, synchronized on the Bill instance so that
 * only one runs at a time, and each waits for the binding through testConnService. A purchase
 * opens through startIntentSenderForResult; passing its result to checkBuyState reloads owned
 * items, and those items are then consumed.
 */
package pay.bill;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

public class Bill implements AutoCloseable{
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String ITEM_TYPE_SUBS = "subs";
    /**
     * Sent unchanged with every getBuyIntent request.
     */
    public static final String DEVELOPER_PAY_LOAD="qwer+y8c/QFDXvK888+JTFn4uQZbPiQJo4pf9RzJ";
    /**
     * The activity sees the purchase result under this request code.
     */
    public static final int BUY_REQUEST_CODE= 0;

    private String pPackageName=null;

    private Activity pContext;
    private ServiceConnection pServiceConn;
    private IInAppBillingService pService;
    /**
     * Set from the start of binding until the service connects or disconnects; testConnService
     * waits only while this is true.
     */
    private boolean isConnecting=false;
    /**
     * Each support flag starts true and can only be cleared by the probes in onServiceConnected,
     * so requests are allowed until a probe says otherwise.
     */
    private boolean pIsBillingInappVersionV3 = true;
    private boolean pIsBillingSubsVersionV3 = true;
    private boolean pIsBillingSubsVersionV5 = true;

    private ProductList productList            = null;
    private Purchases    purchases            = null;
    private BuyResult    buyResult            = null;

    private int potatoNumber=0;

    /**
     * Static, so every new Bill replaces the toast used by showMessage for all instances.
     */
    private static BillToast TOAST            = null;


    /**
     * bindService is asynchronous, so pService is still null when the constructor returns; the
     * first request waits for it in testConnService.
     */
    public Bill(Activity context, String base64PublicKey){
        TOAST=new BillToast(context);
        this.pContext=context;
        pPackageName=pContext.getPackageName();
        productList = ProductList.getProductList();
        purchases   = Purchases  .getPurchases();
        conn();
    }

    private void conn(){
        isConnecting=true;
        pServiceConn=new ServiceConnection(){

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // With pService cleared, the next request goes through testConnService's wait and
                // rebind path.
                pService=null;
                isConnecting=false;
            }

            @Override
            public void onServiceConnected(ComponentName name,
                    IBinder service) {
                Log.d("ServiceConnect", "链接成功");
                isConnecting=false;
                pService=IInAppBillingService.Stub.asInterface(service);

                try {
                    int response=pService.isBillingSupported(3, pPackageName, ITEM_TYPE_INAPP);
                    if(BillResponse.isOk(response, "检测Billing是否支持消耗式购买")){
                        Log.d("BillingSupported", "支持消耗式购买");
                    } else {
                        pIsBillingInappVersionV3=false;
                        Log.e("BillingSupported", "不支持消耗式购买");
                    }

                    // Subscriptions are probed at API 5 first, and at API 3 only when that fails,
                    // so pIsBillingSubsVersionV3 stays true whenever API 5 is supported.
                    response=pService.isBillingSupported(5, pPackageName, ITEM_TYPE_SUBS);
                    if(BillResponse.isOk(response, "检测Billing是否支持订阅更新")){

                        Log.d("BillingSupported", "支持订阅更新");
                        Log.d("BillingSupported", "支持订阅式购买");
                    } else {
                        pIsBillingSubsVersionV5=false;
                        Log.e("BillingSupported", "不支持订阅更新");
                    }

                    if(!pIsBillingSubsVersionV5){
                        response=pService.isBillingSupported(3, pPackageName, ITEM_TYPE_SUBS);
                        if(BillResponse.isOk(response, "检测Billing是否支持订阅式购买")){
                            Log.d("BillingSupported", "支持订阅式购买");
                        } else {
                            pIsBillingSubsVersionV3=false;
                            Log.e("BillingSupported", "不支持订阅式购买");
                        }
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

        };
        Intent serviceIntent=new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Setting the package makes the intent explicit, which bindService requires on Android 5.0
        // and later.
        serviceIntent.setPackage("com.android.vending");
        pContext.bindService(serviceIntent, pServiceConn, Context.BIND_AUTO_CREATE);

    }

    @Override
    public void close() throws Exception {
        // Unbinds only while a service is held; if the service never connected, the connection
        // stays registered.
        if(pService!=null){
            pContext.unbindService(pServiceConn);
        }
    }

    /**
     * Sends all given IDs as ITEM_ID_LIST in one getSkuDetails query and adds each returned detail
     * string to productList.
     */
    public void loadSkuDetails(final String ... items){
        new Thread(new Runnable(){
            @Override
            public void run() {
                synchronized(Bill.this){
                    if(!testConnService(null))
                        return;

                    ArrayList<String> skuList=new ArrayList<String>();
                    for(String item:items){
                        skuList.add(item);
                    }
                    Bundle querySkus=new Bundle();
                    querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

                    try {
                        Bundle skuDetails=pService.getSkuDetails(3, pContext.getPackageName(), ITEM_TYPE_INAPP, querySkus);
                        if(BillResponse.isOk(skuDetails.getInt("RESPONSE_CODE"), "查询商品信息")){
                            Log.d("查询商品信息", "成功");
                            ArrayList<String> responseList=skuDetails.getStringArrayList("DETAILS_LIST");
                            for(String r:responseList){
                                productList.addProduct(r);
                            }
                            productList.show();
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * The productList check runs on the caller's thread, so loadSkuDetails must have registered
     * the ID beforehand. Returning true means only that the background thread started, not that
     * the purchase screen opened.
     */
    public boolean buy(final String productID){
        boolean ok=false;
        if(!productList.isExist(productID)){
            showMessage("购买失败 此商品尚未注册");
            return false;
        }
        new Thread(new Runnable(){
            @Override
            public void run() {
                synchronized(Bill.this){
                    if(!testConnService(ITEM_TYPE_INAPP))
                        return;

                    try {
                        Bundle buyIntentBundle=pService.getBuyIntent(3,
                                pContext.getPackageName(),
                                productID,
                                ITEM_TYPE_INAPP,
                                DEVELOPER_PAY_LOAD);
                        if(BillResponse.isOk(buyIntentBundle.getInt("RESPONSE_CODE"), "获取购买实例")){
                            Log.d("获取购买实例", "成功");
                            PendingIntent pendingIntent=buyIntentBundle.getParcelable("BUY_INTENT");
                            // An empty fill-in Intent and zero flags are used; the outcome comes
                            // back to the activity with BUY_REQUEST_CODE.
                            pContext.startIntentSenderForResult(pendingIntent.getIntentSender(), BUY_REQUEST_CODE, new Intent(),
                                    0, 0, 0);
                        }
                    } catch (RemoteException e){
                        e.printStackTrace();
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
                }

            }
        }).start();
        ok=true;
        return ok;
    }

    /**
     * Success is decided only from the BuyResult parsed out of the intent; on success
     * loadPurchases refreshes ownership and then consumes.
     */
    public boolean checkBuyState(int response, Intent intent){
        boolean ok=false;
        buyResult = BuyResult.getBuyResult(intent);
        if(buyResult.isSuccess()){
            Log.d("提示", "购买成功");
            showMessage("购买成功");
            buyResult.show();
            loadPurchases();
            ok=true;
        }
        return ok;
    }

    public void loadPurchases(){
        new Thread(new Runnable(){
            @Override
            public void run() {
                synchronized(Bill.this){
                    if (!testConnService(null))
                        return;

                    try {
                        // A null continuation token asks only for the first page of owned in-app
                        // items.
                        Bundle ownedItems = pService.getPurchases(3, pContext.getPackageName(),
                                ITEM_TYPE_INAPP, null);
                        if (BillResponse.isOk(ownedItems.getInt("RESPONSE_CODE"), "查询已拥有商品")) {
                            Log.d("提示", "查询已拥有商品成功");
                            purchases.upDate(ownedItems);
                            purchases.show();
                            // Each successful query is followed by an attempt to consume
                            // everything that purchases now lists.
                            tryConsume();
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Returns false at once when the given item type failed its support probe; a null type skips
     * that check. For example "inapp" with pIsBillingInappVersionV3 false returns false without
     * waiting.
     */
    private boolean testConnService(String itemType){
        boolean isOk=false;
        if(itemType==null
                || ((!itemType.equals(ITEM_TYPE_INAPP) || pIsBillingInappVersionV3)
                && (!itemType.equals(ITEM_TYPE_SUBS) || pIsBillingSubsVersionV3))
                ){
            if(pService==null){
                // Polls every 100 ms, up to 30 times (about 3 seconds), but only while a bind is
                // in progress; otherwise it goes straight to rebinding.
                for(int i=0;i<30 && isConnecting;++i){
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (pService != null) {
                        isOk = true;
                        break;
                    }
                }

                if(isOk==false){
                    Log.e("提示", "暂未连接成功 或 连接已断开 \n尝试重新连接");
                    // Rebinding does not wait for the new service, so this request still returns
                    // false and the caller has to retry later.
                    conn();
                }
            } else {
                isOk=true;
            }
            return isOk;
        }
        return isOk;
    }

    public void consume(String productId) {
        // Uses the purchase token stored for this product ID in purchases.
        ConsumePurchase.consume(pService, pContext.getPackageName(), productId, purchases.getToken(productId));
    }

    public void tryConsume() {
        ConsumePurchase.consume(pService, pContext.getPackageName(), purchases.getIdList(), purchases.getTokenList());
    }

    public int getPotatoNumber() {
        return potatoNumber;
    }

    /**
     * Does nothing until some Bill has been constructed and set the shared toast.
     */
    protected static void showMessage(String text) {
        if (TOAST != null) {
            TOAST.show(text);
        }
    }
}
