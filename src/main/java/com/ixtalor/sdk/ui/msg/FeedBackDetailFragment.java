/*
 * Shows one feedback entry together with its reply. toBundle stores a FeedBackList in the
 * arguments, and initView binds a toolbar and four text views. initData posts the entry's id with
 * the stored token. When the reply code is 1, it fills in the message, the reply and both
 * timestamps. Leaving the screen is up to the host, through the runnable passed to
 * setOnBackCallback.
 */
package com.ixtalor.sdk.ui.msg;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.widget.MaterialToolBar;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.FeedBackDetail;
import com.ixtalor.sdk.ui.data.model.FeedBackList;

import java.util.HashMap;

public class FeedBackDetailFragment extends BaseFragment {

    private static final String EXTRA_FEED_BACK_DETAIL = "feed_back_detail";
    private TextView message;
    private TextView replyMessage;
    private TextView createTime;
    private TextView replyCreateTime;

    private Runnable onBackCallback;

    /**
     * Builds the arguments bundle that initData reads back under the same key. Set it on the
     * fragment before it is shown.
     */
    public static Bundle toBundle(FeedBackList feedBackList) {
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_FEED_BACK_DETAIL, feedBackList);
        return args;
    }

    public void setOnBackCallback(Runnable onBackCallback) {
        this.onBackCallback = onBackCallback;
    }

    @Override
    protected void initView(View view) {
        MaterialToolBar materialToolBar = findViewById(view, "feedback_detail_toolbar");
        materialToolBar.setTitleSize(16);
        materialToolBar.setTitleCentered(false);
        // The navigation click does nothing when no back callback has been set.
        materialToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onBackCallback != null) {
                    onBackCallback.run();
                }
            }
        });

        message = findViewById(view, "xt_feedback_det_tv_message");
        replyMessage = findViewById(view, "xt_feedback_det_tv_replymessage");
        createTime = findViewById(view, "xt_feedback_det_tv_createtime");
        replyCreateTime = findViewById(view, "xt_feedback_det_tv_replycreatetime");
    }

    @Override
    protected void initData() {
        // Falls back to an empty bundle so that a null arguments object is never dereferenced.
        Bundle args = getArguments() != null ? getArguments() : Bundle.EMPTY;
        FeedBackList feedBackList = (FeedBackList) args.getParcelable(EXTRA_FEED_BACK_DETAIL);
        String token = AccountManager.with().getToken();

        // Without a token no request is made, and the four text views stay unfilled.
        if (TextHelper.isEmpty(token)) {
            ToastHelper.show("请先登录");
            return;
        }

        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("token", token);
        // The entry's id is sent as a string under opinion_id.
        parameters.put("opinion_id", String.valueOf(feedBackList.getId()));
        //请求网络
        ClientRequest.with().post(HostConstants.getFeedBackDet, parameters, new Callback.PrepareCallback<String, ResultBody<FeedBackDetail>>() {
            @Override
            public ResultBody<FeedBackDetail> prepare(String result) throws Throwable {
                return FeedBackDetail.format(result);
            }

            @Override
            public void onSuccess(ResultBody<FeedBackDetail> record) {
                // Any code other than 1 shows the server's message and leaves the views as they
                // were.
                if (record.getCode() == 1) {
                    com.ixtalor.sdk.ui.data.model.FeedBackDetail feedBackDetail = record.getData();
                    message.setText(feedBackDetail.getMessage());
                    replyMessage.setText(feedBackDetail.getReplyMessage());
                    createTime.setText(feedBackDetail.getCreateTime());
                    replyCreateTime.setText(feedBackDetail.getReplyCreateTime());
                } else {
                    ToastHelper.show(record.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Failure and cancellation show the same toast, and neither is logged.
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
        // Layout resource name, looked up by name when the view is created.
        return "xt_fragment_feedback_detail";
    }
}
