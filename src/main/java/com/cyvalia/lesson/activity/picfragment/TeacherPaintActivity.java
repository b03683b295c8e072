/*
 * A drawing screen where the user paints over the pages of a template, each page being a
 * background image with a transparent overlay, chooses one of twelve pen colors, erases, undoes
 * and redoes, saves the picture and shares it to WeChat. initView calls setData, which reads the
 * template held in queryTemplateOut and builds one history key and one loaded PathInfo per page;
 * the first page is shown only after the drawing view's first layout. setPage swaps images, the
 * audio button and the stroke history, while pageIndex ties the page list, the key list and the
 * history list together. Each time the drawing view calls back, the current page's history is
 * saved, and nHandler polls audio progress for the ring.
 */
package com.cyvalia.lesson.activity.picfragment;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.cyvalia.api.entity.classbean.CorporationInfo;
import com.cyvalia.api.entity.game.ShowSchoolInfo;
import com.cyvalia.api.entity.login.StudentInfo;
import com.cyvalia.api.entity.online.TemplateOutList;
import com.cyvalia.common.app.ConfigApplication;
import com.cyvalia.common.dialog.CommomDialogSave;
import com.cyvalia.common.dialog.CommomDialogText;
import com.cyvalia.common.lepBase.BaseUploadActivity;
import com.cyvalia.common.lepRequest.common.lelConsts;
import com.cyvalia.common.lepRequest.request.lelCommonRequest;
import com.cyvalia.common.tool.audio.AudioPlayCommon;
import com.cyvalia.common.tool.audio.AudioPlayInterface;
import com.cyvalia.common.tool.game.GameCommon;
import com.cyvalia.common.tool.game.ImgTransUtil;
import com.cyvalia.common.util.AppUtils;
import com.cyvalia.common.util.StringTUtils;
import com.cyvalia.common.util.ToastLepUtils;
import com.cyvalia.common.view.mprogress.RoundPro;
import com.cyvalia.common.view.paintduck.DimenUtils;
import com.cyvalia.common.view.paintduck.MyDrawing;
import com.cyvalia.common.view.paintduck.PathInfo;
import com.cyvalia.lesson.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Single click listener for the toolbar buttons and all twelve pen swatches, dispatched by view id
 * in onClick.
 */
public class TeacherPaintActivity extends BaseUploadActivity implements View.OnClickListener {
	private Context context;
	MyDrawing handwrite;
	ImageView ivBackPic, ivSave, ivEraser, ivDelete, ivPreview, ivIEBack, ivPaintNext, ivPreviewPaint;
	ImageView ivPicOne, ivPicTwo, ivPicThree, ivPicFour, ivPicFive, ivPicSix, ivPicSeven, ivPicEight, ivPicNine, ivPicTen, ivPicElen, ivPicTwele;
	RelativeLayout rlContent;
	RelativeLayout rlCommonShowWechartBg, rlDrawbleShow, rlStell, rlPlayContent;
	TextView tvGameCommonShowWC, tvPageNum, tvTexcherPaintTitle;
	LinearLayout llCommonShowshareFriend, llCommonShowshareAll, llCommonShowshareFb, llCommonShowSaveAll;
	LottieAnimationView lavLong;
	ProgressBar proBar;
	SeekBar seekbar;
	ImageView ivDrawImgBg, ivDrawImgTransp;
	RoundPro rpProgressPlayRecord;
	ImageView ivRecord;
	View shade1, shade2;

	/**
	 * Pen swatches in the same order as the indexes passed to showPen; the selected swatch sits at
	 * translationY 0 and the others are pushed 10dp down.
	 */
	private List<ImageView> imgPens;
	/**
	 * -1 means no swatch is raised, as after choosing the eraser or confirming a share; showPen
	 * then raises even the last index used.
	 */
	private int penIndex = -1;
	/**
	 * Template status; the value 2 makes setData report the template as read.
	 */
	private int stuas;
	/**
	 * Page now shown; it indexes outList, mPathInfoPaths and mPathInfos, which setData fills in
	 * the same order.
	 */
	private int pageIndex = 0;
	// 音频播放
	private lelCommonRequest commonRequest;
	private AudioPlayCommon common;

