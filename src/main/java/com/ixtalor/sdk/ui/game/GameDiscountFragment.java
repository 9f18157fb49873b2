/*
 * Hosts a four-page tabbed screen: four clickable tab views drive a ViewPager of child fragments,
 * and a FrameLayout overlay shows detail or rebate-apply fragments on top of the pager. Tab clicks
 * call setTabSelected with scroll true to move the pager. Pager swipes call it with scroll false,
 * so only the tab text sizes follow. The gift and activity list fragments are held as fields so
 * that detail screens opened from them can write results back. Receive events from lists and
 * details are forwarded to the optional OnMenuRefreshCallback, and on data init a count request
 * fills the tab counts and dot markers.
 */
package com.ixtalor.sdk.ui.game;

import android.app.Fragment;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.ixtalor.sdk.ui.data.model.GameActivityList;
import com.ixtalor.sdk.ui.data.model.GameDiscountCount;
import com.ixtalor.sdk.ui.data.model.GameGiftList;
import com.ixtalor.sdk.ui.data.model.RebateApplyList;
import com.ixtalor.sdk.ui.menu.callback.OnMenuRefreshCallback;
import com.ixtalor.sdk.ui.rebate.RebateApplyFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * The view fields stay null until initView binds them, and initData uses viewPager, so initView
 * must run before initData.
 */
public class GameDiscountFragment extends BaseFragment implements View.OnClickListener {
    private RelativeLayout gameDiscountTab;
    private TextView gameDiscountTabText;
    private ImageView gameDiscountTabTips;
    private LinearLayout gameGiftTab;
    private TextView gameGiftTabText, gameGiftTabCount;
    private ImageView gameGiftTabTips;
    private LinearLayout gameActiveTab;
    private TextView gameActiveTabText;
    private LinearLayout gameTradeTab;
    private TextView gameTradeTabText, gameTradeTabCount;
    private ViewPager viewPager;
    private FrameLayout containerView;

    /**
     * Optional; every call site checks it for null, so receive events are dropped when it is
     * unset.
     */
    private OnMenuRefreshCallback onMenuRefreshCallback;
    /**
     * A single instance that the adapter's page factory returns, so showGameGiftDetail can later
     * update the same list through modifyGameGiftReceiveStatus.
     */
    private final GameGiftListFragment gameGiftListFragment = new GameGiftListFragment();
    /**
     * A single instance, so the item and rebate callbacks wired in initData stay on the page the
     * pager shows.
     */
    private final GameActivityListFragment gameActivityListFragment = new GameActivityListFragment();

    /**
     * Returns this so it can be chained after construction. The receive callbacks read the field
     * when they fire, not when they are attached.
     */
    public GameDiscountFragment setOnMenuRefreshCallback(OnMenuRefreshCallback onMenuRefreshCallback) {
        this.onMenuRefreshCallback = onMenuRefreshCallback;
        return this;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_game_discount";
    }

    @Override
    protected void initView(View view) {
        gameDiscountTab = findViewById(view, "game_discount_tab");
        gameDiscountTab.setOnClickListener(this);
        gameDiscountTabText = findViewById(view, "game_discount_tab_text");
        gameDiscountTabTips = findViewById(view, "game_discount_tab_point");

        gameGiftTab = findViewById(view, "game_gift_tab");
        gameGiftTab.setOnClickListener(this);
        gameGiftTabText = findViewById(view, "game_gift_tab_text");
        gameGiftTabCount = findViewById(view, "game_gift_tab_count");
        gameGiftTabTips = findViewById(view, "game_gift_tab_point");
        gameActiveTab = findViewById(view, "game_active_tab");
        gameActiveTab.setOnClickListener(this);
        gameActiveTabText = findViewById(view, "game_active_tab_text");
        gameTradeTab = findViewById(view, "game_trade_tab");
        gameTradeTab.setOnClickListener(this);
        gameTradeTabText = findViewById(view, "game_trade_tab_text");
        gameTradeTabCount = findViewById(view, "game_trade_tab_count");
        viewPager = findViewById(view, "game_discount_view_pager");
        containerView = findViewById(view, "game_discount_container");
    }

