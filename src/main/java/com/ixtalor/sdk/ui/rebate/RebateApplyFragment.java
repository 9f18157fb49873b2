/*
 * Runs the rebate application form for one game record passed in the arguments, either as a first
 * application or as a reapplication. initData fills the form from that record. The user then picks
 * a secondary account from a list fetched from the server, and a recharge start date. Each pick
 * re-queries the recharge amount once both are set. Three fields are shared across these steps:
 * selectedGameAccountId, gameStartRechargeDate in seconds, and gameRechargeAmount. Submit checks
 * the form in a fixed order and posts it. On success it shows RebateApplyCompletedDialog, whose OK
 * notifies RebateApplyDispatcher and then runs the back callback.
 */
package com.ixtalor.sdk.ui.rebate;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.BigDecimalHelper;
import com.ixtalor.sdk.core.util.DateHelper;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.core.util.SoftKeyboardHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.util.ViewHelper;
import com.ixtalor.sdk.core.widget.MaterialToolBar;
import com.ixtalor.sdk.ui.common.AccountSelectorDialog;
import com.ixtalor.sdk.ui.common.LoadingDialogWrapper;
import com.ixtalor.sdk.ui.common.TimeSelectorDialog;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.RebateApplyList;
import com.ixtalor.sdk.ui.data.model.SecondaryAccount;

