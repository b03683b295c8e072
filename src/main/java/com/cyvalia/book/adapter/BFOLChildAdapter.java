/*
 * Binds each module of a unit into an item of a horizontal list: it sets the connector and
 * vertical offset by position, shows the Chinese name or else the English one, loads the icon
 * through Glide, and toggles the lock and download marks. The download mark depends on the file
 * system: each bind lists the folders under the book's unpack directory and hides the mark when
 * the module's folder is found. The path built here must match the one the downloader unpacks
 * into, or finished downloads keep showing the mark.
 */
package com.cyvalia.book.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyvalia.api.entity.book.NewBookFunOLChildList;
import com.cyvalia.book.R;
import com.cyvalia.common.lepRequest.common.lelConsts;
import com.cyvalia.common.util.StringTUtils;

import java.util.List;

/**
 * 闯关单元下的模块横向列表。每个模块之间用杆子连接，左右交替；未免费的模块显示锁，
 * 有资源包但本地还没有解压的模块显示下载图标。
 */
public class BFOLChildAdapter extends BaseQuickAdapter<NewBookFunOLChildList, BaseViewHolder> {
    private Context context;
    private List<NewBookFunOLChildList> data;
    private String bookName;
    private final String decZipToFile;

    public BFOLChildAdapter(int layoutResId, List<NewBookFunOLChildList> data, Context context, String bookName) {
        super(layoutResId, data);
        this.context = context;
        // The same list given to the base adapter, kept only for the last-position check;
        // replacing the adapter's data without updating this field would leave that check using
        // the old size.
        this.data = data;
        this.bookName = bookName;
        // 与BookFunOnLineAdapter下载解压的目录一致
        this.decZipToFile = lelConsts.BOOKDOWNLOAD_PATH + "LELstudentUnit";
    }

    @Override
    protected void convert(BaseViewHolder helper, NewBookFunOLChildList item) {
        // Returning early leaves a recycled view showing whatever it was last bound to.
        if (item == null) {
            return;
        }
        int layoutPosition = helper.getLayoutPosition();

        RelativeLayout rlImage = helper.getView(R.id.rlBFOLChildImg);
        ImageView ivGan = helper.getView(R.id.ivBFOLChildImageGan);
        RelativeLayout.LayoutParams lpImage = (RelativeLayout.LayoutParams) rlImage.getLayoutParams();
        RelativeLayout.LayoutParams lpGan = (RelativeLayout.LayoutParams) ivGan.getLayoutParams();
        // 最后一个模块后面没有下一个，不显示杆子
        if (layoutPosition == data.size() - 1) {
            helper.setVisible(R.id.ivBFOLChildImageGan, false);
            // Width 0 as well as hiding, because an invisible view still takes space; this stops a
            // gap after the last module.
            lpGan.width = 0;
        } else {
            helper.setVisible(R.id.ivBFOLChildImageGan, true);
            // Restored on every other row because views are recycled and may still carry the zero
            // width from the last row.
            lpGan.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        }
        // 偶数位置靠下、奇数位置靠上，杆子图左右交替，连成之字形
        if (layoutPosition % 2 == 0) {
            // Example: position 0 gets a dp_27 top margin and the right-hand connector image;
            // position 1 gets no margin and the left-hand one.
            lpImage.setMargins(0, (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_27), 0, 0);
            ivGan.setImageResource(R.mipmap.newbookfunonlineyou);
        } else {
            lpImage.setMargins(0, 0, 0, 0);
            ivGan.setImageResource(R.mipmap.newbookfunonlinezuo);
        }

        // Setting an empty string when both names are missing clears text left over from a
        // recycled row.
        if (!TextUtils.isEmpty(item.getCnName())) {
            helper.setText(R.id.tvBFOLChildItemName, item.getCnName());
        } else if (!TextUtils.isEmpty(item.getEnName())) {
            helper.setText(R.id.tvBFOLChildItemName, item.getEnName());
        } else {
            helper.setText(R.id.tvBFOLChildItemName, "");
        }

        // Using the application context ties the load to the app's lifecycle rather than the
        // screen's.
        Glide.with(context.getApplicationContext())
                .load(item.getIcon())
                .placeholder(R.mipmap.oslessontemzhanweitu)
                .error(R.mipmap.oslessontemzhanweitu)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into((ImageView) helper.getView(R.id.ivBFOLChildImage));

        // free == 0 为收费模块
        helper.setVisible(R.id.ivBFOLChildLock, item.getFree() == 0);

        // 资源包解压目录：书名/英文名+单元名&版本，与点击时的判断一致
        ImageView ivDownload = helper.getView(R.id.ivBFOLChildDownload);
        if (TextUtils.isEmpty(item.getZipUrl())) {
            ivDownload.setVisibility(View.INVISIBLE);
        } else {
            // Example: enName "Hello", unitName "Unit1" and version 2 give "HelloUnit1&2", looked
            // up as decZipToFile/bookName/HelloUnit1&2.
            String zipName = item.getEnName() + item.getUnitName() + "&" + item.getVersion();
            // The folder listing is redone on each bind, so a package unpacked while the list is
            // shown is picked up once the row is bound again.
            List list = StringTUtils.fileFind(decZipToFile, bookName);
            // contains compares whole strings, so the separators and folder name must match the
            // entries fileFind returns exactly.
            if (list.contains(decZipToFile + "/" + bookName + "/" + zipName)) {
                ivDownload.setVisibility(View.INVISIBLE);
            } else {
                ivDownload.setVisibility(View.VISIBLE);
            }
        }
    }
}
