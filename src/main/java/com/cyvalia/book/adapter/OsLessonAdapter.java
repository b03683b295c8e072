/*
 * Binds weekly lesson groups. Each row has a header with an optional week image, lesson and week
 * names in Chinese and English, a resource-bank entry, and a nested horizontal list driven by
 * OLChildAdapters. Child taps are handled here, behind the shared isClick gate. A locked child
 * runs BookIntoLimit's check, and a child with status 0 shows a toast. Any other child gets the
 * book attached and opens QueryUnitDataActivity through ARouter. The gate stays closed after a tap
 * that navigates or checks limits until reSeumClick is called.
 */
package com.cyvalia.book.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyvalia.api.entity.book.MyBook;
import com.cyvalia.api.entity.online.OsLeesonChild;
import com.cyvalia.api.entity.online.OsLessonOut;
import com.cyvalia.book.R;
import com.cyvalia.common.util.ToastLepUtils;
import com.cyvalia.common.util.book.BookIntoLimit;

import java.util.List;

public class OsLessonAdapter extends BaseQuickAdapter<OsLessonOut, BaseViewHolder> {
    private Context context;
    private List<OsLessonOut> data;
    /**
     * Created on the first locked tap and reused after that.
     */
    private BookIntoLimit limit;
    private MyBook book;
    /**
     * One gate shared by every row, so only one child tap at a time is acted on. Error branches
     * reopen it, but navigation and the limit check leave it set.
     */
    private boolean isClick;


    /**
     * Reopens the tap gate so the next child tap is handled.
     */
    public void reSeumClick() {
        isClick = false;
    }

    public OsLessonAdapter(int layoutResId, List<OsLessonOut> data, Context context, MyBook book) {
        super(layoutResId, data);

        this.context = context;
        this.data = data;
        this.book = book;
    }

