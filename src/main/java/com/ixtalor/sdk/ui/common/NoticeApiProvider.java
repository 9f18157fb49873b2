/*
 * Fetches the current announcement for the cached account and shows it on the given activity. It
 * posts the token and uid, and NoticeDetail.format parses the reply inside prepare. On success it
 * opens a MsgAlertDialog with no cancel button and one acknowledging button that only closes it.
 * Failures and cancellations are only logged.
 */
package com.ixtalor.sdk.ui.common;

import android.app.Activity;

import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.NoticeDetail;

import java.util.HashMap;
import java.util.Map;

/**
 * Requests the current announcement once the game starts and shows it in a one-button alert.
 * No announcement (no article or an empty title) shows nothing.
 */
public class NoticeApiProvider implements INoticeApiProvider {

    @Override
    public void getNoticeContent(final Activity activity) {
        String token = AccountManager.with().getToken();
        // Without a signed-in token, no request is sent at all.
        if (activity == null || TextHelper.isEmpty(token)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("user_play", AccountManager.with().getUid());
        // ClientRequest delivers onSuccess on the main thread, so the dialog below is built on the
        // UI thread.
        ClientRequest.with().post(HostConstants.getNotice, params, new Callback.PrepareCallback<String, ResultBody<NoticeDetail>>() {
            @Override
            public ResultBody<NoticeDetail> prepare(String rawResult) throws Throwable {
                return NoticeDetail.format(rawResult);
            }

            @Override
            public void onSuccess(ResultBody<NoticeDetail> result) {
                NoticeDetail notice = result.getData();
                // Nothing is shown unless the code is 1 and the notice has a title. It is also
                // skipped once the activity is finishing, because the reply can arrive after the
                // user has left.
                if (result.getCode() != 1 || notice == null || TextHelper.isEmpty(notice.getTitle())
                        || activity.isFinishing()) {
                    return;
                }
                new MsgAlertDialog.Builder()
                        .setTitle(notice.getTitle())
                        .setMessage(notice.getDescription())
                        .setCancelButtonEnable(false)
                        .setOnConfirmListener("知道了")
                        .show(activity.getFragmentManager());
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogHelper.e("获取公告失败：" + ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                LogHelper.e("获取公告取消：" + cex.getMessage());
            }
        });
    }
}
