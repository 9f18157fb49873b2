/*
 * Bottom-sheet dialog that collects a six-character payment password and an optional no-secret
 * choice, verifies them with the server and hands the returned pay token to onCallback. Submit
 * hides the keyboard and checks login and password length locally, then posts token, password and
 * is_free. A code of 1 passes data.pay_token on and dismisses; anything else shows the server
 * message as a toast. The window is resized to the screen width on attach, start, resume and
 * configuration change.
 */
package com.ixtalor.sdk.ui.payment;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.BigDecimalHelper;
import com.ixtalor.sdk.core.util.DisplayHelper;
import com.ixtalor.sdk.core.util.SoftKeyboardHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.util.ViewHelper;
import com.ixtalor.sdk.core.widget.CustomPasswordInputView;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SecurityPayCodeDialog extends BaseDialogFragment {
    private CustomPasswordInputView customPwdInput;
    private TextView tvNoSecret;
    /**
     * Receives the pay token. When it is null, a successful check only shows the server message as
     * a toast and the dialog stays open.
     */
    private Callback.Callable<String> onCallback;

    public void setOnCallback(Callback.Callable<String> onCallback) {
        this.onCallback = onCallback;
    }

    @Override
    protected void initView(View root) {
        // Only cancel or a successful check closes the dialog.
        setCancelable(false);
        customPwdInput = findViewById(root, "xt_custom_pwd_input");
        tvNoSecret = findViewById(root, "xt_tv_no_secret");
        tvNoSecret.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current state so that setCheckBox can flip it.
                setCheckBox(tvNoSecret.isSelected());
            }
        });
        findViewById(root, "xt_tv_cancel").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        View submitView = findViewById(root, "xt_tv_submit");
        ViewHelper.setSingleClick(submitView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkSecurityPayCode();
            }
        });
        root.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // 刷新弹窗尺寸
                refreshWindowSize(getResources().getConfiguration());
            }

            @Override
            public void onViewDetachedFromWindow(View v) {

            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        refreshWindowSize(getResources().getConfiguration());
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshWindowSize(getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refreshWindowSize(newConfig);
    }

    /**
     * Portrait uses the full screen width reported by DisplayHelper and landscape uses half, so a
     * width of 1080 becomes 540. intValue truncates any fraction, and the height wraps the
     * content.
     */
    private void refreshWindowSize(Configuration configuration) {
        if (getActivity().getWindow() == null) {
            return;
        }
        // 底部弹出显示
        setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        double widerRatio = configuration.orientation == Configuration.ORIENTATION_PORTRAIT ? 1 : 0.5;
        int dialogWidth = BigDecimalHelper.multiplyOperation(DisplayHelper.getScreenWidth(), widerRatio).intValue();
        setDialogWidthAndHeight(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * selected is the state before the tap. An unselected box gets the checked drawable and
     * becomes selected; a selected one gets the normal drawable and becomes unselected. setBounds
     * is needed because setCompoundDrawables draws with the drawable's own bounds.
     */
    private void setCheckBox(boolean selected) {
        Drawable drawable = getDrawable(selected ? "xt_wallet_pay_type_normal" : "xt_wallet_pay_type_check");
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tvNoSecret.setCompoundDrawables(drawable, null, null, null);
        tvNoSecret.setSelected(!selected);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected String dialogStyle() {
        return "XTSDK.ThemeOverlay.BottomSheetDialog";
    }

    /**
     * Returns without a request when there is no token or the password is not exactly six
     * characters long, showing a toast in each case.
     */
    private void checkSecurityPayCode() {
        // 隐藏软键盘
        SoftKeyboardHelper.hideSoftInput(customPwdInput);

        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            ToastHelper.show("请先登录!");
            return;
        }
        String pwd = customPwdInput.getPasswordString();
        if (TextHelper.isEmpty(pwd) || pwd.length() != 6) {
            ToastHelper.show("请输入6位纯数字的支付密码");
            return;
        }
        // The no-secret choice is read from the text view's selected state and sent as is_free 1
        // or 0.
        boolean isFree = tvNoSecret.isSelected();
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("pay_password", pwd);
        params.put("is_free", String.valueOf(isFree ? 1 : 0));

        ClientRequest.with().post(HostConstants.checkPayPassword, params, new Callback.PrepareCallback<String, ResultBody<String>>() {
            @Override
            public ResultBody<String> prepare(String rawResult) throws Throwable {
                // A data object gives the body its pay_token string, which is empty when the key
                // is missing; otherwise the body has only code and msg.
                JSONObject jsonObject = new JSONObject(rawResult);
                int code = jsonObject.optInt("code");
                String msg = jsonObject.optString("msg");
                if (jsonObject.has("data") && jsonObject.optJSONObject("data") != null) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    return ResultBody.create(data.optString("pay_token"), code, msg);
                }
                return ResultBody.create(code, msg);
            }

            @Override
            public void onSuccess(ResultBody<String> result) {
                if (result.getCode() == 1 && onCallback != null) {
                    onCallback.call(result.getData());
                    dismissAllowingStateLoss();
                } else {
                    ToastHelper.show(result.getMsg());
                }
            }

            // Errors and cancellations show the same toast and leave the dialog open for another
            // try.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastHelper.show("网络异常");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                ToastHelper.show("网络异常");
            }
        });
    }

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_security_pay_code";
    }
}
