/*
 * Acts as the WeltaNia host. It fills the two holders, builds an AiLeQuChannel bound to this
 * activity and the result listener, and lets each button call one channel step. Every result
 * arrives at the listener and becomes one log line. On resume the activity points the
 * current-activity holder at itself again. It also passes activity results, permission results and
 * configuration changes to the channel, and the ball button shows the floating ball and logs
 * whether it is attached to a parent view.
 */
package com.ixtalor.example;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.weltania.android.bean.WeltaNiaPay;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.core.AppContextHolder;
import com.weltania.android.core.CurrentActivityHolder;
import com.weltania.android.event.BREventListener;
import com.weltania.android.platform.AiLeQuChannel;
import com.weltania.android.ui.BRUIFloating;

/**
 * 示例游戏（WeltaNia 层）：只做 WeltaNia 宿主的那一部分——创建 AiLeQuChannel，设置其 activity 与两个
 * Holder，由按钮（tag 即其文字）调用各步骤，转发 Activity 事件，显示悬浮球；每个结果追加到屏幕日志（tag "log"）。
 */
public class WeltaNiaExampleActivity extends ExampleScreen {

    /**
     * Created once in onCreate; every button and every forwarded event uses this same channel.
     */
    private AiLeQuChannel channel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The holders come first: the channel and the ball read them when they are built.
        AppContextHolder.set(this);
        CurrentActivityHolder.set(this);
        channel = new AiLeQuChannel();
        // The listener field is set at construction, so it is not null when handed over here.
        channel.setActivity(this);
        channel.setEventListener(listener);

        addButton("protocol", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                channel.onProtocol();
            }
        });
        addButton("init", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Init is started with a success state carrying an empty message; the outcome
                // still comes back through onInitFinished.
                channel.onInit(WeltaNiaState.ofSuccess(""));
            }
        });
        addButton("login", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // false is passed as given; what it changes is decided inside the channel.
                channel.onLogin(false);
            }
        });
        addButton("role", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                channel.onUpRole(new WeltaNiaRole()
                        .setRoleEvent(WeltaNiaRole.Event.online)
                        .setGender(WeltaNiaRole.Gender.male)
                        .setServerId("1")
                        .setServerName("一区")
                        .setRoleId("r1")
                        .setRoleName("勇者")
                        .setRoleLevel("10"));
            }
        });
        addButton("pay", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WeltaNiaPay pay = new WeltaNiaPay()
                        .setOrderNum("wn" + System.currentTimeMillis())
                        .setProductId("p60")
                        .setProductName("钻石x60")
                        .setProductDesc("60颗钻石")
                        .setProductCount("1")
                        .setProductPrice("600");
                // Server and role are set in a second statement on the same object, so they travel
                // with the order handed to onPayment.
                pay.setServerId("1").setServerName("一区").setRoleId("r1").setRoleName("勇者");
                // Logged before onPayment, so the order line comes first even if the result is
                // reported straight away.
                print("pay: order " + pay.getOrderNum());
                channel.onPayment(pay);
            }
        });
        addButton("ball", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BRUIFloating.getInstance().updateVisibility(true);
                // True means the ball has been added to a parent view, e.g. "ball: shown true"
                // once updateVisibility has attached it.
                print("ball: shown " + (BRUIFloating.getInstance().getParent() != null));
            }
        });
        addButton("logout", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout is started with a success state carrying an empty message, and
                // onLogoutFinished logs the outcome.
                channel.onLogout(WeltaNiaState.ofSuccess(""));
            }
        });
        addButton("exit", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                channel.onExit();
            }
        });
    }

    /**
     * The game's listener: each channel result becomes one line of the on-screen log.
     */
    private final BREventListener listener = new BREventListener() {
        @Override
        public void onProtocolEnd(WeltaNiaState state) {
            // Protocol, logout and exit log only the code; init and login add the state's message.
            print("protocol: " + state.getCode());
        }

        @Override
        public void onInitFinished(WeltaNiaState state) {
            print("init: " + state.getCode() + " " + state.getMsg());
        }

        @Override
        public void onLoginFinished(WeltaNiaState state, String uid) {
            print("login: " + state.getCode() + " uid " + uid + " " + state.getMsg());
        }

        @Override
        public void onUpRoleFinished(WeltaNiaState state, WeltaNiaRole role) {
            print("role: " + state.getCode() + " " + role.getRoleName());
        }

        @Override
        public void onPayFinished(WeltaNiaState state, WeltaNiaPay pay) {
            // The order number lets a reader pair this result with the earlier "pay: order" line.
            print("pay: " + state.getCode() + " " + pay.getOrderNum());
        }

        @Override
        public void onLogoutFinished(WeltaNiaState state) {
            print("logout: " + state.getCode());
        }

        @Override
        public void onExitFinished(WeltaNiaState state) {
            print("exit: " + state.getCode());
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Set again on resume so the holder points at this activity after another screen has been
        // in front.
        CurrentActivityHolder.set(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passed on after the superclass so channel steps that started activities get their
        // results.
        channel.dispatchActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        channel.dispatchRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Configuration changes are handed to the channel from here, after the superclass has
        // applied them.
        channel.dispatchConfiguration(newConfig);
    }
}
