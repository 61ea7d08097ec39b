package tw.com.mycard.paymentsdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

/**
 * Stand-in for the card payment SDK that MimeLinMycardPay calls (not served); it never pays. Its
 * pay screen is not on this device: starting a payment asks for that screen for a result, which
 * the device answers as cancelled, so the caller reports the payment as failed. Where nothing
 * answers at all, nothing is paid either.
 */
public class MyCardSDK {

    /** The request code under which the caller reads the pay screen's result. */
    private static final int PAY_REQUEST_CODE = 9999;

    private final Activity activity;

    public MyCardSDK(Activity activity) {
        this.activity = activity;
    }

    public void StartPayActivityForResult(boolean sandbox, String[] authCodes) {
        Intent intent = new Intent("tw.com.mycard.paymentsdk.PAY");
        intent.putExtra("sandbox", sandbox);
        intent.putExtra("authCodes", authCodes);
        try {
            activity.startActivityForResult(intent, PAY_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            // no pay screen: nothing was paid
        }
    }
}