import java.math.RoundingMode;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RebateApplyFragment extends BaseFragment {

    private static final String EXTRA_REBATE_APPLY = "rebate_apply";
    private static final String EXTRA_REBATE_REAPPLY = "rebate_reapply";

    /**
     * Builds arguments for a first application, with the reapply flag set to false.
     */
    public static Bundle toBundle(RebateApplyList body) {
        return toBundle(body, false);
    }

    /**
     * The reapply flag only decides which id is sent as bt_id when the form is submitted.
     */
    public static Bundle toBundle(RebateApplyList body, boolean reapply) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_REBATE_APPLY, body);
        bundle.putBoolean(EXTRA_REBATE_REAPPLY, reapply);
        return bundle;
    }

    private LoadingDialogWrapper loadingDialog;
    private TextView gameNameView;
    private TextView gameAccountView;
    private EditText gameServiceEditView;
    private EditText gameRoleNameEditView;
    private EditText gameRoleIdEditView;
    private TextView rechargeStartTimeView;
    private TextView rechargeAmountView;
    private TextView propsCountView;
    private EditText propsEditView;
    private EditText noteEditView;
    private TextView descriptionView;

    private RebateApplyList gameBody;
    /**
     * Run by the toolbar's navigation button and after a confirmed success; when null, those paths
     * only hide the keyboard.
     */
    private Runnable onBackCallback;
    /**
     * Uid of the chosen secondary account, seeded from the record. While it is empty, the date
     * picker and submit both refuse to proceed.
     */
    private String selectedGameAccountId;
    /**
     * Stays null until an amount is loaded from the record or the server, and is set to 0 when the
     * server rejects a refresh; submit rejects null and any value of 0 or less.
     */
    private Number gameRechargeAmount;
    /**
     * Unix time in seconds, not millis, for example 86400000 ms stored as 86400; 0 means no date
     * yet, which blocks both the amount refresh and submit.
     */
    private long gameStartRechargeDate = 0L;
    private boolean isReapply;


    public void setOnBackCallback(Runnable callback) {
        this.onBackCallback = callback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_rebate_apply";
    }

    @Override
    protected void initView(View view) {
        view.setBackgroundColor(Color.WHITE);
        // Shown during the account-list and submit requests and dismissed in each of their
        // outcomes; the amount refresh runs without it.
        loadingDialog = LoadingDialogWrapper.create(getActivity());
        MaterialToolBar toolBar = findViewById(view, "rebate_apply_toolbar");
        toolBar.setTitle("返利申请");
        toolBar.setTitleSize(16f);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setOnBackStack();
            }
        });

        gameNameView = findViewById(view, "rebate_apply_game_name_edit");
        gameAccountView = findViewById(view, "rebate_apply_game_account_selector");
        gameServiceEditView = findViewById(view, "rebate_apply_game_service_edit");
        gameRoleNameEditView = findViewById(view, "rebate_apply_game_role_name_edit");
        gameRoleIdEditView = findViewById(view, "rebate_apply_game_role_id_edit");
        rechargeStartTimeView = findViewById(view, "rebate_apply_recharge_start_time");
        rechargeAmountView = findViewById(view, "rebate_apply_recharge_amount_edit");
        propsEditView = findViewById(view, "rebate_apply_props_edit");
        propsCountView = findViewById(view, "rebate_apply_props_edit_count");
        noteEditView = findViewById(view, "rebate_apply_note_edit");
        descriptionView = findViewById(view, "rebate_apply_description");

        // 选择小号
        ViewHelper.setSingleClick(gameAccountView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCurrentGameAccountList();
            }
        });

        // 充值日期选择
        ViewHelper.setSingleClick(rechargeStartTimeView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimeSelectorDialog();
            }
        });

        ViewHelper.setOnAfterTextChangedListener(propsEditView, new Callback.Callable<String>() {
            @Override
            public void call(String text) {
                // Shows the current length against 200, e.g. 12 characters gives "12/200"; nothing
                // here enforces that limit.
                propsCountView.setText(String.format("%s/200", text.length()));
            }
        });

        View submitView = findViewById(view, "rebate_apply_submit");
        ViewHelper.setSingleClick(submitView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRebateApply();
            }
        });
    }

    @Override
    protected void initData() {
        // Set before the arguments are read, so the description appears even when no record was
        // passed.
        descriptionView.setText(getRebateApplyDescription());

        // Missing arguments fall back to an empty bundle, giving false for the flag and null for
        // the record.
        Bundle bundle = getArguments() != null ? getArguments() : Bundle.EMPTY;
        isReapply = bundle.getBoolean(EXTRA_REBATE_REAPPLY);
        gameBody = bundle.getParcelable(EXTRA_REBATE_APPLY);
        // Without a record the form stays blank.
        if (gameBody == null) {
            return;
        }

        gameNameView.setText(gameBody.getGameName());
        gameAccountView.setText(gameBody.getNickname());
        selectedGameAccountId = gameBody.getUid();

        gameServiceEditView.setText(gameBody.getGameServer());
        gameRoleNameEditView.setText(gameBody.getRoleName());
        gameRoleIdEditView.setText(gameBody.getRoleId());

        // If the start time can't be parsed, the stored seconds become 0, and the user must pick a
        // date before submitting.
        Date date = DateHelper.findDateByTimestamp(gameBody.getStartTime());
        rechargeStartTimeView.setText(DateHelper.formatDate(date, "yyyy-MM-dd"));
        gameStartRechargeDate = date != null ? date.getTime() / 1000L : 0L;

        // The regex removes every run of plain spaces (not tabs or other whitespace), so "a  b c"
        // becomes "abc"; submit strips spaces the same way.
        propsEditView.setText(gameBody.getApplyProp().replaceAll(" +", ""));
        noteEditView.setText(gameBody.getRemarks().replaceAll(" +", ""));

        // The amount text is cleared now and filled about 100 ms later on the view's thread from
        // the record's recharge money. That also seeds gameRechargeAmount, so an unchanged
        // reapplication can be submitted without a refresh.
        rechargeAmountView.setText("");
        rechargeAmountView.postDelayed(new Runnable() {
            @Override
            public void run() {
                gameRechargeAmount = BigDecimalHelper.format(gameBody.getRechargeMoney());
                // Two decimals with RoundingMode.DOWN truncate rather than round, so 12.349 shows
                // as 12.34 after the currency symbol.
                String amount = BigDecimalHelper.formatAmount(gameRechargeAmount, 2, RoundingMode.DOWN);
                rechargeAmountView.setText(String.format("%s%s", BigDecimalHelper.getCurrencySymbol(), amount));
            }
        }, 100);
    }

    @Override
    public void onDestroyView() {
        // Hides the keyboard while getView() still returns the view, before the superclass tears
        // it down.
        SoftKeyboardHelper.hideSoftInput(getView());
        super.onDestroyView();
    }

    /**
     * Joins the resource string array with newlines and no trailing one, so ["A","B","C"] becomes
     * "A\nB\nC"; the builder's capacity is only an initial size.
     */
    public String getRebateApplyDescription() {
        String[] descriptionStrings = ResHelper.getStringArray(
                getActivity(),
                "xt_rebate_apply_description"
        );
        StringBuilder stringBuilder = new StringBuilder(descriptionStrings.length);
        for (int i = 0; i < descriptionStrings.length; i++) {
            stringBuilder.append(descriptionStrings[i]);
            if (i != descriptionStrings.length - 1) {
                stringBuilder.append("\n");
            }
        }
        return stringBuilder.toString();
    }

    // 获取当前游戏的小号列表
    private void getCurrentGameAccountList() {
        // The list request needs a login token; without one the user sees a toast and no request
        // is made.
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            ToastHelper.show("请先登录!");
            return;
        }
        String gameId = String.valueOf(gameBody.getGameId());

        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("game_id", gameId);

        // Each of onSuccess, onError and onCancelled dismisses this loading dialog.
        loadingDialog.show();
        ClientRequest.with().post(
                HostConstants.getSubList,
                params,
                new Callback.PrepareCallback<String, ResultBody<Pair<List<SecondaryAccount>, Integer>>>() {
                    @Override
                    public ResultBody<Pair<List<SecondaryAccount>, Integer>> prepare(String result) throws Throwable {
                        // The parsed pair holds the account list and an integer; only the list is
                        // used below.
                        return SecondaryAccount.format(result);
                    }

                    @Override
                    public void onSuccess(ResultBody<Pair<List<SecondaryAccount>, Integer>> result) {
                        loadingDialog.dismiss();

                        LogHelper.e(result.getMsg());
                        int code = result.getCode();
                        // Code 1 means success; any other code shows the server's message instead
                        // of the picker.
                        if (code == 1) {
                            List<SecondaryAccount> accountList = result.getData().first;
                            showGameAccountListDialog(accountList);
                        } else {
                            ToastHelper.show(result.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ToastHelper.show("网络异常");

                        loadingDialog.dismiss();
                        LogHelper.e(ex.getMessage());
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        ToastHelper.show("网络异常");

                        loadingDialog.dismiss();
                        LogHelper.e(cex.getMessage());
                    }
                }
        );
    }

    // 显示游戏小号列表
    private void showGameAccountListDialog(List<SecondaryAccount> accountList) {
        // The selection callback is attached right after showing; it only fires once the user
        // picks an entry.
        Bundle bundle = AccountSelectorDialog.toBundle(accountList);
        AccountSelectorDialog dialog = new AccountSelectorDialog();
        dialog.showDialog(getChildFragmentManager(), "AccountSelectorDialog", bundle);
        dialog.setOnCallback(new Callback.Callable<SecondaryAccount>() {
            @Override
            public void call(SecondaryAccount account) {
                // A null pick keeps the previously chosen account.
                if (account == null) {
                    ToastHelper.show("请选择充值小号");
                    return;
                }
                // A new account changes the amount, so the amount is fetched again; that fetch
                // still needs a start date.
                selectedGameAccountId = account.getUid();
                gameAccountView.setText(account.getNickname());
                // 刷新充值金额
                refreshGameAccountRechargeAmount();
            }
        });
    }

    // 显示时间选择弹窗
    private void showTimeSelectorDialog() {
        // The date is only offered once an account is set, because the amount query needs both.
        if (TextHelper.isEmpty(selectedGameAccountId)) {
            ToastHelper.show("请先选择小号!");
            return;
        }
        TimeSelectorDialog.getDefault(getChildFragmentManager(), "充值起始时间")
                .setOnCompletedCallbacks(new Callback.Callable<String>() {
                    @Override
                    public void call(String timestamp) {
                        // An unparseable timestamp gives 0 ms and so 0 seconds, which skips the
                        // refresh and blocks submit. A parsed 90061000 ms is stored as 90061 s.
                        Date date = DateHelper.findDateByTimestamp(timestamp);
                        long timestampMillis = date != null ? date.getTime() : 0L;
                        String dateStr = DateHelper.formatDate(Long.valueOf(timestampMillis), "yyyy-MM-dd");
                        rechargeStartTimeView.setText(dateStr);
                        gameStartRechargeDate = timestampMillis / 1000L;

                        // 刷新充值金额
                        refreshGameAccountRechargeAmount();
                    }
                });
    }

    // 刷新充值金额
    private void refreshGameAccountRechargeAmount() {
        // If either value is missing, this does nothing and gives no feedback.
        if (TextHelper.isNotEmpty(selectedGameAccountId) && gameStartRechargeDate > 0L) {
            Map<String, String> params = new HashMap<>();
            params.put("uid", selectedGameAccountId);
            params.put("id", String.valueOf(gameBody.getId()));
            params.put("token", AccountManager.with().getToken());
            params.put("game_id", String.valueOf(gameBody.getGameId()));
            params.put("starttime", String.valueOf(gameStartRechargeDate));

            ClientRequest.with().post(
                    HostConstants.getGameAccountRechargeAmount,
                    params,
                    new Callback.PrepareCallback<String, ResultBody<String>>() {
                        @Override
                        public ResultBody<String> prepare(String result) throws Throwable {
                            // The response is parsed by hand: money is read from the data object,
                            // and a missing or non-object data field yields a result without data.
                            JSONObject body = new JSONObject(result);
                            int code = body.optInt("code");
                            String msg = body.optString("msg");
                            if (body.has("data") && body.optJSONObject("data") != null) {
                                String money = body.optJSONObject("data").optString("money");
                                return ResultBody.create(money, code, msg);
                            }
                            return ResultBody.create(code, msg);
                        }

                        @Override
                        public void onSuccess(ResultBody<String> body) {
                            if (body.getCode() == 1) {
                                // Only a code of 1 updates both the stored amount and the
                                // displayed text.
                                gameRechargeAmount = BigDecimalHelper.format(body.getData());
                                String amount = BigDecimalHelper.formatAmount(gameRechargeAmount, 2, RoundingMode.DOWN);
                                rechargeAmountView.setText(String.format("%s%s", BigDecimalHelper.getCurrencySymbol(), amount));
                            } else {
                                // A rejected refresh zeroes the stored amount so submit will
                                // refuse it, while the text keeps showing the previous value.
                                gameRechargeAmount = 0;
                                ToastHelper.show(body.getMsg());
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            // On network failure, both the stored amount and the displayed text
                            // are left as they were.
                            ToastHelper.show("网络异常!");
                            LogHelper.e(ex.getMessage());
                        }

                        @Override
                        public void onCancelled(Callback.CancelledException cex) {
                            ToastHelper.show("网络异常!");
                            LogHelper.e(cex.getMessage());
                        }
                    }
            );
        }
    }

    // 提交返利申请
    private void submitRebateApply() {
        // Unlike the account list, submit does not check the token before sending it.
        String token = AccountManager.with().getToken();
        String gameId = String.valueOf(gameBody.getGameId());

        // Checks run in order: account, server, role name, role id, date, then amount. The first
        // failure shows a toast and stops. Spaces are stripped first, so input made only of spaces
        // counts as empty.
        if (TextHelper.isEmpty(selectedGameAccountId)) {
            ToastHelper.show("请选择充值小号");
            return;
        }

        String gameServer = TextHelper.getEditText(gameServiceEditView).replaceAll(" +", "");
        if (TextHelper.isEmpty(gameServer)) {
            ToastHelper.show("请正确填写充值所在区服");
            return;
        }

        String roleName = TextHelper.getEditText(gameRoleNameEditView).replaceAll(" +", "");
        if (TextHelper.isEmpty(roleName)) {
            ToastHelper.show("请输入游戏内角色名称");
            return;
        }

        String roleId = TextHelper.getEditText(gameRoleIdEditView).replaceAll(" +", "");
        if (TextHelper.isEmpty(roleId)) {
            ToastHelper.show("请输入游戏内角色专属ID");
            return;
        }

        if (gameStartRechargeDate <= 0L) {
            ToastHelper.show("请选择起始时间");
            return;
        }

        String startRechargeDate = String.valueOf(gameStartRechargeDate);

        // This catches both an amount never loaded (null) and one zeroed by a rejected refresh.
        if (gameRechargeAmount == null || gameRechargeAmount.doubleValue() <= 0.0D) {
            ToastHelper.show("充值金额不能为0");
            return;
        }

        // Sent as a double's string, so 12.5 becomes "12.5" and 100 becomes "100.0".
        String amount = String.valueOf(gameRechargeAmount.doubleValue());

        // Props and note are optional and may be sent empty.
        String props = TextHelper.getEditText(propsEditView).replaceAll(" +", "");

        String note = TextHelper.getEditText(noteEditView).replaceAll(" +", "");

        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("uid", selectedGameAccountId);
        params.put("bt_status", "1");
        params.put("game_server", gameServer);
        params.put("role_id", roleId);
        params.put("game_id", gameId);
        params.put("role_name", roleName);
        params.put("recharge_money", amount);
        params.put("apply_prop", props);
        params.put("remarks", note);
        // A first application sends the record's id; a reapplication sends its bt id.
        params.put("bt_id", String.valueOf(!isReapply ? gameBody.getId() : gameBody.getBtId()));
        params.put("starttime", startRechargeDate);

        loadingDialog.show();
        ClientRequest.with().post(
                HostConstants.rebateApply,
                params,
                new Callback.PrepareCallback<String, ResultBody<?>>() {
                    @Override
                    public ResultBody<?> prepare(String result) throws Throwable {
                        return ResultBody.format(result);
                    }

                    @Override
                    public void onSuccess(ResultBody<?> body) {
                        loadingDialog.dismiss();
                        // Only code 1 opens the success dialog; other codes show the server's
                        // message and leave the form as it is.
                        if (body.getCode() == 1) {
                            showApplySuccessDialog();
                        } else {
                            ToastHelper.show(body.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // Failures only dismiss the loading dialog and log; the user gets no toast
                        // and can submit again.
                        loadingDialog.dismiss();
                        LogHelper.e(ex.getMessage());
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        loadingDialog.dismiss();
                        LogHelper.e(cex.getMessage());
                    }
                }
        );
    }

    // 返利申请成功后的提示弹窗
    private void showApplySuccessDialog() {
        RebateApplyCompletedDialog dialog = new RebateApplyCompletedDialog();
        dialog.showDialog(getChildFragmentManager(), "RebateApplyCompletedDialog");
        // Runs only when the user presses OK: listeners are notified first, then the screen goes
        // back.
        dialog.setOnCallback(new Runnable() {
            @Override
            public void run() {
                RebateApplyDispatcher.with().notifyResult();
                setOnBackStack();
            }
        });
    }

    /**
     * Hides the keyboard, then hands navigation to onBackCallback; the fragment does not pop
     * itself.
     */
    private void setOnBackStack() {
        SoftKeyboardHelper.hideSoftInput(getView());
        if (onBackCallback != null) {
            onBackCallback.run();
        }
    }
}