    @Override
    protected void initData() {
        // Callbacks are attached before createAdapter, so the field fragments already hold them
        // when the pager asks for these pages.
        gameGiftListFragment.setOnItemClickCallback(new Callback.Callable<GameGiftList>() {
            @Override
            public void call(GameGiftList model) {
                showGameGiftDetail(model);
            }
        });
        gameGiftListFragment.setOnReceiveGiftCallback(new Runnable() {
            @Override
            public void run() {
                if (onMenuRefreshCallback != null) {
                    onMenuRefreshCallback.onMenuRefreshBadge();
                }
            }
        });
        gameActivityListFragment.setOnItemClickCallback(new Callback.Callable<GameActivityList>() {
            @Override
            public void call(GameActivityList model) {
                showGameActivityDetail(model);
            }
        });
        // Opened from the list with showType false, so the rebate screen prepares and later hides
        // the overlay itself.
        gameActivityListFragment.setOnItemRebateApplyCallback(new Callback.Callable<GameActivityList>() {
            @Override
            public void call(GameActivityList model) {
                showRebateApply(model, false);
            }
        });

        FragmentPageAdapter adapter = createAdapter();
        viewPager.setAdapter(adapter);
        // The limit is the adapter's page count, which is four with the adapter built below.
        viewPager.setOffscreenPageLimit(adapter.getCount());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // The pager has already moved to this page, so scroll is false and only the tab
                // text sizes change.
                setTabSelected(position, false);
            }
        });
        // Called only here in this class, so tab counts are loaded once per initData. Later
        // receive events only notify the menu callback.
        refreshTabMsgCount();
    }

    /**
     * Page order must match the indices used by onClick and setTabSelected: 0 discount, 1 gift, 2
     * activity, 3 trade.
     */
    private FragmentPageAdapter createAdapter() {
        FragmentPageAdapter adapter = new FragmentPageAdapter(getChildFragmentManager());
        adapter.setDataChanged(new OnFragmentResult() {
                                   @Override
                                   public Fragment createFragment() {
                                       // A new discount list is built on each factory call, unlike
                                       // the gift and activity pages. That is why its receive
                                       // callback is attached here rather than in initData.
                                       GameDiscountListFragment fragment = new GameDiscountListFragment();
                                       fragment.setOnReceiveDiscountCallback(new Runnable() {
                                           @Override
                                           public void run() {
                                               if (onMenuRefreshCallback != null) {
                                                   onMenuRefreshCallback.onMenuRefreshBadge();
                                               }
                                           }
                                       });
                                       return fragment;
                                   }

                                   @Override
                                   public String createTitle() {
                                       return "优惠";
                                   }
                               },
                new OnFragmentResult() {
                    @Override
                    public Fragment createFragment() {
                        return gameGiftListFragment;
                    }

                    @Override
                    public String createTitle() {
                        return "礼包";
                    }
                },
                new OnFragmentResult() {
                    @Override
                    public Fragment createFragment() {
                        return gameActivityListFragment;
                    }

                    @Override
                    public String createTitle() {
                        return "活动";
                    }
                },
                new OnFragmentResult() {
                    @Override
                    public Fragment createFragment() {
                        // The trade page gets no callbacks; only its count appears on the tab.
                        return new GameTradeListFragment();
                    }

                    @Override
                    public String createTitle() {
                        return "交易";
                    }
                });

        return adapter;
    }

    @Override
    public void onClick(View v) {
        // Matches by view id against the four tab views. A click from any other view falls through
        // with no effect.
        if (v.getId() == gameDiscountTab.getId()) {
            setTabSelected(0, true);
        } else if (v.getId() == gameGiftTab.getId()) {
            setTabSelected(1, true);
        } else if (v.getId() == gameActiveTab.getId()) {
            setTabSelected(2, true);
        } else if (v.getId() == gameTradeTab.getId()) {
            setTabSelected(3, true);
        }
    }

    /**
     * The selected tab's text becomes 16dp and the others 12dp; e.g. position 2 enlarges only the
     * activity tab. A position outside 0 to 3 leaves all sizes unchanged, but with scroll true it
     * is still passed to setCurrentItem.
     */
    private void setTabSelected(int position, boolean scroll) {
        switch (position) {
            case 0:
                gameDiscountTabText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                gameGiftTabText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                gameActiveTabText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                gameTradeTabText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                break;
            case 1:
                gameDiscountTabText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                gameGiftTabText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                gameActiveTabText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                gameTradeTabText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                break;
            case 2:
                gameDiscountTabText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                gameGiftTabText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                gameActiveTabText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                gameTradeTabText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                break;
            case 3:
                gameDiscountTabText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                gameGiftTabText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                gameActiveTabText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                gameTradeTabText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                break;
        }
        // Only tab clicks pass true. Page-change events pass false because the pager is already on
        // that page.
        if (scroll) {
            viewPager.setCurrentItem(position, false);
        }
    }

    private void refreshTabMsgCount() {
        // Without a token, a toast is shown and no request is made, so the counts and dots keep
        // their layout defaults.
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            ToastHelper.show("请先登录");
            return;
        }
        Map<String, String> param = new HashMap<>();
        param.put("token", token);
        // prepare parses the response text into a ResultBody, and onSuccess reads the counts.
        // Error and cancel only log, leaving the tabs unchanged.
        ClientRequest.with().post(HostConstants.getGameCount, param, new Callback.PrepareCallback<String, ResultBody<GameDiscountCount>>() {
            @Override
            public ResultBody<GameDiscountCount> prepare(String model) throws Throwable {
                return GameDiscountCount.format(model);
            }

            @Override
            public void onSuccess(ResultBody<GameDiscountCount> result) {
                // Any code other than 1 leaves the counts and dots as they are.
                if (result.getCode() == 1) {
                    GameDiscountCount data = result.getData();
                    // The dot shows when unclaimed coupons remain: total 5 and already 3 gives 2 >
                    // 0, so it is visible; 3 and 3 gives 0, so it is hidden.
                    boolean discountTipsValue = data.getCouponTotal() - data.getCouponAlreadyTotal() > 0;
                    gameDiscountTabTips.setVisibility(discountTipsValue ? View.VISIBLE : View.GONE);

                    // The count shows in parentheses only when positive, e.g. 7 becomes (7). Zero
                    // or a negative value clears the text.
                    gameGiftTabCount.setText((data.getGiftTotal() > 0) ? String.format("(%s)", data.getGiftTotal()) : "");
                    // The dot depends on the value being exactly 1; any other value hides it.
                    gameGiftTabTips.setVisibility((data.getGiftAlreadyTotal() == 1) ? View.VISIBLE : View.GONE);

                    int tradingTotal = data.getTradingTotal();
                    // Same rule as the gift count: e.g. 0 gives empty text and 2 gives (2).
                    gameTradeTabCount.setText((tradingTotal > 0) ? String.format("(%s)", tradingTotal) : "");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogHelper.e(ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                LogHelper.e(cex.getMessage());
            }
        });
    }

    /**
     * Clears old overlay views and shows the container before the new fragment replaces whatever
     * sits in it.
     */
    private void showGameGiftDetail(GameGiftList model) {
        containerView.removeAllViews();
        containerView.setVisibility(View.VISIBLE);
        GameGiftDetailFragment fragment = new GameGiftDetailFragment();
        fragment.setArguments(GameGiftDetailFragment.toBundle(model));
        // Back hides the overlay by clearing its views and hiding the container; no fragment
        // transaction is made here.
        fragment.setOnBackCallback(new Runnable() {
            @Override
            public void run() {
                containerView.removeAllViews();
                containerView.setVisibility(View.GONE);
            }
        });
        // A gift received in the detail screen is mirrored into the gift list fragment, so the
        // list reflects it without reloading, and the menu badge is refreshed.
        fragment.setOnReceiveGiftCallback(new Callback.Callable<GameGiftList>() {
            @Override
            public void call(GameGiftList model) {
                gameGiftListFragment.modifyGameGiftReceiveStatus(model);
                if (onMenuRefreshCallback != null) {
                    onMenuRefreshCallback.onMenuRefreshBadge();
                }
            }
        });
        // commitAllowingStateLoss commits even after the host's state has been saved, but the
        // change can be lost if that saved state is restored.
        getChildFragmentManager().beginTransaction().replace(containerView.getId(), fragment).commitAllowingStateLoss();
    }

    /**
     * Same overlay steps as showGameGiftDetail, with a rebate hook in place of the gift receive
     * hook.
     */
    private void showGameActivityDetail(GameActivityList model) {
        containerView.removeAllViews();
        containerView.setVisibility(View.VISIBLE);
        GameActivityDetailFragment fragment = new GameActivityDetailFragment();
        fragment.setArguments(GameActivityDetailFragment.toBundle(model));
        // Passes showType true, so the rebate fragment is added on top of this detail fragment in
        // the same container.
        fragment.setOnRebateApplyCallback(new Callback.Callable<GameActivityList>() {
            @Override
            public void call(GameActivityList model) {
                showRebateApply(model, true);
            }
        });
        fragment.setOnBackCallback(new Runnable() {
            @Override
            public void run() {
                containerView.removeAllViews();
                containerView.setVisibility(View.GONE);
            }
        });
        getChildFragmentManager().beginTransaction().replace(containerView.getId(), fragment).commitAllowingStateLoss();
    }

    /**
     * showType says whether the overlay is already open. False (from the list) prepares the
     * container, and back then hides it. True (from a detail screen) leaves the container alone,
     * and back removes only the rebate fragment, revealing the detail beneath.
     */
    public void showRebateApply(GameActivityList list, boolean showType) {
        if (!showType) {
            containerView.removeAllViews();
            containerView.setVisibility(View.VISIBLE);
        }
        // Only id, game id and game name are copied into the rebate model.
        RebateApplyList apply = new RebateApplyList();
        apply.setId(list.getId());
        apply.setGameId(list.getGameId());
        apply.setGameName(list.getGameName());
        RebateApplyFragment fragment = new RebateApplyFragment();
        fragment.setArguments(RebateApplyFragment.toBundle(apply));
        fragment.setOnBackCallback(new Runnable() {
            @Override
            public void run() {
                if (!showType) {
                    containerView.removeAllViews();
                    containerView.setVisibility(View.GONE);
                } else {
                    getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                }
            }
        });
        // Uses add rather than replace, so an open detail fragment stays under the rebate
        // fragment.
        getChildFragmentManager().beginTransaction().add(containerView.getId(), fragment).commitAllowingStateLoss();
    }
}
