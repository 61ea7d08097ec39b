package tw.com.mycard.paymentsdk.baseLib;

/**
 * Stand-in for the constants of the card payment SDK that MimeLinMycardPay calls (not served): the
 * extra under which its pay screen hands back the result.
 */
public class Config {

    public static final String PaySDK_Result = "PaySDK_Result";
}
