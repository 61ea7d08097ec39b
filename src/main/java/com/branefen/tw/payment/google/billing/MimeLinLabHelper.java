/*
 * Drives the store's billing service through its AIDL interface. startSetup binds to the service
 * and sets the setUp flag once one-time billing is supported, and every other call checks that
 * flag first. A purchase passes from launchPurchaseFlow, which remembers the request code and
 * listener, to handleActivityResult, which parses and signature-checks the returned data before it
 * tells that listener. queryInventoryAsync and consumeAsync run the blocking service calls on new
 * threads and post their answers to the main looper. verifyPurchase checks every purchase against
 * the public key given to the constructor.
 */
package com.branefen.tw.payment.google.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * The store's in-app billing (version 3, one-time items) as the game uses it: binds to the store's
 * billing service, reads the purchases it holds, starts a purchase and reads its result, and
 * consumes a purchase. A purchase counts only when its signature checks against the game's public
 * key. Answers of the asynchronous calls arrive on the main thread.
 */
public class MimeLinLabHelper {

    /**
     * Codes 0 and 3 come from the store's responses; the negative IABHELPER codes below are
     * produced by this helper to report local failures.
     */
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    static final int IABHELPER_BAD_RESPONSE = -1002;
    static final int IABHELPER_VERIFICATION_FAILED = -1003;
    static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    static final int IABHELPER_USER_CANCELLED = -1005;
    static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    static final int IABHELPER_MISSING_TOKEN = -1007;

    /**
     * Every service call asks for version 3 of the billing API and the "inapp" item type, so
     * subscriptions are never queried.
     */
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    /**
     * Keys of the bundles and intent extras the store sends back; queryPurchases reads the list
     * keys and the continuation token.
     */
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    private static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    private static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    private static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

