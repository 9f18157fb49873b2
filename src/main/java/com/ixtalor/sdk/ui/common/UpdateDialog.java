/*
 * Shows a centred update prompt that cannot be cancelled; its single button starts downloading an
 * APK from a link passed in the arguments. initView only finds the button, and initData reads the
 * link and attaches the click handler. Download progress is then reported back into that same
 * button. The window width follows the orientation in the same way on start, resume and
 * configuration change.
 */
package com.ixtalor.sdk.ui.common;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.util.DisplayHelper;
import com.ixtalor.sdk.core.util.ViewHelper;
import com.ixtalor.sdk.ui.data.api.ClientRequest;

public class UpdateDialog extends BaseDialogFragment {

    private TextView tvSubmit;

    /**
     * Argument key for the download link; a missing link is read as an empty string and passed to
     * the download unchanged.
     */
    private static final String EXTRA_GAME_DOWNLOAD_LINK = "game_download_link";

    public static Bundle toBundle(String downloadLink) {
        Bundle arguments = new Bundle();
        arguments.putString(EXTRA_GAME_DOWNLOAD_LINK, downloadLink);
        return arguments;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_update";
    }

    @Override
    protected void initView(View rootView) {
        // The dialog cannot be cancelled by back or outside touches and has no dismiss path of its
        // own.
        setCancelable(false);
        tvSubmit = findViewById(rootView, "xt_tv_confirm_submit");
    }

    @Override
    protected void initData() {
        setDialogWindowSize(getResources().getConfiguration());

        Bundle arguments = getArguments() != null ? getArguments() : Bundle.EMPTY;
        final String gameDownloadLink = arguments.getString(EXTRA_GAME_DOWNLOAD_LINK, "");
        // The handler is attached here rather than in initView because the link is only available
        // once the arguments are read.
        ViewHelper.setSingleClick(tvSubmit, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadApk(gameDownloadLink);
            }
        });
    }

    private void downloadApk(String gameDownloadLink) {
        // The button reports progress: each state change sets its clickability from state.state
        // and its label from state.text.
        ClientRequest.with().downloadApk(getActivity(), gameDownloadLink, new ClientRequest.OnDownloadListener() {
            @Override
            public void onDownloadChanged(ClientRequest.DownloadState state) {
                tvSubmit.setClickable(state.state);
                tvSubmit.setText(state.text);
            }
        });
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

    private void setDialogWindowSize(Configuration configuration) {
        // Sizing is skipped until a dialog exists.
        if (getDialog() == null) return;

        Window window = getDialog().getWindow();
        if (window != null) {
            boolean isPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT;
            // 70% of the screen width in dp in portrait and 40% otherwise; for example, 600 dp
            // landscape gives 240 dp, converted to pixels by dp2px, with a content-wrapped height.
            float width = isPortrait ? 0.7f : 0.4f;
            window.setLayout(DisplayHelper.dp2px(getActivity(), (int) (configuration.screenWidthDp * width)), ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.CENTER);
        }
    }
}
