package com.cyvalia.lesson.activity.practiceday;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lxj.xpopup.XPopup;
import com.cyvalia.api.entity.classbean.CorporationInfo;
import com.cyvalia.api.entity.game.ShowSchoolInfo;
import com.cyvalia.api.entity.login.StudentInfo;
import com.cyvalia.api.entity.share.PracticeShareData;
import com.cyvalia.common.app.ConfigApplication;
import com.cyvalia.common.dialog.ToNextUnitDialog;
import com.cyvalia.common.lepRequest.request.lelCommonRequest;
import com.cyvalia.common.mvp.BaseActivity;
import com.cyvalia.common.tool.game.GameCommon;
import com.cyvalia.common.tool.game.ImgTransUtil;
import com.cyvalia.common.util.StringTUtils;
import com.cyvalia.common.util.ToastLepUtils;
import com.cyvalia.lesson.R;

/**
 * Result card for one practice session. Confirming captures the whole screen into creatBitmap and
 * switches to the share panel; the three share buttons hand that bitmap to GameCommon as modes 1,
 * 2 and 3.
 */
public class PracticeShareActivity extends BaseActivity
{

    private GameCommon gameCommon;
    private Context context;
    private PracticeShareData data;
    private lelCommonRequest commonRequest;
    private CorporationInfo corporationInfo;
    private StudentInfo studentInfo;
    /**
     * This is the only message code the handler acts on.
     */
    private final int TIMECUT = 0;
    private Bitmap creatBitmap; //生成图片

    ImageView ivPracticeShareLogo;
    ImageView ivPracticeShareLogos;
    TextView tvPracticeShareStuName;
    TextView tvPracticeShareBookName;
    TextView tvPracticeShareTime;
    TextView tvPracticeShareTotal;
    TextView tvPracticeShareScore;
    TextView tvPracticeShareYes;
    TextView tvPracticeShareCancle;
    LinearLayout llPracticeShareBtnBg;
    LinearLayout llPracticeSharePicture;
    TextView tvGameCommonShowWC;
    RelativeLayout rlCommonShowWechartBg;
    ImageView ivViewSchoolLog;
    TextView tvViewSchoolName;
    TextView tvViewSchoolPhone;
    TextView tvViewSchoolAddree;
    ImageView ivViewSchoolCode;
    TextView tvViewSchoolShowIntvite;
    ImageView ivPracticeShareBg;
    LinearLayout llCommonShowshareFriend;
    LinearLayout llCommonShowshareAll;
    LinearLayout llCommonShowshareFb;
    LinearLayout llCommonShowSaveAll;

    @Override
    public int onBindLayout()
    {
        return R.layout.activity_practice_share;
    }

    @Override
    public void initView()
    {

        context = this;
        ivPracticeShareLogo = (ImageView) findViewById(R.id.ivPracticeShareLogo);
        ivPracticeShareLogos = (ImageView) findViewById(R.id.ivPracticeShareLogos);
        tvPracticeShareStuName = (TextView) findViewById(R.id.tvPracticeShareStuName);
        tvPracticeShareBookName = (TextView) findViewById(R.id.tvPracticeShareBookName);
        tvPracticeShareTime = (TextView) findViewById(R.id.tvPracticeShareTime);
        tvPracticeShareTotal = (TextView) findViewById(R.id.tvPracticeShareTotal);
        tvPracticeShareScore = (TextView) findViewById(R.id.tvPracticeShareScore);
        tvPracticeShareYes = (TextView) findViewById(R.id.tvPracticeShareYes);
        tvPracticeShareCancle = (TextView) findViewById(R.id.tvPracticeShareCancle);
        llPracticeShareBtnBg = (LinearLayout) findViewById(R.id.llPracticeShareBtnBg);
        llPracticeSharePicture = (LinearLayout) findViewById(R.id.llPracticeSharePicture);
        tvGameCommonShowWC = (TextView) findViewById(R.id.tvGameCommonShowWC);
        rlCommonShowWechartBg = (RelativeLayout) findViewById(R.id.rlCommonShowWechartBg);
        ivViewSchoolLog = (ImageView) findViewById(R.id.ivViewSchoolLog);
        tvViewSchoolName = (TextView) findViewById(R.id.tvViewSchoolName);
        tvViewSchoolPhone = (TextView) findViewById(R.id.tvViewSchoolPhone);
        tvViewSchoolAddree = (TextView) findViewById(R.id.tvViewSchoolAddree);
        ivViewSchoolCode = (ImageView) findViewById(R.id.ivViewSchoolCode);
        tvViewSchoolShowIntvite = (TextView) findViewById(R.id.tvViewSchoolShowIntvite);
        ivPracticeShareBg = (ImageView) findViewById(R.id.ivPracticeShareBg);
        llCommonShowshareFriend = (LinearLayout) findViewById(R.id.llCommonShowshareFriend);
        llCommonShowshareAll = (LinearLayout) findViewById(R.id.llCommonShowshareAll);
        llCommonShowshareFb = (LinearLayout) findViewById(R.id.llCommonShowshareFb);
        llCommonShowSaveAll = (LinearLayout) findViewById(R.id.llCommonShowSaveAll);
        setListener();

    }

