/*
 * Lets a FragmentActivity get an image from the gallery or the camera, crops it to a square
 * 400x400 image, and passes the cropped file's absolute path to a CallBack. The constructor
 * attaches a TuilFragment to the activity and holds it weakly. Every activity launch goes through
 * that fragment, and the FragmentCallBack given to it dispatches results by request code: pick
 * (41) and camera (43) both lead to crop(), and crop (44) leads to success or failure. mTmpFile
 * and mSourceFile carry files between these steps. successCallback and failCallback both call
 * destroy(), which removes the fragment and clears its reference, so later pick calls on the same
 * instance fail at once.
 */
package com.dravitra.larkapp.widget;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import androidx.annotation.RequiresPermission;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class PicturePickUtil {

    private final String TAG = "PicturePickUtil";

    /**
     * A plain strong reference to the caller's callback. Each pick call sets it and destroy()
     * nulls it, so only the latest pick's callback is ever notified.
     */
    private CallBack callBackWeakReference;

    /**
     * Weak so this helper does not keep the fragment alive. Once destroy() clears it, get()
     * returns null and every later pick path ends in failCallback.
     */
    private WeakReference<TuilFragment> tuilFragmentWeakReference;

    private int galleryCode = 40;
    private int cameraCode = 42;

    /**
     * The result handler in getTuilFragment compares incoming request codes with these three
     * values to choose the next step.
     */
    private int REQUEST_CODE_PICK_IMAGE = 41;
    private int REQUEST_CODE_CAMERA = 43;
    private int REQUEST_CODE_CROP = 44;


    interface FragmentCallBack {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    /**
     * The fragment is attached right away. A second helper built on the same activity removes the
     * first helper's fragment, because both use the same tag.
     */
    public PicturePickUtil(FragmentActivity fragmentActivity) {

        tuilFragmentWeakReference = new WeakReference<>(getTuilFragment(fragmentActivity.getSupportFragmentManager()));
    }


    @RequiresPermission(Manifest.permission.CAMERA)
    public void pickFromCamera(CallBack callBack) {
        // The callback is stored before the fragment check so that failCallback can still report
        // to it when the fragment is already gone.
        this.callBackWeakReference = callBack;
        TuilFragment TuilFragment = tuilFragmentWeakReference.get();
        if (TuilFragment != null) {
            camera();
        } else {
            failCallback();
        }
    }

    @RequiresPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
    public void pickFromGallery(CallBack callBack) {
        this.callBackWeakReference = callBack;
        TuilFragment TuilFragment = tuilFragmentWeakReference.get();
        if (TuilFragment != null) {
            gallery();
        } else {
            failCallback();
        }
    }


    ///action打开外部存储（获取本地图片）
    private void gallery() {
        TuilFragment TuilFragment = tuilFragmentWeakReference.get();
        if (TuilFragment != null) {
            Intent intent = new Intent();
         /* 开启Pictures画面Type设定为image */
            intent.setAction(Intent.ACTION_GET_CONTENT);
            // ACTION_GET_CONTENT with an image MIME type lets any app that offers content return
            // an image. Its data URI is handed to crop() in the result handler.
            intent.setType("image/*");
            //切记需要使用startActivityForResult()启动！
            TuilFragment.startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
        } else {
            failCallback();
        }
    }


    ///打开相机
    private void camera() {
        TuilFragment TuilFragment = tuilFragmentWeakReference.get();
        // Both the fragment and its activity are needed here: the activity's package manager
        // resolves a camera app, and the activity builds the FileProvider URI.
        if (TuilFragment != null && TuilFragment.getActivity() != null) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            //确认存在可处理拍照的应用
            if (intent.resolveActivity(TuilFragment.getActivity().getPackageManager()) != null) {
                try {
                    // The photo is written to this temp file. If creation throws, mTmpFile is
                    // cleared, so the exists() check below fails.
                    mTmpFile = createTmpFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    mTmpFile = null;
                }
                // When no file is available, nothing is started and the failure is reported
                // to the caller.
                if (mTmpFile != null && mTmpFile.exists()) {
                    // The authority is the app's package name plus ".fileprovider". The camera
                    // result branch builds the same authority again to make the URI that is passed
                    // to crop().
                    Uri uri = FileProvider.getUriForFile(TuilFragment.getActivity(),
                            TuilFragment.getActivity().getPackageName() + ".fileprovider",
                            mTmpFile);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    TuilFragment.startActivityForResult(intent, REQUEST_CODE_CAMERA);
                } else {
                    failCallback();
                }

            } else {
                failCallback();
            }
        } else {
            failCallback();
        }
    }


    /**
     * mTmpFile first holds the camera photo and then the crop output. mSourceFile holds the camera
     * photo while the crop runs so it can be deleted once the crop ends.
     */
    private File mTmpFile = null;
    private File mSourceFile = null;


    /**
     * A new temp file replaces mTmpFile; the camera photo file, if any, is kept in mSourceFile
     * until the crop ends. The crop result is read from this new file, not from the intent data.
     */
    private void crop(Uri imageUri) {
        try {
            TuilFragment TuilFragment = tuilFragmentWeakReference.get();
            // On the gallery path mTmpFile was never set, so mSourceFile becomes null and the
            // later delete(mSourceFile) calls do nothing.
            mSourceFile = mTmpFile;
            mTmpFile = createTmpFile();
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(imageUri, "image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra("crop", "true");
            // Together these ask for a 1:1 selection scaled to 400x400, written to a file rather
            // than returned inline as a bitmap.
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 400);
            intent.putExtra("outputY", 400);
            intent.putExtra("scale", true);
            intent.putExtra("return-data", false);
            // The crop output goes to the new temp file. On success, the result handler passes
            // that file's absolute path to the callback.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTmpFile));
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("noFaceDetection", true); // no face detection

            TuilFragment.startActivityForResult(intent, REQUEST_CODE_CROP);
        } catch (IOException e) {
            e.printStackTrace();
            // Creating the crop output file failed, so the camera photo kept in mSourceFile is
            // removed before failure is reported.
            delete(mSourceFile);
            failCallback();
        }
    }


    /**
     * Failure is reported only if a callback is set, then everything is torn down. Because
     * destroy() nulls the callback, a second failure after teardown is not reported.
     */
    private void failCallback() {
        if (callBackWeakReference != null) {
            callBackWeakReference.fail();
        }
        destroy();
    }

    private void successCallback(String path) {
        if (callBackWeakReference != null)
            callBackWeakReference.result(path);
        else {
            Log.d(TAG, "successCallback: ");
        }
        destroy();
    }


    /**
     * The fragment is removed synchronously with commitNow, and then the weak reference is
     * cleared. After this no pick can start on this instance.
     */
    private void destroy() {
        callBackWeakReference = null;
        TuilFragment TuilFragment = tuilFragmentWeakReference.get();
        if (TuilFragment != null) {
            TuilFragment.getFragmentManager().beginTransaction().remove(TuilFragment).commitNow();
        }
        tuilFragmentWeakReference.clear();
    }

    private static final String JPEG_FILE_PREFIX = "IMG_";
    private static final String JPEG_FILE_SUFFIX = ".jpg";

    /**
     * 创建用于保存图片的文件
     */
    private File createTmpFile() throws IOException {
        // createTempFile puts a generated part between the prefix and suffix, giving names of the
        // form IMG_<generated>.jpg in the app's external cache directory.
        File tmpFile = File.createTempFile(JPEG_FILE_PREFIX, JPEG_FILE_SUFFIX, tuilFragmentWeakReference.get().getContext().getExternalCacheDir());

        return tmpFile;
    }

    /**
     * 删除单个文件
     *
     * @param file 要删除的文件的
     */
    private void delete(File file) {

        // Calls delete() again until it reports success or the file no longer exists. A null file
        // is skipped.
        while (file != null && file.exists()) {
            if (file.delete()) {// 文件删除
                file = null;
            }
        }
    }

    private TuilFragment getTuilFragment(FragmentManager fragmentManager) {
        // Any fragment already under this tag is removed first, so the fragment manager holds only
        // the fragment created below.
        final String tag = "1212";
        Fragment existedFragment = fragmentManager.findFragmentByTag(tag);
        //移除已存在的同标签 Fragment
        if (existedFragment != null) {
            existedFragment.getFragmentManager().beginTransaction().remove(existedFragment).commitNow();
        }
        Fragment fragment = new TuilFragment(new FragmentCallBack() {

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                Log.d(TAG, "onActivityResult: " + requestCode + " " + resultCode);
                // Only the three request codes are handled. Any other code leaves the state and
                // the callback untouched.
                if (requestCode == REQUEST_CODE_PICK_IMAGE) {
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        crop(data.getData());
                    } else {
                        failCallback();
                        return;
                    }
                } else if (requestCode == REQUEST_CODE_CAMERA) {
                    if (resultCode == Activity.RESULT_OK) {
                        // The camera wrote its photo to mTmpFile. A content URI for that file is
                        // made and cropped, and crop() then moves the file into mSourceFile.
                        Uri uri = FileProvider.getUriForFile(tuilFragmentWeakReference.get().getContext(),
                                tuilFragmentWeakReference.get().getContext().getPackageName() + ".fileprovider",
                                mTmpFile);
                        crop(uri);
                    } else {
                        // When the camera is cancelled or fails, its empty or partial output file
                        // is removed before failure is reported.
                        delete(mTmpFile);
                        failCallback();
                        return;
                    }
                } else if (requestCode == REQUEST_CODE_CROP) {
                    // The camera photo is no longer needed whatever the crop result. For gallery
                    // picks mSourceFile is null and this does nothing.
                    delete(mSourceFile);
                    if (resultCode == Activity.RESULT_OK) {
                        successCallback(mTmpFile.getAbsolutePath());
                    } else {
                        delete(mTmpFile);
                        failCallback();
                        return;
                    }
                }
            }

        });
        // commitNow adds the fragment synchronously, so it is already attached when the
        // constructor stores the reference.
        fragmentManager.beginTransaction().add(fragment, tag).commitNow();
        return (TuilFragment) fragment;
    }

    /**
     * result receives the absolute path of the cropped file. fail covers cancellation, no camera
     * app, a missing fragment and file-creation errors.
     */
    public interface CallBack {
        void result(String pathName);

        void fail();
    }
}
