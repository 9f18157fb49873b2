/*
 * Shows welfare entries in a grid loaded by one POST request. A no-data panel with a placeholder
 * text appears instead when the request fails, is cancelled, returns a code other than 1, or
 * returns no items. The callbacks in initData write to fields that initView finds, so initView
 * must have run first. Tapping any item opens the same confirm dialog. Its confirm button builds
 * an app link and hands it to Constant.start3011APP.
 */
package com.ixtalor.sdk.ui.welfare;

import android.graphics.Typeface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.widget.MaterialToolBar;
import com.ixtalor.sdk.ui.common.MsgAlertDialog;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.Constant;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.model.WelfareList;
import com.ixtalor.sdk.ui.welfare.adapter.WelfareListAdapter;

import java.util.List;

public class WelfareFragment extends BaseFragment {

    private GridView gridView;
    private RelativeLayout layoutNoDataRoot;
    private TextView tvNoData;

    /**
     * Created with the fragment and attached to the grid in initView; initData fills it on
     * success.
     */
    private final WelfareListAdapter adapter = new WelfareListAdapter();

    public WelfareFragment() {
        super();
    }

    @Override
    protected void initView(View view) {
        MaterialToolBar toolbar = findViewById(view, "welfare_toolbar");
        toolbar.setTitleSize(16);
        toolbar.setTitleCentered(true);
        toolbar.setTitleStyle(Typeface.BOLD);

        layoutNoDataRoot = findViewById(view, "xt_layout_no_data_root");
        tvNoData = findViewById(view, "xt_tv_no_data");
        ImageView ivIcon = findViewById(view, "xt_iv_no_data_icon");
        ivIcon.setImageResource(getDrawableId("xt_welfare_bg"));

        gridView = findViewById(view, "welfare_grid_view");
        gridView.setAdapter(adapter);
        // The tapped position is not used: every item leads to the same dialog.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showAlertDialog();
            }
        });
    }

    private void showAlertDialog() {
        MsgAlertDialog.Builder builder = new MsgAlertDialog.Builder();
        builder.setTitle("提示")
                .setMessage("前往APP查看更多福利")
                .setOnConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The string from Constant.getAppAuthUrl() is used as a format pattern,
                        // with "homepage" as its only argument.
                        String url = String.format(Constant.getAppAuthUrl(), "homepage");
                        Constant.start3011APP(getActivity(), url);
                    }
                })
                .show(getChildFragmentManager());
    }

    @Override
    protected void initData() {
        ClientRequest.with().post(HostConstants.getWelfare, new Callback.PrepareCallback<String, ResultBody<List<WelfareList>>>() {

            @Override
            public ResultBody<List<WelfareList>> prepare(String result) throws Throwable {
                return WelfareList.format(result);
            }

            @Override
            public void onSuccess(ResultBody<List<WelfareList>> result) {
                int code = result.getCode();
                // Only code 1 counts as success; any other code shows the placeholder without
                // reading the data.
                if (code != 1) {
                    gridView.setVisibility(View.GONE);
                    layoutNoDataRoot.setVisibility(View.VISIBLE);
                    tvNoData.setText("敬请期待");
                    return;
                }

                List<WelfareList> list = result.getData();
                // A null list and an empty list are both treated as "nothing to show".
                if (list == null || list.isEmpty()) {
                    gridView.setVisibility(View.GONE);
                    layoutNoDataRoot.setVisibility(View.VISIBLE);
                    tvNoData.setText("敬请期待");
                    return;
                }
                // The grid is made visible again here. The no-data panel's visibility is not
                // changed on this path.
                gridView.setVisibility(View.VISIBLE);
                adapter.setDataChanged(list);

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Failures are logged and then shown with the same placeholder as an empty result.
                LogHelper.e(ex.getMessage());
                gridView.setVisibility(View.GONE);
                layoutNoDataRoot.setVisibility(View.VISIBLE);
                tvNoData.setText("敬请期待");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                // Cancellation ends in the same state as an error.
                LogHelper.e(cex.getMessage());
                gridView.setVisibility(View.GONE);
                layoutNoDataRoot.setVisibility(View.VISIBLE);
                tvNoData.setText("敬请期待");
            }
        });
    }

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_welfare";
    }
}
