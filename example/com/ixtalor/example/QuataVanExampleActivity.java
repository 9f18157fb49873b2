/*
 * Plays the game's side of the QuataVan layer. One listener turns each finished step into a log
 * line, and the buttons call QuataVanApi's init, login, role, pay, logout and exit. The listener
 * is set in onCreate before any button exists, so every result from a press reaches it. Activity
 * and permission results are passed on to QuataVanApi so steps that leave the screen or ask for
 * permissions can finish.
 */
package com.ixtalor.example;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quatavan.android.bean.QuataVanPay;
import com.quatavan.android.bean.QuataVanRole;
import com.quatavan.android.bean.QuataVanState;
import com.quatavan.android.bean.QuataVanUser;
import com.quatavan.android.core.QuataVanApi;
import com.quatavan.android.event.YWEventListener;

/**
 * 示例游戏（QuataVan 层）：只做游戏的那一部分——设置 YWEventListener，由按钮（tag 即其文字）调用
 * QuataVanApi 各步骤，转发 Activity 结果与权限结果；每个结果追加到屏幕日志（tag "log"）。
 * YWApplication（清单中的 Application）已启动该层并建好渠道。
 */
public class QuataVanExampleActivity extends ExampleScreen {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener field is assigned when the activity is constructed, before onCreate runs,
        // so it is never null here.
        QuataVanApi.getInstance().setEventListener(listener);

        addButton("init", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuataVanApi.getInstance().onInit();
            }
        });
        addButton("login", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuataVanApi.getInstance().onLogin();
            }
        });
        addButton("role", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the role as online on a fixed sample server; the result comes back
                // through onUpRoleFinished.
                QuataVanApi.getInstance().onUpRole(new QuataVanRole()
                        .setServerId("1")
                        .setServerName("一区")
                        .setRoleId("r1")
                        .setRoleName("勇者")
                        .setRoleLevel("10")
                        .setRoleEvent(QuataVanRole.Event.online));
            }
        });
        addButton("pay", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No order number is set here; the number logged below is whatever getOrderNum
                // returns after onPay.
                QuataVanPay pay = new QuataVanPay()
                        .setProductId("p60")
                        .setProductName("钻石x60")
                        .setProductDesc("60颗钻石")
                        .setProductCount("1")
                        .setProductPrice("600")
                        .setServerId("1")
                        .setServerName("一区")
                        .setRoleId("r1")
                        .setRoleName("勇者");
                QuataVanApi.getInstance().onPay(pay);
                // Printed after onPay. QuataVanExampleRun reads the first word after "pay: order "
                // from the log and marks that order paid on the server.
                print("pay: order " + pay.getOrderNum());
            }
        });
        addButton("logout", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuataVanApi.getInstance().onLogout();
            }
        });
        addButton("exit", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuataVanApi.getInstance().onExit();
            }
        });
    }

    /**
     * One listener for every step; each method writes one line whose prefix the scripted run waits
     * on.
     */
    private final YWEventListener listener = new YWEventListener() {
        @Override
        public void onProtocolEnd(QuataVanState state) {
            print("protocol: " + state);
        }

        @Override
        public void onInitFinished(QuataVanState state) {
            print("init: " + state);
        }

        @Override
        public void onLoginFinished(QuataVanState state, QuataVanUser user) {
            // Login can finish without a user, so the uid is read only when one is given;
            // otherwise "uid null" is logged.
            print("login: " + state + " uid " + (user == null ? null : user.getUid()));
        }

        @Override
        public void onPayFinished(QuataVanState state, QuataVanPay pay) {
            print("pay: " + state + " order " + pay.getOrderNum());
        }

        @Override
        public void onUpRoleFinished(QuataVanState state, QuataVanRole role) {
            print("role: " + state + " " + role.getRoleName());
        }

        @Override
        public void onLogoutFinished(QuataVanState state) {
            print("logout: " + state);
        }

        @Override
        public void onExitFinished(QuataVanState state) {
            print("exit: " + state);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded after the superclass so results of activities the layer started reach it.
        QuataVanApi.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission answers go to the layer the same way, so a step waiting on a permission can
        // go on.
        QuataVanApi.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
