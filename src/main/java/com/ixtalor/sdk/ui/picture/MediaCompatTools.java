/*
 * Runs a camera-or-gallery image flow that ends in a square crop and reports the cropped file.
 * takePicture or startPicture launches an activity for a result. The host must pass every result
 * to onActivityResult, which routes it by request code. A successful capture or pick leads to
 * clipPhoto, which starts the crop activity, and a successful crop hands outFile to the callback.
 * outFile is shared across these launches, so the same instance must receive the results it
 * started.
 */
package com.ixtalor.sdk.ui.picture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.ixtalor.sdk.core.provider.FileProvider;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.ToastHelper;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MediaCompatTools {

    /**
     * These codes tell the three launched activities apart in onActivityResult; a host code with
     * the same value would be routed into these branches.
     */
    private static final int TAKE_PHOTO_REQUEST_CODE = 10001;
    private static final int PICTURE_SELECTOR_REQUEST_CODE = 10002;
    private static final int CROP_RESULT_REQUEST_CODE = 10003;

    /**
     * Receives the cropped file; when it is null, crop results are dropped with no toast, because
     * the check at the crop branch wraps both outcomes.
     */
    private OnMediaResultCallback callback;
    /**
     * First set by takePicture to the camera's target file, then replaced by clipPhoto with the
     * crop's target, so the file reported is always the crop output.
     */
    private File outFile;

    public void takePicture(final Activity activity) {
        // The feature check runs before any file is created, so a device without a camera leaves
        // outFile unchanged.
        if (!this.checkCameraFeature(activity)) {
            ToastHelper.show("启动相机失败");
            return;
        }
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // createImageFile returns null on an IOException, which the else branch turns into a
            // toast.
            this.outFile = this.createImageFile(activity);
            if (this.outFile != null) {
                // The authority is the package name plus ".fileprovider", the same form clipPhoto
                // uses for its source file.
                Uri uri = FileProvider.getUriForFile(activity, activity.getApplicationInfo().packageName + ".fileprovider", this.outFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                // The grant flags let the camera app write the photo through the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                activity.startActivityForResult(intent, TAKE_PHOTO_REQUEST_CODE);
            } else {
                LogHelper.d("拍照输出地址为空！");
                ToastHelper.show("启动相机失败");
            }
        } catch (final Exception e) {
            LogHelper.d(e.getMessage() != null ? e.getMessage() : "启动相机异常！");
            ToastHelper.show("启动相机失败");
        }
    }

    /**
     * FEATURE_CAMERA_ANY is true if the device has any camera, whether front, back or external.
     */
    private boolean checkCameraFeature(final Context context) {
        return context.getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    /**
     * No permission check happens here; on the shown path PictureSelectorDialog obtains the
     * storage permissions before this runs.
     */
    public void startPicture(final Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, PICTURE_SELECTOR_REQUEST_CODE);
    }

    public void setOnMediaResultCallback(final OnMediaResultCallback callback) {
        this.callback = callback;
    }

    /**
     * A cancelled or failed result returns at once, and unknown request codes match no case, so
     * the host can safely forward all of its results.
     */
    public void onActivityResult(final Activity activity, final int requestCode, final int resultCode, final Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case TAKE_PHOTO_REQUEST_CODE: {
                // The photo the camera wrote into outFile becomes the crop source, and clipPhoto
                // then points outFile at a new file.
                this.clipPhoto(activity, this.outFile);
                break;
            }
            case PICTURE_SELECTOR_REQUEST_CODE: {
                if (data != null) {
                    // The picked content URI is resolved to a file path through the DATA column so
                    // it can be cropped as a File.
                    String[] proj = {MediaStore.Images.Media.DATA};
                    Cursor actualImageCursor = activity.getContentResolver().query(data.getData(), proj, null, null, null);
                    if (actualImageCursor != null) {
                        try {
                            // An empty cursor leaves the switch without cropping or showing a
                            // toast.
                            if (!actualImageCursor.moveToFirst()) {
                                actualImageCursor.close();
                                break;
                            }

                            // If the column is missing, getColumnIndexOrThrow throws
                            // IllegalArgumentException; only the finally block runs before it
                            // reaches the caller.
                            int actualImageColumnIndex = actualImageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                            String actualImageFileName = actualImageCursor.getString(actualImageColumnIndex);
                            if (actualImageFileName != null) {
                                this.clipPhoto(activity, new File(actualImageFileName));
                            } else {
                                ToastHelper.show("获取失败");
                            }
                        } finally {
                            if (actualImageCursor != null) {
                                actualImageCursor.close();
                            }
                        }
                    }
                }
                break;
            }
            // Both a non-null data intent and outFile are required to report; otherwise a toast is
            // shown.
            case CROP_RESULT_REQUEST_CODE: {
                if (this.callback != null) {
                    if (data != null && this.outFile != null) {
                        this.callback.onMediaResult(this.outFile);
                    } else {
                        ToastHelper.show("获取失败");
                    }
                }
                break;
            }
        }
    }

    /**
     * 裁剪图片
     */
    private void clipPhoto(final Activity activity, final File sourceFile) {
        // If no activity handles this action, startActivityForResult throws, and the catch below
        // shows a toast.
        Intent intent = new Intent("com.android.camera.action.CROP");
        try {
            Uri uri = FileProvider.getUriForFile(activity, activity.getApplicationInfo().packageName + ".fileprovider", sourceFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.setDataAndType(uri, "image/*");
            // 指定裁剪内容宽高比例
            intent.putExtra("crop", "true");
            intent.putExtra("scale", true);
            // A 1:1 aspect ratio together with outputX and outputY of 480 requests a 480 by 480
            // square.
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            // 设置裁剪图片大小
            intent.putExtra("outputX", 480);
            intent.putExtra("outputY", 480);
            intent.putExtra("circleCrop", true);
            intent.putExtra("return-data", false);
            intent.putExtra("noFaceDetection", false);
            // 图片格式
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

            // If createImageFile returns null, Uri.fromFile throws NullPointerException, which
            // also ends in the toast.
            this.outFile = this.createImageFile(activity);
            Uri outUri = Uri.fromFile(this.outFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
            activity.startActivityForResult(intent, CROP_RESULT_REQUEST_CODE);
        } catch (final Exception e) {
            ToastHelper.show("裁剪失败!");
        }
    }

    /**
     * Returns a file under the public Pictures directory, in a folder named after the app label,
     * with a name of the form IMG_yyyyMMdd_HHmmss.jpg. Names have one-second resolution, so two
     * calls in the same second return the same path, and an existing file is reused rather than
     * replaced.
     */
    public File createImageFile(final Activity activity) {
        try {
            String appName = activity.getResources().getString(activity.getApplicationInfo().labelRes);
            File cacheDirectory = new File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath(),
                    appName
            );
            if (!cacheDirectory.exists()) {
                // The result of mkdirs is ignored; if it fails, createNewFile throws IOException
                // and the method returns null.
                cacheDirectory.mkdirs();
            }
            // 为文件命名
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
            String fileName = sdf.format(new Date());

            File imageFile = new File(cacheDirectory.getAbsolutePath() + File.separator + String.format("IMG_%s.jpg", fileName));
            if (!imageFile.exists()) {
                imageFile.createNewFile();
            }
            return imageFile;
        } catch (final IOException e) {
            LogHelper.d("创建图片地址异常：" + (e.getMessage() != null ? e.getMessage() : ""));
            return null;
        }
    }

    /**
     * Called with the cropped image file once the crop activity returns successfully.
     */
    public interface OnMediaResultCallback {

        void onMediaResult(File outFile);
    }
}
