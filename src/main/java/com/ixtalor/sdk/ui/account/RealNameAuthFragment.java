/*
 * Shows and submits real-name verification for the logged-in account. initView binds the toolbar,
 * a two-page ViewSwitcher (page 0 holds the name and ID input fields, page 1 shows the verified
 * name and ID in masked form) and the submit button, and initData then picks the page from the
 * stored Account. Submitting checks the token and both inputs locally, then posts them with the
 * token. On a reply code of 1 it stores the returned values, switches to page 1 and hands a filled
 * AuthResult to CoreDispatcher. Any other code, a network error or a cancellation returns to page
 * 0 and hands over an AuthResult carrying code -1.
 */
package com.ixtalor.sdk.ui.account;

import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.util.ViewHelper;
import com.ixtalor.sdk.core.widget.MaterialToolBar;
import com.ixtalor.sdk.open.api.core.CoreDispatcher;
import com.ixtalor.sdk.open.data.AuthResult;
import com.ixtalor.sdk.ui.common.LoadingDialogWrapper;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.Account;
import com.ixtalor.sdk.ui.data.model.SecondaryAccountLoginResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RealNameAuthFragment extends BaseFragment {

    /**
     * Runs when the toolbar navigation is tapped; if it is left unset, that tap does nothing.
     */
    private Runnable onBackCallback;

    private ViewSwitcher viewSwitcher;
    private EditText editRealName;
    private EditText editIdCard;

    private TextView realNameText;
    private TextView idCardText;

    private LoadingDialogWrapper loadingDialog;

    public void setOnBackCallback(Runnable onBackCallback) {
        this.onBackCallback = onBackCallback;
    }

    @Override
    protected void initView(View rootView) {
        // Created before any request can start, because every request callback below dismisses it.
        loadingDialog = LoadingDialogWrapper.create(getActivity());

        MaterialToolBar toolBar = findViewById(rootView, "realname_auth_toolbar");
        toolBar.setTitleSize(16);
        toolBar.setTitleCentered(false);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBackCallback != null) {
                    onBackCallback.run();
                }
            }
        });
        viewSwitcher = findViewById(rootView, "realname_auth_switcher");

        editRealName = findViewById(rootView, "realname_auth_edit_name");
        editIdCard = findViewById(rootView, "realname_auth_edit_idcard");

        realNameText = findViewById(rootView, "realname_auth_name");
        idCardText = findViewById(rootView, "realname_auth_card");

        ViewHelper.setSingleClick(findViewById(rootView, "realname_auth_submit"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRealNameAuth();
            }
        });
    }

    @Override
    protected void initData() {
        Account account = AccountManager.with().getAccount();
        refreshRealNameAuthResult(account);
    }

    /**
     * Page 0 is the input form and page 1 the read-only summary; only page 1 gets its text fields
     * filled, and only with masked values.
     */
    private void refreshRealNameAuthResult(Account account) {
        if (!account.isRealNameAuth()) {
            viewSwitcher.setDisplayedChild(0);
        } else {
            viewSwitcher.setDisplayedChild(1);
            idCardText.setText(TextHelper.hideIdCardNumber(account.getIdCard()));
            realNameText.setText(TextHelper.hideRealName(account.getRealName()));
        }
    }

    private void submitRealNameAuth() {
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            ToastHelper.show("请先登录");
            return;
        }

        // Runs of spaces are removed before validation, so input such as "a  b" is checked and
        // sent as "ab"; the ID field below is treated the same way.
        String realName = TextHelper.getEditText(editRealName).replaceAll(" +", "");
        if (TextHelper.isEmpty(realName)) {
            ToastHelper.show("请输入真实姓名");
            return;
        }

        if (!TextHelper.isChinese(realName)) {
            ToastHelper.show("请输入正确真实姓名");
            return;
        }

        String idCard = TextHelper.getEditText(editIdCard).replaceAll(" +", "");
        if (TextHelper.isEmpty(idCard)) {
            ToastHelper.show("请输入证件号码");
            return;
        }

        if (!TextHelper.isIdCard(idCard)) {
            ToastHelper.show("请输入正确的证件号码");
            return;
        }
        // The loading dialog appears only after every local check has passed, so an early return
        // never leaves it showing.
        loadingDialog.show();
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("realname", realName);
        paramsMap.put("idcard", idCard);
        paramsMap.put("token", token);

        ClientRequest.with().post(HostConstants.userVerified, paramsMap, new Callback.PrepareCallback<String, ResultBody<Pair<String, String>>>() {
            @Override
            public ResultBody<Pair<String, String>> prepare(String rawResult) throws Throwable {
                // With optInt and optString, a reply missing "code" yields 0 and one missing "msg"
                // yields an empty string, so such a reply is treated as a failure in onSuccess.
                JSONObject jsonObject = new JSONObject(rawResult);
                int code = jsonObject.optInt("code");
                String msg = jsonObject.optString("msg");
                ResultBody<Pair<String, String>> resultBody;
                // The body carries the name and ID pair only when "data" is present and is a JSON
                // object; otherwise it holds just the code and message.
                if (jsonObject.has("data") && jsonObject.optJSONObject("data") != null) {
                    JSONObject jsonData = jsonObject.optJSONObject("data");
                    String realname = jsonData != null ? jsonData.optString("realname") : "";
                    String idcard = jsonData != null ? jsonData.optString("idcard") : "";
                    Pair<String, String> pairData = Pair.create(realname, idcard);
                    resultBody = ResultBody.create(pairData, code, msg);
                } else {
                    resultBody = ResultBody.create(code, msg);
                }
                return resultBody;
            }

            @Override
            public void onSuccess(ResultBody<Pair<String, String>> result) {
                loadingDialog.dismiss();
                // Only code 1 counts as verified, and the name and ID are taken from the pair
                // built in prepare.
                if (result.getCode() == 1) {
                    ToastHelper.show("认证成功");
                    String realname = result.getData().first;
                    String idcard = result.getData().second;
                    // Persists the returned name and ID, then also sets them on the Account read
                    // back here, so the summary page shows the new values straight away.
                    AccountManager.with().modifyRealName(realname, idcard);

                    Account account = AccountManager.with().getAccount();
                    account.setRealName(realname);
                    account.setIdCard(idcard);
                    refreshRealNameAuthResult(account);

                    // Runs after the view has switched, so the caller is told of success once the
                    // summary page is showing.
                    setRealNameAuthCompleted(realname, idcard);
                } else {
                    ToastHelper.show(result.getMsg());
                    setRealNameAuthFailure();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network errors and cancellations end the same way as a server rejection: the
                // dialog closes, page 0 is shown and code -1 is reported.
                loadingDialog.dismiss();
                ToastHelper.show("网络异常");
                LogHelper.e(ex.getMessage());
                setRealNameAuthFailure();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                loadingDialog.dismiss();
                ToastHelper.show("网络异常");
                LogHelper.e(cex.getMessage());
                setRealNameAuthFailure();
            }
        });
    }

    /**
     * 成功完成实名认证
     *
     * @param realName 真实姓名
     * @param idCard   证件号码
     */
    private void setRealNameAuthCompleted(String realName, String idCard) {
        // Combines the verified name and ID with the secondary account's uid and play token and
        // the main account's nickname; code 1 marks the result as a success.
        SecondaryAccountLoginResult resultSecondary = AccountManager.with().getSecondaryAccount();
        AuthResult authResult = new AuthResult();
        authResult.setIdCard(idCard);
        authResult.setRealName(realName);
        authResult.setUid(resultSecondary.getUid());
        authResult.setToken(resultSecondary.getUserPlayToken());
        authResult.setNickname(AccountManager.with().getNickname());
        authResult.setCode(1);
        CoreDispatcher.with().setRealNameAuthResult(authResult);
    }

    /**
     * 没有完成实名认证
     */
    private void setRealNameAuthFailure() {
        // Returns to the input page even when the summary was showing before, and reports a bare
        // result whose only field set is code -1.
        viewSwitcher.setDisplayedChild(0);

        AuthResult authResult = new AuthResult();
        authResult.setCode(-1);
        CoreDispatcher.with().setRealNameAuthResult(authResult);
    }

    @Override
    protected String getLayoutResName() {
        // BaseFragment looks this layout up by its resource name.
        return "xt_fragment_realname_auth";
    }
}
