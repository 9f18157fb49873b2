/*
 * Shows the user's coupons under three tabs (unused, used and expired) backed by a view pager
 * whose page index equals the tab index. A tab click styles the tabs and moves the pager. A swipe
 * reaches the same styling through the page listener with positionChanged false, so the two paths
 * never call each other in a loop. On data load it also asks the server for coupon totals and
 * shows only the unused total beside its tab. Each page's list is loaded by its own child
 * fragment.
 */
package com.ixtalor.sdk.ui.ticket;

import android.app.Fragment;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.widget.viewpager.FragmentPageAdapter;
import com.ixtalor.sdk.core.widget.viewpager.OnFragmentResult;
import com.ixtalor.sdk.core.widget.viewpager.ViewPager;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.TicketType;
import com.ixtalor.sdk.ui.data.model.TripleBody;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CouponListFragment extends BaseFragment {

    /**
     * Tabs are indexed 0, 1 and 2 in setTabSelected, matching pager pages 0, 1 and 2.
     */
    private TextView unusedTab, usedTab, expiredTab;
    /**
     * Label beside the unused tab that shows the unused total in brackets, or nothing.
     */
    private TextView unusedCount;
    private ViewPager viewPager;

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_coupon_list";
    }

    @Override
    protected void initView(View parent) {
        unusedTab = findViewById(parent, "xt_tv_unused");
        // Marks the first tab selected up front so the tabs match the pager's start page before
        // any click or swipe.
        unusedTab.setSelected(true);
        usedTab = findViewById(parent, "xt_tv_used");
        expiredTab = findViewById(parent, "xt_tv_expired");
        unusedCount = findViewById(parent, "xt_tv_unused_count");
        unusedTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 0 is the unused tab; true makes setTabSelected also move the pager there.
                setTabSelected(0, true);
            }
        });
        usedTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTabSelected(1, true);
            }
        });
        expiredTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTabSelected(2, true);
            }
        });
        viewPager = findViewById(parent, "coupon_list_view_pager");
    }

    @Override
    protected void initData() {
        // The totals are requested first; with no token this shows a login toast, but the pager is
        // still set up below.
        getCouponCount();
        FragmentPageAdapter adapter = createAdapter();
        viewPager.setAdapter(adapter);
        // Passing the page count, 3, as the offscreen limit asks the pager to keep every page
        // rather than only the neighbours of the current one.
        viewPager.setOffscreenPageLimit(adapter.getCount());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // false stops setTabSelected from calling setCurrentItem again while the pager is
                // already on this page.
                setTabSelected(position, false);
            }
        });
    }

    private FragmentPageAdapter createAdapter() {
        // Pages use the child fragment manager, so they belong to this fragment rather than to its
        // activity.
        FragmentPageAdapter adapter = new FragmentPageAdapter(getChildFragmentManager());
        // The three page factories are given in tab order, and each builds a list fragment for one
        // ticket type along with its title.
        adapter.setDataChanged(new OnFragmentResult() {
            @Override
            public Fragment createFragment() {
                return CouponTypeListFragment.getDefault(TicketType.UNUSED);
            }

            @Override
            public String createTitle() {
                return "未使用";
            }
        }, new OnFragmentResult() {
            @Override
            public Fragment createFragment() {
                return CouponTypeListFragment.getDefault(TicketType.USED);
            }

            @Override
            public String createTitle() {
                return "已使用";
            }
        }, new OnFragmentResult() {
            @Override
            public Fragment createFragment() {
                return CouponTypeListFragment.getDefault(TicketType.EXPIRED);
            }

            @Override
            public String createTitle() {
                return "已过期";
            }
        });
        return adapter;
    }

    private void setTabSelected(int position, boolean positionChanged) {
        // The chosen tab is marked selected at 14 dip and the other two are cleared at 12 dip. A
        // position outside 0 to 2 changes no tab but still moves the pager when positionChanged is
        // true.
        switch (position) {
            case 0:
                unusedTab.setSelected(true);
                unusedTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                usedTab.setSelected(false);
                usedTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                expiredTab.setSelected(false);
                expiredTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                break;
            case 1:
                unusedTab.setSelected(false);
                unusedTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                usedTab.setSelected(true);
                usedTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                expiredTab.setSelected(false);
                expiredTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                break;
            case 2:
                unusedTab.setSelected(false);
                unusedTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                usedTab.setSelected(false);
                usedTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                expiredTab.setSelected(true);
                expiredTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                break;
        }
        // setCurrentItem with false switches pages without the scroll animation.
        if (positionChanged) viewPager.setCurrentItem(position, false);
    }

    private void getCouponCount() {
        // With no token no request is made, so the count label stays as it was laid out.
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            ToastHelper.show("请先登录");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", token);

        ClientRequest.with().post(HostConstants.getMyCouponNumber, params,
                new Callback.PrepareCallback<String, ResultBody<TripleBody<Integer, Integer, Integer>>>() {
                    @Override
                    public ResultBody<TripleBody<Integer, Integer, Integer>> prepare(String s) throws Throwable {
                        JSONObject jsonObject = new JSONObject(s);
                        int code = jsonObject.optInt("code");
                        String msg = jsonObject.optString("msg");
                        // With no data object the result has no counts, so onSuccess gets a
                        // null body.
                        if (jsonObject.has("data") && jsonObject.optJSONObject("data") != null) {
                            JSONObject jsonData = jsonObject.optJSONObject("data");
                            // A missing total key reads as 0 through optInt.
                            int unusedTotal = jsonData != null ? jsonData.optInt("not_total") : 0;
                            int usedTotal = jsonData != null ? jsonData.optInt("use_total") : 0;
                            int expiredTotal = jsonData != null ? jsonData.optInt("expire_total") : 0;
                            // The totals are packed in the order unused, used, expired, as first,
                            // second and third.
                            return ResultBody.create(TripleBody.create(unusedTotal, usedTotal, expiredTotal), code, msg);
                        }
                        return ResultBody.create(code, msg);
                    }

                    @Override
                    public void onSuccess(ResultBody<TripleBody<Integer, Integer, Integer>> result) {
                        // Counts are applied only for code 1 with a body present.
                        if (result.getCode() == 1 && result.getData() != null) {
                            int unusedCount = result.getData().first;
                            int usedCount = result.getData().second;
                            int expiredCount = result.getData().third;
                            // Only the unused total is shown: 3 becomes "(3)", while 0 or a
                            // negative total clears the label.
                            CouponListFragment.this.unusedCount.setText(unusedCount > 0 ? String.format("(%s)", unusedCount) : "");
                        }
                    }

                    @Override
                    public void onError(Throwable e, boolean b) {
                        // Failures are only logged and leave the label unchanged.
                        LogHelper.e(e.getMessage());
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException e) {
                        LogHelper.e(e.getMessage());
                    }
                });
    }

}
