/*
 * Connects the selector dialog to one MediaCompatTools for an Activity. show registers the
 * caller's callback, shows the dialog, and routes its camera or gallery choice to
 * MediaCompatTools. The host must pass its activity results to setOnActivityResult. The cropped
 * file then reaches the registered callback through the listener set in the constructor.
 */
package com.ixtalor.sdk.ui.picture;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;

import com.ixtalor.sdk.open.api.OnPictureSelectedCallbacks;

import java.io.File;
import java.util.concurrent.CopyOnWriteArraySet;

public class PictureSelectorProvider implements IPictureSelectorProvider {

    private final MediaCompatTools mediaCompatTools = new MediaCompatTools();
    /**
     * The set is copy-on-write, so a callback can register during delivery. Each call to show
     * replaces the earlier callback, so only the latest one gets later results.
     */
    private final CopyOnWriteArraySet<OnPictureSelectedCallbacks> onPictureSelectedCallbacks;

    public PictureSelectorProvider() {
        this.onPictureSelectedCallbacks = new CopyOnWriteArraySet<>();
        // The listener is set once here, so every crop result from this provider's
        // MediaCompatTools fans out to the registered callbacks.
        this.mediaCompatTools.setOnMediaResultCallback(new MediaCompatTools.OnMediaResultCallback() {
            @Override
            public void onMediaResult(final File outFile) {
                for (final OnPictureSelectedCallbacks picture : PictureSelectorProvider.this.onPictureSelectedCallbacks) {
                    picture.onResult(outFile);
                }
            }
        });
    }

    @Override
    public void setOnActivityResult(final Activity activity, final int requestCode, final int resultCode, final Intent data) {
        // The same MediaCompatTools that launched the activities must get the results, since it
        // holds the target file between launches.
        this.mediaCompatTools.onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void show(final Activity activity, final OnPictureSelectedCallbacks callbacks) {
        this.onPictureSelectedCallbacks.clear();
        this.onPictureSelectedCallbacks.add(callbacks);
        final FragmentManager fragmentManager = activity.getFragmentManager();
        final PictureSelectorDialog pictureSelectorDialog = new PictureSelectorDialog();
        pictureSelectorDialog.showDialog(
                fragmentManager,
                "PictureSelectorDialog"
        );
        // The callback is set after showDialog; it runs only on a later tap, and it captures this
        // activity for the launch and its result.
        pictureSelectorDialog.setOnActionCallback(new PictureSelectorDialog.OnActionCallback() {
            @Override
            public void onTakePicture() {
                PictureSelectorProvider.this.mediaCompatTools.takePicture(activity);
            }

            @Override
            public void onStartPicture() {
                PictureSelectorProvider.this.mediaCompatTools.startPicture(activity);
            }
        });
    }
}
