/*
 * Draws a base circle and a round-capped arc covering progress/max of a full turn, optionally with
 * the raw progress number in the centre. Progress and max are clamped in synchronized setters that
 * redraw through postInvalidate. setPlayRound drives progress from time instead: roundRunnable,
 * posted on a main-looper handler, adds TICK to indexTime on each run and sets a proportional
 * progress. At the end it sets progress to max, clears playRound and calls completeRound.
 * Detaching cancels the pending tick but keeps playRound, so attaching again continues from the
 * same indexTime; setStopPlayRound cancels and resets to zero.
 */
package com.cyvalia.common.view.mprogress;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.cyvalia.common.R;

/**
 * 圆环进度条：灰色底环上画出进度圆弧，可选在中间显示进度数字。
 * setPlayRound可以让圆环按时间自己走完一圈（例如录音倒计时），走完后回调XCRoundProCallBack
 */
public class XCRoundProgressBar extends View {

    /**
     * 时间进度每次刷新的间隔
     */
    private static final int TICK = 100;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    private int roundColor;
    private int roundProgressColor;
    private float roundWidth;
    private int textColor;
    private float textSize;
    private boolean textIsDisplayable;

    private int max;
    private int progress;

    /**
     * Bound to the main looper, so the ticks and completeRound run on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private long indexTime = 0;
    private long totalTime = 0;
    private XCRoundProCallBack callBack;
    private boolean playRound = false;

    private final Runnable roundRunnable = new Runnable() {
        @Override
        public void run() {
            indexTime += TICK;
            // Checking before dividing means a total of 0 finishes on the first tick without
            // dividing. With total 1000 and max 100 the first run gives 10, and the run at 1000
            // finishes; a total that is not a multiple of 100 finishes at the next multiple.
            if (indexTime < totalTime) {
                // Multiplying before dividing, in long arithmetic, keeps the fraction and avoids
                // int overflow.
                setProgress((int) (getMax() * indexTime / totalTime));
                mHandler.postDelayed(this, TICK);
            } else {
                //时间走完
                playRound = false;
                setProgress(getMax());
                if (callBack != null) {
                    callBack.completeRound();
                }
            }
        }
    };

    public XCRoundProgressBar(Context context) {
        this(context, null);
    }

    public XCRoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XCRoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.XCRoundProgressBar);
        roundColor = arr.getColor(R.styleable.XCRoundProgressBar_xcRoundColor, Color.parseColor("#E5E5E5"));
        roundProgressColor = arr.getColor(R.styleable.XCRoundProgressBar_xcRoundProgressColor, Color.parseColor("#FF8400"));
        roundWidth = arr.getDimension(R.styleable.XCRoundProgressBar_xcRoundWidth, 4 * density);
        textColor = arr.getColor(R.styleable.XCRoundProgressBar_xcTextColor, Color.parseColor("#FF8400"));
        textSize = arr.getDimension(R.styleable.XCRoundProgressBar_xcTextSize, 14 * density);
        max = arr.getInteger(R.styleable.XCRoundProgressBar_xcMax, 100);
        textIsDisplayable = arr.getBoolean(R.styleable.XCRoundProgressBar_xcTextIsDisplayable, false);
        arr.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centreX = getWidth() / 2f;
        float centreY = getHeight() / 2f;
        // Inset by half the stroke width so the ring stays inside the view's shorter side.
        float radius = Math.min(centreX, centreY) - roundWidth / 2;

        //底环
        paint.setColor(roundColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(roundWidth);
        paint.setStrokeCap(Paint.Cap.BUTT);
        canvas.drawCircle(centreX, centreY, radius, paint);

        //进度圆弧，从12点钟方向顺时针
        paint.setColor(roundProgressColor);
        // Round caps extend past each end of the arc by half the stroke width; the base ring is a
        // closed circle and uses BUTT.
        paint.setStrokeCap(Paint.Cap.ROUND);
        oval.set(centreX - radius, centreY - radius, centreX + radius, centreY + radius);
        int m = getMax();
        // The guard on m skips the division when max is 0, which setMax allows.
        if (m > 0 && progress > 0) {
            canvas.drawArc(oval, -90, 360f * progress / m, false, paint);
        }

        //中间的进度数字
        if (textIsDisplayable) {
            // The paint is shared, so stroke settings are cleared before the text is filled; the
            // next onDraw sets them again at the top.
            paint.setStrokeWidth(0);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(textColor);
            paint.setTextSize(textSize);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setTextAlign(Paint.Align.CENTER);
            // Shows the raw progress, which reads as a percentage only when max is 100.
            String text = String.valueOf(progress);
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Puts the middle of the ascent–descent box on the centre: with ascent -40 and descent
            // 10 the baseline is centreY + 15.
            canvas.drawText(text, centreX, centreY - (fm.ascent + fm.descent) / 2, paint);
        }
    }

    public synchronized int getMax() {
        return max;
    }

    public synchronized void setMax(int max) {
        if (max < 0) {
            max = 0;
        }
        this.max = max;
        // Lowering max also pulls progress down, so max 50 with progress 80 leaves progress at 50.
        if (progress > max) {
            progress = max;
        }
        postInvalidate();
    }

    public synchronized int getProgress() {
        return progress;
    }

    /**
     * 设置进度，可以在非UI线程调用
     */
    public synchronized void setProgress(int progress) {
        if (progress < 0) {
            progress = 0;
        }
        // Clamped against the current max, so the order of setMax and setProgress calls matters.
        if (progress > max) {
            progress = max;
        }
        this.progress = progress;
        postInvalidate();
    }

    /**
     * 按时间走进度：total毫秒后走完一圈
     */
    public void setPlayRound(int total) {
        // Removing first keeps repeated calls from stacking two runnables; the first tick comes
        // TICK ms after progress is reset to 0.
        mHandler.removeCallbacks(roundRunnable);
        indexTime = 0;
        totalTime = total;
        playRound = true;
        setProgress(0);
        mHandler.postDelayed(roundRunnable, TICK);
    }

    /**
     * 是否正在按时间走进度
     */
    public boolean isPlayRound() {
        return playRound;
    }

    /**
     * 停止时间进度并清零
     */
    public void setStopPlayRound() {
        mHandler.removeCallbacks(roundRunnable);
        playRound = false;
        setProgress(0);
    }

    public void setXCRoundProCallBackListener(XCRoundProCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes a timed round that was cut short by a detach, keeping the elapsed indexTime.
        if (playRound) {
            mHandler.removeCallbacks(roundRunnable);
            mHandler.postDelayed(roundRunnable, TICK);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mHandler.removeCallbacks(roundRunnable);
    }

    public interface XCRoundProCallBack {
        void completeRound();
    }
}