	private List<TemplateOutList> outList;
	private String saveKey;
	/**
	 * Stroke history per page, loaded from and saved to files under pathGui named "." plus the
	 * matching entry of mPathInfoPaths.
	 */
	private List<PathInfo> mPathInfos;
	private List<String> mPathInfoPaths;
	/**
	 * Image returned by the save dialog on confirm; sharePicture sends it and does nothing while
	 * it is null.
	 */
	private Bitmap bitmap;
	private String pathGui;
	private GameCommon gameCommon;
	// 微信
	private IWXAPI api;

	private StudentInfo info;
	private CorporationInfo corporationInfo;
	private ShowSchoolInfo mShowSchoolInfo;
	private SharedPreferences preferences;
	/**
	 * Audio of the current page, set by setPage and played when rlPlayContent is tapped.
	 */
	private String audioUrlStr;

	@Override
	public int onBindLayout() {
		return R.layout.activity_teaching_paint;
	}

	@Override
	public void initView() {
		context = this;
		ivIEBack = findViewById(R.id.ivIEBack);
		rlContent = findViewById(R.id.rlContent);
		handwrite = findViewById(R.id.handwrite);
		ivBackPic = findViewById(R.id.ivBackPic);
		ivPreview = findViewById(R.id.ivPreview);
		ivEraser = findViewById(R.id.ivEraser);
		ivDelete = findViewById(R.id.ivDelete);
		ivSave = findViewById(R.id.ivSave);
		ivPicOne = findViewById(R.id.ivPicOne);
		ivPicTwo = findViewById(R.id.ivPicTwo);
		ivPicThree = findViewById(R.id.ivPicThree);
		ivPicFour = findViewById(R.id.ivPicFour);
		ivPicFive = findViewById(R.id.ivPicFive);
		ivPicSix = findViewById(R.id.ivPicSix);
		ivPicSeven = findViewById(R.id.ivPicSeven);
		ivPicEight = findViewById(R.id.ivPicEight);
		ivPicNine = findViewById(R.id.ivPicNine);
		ivPicTen = findViewById(R.id.ivPicTen);
		ivPicElen = findViewById(R.id.ivPicElen);
		ivPicTwele = findViewById(R.id.ivPicTwele);
		lavLong = findViewById(R.id.lavLong);
		proBar = findViewById(R.id.proBar);
		seekbar = findViewById(R.id.seekbar);
		ivDrawImgBg = findViewById(R.id.ivDrawImgBg);
		ivDrawImgTransp = findViewById(R.id.ivDrawImgTransp);
		tvTexcherPaintTitle = findViewById(R.id.tvTexcherPaintTitle);
		rlDrawbleShow = findViewById(R.id.rlDrawbleShow);
		tvGameCommonShowWC = findViewById(R.id.tvGameCommonShowWC);
		rlCommonShowWechartBg = findViewById(R.id.rlCommonShowWechartBg);
		rlStell = findViewById(R.id.rlStell);

		ivPreviewPaint = findViewById(R.id.ivPreviewPaint);
		ivPaintNext = findViewById(R.id.ivPaintNext);
		tvPageNum = findViewById(R.id.tvPageNum);

		rpProgressPlayRecord = findViewById(R.id.rpProgressPlayRecord);
		ivRecord = findViewById(R.id.ivRecord);
		rlPlayContent = findViewById(R.id.rlPlayContent);

		// wechat
		llCommonShowshareFriend = findViewById(R.id.llCommonShowshareFriend);
		llCommonShowshareAll = findViewById(R.id.llCommonShowshareAll);
		llCommonShowshareFb = findViewById(R.id.llCommonShowshareFb);
		llCommonShowSaveAll = findViewById(R.id.llCommonShowSaveAll);
		shade1 = findViewById(R.id.shade1);
		shade2 = findViewById(R.id.shade2);

		clickAudioPermissions(() -> {
		});

		commonRequest = lelCommonRequest.getInstance();
		common = new AudioPlayCommon(context);

		// setData needs context and handwrite, so it must run after the lookups above; it also
		// schedules the first setPage.
		setData();

		preferences = getSharedPreferences("StudentUser", Context.MODE_PRIVATE);
		info = ConfigApplication.instance.getPUserInfo();
		corporationInfo = (CorporationInfo) StringTUtils.getCachePrf("corporationInformation", preferences);
		gameCommon = new GameCommon(context, commonRequest);

		ivEraser.setOnClickListener(this);
		ivSave.setOnClickListener(this);
		ivDelete.setOnClickListener(this);
		ivBackPic.setOnClickListener(this);
		ivPreview.setOnClickListener(this);

		ivPicOne.setOnClickListener(this);
		ivPicTwo.setOnClickListener(this);
		ivPicThree.setOnClickListener(this);
		ivPicFour.setOnClickListener(this);
		ivPicFive.setOnClickListener(this);
		ivPicSix.setOnClickListener(this);
		ivPicSeven.setOnClickListener(this);
		ivPicEight.setOnClickListener(this);
		ivPicNine.setOnClickListener(this);
		ivPicTen.setOnClickListener(this);
		ivPicElen.setOnClickListener(this);
		ivPicTwele.setOnClickListener(this);
		// The starting color equals swatch index 6 (ivPicSeven's color), so showPen(6) below
		// raises the swatch that matches the pen.
		handwrite.setCanvasAngel(44);
		handwrite.setPenRawSize(DimenUtils.dp2pxInt(15));
		handwrite.setPenColor(Color.parseColor("#5d539a"));

		imgPens = new ArrayList<>();
		imgPens.add(ivPicOne);
		imgPens.add(ivPicTwo);
		imgPens.add(ivPicThree);
		imgPens.add(ivPicFour);
		imgPens.add(ivPicFive);
		imgPens.add(ivPicSix);
		imgPens.add(ivPicSeven);
		imgPens.add(ivPicEight);
		imgPens.add(ivPicNine);
		imgPens.add(ivPicTen);
		imgPens.add(ivPicElen);
		imgPens.add(ivPicTwele);

		// penIndex is still -1 here, so showPen does not return early and raises the swatch.
		showPen(6);

		paintDoo();
		setListener();
	}

