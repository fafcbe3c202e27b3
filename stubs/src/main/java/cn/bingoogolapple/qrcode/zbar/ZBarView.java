// Stands in for BGAQRCode's ZBar scanner view (cn.bingoogolapple:bga-zbar), which no registry
// serves: the same QRCodeView, decoding camera frames through the served ZXing view of bga-zxing.
package cn.bingoogolapple.qrcode.zbar;

import android.content.Context;
import android.util.AttributeSet;

import cn.bingoogolapple.qrcode.zxing.ZXingView;

public class ZBarView extends ZXingView {
    public ZBarView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
