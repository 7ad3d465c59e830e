package ashy.earl.widget_qr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/**
 * Draws the text given to setEncodeContent as a QR code (zxing's QRCodeWriter), black modules on
 * white, scaled to the largest square that fits the view and centred. No content draws nothing.
 */
public class EarlQRView extends View {
    private static final String TAG = "EarlQRView";
    private final Paint mPaint = new Paint();
    private final Rect mDst = new Rect();
    private String mContent;
    private Bitmap mCode;

    public EarlQRView(Context context) {
        this(context, null);
    }

    public EarlQRView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EarlQRView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Modules stay sharp when scaled up.
        mPaint.setFilterBitmap(false);
    }

    /**
     * Encodes content and redraws; the text is also the view's content description.
     */
    public void setEncodeContent(String content) {
        if (TextUtils.equals(content, mContent)) {
            return;
        }
        mContent = content;
        setContentDescription(content);
        mCode = null;
        if (!TextUtils.isEmpty(content)) {
            try {
                Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
                hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
                hints.put(EncodeHintType.MARGIN, 1);
                mCode = toBitmap(new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 0, 0, hints));
            } catch (WriterException | IllegalArgumentException e) {
                Log.w(TAG, "setEncodeContent: cannot encode " + content, e);
            }
        }
        invalidate();
    }

    /**
     * One pixel per module: black where the matrix is set, else white.
     */
    static Bitmap toBitmap(BitMatrix matrix) {
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mCode == null) {
            return;
        }
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int width = getWidth() - left - getPaddingRight();
        int height = getHeight() - top - getPaddingBottom();
        int side = Math.min(width, height);
        if (side <= 0) {
            return;
        }
        // A whole number of pixels per module where the view is large enough.
        int modules = mCode.getWidth();
        if (side >= modules) {
            side = side / modules * modules;
        }
        left += (width - side) / 2;
        top += (height - side) / 2;
        mDst.set(left, top, left + side, top + side);
        canvas.drawBitmap(mCode, null, mDst, mPaint);
    }
}