    @Override
    protected void convert(BaseViewHolder helper, OsLessonOut item) {
        if (item == null) { //数据异常
            return;
        }

        ImageView ivOLItemInductor = helper.getView(R.id.ivOLItemInductor);
        LinearLayout llOsLessonOutWeek = helper.getView(R.id.llOsLessonOutWeek);

        // Without a week image the row uses dp_30 left padding and hides the image. With one it
        // uses dp_100 padding, loads the image and makes it a child-click target.
        if (TextUtils.isEmpty(item.getWeekImgUrl())) {
            llOsLessonOutWeek.setPadding((int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_30), 0, 0, 0);
            ivOLItemInductor.setVisibility(View.GONE);
        } else {
            ivOLItemInductor.setVisibility(View.VISIBLE);
            llOsLessonOutWeek.setPadding((int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_100), 0, 0, 0);
            Glide.with(context.getApplicationContext()).load(item.getWeekImgUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).into(ivOLItemInductor);
            helper.addOnClickListener(R.id.ivOLItemInductor);
        }

        // The connector to the next group is hidden on the last row.
        helper.setVisible(R.id.ivOLItemLianjie, helper.getLayoutPosition() != data.size() - 1);
        if (!TextUtils.isEmpty(item.getCnName())) {
            helper.setText(R.id.tvOLItemLessonName, item.getCnName());
        } else {
            // An empty name shows a single space.
            helper.setText(R.id.tvOLItemLessonName, " ");
        }

        if (!TextUtils.isEmpty(item.getEnName())) {
            helper.setText(R.id.tvOLItemLessonNameEn, item.getEnName());
        } else {
            helper.setText(R.id.tvOLItemLessonNameEn, " ");
        }
        if (!TextUtils.isEmpty(item.getWeekCnName())) {
            helper.setText(R.id.tvOLItemWeekCN, item.getWeekCnName());
            // The bank label is the week name followed by the resource_storage string. When the
            // name is empty, the os_lession_adapter_week string is used in its place.
            helper.setText(R.id.tvOLItemWeekBank, item.getWeekCnName() + context.getString(com.cyvalia.common.R.string.resourse_storage));
        } else {
            helper.setText(R.id.tvOLItemWeekCN, context.getString(com.cyvalia.common.R.string.os_lession_adapter_week));
            helper.setText(R.id.tvOLItemWeekBank, context.getString(com.cyvalia.common.R.string.os_lession_adapter_week) + context.getString(com.cyvalia.common.R.string.resourse_storage));
        }

        if (!TextUtils.isEmpty(item.getWeekEnName())) {
            helper.setText(R.id.tvOLItemWeekEN, item.getWeekEnName());
            // The English bank label appends a fixed "  Resource Bank" with two spaces. The
            // fallback text is "week Resource Bank".
            helper.setText(R.id.tvOLItemWeekBankEn, item.getWeekEnName() + "  Resource Bank");
        } else {
            helper.setText(R.id.tvOLItemWeekEN, context.getString(com.cyvalia.common.R.string.os_lession_adapter_week));
            helper.setText(R.id.tvOLItemWeekBankEn, "week Resource Bank");
        }

        // hasResources == 0 hides the resource-bank entry. Any other value shows it as a
        // child-click target.
        if (item.getHasResources() == 0) {//0没有
            helper.setVisible(R.id.rlOLItemWeekResourcr, false);
        } else {//有
            helper.setVisible(R.id.rlOLItemWeekResourcr, true);
            helper.addOnClickListener(R.id.rlOLItemWeekResourcr);
        }

        // With no child list, the nested RecyclerView is not configured on this bind.
        if (item.getChildsList() != null) {


            // Copies the group's sellType onto each child object, which changes the shared data
            // before the child adapter sees it.
            for (OsLeesonChild childs : item.getChildsList()) {
                childs.setSellType(item.getSellType());
            }

            RecyclerView rvOLItemLessonList = helper.getView(R.id.rvOLItemLessonList);
            // A new child adapter and layout manager are created on every bind of this row.
            OLChildAdapters adapters = new OLChildAdapters(R.layout.oslessonchildsingle_item, item.getChildsList(), context);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            rvOLItemLessonList.setLayoutManager(linearLayoutManager);

            // 复用的列表只添加一次间隔，避免偏移叠加
            if (rvOLItemLessonList.getItemDecorationCount() == 0) {
                rvOLItemLessonList.addItemDecoration(new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                        super.getItemOffsets(outRect, view, parent, state);
                        //除第一个外，左侧设置 dp_m_10 的偏移
                        if (parent.getChildPosition(view) != 0) {
                            outRect.left = (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_m_10);
                        }
                    }
                });
            }
            rvOLItemLessonList.setAdapter(adapters);
            // Taps from every nested list share the isClick gate held by this outer adapter.
            adapters.setOnItemClickListener((adapter, view, position) -> {
                if (isClick) {
                    return;
                }
                isClick = true;
                // position indexes the same child list the nested adapter was built from.
                OsLeesonChild osLeesonChild = item.getChildsList().get(position);
                if (osLeesonChild == null) {
                    ToastLepUtils.showShort(context, context.getString(com.cyvalia.common.R.string.msg_data_error));
                    isClick = false;
                    return;
                }

                // A locked child hands the book to BookIntoLimit.CheckBookLimit and returns with
                // the gate still set.
                if (osLeesonChild.getFree() == 0) {
                    if (limit == null) {
                        limit = new BookIntoLimit(context);
                    }
                    limit.CheckBookLimit(book);
                    return;
                }
                // status == 0 is refused with the msg_finish_last_model toast and the gate is
                // reopened.
                if (osLeesonChild.getStatus() == 0) {
                    ToastLepUtils.showShort(context, context.getString(com.cyvalia.common.R.string.msg_finish_last_model));
                    isClick = false;
                    return;
                }

                // The child carries the book, and its code is copied into moduleId before it is
                // passed on as a Serializable.
                osLeesonChild.setMyBook(book);
                osLeesonChild.setModuleId(osLeesonChild.getCode());
                // INTODATA joins the group code and the child code with "_". For example, "W1" and
                // "L3" give "W1_L3".
                ARouter.getInstance().build("/book/QueryUnitDataActivity").withString("INTODATA", item.getCode() + "_" + osLeesonChild.getCode()).withSerializable("OsLessonToData", osLeesonChild).navigation();

            });
        }


    }
}
