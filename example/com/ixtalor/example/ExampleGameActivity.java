/*
 * Builds the host game's screen: each button calls one XTSDKApi step, and every SDK callback
 * becomes one log line through print. The register button starts the SDK with a config file name
 * and sets the SDK-wide listeners for logout, exit, real-name, account switch and anti-addiction.
 * Those results reach the log only through these listeners, so they print nothing unless register
 * was pressed. Login, role, privacy, picture and recharge each pass their own one-shot callback.
 * Activity results are passed on to the SDK so screens it starts can report back.
 */
package com.ixtalor.example;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.open.XTSDKApi;
import com.ixtalor.sdk.open.api.OnAntiAddictionCallbacks;
import com.ixtalor.sdk.open.api.OnAuthCallbacks;
import com.ixtalor.sdk.open.api.OnAuthorizeCallbacks;
import com.ixtalor.sdk.open.api.OnExitGameCallbacks;
import com.ixtalor.sdk.open.api.OnInitCallbacks;
import com.ixtalor.sdk.open.api.OnLogoutCallbacks;
import com.ixtalor.sdk.open.api.OnPictureSelectedCallbacks;
import com.ixtalor.sdk.open.api.OnRealNameAuthCallbacks;
import com.ixtalor.sdk.open.api.OnRechargeResultCallbacks;
import com.ixtalor.sdk.open.api.OnSecondAccountSwitchCallbacks;
import com.ixtalor.sdk.open.api.OnUserPlayerCharactersCallbacks;
import com.ixtalor.sdk.open.data.AuthResult;
import com.ixtalor.sdk.open.data.OrderBody;
import com.ixtalor.sdk.open.data.RoleBody;
import com.ixtalor.sdk.ui.goods.RechargeEditDialog;

import java.io.File;

/**
 * 示例游戏：只做宿主游戏的那一部分。每个按钮调用一个 XTSDKApi 接口（按钮的 tag 即其文字），
 * 每个回调的结果追加到屏幕上的日志（tag "log"）。
 */
