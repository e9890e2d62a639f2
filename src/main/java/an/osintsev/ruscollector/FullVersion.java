/*
 * Offers the full-version unlock through two paths chosen by the lang resource. For "name_ru",
 * button 1 starts hidden and opens Full3 with a payment link from the cloud, and button 2 opens
 * BuyActivity; otherwise button 2 is hidden and button 1 starts a Play Billing purchase of the
 * mSkuId product. ByiByi records the unlock by committing "typemozg" = true to "mysettings" and
 * then closes the screen. It is reached from billing callbacks, from restoring an earlier
 * purchase, or when the cloud check reports count_buy above zero. Billing setup fills
 * mSkuDetailsMap, which launchBilling needs before a purchase can start.
 */
package an.osintsev.ruscollector;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FullVersion extends Activity {

    private SharedPreferences mSettings;
    private Button butB;
    private Button butB2;
    private TextView TBuy;
    private TextView TBuy2;
    private final static String APP_PREFERENCES = "mysettings";
    private final static String APP_PREFERENCES_TYPEMOZG = "typemozg";
    /**
     * A cached copy of the unlock flag, reloaded by checkfull before each purchase attempt.
     */
    boolean mozg = false;
    private BillingClient mBillingClient;
    /**
     * Filled asynchronously by querySkuDetails and read by launchBilling using the SKU id.
     */
    private Map<String, SkuDetails> mSkuDetailsMap = new HashMap<>();
    private String setid = "";
    /**
     * The payment link from the cloud reply, passed to Full3; while it is empty, button 1 stays
     * hidden.
     */
    private String yandex_http = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fullver);
        setTitle("Полная версия");

        mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        butB = findViewById(R.id.butByi);
        TBuy = findViewById(R.id.textByi);
        butB2 = findViewById(R.id.butByi2);
        TBuy2 = findViewById(R.id.textByi2);
        if (getResources().getString(R.string.lang).equals("name_ru")) {
            butB.setVisibility(View.INVISIBLE);
            TBuy.setVisibility(View.INVISIBLE);
        }
        else {
            butB2.setVisibility(View.GONE);
            TBuy2.setVisibility(View.GONE);
        }
        // The stored id defaults to ""; checkParse sends it as "email" only when it is non-empty.
        setid = mSettings.getString(getString(R.string.APP_PREFERENCES_MYID), "");
        checkParse(setid);
        try {
            // A result of ITEM_ALREADY_OWNED unlocks at once. A result of OK hands each purchase
            // containing the SKU to handlePurchase. Both cases need a non-null list.
            mBillingClient = BillingClient.newBuilder(this).setListener(new PurchasesUpdatedListener() {
                @Override
                public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK || billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                        if (purchases != null) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) ByiByi();
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                for (int i = 0; i < purchases.size(); i++) {
                                    if (purchases.get(i).getSkus().contains(getResources().getString(R.string.mSkuId))) handlePurchase(purchases.get(i));
                                }
                            }
                        }
                    }
                }
            }).enablePendingPurchases().build();

            // Once connected with OK, this loads the SKU details and the existing in-app
            // purchases. A purchased item with the SKU whose token contains the trueId resource
            // unlocks and shows a toast; any other one shows the token-error alert.
            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        querySkuDetails();
                        mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), new PurchasesResponseListener() {
                            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchasesList) {
                                if (purchasesList != null) {
                                    for (int i = 0; i < purchasesList.size(); i++) {
                                        if (purchasesList.get(i).getSkus().contains(getResources().getString(R.string.mSkuId)) && purchasesList.get(i).getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                            if (purchasesList.get(i).getPurchaseToken().contains(getResources().getString(R.string.trueId))) {
                                                ByiByi();
                                                Toast.makeText(FullVersion.this, getResources().getString(R.string.msg_fullrest), Toast.LENGTH_LONG).show();
                                            } else alert(getResources().getString(R.string.msg_errore_token));
                                        } // if
                                    } // for
                                } // if
                            } // onQueryPurchasesResponse
                        }); // queryPurchasesAsync
                    } // OK
                } // onBillingSetupFinished
                // Nothing happens on disconnect, and no reconnection is attempted.
                public void onBillingServiceDisconnected() {}
            }); // startConnection
        }
        catch (Throwable ex) {
            // If the billing client cannot be built or connected, the Play purchase button and its
            // text are hidden.
            butB.setVisibility(View.GONE);
            TBuy.setVisibility(View.GONE);
        }
    }

    /**
     * A purchased item that is not yet acknowledged is acknowledged, and the unlock follows on OK
     * or ITEM_ALREADY_OWNED. An item that is already acknowledged does nothing here. A pending
     * item only shows an alert.
     */
    public void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        ByiByi();
                    } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                        ByiByi();
                    }
                }
            };
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
            }
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            alert(getResources().getString(R.string.PENDING_purchased));
        }
    }

    /**
     * Requests details for the single in-app SKU and stores every returned entry under its SKU
     * string.
     */
    private void querySkuDetails() {
        SkuDetailsParams.Builder skuDetailsParamsBuilder = SkuDetailsParams.newBuilder();
        List<String> skuList = new ArrayList<>();
        skuList.add(getResources().getString(R.string.mSkuId));
        skuDetailsParamsBuilder.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        mBillingClient.querySkuDetailsAsync(skuDetailsParamsBuilder.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for (SkuDetails skuDetails : skuDetailsList) {
                        String sku = skuDetails.getSku();
                        mSkuDetailsMap.put(sku, skuDetails);
                    }
                }
            }
        });
    }

    /**
     * Any Throwable from building the params or starting the flow is reported as "not supported by
     * the device".
     */
    public void launchBilling(String skuId) {
        try {
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(mSkuDetailsMap.get(skuId)).build();
            mBillingClient.launchBillingFlow(this, billingFlowParams);
        } catch (Throwable ex) {
            alert("Не поддерживается устройством!");
        }
    }

    /**
     * commit writes synchronously, so the flag is stored before finish closes the screen.
     */
    public void ByiByi() {
        SharedPreferences.Editor ed = mSettings.edit();
            ed.putBoolean(APP_PREFERENCES_TYPEMOZG, true);
            ed.commit();
            finish();
    }

    public void onClickByi(View v) {
        // If the unlock is already recorded, checkfull finishes the activity and mozg blocks any
        // further purchase.
        checkfull();
        if (!mozg) {
            // Outside the "name_ru" locale this uses Play Billing; inside it, Full3 receives the
            // link taken from the cloud reply.
            if (!getResources().getString(R.string.lang).equals("name_ru")) {
                launchBilling(getResources().getString(R.string.mSkuId));
            } else {
                Intent zzz = new Intent(this, Full3.class);
                zzz.putExtra("an.osintsev.ruscollector.http", yandex_http);
                startActivity(zzz);
            }
        }
    }

    public void onClickByi2(View v) {
        checkfull();
        if (!mozg) {
            Intent zzz = new Intent(this, BuyActivity.class);
            startActivity(zzz);
        }
    }

    /**
     * Reloads the flag with a default of false and closes the screen when it is set.
     */
    public  void  checkfull() {
        mozg = mSettings.getBoolean(APP_PREFERENCES_TYPEMOZG, false);
        if (mozg) {
            finish();
        }
    }

    public void onClickaboutfull(View v) {
        Intent zzz = new Intent(this, AboutFull.class);
        startActivity(zzz);
    }

    /**
     * Shows a one-button dialog with no action attached to the button.
     */
    void alert(String s) {
        AlertDialog.Builder a = new AlertDialog.Builder(this);
        a.setMessage(s);
        a.setNeutralButton("OK", null);
        AlertDialog ad = a.create();
        ad.show();
    }

    /**
     * Asks the cloud whether alternative payment is enabled and whether this user has bought
     * before. Errors are ignored. "enabled" must be true and a link must be present before button
     * 1 is shown; a "count_buy" value above zero restores the unlock, and a missing value counts
     * as 0.
     */
    private void checkParse(String sMOE) {
        HashMap<String, Object> ford = new HashMap<>();
        if (!sMOE.equals("")) ford.put("email", sMOE);
        if (getResources().getBoolean(R.bool.google)) ford.put("google", 1);
        ford.put("app", getResources().getInteger(R.integer.typeAPP));
        ford.put("type", getResources().getInteger(R.integer.typeAPP));
        // The same DeCode-derived key parameter that FullMonetActivity.Buy sends.
        ford.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey), DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(4, 14))));
        ParseCloud.callFunctionInBackground(getResources().getString(R.string.GetCheckPay), ford, new FunctionCallback<HashMap>() {
               @Override
            public void done(HashMap ret, ParseException e) {
                    if (e != null) return;
                    if (ret != null) {
                        Boolean cc = false;
                        cc = (Boolean) ret.get("enabled");
                        String ss = (String) ret.get("http_pay");
                        if (ss != null) yandex_http = ss;
                        // Boolean.TRUE.equals treats a missing "enabled" entry as false.
                        if (Boolean.TRUE.equals(cc) && !(yandex_http.equals(""))) {
                            butB.setVisibility(View.VISIBLE);
                            TBuy.setVisibility(View.VISIBLE);
                        }
                        Integer ccc = (Integer) ret.get("count_buy");
                        if (ccc==null) ccc = 0;
                        if (ccc>0) {
                            Toast.makeText(FullVersion.this, getResources().getString(R.string.msg_fullrest), Toast.LENGTH_LONG).show();
                            ByiByi();
                        }
                    }
                }
        });
    }
}
