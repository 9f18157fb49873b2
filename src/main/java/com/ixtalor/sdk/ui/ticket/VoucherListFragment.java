/*
 * Shows the user's vouchers split into unused, used and expired pages, with three tab labels and a
 * count of unused vouchers beside the first. initView binds the views and wires the tab clicks;
 * initData requests the count, fills the pager and then registers the page listener, so it relies
 * on initView having run. Tab clicks and swipes meet in setTabSelected, which restyles the three
 * labels and moves the pager only for clicks. The count comes from one POST whose JSON reply is
 * parsed in prepare and shown in onSuccess, while errors and cancellation are only logged.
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

/*
 * 代金券列表Fragment
 * 未使用
 * 已使用
 * 已过期
 */
public class VoucherListFragment extends BaseFragment {

    /**
     * unusedCount shows the number of unused vouchers in brackets, or nothing when there are none.
     */
    private TextView unusedTab, usedTab, expiredTab, unusedCount;
    private ViewPager viewPager;

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_voucher_list";
    }

    @Override
    protected void initView(View view) {
        unusedTab = findViewById(view, "voucher_list_unused");
        // Marks the first tab selected before any page change; its text size stays as the layout
        // sets it until setTabSelected first runs.
        unusedTab.setSelected(true);
        usedTab = findViewById(view, "voucher_list_used");
        expiredTab = findViewById(view, "voucher_list_expired");
        //我的未使用代金券个数
        unusedCount = findViewById(view, "voucher_list_unused_count");
        unusedTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setTabSelected(0, true);
            }
        });
        usedTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setTabSelected(1, true);
            }
        });
        expiredTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setTabSelected(2, true);
            }
        });
        viewPager = findViewById(view, "voucher_list_view_pager");
    }

    @Override
    protected void initData() {
        //获取我的未使用代金券个数
        getVoucherCount();
        FragmentPageAdapter adapter = createAdapter();
        viewPager.setAdapter(adapter);
        // The limit is set to the adapter's page count, three here.
        viewPager.setOffscreenPageLimit(adapter.getCount());
        // Registered after the adapter is set; a swipe passes false since the pager is already on
        // the new page, so only the labels change.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int index) {
                setTabSelected(index, false);
            }
        });
    }

    /**
     * 创建适配器
     *
     * @return 未使用、已使用、已过期三页的适配器
     */
    private FragmentPageAdapter createAdapter() {
        // Each page is a VoucherTypeListFragment built for one TicketType, in the order unused,
        // used, expired, which matches tab indexes 0, 1 and 2.
        FragmentPageAdapter adapter = new FragmentPageAdapter(getChildFragmentManager());
        adapter.setDataChanged(new OnFragmentResult() {
                                   @Override
                                   public Fragment createFragment() {
                                       return VoucherTypeListFragment.getDefault(TicketType.UNUSED);
                                   }

                                   @Override
                                   public String createTitle() {
                                       return "未使用";
                                   }
                               },
                new OnFragmentResult() {
                    @Override
                    public Fragment createFragment() {
                        return VoucherTypeListFragment.getDefault(TicketType.USED);
                    }

                    @Override
                    public String createTitle() {
                        return "已使用";
                    }
                },
                new OnFragmentResult() {
                    @Override
                    public Fragment createFragment() {
                        return VoucherTypeListFragment.getDefault(TicketType.EXPIRED);
                    }

                    @Override
                    public String createTitle() {
                        return "已过期";
                    }
                });
        return adapter;
    }

    /**
     * 设置切换Tab样式
     *
     * @param index 选中的Tab下标
     * @param anim  是否同时切换ViewPager页面
     */
    private void setTabSelected(int index, boolean anim) {
        // The chosen label is marked selected at 14dip and the other two unselected at 12dip; an
        // index outside 0 to 2 leaves all three labels unchanged.
        switch (index) {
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
        // Only tab clicks pass true, so only they move the pager, to the same index just styled.
        if (anim) {
            viewPager.setCurrentItem(index, false);
        }
    }

    /**
     * 获取我的未使用代金券个数
     */
    private void getVoucherCount() {
        // Without a token no request is sent: the user gets a login prompt and the count label
        // keeps whatever it showed.
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            ToastHelper.show("请先登录");
            return;
        }
        // The token is the only form field posted.
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        ClientRequest.with().post(HostConstants.getMyVoucherNumber, map, new Callback.PrepareCallback<String, ResultBody<TripleBody<Integer, Integer, Integer>>>() {

            @Override
            public ResultBody<TripleBody<Integer, Integer, Integer>> prepare(String prepare) throws Throwable {
                // optInt gives 0 when code is missing, and onSuccess does not treat 0 as success.
                JSONObject object = new JSONObject(prepare);
                int code = object.optInt("code");
                String message = object.optString("msg");
                // A missing or non-object data field yields a result with no body, which
                // onSuccess leaves alone.
                if (object.has("data") && object.optJSONObject("data") != null) {
                    JSONObject data = object.optJSONObject("data");
                    // Each total missing from data reads as 0.
                    int notTotal = data != null ? data.optInt("not_total") : 0;
                    int usedTotal = data != null ? data.optInt("use_total") : 0;
                    int expireTotal = data != null ? data.optInt("expire_total") : 0;
                    // Counts are packed in the order unused, used, expired and read back as first,
                    // second and third in onSuccess.
                    TripleBody<Integer, Integer, Integer> body = TripleBody.create(notTotal, usedTotal, expireTotal);
                    return ResultBody.create(body, code, message);
                }
                return ResultBody.create(code, message);
            }

            @Override
            public void onSuccess(ResultBody<TripleBody<Integer, Integer, Integer>> result) {
                // Only code 1 with counts is treated as success; anything else leaves the label
                // untouched without telling the user.
                if (result.getCode() == 1 && result.getData() != null) {
                    int notTotal = result.getData().first;
                    int usedTotal = result.getData().second;
                    int expireTotal = result.getData().third;
                    // Example: not_total 3 shows "(3)"; a count of 0 or below clears the label.
                    unusedCount.setText(notTotal > 0 ? String.format("(%s)", notTotal) : "");
                }
            }

            @Override
            public void onError(Throwable e, boolean isOnError) {
                // Failures are only logged; the count label keeps its earlier text.
                LogHelper.e(e.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                LogHelper.e(cex.getMessage());
            }
        });
    }
}
