/*
 * Shows a customer-service dialog with two contact rows, QQ and WeChat, whose titles, values and
 * icons come from the server. initData posts the stored login token to the basic-config endpoint.
 * Only a reply with code 1 fills the rows and attaches their click handlers. Without a token, on a
 * network error or on any other code, the rows keep their layout defaults and get no handlers from
 * this class. Tapping the QQ row asks for confirmation in a child dialog and then launches QQ if
 * it is installed. Tapping the WeChat row passes the configured value to TextHelper.plainText,
 * with a copy-success toast as its follow-up. The width follows orientation and is recomputed in
 * initData, on resume and on configuration changes.
 */
package com.ixtalor.sdk.ui.common;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.image.ImageManagerImpl;
import com.ixtalor.sdk.core.provider.ApplicationWrapper;
import com.ixtalor.sdk.core.util.CustomerServiceHelper;
import com.ixtalor.sdk.core.util.DisplayHelper;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.CustomerMethodBean;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerServiceDialog extends BaseDialogFragment {

    private static final String TAG = "CustomerDialog";
    private TextView tvTitle;
    public RelativeLayout llOne, llTwo;
    public ImageView icon, iconTwo;
    public TextView title, titleTwo;
    private TextView customerItemQq, customerItemwx;
    /**
     * Filled from the server reply in initData and read later by the row click handlers. They stay
     * null until a code 1 reply has been parsed.
     */
    CustomerMethodBean sdkqqBean, sdkqqiconBean, wechatBean, wechaticonBean;

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_customer";
    }

    @Override
    protected void initView(View root) {
        tvTitle = findViewById(root, "xt_tv_title");

        llOne = findViewById(root, "xt_ll_customer_item");
        icon = findViewById(root, "xt_customer_item_icon");
        title = findViewById(root, "xt_customer_item_title");

        llTwo = findViewById(root, "xt_ll_customer_item_two");
        iconTwo = findViewById(root, "xt_customer_item_icon_two");
        titleTwo = findViewById(root, "xt_customer_item_title_two");
        customerItemQq = findViewById(root, "xt_customer_item_qq");
        customerItemwx = findViewById(root, "xt_customer_item_wx");

        //设置下划线
        customerItemQq.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        setCancelable(true);

        // Back dismisses the dialog and returns true to consume the key. Every other key returns
        // false and gets the default handling.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {//表示按返回键 时的操作
                    dialog.dismiss();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void initData() {

        //适应横竖屏
        setDialogWindowSize(getResources().getConfiguration());

        // With an empty token no request is sent, and the rows stay at their layout defaults.
        final String token = AccountManager.with().getToken();
        if (TextHelper.isNotEmpty(token)) {
            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("token", token);
            // The only parameter is the token. The reply is parsed as JSON with a code and a data
            // object holding four contact entries.
            ClientRequest.with().post(HostConstants.basicConfig, paramsMap, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // optInt gives 0 when code is absent or not a number, which also falls
                        // outside the code 1 branch.
                        final int code = jsonObject.optInt("code");
                        // Only code 1 fills the dialog; any other code is silently ignored. All
                        // four objects (sdkqq, sdkqq_icon, wechat, wechat_icon) are required; a
                        // missing one throws JSONException.
                        if (code == 1) {
                            //获取到data
                            JSONObject data = jsonObject.getJSONObject("data");
                            //sdkqqBean
                            JSONObject jsonObject1 = data.getJSONObject("sdkqq");
                            // Each entry supplies name, title, type and value through optString,
                            // so a missing field becomes an empty string rather than an error.
                            sdkqqBean = new CustomerMethodBean();
                            sdkqqBean.setName(jsonObject1.optString("name"));
                            sdkqqBean.setTitle(jsonObject1.optString("title"));
                            sdkqqBean.setType(jsonObject1.optString("type"));
                            sdkqqBean.setValue(jsonObject1.optString("value"));
                            //sdkqqiconBean
                            JSONObject jsonObject2 = data.getJSONObject("sdkqq_icon");
                            // For the icon entries only value is used, as the image address passed
                            // to the image loader. The QQ and WeChat entries supply the row titles
                            // and the shown contact values.
                            sdkqqiconBean = new CustomerMethodBean();
                            sdkqqiconBean.setName(jsonObject2.optString("name"));
                            sdkqqiconBean.setTitle(jsonObject2.optString("title"));
                            sdkqqiconBean.setType(jsonObject2.optString("type"));
                            sdkqqiconBean.setValue(jsonObject2.optString("value"));
                            //wechatBean
                            JSONObject jsonObject3 = data.getJSONObject("wechat");
                            wechatBean = new CustomerMethodBean();
                            wechatBean.setName(jsonObject3.optString("name"));
                            wechatBean.setTitle(jsonObject3.optString("title"));
                            wechatBean.setType(jsonObject3.optString("type"));
                            wechatBean.setValue(jsonObject3.optString("value"));
                            //wechaticonBean
                            JSONObject jsonObject4 = data.getJSONObject("wechat_icon");
                            wechaticonBean = new CustomerMethodBean();
                            wechaticonBean.setName(jsonObject4.optString("name"));
                            wechaticonBean.setTitle(jsonObject4.optString("title"));
                            wechaticonBean.setType(jsonObject4.optString("type"));
                            wechaticonBean.setValue(jsonObject4.optString("value"));

                            //填充数据
                            title.setText(sdkqqBean.getTitle());
                            customerItemQq.setText(sdkqqBean.getValue());
                            titleTwo.setText(wechatBean.getTitle());
                            customerItemwx.setText(wechatBean.getValue());

                            //加载图片
                            ImageManagerImpl.with().bind(icon, sdkqqiconBean.getValue(), ApplicationWrapper.getImageDefaultOption());
                            // The row click handlers that follow are attached only inside this
                            // success branch, so the rows respond to taps only after a successful
                            // parse.
                            ImageManagerImpl.with().bind(iconTwo, wechaticonBean.getValue(), ApplicationWrapper.getImageDefaultOption());
                            //事件
                            llOne.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    toQQ(sdkqqBean.getValue());
                                }
                            });
                            llTwo.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    toWechat(wechatBean.getValue());
                                }
                            });
                        }
                    } catch (JSONException e) {
                        // A parse error or a missing object leaves the dialog with its layout
                        // defaults.
                        e.printStackTrace();
                        LogHelper.e("数据解析异常:" + e.getMessage());
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Failures and cancellations are only logged, and the dialog keeps whatever it
                    // already shows.
                    LogHelper.d(ex.getMessage());
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    LogHelper.d(cex.getMessage());
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setDialogWindowSize(getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setDialogWindowSize(newConfig);
    }

    private void toQQ(String qq) {
        // Nothing opens until the user confirms in this message dialog. It is shown through the
        // child fragment manager, so its lifecycle is tied to this dialog. The install check runs
        // at confirm time, not when this dialog opens.
        new MsgAlertDialog.Builder().setTitle("联系客服").setMessage("即将打开QQ联系客服").setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //打开QQ
                if (checkApkExist(getActivity(), "com.tencent.mobileqq")) {
                    ToastHelper.show("正在打开QQ，请稍等!");
                    CustomerServiceHelper.startQQService(getActivity());
                } else {
                    ToastHelper.show("未检测到QQ客户端，请安装后重试。");
                }
            }
        }).show(getChildFragmentManager());

    }

    /**
     * 检测是否安装
     *
     * @param context
     * @param packageName
     */
    public boolean checkApkExist(Context context, String packageName) {
        // A null or empty package name counts as not installed, without asking the package
        // manager.
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            // getApplicationInfo throws NameNotFoundException for an unknown package, which
            // becomes false. GET_UNINSTALLED_PACKAGES also matches apps that were uninstalled with
            // their data kept.
            context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void toWechat(String wechat) {
        // An empty configured value, including one from a missing field, shows a not-open-yet
        // toast instead of copying.
        if (TextHelper.isEmpty(wechat)) {
            ToastHelper.show("暂未开放");
            return;
        }

        // The runnable is handed to TextHelper.plainText and shows the copy-success toast.
        TextHelper.plainText(wechat, new Runnable() {
            @Override
            public void run() {
                ToastHelper.show("复制成功");
            }
        });
    }

    /**
     * 按横竖屏设置弹窗宽度
     */
    private void setDialogWindowSize(Configuration configuration) {
        if (getDialog() == null) {
            return;
        }
        final Window window = getDialog().getWindow();
        if (window != null) {
            boolean isPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT;
            float widthScale = (isPortrait ? 0.7f : 0.4f);
            // Truncated to whole dp: 375dp in portrait gives 262dp, and 800dp in landscape gives
            // 320dp.
            int width = (int) (configuration.screenWidthDp * widthScale);
            window.setLayout(DisplayHelper.dp2px(getActivity(), width), ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.CENTER);
        }

    }
}
