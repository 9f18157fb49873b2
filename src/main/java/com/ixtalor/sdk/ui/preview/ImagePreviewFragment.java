/*
 * Shows one image URL in a PhotoView as a single page of the preview pager. with() stores the URL
 * in the arguments and the close callback in a field. initView routes a tap on the image to that
 * callback, and initData binds the URL through the image manager. The callback lives only in the
 * field and not in the arguments, so only instances built through with() carry it. The image is
 * cleared when the page pauses and when its view is destroyed.
 */
package com.ixtalor.sdk.ui.preview;

import android.os.Bundle;
import android.view.View;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.image.ImageManagerImpl;
import com.ixtalor.sdk.core.photo.PhotoView;

public class ImagePreviewFragment extends BaseFragment {

    private static final String EXTRA_IMAGE_URL = "image_url";

    private PhotoView photoView;
    private Runnable onCloseCallback;

    public static ImagePreviewFragment with(String image, Runnable onCloseCallback) {

        Bundle args = new Bundle();
        args.putString(EXTRA_IMAGE_URL, image);

        ImagePreviewFragment fragment = new ImagePreviewFragment();
        // The Runnable cannot go into a Bundle, so it is kept on the instance instead.
        fragment.setOnCloseCallback(onCloseCallback);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * 设置关闭回调
     *
     * @param onCloseCallback 关闭回调
     */
    public void setOnCloseCallback(Runnable onCloseCallback) {
        this.onCloseCallback = onCloseCallback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_image_preview";
    }

    @Override
    protected void initView(View root) {

        photoView = findViewById(root, "image_preview");
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a callback, taps on the image do nothing.
                if (onCloseCallback != null) {
                    onCloseCallback.run();
                }
            }
        });
    }

    @Override
    protected void initData() {
        Bundle arguments = getArguments() != null ? getArguments() : Bundle.EMPTY;
        // A missing URL becomes an empty string, which is passed on to bind unchanged.
        String url = arguments.getString(EXTRA_IMAGE_URL, "");

        ImageManagerImpl.with().bind(photoView, url);
    }

    @Override
    public void onPause() {
        // Clears the image only while the view is still attached. onDestroyView repeats the same
        // guarded clear.
        if (photoView != null && photoView.isAttachedToWindow()) {
            photoView.clear();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (photoView != null && photoView.isAttachedToWindow()) {
            photoView.clear();
        }
        super.onDestroyView();
    }
}
