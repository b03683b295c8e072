/*
 * Shows a question made of several choice sub-questions: text and an optional image on one side, a
 * list of sub-questions on the other. onCreate reads the Question and the host activity, then
 * onCreateView binds the views and calls intData. intData fills the text, loads the image,
 * attaches the list adapter with the shared detail record, and then seeds detail with one result
 * slot and one correct answer per sub-question.
 */
package com.cyvalia.lesson.fragment.lesson;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.cyvalia.api.entity.lesson.Question;
import com.cyvalia.api.entity.lesson.WorkQuestionDetail;
import com.cyvalia.api.entity.lesson.apiQuestion;
import com.cyvalia.lesson.R;
import com.cyvalia.lesson.activity.spark.SparkPraticeActivity;
import com.cyvalia.lesson.adapter.spark.SparkPraMoreAdapter;
import com.cyvalia.lesson.fragment.BaseFragment;
import com.cyvalia.lesson.utils.FragmentChoseUtils;

import java.util.ArrayList;
import java.util.List;

public class QT2102Fragment extends BaseFragment{

    ImageView ivSparkPraLeftImg;
    TextView tvSparkPraLeftText;
    RecyclerView rvSparkPraRight;
    private SparkPraMoreAdapter adapter;
    private List<apiQuestion> list;
    private Question qt;
    /**
     * The host activity, cast in onCreate; attaching this fragment to any other activity type
     * throws ClassCastException there.
     */
    private SparkPraticeActivity context;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            qt = (Question) getArguments().getSerializable("FragmentData");
        }
        context = (SparkPraticeActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.qt2102_fragment, container, false);
        ivSparkPraLeftImg = view.findViewById(R.id.ivSparkPraLeftImg);
        tvSparkPraLeftText = view.findViewById(R.id.tvSparkPraLeftText);
        rvSparkPraRight = view.findViewById(R.id.rvSparkPraRight);
        intData();
        return view;
    }

    @Override
    public void getNewAnser(boolean isMyAnswe) {
    }

    /**
     * Returns early, with no adapter attached, when qt is null or has no sub-questions.
     */
    private void intData() {
        if(qt == null){
            return;
        }
        detail = new WorkQuestionDetail();
        list = qt.getApiChoiceQuestions();
        if (list == null || list.size() == 0){
            return;
        }
        String questionText = qt.getQuestionText();
        if (!TextUtils.isEmpty(questionText)){
            questionText = FragmentChoseUtils.ReplaceStringes(questionText);
            tvSparkPraLeftText.setText(questionText);
        }
        String imageUrl = qt.getImageUrl();
        if (!TextUtils.isEmpty(imageUrl)){
            // The text is hidden while the image loads and shown again once it is ready; after a
            // failed load it stays invisible. Both callbacks return false, so Glide still handles
            // the target itself.
            tvSparkPraLeftText.setVisibility(View.INVISIBLE);
            Glide.with(context).load(imageUrl)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            tvSparkPraLeftText.setVisibility(View.VISIBLE);
                            return false;
                        }
                    })
                    .into(ivSparkPraLeftImg);
        }
        // The adapter gets this same detail object; its result and answer lists are attached just
        // after.
        setListAdapter();
        detail.setQuestionNum(qt.getQuestionNum());
        detail.setQuestionTitle(qt.getQuestionTitle());
        detail.setQuestionType(qt.getQuestionType());
        detail.setListResult(new ArrayList<>());
        detail.setRightAnswerList(new ArrayList<>());
        // Adds one -1 slot and one correct answer per sub-question, in list order, so index i in
        // both lists matches sub-question i. Example: three sub-questions give results [-1, -1,
        // -1].
        for(apiQuestion it : list) {
            detail.getListResult().add(-1);
            detail.getRightAnswerList().add(it.getCorrectAnswer());
        }
        detail.setWrongAnswer("-1");
        detail.setScore(-1);
    }

    /**
     * After a view is recreated, the new RecyclerView has no adapter, so a new adapter is built
     * even when the field still holds the old one.
     */
    private void setListAdapter() {
        // Set up once per view; a later call only hands the new list to the existing adapter.
        if (adapter == null || rvSparkPraRight.getAdapter() == null) {
            adapter = new SparkPraMoreAdapter(R.layout.sparkpramore_item, list, context, detail);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            rvSparkPraRight.setLayoutManager(layoutManager);
            rvSparkPraRight.setAdapter(adapter);
        } else {
            // Reached only while the current RecyclerView already has this adapter.
            adapter.setNewData(list);
        }
    }
}
