/*
 * Shows one picture-book page as a multiple-choice question and records the learner's answer. On
 * creation the fragment takes the current page record and the full page list from its arguments.
 * On view creation it reads the page list stored in shared preferences under a per-book key, then
 * fetches the question by its template number. When the response arrives it loads the picture,
 * works out the correct option index and fills the options list through QuestionAdapter. Tapping
 * an option saves the choice into the stored page list, marks the score on detail and unlocks
 * swiping of the host activity's pager.
 */
package com.cyvalia.lesson.activity.picfragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyvalia.api.entity.practice.ApiChoiceQuestion;
import com.cyvalia.api.entity.practice.ApiQuestionBankDetail;
import com.cyvalia.api.entity.practice.ApiQuestionBankDetailOut;
import com.cyvalia.api.entity.practice.PicGlyInfo;
import com.cyvalia.api.entity.practice.QuestionBankSelectVo;
import com.cyvalia.common.lepRequest.common.lelConsts;
import com.cyvalia.common.lepRequest.request.lelCommonRequest;
import com.cyvalia.common.lepRequest.request.lelCommonRequestCallback;
import com.cyvalia.common.util.StringTUtils;
import com.cyvalia.common.util.ToastUtil;
import com.cyvalia.common.util.sp.SharedPrefStuUtils;
import com.cyvalia.common.view.viewpager.MyLimitViewPage;
import com.cyvalia.lesson.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 选择题
 */
public class GlyQuestionFragment extends PicBaseFragment {
    private Context context;
    private List<ApiQuestionBankDetailOut> questionBankDetailOutList;
    /**
     * Set once an answer has been given, so later taps on the options are ignored.
     */
    private boolean hasChoice = false;

    private TextView tvChoice;
    private TextView tvContentChoice,tvContentCorrect;
    private String correctStr; //正确答案
    /**
     * Stays at its previous value (0 on first load) when the correct answer is not one of the
     * letters A to D.
     */
    private int correctIndex;  //正确的下标值
    private QuestionAdapter queAdapter;
    /**
     * Page records read back from shared preferences, indexed by each record's page number; null
     * when nothing has been stored for this book yet.
     */
    private ArrayList<PicGlyInfo> picGlyInfoListLocal;
    private String bookPath;
    /**
     * Shared-preferences key for this book's page list, built as bookPath plus "/" plus the book
     * name.
     */
    private String objPath;
    private lelCommonRequest commonRequest;
    /**
     * The host activity's pager, looked up in onCreateView; swiping is locked until the current
     * page has been answered.
     */
    private MyLimitViewPage viewPager;
    private PicGlyInfo picGlyBean;
    private PicGlyInfo picGlyInfo;
    private boolean isResult;
    /**
     * Page list passed in the arguments, used as the base for saving when no stored list exists
     * yet.
     */
    private List<PicGlyInfo> picGlyInfoList;