    private final Context context;
    private final String signatureBase64;
    /**
     * Worker threads post their listener calls through this handler on the main looper, so callers
     * hear async results on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Null until the service connects, and null again after it disconnects; the methods guard on
     * setUp, not on this field.
     */
    private IInAppBillingService service;
    private ServiceConnection connection;
    /**
     * True only between a connection whose isBillingSupported answered OK and the next disconnect.
     */
    private boolean setUp = false;
    /**
     * State of the one purchase flow in progress: launchPurchaseFlow sets both fields and
     * handleActivityResult clears the listener, so a second launch before the result replaces the
     * first flow's listener.
     */
    private int purchaseRequestCode;
    private OnIabPurchaseFinishedListener purchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(MimeLinLabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(MimeLinLabResult result, MimeLinInventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(MimeLinLabResult result, MimeLinPurchase purchase);
    }

    /**
     * The arguments here come in the order purchase then result, the reverse of
     * OnIabPurchaseFinishedListener.
     */
    public interface OnConsumeFinishedListener {
        void onConsumeFinished(MimeLinPurchase purchase, MimeLinLabResult result);
    }

    /**
     * @param base64PublicKey the game's public key (X.509, Base64) that purchase signatures are
     *                        checked against
     */
    public MimeLinLabHelper(Context ctx, String base64PublicKey) {
        // Keeps the application context so the helper holds no activity; bindService and every
        // package-name lookup go through it.
        context = ctx.getApplicationContext();
        signatureBase64 = base64PublicKey;
    }

    /**
     * Binds to the store's billing service and checks that it bills one-time items. Without the
     * service on the device the listener hears "billing unavailable" at once.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // The platform calls onServiceConnected on the main thread, so the setup listener hears
        // the result there; the connection is stored in a field so it outlives this call.
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = IInAppBillingService.Stub.asInterface(binder);
                MimeLinLabResult result;
                try {
                    // Asks whether this package may bill one-time items at version 3. Only an OK
                    // answer sets setUp; any other code reaches the listener as a failure.
                    int response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
                    if (response == BILLING_RESPONSE_RESULT_OK) {
                        setUp = true;
                        result = new MimeLinLabResult(response, "Setup successful.");
                    } else {
                        result = new MimeLinLabResult(response, "Error checking for billing v3 support.");
                    }
                } catch (RemoteException e) {
                    result = new MimeLinLabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
                }
                if (listener != null) {
                    listener.onIabSetupFinished(result);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // A disconnect clears the flag so later calls report billing unavailable instead
                // of calling a dead binder. The setup listener is not told.
                service = null;
                setUp = false;
            }
        };

        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Pins the intent to the store's package, so the bind resolves to the store's own service.
        serviceIntent.setPackage("com.android.vending");
        // First checks that some service answers the intent. When none does, or bindService
        // returns false, setup fails at once on the caller's thread with code 3.
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(serviceIntent, 0);
        if (services != null && !services.isEmpty()
                && context.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE)) {
            return;
        }
        if (listener != null) {
            listener.onIabSetupFinished(new MimeLinLabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    public boolean isLabHelperSetUp() {
        return setUp;
    }

    /**
     * Asks the store for the purchase screen of sku and starts it; its result comes back through
     * handleActivityResult with requestCode. extraData is the developer payload the purchase
     * carries.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        // Before setup completes, the listener is told at once on the caller's thread with code 3.
        // This method calls the listener without a null check, unlike startSetup.
        if (!setUp) {
            listener.onIabPurchaseFinished(new MimeLinLabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing is not set up."), null);
            return;
        }
        try {
            // extraData becomes the developer payload of the purchase. It comes back inside the
            // JSON that MimeLinPurchase reads.
            Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = getResponseCode(buyIntentBundle);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onIabPurchaseFinished(new MimeLinLabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
            // The request code and listener are stored only after the store answered OK and before
            // the screen starts, so handleActivityResult can match the result it gets.
            purchaseRequestCode = requestCode;
            purchaseListener = listener;
            // The empty Intent and the zeros mean no fill-in data and no flags.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            // Clearing the listener keeps a later activity result with the same request code from
            // reaching a flow that never started.
            purchaseListener = null;
            listener.onIabPurchaseFinished(new MimeLinLabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            purchaseListener = null;
            listener.onIabPurchaseFinished(new MimeLinLabResult(IABHELPER_REMOTE_EXCEPTION,
                    "Remote exception while starting purchase flow"), null);
        }
    }

    /**
     * Reads the result of the purchase screen. Returns false when the result is not the one the
     * last purchase flow waits for.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A request code from another activity call, or a result that arrives after the flow has
        // finished, is left for the caller to handle.
        if (requestCode != purchaseRequestCode || purchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        // The field is cleared before the listener is called. Otherwise a listener that starts
        // another purchase would have its new listener wiped out on return.
        purchaseListener = null;

        if (data == null) {
            listener.onIabPurchaseFinished(new MimeLinLabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        // Extras without RESPONSE_CODE count as OK, as getResponseCode reads them.
        int responseCode = getResponseCode(data.getExtras());
        String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);

        // There are four outcomes. If both the activity and the store answer OK, the data is
        // parsed and verified. If the activity is OK but the store is not, the store's code is
        // passed on. RESULT_CANCELED means the user backed out, and any other result code is
        // reported as unknown.
        if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
            if (purchaseData == null || dataSignature == null) {
                listener.onIabPurchaseFinished(new MimeLinLabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE,
                        "IAB returned null purchaseData or dataSignature"), null);
                return true;
            }
            MimeLinPurchase purchase;
            try {
                // Parsing comes before the signature check, so a failed check can still name the
                // sku and hand the purchase to the listener. Listeners must therefore test the
                // result, not just whether the purchase is null.
                purchase = new MimeLinPurchase(purchaseData, dataSignature);
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new MimeLinLabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
                return true;
            }
            // Checks the raw purchaseData string, the exact text that was signed, not the parsed
            // fields.
            if (!verifyPurchase(purchaseData, dataSignature)) {
                listener.onIabPurchaseFinished(new MimeLinLabResult(IABHELPER_VERIFICATION_FAILED,
                        "Signature verification failed for sku " + purchase.getSku()), purchase);
                return true;
            }
            listener.onIabPurchaseFinished(new MimeLinLabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new MimeLinLabResult(responseCode, "Problem purchasing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new MimeLinLabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            listener.onIabPurchaseFinished(new MimeLinLabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE,
                    "Unknown purchase response."), null);
        }
        return true;
    }

    /**
     * Reads the purchases the store holds, on a worker thread; only those whose signature checks
     * go into the inventory.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        // Starts a new thread on each call. The result and the inventory, which may be partly
        // filled, are posted to the main thread together.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final MimeLinInventory inventory = new MimeLinInventory();
                int response;
                if (!setUp) {
                    response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
                } else {
                    try {
                        response = queryPurchases(inventory);
                    } catch (RemoteException e) {
                        response = IABHELPER_REMOTE_EXCEPTION;
                    } catch (JSONException e) {
                        response = IABHELPER_BAD_RESPONSE;
                    }
                }
                // Any code other than 0, including -1003 for a failed signature, gives the error
                // message, yet the inventory still holds every purchase that did verify.
                final MimeLinLabResult result = new MimeLinLabResult(response,
                        response == BILLING_RESPONSE_RESULT_OK ? "Inventory refresh successful." : "Error refreshing inventory.");
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // This listener is called without a null check, unlike the one in
                        // consumeAsync.
                        listener.onQueryInventoryFinished(result, inventory);
                    }
                });
            }
        }).start();
    }

    /**
     * Consumes a purchase on a worker thread, so the item can be bought again.
     */
    public void consumeAsync(final MimeLinPurchase purchase, final OnConsumeFinishedListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                MimeLinLabResult consumeResult;
                String token = purchase.getToken();
                // MimeLinPurchase takes the token from "token" or else "purchaseToken". An empty
                // token fails before setup is even checked.
                if (TextUtils.isEmpty(token)) {
                    consumeResult = new MimeLinLabResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + purchase.getSku());
                } else if (!setUp) {
                    consumeResult = new MimeLinLabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing is not set up.");
                } else {
                    try {
                        // Consuming lets the store sell the same sku again; the store's response
                        // code is passed on unchanged.
                        int response = service.consumePurchase(API_VERSION, context.getPackageName(), token);
                        consumeResult = new MimeLinLabResult(response, response == BILLING_RESPONSE_RESULT_OK
                                ? "Successful consume of sku " + purchase.getSku()
                                : "Error consuming sku " + purchase.getSku());
                    } catch (RemoteException e) {
                        consumeResult = new MimeLinLabResult(IABHELPER_REMOTE_EXCEPTION,
                                "Remote exception while consuming. PurchaseInfo: " + purchase);
                    }
                }
                // Copied into a final local so the posted Runnable can capture it.
                final MimeLinLabResult result = consumeResult;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onConsumeFinished(purchase, result);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Pages through the owned one-time items. Each call passes the continuation token from the
     * previous page, null for the first page, and the loop ends when a page returns no token.
     */
    private int queryPurchases(MimeLinInventory inventory) throws RemoteException, JSONException {
        boolean verificationFailed = false;
        String continueToken = null;
        do {
            Bundle ownedItems = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, continueToken);
            int response = getResponseCode(ownedItems);
            // A non-OK page stops the walk; purchases added from earlier pages stay in the
            // inventory.
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return response;
            }
            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatureList = ownedItems.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
            if (purchaseDataList == null || signatureList == null) {
                return IABHELPER_BAD_RESPONSE;
            }
            // If the two lists differ in length, the extra entries of the longer list are ignored.
            for (int i = 0; i < purchaseDataList.size() && i < signatureList.size(); ++i) {
                String purchaseData = purchaseDataList.get(i);
                String signature = signatureList.get(i);
                // The signature is checked before parsing, so a JSONException here can only come
                // from verified data. It leaves this method and ends the whole query as -1002.
                if (verifyPurchase(purchaseData, signature)) {
                    inventory.addPurchase(new MimeLinPurchase(purchaseData, signature));
                } else {
                    verificationFailed = true;
                }
            }
            continueToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
        } while (!TextUtils.isEmpty(continueToken));
        // One bad signature anywhere makes the result -1003, and the verified purchases are still
        // added. Example: with two owned items, one with a bad signature, the inventory holds one
        // purchase and the code is -1003.
        return verificationFailed ? IABHELPER_VERIFICATION_FAILED : BILLING_RESPONSE_RESULT_OK;
    }

    /**
     * The store puts the response code as an Integer or a Long; a bundle without one is taken as
     * OK.
     */
    private static int getResponseCode(Bundle b) {
        // A null bundle, such as the result of a null getExtras, also counts as OK. Example: a
        // Long 5 gives 5, while a String value gives -1002.
        Object o = b == null ? null : b.get(RESPONSE_CODE);
        if (o == null) {
            return BILLING_RESPONSE_RESULT_OK;
        } else if (o instanceof Integer) {
            return (Integer) o;
        } else if (o instanceof Long) {
            return (int) ((Long) o).longValue();
        }
        return IABHELPER_BAD_RESPONSE;
    }

    /**
     * True when signature is the game key's SHA1withRSA signature of signedData.
     */
    private boolean verifyPurchase(String signedData, String signature) {
        // An empty key, data or signature fails before any cryptography is attempted.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signatureBase64) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            // The key is decoded and rebuilt on every call.
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(signatureBase64)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            sig.update(signedData.getBytes());
            return sig.verify(Base64.decode(signature));
        } catch (Exception e) {
            return false;
        }
    }
}
