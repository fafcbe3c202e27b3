/*
 * Shows a QR code that encodes the signed-in user's email. onCreate builds an Observable that
 * fetches the user profile, emits a tagged string, and maps it to a bitmap about 260dp square. The
 * bitmap is then set on imageView on the main thread. imageView is looked up in refreshUI and must
 * be assigned before the bitmap arrives. The subscription lives in a CompositeDisposable that
 * onDestroy clears.
 */
package com.dravitra.larkapp.me;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import com.android.volley.Response;
import com.aylanetworks.aylasdk.AylaUser;
import com.aylanetworks.aylasdk.error.AylaError;
import com.aylanetworks.aylasdk.error.ErrorListener;
import com.blankj.utilcode.util.SizeUtils;
import com.peltebex.larksdkcommon.DefaultErrorConsumer;
import com.peltebex.larksdkcommon.session.LarkSessionManager;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.BaseActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class MyQrcodeActivity extends BaseActivity {

    private ImageView imageView;
    /**
     * clear() disposes the members but leaves the container usable.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing here stops a fetch or encode still in flight from calling setImageBitmap on a
        // destroyed screen.
        mCompositeDisposable.clear();
    }

    @Override
    protected void initDefault() {

    }

    @Override
    protected void refreshUI() {
        super.refreshUI();
        imageView = findViewById(R.id.my_qrcode_iv);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_qrcode;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Emits at most one value: one string then completion on success, or the AylaError on
        // failure.
        Disposable disposable = Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter)
                    throws Exception {
                LarkSessionManager.getAylaSessionManager().fetchUserProfile(new Response.Listener<AylaUser>() {
                    @Override
                    public void onResponse(AylaUser response) {
                        // For an email E the payload is "Lark_ShareUser:" followed by E and then
                        // "##".
                        emitter.onNext("Lark_ShareUser:" + response.getEmail() + "##");
                        emitter.onComplete();
                    }
                }, new ErrorListener(){
                    @Override
                    public void onErrorResponse(AylaError error) {
                        emitter.onError(error);
                    }
                });
            }
        }).map(new Function<String, Bitmap>() {
            @Override
            public Bitmap apply(String time) throws Exception {
                Log.d("mail====",time);
                // Runs on whatever thread delivers the profile; dp2px turns 260 dp into pixels, so
                // a density of 3.0 gives about 780 px per side.
                return QRCodeEncoder.syncEncodeQRCode(time, SizeUtils.dp2px(260));
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Bitmap>() {
                    @Override
                    public void accept(Bitmap bitmap) throws Exception {
                        // observeOn(mainThread) makes this view update happen on the UI thread.
                        imageView.setImageBitmap(bitmap);
                    }
                }, new DefaultErrorConsumer());
        // Kept so onDestroy can dispose it; DefaultErrorConsumer receives any fetch or encode
        // error.
        mCompositeDisposable.add(disposable);
    }
}