public class ExampleGameActivity extends ExampleScreen {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addButton("register", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegates so the SDK start and its listener setup stay together; pressing again
                // repeats both calls.
                register();
            }
        });
        addButton("privacy", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's outcome comes back through this callback, and granted and denied
                // each write their own line for a scripted run to wait on.
                XTSDKApi.with().showPrivacyAgreementDialog(ExampleGameActivity.this, new OnAuthorizeCallbacks() {
                    @Override
                    public void onGranted() {
                        print("privacy: granted");
                    }

                    @Override
                    public void onDenied() {
                        print("privacy: denied");
                    }
                });
            }
        });
        addButton("login", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        addButton("role", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fixed sample role: server 1, role r1 at level 10, all passed as strings because
                // that is how RoleBody takes them.
                RoleBody role = new RoleBody();
                role.setServerId("1");
                role.setServerName("一区");
                role.setRoleId("r1");
                role.setRoleName("勇者");
                role.setRoleLevel("10");
                // The result arrives later through the callback; on failure the SDK's message is
                // logged after "role: failure".
                XTSDKApi.with().setUserPlayerCharacters(role, new OnUserPlayerCharactersCallbacks() {
                    @Override
                    public void onSuccess() {
                        print("role: success");
                    }

                    @Override
                    public void onFailure(String msg) {
                        print("role: failure " + msg);
                    }
                });
            }
        });
        addButton("recharge", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SDK 的订单编辑框：玩家填写商品、区服与角色，确定后按所填订单充值
                RechargeEditDialog.show(ExampleGameActivity.this).setOnPayCallback(new Callback.Callable<OrderBody>() {
                    @Override
                    public void call(OrderBody order) {
                        // The dialog hands over the order the player filled in, and its CP number
                        // is logged before the charge so the order line comes before the result
                        // line.
                        print("recharge: order " + order.getCpNumber());
                        // recharge reports a bare int code, which is logged as is; this screen
                        // gives its values no meaning.
                        XTSDKApi.with().recharge(order, new OnRechargeResultCallbacks() {
                            @Override
                            public void onResult(int code) {
                                print("recharge: result " + code);
                            }
                        });
                    }
                });
            }
        });
        addButton("float", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles by reading the current state and asking for the opposite, so two presses
                // leave the window as it started.
                XTSDKApi.with().showFloatWindow(!XTSDKApi.with().isShowingFloatWindow());
                // Logs the state as read right after the call, e.g. "float: showing true" after
                // the first press from a hidden start, if the change has taken effect by then.
                print("float: showing " + XTSDKApi.with().isShowingFloatWindow());
            }
        });
        addButton("menu", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Always asks to show the menu; nothing on this screen hides it again.
                XTSDKApi.with().showMenu(true);
            }
        });
        addButton("picture", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XTSDKApi.with().showPicture(new OnPictureSelectedCallbacks() {
                    @Override
                    public void onResult(File file) {
                        // The chosen file is logged as its path string, and string concatenation
                        // writes "null" if the SDK passes no file.
                        print("picture: " + file);
                    }
                });
            }
        });
        addButton("exit", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only shows the dialog; the player's confirmation is reported through the exit
                // listener that register sets.
                XTSDKApi.with().showExitGameAlertDialog();
            }
        });
        addButton("logout", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The outcome comes back through the logout listener set in register, not from
                // this call.
                XTSDKApi.with().logout();
            }
        });
        addButton("start task", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XTSDKApi.with().onStartTask();
            }
        });
    }

    private void register() {
        // "config.json" is passed as a plain name; init success or failure arrives on this
        // callback.
        XTSDKApi.with().register(this, "config.json", new OnInitCallbacks() {
            @Override
            public void onInitSuccess() {
                print("init: success");
            }

            @Override
            public void onInitFailure(String msg) {
                print("init: failure " + msg);
            }
        });
        // The listeners below are SDK-wide rather than tied to one button, and each press of
        // register sets them again.
        XTSDKApi.with().setOnLogoutCallbacks(new OnLogoutCallbacks() {
            @Override
            public void onCallback(int code) {
                print("logout: " + code);
            }
        });
        XTSDKApi.with().setOnExitGameCallbacks(new OnExitGameCallbacks() {
            @Override
            public void onCallback() {
                print("exit: confirmed");
            }
        });
        XTSDKApi.with().setOnRealNameAuthCallbacks(new OnRealNameAuthCallbacks() {
            @Override
            public void onCallback(AuthResult result) {
                // Only the result's code is logged; ExampleRun waits on this "realname: " prefix
                // after login.
                print("realname: " + result.getCode());
            }
        });
        XTSDKApi.with().setOnSecondAccountSwitchCallbacks(new OnSecondAccountSwitchCallbacks() {
            @Override
            public void onResult(AuthResult result) {
                // Account switches log both the code and the uid that the switch result carries.
                print("switch: " + result.getCode() + " uid " + result.getUid());
            }
        });
        XTSDKApi.with().setOnAntiAddictionCallbacks(new OnAntiAddictionCallbacks() {
            @Override
            public void onCallback(int type) {
                print("anti-addiction: " + type);
            }
        });
    }

    private void login() {
        // There are three outcomes: success with the account's uid, failure with a message, or the
        // player declining the privacy agreement, each on its own line.
        XTSDKApi.with().login(new OnAuthCallbacks() {
            @Override
            public void onAuthSuccess(AuthResult result) {
                print("login: success uid " + result.getUid());
            }

            @Override
            public void onAuthFailure(String msg) {
                print("login: failure " + msg);
            }

            @Override
            public void onDeclinePrivacyAgreement() {
                print("login: privacy declined");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded after the superclass so screens the SDK started for a result can deliver it;
        // without this line, this activity does not hand the results to the SDK.
        XTSDKApi.with().onActivityResult(this, requestCode, resultCode, data);
    }
}
