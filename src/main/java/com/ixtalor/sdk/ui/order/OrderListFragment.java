/*
 * Shows a tabbed order screen: a tab strip tied to a two-page pager of recharge orders and rebate
 * orders, and a detail panel that shares the same layout. When a child list reports a selection,
 * the list container is hidden, the detail container is shown, and a detail fragment is put into
 * it through the child fragment manager. Each detail fragment gets a back callback that shows the
 * list again and removes that fragment. The rebate detail can open a resubmit form, which reuses
 * the same container. The toolbar back button only forwards to the callback the host set.
 */
package com.ixtalor.sdk.ui.order;

import android.app.Fragment;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.callback.OnConsumer;
import com.ixtalor.sdk.core.util.DisplayHelper;
import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.core.widget.tabs.TabLayout;
import com.ixtalor.sdk.core.widget.viewpager.FragmentPageAdapter;
import com.ixtalor.sdk.core.widget.viewpager.OnFragmentResult;
import com.ixtalor.sdk.core.widget.viewpager.ViewPager;
import com.ixtalor.sdk.ui.data.model.RebateApplyList;
import com.ixtalor.sdk.ui.rebate.RebateApplyFragment;

/**
 * 订单界面
 */
public class OrderListFragment extends BaseFragment {

    /**
     * Set in initView and used by initData to attach the adapter, so it is null until initView has
     * run.
     */
    private ViewPager viewPager;
    /**
     * Holds whichever detail or resubmit fragment is open; each navigation method below sets this
     * and the list container to opposite visibilities.
     */
    private FrameLayout orderDetailContainer;
    private LinearLayout orderListContainer;

    /**
     * Supplied by the host; while it is null, tapping the toolbar does nothing.
     */
    private Runnable onBackCallback;

    public void setOnBackCallback(Runnable onBackCallback) {
        this.onBackCallback = onBackCallback;
    }

