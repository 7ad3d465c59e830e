package ashy.earl.widget_qr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.oned.Code128Writer;

/**
 * Draws the text given to setEncodeContent as a Code 128 bar code (zxing's Code128Writer), black
 * bars on white stretched over the whole view. No content, or text Code 128 cannot hold, draws
 * nothing.
 */
public class EarlOneDView extends View {
    private static final String TAG = "EarlOneDView";
    private final Paint mPaint = new Paint();
    private final Rect mDst = new Rect();
    private String mContent;
    private Bitmap mCode;

    public EarlOneDView(Context context) {
        this(context, null);
    }

    public EarlOneDView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EarlOneDView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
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
                // Width 0 gives one column per module and height 1, with the standard quiet zone.
                mCode = EarlQRView.toBitmap(new Code128Writer().encode(content, BarcodeFormat.CODE_128, 0, 0));
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "setEncodeContent: cannot encode " + content, e);
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mCode == null) {
            return;
        }
        mDst.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());
        if (mDst.isEmpty()) {
            return;
        }
        canvas.drawBitmap(mCode, null, mDst, mPaint);
    }
}
