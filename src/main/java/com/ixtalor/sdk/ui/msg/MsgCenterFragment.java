/*
 * Hosts the message center: three tab labels over a ViewPager of notice, activity and feedback
 * lists, plus a container that covers the pager while a detail page is open. Each list page gets a
 * callback that builds the matching detail fragment from the clicked model, gives it the shared
 * onBackCallback and shows it through showDetail. Tab clicks move the pager, pager swipes restyle
 * the tabs, and closing a detail empties the container and asks the menu to refresh its badge. The
 * tabs array order must match the page order given to the adapter, since both are indexed by the
 * same position.
 */
package com.ixtalor.sdk.ui.msg;

import android.app.Fragment;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.widget.viewpager.FragmentPageAdapter;
import com.ixtalor.sdk.core.widget.viewpager.OnFragmentResult;
import com.ixtalor.sdk.core.widget.viewpager.ViewPager;
import com.ixtalor.sdk.ui.data.model.ActiveList;
import com.ixtalor.sdk.ui.data.model.FeedBackList;
import com.ixtalor.sdk.ui.data.model.NoticeList;
import com.ixtalor.sdk.ui.menu.callback.OnMenuRefreshCallback;

/**
 * 菜单"消息"页：公告、活动、反馈三个标签页，详情页显示在 containerView 中，覆盖在标签页之上
 */
public class MsgCenterFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Index i here is page i of the pager: notice 0, activity 1, feedback 2.
     */
    private TextView[] tabs;
    private ViewPager viewPager;
    private FrameLayout containerView;
    /**
     * Optional; set through the chained setter, and when left null the back action only closes the
     * detail.
     */
    private OnMenuRefreshCallback onMenuRefreshCallback;

    /**
     * Closes the detail page. The server marks a message read when its detail is fetched, so the
     * menu badge is refreshed here.
     */
    private final Runnable onBackCallback = new Runnable() {
        @Override
        public void run() {
            // Clears the detail views before hiding the container, so the tab pages underneath
            // show again.
            containerView.removeAllViews();
            containerView.setVisibility(View.GONE);
            if (onMenuRefreshCallback != null) {
                onMenuRefreshCallback.onMenuRefreshBadge();
            }
        }
    };

    /**
     * Returns this so the call can be chained right after construction.
     */
    public MsgCenterFragment setOnMenuRefreshCallback(OnMenuRefreshCallback onMenuRefreshCallback) {
        this.onMenuRefreshCallback = onMenuRefreshCallback;
        return this;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_msg_center";
    }

    @Override
    protected void initView(View rootView) {
        tabs = new TextView[]{findViewById(rootView, "msg_center_notice_tab"),
                findViewById(rootView, "msg_center_active_tab"),
                findViewById(rootView, "msg_center_feedback_tab")};
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        viewPager = findViewById(rootView, "msg_center_view_pager");
        containerView = findViewById(rootView, "msg_center_container");
    }

    @Override
    protected void initData() {
        // Each OnFragmentResult pairs a page factory with its title; their order here fixes the
        // page positions that setTabSelected and the tabs array rely on.
        FragmentPageAdapter adapter = new FragmentPageAdapter(getChildFragmentManager())
                .setDataChanged(new OnFragmentResult() {
                    @Override
                    public Fragment createFragment() {
                        return NoticeListFragment.getDefault(new Callback.Callable<NoticeList>() {
                            @Override
                            public void call(NoticeList model) {
                                // The detail reads its model from the arguments built by toBundle;
                                // the same onBackCallback closes any of the three detail kinds.
                                NoticeDetailFragment fragment = new NoticeDetailFragment();
                                fragment.setArguments(NoticeDetailFragment.toBundle(model));
                                fragment.setOnBackCallback(onBackCallback);
                                showDetail(fragment);
                            }
                        });
                    }

                    @Override
                    public String createTitle() {
                        return "公告";
                    }
                }, new OnFragmentResult() {
                    @Override
                    public Fragment createFragment() {
                        return ActiveListFragment.getDefault(new Callback.Callable<ActiveList>() {
                            @Override
                            public void call(ActiveList model) {
                                ActiveDetailFragment fragment = new ActiveDetailFragment();
                                fragment.setArguments(ActiveDetailFragment.toBundle(model));
                                fragment.setOnBackCallback(onBackCallback);
                                showDetail(fragment);
                            }
                        });
                    }

                    @Override
                    public String createTitle() {
                        return "活动";
                    }
                }, new OnFragmentResult() {
                    @Override
                    public Fragment createFragment() {
                        return FeedBackListFragment.getDefault(new Callback.Callable<FeedBackList>() {
                            @Override
                            public void call(FeedBackList model) {
                                FeedBackDetailFragment fragment = new FeedBackDetailFragment();
                                fragment.setArguments(FeedBackDetailFragment.toBundle(model));
                                fragment.setOnBackCallback(onBackCallback);
                                showDetail(fragment);
                            }
                        });
                    }

                    @Override
                    public String createTitle() {
                        return "反馈";
                    }
                });
        viewPager.setAdapter(adapter);
        // With the limit equal to the page count, 3 here, every page stays within the offscreen
        // range whichever tab is current.
        viewPager.setOffscreenPageLimit(adapter.getCount());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The pager has already moved here, so only the tab styling is updated.
                setTabSelected(position, false);
            }
        });
        // Styles tab 0, the notice page, before any page change has fired.
        setTabSelected(0, false);
    }

    @Override
    public void onClick(View v) {
        // Matches the clicked view by id; a click on a view matching no tab changes nothing.
        for (int i = 0; i < tabs.length; i++) {
            if (v.getId() == tabs[i].getId()) {
                setTabSelected(i, true);
            }
        }
    }

    /**
     * Restyles every tab so exactly one is selected; scroll is true only for tab clicks, since a
     * pager swipe has already changed the page.
     */
    private void setTabSelected(int position, boolean scroll) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == position);
            // Selected tab 16dp, others 12dp, set in DIP units so the size does not follow the
            // user's font scale.
            tabs[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, i == position ? 16 : 12);
        }
        if (scroll) {
            // false turns off the scroll animation, so the page switches at once.
            viewPager.setCurrentItem(position, false);
        }
    }

    private void showDetail(Fragment fragment) {
        // Removing old views first leaves only the new detail's view in the container.
        containerView.removeAllViews();
        containerView.setVisibility(View.VISIBLE);
        // replace swaps out any detail fragment already in the container, so at most one detail is
        // attached at a time; commitAllowingStateLoss lets the commit run even after state was
        // saved, at the cost of losing this transaction if the fragment is later restored.
        getChildFragmentManager().beginTransaction()
                .replace(containerView.getId(), fragment)
                .commitAllowingStateLoss();
    }
}
