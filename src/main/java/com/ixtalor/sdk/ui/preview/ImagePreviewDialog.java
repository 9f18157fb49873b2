/*
 * Shows a full-screen pager of images from a list of URLs, opened at a chosen position, with a
 * "current/total" label and a close button. show() puts the position and a copy of the URL list
 * into the dialog arguments. initView finds the label, pager and close button, and initData then
 * reads the arguments back and builds one page factory per URL for the pager. initData writes to
 * the views that initView found. Every page gets a callback that dismisses this dialog, so a tap
 * on any image closes the whole preview.
 */
package com.ixtalor.sdk.ui.preview;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.widget.viewpager.FragmentPageAdapter;
import com.ixtalor.sdk.core.widget.viewpager.OnFragmentResult;
import com.ixtalor.sdk.core.widget.viewpager.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class ImagePreviewDialog extends BaseDialogFragment {

    private static final String EXTRA_IMAGE_INDEX = "image_index";
    private static final String EXTRA_IMAGE_LIST = "image_list";

    private TextView pageIndicatorView;
    private ViewPager viewPager;

    /**
     * urls must be non-null, because it is copied into an ArrayList for putStringArrayList.
     * position is stored as given and is zero-based.
     */
    public static ImagePreviewDialog show(FragmentManager manager, List<String> urls, int position) {
        Bundle arguments = new Bundle();
        arguments.putInt(EXTRA_IMAGE_INDEX, position);
        arguments.putStringArrayList(EXTRA_IMAGE_LIST, new ArrayList<>(urls));

        ImagePreviewDialog dialog = new ImagePreviewDialog();
        dialog.showDialog(manager, "ImagePreviewDialog", arguments);

        return dialog;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_image_preview";
    }

    @Override
    protected void initView(View root) {

        // This view is used only as the text label for "n/total".
        pageIndicatorView = findViewById(root, "image_preview_toolbar");
        viewPager = findViewById(root, "image_preview_viewpager");

        View close = findViewById(root, "image_preview_close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismissAllowingStateLoss lets the close button work even after the host has
                // saved its state, where a plain dismiss would throw.
                dismissAllowingStateLoss();
            }
        });
    }


    @Override
    protected void initData() {
        // With no arguments, the dialog still opens, at index 0 with no pages.
        Bundle arguments = getArguments() != null ? getArguments() : Bundle.EMPTY;

        // The index stays zero-based for the pager, and the label adds one. For example, index 2
        // with five URLs shows "3/5".
        int index = arguments.getInt(EXTRA_IMAGE_INDEX, 0);
        ArrayList<String> urls = arguments.getStringArrayList(EXTRA_IMAGE_LIST);

        FragmentPageAdapter adapter = new FragmentPageAdapter(getChildFragmentManager());

        // The listener below captures this list, so its size is the total shown after every page
        // change.
        List<OnFragmentResult> fragments = getImagePreviewFragments(urls);
        adapter.setDataChanged(fragments);

        // The label is set by hand here because the page-change listener is only added after the
        // jump to the starting page.
        pageIndicatorView.setText(String.format("%s/%s", index + 1, fragments.size()));

        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(1);
        viewPager.setCurrentItem(index, false);
        viewPager.addOnPageChangeListener(new com.ixtalor.sdk.core.widget.viewpager.ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Skips the update once the label has left the window, for example while the
                // dialog is being torn down.
                if (pageIndicatorView != null && pageIndicatorView.isAttachedToWindow()) {
                    pageIndicatorView.setText(String.format("%s/%s", position + 1, fragments.size()));
                }
            }
        });
    }

    /**
     * Turns each URL into a lazy page factory. A null list gives zero pages and a "n/0" label.
     * Each anonymous factory captures its own final url.
     */
    private List<OnFragmentResult> getImagePreviewFragments(List<String> urls) {

        List<OnFragmentResult> fragments = new ArrayList<>();

        List<String> galleryList = urls == null ? new ArrayList<>() : urls;

        for (final String url : galleryList) {
            fragments.add(new OnFragmentResult() {
                @Override
                public Fragment createFragment() {
                    return ImagePreviewFragment.with(url, new Runnable() {
                        @Override
                        public void run() {
                            // Dismisses the owning dialog, not just the page, so tapping any image
                            // ends the preview.
                            dismissAllowingStateLoss();
                        }
                    });
                }
            });
        }

        return fragments;
    }


    @Override
    protected String dialogStyle() {
        return "XTSDK.ThemeOverlay.FullScreen.AlertDialog";
    }
}
