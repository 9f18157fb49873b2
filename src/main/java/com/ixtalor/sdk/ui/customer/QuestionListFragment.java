/*
 * Lists one FAQ category's questions by title and opens a tapped question over the list. The
 * category arrives as a parcelable argument built by toBundle. initView sets up the toolbar and an
 * empty adapter. initData posts the category id with the token, then fills both questionList and
 * the adapter from the reply. The two stay index-aligned, which the click handler relies on. A
 * detail fragment goes into a child container, which is hidden again when the detail's back
 * callback fires.
 */
package com.ixtalor.sdk.ui.customer;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.widget.MaterialToolBar;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.QuestionList;
import com.ixtalor.sdk.ui.data.model.QuestionTypeList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The questions of one FAQ category, by title. A tapped question opens its detail in an overlay
 * container; the toolbar's back arrow runs the callback set by the host.
 */
public class QuestionListFragment extends BaseFragment {

    private static final String EXTRA_QUESTION_TYPE = "question_type";

    /**
     * Parsed questions in adapter order; a row's position indexes straight into this list.
     */
    private final List<QuestionList> questionList = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private FrameLayout containerView;
    /**
     * The host sets this; if it is unset, the toolbar back arrow does nothing.
     */
    private Runnable onBackCallback;

    /**
     * The returned bundle must be set as this fragment's arguments, because initView and initData
     * both read the category from it.
     */
    public static Bundle toBundle(QuestionTypeList questionType) {
        Bundle arguments = new Bundle();
        arguments.putParcelable(EXTRA_QUESTION_TYPE, questionType);
        return arguments;
    }

    public void setOnBackCallback(Runnable onBackCallback) {
        this.onBackCallback = onBackCallback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_question_list";
    }

    @Override
    protected void initView(View rootView) {
        QuestionTypeList questionType = getArguments().getParcelable(EXTRA_QUESTION_TYPE);
        MaterialToolBar toolBar = findViewById(rootView, "question_list_toolbar");
        toolBar.setTitleSize(16f);
        toolBar.setTitle(questionType.getTypename());
        toolBar.setTitleCentered(false);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onBackCallback != null) {
                    onBackCallback.run();
                }
            }
        });
        containerView = findViewById(rootView, "question_list_container");
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        ListView listView = findViewById(rootView, "xt_question_list");
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This works because both lists are filled in the same loop order. Before data
                // arrives, the adapter is empty, so there are no rows to tap.
                showQuestionDetail(questionList.get(position));
            }
        });
    }

    @Override
    protected void initData() {
        QuestionTypeList questionType = getArguments().getParcelable(EXTRA_QUESTION_TYPE);
        Map<String, String> requestBody = new HashMap<>();
        requestBody.put("token", AccountManager.with().getToken());
        requestBody.put("type_id", String.valueOf(questionType.getId()));
        ClientRequest.with().post(HostConstants.getQuestionList, requestBody,
                new Callback.PrepareCallback<String, ResultBody<List<QuestionList>>>() {
                    @Override
                    public ResultBody<List<QuestionList>> prepare(String responseInfo) throws Throwable {
                        return QuestionList.format(responseInfo);
                    }

                    @Override
                    public void onSuccess(ResultBody<List<QuestionList>> result) {
                        // Only a code of 1 with data replaces the list. questionList is cleared
                        // before the adapter, so both are rebuilt from the same result. Otherwise
                        // the server message is toasted and the old rows stay.
                        if (result.getCode() == 1 && result.getData() != null) {
                            questionList.clear();
                            questionList.addAll(result.getData());
                            adapter.clear();
                            for (QuestionList question : questionList) {
                                adapter.add(question.getTitle());
                            }
                        } else {
                            ToastHelper.show(result.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable throwable, boolean b) {
                        // Transport failures, non-2xx statuses and exceptions thrown by format all
                        // land here.
                        LogHelper.e(throwable.getMessage());
                        ToastHelper.show("网络异常");
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException e) {
                        LogHelper.e(e.getMessage());
                    }
                });
    }

    private void showQuestionDetail(QuestionList question) {
        // Clears any earlier detail view before the new fragment goes in; replace then swaps the
        // fragment itself in the container.
        containerView.removeAllViews();
        containerView.setVisibility(View.VISIBLE);
        QuestionDetailFragment fragment = new QuestionDetailFragment();
        fragment.setArguments(QuestionDetailFragment.toBundle(question));
        fragment.setOnBackCallback(new Runnable() {
            @Override
            public void run() {
                // Going back from the detail empties and hides the overlay, which uncovers the
                // list again.
                containerView.removeAllViews();
                containerView.setVisibility(View.GONE);
            }
        });
        // commitAllowingStateLoss lets the tap commit even after state was saved, but the
        // transaction is then not restored after recreation.
        getChildFragmentManager().beginTransaction()
                .replace(containerView.getId(), fragment)
                .commitAllowingStateLoss();
    }
}
