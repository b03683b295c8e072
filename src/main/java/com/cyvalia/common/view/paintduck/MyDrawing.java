/*
 * A finger-drawing view that paints strokes into an off-screen ARGB_4444 bitmap, which onDraw
 * copies to the screen. Each gesture builds a smoothed Path that is painted into the buffer on
 * every move. On touch up, copies of the path and paint go into mDrawingList, so undo and redo
 * rebuild the buffer by replaying that list, and undone strokes wait in mRemovedList. Eraser mode
 * uses the same steps with a CLEAR transfer mode. An optional PathInfo gets each stroke's start,
 * move and end points, and the Callback hears of every change to undo/redo state.
 */
package com.cyvalia.common.view.paintduck;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.os.Build;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.stetho.common.LogUtil;
import com.cyvalia.common.R;
import com.cyvalia.common.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MyDrawing extends View{
	private Context context;
	/**
	 * 缓存笔数
	 */
	private static final int MAX_CACHE_STEP = 30;
	/**
	 * Holds every painted stroke; onDraw only copies this bitmap, so anything not painted here is
	 * not shown.
	 */
	private Bitmap mBufferBitmap;
	private Canvas mBufferCanvas;
	private Mode mMode;
	private Path mPath;
	private Paint mPaint;
	private List<PathAndPaint> mPaths;
	/**
	 * Undo and redo stacks; both stay null until the first saved stroke or first undo, so every
	 * reader checks for null.
	 */
	private List<DrawingInfo> mDrawingList, mRemovedList;
	private Xfermode mXferModeDraw, mXferModeClear, mXferModeIn;
	private int mPenAlpha = 255;
	private Path nPath;
	/**
	 * Corner radius in dp for the buffer clip; it is read only when initBuffer creates the buffer,
	 * so it must be set before the first stroke.
	 */
	private int roundAngl = 0;
	private Callback mCallback;
	private SaveCallback saveCallback;
	private Bitmap result;
	/**
	 * Draw-mode color, kept so leaving eraser mode (which turns the paint white) can restore it.
	 */
	private int paintColor;
	private PathInfo mPathInfo;
	public void setCanvasAngel(int mAngel) {
		roundAngl = mAngel;
	}

	public void setCallback(Callback callback) {
		mCallback = callback;
	}

	public void setSaveCallback(SaveCallback mSaveCallback) {
		saveCallback = mSaveCallback;
	}

	private abstract static class DrawingInfo {
		abstract void draw(Canvas canvas);

		Paint paint;
		/**
		 * Color recorded when the stroke was saved; DrawHistory writes it back into paint before
		 * replaying.
		 */
		int color;
	}

	private static class PathDrawingInfo extends DrawingInfo {
		Path path;

		@Override
		void draw(Canvas canvas) {
			canvas.drawPath(path, paint);

		}
	}

	/**
	 * Previous touch point, used as the control point of the next curve segment.
	 */
	private float mLastX, mLastY;

	public enum Mode {
		DRAW, ERASER
	}

	public MyDrawing(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
        init();
	}

	public MyDrawing(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
        init();
	}

	public MyDrawing(Context context) {
		super(context);
		this.context = context;
		init();
	}

    /**
     * Default pen: round caps and joins, 3 dp wide, SRC mode. Eraser width is 30 dp. The drawing
     * cache is enabled so buildBitmap can copy the view.
     */
    private void init() {
        setDrawingCacheEnabled(true);
		mMode = Mode.DRAW;
		mPaint = new Paint(Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setFilterBitmap(true);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);

		DRAW_SIZE = DimenUtils.dp2pxInt(3);
		ERASER_SIZE = DimenUtils.dp2pxInt(30);
		mPaint.setStrokeWidth(DRAW_SIZE);
		paintColor = Color.parseColor("#d50f09");
		mPaint.setColor( paintColor);
		// SRC replaces buffer pixels under the stroke; CLEAR sets them to transparent and is what
		// the eraser uses.
		mXferModeDraw = new PorterDuffXfermode(PorterDuff.Mode.SRC);
		mXferModeClear = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
		mXferModeIn = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
		mPaint.setXfermode(mXferModeDraw);
    }

	/**
	 * Decodes the drawable on every call and paints it at the origin in SRC mode. It also leaves
	 * mPaint in SRC mode.
	 */
	private void drawBitmap(Canvas canvas) {
		Bitmap mBlackingImage = BitmapFactory.decodeResource(getResources(),
				R.drawable.song_play_img_in);
		mPaint.setXfermode(mXferModeDraw);// 设置在两个图像相交时出现交集部分的处理方法
		canvas.drawBitmap(mBlackingImage, 0, 0, mPaint);
    }

    private Canvas mCanvas;

	/**
	 * Sizes the buffer to the current view size, so it must run after layout; a zero width or
	 * height makes createBitmap throw. On API 21+ the buffer canvas is clipped to a rounded
	 * rectangle, e.g. roundAngl 10 at density 2 gives a 20 px corner radius, and nothing is
	 * painted outside it.
	 */
	private void initBuffer() {
		mBufferBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
				Bitmap.Config.ARGB_4444);
		mBufferCanvas = new Canvas(mBufferBitmap);
		mBufferCanvas.setBitmap(mBufferBitmap);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int mDrawW = getWidth();
            int mDrawH = getHeight();
            int mDrawAx = 0;
            int mDrawAy = 0;
            int angle = DimenUtils.dp2pxInt(roundAngl);//圆角的效果，自己定义
            nPath = new Path();
            nPath.addRoundRect(mDrawAx, mDrawAy, mDrawW, mDrawH, angle, angle, Path.Direction.CCW);
            mBufferCanvas.clipPath(nPath);
        }

		mPaint.setColor(paintColor);

	}

	public Mode getMode() {
		return mMode;
	}

	/**
	 * Does nothing when the mode is unchanged. Eraser mode switches to CLEAR and the eraser width;
	 * CLEAR zeroes pixels whatever the source color, so the white color is not visible.
	 */
	public void setMode(Mode mode) {
		if (mode != mMode) {
            mMode = mode;
            if (mode == Mode.DRAW) {
                mPaint.setXfermode(mXferModeDraw);// 设置在两个图像相交时出现交集部分的处理方法
                mPaint.setStrokeWidth(DRAW_SIZE);
                mPaint.setColor(paintColor);
            } else {
                mPaint.setXfermode(mXferModeClear);
                mPaint.setStrokeWidth(ERASER_SIZE);
                mPaint.setColor(Color.WHITE);
                mCanEraser = isDrawLine();
            }
        }
	}

	private int DRAW_SIZE;
	//EraserSize
	private int ERASER_SIZE;
	// 画布上没有可擦除的笔迹时为false
	private boolean mCanEraser;

    /**
     * Applied only on the next switch into eraser mode, because the paint width is not changed
     * here.
     */
    public void setEraserSize(int size) {
        ERASER_SIZE = size;
    }

	/**
	 * Width in pixels; it reaches the paint at once only in DRAW mode, otherwise on the next
	 * switch to DRAW.
	 */
	public void setPenRawSize(int size) {
        DRAW_SIZE = size;
        if (mMode == Mode.DRAW) {
            mPaint.setStrokeWidth(DRAW_SIZE);
        }
	}

	/**
	 * setColor replaces the whole ARGB value, so it also overrides any alpha set through
	 * setPenAlpha.
	 */
	public void setPenColor(int color) {
		paintColor = color;
		mPaint.setColor(color);
	}

	/**
	 * Rebuilds the buffer by clearing it and replaying every kept stroke in order. This is how
	 * undo and redo take effect, since painted or erased pixels cannot be subtracted. Does nothing
	 * before the buffer exists.
	 */
	private void reDraw() {
		if (mDrawingList != null && mBufferBitmap != null) {
			mBufferBitmap.eraseColor(Color.TRANSPARENT);
			for (DrawingInfo di : mDrawingList) {
				di.draw(mBufferCanvas);
			}
			invalidate();
        }
    }

    /**
     * Same replay as reDraw, but each stroke first gets back the color recorded when it was saved.
     */
    private void DrawHistory() {
        if (mDrawingList != null && mBufferBitmap != null) {
            mBufferBitmap.eraseColor(Color.TRANSPARENT);
            for (DrawingInfo di : mDrawingList) {
                di.paint.setColor(di.color);
                di.draw(mBufferCanvas);
            }
            invalidate();
        }
    }

	public int getPenColor() {
		return mPaint.getColor();
	}

	public int getPenSize() {
		return DRAW_SIZE;
	}

	public int getEraserSize() {
		return ERASER_SIZE;
	}

	// 判断是否画布上是否有字迹
	public boolean isDrawLine() {
		if (mDrawingList == null) {
			return false;
		} else
			return mDrawingList.size() != 0;
	}

	public void setPenAlpha(int alpha) {
		mPenAlpha = alpha;
		if (mMode == Mode.DRAW) {
			mPaint.setAlpha(alpha);
		}
	}

	public int getPenAlpha() {
		return mPenAlpha;
	}

	public boolean canRedo() {
		return mRemovedList == null ? false : mRemovedList.size() > 0;

	}

	public boolean canUndo() {
		return mDrawingList == null ? false : mDrawingList.size() > 0;
	}

	/**
	 * Moves the most recently undone stroke back onto the drawing list and replays. mDrawingList
	 * is non-null here because a stroke can only reach mRemovedList through undo.
	 */
	public void redo() {
		int size = mRemovedList == null ? 0 : mRemovedList.size();
        if (size > 0) {
            DrawingInfo di = mRemovedList.remove(size - 1);
            mDrawingList.add(di);

            mCanEraser = true;
            reDraw();
            if (mCallback != null) {
				mCallback.onUndoRedoStatusChanged();
            }
        }
    }

	/**
	 * Moves the last stroke onto the removed list and replays the rest. Removing the only
	 * remaining stroke clears mCanEraser, so the eraser stops working on an empty canvas.
	 */
	public void undo() {

		int size = mDrawingList == null ? 0 : mDrawingList.size();
        if (size > 0) {
            DrawingInfo di = mDrawingList.remove(size - 1);
			if (mRemovedList == null) {
				mRemovedList = new ArrayList<DrawingInfo>(MAX_CACHE_STEP);
			}
            if (size == 1) {
				mCanEraser = false;
			}
			mRemovedList.add(di);
			reDraw();
			if (mCallback != null) {
				mCallback.onUndoRedoStatusChanged();
			}
		}
	}

	/**
	 * Empties both stacks and the buffer; returns early, leaving the lists untouched, if no buffer
	 * was created yet.
	 */
	public void clear(boolean off) {
        if (mBufferBitmap == null) {
            return;
        }
        if (mDrawingList != null) {
			mDrawingList.clear();
		}
		if (mRemovedList != null) {
			mRemovedList.clear();
		}
		mCanEraser = false;
		mBufferBitmap.eraseColor(Color.TRANSPARENT);
		invalidate();
		if (mCallback != null) {
			mCallback.onUndoRedoStatusChanged();
		}
	}

	/**
	 * Same as clear, and when off is true it also passes filePath to PathInfo.clean, so mPathInfo
	 * must then be set.
	 */
	public void clearOnLine(String filePath,boolean off) {
		if (mBufferBitmap == null) {
			return;
		}
		if (mDrawingList != null) {
			mDrawingList.clear();
		}
		if (mRemovedList != null) {
			mRemovedList.clear();
		}
		mCanEraser = false;
		mBufferBitmap.eraseColor(Color.TRANSPARENT);
		if(off){
			mPathInfo.clean(filePath);
		}
		invalidate();
		if (mCallback != null) {
			mCallback.onUndoRedoStatusChanged();
		}
	}

	public void saveOnLine(String filePath,boolean off) {
		invalidate();
	}

	/**
	 * Copies the view's drawing cache, then destroys the cache so the next call captures a fresh
	 * rendering. The copy is also kept in result.
	 */
	public Bitmap buildBitmap() {
		result = Bitmap.createBitmap(getDrawingCache());
		destroyDrawingCache();
		return result;
	}

	// 保存画笔点
	private void saveDrawingPath() {
		// Copies the path and the paint because mPath is reset on touch up and mPaint keeps
		// changing. When the list is full, entry 0 is dropped first, so the 31st stroke removes
		// the first.
		if (mDrawingList == null) {
			mDrawingList = new ArrayList<DrawingInfo>(MAX_CACHE_STEP);
		} else if (mDrawingList.size() == MAX_CACHE_STEP) {
			mDrawingList.remove(0);
		}
		Path path = new Path(mPath);
		Paint paint = new Paint(mPaint);
		PathDrawingInfo di = new PathDrawingInfo();
		di.path = path;
		di.paint = paint;
		di.color = paintColor;

		mDrawingList.add(di);
		mCanEraser = true;
		if (mCallback != null) {
			mCallback.onUndoRedoStatusChanged();
		}
	}

	/**
	 * 保存一张图片
	 * 
	 * @param mBm
	 * @param name
	 */
	public String SaveMyDraw(Bitmap mBm, String name) {
		if (mBm == null) {
			ToastUtil.showToast("保存失败！");
			return null;
		}

		String savePath = "";
		File filePath = null;
		File file = null;
		try {
			filePath = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			savePath = filePath.getAbsolutePath()
					+ "/student_onlinelesson/teacherpaint_save"
					+ File.separator;
			filePath = new File(savePath);
			if (!filePath.exists()) {
				filePath.mkdirs();// 创建文件夹
			}
			file = new File(savePath + name + ".png");
			if (!file.exists()) {
				file.createNewFile();
			}
			FileOutputStream out = new FileOutputStream(file);
			try {
				mBm.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return file.getAbsolutePath();
	}

	/**
	 * Resets the canvas and takes pathInfo as the stroke recorder; the list from transfer becomes
	 * mPaths, and each finished stroke is appended to it.
	 */
	public void setBlankData(PathInfo PathInfo) {
		clear(false);
		mPathInfo = PathInfo;
		mPaths = PathInfo.transfer();
 }

	/**
	 * Loads saved strokes: after clearing, each PathAndPaint becomes a drawing-list entry that
	 * shares its Path and Paint objects. The buffer is created if needed, through initBuffer and
	 * its view-size rule, and all strokes are then replayed.
	 */
	public void setSaveHistory(PathInfo PathInfo) {
		clear(false);
		mPathInfo = PathInfo;
		mPaths = PathInfo.transfer();
		if (mDrawingList == null) {
			mDrawingList = new ArrayList<DrawingInfo>(MAX_CACHE_STEP);
		} else if (mDrawingList.size() == MAX_CACHE_STEP) {
			mDrawingList.remove(0);
		}
		for (PathAndPaint path : mPaths) {
			PathDrawingInfo di = new PathDrawingInfo();
			di.path = path.getPath();
			di.paint = path.getPaint();
			di.color = path.getPaint().getColor();
			mDrawingList.add(di);
		}
		if (mBufferBitmap == null) {
			initBuffer();
		}
		if (mDrawingList != null && mBufferBitmap != null) {
			mBufferBitmap.eraseColor(Color.TRANSPARENT);
			for (DrawingInfo di : mDrawingList) {
				di.draw(mBufferCanvas);
			}
			invalidate();
		}
	}

	public interface SaveCallback {
		public void onSuccess();
	}

	public interface Callback {
		public void onUndoRedoStatusChanged();
	}

	@Override
    protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
        // Only copies the buffer; the stroke in progress is already there because ACTION_MOVE
        // paints it.
        LogUtil.e("MyDrawingInfo", "执行画图+++++++");
        if (mBufferBitmap != null) {
            LogUtil.e("MyDrawingInfo", "执行画图" + mBufferBitmap.toString());
            canvas.drawBitmap(mBufferBitmap, 0, 0, null);
        }
	}

	/**
	 * A disabled view ignores touches; otherwise every event is consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

        if (!isEnabled()) {
			return false;
		}
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		float x = event.getX();
		float y = event.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			mLastX = x;
			mLastY = y;
			// mPath is created once and reused; ACTION_UP copies it and then resets it.
			if (mPath == null) {
				mPath = new Path();
			}
			mPath.moveTo(x, y);
			
			// start to record touch of line
			if(null !=mPathInfo)mPathInfo.lineStart(x,y);
			
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			// Smooths the line: the last point is the control point and the midpoint to the new
			// point is the end. Last (0,0), new (10,20) gives a curve ending at (5,10).
			mPath.quadTo(mLastX, mLastY, (x + mLastX) / 2, (y + mLastY) / 2);
			// The buffer is created lazily on the first move, when the view already has its size.
			if (mBufferBitmap == null) {
				initBuffer();
			}
			// 判断是橡皮但是没画正常笔，无法使用橡皮，返回
			if (mMode == Mode.ERASER && !mCanEraser) {
				return true;
			}
			// Repaints the whole path so far into the buffer on each move, not just the new
			// segment.
			mBufferCanvas.drawPath(mPath, mPaint);
			// record move point of line
			if(null !=mPathInfo)mPathInfo.lineMove(x, y);
			
			invalidate();
			mLastX = x;
			mLastY = y;
			break;
		}
		case MotionEvent.ACTION_UP: {
			// An eraser gesture is saved only when erasing was allowed, so replay holds no stroke
			// that was skipped while moving.
			if (mMode == Mode.DRAW || mCanEraser) {
				// record finish
				if(null !=mPathInfo)mPathInfo.lineEnd(x, y,mPaint.getColor(),(int)mPaint.getStrokeWidth());
				// Copies path and paint because both live objects are reused for the next stroke.
				if(null != mPaths)mPaths.add(new PathAndPaint(new Path(mPath), new Paint(mPaint)));				
				saveDrawingPath();
			}
			mPath.reset();
			break;
		}
		default:
			break;
		}

		return true;
	}
}
