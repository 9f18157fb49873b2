/*
 * Shows the user's tickets as two pages, coupons and vouchers, in a ViewPager with a tab label
 * above each. initView binds the toolbar, the two tabs and the pager, and initData, which needs
 * those views, fills the pager and selects the first tab. Tab clicks and page swipes both go
 * through setTabSelected, which restyles the labels and moves the pager only when asked, so the
 * labels and the pager stay in step without calling each other back.
 */
package com.ixtalor.sdk.ui.ticket;

import android.app.Fragment;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.widget.MaterialToolBar;
import com.ixtalor.sdk.core.widget.viewpager.FragmentPageAdapter;
import com.ixtalor.sdk.core.widget.viewpager.OnFragmentResult;
import com.ixtalor.sdk.core.widget.viewpager.ViewPager;

/**
 * 我的卡券
 */
public class TicketListFragment extends BaseFragment {

    private TextView couponTab, voucherTab;
    private ViewPager viewPager;
    /**
     * Run when the toolbar's navigation button is tapped; if none has been set, the tap does
     * nothing.
     */
    private Runnable onBackCallback;

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_ticket_list";
    }

    public void setOnBackCallback(Runnable onBackCallback) {
        this.onBackCallback = onBackCallback;
    }

    @Override
    protected void initView(View view) {
        MaterialToolBar toolBar = findViewById(view, "ticket_list_toolbar");
        toolBar.setTitleSize(16);
        toolBar.setTitle("我的卡券");
        toolBar.setTitleCentered(false);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onBackCallback != null)
                    onBackCallback.run();
            }
        });
        couponTab = findViewById(view, "ticket_list_coupon");
        couponTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setTabSelected(0, true);
            }
        });
        voucherTab = findViewById(view, "ticket_list_voucher");
        voucherTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setTabSelected(1, true);
            }
        });
        viewPager = findViewById(view, "ticket_list_view_pager");
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int index) {
                // Passes false because the pager is already on this page, so only the labels need
                // restyling.
                setTabSelected(index, false);
            }
        });
    }

    @Override
    protected void initData() {
        FragmentPageAdapter adapter = createAdapter();
        viewPager.setAdapter(adapter);
        // The limit is set to the adapter's page count, two here.
        viewPager.setOffscreenPageLimit(adapter.getCount());
        /**
         * 默认选择第一个Tab
        */
        setTabSelected(0, false);
    }

    /**
     * 卡券Tab
     *
     * @return 优惠券和代金券两页的适配器
     */
    private FragmentPageAdapter createAdapter() {
        // Pages follow argument order, coupons at index 0 and vouchers at 1, which matches the
        // indexes the tab clicks pass to setTabSelected.
        FragmentPageAdapter adapter = new FragmentPageAdapter(getChildFragmentManager());
        adapter.setDataChanged(new OnFragmentResult() {
                                   @Override
                                   public Fragment createFragment() {
                                       return new CouponListFragment();
                                   }

                                   @Override
                                   public String createTitle() {
                                       return "优惠券";
                                   }
                               },
                new OnFragmentResult() {
                    @Override
                    public Fragment createFragment() {
                        return new VoucherListFragment();
                    }

                    @Override
                    public String createTitle() {
                        return "代金券";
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
        // Only 0 and 1 are styled: the chosen label is marked selected at 16dip and the other
        // unselected at 12dip; any other index leaves both labels as they were.
        switch (index) {
            case 0:
                couponTab.setSelected(true);
                couponTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                voucherTab.setSelected(false);
                voucherTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                break;
            case 1:
                couponTab.setSelected(false);
                couponTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                voucherTab.setSelected(true);
                voucherTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                break;
        }
        // Only tab clicks pass true, so only they move the pager, to the same index just styled.
        if (anim) {
            viewPager.setCurrentItem(index, false);
        }
    }
}
