/*
 * Shows the SDK's side menu as a full-height dialog pinned to the start edge. A tab list on the
 * left swaps child fragments into a container. initView styles the window and wires clicks, the
 * back key and sizing. initData then registers five tabs, opens the first one and asks the server
 * for badge counts. Red dots on the game and message tabs come from that request, which runs again
 * whenever those child fragments ask for a refresh. The width is recomputed on attach, on resume
 * and on every configuration change.
 */
package com.ixtalor.sdk.ui.menu;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.DisplayHelper;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.ui.account.AccountFragment;
import com.ixtalor.sdk.ui.customer.CustomerServiceFragment;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.game.GameDiscountFragment;
import com.ixtalor.sdk.ui.menu.adapter.MenuNavTabAdapter;
import com.ixtalor.sdk.ui.menu.callback.OnMenuFragmentCallback;
import com.ixtalor.sdk.ui.menu.callback.OnMenuRefreshCallback;
import com.ixtalor.sdk.ui.msg.MsgCenterFragment;
import com.ixtalor.sdk.ui.welfare.WelfareFragment;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MenuFragment extends BaseDialogFragment {

    /**
     * Holds the tab callbacks in the order passed to setDataChanged. A list position is also the
     * index used by setFragmentNavigation and setBadgeView.
     */
    private final MenuNavTabAdapter adapter = new MenuNavTabAdapter();
    /**
     * Assigned in initView. setFragmentNavigation uses its id, so initView must run before any tab
     * is opened.
     */
    private FrameLayout menuContainerView;


    @Override
    protected String dialogStyle() {
        return "XTSDK.ThemeOverlay.Menu";
    }

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_menu";
    }

    @Override
    protected void initView(View contentView) {
        // Makes the window full-screen with a white background and navigation bar. The styling is
        // skipped when the dialog has no window.
        final Window window = getDialog().getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            window.setNavigationBarColor(Color.WHITE);
        }
        menuContainerView = findViewById(contentView, "menu_container");

        ListView listView = findViewById(contentView, "menu_list_view");
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setFragmentNavigation(position);
            }
        });
        // Returning true for KEYCODE_BACK consumes both the press and the release, so the back key
        // never closes this menu. Other keys fall through to the default handling.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    LogHelper.e("点击返回按钮");
                    return true;
                }
                return false;
            }
        });
        // Sizing waits until the content is attached, when the dialog window is in place. onResume
        // and onConfigurationChanged size it again later.
        contentView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                refreshWindowSize(getResources().getConfiguration());
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }


    /**
     * The order of the callbacks fixes the tab indexes: 0 account, 1 game, 2 welfare, 3 message, 4
     * customer service. getMessageBadgeCount writes to indexes 1 and 3, so reordering the tabs
     * means updating it too.
     */
    @Override
    protected void initData() {
        adapter.setDataChanged(new OnMenuFragmentCallback() {
            @Override
            public Drawable createTabIcon() {
                return formatTabIcon(getActivity(), "xt_draw_menu_account_selector");
            }

            @Override
            public Fragment createFragment() {
                return new AccountFragment();
            }

            @Override
            public String createTitle() {
                return "账户";
            }
        }, new OnMenuFragmentCallback() {
            @Override
            public Drawable createTabIcon() {
                return formatTabIcon(getActivity(), "xt_draw_menu_game_selector");
            }

            @Override
            public Fragment createFragment() {
                // The game and message children get a refresh callback, so actions inside them can
                // re-query the menu's badge counts.
                return new GameDiscountFragment()
                        .setOnMenuRefreshCallback(new OnMenuRefreshCallback() {
                            @Override
                            public void onMenuRefreshBadge() {
                                getMessageBadgeCount();
                            }
                        });
            }

            @Override
            public String createTitle() {
                return "游戏";
            }
        }, new OnMenuFragmentCallback() {
            @Override
            public Drawable createTabIcon() {
                return formatTabIcon(getActivity(), "xt_draw_menu_welfare_selector");
            }

            @Override
            public Fragment createFragment() {
                return new WelfareFragment();
            }

            @Override
            public String createTitle() {
                return "福利";
            }
        }, new OnMenuFragmentCallback() {
            @Override
            public Drawable createTabIcon() {
                return formatTabIcon(getActivity(), "xt_draw_menu_message_selector");
            }

            @Override
            public Fragment createFragment() {
                return new MsgCenterFragment()
                        .setOnMenuRefreshCallback(new OnMenuRefreshCallback() {
                            @Override
                            public void onMenuRefreshBadge() {
                                getMessageBadgeCount();
                            }
                        });
            }

            @Override
            public String createTitle() {
                return "消息";
            }
        }, new OnMenuFragmentCallback() {
            @Override
            public Drawable createTabIcon() {
                return formatTabIcon(getActivity(), "xt_draw_menu_service_selector");
            }

            @Override
            public Fragment createFragment() {
                return new CustomerServiceFragment();
            }

            @Override
            public String createTitle() {
                return "客服";
            }
        });

        // Opens the first tab on start, then fetches the badge counts once.
        setFragmentNavigation(0);

        getMessageBadgeCount();
    }

    /**
     * Marks the tab as selected, builds a new fragment from its callback and replaces the
     * container's content. Because the fragment is new each time, a tab's state is lost when
     * switching away and back. commitAllowingStateLoss lets the switch go through even after the
     * state has been saved.
     */
    private void setFragmentNavigation(int position) {
        adapter.setNavTabSelected(position);
        Fragment currentFragment = adapter.getItem(position).createFragment();
        getChildFragmentManager().beginTransaction()
                .replace(menuContainerView.getId(), currentFragment)
                .commitAllowingStateLoss();
    }

    /**
     * Asks the server for unread counts and turns them into red dots. Without a token it shows a
     * login prompt and sends nothing, and that prompt also appears when a child fragment asks for
     * a refresh.
     */
    private void getMessageBadgeCount() {
        final String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            ToastHelper.show("请先登录");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", token);

        ClientRequest
                .with()
                .post(HostConstants.getRedBall, params, new Callback.PrepareCallback<String, ResultBody<Pair<Integer, Integer>>>() {
                    // Parses the raw response text. The code and msg fields are always read. The
                    // pair (tidings, gamedraw) is attached only when the response holds a data
                    // object, and a key missing inside data reads as 0 through optInt.
                    @Override
                    public ResultBody<Pair<Integer, Integer>> prepare(String result) throws Throwable {
                        final JSONObject object = new JSONObject(result);
                        final int code = object.optInt("code");
                        final String msg = object.optString("msg");

                        if (object.has("data")){
                            final JSONObject data = object.optJSONObject("data");

                            if (data == null) {
                                return ResultBody.create(code, msg);
                            }

                            final int tidings = data != null ? data.optInt("tidings") : 0;
                            final int gameDraw = data != null ? data.optInt("gamedraw") : 0;

                            return ResultBody.create(Pair.create(tidings, gameDraw), code, msg);
                        }
                        return ResultBody.create(code, msg);
                    }

                    // Only code 1 updates the badges. A gamedraw count above 0 shows the dot on
                    // tab 1, a tidings count above 0 shows it on tab 3, and a count of 0 hides it.
                    // For example, tidings 2 with gamedraw 0 lights only the message tab. Any
                    // other code is only logged.
                    @Override
                    public void onSuccess(ResultBody<Pair<Integer, Integer>> result) {
                        final int resultCode = result.getCode();
                        if (resultCode == 1) {
                            final int tidings = result.getData().first;
                            final int gameDraw = result.getData().second;
                            adapter.setBadgeView(1, gameDraw > 0);
                            adapter.setBadgeView(3, tidings > 0);
                        } else {
                            LogHelper.e(result.getMsg());
                        }
                    }

                    // Failures are only logged and the current badges stay as they were.
                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        LogHelper.e(ex.getMessage());
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                    }
                });
    }

    /**
     * Resizes on every resume, so the width matches the orientation in effect at that moment.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshWindowSize(getResources().getConfiguration());
    }

    /**
     * Resizes with the new configuration directly, since it carries the orientation that the
     * window is about to use.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refreshWindowSize(newConfig);
    }

    /**
     * The width is 300dp in portrait and 350dp in any other orientation, converted to pixels by
     * DisplayHelper.dp2px. The height fills the screen and the panel sits against the start edge.
     */
    private void refreshWindowSize(Configuration newConfig) {
        boolean isPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
        int dialogWidth = isPortrait ? 300 : 350;
        setDialogWidthAndHeight(DisplayHelper.dp2px(getActivity(), dialogWidth), ViewGroup.LayoutParams.MATCH_PARENT);
        setGravity(Gravity.START);
    }
}
