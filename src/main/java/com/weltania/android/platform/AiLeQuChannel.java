/*
 * Adapts the WeltaNiaChannel flow to QuataVanApi. Each request (init, login, role update, payment,
 * logout, exit) is translated into QuataVan types and forwarded to the QuataVanApi singleton.
 * Results return asynchronously through the onEvent listener, which reports success or failure to
 * the base class. onInit registers that listener before starting the SDK so later results can
 * arrive. The class is also its own lifecycle listener, passing permission and activity results on
 * to QuataVanApi.
 */
package com.weltania.android.platform;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.weltania.android.bean.WeltaNiaPay;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.event.BRLifecycleListener;
import com.weltania.android.utils.BRJson;
import com.weltania.android.utils.BRLogger;
import com.weltania.android.utils.BRUtils;
import com.quatavan.android.bean.QuataVanPay;
import com.quatavan.android.bean.QuataVanRole;
import com.quatavan.android.bean.QuataVanState;
import com.quatavan.android.bean.QuataVanUser;
import com.quatavan.android.core.QuataVanApi;
import com.quatavan.android.event.YWEventListener;

import java.util.Arrays;

/**
 * 爱乐趣
 */
public class AiLeQuChannel extends WeltaNiaChannel implements BRLifecycleListener {

    /**
     * Channel label, logged when the channel is constructed.
     */
    static final String TAG = "爱乐趣";
    /**
     * Channel code; setSdkCode always registers "br267" and "br267_sdk" from it.
     */
    static final String FLAG = "br267";

    /**
     * Both arguments are ignored, so the code and name come from FLAG no matter what the caller
     * passes.
     */
    @Override
    protected void setSdkCode(String sdkCode, String sdkName) { super.setSdkCode(FLAG, FLAG + "_sdk"); }

    /**
     * Registers this object so the Activity and result callbacks below receive events.
     */
    public AiLeQuChannel() {
        addOnLifecycleListener(this);
        BRLogger.d("WELTANIA.CHANNEL: %s", TAG);
    }

    /**
     * Reports the protocol as accepted at once, without consulting QuataVanApi.
     */
    @Override
    public void onProtocol() { super.onProtocolEnd(true); }

    /**
     * The listener is set before onInit so that onInitFinished can report back to the channel.
     */
    @Override
    public void onInit(WeltaNiaState weltaNiaState) {
        BRLogger.d("onInit...start...");
        QuataVanApi.getInstance().setEventListener(onEvent);
        QuataVanApi.getInstance().onInit();
        BRLogger.d("onInit....end....");
    }

    @Override
    public void onLogin(boolean checkLogin) {
        // checkLogin is only logged; the SDK login is started either way.
        BRLogger.d("onLogin...start...%s", String.valueOf(checkLogin));
        QuataVanApi.getInstance().onLogin();
        BRLogger.d("onLogin....end....");
    }

