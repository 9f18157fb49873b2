/*
 * Shows a welfare description screen whose only wiring is the toolbar: its back arrow runs the
 * host-supplied onBackCallback.
 */
package com.ixtalor.sdk.ui.wallet;

import android.view.View;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.widget.MaterialToolBar;

/**
 * 福利描述
 */
public class WelfareDescriptionFragment extends BaseFragment {

    /**
     * Set by the host; while it is null, the back arrow does nothing.
     */
    private Runnable onBackCallback;

    public void setOnBackCallback(Runnable onBackCallback) {
        this.onBackCallback = onBackCallback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_welfare_description";
    }

    @Override
    protected void initView(View view) {
        MaterialToolBar toolBar = findViewById(view, "welfare_description_toolbar");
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
    }
}
