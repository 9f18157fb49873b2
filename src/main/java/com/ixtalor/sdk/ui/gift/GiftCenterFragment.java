/*
 * Hosts a gift centre screen: a toolbar whose back button runs a callback supplied by the caller,
 * two tab labels with count badges, and a pager holding an available-gifts list and an
 * expired-gifts list. initView must run before initData, because initData uses the pager and count
 * views that initView looks up. Tab clicks and page swipes both go through setTabSelected, which
 * keeps tab styling and pager position in step. initData also posts a token-authenticated request
 * for the two gift totals and writes them beside the tabs.
 */
package com.ixtalor.sdk.ui.gift;

import android.app.Fragment;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.widget.MaterialToolBar;
import com.ixtalor.sdk.core.widget.viewpager.FragmentPageAdapter;
import com.ixtalor.sdk.core.widget.viewpager.OnFragmentResult;
import com.ixtalor.sdk.core.widget.viewpager.ViewPager;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GiftCenterFragment extends BaseFragment {

    /**
     * May stay null, in which case the back button does nothing.
     */
    private Runnable onBackCallback;
    private TextView tvUsedTab, tvUsedCount;
    private TextView tvExpiredTab, tvExpiredCount;
    private ViewPager viewPager;

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_gift_center";
    }

    /**
     * 设置返回回调
     *
     * @param onBackCallback 返回回调
     */
    public void setOnBackCallback(Runnable onBackCallback) {
        // Can be set before or after the view is built, because the click listener reads the field
        // only at click time.
        this.onBackCallback = onBackCallback;
    }

    @Override
    protected void initView(View contentView) {
        final MaterialToolBar toolbar = findViewById(contentView, "gift_center_toolbar");
        toolbar.setTitleSize(16f);
        toolbar.setTitleCentered(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBackCallback != null) {
                    onBackCallback.run();
                }
            }
        });

        tvUsedTab = findViewById(contentView, "gift_center_used");
        tvUsedCount = findViewById(contentView, "gift_center_used_count");
        tvUsedTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing true also moves the pager. The page listener in initData passes false
                // because the pager is already on the chosen page.
                setTabSelected(true, true);
            }
        });

        tvExpiredTab = findViewById(contentView, "gift_center_expired");
        tvExpiredCount = findViewById(contentView, "gift_center_expired_count");
        tvExpiredTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTabSelected(false, true);
            }
        });

        viewPager = findViewById(contentView, "gift_center_view_pager");
    }

    @Override
    protected void initData() {
        // The count request runs independently of the pager setup. With no stored token it only
        // shows a toast and the badges stay blank.
        getGiftCount();

        final FragmentPageAdapter adapter = createAdapter();
        viewPager.setAdapter(adapter);
        // Asks the pager to keep as many off-screen pages as the adapter holds, which is 2 here.
        viewPager.setOffscreenPageLimit(adapter.getCount());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Position 0 means the available tab and any other position the expired tab. No
                // pager move is requested, since the swipe has already changed the page.
                setTabSelected(position == 0, false);
            }
        });
    }

    /**
     * 创建页面切换适配器
     *
     * @return 页面切换适配器
     */
    private FragmentPageAdapter createAdapter() {
        // The argument order fixes the page indices that setTabSelected relies on: 0 is the
        // available list and 1 is the expired list.
        return new FragmentPageAdapter(getChildFragmentManager())
                .setDataChanged(new OnFragmentResult() {
                    @Override
                    public Fragment createFragment() {
                        return new MyGiftBeUsedFragment();
                    }

                    @Override
                    public String createTitle() {
                        return "可使用";
                    }
                }, new OnFragmentResult() {
                    @Override
                    public Fragment createFragment() {
                        return new MyGiftExpiredFragment();
                    }

                    @Override
                    public String createTitle() {
                        return "已过期";
                    }
                });
    }

    /**
     * When isUseTab is true the available label is selected at 16dip and the expired label drops
     * to 12dip, and the reverse when false. When animation is true the pager jumps to page 0 or 1
     * without smooth scrolling; when false only the labels change.
     */
    private void setTabSelected(boolean isUseTab, boolean animation) {
        tvUsedTab.setSelected(isUseTab);
        tvExpiredTab.setSelected(!isUseTab);
        tvUsedTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, isUseTab ? 16f : 12f);
        tvExpiredTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, isUseTab ? 12f : 16f);
        if (animation) {
            viewPager.setCurrentItem(isUseTab ? 0 : 1, false);
        }
    }

    /**
     * 获取礼包数量信息
     */
    private void getGiftCount() {
        final String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            ToastHelper.show("请先登录");
            return;
        }

        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("token", token);
        // prepare turns the raw response text into a typed ResultBody, and that body is what
        // onSuccess receives.
        ClientRequest.with().post(HostConstants.getMyGiftTotal, hashMap, new Callback.PrepareCallback<String, ResultBody<Pair<Integer, Integer>>>() {
            @Override
            public ResultBody<Pair<Integer, Integer>> prepare(String result) throws Throwable {
                final JSONObject object = new JSONObject(result);
                int code = object.optInt("code");
                String msg = object.optString("msg");
                // The Pair holds not_total first and use_total second. Keys missing inside data
                // read as 0 through optInt.
                if (object.has("data") && object.optJSONObject("data") != null) {
                    JSONObject data = object.optJSONObject("data");
                    int notTotal = data != null ? data.optInt("not_total") : 0;
                    int useTotal = data != null ? data.optInt("use_total") : 0;
                    return ResultBody.create(Pair.create(notTotal, useTotal), code, msg);
                } else {
                    return ResultBody.create(code, msg);
                }
            }

            @Override
            public void onSuccess(ResultBody<Pair<Integer, Integer>> result) {
                // 验证成功
                if (result.getCode() == 1) {
                    int notTotal = result.getData().first;
                    int useTotal = result.getData().second;
                    // A zero count clears the badge instead of showing "(0)"; a count of 3 shows
                    // as "(3)".
                    tvUsedCount.setText(notTotal > 0 ? "(" + notTotal + ")" : "");
                    tvExpiredCount.setText(useTotal > 0 ? "(" + useTotal + ")" : "");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Failures and cancellations are only logged, and the badges keep their previous
                // text.
                LogHelper.e(ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                LogHelper.e(cex.getMessage());
            }
        });
    }
}