    @Override
    public void onUpRole(WeltaNiaState weltaNiaState, WeltaNiaRole role) {
        BRLogger.d("onUpRole...start...%s", BRJson.toJson(role));

        QuataVanRole ywRole = new QuataVanRole();

        // Enums are mapped value by value; an event that matches no branch leaves QuataVanRole's
        // own default in place.
        if (role.getRoleEvent() == WeltaNiaRole.Event.unknown) {
            ywRole.setRoleEvent(QuataVanRole.Event.unknown);
        } else if (role.getRoleEvent() == WeltaNiaRole.Event.online) {
            ywRole.setRoleEvent(QuataVanRole.Event.online);
        } else if (role.getRoleEvent() == WeltaNiaRole.Event.create) {
            ywRole.setRoleEvent(QuataVanRole.Event.create);
        } else if (role.getRoleEvent() == WeltaNiaRole.Event.levelUp) {
            ywRole.setRoleEvent(QuataVanRole.Event.levelUp);
        } else if (role.getRoleEvent() == WeltaNiaRole.Event.toParty) {
            ywRole.setRoleEvent(QuataVanRole.Event.toParty);
        } else if (role.getRoleEvent() == WeltaNiaRole.Event.offline) {
            ywRole.setRoleEvent(QuataVanRole.Event.offline);
        } else if (role.getRoleEvent() == WeltaNiaRole.Event.other) {
            ywRole.setRoleEvent(QuataVanRole.Event.other);
        }

        // Same mapping for gender; unmatched values are not set.
        if (role.getGender() == WeltaNiaRole.Gender.unknown) {
            ywRole.setGender(QuataVanRole.Gender.unknown);
        } else if (role.getGender() == WeltaNiaRole.Gender.male) {
            ywRole.setGender(QuataVanRole.Gender.male);
        } else if (role.getGender() == WeltaNiaRole.Gender.female) {
            ywRole.setGender(QuataVanRole.Gender.female);
        }

        // The remaining role fields are copied one to one through chained setters.
        ywRole.setRoleId(role.getRoleId())
                .setRoleLevel(role.getRoleLevel())
                .setRoleName(role.getRoleName())
                .setRolePower(role.getRolePower())
                .setBalance(role.getBalance())
                .setCreateTime(role.getCreateTime())
                .setPartyId(role.getPartyId())
                .setPartyName(role.getPartyName())
                .setProfession(role.getProfession())
                .setReincarnation(role.getReincarnation())
                .setServerId(role.getServerId())
                .setServerName(role.getServerName())
                .setVipLevel(role.getVipLevel());

        // The outcome comes back later through onUpRoleFinished, not from this call.
        QuataVanApi.getInstance().onUpRole(ywRole);

        BRLogger.d("onUpRole....end....");
    }

    @Override
    public void onPayment(WeltaNiaState weltaNiaState, WeltaNiaPay pay) {
        BRLogger.d("onPayment...start...%s", BRJson.toJson(pay));
        // The order number is carried in the SDK's extInfo field; all other fields copy straight
        // across.
        QuataVanPay ywPay = new QuataVanPay()
                .setExtInfo(pay.getOrderNum())
                .setProductId(pay.getProductId())
                .setProductName(pay.getProductName())
                .setProductDesc(pay.getProductDesc())
                .setProductCount(pay.getProductCount())
                .setProductPrice(pay.getProductPrice())
                .setCurrencyName(pay.getCurrencyName())
                .setExchangeRate(pay.getExchangeRate())
                .setRoleId(pay.getRoleId())
                .setRoleName(pay.getRoleName())
                .setServerId(pay.getServerId())
                .setServerName(pay.getServerName());

        // The result arrives through onPayFinished.
        QuataVanApi.getInstance().onPay(ywPay);

        BRLogger.d("onPayment....end....");
    }

    @Override
    public void onLogout(WeltaNiaState weltaNiaState) {
        BRLogger.d("onLogout...start...");
        QuataVanApi.getInstance().onLogout();
        BRLogger.d("onLogout....end....");
    }

    @Override
    public void onExit() {
        BRLogger.d("onExit...start...");
        QuataVanApi.getInstance().onExit();
        BRLogger.d("onExit....end....");
    }

    @Override
    public void onFloating(boolean show) {
        // Only logs; no floating button is shown or hidden.
        BRLogger.d("onFloating...start...%s", String.valueOf(show));
        // 可以在这里显示(或关闭)SDK自定义的悬浮按钮
    }

