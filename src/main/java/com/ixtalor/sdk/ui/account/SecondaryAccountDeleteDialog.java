/*
 * Deletes one secondary account once the user retypes a generated image verification code. The
 * account arrives in the bundle built by toBundle. initData reads it, draws a first code image and
 * makes a tap on the image redraw it, keeping verifyCode in step with the image on screen. On
 * submit, deleteAccount compares the typed code with verifyCode, then posts the account id, user
 * id and login token. A reply code of 1 runs onCompletedCallback and closes the dialog; other
 * replies, errors and cancellations only show a toast and leave the dialog open.
 */
package com.ixtalor.sdk.ui.account;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.BitmapCodeHelper;
import com.ixtalor.sdk.core.util.DisplayHelper;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.util.ViewHelper;
import com.ixtalor.sdk.ui.common.LoadingDialogWrapper;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.SecondaryAccount;

import java.util.HashMap;
import java.util.Map;

public class SecondaryAccountDeleteDialog extends BaseDialogFragment {

    /**
     * Bundle key shared by toBundle, which writes it, and initData, which reads it.
     */
    private static final String EXTRA_SECONDARY_ACCOUNT = "secondary_account";

    private TextView tvSubmit;
    private EditText xtEditCode;//人机验证，输入框
    private ImageView xtDialogDeleteImage;//人机验证，图片
    /**
     * Holds the text of the image currently shown; it stays null when no image was produced, and
     * then no typed code can match it.
     */
    private String verifyCode;//人机验证的验证码

    private LoadingDialogWrapper loadingDialog;

    /**
     * Runs after a successful delete, just before the dialog closes.
     */
    private Runnable onCompletedCallback;

    public static Bundle toBundle(SecondaryAccount account) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_SECONDARY_ACCOUNT, account);
        return bundle;
    }

    public void setOnCompletedCallback(Runnable onCompletedCallback) {
        this.onCompletedCallback = onCompletedCallback;
    }

    @Override
    protected void initView(View rootView) {
        // Back presses and outside touches cannot close the dialog; only the cancel button or a
        // successful delete does.
        setCancelable(false);

        Configuration configuration = getResources().getConfiguration();
        setDialogWindowSize(configuration);

        loadingDialog = LoadingDialogWrapper.create(getActivity());

        tvSubmit = findViewById(rootView, "xt_tv_confirm_submit");
        xtEditCode = findViewById(rootView, "xt_edit_code");
        xtDialogDeleteImage = findViewById(rootView, "xt_dialog_delete_image");

        ViewHelper.setSingleClick(findViewById(rootView, "xt_tv_confirm_cancel"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Also hides the loading dialog, in case a request is still running when the user
                // cancels.
                loadingDialog.dismiss();
                dismiss();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied every time the dialog resumes, so the size matches the current configuration
        // even if an earlier call returned early.
        setDialogWindowSize(getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setDialogWindowSize(newConfig);
    }

    /**
     * Returns without changing anything while the dialog or its window does not exist yet.
     */
    private void setDialogWindowSize(Configuration newConfig) {
        if (getDialog() == null) {
            return;
        }
        Window window = getDialog().getWindow();
        if (window == null) {
            return;
        }

        //获取当前屏幕是横屏还是竖屏的
        boolean isPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
        //按屏幕方向取dialog宽度占屏幕宽度的比例
        float scaled = isPortrait ? 0.7f : 0.4f;
        // For example, a 360dp-wide portrait screen gives 360 × 0.7 = 252dp, and an 800dp-wide
        // landscape screen gives 800 × 0.4 = 320dp; intValue drops any fraction before dp2px
        // converts the result to pixels.
        Float width = newConfig.screenWidthDp * scaled;//屏幕宽度的百分比
        // A fresh LayoutParams replaces the window's current attributes, centring the dialog at
        // the computed width with its height set by the content.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.gravity = Gravity.CENTER;
        lp.width = DisplayHelper.dp2px(getActivity(), width.intValue());
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        //通过设置透明度，去掉自带的背景颜色
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    protected void initData() {
        // Missing arguments fall back to an empty bundle, so the null check below covers both
        // cases.
        Bundle bundle = getArguments() != null ? getArguments() : Bundle.EMPTY;
        final SecondaryAccount account = bundle.getParcelable(EXTRA_SECONDARY_ACCOUNT);
        if (account == null) {
            ToastHelper.show("请选择要删除的小号");
            // Closes the dialog even if its state has already been saved, because no account was
            // given to delete.
            dismissAllowingStateLoss();
            return;
        }

        xtDialogDeleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap draws a new image and replaces verifyCode, so the code from the earlier
                // image no longer matches.
                Bitmap btm = BitmapCodeHelper.with().createBitmap();//生成验证码
                xtDialogDeleteImage.setImageBitmap(btm);
                verifyCode = BitmapCodeHelper.with().getVerifyCode();
            }
        });

        Bitmap btm = BitmapCodeHelper.with().createBitmap();//生成验证码
        // verifyCode is set only when an image was produced, so it always matches the picture on
        // screen.
        if (btm != null) {
            xtDialogDeleteImage.setImageBitmap(btm);
            verifyCode = BitmapCodeHelper.with().getVerifyCode();//获取生成的验证码
        }

        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteAccount(account);
            }
        });
    }

    private void deleteAccount(final SecondaryAccount account) {
        //人机验证
        String code = TextHelper.getEditText(xtEditCode).replaceAll(" +", "");
        LogHelper.d("打印的删除小号的信息，验证码:" + verifyCode + "用户输入:" + code);
        if (TextHelper.isEmpty(code)) {
            ToastHelper.show("请输入验证码");
            return;
        }

        // The comparison ignores case, so "AbC1" matches "abc1".
        if (!code.equalsIgnoreCase(verifyCode)) {
            ToastHelper.show("验证码错误");
            return;
        }

        //开始删除请求
        String token = AccountManager.with().getToken();
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("token", token);
        paramsMap.put("id", String.valueOf(account.getId()));
        paramsMap.put("user_id", String.valueOf(account.getUserId()));
        loadingDialog.show();
        ClientRequest.with().post(HostConstants.userPlayDel, paramsMap, new Callback.PrepareCallback<String, ResultBody<?>>() {
            @Override
            public ResultBody<?> prepare(String rawResult) throws Throwable {
                // Parsing of the raw reply is left entirely to ResultBody.format.
                return ResultBody.format(rawResult);
            }

            @Override
            public void onSuccess(ResultBody<?> result) {
                loadingDialog.dismiss();
                // Only code 1 counts as deleted; any other code shows the server message and keeps
                // the dialog open, so the user can try again.
                if (result.getCode() == 1) {
                    ToastHelper.show("删除成功");
                    if (onCompletedCallback != null) {
                        onCompletedCallback.run();//调用回调
                    }
                    dismissAllowingStateLoss();
                } else {
                    ToastHelper.show(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Errors and cancellations leave the dialog open, with the same image and code
                // still in place.
                ToastHelper.show("网络异常");
                LogHelper.e(ex.getMessage());
                loadingDialog.dismiss();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                ToastHelper.show("网络异常");
                LogHelper.e(cex.getMessage());
                loadingDialog.dismiss();
            }
        });
    }

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_secondary_account_delete";
    }

}
