/*
 * Builds a tabbed screen of rebate order lists. initView styles the tab strip and binds it to the
 * view pager. initData then installs an adapter with five pages, each a RebateOrderListFragment
 * for one type code. Item clicks from every page go to the single listener set through
 * setOnStartOrderDetailListener, so a host can open an order's detail from whichever tab is
 * showing. initData uses the viewPager field, so it depends on initView having set it first.
 */
package com.ixtalor.sdk.ui.order;

import android.app.Fragment;
import android.graphics.Color;
import android.view.View;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.callback.OnConsumer;
import com.ixtalor.sdk.core.util.DisplayHelper;
import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.core.widget.tabs.TabLayout;
import com.ixtalor.sdk.core.widget.viewpager.FragmentPageAdapter;
import com.ixtalor.sdk.core.widget.viewpager.OnFragmentResult;
import com.ixtalor.sdk.core.widget.viewpager.ViewPager;
import com.ixtalor.sdk.ui.data.model.RebateApplyList;

/**
 * 返利订单类型界面
 */
public class RebateOrderTypeFragment extends BaseFragment {

    private ViewPager viewPager;
    /**
     * Read when a click happens, not when the pages are built, so a listener set after the pages
     * exist still receives clicks; while it is null, clicks are dropped.
     */
    private OnConsumer<RebateApplyList> onItemClickListener;

    public void setOnStartOrderDetailListener(OnConsumer<RebateApplyList> listener) {
        this.onItemClickListener = listener;
    }

    @Override
    protected void initView(View rootView) {
        TabLayout tab = findViewById(rootView, "rebate_order_tab");
        tab.setTabIndicatorFullWidth(false);
        tab.setTabMode(TabLayout.MODE_SCROLLABLE);
        tab.setTabGravity(TabLayout.GRAVITY_CENTER);
        // Tab padding is given in dp and converted to pixels for the current display density, 10dp
        // on each side.
        tab.setTabPaddingEnd(DisplayHelper.dp2px(getActivity(), 10));
        tab.setTabPaddingStart(DisplayHelper.dp2px(getActivity(), 10));
        // 设置选中指示器的高度
        tab.setSelectedTabIndicatorHeight(DisplayHelper.dp2px(getActivity(), 2));
        int accentColor = ResHelper.getColor(getActivity(), "xt_color_accent");
        tab.setSelectedTabIndicatorColor(accentColor);
        // 字体颜色
        tab.setTabTextColors(Color.parseColor("#666666"), accentColor);
        viewPager = findViewById(rootView, "rebate_order_view_pager");
        tab.setupWithViewPager(viewPager);
    }

    @Override
    protected void initData() {
        FragmentPageAdapter adapter = createPageAdapter();
        viewPager.setAdapter(adapter);
        // Setting the offscreen limit to the page count, five here, lets the pager keep every list
        // page around instead of recreating it when tabs are switched.
        viewPager.setOffscreenPageLimit(adapter.getCount());
    }

    private FragmentPageAdapter createPageAdapter() {
        // Page order here is tab order, but the type codes do not follow tab position: tabs one to
        // five pass 0, 4, 1, 2 and 3. The child fragment manager is used because the pages are
        // nested inside this fragment.
        return new FragmentPageAdapter(getChildFragmentManager())
                .setDataChanged(new OnFragmentResult() {
                    @Override
                    public Fragment createFragment() {
                        return createOrderListFragment(0);
                    }

                    @Override
                    public String createTitle() {
                        return "全部订单";
                    }
                }, new OnFragmentResult() {
                    @Override
                    public Fragment createFragment() {
                        return createOrderListFragment(4);
                    }

                    @Override
                    public String createTitle() {
                        return "待审核";
                    }
                }, new OnFragmentResult() {
                    @Override
                    public Fragment createFragment() {
                        return createOrderListFragment(1);
                    }

                    @Override
                    public String createTitle() {
                        return "待发放";
                    }
                }, new OnFragmentResult() {
                    @Override
                    public Fragment createFragment() {
                        return createOrderListFragment(2);
                    }

                    @Override
                    public String createTitle() {
                        return "已驳回";
                    }
                }, new OnFragmentResult() {
                    @Override
                    public Fragment createFragment() {
                        return createOrderListFragment(3);
                    }

                    @Override
                    public String createTitle() {
                        return "已发放";
                    }
                });
    }

    /**
     * Each page gets its own wrapper callback that forwards to the shared listener and checks it
     * for null on every click.
     */
    private RebateOrderListFragment createOrderListFragment(int type) {
        return RebateOrderListFragment.with(type)
                .setOnItemClickListener(new OnConsumer<RebateApplyList>() {
                    @Override
                    public void accept(RebateApplyList rebateApplyList) {
                        if (onItemClickListener != null) {
                            onItemClickListener.accept(rebateApplyList);
                        }
                    }
                });
    }

    @Override
    protected String getLayoutResName() {
        // The layout is looked up by resource name, not by a generated id.
        return "xt_fragment_rebate_order_type";
    }
}