    @Override
    protected void initView(View view) {
        this.orderListContainer = findViewById(view, "order_list_container");
        this.orderDetailContainer = findViewById(view, "order_detail_container");

        // 根据视图找到按钮
        ImageView orderToolBar = findViewById(view, "order_list_toolbar");
        // Leaving this screen is entirely up to the host, through the callback.
        orderToolBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBackCallback != null) {
                    onBackCallback.run();
                }
            }
        });

        TabLayout orderListTab = findViewById(view, "order_list_tab");
        orderListTab.setTabIndicatorFullWidth(false);
        orderListTab.setTabMode(TabLayout.MODE_FIXED);
        orderListTab.setTabGravity(TabLayout.GRAVITY_CENTER);
        // The 14dp and 10dp sizes are converted to pixels here, so the result depends on the
        // screen density.
        orderListTab.setTabTextSize(DisplayHelper.dp2px(getActivity(), 14));
        orderListTab.setTabPaddingEnd(DisplayHelper.dp2px(getActivity(), 10));
        orderListTab.setTabPaddingStart(DisplayHelper.dp2px(getActivity(), 10));
        int tabColor = ResHelper.getColor(getActivity(), "xt_color_accent");
        // Unselected tabs use a fixed gray, and the selected tab uses the accent colour looked up
        // by resource name.
        orderListTab.setTabTextColors(Color.parseColor("#666666"), tabColor);
        this.viewPager = findViewById(view, "order_list_view_pager");
        // This only links the tabs to the pager; the pager's adapter is not set until initData.
        orderListTab.setupWithViewPager(this.viewPager);
    }

    @Override
    protected void initData() {
        FragmentPageAdapter pageAdapter = createPageAdapter();
        this.viewPager.setAdapter(pageAdapter);
        // The limit equals the page count, here 2, so the pager is asked to keep both pages rather
        // than rebuild them when the user switches tabs.
        this.viewPager.setOffscreenPageLimit(pageAdapter.getCount());
    }

    /**
     * 创建分页适配器
     *
     * @return Adapter
     */
    private FragmentPageAdapter createPageAdapter() {
        // Pages belong to this fragment's child fragment manager. The order of the
        // OnFragmentResult arguments sets the tab order: recharge first, rebate second.
        return new FragmentPageAdapter(getChildFragmentManager())
                .setDataChanged(
                        // 充值订单
                        new OnFragmentResult() {
                            @Override
                            public Fragment createFragment() {
                                RechargeOrderListFragment fragment = new RechargeOrderListFragment();
                                // A selection in the recharge list switches this screen to the
                                // recharge detail panel.
                                fragment.setOnStartRechargeOrderDetailListener(new OnConsumer<String>() {
                                    @Override
                                    public void accept(String orderId) {
                                        startRechargeOrderDetail(orderId);
                                    }
                                });
                                return fragment;
                            }

                            @Override
                            public String createTitle() {
                                return "充值订单";
                            }
                        },
                        // 返利订单
                        new OnFragmentResult() {
                            @Override
                            public Fragment createFragment() {
                                RebateOrderTypeFragment fragment = new RebateOrderTypeFragment();
                                // A selection in the rebate list switches this screen to the
                                // rebate detail panel, passing along the whole selected item.
                                fragment.setOnStartOrderDetailListener(new OnConsumer<RebateApplyList>() {
                                    @Override
                                    public void accept(RebateApplyList order) {
                                        startRebateOrderDetail(order);
                                    }
                                });
                                return fragment;
                            }

                            @Override
                            public String createTitle() {
                                return "返利订单";
                            }
                        });
    }

    /**
     * 启动充值订单详情
     *
     * @param orderId 订单ID
     */
    private void startRechargeOrderDetail(String orderId) {
        // The list is hidden before the detail is shown, so only one of the two panels is visible.
        this.orderListContainer.setVisibility(View.GONE);
        this.orderDetailContainer.setVisibility(View.VISIBLE);

        RechargeOrderDetailFragment fragment = new RechargeOrderDetailFragment();
        fragment.setArguments(RechargeOrderDetailFragment.toBundle(orderId));
        // replace discards any fragment already in the container, for example an earlier detail.
        // commitAllowingStateLoss lets this run even after state has been saved, at the cost that
        // the change can be lost if state is later restored.
        getChildFragmentManager()
                .beginTransaction()
                .replace(this.orderDetailContainer.getId(), fragment)
                .commitAllowingStateLoss();
        // The commit only schedules the transaction, so a callback set right after it is already
        // in place before the fragment's views are created.
        fragment.setOnBackCallback(new Runnable() {
            @Override
            public void run() {
                orderListContainer.setVisibility(View.VISIBLE);
                // removeAllViews clears the container at once, while the removal below only takes
                // effect when its transaction runs.
                orderDetailContainer.removeAllViews();
                orderDetailContainer.setVisibility(View.GONE);
                getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
        });
    }

    /**
     * 返利订单详情
     *
     * @param item 返利订单信息
     */
    private void startRebateOrderDetail(RebateApplyList item) {
        this.orderListContainer.setVisibility(View.GONE);
        this.orderDetailContainer.setVisibility(View.VISIBLE);

        // with() stores the item in the fragment's arguments, and the detail reads it back in its
        // initData.
        RebateOrderDetailFragment detailFragment = RebateOrderDetailFragment.with(item);
        getChildFragmentManager()
                .beginTransaction().replace(this.orderDetailContainer.getId(), detailFragment)
                .commitAllowingStateLoss();
        detailFragment.setOnBackCallback(new Runnable() {
            @Override
            public void run() {
                orderListContainer.setVisibility(View.VISIBLE);
                orderDetailContainer.removeAllViews();
                orderDetailContainer.setVisibility(View.GONE);
                getChildFragmentManager()
                        .beginTransaction()
                        .remove(detailFragment)
                        .commitAllowingStateLoss();
            }
        });
        // Resubmitting replaces this detail with the apply form in the same container. The detail
        // is then gone, so the form's back callback goes straight back to the list, not to the
        // detail.
        detailFragment.setOnResubmitApplyCallback(new OnConsumer<RebateApplyList>() {
            @Override
            public void accept(RebateApplyList item) {
                resubmitRebateApply(item);
            }
        });
    }

    /**
     * 重新提交申请
     *
     * @param item 返利订单信息
     */
    private void resubmitRebateApply(RebateApplyList item) {
        this.orderListContainer.setVisibility(View.GONE);
        this.orderDetailContainer.setVisibility(View.VISIBLE);

        RebateApplyFragment fragment = new RebateApplyFragment();
        // The same item the detail showed is handed to the apply form through its arguments.
        fragment.setArguments(RebateApplyFragment.toBundle(item, true));
        getChildFragmentManager()
                .beginTransaction().replace(this.orderDetailContainer.getId(), fragment)
                .commitAllowingStateLoss();
        fragment.setOnBackCallback(new Runnable() {
            @Override
            public void run() {
                orderListContainer.setVisibility(View.VISIBLE);
                orderDetailContainer.removeAllViews();
                orderDetailContainer.setVisibility(View.GONE);
                getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
        });
    }

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_order_list";
    }
}
