/*
 * Shows one game gift passed in through the fragment arguments and lets the user either claim its
 * code or copy a code it already holds. toBundle packs the gift for the arguments. initView binds
 * the views, and initData reads the gift back, fills in the text, icon and period, and uses the
 * gift status to choose between the receive and copy buttons. Tapping receive posts the gift id
 * with the account token. A successful reply writes status 1 and the code into the same gift
 * object, opens GameGiftReceiveDialog with the code, hands the updated gift to the receive
 * listener and swaps the buttons.
 */
package com.ixtalor.sdk.ui.game;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.image.ImageManagerImpl;
import com.ixtalor.sdk.core.provider.ApplicationWrapper;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.widget.MaterialToolBar;
import com.ixtalor.sdk.ui.common.LoadingDialogWrapper;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.GameGiftList;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GameGiftDetailFragment extends BaseFragment {

    /**
     * Argument key shared by toBundle and initData; the gift only arrives if both use it.
     */
    private static final String EXTRA_GAME_GIFT_DETAIL = "game_gift_detail";

    /**
     * Builds the arguments this fragment needs; initData reads the gift back under the same key
     * and uses it at once, so the fragment should be created with this bundle.
     */
    public static Bundle toBundle(GameGiftList data) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_GAME_GIFT_DETAIL, data);
        return bundle;
    }

    private ImageView ivGameIcon;
    private TextView tvGiftName, tvGameName, tvGiftReceiver, tvGiftCopy, tvGiftPeriod, tvGiftContent, tvGiftInstructions;

    /**
     * Run by the toolbar's navigation button; while it is null the tap does nothing.
     */
    private Runnable onBackCallback;

    /**
     * The gift on screen. A successful receive updates this same object in place, so the copy
     * button and the receive listener both see the new status and code.
     */
    private GameGiftList gameGift;

    private LoadingDialogWrapper loadingDialog;

    /**
     * Given the updated gift after a successful claim; skipped while null.
     */
    private Callback.Callable<GameGiftList> onReceiveGiftCallback;

    public void setOnBackCallback(Runnable onBackCallback) {
        this.onBackCallback = onBackCallback;
    }

    public void setOnReceiveGiftCallback(Callback.Callable<GameGiftList> onReceiveGiftCallback) {
        this.onReceiveGiftCallback = onReceiveGiftCallback;
    }


    @Override
    protected String getLayoutResName() {
        return "xt_fragment_game_gift_detail";
    }

    @Override
    protected void initView(View view) {
        loadingDialog = LoadingDialogWrapper.create(getActivity());

        MaterialToolBar toolBar = findViewById(view, "game_gift_detail_toolbar");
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

        ivGameIcon = findViewById(view, "xt_gift_icon");
        tvGiftName = findViewById(view, "xt_gift_name");
        tvGameName = findViewById(view, "xt_game_name");
        tvGiftReceiver = findViewById(view, "xt_gift_receive");
        tvGiftCopy = findViewById(view, "xt_gift_copy");
        tvGiftPeriod = findViewById(view, "xt_gift_period");
        tvGiftContent = findViewById(view, "xt_gift_content");
        tvGiftInstructions = findViewById(view, "xt_gift_instructions");
    }

    @Override
    protected void initData() {
        // Missing arguments fall back to an empty bundle, so getParcelable returns null instead of
        // the call failing on a null bundle; a gift must still have been supplied through
        // toBundle.
        Bundle bundle = getArguments() != null ? getArguments() : Bundle.EMPTY;
        gameGift = bundle.getParcelable(EXTRA_GAME_GIFT_DETAIL);

        tvGiftName.setText(gameGift.getName());
        tvGameName.setText(gameGift.getGameName());
        tvGiftInstructions.setText(gameGift.getInstructions());
        tvGiftContent.setText(gameGift.getContent());
        // Joins the two times with a dash, so start S and end E show as S-E.
        tvGiftPeriod.setText(String.format("%s-%s", gameGift.getStartTime(), gameGift.getEndTime()));
        ImageManagerImpl.with().bind(ivGameIcon, gameGift.getIcon(), ApplicationWrapper.getImageDefaultOption());

        // Status 1 means the code is already held, so only the copy button is visible. Status 0
        // shows only the receive button. Any other value leaves both buttons at the layout's own
        // visibility.
        if (gameGift.getGiftStatus() == 1) {
            tvGiftReceiver.setVisibility(View.INVISIBLE);
            tvGiftCopy.setVisibility(View.VISIBLE);
        } else if (gameGift.getGiftStatus() == 0) {
            tvGiftReceiver.setVisibility(View.VISIBLE);
            tvGiftCopy.setVisibility(View.INVISIBLE);
        }

        tvGiftReceiver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is read from gameGift at tap time, not when the listener is set.
                receiveGift(gameGift.getId());
            }
        });

        tvGiftCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the current key, which is the one stored by a successful receive if the
                // gift was claimed on this screen; the toast runs as the completion callback.
                TextHelper.plainText(gameGift.getKey(), new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper.show("复制成功");
                    }
                });
            }
        });
    }

    /**
     * Claims one gift by id. With no stored token it shows a login prompt and sends no request.
     */
    private void receiveGift(int giftId) {
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            ToastHelper.show("请先登录");
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("gift_id", String.valueOf(giftId));

        ClientRequest.with().post(HostConstants.getGiftCode, params, new Callback.PrepareCallback<String, ResultBody<String>>() {
            @Override
            public ResultBody<String> prepare(String result) throws Throwable {
                LogHelper.e("领取礼包：" + result);
                // Example: {"code":1,"msg":"ok","data":{"key":"K"}} gives data K, code 1 and msg
                // ok. A missing code reads as 0 and a missing msg as an empty string, because
                // optInt and optString fall back to those values.
                JSONObject object = new JSONObject(result);
                int code = object.optInt("code");
                String msg = object.optString("msg");
                // The code is kept only when "data" is a JSON object, read from its "key"; any
                // other "data" yields a body without data.
                if (object.has("data") && object.optJSONObject("data") != null) {
                    return ResultBody.create(object.optJSONObject("data").optString("key"), code, msg);
                }

                return ResultBody.create(code, msg);
            }

            @Override
            public void onSuccess(ResultBody<String> result) {
                // The loading dialog is dismissed on every outcome, including error and cancel
                // below.
                loadingDialog.dismiss();
                if (result.getCode() == 1) {

                    // Status and key are written before the dialog and the listener run, so the
                    // listener receives the gift already marked as received and carrying its code.
                    gameGift.setGiftStatus(1);
                    gameGift.setKey(result.getData());

                    GameGiftReceiveDialog.getInstance(getChildFragmentManager(), result.getData());

                    if (onReceiveGiftCallback != null) {
                        onReceiveGiftCallback.call(gameGift);
                    }

                    // Status was just set to 1, so this hides receive and shows copy, the same
                    // rule initData applies.
                    if (gameGift.getGiftStatus() == 1) {
                        tvGiftReceiver.setVisibility(View.INVISIBLE);
                        tvGiftCopy.setVisibility(View.VISIBLE);
                    } else if (gameGift.getGiftStatus() == 0) {
                        tvGiftReceiver.setVisibility(View.VISIBLE);
                        tvGiftCopy.setVisibility(View.INVISIBLE);
                    }
                } else {
                    // Any code other than 1 is a refusal: the server's message is shown and the
                    // gift is left unchanged.
                    ToastHelper.show(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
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
}