    /**
     * Maps each QuataVanState.isSuccess into the matching base-class success or failure call.
     * AiLeQuChannel.super calls the base implementations directly, bypassing any override in this
     * class.
     */
    private final YWEventListener onEvent = new YWEventListener() {

        @Override
        public void onInitFinished(QuataVanState quataVanState) {
            BRLogger.d("%s", quataVanState);
            if (quataVanState.isSuccess()) {
                AiLeQuChannel.super.onInitSuccess();
            } else {
                AiLeQuChannel.super.onInitFailure(quataVanState.getMsg());
            }
        }

        @Override
        public void onLoginFinished(QuataVanState quataVanState, QuataVanUser quataVanUser) {
            BRLogger.d("%s %s", quataVanState, quataVanUser);
            if (quataVanState.isSuccess()) {
                // Goes through this rather than super, so an override here would apply; the SDK
                // user's uid becomes the login id.
                AiLeQuChannel.this.onLoginSuccess(quataVanUser.getUid());
            } else {
                // The SDK's message is passed on as the failure reason.
                AiLeQuChannel.super.onLoginFailure(quataVanState.getMsg());
            }
        }

        @Override
        public void onPayFinished(QuataVanState quataVanState, QuataVanPay quataVanPay) {
            BRLogger.d("%s %s", quataVanState, quataVanPay);
            if (quataVanState.isSuccess()) {
                AiLeQuChannel.super.onPaymentSuccess();
            } else {
                // The state's message is not forwarded; the failure reason is always "".
                AiLeQuChannel.super.onPaymentFailure("");
            }
        }

        @Override
        public void onUpRoleFinished(QuataVanState quataVanState, QuataVanRole quataVanRole) {
            BRLogger.d("%s %s", quataVanState, quataVanRole);
            if (quataVanState.isSuccess()) {
                AiLeQuChannel.super.onUpRoleSuccess();
            } else {
                // As with payment, the failure reason is always "".
                AiLeQuChannel.super.onUpRoleFailure("");
            }
        }

        @Override
        public void onLogoutFinished(QuataVanState quataVanState) {
            BRLogger.d("%s", quataVanState);
            if (quataVanState.isSuccess()) {
                AiLeQuChannel.super.onLogoutSuccess();
            } else {
                AiLeQuChannel.super.onLogoutFailure();
            }
        }

        @Override
        public void onExitFinished(QuataVanState quataVanState) {
            BRLogger.d("%s", quataVanState);
            if (quataVanState.isSuccess()) {
                AiLeQuChannel.super.onExitSuccess();
            } else {
                // An unsuccessful exit is reported as a cancel, not a failure.
                AiLeQuChannel.super.onExitCancel();
            }
        }

        @Override
        public void onProtocolEnd(QuataVanState quataVanState) {
            // Passes the SDK's own protocol result, unlike onProtocol, which always reports
            // success.
            AiLeQuChannel.super.onProtocolEnd(quataVanState.isSuccess());
        }
    };

    // 以下为应用生命周期回调..可以忽略
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // For the channel's own activity, compared by reference with the base class field,
        // BRUtils.isNotEmpty is called and its result discarded; nothing else happens. The other
        // lifecycle handlers below do the same.
        BRLogger.d("onActivityCreated...start...%s...%s", activity, bundle);
        if (activity == this.activity) {
            BRUtils.isNotEmpty(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        BRLogger.d("onActivityStarted...start...%s", activity);
        if (activity == this.activity) {
            BRUtils.isNotEmpty(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        BRLogger.d("onActivityResumed...start...%s", activity);
        if (activity == this.activity) {
            BRUtils.isNotEmpty(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        BRLogger.d("onActivityPaused...start...%s", activity);
        if (activity == this.activity) {
            BRUtils.isNotEmpty(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        BRLogger.d("onActivityStopped...start...%s", activity);
        if (activity == this.activity) {
            BRUtils.isNotEmpty(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        // Only logs.
        BRLogger.d("onActivitySaveInstanceState...start...%s...%s", activity, bundle);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        BRLogger.d("onActivityDestroyed...start...%s", activity);
        if (activity == this.activity) {
            BRUtils.isNotEmpty(activity);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwarded so that permission requests made by QuataVanApi receive their results.
        BRLogger.d("onRequestPermissionsResult...start...%d...%s...%s", requestCode, Arrays.toString(permissions), Arrays.toString(grantResults));
        QuataVanApi.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        BRLogger.d("onActivityResult...start...%d...%d...%s", requestCode, resultCode, intent);
        // Forwarded so that screens started by QuataVanApi can deliver their results.
        QuataVanApi.getInstance().onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onConfiguration(Configuration configuration) {
        // Configuration changes are only logged.
        BRLogger.d("onConfiguration...start...%s", configuration);
    }
}
