/*
 * Lists the question categories fetched from the server and lets the user open a category's
 * question list in an overlay container, or open the customer-service and feedback dialogs.
 * initData posts the stored login token and, on success, loads the shared adapter. Tapping a row
 * replaces the container's child fragment with a QuestionListFragment for that category, and the
 * child's back callback hides the container again.
 */
package com.ixtalor.sdk.ui.customer;

import android.graphics.Typeface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.widget.MaterialToolBar;
import com.ixtalor.sdk.ui.common.CustomerServiceDialog;
import com.ixtalor.sdk.ui.customer.adapter.QuestionTypeAdapter;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.QuestionTypeList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomerServiceFragment extends BaseFragment {

    /**
     * Shared by the list view and the network callback; it starts empty and is filled only when
     * the request returns code 1.
     */
    private final QuestionTypeAdapter adapter = new QuestionTypeAdapter();

    /**
     * Hosts the question-list overlay; it is visible while a category is open and gone after the
     * child calls back.
     */
    private FrameLayout containerView;

    @Override
    protected void initView(View rootView) {
        MaterialToolBar toolBar = findViewById(rootView, "customer_service_toolbar");
        toolBar.setTitleStyle(Typeface.BOLD);
        toolBar.setTitleCentered(false);
        toolBar.setTitle("常见问题");
        containerView = findViewById(rootView, "customer_service_container");
        ListView listView = findViewById(rootView, "xt_question_list_view");
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The container is shown before the transaction so the new child appears over the
                // category list.
                containerView.setVisibility(View.VISIBLE);
                QuestionTypeList item = adapter.getItem(position);
                QuestionListFragment questionListFragment = new QuestionListFragment();
                questionListFragment.setArguments(QuestionListFragment.toBundle(item));
                // Replace keeps a single child in the container under the tag
                // QuestionListFragment; the state-loss commit still goes through after the host
                // has saved its state.
                getChildFragmentManager().beginTransaction()
                        .replace(containerView.getId(), questionListFragment, "QuestionListFragment")
                        .commitAllowingStateLoss();
                // Back from the child removes the container's views and hides it, returning to the
                // category list.
                questionListFragment.setOnBackCallback(new Runnable() {
                    @Override
                    public void run() {
                        containerView.removeAllViews();
                        containerView.setVisibility(View.GONE);
                    }
                });
            }
        });
        findViewById(rootView, "xt_ll_customer").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new CustomerServiceDialog().showDialog(getChildFragmentManager());
            }
        });
        findViewById(rootView, "xt_ll_feedback").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FeedbackDialog feedbackDialog = new FeedbackDialog();
                if (feedbackDialog.isVisible()) feedbackDialog.dismissAllowingStateLoss();
                feedbackDialog.showDialog(getChildFragmentManager());
            }
        });
    }

    @Override
    protected void initData() {
        String token = AccountManager.with().getToken();
        // Without a token no request is made and the list stays empty; only a toast is shown.
        if (TextHelper.isEmpty(token)) {
            ToastHelper.show("请先登录");
            return;
        }
        Map<String, String> requestBody = new HashMap<>();
        requestBody.put("token", token);
        ClientRequest.with().post(HostConstants.getQuestionType, requestBody,
                new Callback.PrepareCallback<String, ResultBody<List<QuestionTypeList>>>() {
                    @Override
                    public ResultBody<List<QuestionTypeList>> prepare(String responseInfo) throws Throwable {
                        // The raw response is parsed in prepare, so onSuccess receives the typed
                        // result.
                        return QuestionTypeList.format(responseInfo);
                    }

                    @Override
                    public void onSuccess(ResultBody<List<QuestionTypeList>> result) {
                        // Any other result code leaves the list as it was, without a message.
                        if (result.getCode() == 1) {
                            adapter.setDataChanged(result.getData());
                        }
                    }

                    @Override
                    public void onError(Throwable throwable, boolean b) {
                        // Failures and cancellations are only logged, so the list simply stays
                        // empty.
                        LogHelper.e(throwable.getMessage());
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException e) {
                        LogHelper.e(e.getMessage());
                    }
                });
    }

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_customer_service";
    }
}