    ImageView ivContent;
    RecyclerView rvPicQue;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            picGlyInfo = (PicGlyInfo) getArguments().getSerializable("PicFragmentData");
            picGlyInfoList=(List<PicGlyInfo>)getArguments().getSerializable("PicDatas");
            detail = new ApiQuestionBankDetail();
            detail.setScore(-1);//无操作
        }
        bookPath = lelConsts.BOOKDOWNLOAD_PATH + "LELstudentPic";

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            //未回答过的页面不能滑动
            if(picGlyInfo!=null){
                if( picGlyInfoListLocal!=null){
                    if(!picGlyInfoListLocal.get(picGlyInfo.getPage()).isHasPass()){
                        viewPager.setScrollble(false);
                    }else{
                        viewPager.setScrollble(true);
                        setView();
                    }
                }else{
                    viewPager.setScrollble(false);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_pic_gly_question, container, false);
        context = getActivity();
        commonRequest = lelCommonRequest.getInstance();
        viewPager = ((PicGayDetailActivity) getActivity()).findViewById(R.id.vpPicPage);
        ivContent=view.findViewById(R.id.ivContent);
        rvPicQue= view.findViewById(R.id.rvPicQue);
        setView();
        return view;
    }

    /**
     * Reloads this book's stored page list and starts the question request for the current page.
     * It is called on view creation and again from onHiddenChanged for pages already passed.
     */
    private void setView(){
        picGlyInfoListLocal=new ArrayList<>();
        objPath=bookPath+"/"+picGlyInfo.getBookName();
        String picDataStr= SharedPrefStuUtils.getInstance(getActivity()).getString(objPath);
        Type type = new TypeToken<List<PicGlyInfo>>(){}.getType();
        // Gson returns null here when no string is stored under objPath, which is why later code
        // checks picGlyInfoListLocal for null.
        picGlyInfoListLocal = new Gson().fromJson(picDataStr, type);
        questionBankDetailOutList = new ArrayList<>();
        // Without a template number no request is made, and the options list stays empty.
        if(picGlyInfo!=null&&!TextUtils.isEmpty(picGlyInfo.getTemplateNumber())){
            rvPicQue.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            getQuestionContent(picGlyInfo.getTemplateNumber());
        }
    }

    private boolean hasPass;//页面是否回答过
    private ImageView  ivCorrect;
    private String imgContent;
    /**
     * 获取题目内容
     */
    private void getQuestionContent(String templeNumber) {
        try {
            JSONObject jsonObjectOuter = StringTUtils.OuterParameters(getActivity());
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("questionNum",templeNumber);
            jsonObjectOuter.put("data", jsonObject);
            commonRequest.upLoadData(jsonObjectOuter.toString(), lelConsts.GET_GLY_QUESTION, new lelCommonRequestCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject baseInfoObject) throws JSONException {
                    if (baseInfoObject != null) {
                        Gson gson = new Gson();
                        // The question is read from result.QuestionOut and mapped onto
                        // QuestionBankSelectVo; only the first choice question in it is used.
                        JSONObject jsonObject = baseInfoObject.getJSONObject("result").getJSONObject("QuestionOut");
                        jsonObject.toJSONString();
                        QuestionBankSelectVo questionBankSelectVo = gson.fromJson(jsonObject.toJSONString(), QuestionBankSelectVo.class);
                        List<ApiChoiceQuestion> choiceQues = questionBankSelectVo.getApiChoiceQuestions();
                        // Letter to row index, e.g. "C" gives correctIndex 2, which must match the
                        // order of the options list.
                        correctStr = choiceQues.get(0).getCorrectAnswer();
                        if(correctStr.equals("A")){
                            correctIndex=0;
                        }else if(correctStr.equals("B")){
                            correctIndex=1;
                        }else if(correctStr.equals("C")){
                            correctIndex=2;
                        }else if(correctStr.equals("D")){
                            correctIndex=3;
                        }else{
                            ToastUtil.showToast("无法适配该题");
                        }

                        imgContent=questionBankSelectVo.getImageUrl();
                        Glide.with(context).load(imgContent).
                                placeholder(R.mipmap.zhanweitu_book).fitCenter()
                                .dontAnimate()
                                .into(ivContent);
                        // The options are also handed to detail, so the answer data travels with
                        // the score.
                        questionBankDetailOutList = choiceQues.get(0).getQuestionBankDetailOutList();
                        if (questionBankDetailOutList != null) {
                            hasChoice = false;//未答题
                        }
                        detail.setApiQuestionBankDetailOuts(questionBankDetailOutList);
                        // Restores a saved answer. For example, if the stored record for this page
                        // has choice 1 and the correct answer is "C", option 2 gets show=true and
                        // option 1 gets choice=true. The adapter is then built in result mode so
                        // the options cannot be tapped again.
                        if(questionBankDetailOutList!=null&&picGlyInfoListLocal!=null&&picGlyInfoListLocal.get(picGlyInfo.getPage()).isHasPass()){
                            hasChoice=true;
                            int choiceIndex=picGlyInfoListLocal.get(picGlyInfo.getPage()).getChoice();
                            questionBankDetailOutList.get(correctIndex).setShow(true);
                            questionBankDetailOutList.get(choiceIndex).setChoice(true);
                            hasPass=picGlyInfoListLocal.get(picGlyInfo.getPage()).isHasPass();
                            viewPager.setScrollble(true);
                        }
                        // hasPass is still false when no passed record was found, which leaves the
                        // options clickable.
                        setChoiceAdapter((ArrayList) questionBankDetailOutList, hasPass);
                    }
                }

                @Override
                public void onFailures(Exception e) {
                    // The timeout message is shown for any transport failure.
                    StringTUtils.requestBackLogShow(getActivity(), "请求超时");
                }

                @Override
                public void onError(String message) {
                    StringTUtils.requestBackLogShow(getActivity(), message);
                }

                @Override
                public void onRequsetResultUI() {

                }

            },"Common");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the options adapter only for a non-empty list, so a missing or empty list leaves the
     * list without an adapter. isResult is captured by the click handler and decides whether taps
     * are ignored.
     */
    private void setChoiceAdapter(ArrayList<ApiQuestionBankDetailOut> questionBankDetailOuts, boolean isResult) {
        queAdapter = null;
        if (questionBankDetailOuts != null && questionBankDetailOuts.size() > 0) {
            queAdapter = new QuestionAdapter(R.layout.pic_question_item, questionBankDetailOuts, isResult);
        }
        if (queAdapter != null) {
            queAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    // In result mode, and after one answer in answer mode, taps do nothing, so
                    // only the first tap counts.
                    if (isResult) {
                        //只能看解析
                        return;
                    } else {
                        if (hasChoice) return;
                    }
                    // Re-reads the stored list at tap time so that answers saved from other pages
                    // since setView are kept when this page's record is written back.
                    String picDataStrNew= SharedPrefStuUtils.getInstance(getActivity()).getString(objPath);
                    Type type = new TypeToken<List<PicGlyInfo>>(){}.getType();
                    picGlyInfoListLocal = new Gson().fromJson(picDataStrNew, type);
                    // Set before checking which view was tapped, so a tap on any other registered
                    // child also blocks further answers.
                    hasChoice = true;
                    if (view.getId() == R.id.tvChoiceBg) {
                            viewPager.setScrollble(true);
                            picGlyInfo.setChoice(position);//选择答案标识
                            picGlyInfo.setCorrectIndex(correctIndex);
                            picGlyInfo.setHasPass(true);
                            // The current record replaces the entry at its page index, and the
                            // whole list is saved back as JSON under objPath.
                            if( picGlyInfoListLocal!=null){
                                picGlyInfoListLocal.set(picGlyInfo.getPage(),picGlyInfo);
                                SharedPrefStuUtils.getInstance(getActivity()).putString(objPath,new Gson().toJson(picGlyInfoListLocal));
                            }else{
                                picGlyInfoList.set(picGlyInfo.getPage(),picGlyInfo);
                                SharedPrefStuUtils.getInstance(getActivity()).putString(objPath,new Gson().toJson(picGlyInfoList));
                                picGlyInfoListLocal = new ArrayList<>(picGlyInfoList);
                            }
                            // The visible rows are updated directly rather than rebound. This
                            // relies on both the tapped row and the correct row being laid out,
                            // since getViewByPosition returns views only for attached rows.
                            tvChoice = (TextView) queAdapter.getViewByPosition(rvPicQue, position, R.id.tvChoice);
                            tvContentChoice = (TextView) queAdapter.getViewByPosition(rvPicQue, position, R.id.tvContent);
                            tvContentCorrect = (TextView) queAdapter.getViewByPosition(rvPicQue, correctIndex, R.id.tvContent);
                            tvChoice.setVisibility(View.VISIBLE);
                            ivCorrect = (ImageView) queAdapter.getViewByPosition(rvPicQue, correctIndex, R.id.ivCorrect);
                            ivCorrect.setVisibility(View.VISIBLE);
                            tvContentCorrect.setTextColor(getResources().getColor(com.cyvalia.common.R.color.pic_text_on));
                            // Score 1 for a right answer and 0 for a wrong one. For example, with
                            // correctIndex 2 and a tap on row 1, row 1 turns to the "off" colour,
                            // row 2 to the "on" colour and shows the correct icon, and the score
                            // is 0.
                            if (correctIndex == position) {
                                detail.setScore(1);
                            } else {
                                tvContentChoice.setTextColor(getResources().getColor(com.cyvalia.common.R.color.pic_text_off));
                                tvContentCorrect.setTextColor(getResources().getColor(com.cyvalia.common.R.color.pic_text_on));
                                detail.setScore(0);
                            }
                    }
                }
            });
            rvPicQue.setAdapter(queAdapter);
        }
    }

    /**
     * Binds each option row. Clicks are wired only when the adapter is not in result mode.
     */
    private class QuestionAdapter extends BaseQuickAdapter<ApiQuestionBankDetailOut, BaseViewHolder> {
        private boolean isResult;

        public QuestionAdapter(int layoutResId, ArrayList<ApiQuestionBankDetailOut> data, boolean isResult) {
            super(layoutResId, data);
            this.isResult = isResult;
        }

        @Override
        protected void convert(BaseViewHolder helper, ApiQuestionBankDetailOut item) {
            helper.getPosition();
            TextView tvContentView = helper.getView(R.id.tvContent);
            TextView tvChoiceBgView = helper.getView(R.id.tvChoiceBg);
            TextView tvChoiceView = helper.getView(R.id.tvChoice);
            ImageView ivCorrectView = helper.getView(R.id.ivCorrect);
            String str = item.getOptionValueType();
            // Result mode has four cases. Chosen and correct shows both markers in the "on"
            // colour. Chosen but wrong shows the choice marker in the "off" colour. The unchosen
            // correct option shows the correct icon in the "on" colour. Any other option hides
            // both markers.
            if (isResult) {
                if (item.isChoice() && item.isShow()) {//选对
                    tvContentView.setTextColor(getResources().getColor(com.cyvalia.common.R.color.pic_text_on));
                    tvChoiceView.setVisibility(View.VISIBLE);
                    ivCorrectView.setVisibility(View.VISIBLE);

                } else if (item.isChoice() && !item.isShow()) {//选了空选项或者错误
                    tvChoiceView.setVisibility(View.VISIBLE);
                    tvContentView.setTextColor(getResources().getColor(com.cyvalia.common.R.color.pic_text_off));
                    ivCorrectView.setVisibility(View.INVISIBLE);
                } else if (!item.isChoice() && item.isShow()) {
                    tvContentView.setTextColor(getResources().getColor(com.cyvalia.common.R.color.pic_text_on));
                    ivCorrectView.setVisibility(View.VISIBLE);
                    tvChoiceView.setVisibility(View.INVISIBLE);
                } else {
                    ivCorrectView.setVisibility(View.INVISIBLE);
                    tvChoiceView.setVisibility(View.INVISIBLE);
                }
            } else {
                // Registers the background view as the child whose click reaches onItemChildClick,
                // and sets marker visibility straight from the item's show and choice flags.
                helper.addOnClickListener(R.id.tvChoiceBg);
                helper.setVisible(R.id.tvChoice, item.isShow())
                        .setVisible(R.id.ivCorrect, item.isChoice());
            }
            if (!TextUtils.isEmpty(str)) tvContentView.setText(str);
        }
    }
}