    @Override
    public void initData()
    {

        // If the extra is missing, nothing below runs and the fields stay null.
        data = (PracticeShareData) getIntent().getSerializableExtra("PracticeShareData");
        if (data == null)
        {
            ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_data_error));
            return;
        }
        // One specific book id gets a different background. The id is compared as its decimal
        // string.
        if (String.valueOf(data.getBookId()).equals("4585115981251667"))
        {
            ivPracticeShareBg.setImageResource(R.mipmap.practiceshare_bgrace);
        }

        commonRequest = lelCommonRequest.getInstance();
        // Mode 0 is MODE_PRIVATE. This file holds the cached "corporationInformation" object.
        SharedPreferences sharedPreferences = context.getSharedPreferences("StudentUser", 0);
        studentInfo = ConfigApplication.instance.getPUserInfo();
        corporationInfo = (CorporationInfo) StringTUtils.getCachePrf("corporationInformation", sharedPreferences);
        gameCommon = new GameCommon(context, commonRequest);
        // getBookLogos wins whenever it is non-null. Only one of the two logo views is ever
        // visible.
        if (data.getBookLogos() == null)
        {
            ivPracticeShareLogo.setVisibility(View.VISIBLE);
            ivPracticeShareLogos.setVisibility(View.GONE);
            Glide.with(context.getApplicationContext()).load(data.getBookLogo()).into(ivPracticeShareLogo);
        }
        else
        {
            ivPracticeShareLogos.setVisibility(View.VISIBLE);
            ivPracticeShareLogo.setVisibility(View.GONE);
            Glide.with(context.getApplicationContext()).load(data.getBookLogos()).into(ivPracticeShareLogos);
        }
        if (!(studentInfo == null) && !TextUtils.isEmpty(studentInfo.getNickName()))
        {
            tvPracticeShareStuName.setText(studentInfo.getNickName());
        }
        if (!TextUtils.isEmpty(data.getBookName()))
        {
            tvPracticeShareBookName.setText(data.getBookName());
        }
        if (!TextUtils.isEmpty(data.getTime()))
        {
            tvPracticeShareTime.setText(data.getTime());
        }
        if (!TextUtils.isEmpty(data.getScore()))
        {
            // The score is shown as a bare number with "%" appended, e.g. "85" becomes "85%".
            tvPracticeShareScore.setText(data.getScore() + "%");
        }
        if (!TextUtils.isEmpty(data.getQuestions()))
        {
            tvPracticeShareTotal.setText(data.getQuestions());
        }
    }

    private void setListener()
    {
        tvPracticeShareYes.setOnClickListener(view ->
        {
            llCommonShowshareFb.setVisibility(View.GONE);
            // The 200 ms delay gives the layout a pass to apply the hide above, so
            // llCommonShowshareFb does not appear in the captured image.
            mHandler.sendEmptyMessageDelayed(TIMECUT, 200);
        });
        tvPracticeShareCancle.setOnClickListener(view ->
                {
                    // Only bookType 1 offers the next-unit dialog before closing. Every other type
                    // closes at once.
                    if (data != null && data.getBookType() == 1)
                    {
                        new XPopup.Builder(this).asCustom(new ToNextUnitDialog(this, data.isEndModule(), new ToNextUnitDialog.OnDialogCallback()
                        {
                            @Override
                            public void DialogCallback(boolean comfirm)
                            {
                                // The callback ignores comfirm, so the activity finishes 200 ms
                                // later whatever the choice.
                                new Handler().postDelayed(() -> finish(), 200);
                            }
                        })).show();
                    }
                    else
                    {
                        finish();
                    }
                }
        );
        tvGameCommonShowWC.setOnClickListener(view ->
        {
            rlCommonShowWechartBg.setVisibility(View.GONE);
        });
        llCommonShowshareFriend.setOnClickListener(view ->
        {
            // creatBitmap stays null until the TIMECUT message has been handled.
            if (gameCommon != null)
            {
                gameCommon.showInformationToWecharts((Activity) context, 1, creatBitmap, rlCommonShowWechartBg);
            }
        });
        llCommonShowshareAll.setOnClickListener(view ->
        {
            if (gameCommon != null)
            {
                gameCommon.showInformationToWecharts((Activity) context, 2, creatBitmap, rlCommonShowWechartBg);
            }
        });
        llCommonShowSaveAll.setOnClickListener(view ->
        {
            if (gameCommon != null)
            {
                gameCommon.showInformationToWecharts((Activity) context, 3, creatBitmap, rlCommonShowWechartBg);
            }
        });
    }

    private void CreatBottomImage(ShowSchoolInfo showSchoolInfo)
    {
        Glide.with(context.getApplicationContext()).load(showSchoolInfo.getCorpCorn()).placeholder(R.mipmap.vicon).error(R.mipmap.vicon).into(ivViewSchoolLog);
        Glide.with(context.getApplicationContext()).load(showSchoolInfo.getWxCard()).placeholder(R.mipmap.finegepict).error(R.mipmap.finegepict).into(ivViewSchoolCode);

        if (!TextUtils.isEmpty(showSchoolInfo.getCorporationName()))
        {
            tvViewSchoolName.setText(showSchoolInfo.getCorporationName());
        }
        if (!TextUtils.isEmpty(showSchoolInfo.getPhone()))
        {
            tvViewSchoolPhone.setText(showSchoolInfo.getPhone());
        }
        if (!TextUtils.isEmpty(showSchoolInfo.getAddress()))
        {
            tvViewSchoolAddree.setText(showSchoolInfo.getAddress());
        }

        String str = studentInfo.getNickName() + getString(R.string.practice_share_prefix) + "#" + showSchoolInfo.getCorporationName() + "#" + getString(R.string.practice_share_suffix);
        SpannableString spannableString = new SpannableString(str);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#ff3600"));
        // The offsets treat the prefix resource as one character. Example with nick "Amy" and name
        // "ABC": the span is 4..9, which is "#ABC#" when the prefix is one character long; a
        // longer prefix shifts the coloured range. studentInfo, its nickname and the corporation
        // name must all be non-null here.
        spannableString.setSpan(foregroundColorSpan, studentInfo.getNickName().length() + 1, studentInfo.getNickName().length() + showSchoolInfo.getCorporationName().length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvViewSchoolShowIntvite.setText(spannableString);
    }

    /**
     * Only the name is filled in. The empty strings make the isEmpty checks in CreatBottomImage
     * skip phone and address.
     */
    private ShowSchoolInfo CreatSchoolInfomation()
    {
        ShowSchoolInfo showSchoolInfo = new ShowSchoolInfo();
        showSchoolInfo.setAddress("");
        showSchoolInfo.setCity("");
        showSchoolInfo.setCorpCorn("");
        showSchoolInfo.setCorpCornSmall("");
        showSchoolInfo.setCorporationGuid("");
        showSchoolInfo.setCorporationName("FingerABC");
        showSchoolInfo.setPhone("");
        showSchoolInfo.setWxCard("");
        showSchoolInfo.setWxCardSmall("");
        return showSchoolInfo;
    }


    // 截取当前界面生成分享图片，然后切换到分享面板
    private Handler mHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == TIMECUT)
            {
                // This captures everything on screen at this moment, so it must run before the
                // views below are swapped; otherwise the image would show the button bar instead
                // of the result card.
                creatBitmap = ImgTransUtil.getViewBitmap(getWindow().getDecorView());
                llPracticeSharePicture.setVisibility(View.GONE);
                llPracticeShareBtnBg.setVisibility(View.VISIBLE);
                rlCommonShowWechartBg.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (mHandler == null)
        {
            return;
        }
        // Dropping a pending capture keeps handleMessage from touching the window after
        // destruction.
        if (mHandler.hasMessages(TIMECUT))
        {
            mHandler.removeMessages(TIMECUT);
        }
    }
}
