// Stand-in for cn.bingoogolapple.qrcode.zxing.ZXingView (BGAQRCode-Android 1.3, not served by any registry
// here): the QRCodeView that decodes with ZXing (see QRCodeView for what the preview does).
package cn.bingoogolapple.qrcode.zxing;

import android.content.Context;
import android.util.AttributeSet;

import cn.bingoogolapple.qrcode.core.QRCodeView;

public class ZXingView extends QRCodeView {
    public ZXingView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ZXingView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    @Override
    protected String decodePicture(String picturePath) {
        return QRCodeDecoder.syncDecodeQRCode(picturePath);
    }
}
