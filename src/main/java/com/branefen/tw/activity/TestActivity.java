/*
 * Manual test screen for the SDK: one button per flow for init, login, Google Play, MyCard, MOL
 * and two GameController payments, each reporting its result with a toast. Login, the amount field
 * and the payment button stay hidden until initPlatform succeeds with the typed game id. The
 * payment flows share one OpenController created in onCreate. Back logs the user out through it
 * and finishes only when the logout callback fires.
 */
package com.branefen.tw.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.branefen.tw.controller.GameController;
import com.branefen.tw.controller.OpenController;
import com.branefen.tw.payment.google.billing.MimeLinGoogleBilling;
import com.iqiyi.gamesdk.user.UserController;
import com.iqiyi.sdk.platform.GamePlatformInitListener;
import com.iqiyi.sdk.platform.GamePlatformListener;
import com.iqiyi.sdk.platform.GameUser;
import com.mimelin.sdk.R;
import com.mimelin.sdk.utils.config.PPSSDKCallbackListener;

public class TestActivity extends Activity implements View.OnClickListener {
    private EditText et_game_id, et_money;
    private Button btn_init, btn_login, btn_any_payment, btn_payment, btn_google, btn_mycard, btn_mol;
    private OpenController openController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_main);
        //初始化错误抓取
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(this);

        et_game_id = (EditText) findViewById(R.id.test_game_id);
        btn_init = (Button) findViewById(R.id.test_init);
        btn_login = (Button) findViewById(R.id.test_login);
        btn_google = (Button) findViewById(R.id.test_google);
        btn_mycard = (Button) findViewById(R.id.test_MYCARD);
        btn_mol = (Button) findViewById(R.id.text_mol);
        btn_payment = (Button) findViewById(R.id.test_Payment);
        btn_any_payment = (Button) findViewById(R.id.test_any_payment);
        et_money = (EditText) findViewById(R.id.test_money);
        btn_init.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        btn_google.setOnClickListener(this);
        btn_mycard.setOnClickListener(this);
        btn_mol.setOnClickListener(this);
        btn_payment.setOnClickListener(this);
        btn_any_payment.setOnClickListener(this);
        // Hidden until init succeeds; onSuccess below shows them and hides the game id field and
        // init button instead.
        btn_login.setVisibility(View.GONE);
        et_money.setVisibility(View.GONE);
        btn_payment.setVisibility(View.GONE);
        openController = new OpenController();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.test_init:
                // The empty check runs on the untrimmed text, and the id sent to initPlatform is
                // the trimmed text.
                if (TextUtils.isEmpty(et_game_id.getEditableText().toString())) {
                    Toast.makeText(this, "请先初始化", Toast.LENGTH_SHORT).show();
                    return;
                }
                String game_id = et_game_id.getEditableText().toString().trim();
                // The third argument passes false to initPlatform; its meaning is set by
                // OpenController.
                openController.initPlatform(this, game_id, false, new GamePlatformInitListener() {

                    @Override
                    public void onSuccess() {
                        btn_login.setVisibility(View.VISIBLE);
                        et_money.setVisibility(View.VISIBLE);
                        btn_payment.setVisibility(View.VISIBLE);
                        et_game_id.setVisibility(View.GONE);
                        btn_init.setVisibility(View.GONE);

                        // Hides the soft keyboard left open from typing the game id. Any exception
                        // here is swallowed so the view changes above are kept.
                        try {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (imm.isActive()) {
                                imm.hideSoftInputFromWindow(btn_login.getApplicationWindowToken(), 0);
                            }
                        } catch (Exception e) {
                        }

                    }

                    // Nothing happens on failure: the init button and game id field stay visible
                    // so the user can try again.
                    @Override
                    public void onFail(String msg) {
                    }
                });
                break;
            case R.id.test_login:
                // Skips the login flow when UserController already reports a session.
                if (UserController.getInstance().isLogin()) {
                    Toast.makeText(this, "已登录", Toast.LENGTH_SHORT).show();
                    return;
                }
                openController.kiyuUserLogin(this, new GamePlatformListener() {
                	
                	
                    public void loginResult(int result, GameUser user) {
                    	super.loginResult(result, user);
                        // Only result 1 gets a toast; any other login result is passed to the
                        // superclass and otherwise ignored.
                        if (result == 1) {
                            Toast.makeText(TestActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                        }
                    }

                    public void leavePlatform() {
                    	super.leavePlatform();
                    }

                });
                break;
            case R.id.test_google:
                // Google billing is set up on every press, right before the purchase call, so this
                // button works without the init button being pressed.
                MimeLinGoogleBilling.getIntence().googlePlayInit(this);
                // Arguments, in order: fixed product id, price 50, role id, server id and
                // developer message, all test values.
                openController.googlePlay(this, "com.mimelin.googleplay.productid1", 50, "roleid", "ppsmobile_s1", "cp message", new GamePlatformListener() {
                	
                	public void paymentResult(int result) {
                		super.paymentResult(result);
                		// Across these listeners, 3 is shown as failure and 2 as success; any
                		// other code gives no toast.
                		if (result == 3) {
                			Log.i("test", "支付失败");
                			Toast.makeText(TestActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                		} else if (result == 2) {
                			Log.i("test", "支付成功:");
                			Toast.makeText(TestActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                		}
                	}
                });
                break;
            case R.id.test_MYCARD:
                // MyCard and MOL both need a login and a non-empty amount. The amount text must
                // parse as an int for Integer.valueOf.
                if (!UserController.getInstance().isLogin()) {
                    Toast.makeText(this, "请登录", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(et_money.getEditableText().toString())) {
                    Toast.makeText(this, "请输入金额", Toast.LENGTH_SHORT).show();
                    return;
                }
                openController.mycardPay(this, "ppsmobile_s1", "roleid", Integer.valueOf(et_money.getEditableText().toString().trim()), "developer_info", new GamePlatformListener() {
                	
                	public void paymentResult(int result) {
                		super.paymentResult(result);
                		if (result == 3) {
                			Toast.makeText(TestActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                		} else if (result == 2) {
                			Toast.makeText(TestActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                		}
                	}
                });
                break;
            case R.id.text_mol:
                if (!UserController.getInstance().isLogin()) {
                    Toast.makeText(this, "请登录", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(et_money.getEditableText().toString())) {
                    Toast.makeText(this, "请输入金额", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Same as MyCard but with the extra currency argument "TWD" before the developer
                // info.
                openController.molPay(this, "ppsmobile_s1", "roleid", Integer.valueOf(et_money.getEditableText().toString().trim()), "TWD", "developer_info", new GamePlatformListener() {
                	public void paymentResult(int result) {
                		super.paymentResult(result);
                		if (result == 3) {
                			Toast.makeText(TestActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                		} else if (result == 2) {
                			// Here the success toast says the payment is complete rather than
                			// successful, unlike the other flows.
                			Toast.makeText(TestActivity.this, "支付完成", Toast.LENGTH_SHORT).show();
                		}
                	}
                });
                break;
            case R.id.test_Payment:
                if (!UserController.getInstance().isLogin()) {
                    Toast.makeText(this, "请登录", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(et_money.getEditableText().toString())) {
                    Toast.makeText(this, "请输入金额", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Goes through GameController rather than OpenController. Its listener gets the
                // paid amount as well as the result code.
                GameController.getInstance().paymentToGame(this, Integer.valueOf(et_money.getEditableText().toString().trim()), "ppsmobile_s1", "roleid", "developer_info", new PPSSDKCallbackListener() {
                    public void paymentResult(int result, int paymentAmount) {
                        super.paymentResult(result, paymentAmount);
                        if (result == 3) {
                            Toast.makeText(TestActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                        } else if (result == 2) {
                            Toast.makeText(TestActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        }
                    }

                    // Only logs; the activity stays open when the payment flow reports leaving the
                    // platform.
                    public void leavePlatform() {
                        super.leavePlatform();
                        Log.i("test", "payment leavePlatform");
                    }
                });
                break;
            case R.id.test_any_payment:
                // Passes an amount of 0 and, unlike test_Payment, checks neither login nor the
                // amount field before calling.
                GameController.getInstance().paymentToGame(this, 0, "ppsmobile_s1", "roleid", "developer_info", new PPSSDKCallbackListener() {
                    public void paymentResult(int result, int paymentAmount) {
                        super.paymentResult(result, paymentAmount);
                        if (result == 3) {
                            Toast.makeText(TestActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                        } else if (result == 2) {
                            Toast.makeText(TestActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        }
                    }

                    public void leavePlatform() {
                        super.leavePlatform();
                        Log.i("test", "payment leavePlatform");
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Back starts a logout, and the activity closes only inside the logout callback. If that
     * callback never comes, back leaves the screen open.
     */
    @Override
    public void onBackPressed() {
        openController.kiyuUserLogout(this, new GamePlatformListener() {
            @Override
            public void logout() {
            	super.logout();
                TestActivity.this.finish();
            }
        });
    }

}