	@Override
	public void initData() {
	}

	@Override
	public float getSizeInDp() {
		// Screens with a 34:25 ratio use a fixed 420 dp layout width; others keep the base size.
		if (ConfigApplication.instance.is34_25Rate()) {
			return 420;
		}
		return super.getSizeInDp();
	}

	private static final int SETTING_CODE = 0x1;

	/**
	 * true sends the image to a chat session, false to the Timeline; the thumbnail is a same-size
	 * scaled copy compressed to bytes.
	 */
	private void sharePicture(boolean bool) {
		// 没有可分享的图片
		if (bitmap == null) {
			return;
		}
		WXImageObject imageObject = new WXImageObject(bitmap);
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imageObject;
		msg.thumbData = ImgTransUtil.compressBitmapToByte(Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true));
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as the transaction id of this request.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		if (bool) {
			req.scene = SendMessageToWX.Req.WXSceneSession;
		} else {
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		}
		api.sendReq(req);
	}

	/**
	 * Returns early with no template, leaving the lists null and scheduling no page.
	 */
	private void setData() {
		if (queryTemplateOut == null)
			return;
		outList = queryTemplateOut.getList();
		saveKey = queryTemplateOut.getKeyPath();
		// Histories live in a folder named by the template key under the lesson file root;
		// creatFile makes sure it exists.
		pathGui = lelConsts.ONLINELESSON_FILE(context) + saveKey + File.separator;
		StringTUtils.creatFile(pathGui);

		api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);

		mPathInfoPaths = new ArrayList<>();
		mPathInfos = new ArrayList<>();

		// With no page list, the lists exist but stay empty and no layout listener is added, so no
		// page is ever shown.
		if (outList == null)
			return;

		for (int i = 0; i < outList.size(); i++) {
			// Prefers the background image and falls back to the transparent one; this URL only
			// matters for the key in the else branch.
			String imgUrl = TextUtils.isEmpty(outList.get(i).getBgImg()) ? outList.get(i).getTranspImg() : outList.get(i).getBgImg();

			// Pages with neither image use the template code as their key; a second or later such
			// page adds its page index, so each such page reads and writes its own history file.
			if (TextUtils.isEmpty(outList.get(i).getBgImg()) && TextUtils.isEmpty(outList.get(i).getTranspImg())) {
				String key = mPathInfoPaths.contains(queryTemplateOut.getTemplateCode()) ? queryTemplateOut.getTemplateCode() + "_" + i : queryTemplateOut.getTemplateCode();
				mPathInfoPaths.add(key);
				PathInfo mPathInfo = PathInfo.load(pathGui + "." + key);
				mPathInfos.add(mPathInfo);
			} else {
				// The key is the background image's file name (the transparent image's when there
				// is no background) without folder or extension:
				// "a/b/page3.png" gives "page3", stored as "<pathGui>.page3".
				String tripedPath = imgUrl.substring(imgUrl.lastIndexOf("/") + 1, imgUrl.lastIndexOf("."));
				mPathInfoPaths.add(tripedPath);
				PathInfo mPathInfo = PathInfo.load(pathGui + "." + tripedPath);
				mPathInfos.add(mPathInfo);
			}

		}

		// Read after the loop so the report below runs only when pages were present.
		stuas = queryTemplateOut.getStaus();

		if (stuas == 2) {
			StringTUtils.ReportReadInformation(queryTemplateOut, context);
		}

		// setPage sizes the side shades from handwrite.getWidth(), which is only known after
		// layout, so the first page waits for it.
		handwrite.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				setPage(pageIndex);
				//只调用一次用完就销毁
				handwrite.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
	}

	/**
	 * Expects outList to be non-null and i to be between 0 and outList.size() - 1.
	 */
	private void setPage(int i) {
		if (outList.size() == 0)
			return;
		audioUrlStr = outList.get(i).getAudioUrl();
		if (TextUtils.isEmpty(audioUrlStr)) {
			rlPlayContent.setVisibility(View.GONE);
		} else {
			rlPlayContent.setVisibility(View.VISIBLE);
			// Stops the previous page's audio and clears the ring before the new page's audio can
			// be played.
			if (common != null) {
				common.setMediaPlayStop();
				rpProgressPlayRecord.setProgress(0);
			}
		}

		tvTexcherPaintTitle.setText(outList.get(i).getCnName() + outList.get(i).getEnName());
		// With one page both arrows are hidden; the "1/1" text is set again with the same value a
		// few lines down.
		if (outList.size() == 1) {
			tvPageNum.setText("1" + "/" + "1");
			ivPreviewPaint.setVisibility(View.GONE);
			ivPaintNext.setVisibility(View.GONE);
		} else {
			// Example with three pages: i = 0 shows only next, i = 2 only previous, i = 1 both.
			if (i == 0) {
				ivPreviewPaint.setVisibility(View.GONE);
				ivPaintNext.setVisibility(View.VISIBLE);
			} else if (i == (outList.size() - 1)) {
				ivPaintNext.setVisibility(View.GONE);
				ivPreviewPaint.setVisibility(View.VISIBLE);
			} else {
				ivPreviewPaint.setVisibility(View.VISIBLE);
				ivPaintNext.setVisibility(View.VISIBLE);
			}
		}

		// i + 1 is added as numbers before joining the text, so i = 0 with 3 pages gives "1/3".
		tvPageNum.setText(i + 1 + "/" + outList.size());

		TemplateOutList itm = outList.get(i);

		// On success the two shades get the bitmap's height and half the width left over beside
		// it; handwrite 1000px wide with an 800px image gives 100px each. Returning false lets
		// Glide still put the image into ivDrawImgBg.
		Glide.with(context.getApplicationContext()).asBitmap().load(itm.getBgImg()).listener(new RequestListener<Bitmap>() {
			@Override
			public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
				return false;
			}

			@Override
			public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
				runOnUiThread(() -> {
					int width = resource.getWidth();
					int height = resource.getHeight();

					RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) shade1.getLayoutParams();
					layoutParams1.height = height;
					layoutParams1.width = (handwrite.getWidth() - width) / 2;
					shade1.setLayoutParams(layoutParams1);

					RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) shade2.getLayoutParams();
					layoutParams2.height = height;
					layoutParams2.width = (handwrite.getWidth() - width) / 2;
					shade2.setLayoutParams(layoutParams2);
					Log.e("aaa", height + "," + width + "," + rlDrawbleShow.getHeight() + "," + rlDrawbleShow.getWidth());
					Log.e("aaa", (handwrite.getWidth() - width) / 2 + ",");
				});
				return false;
			}
		}).into(ivDrawImgBg);

		// The overlay image is drawn above the background and cached on disk for both source and
		// transformed data.
		Glide.with(context.getApplicationContext()).load(itm.getTranspImg()).diskCacheStrategy(DiskCacheStrategy.ALL).into(ivDrawImgTransp);

		// A page with saved strokes restores them into the view; a page with none gets its empty
		// PathInfo, so new strokes go into that page's own history.
		if (mPathInfoPaths.size() > 0) {
			PathInfo mPathInfo = mPathInfos.get(i);
			if (mPathInfo.transfer().size() != 0) {
				handwrite.setSaveHistory(mPathInfo);
			} else {
				handwrite.setBlankData(mPathInfo);
			}
		}
	}

	private void setListener() {
		// Plays the page's audio with onTouch true, which starts the progress ring once playback
		// is prepared.
		rlPlayContent.setOnClickListener(view -> clickAudioPermissions(() -> {
			play(audioUrlStr, false, true);
		}));

		// 返回按钮
		ivIEBack.setOnClickListener(v -> dialogExit());

		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				proBar.setProgress(progress);
				// Integer division sets the size: progress 0 gives 4dp, 40 gives 14dp, 100 gives
				// 29dp.
				handwrite.setPenRawSize(DimenUtils.dp2pxInt(progress / 4 + 4));
			}
		});

		// Stops audio before closing the screen when the drawing view reports it has saved.
		handwrite.setSaveCallback(() -> {
			onDestoryUi();
			finish();
		});

		lavLong.setOnClickListener(view -> lavLong.playAnimation());
		// 微信关闭
		tvGameCommonShowWC.setOnClickListener(v -> rlCommonShowWechartBg.setVisibility(View.GONE));

		// shareall
		llCommonShowshareAll.setOnClickListener(v -> {
			rlCommonShowWechartBg.setVisibility(View.GONE);
			sharePicture(false);
		});

		// shareFriend
		llCommonShowshareFriend.setOnClickListener(v -> {
			rlCommonShowWechartBg.setVisibility(View.GONE);
			sharePicture(true);
		});

		// 翻页
		ivPreviewPaint.setOnClickListener(view -> {
			// Page arrows stay within 0 and outList.size() - 1; the index changes before setPage
			// reads it.
			if (pageIndex <= 0)
				return;
			setPage(--pageIndex);
		});
		ivPaintNext.setOnClickListener(view -> {
			if (pageIndex >= outList.size() - 1)
				return;
			setPage(++pageIndex);
		});

		// Each time the drawing view calls back, the current page's history is written to the same
		// file setData loaded it from, so strokes survive reopening the screen.
		handwrite.setCallback(() -> {
			String path;
			if (mPathInfoPaths.size() > 0) {
				path = mPathInfoPaths.get(pageIndex);
			} else {
				path = "";
			}
			if (mPathInfos.size() > 0) {
				mPathInfos.get(pageIndex).save(pathGui + "." + path);
			}
		});
	}

	/**
	 * onTouch true starts polling progress when prepared; false stops polling and resets the ring
	 * at prepare and on completion.
	 */
	private void play(String path, boolean isLoop, boolean onTouch) {
		common.PlayMedia(path, isLoop);
		common.setOnAudioPlayInterface(new AudioPlayInterface() {
			@Override
			public void setPlayOnPrepared() {
				if (onTouch) {
					nHandler.sendEmptyMessage(PROGRESS_CIRCLE);
				} else {
					nHandler.removeMessages(PROGRESS_CIRCLE);
					rpProgressPlayRecord.setProgress(0);
				}
			}

			@Override
			public void setPlayOnCompletion() {
				if (!onTouch) {
					rpProgressPlayRecord.setProgress(0);
				}
			}
		});
	}

	private int PROGRESS_CIRCLE = 1;
	private int progre = 0;
	/**
	 * Runs on the main thread so it can update the progress ring directly.
	 */
	private Handler nHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// 进度条
			if (msg.what == PROGRESS_CIRCLE) {
				// Polling keeps itself going only while audio plays; once playback stops no new
				// message is sent.
				if (common.isMediaPlaying()) {
					int progress_current = common.getMediaCurrentTime();
					int progress_total = common.getMediaDurationTime();
					// Percent played plus one: 1500 ms of 3000 ms gives 51.
					progre = (progress_current * 100) / progress_total + 1;
					rpProgressPlayRecord.setProgress(progre);
					nHandler.sendEmptyMessageDelayed(PROGRESS_CIRCLE, 1);
				}
			}
		}
	};

	/**
	 * Switches the view to drawing; it is disabled first by closeWhiteEraser and then enabled
	 * again.
	 */
	private void paintDoo() {
		closeWhiteEraser();
		handwrite.setEnabled(true);
		handwrite.setVisibility(View.VISIBLE);
		handwrite.setMode(MyDrawing.Mode.DRAW);
	}

	@Override
	public void onClick(View v) {
		int i1 = v.getId();
		if (i1 == R.id.ivEraser) {
			// The eraser lowers the raised swatch and clears penIndex, so picking any color
			// afterwards raises its swatch again.
			clearDoo();
			if (penIndex != -1) {
				imgPens.get(penIndex).setTranslationY(AppUtils.dpToPx(context, 10));
				penIndex = -1;
			}

		} else if (i1 == R.id.ivSave) {
			// Saves the current page's strokes under its key, then captures rlDrawbleShow, meaning
			// the images together with the drawing, for the save dialog.
			if (mPathInfoPaths.size() > 0) {
				String tripedPath = mPathInfoPaths.get(pageIndex);
				handwrite.saveOnLine(tripedPath, true);
			}

			Bitmap bitmapChild = ImgTransUtil.getViewBitmaps(rlDrawbleShow);
			CommomDialogSave(bitmapChild);

		} else if (i1 == R.id.ivDelete) {
			showDialogDel();

		} else if (i1 == R.id.ivPreview) {
			// ivPreview redoes and ivBackPic undoes the last stroke.
			handwrite.redo();

		} else if (i1 == R.id.ivBackPic) {
			handwrite.undo();

		} else if (i1 == R.id.ivPicOne) {
			// Each swatch sets its color, then showPen with its position in imgPens.
			handwrite.setPenColor(Color.parseColor("#fa0702"));
			showPen(0);

		} else if (i1 == R.id.ivPicTwo) {
			handwrite.setPenColor(Color.parseColor("#ffd200"));
			showPen(1);

		} else if (i1 == R.id.ivPicThree) {
			handwrite.setPenColor(Color.parseColor("#f88bad"));
			showPen(2);

		} else if (i1 == R.id.ivPicFour) {
			handwrite.setPenColor(Color.parseColor("#fe8129"));
			showPen(3);

		} else if (i1 == R.id.ivPicFive) {
			handwrite.setPenColor(Color.parseColor("#10a1df"));
			showPen(4);

		} else if (i1 == R.id.ivPicSix) {
			handwrite.setPenColor(Color.parseColor("#5da748"));
			showPen(5);

		} else if (i1 == R.id.ivPicSeven) {
			handwrite.setPenColor(Color.parseColor("#5d539a"));
			showPen(6);

		} else if (i1 == R.id.ivPicEight) {
			handwrite.setPenColor(Color.parseColor("#aa3988"));
			showPen(7);

		} else if (i1 == R.id.ivPicNine) {
			handwrite.setPenColor(Color.parseColor("#865b33"));
			showPen(8);

		} else if (i1 == R.id.ivPicTen) {
			handwrite.setPenColor(Color.parseColor("#8b4a3a"));
			showPen(9);

		} else if (i1 == R.id.ivPicElen) {
			handwrite.setPenColor(Color.parseColor("#949597"));
			showPen(10);

		} else if (i1 == R.id.ivPicTwele) {
			handwrite.setPenColor(Color.parseColor("#000000"));
			showPen(11);
		}
	}

	// 保存显示弹框
	private void CommomDialogSave(Bitmap bitmapChild) {
		// A missing user gets a placeholder so the nickname can always be copied into the school
		// info shown in the dialog.
		if (info == null) {
			info = new StudentInfo();
			info.setNickName("NickName");
		}
		// Without cached company data the school info is built locally and the dialog opens at
		// once; otherwise it opens only after the school lookup returns.
		if (corporationInfo == null) {
			mShowSchoolInfo = gameCommon.CreatSchoolInfomation();
			mShowSchoolInfo.setNickName(info.getNickName());
			setStudent(bitmapChild);
		} else {
			// 获取学校信息
			gameCommon.getCorporationInformationSchool(corporationInfo.getCorporationGuid(), new GameCommon.GetSchoolInfoCallBack() {
				@Override
				public void schoolInfoResult(ShowSchoolInfo result) {
					if (result == null) {
						mShowSchoolInfo = gameCommon.CreatSchoolInfomation();
						mShowSchoolInfo.setNickName(info.getNickName());
						mShowSchoolInfo.setNickName(info.getNickName());
					} else {
						result.setNickName(info.getNickName());
						mShowSchoolInfo = result;
					}
					setStudent(bitmapChild);
				}

				@Override
				public void schoolInfoErrorResult(String errorMsg) {
					// On lookup error the message is shown and the save dialog never opens.
					StringTUtils.requestBackLogShow(context, errorMsg);
				}
			});
		}
	}

	private void setStudent(Bitmap bitmapChild) {
		// Confirm keeps the returned bitmap for sharing and shows the WeChat panel with the
		// save-all and Fb options hidden; otherwise the captured picture is written to a file.
		new CommomDialogSave(this, com.cyvalia.common.R.style.Dialog_Fullscreen, bitmapChild, mShowSchoolInfo, new CommomDialogSave.OnCloseListener() {
			@Override
			public void onClick(Dialog dialog, boolean confirm, Bitmap bitmaps) {
				dialog.dismiss();
				if (confirm) {
					closeWhiteEraser();
					if (penIndex != -1) {
						imgPens.get(penIndex).setTranslationY(AppUtils.dpToPx(context, 10));
						penIndex = -1;
					}
					if (bitmaps == null) {
						ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_error_share));
					} else {
						bitmap = bitmaps;
					}
					llCommonShowSaveAll.setVisibility(View.GONE);
					rlCommonShowWechartBg.setVisibility(View.VISIBLE);
					llCommonShowshareFb.setVisibility(View.GONE);

				} else {
					// The file name joins the template key and page, e.g. key "abc" on page 1
					// gives "abc_1"; a null path means the write failed.
					String path = handwrite.SaveMyDraw(bitmapChild, saveKey + "_" + pageIndex);
					if (path == null) {
						ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_error_save_failure));
						return;
					}
					// Success is only reported when the written file has content.
					if (new File(path).length() != 0) {
						ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_save_success) + "\n" + path);
					}

				}
			}

			@Override
			public void onClose(Dialog dialog) {
				dialog.dismiss();
			}
		}).show();
	}

	/**
	 * Choosing plain exit clears the current page's stored data; save and exit leaves it. Both
	 * stop audio and close the screen.
	 */
	private void dialogExit() {
		CommomDialogText commomDialogText = new CommomDialogText(this, com.cyvalia.common.R.style.dialog, getString(com.cyvalia.common.R.string.msg_dialog_doole_exit),
				(dialog, confirm) -> {
					if (!confirm) {
						if (mPathInfoPaths.size() > 0) {
							String tripedPath = mPathInfoPaths.get(pageIndex);
							handwrite.clearOnLine(tripedPath, true);
						}
					}
					dialog.dismiss();
					onDestoryUi();
					finish();
				});
		commomDialogText.setNegativeButton(getString(com.cyvalia.common.R.string.exit));
		commomDialogText.setPositiveButton(getString(com.cyvalia.common.R.string.save_and_exit));
		commomDialogText.show();
	}

	@Override
	public void onBackPressed() {
		// Back goes through the same exit dialog instead of closing directly.
		dialogExit();
	}

	private void showDialogDel() {
		CommomDialogText commomDialogText = new CommomDialogText(this, com.cyvalia.common.R.style.dialog, getString(com.cyvalia.common.R.string.msg_dialog_doodle_delete),
				(dialog, confirm) -> {
					// On confirm the canvas and the current page's stored data are cleared and
					// drawing mode is restored; the raised swatch stays.
					if (confirm) {
						closeWhiteEraser();
						handwrite.clear(true);
						if (mPathInfoPaths.size() > 0) {
							String tripedPath = mPathInfoPaths.get(pageIndex);
							handwrite.clearOnLine(tripedPath, true);
						}
						paintDoo();
					}
					dialog.dismiss();
				});

		commomDialogText.setPositiveButton(getResources().getString(com.cyvalia.common.R.string.ok));
		commomDialogText.show();

	}

	// 横向的笔动画
	private void showPen(int index) {
		// Choosing the swatch already raised keeps the mode, so after using the eraser penIndex
		// must be reset to -1 before drawing can resume.
		if (penIndex == index)
			return;
		paintDoo();

		if (penIndex != -1) {
			imgPens.get(penIndex).setTranslationY(AppUtils.dpToPx(context, 10));
			penIndex = -1;
		}

		imgPens.get(index).setTranslationY(AppUtils.dpToPx(context, 0));
		penIndex = index;
	}

	/**
	 * Only disables the view; each caller enables it again when needed.
	 */
	private void closeWhiteEraser() {
		if (handwrite != null) {
			handwrite.setEnabled(false);
		}
	}

	/**
	 * Enables the view in eraser mode, so strokes made after this erase.
	 */
	private void clearDoo() {
		closeWhiteEraser();
		handwrite.setClickable(true);
		handwrite.setVisibility(View.VISIBLE);
		handwrite.setClickable(true);
		handwrite.setEnabled(true);
		handwrite.setMode(MyDrawing.Mode.ERASER);
	}

	/**
	 * Releases the audio player before finish is called.
	 */
	private void onDestoryUi() {
		common.DestroyUtils();
	}

	@Override
	protected void onDestroy() {
		// Removes pending progress messages so polling stops after the screen is gone, then
		// releases the player.
		nHandler.removeCallbacksAndMessages(null);
		common.DestroyUtils();
		super.onDestroy();
	}
}
