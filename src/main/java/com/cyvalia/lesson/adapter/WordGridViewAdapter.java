/*
 * Backs a grid of templates for a list-style AdapterView; each cell shows a cover image, a Chinese
 * name and a mark image. The mark compares each template id with an id cached under
 * "WordMarkTempleId" in the "DailyMark" preferences. The marked cell therefore changes only when
 * that value changes and the grid redraws. Cells are recycled through a holder kept in the view's
 * tag, and cover clicks are forwarded by position to an optional listener.
 */
package com.cyvalia.lesson.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyvalia.api.entity.lesson.TemplateOut;
import com.cyvalia.common.util.StringTUtils;
import com.cyvalia.lesson.R;

import java.util.List;

public class WordGridViewAdapter extends BaseAdapter {
    private List<TemplateOut> urlList;
    private Context context;

    private LayoutInflater inflater;
    private HomeGridItemOnClickListener homeGridItemOnClickListener;

    private SharedPreferences sharedPreferences;
    public WordGridViewAdapter(List<TemplateOut> urlList, Context context) {
        this.urlList = urlList;
        this.context = context;

        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid shows nothing until setData supplies a list.
        return urlList == null ? 0 : urlList.size();
    }

    @Override
    public Object getItem(int i) {
        return urlList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is simply the position.
        return i;
    }


    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        ViewHodler viewHodler =  null;

        // Preferences are read on every getView call, so each redraw picks up the latest marked
        // id.
        sharedPreferences = context.getSharedPreferences("DailyMark", Context.MODE_PRIVATE);
        String templeId = (String) StringTUtils.getCachePrf("WordMarkTempleId",sharedPreferences);

        // Only a new view is inflated and wired. A recycled view brings its holder back through
        // the tag, so every field below must be reset for each position.
        if (view == null) {
            viewHodler = new ViewHodler();
            view = inflater.inflate(R.layout.radiolist_item, parent, false);
            viewHodler.img = view.findViewById(R.id.iv_radio_image);
            viewHodler.rlImg = view.findViewById(R.id.rl_radio_image);
            viewHodler.dictChnName = view.findViewById(R.id.dict_chn_name);
            viewHodler.mark = view.findViewById(R.id.mark);
            view.setTag(viewHodler);
        } else {
            viewHodler = (ViewHodler) view.getTag();
        }

        String coveUrl = urlList.get(position).getCoverUrl(); // 图片地址
        String dictChnName = urlList.get(position).getDictChnName();

        // Glide is given the application context, so the load is tied to the application's
        // lifecycle rather than the host screen's.
        Glide.with(context.getApplicationContext())
                .load(coveUrl)
                .fitCenter()
                .into(viewHodler.img);

        viewHodler.dictChnName.setText(dictChnName);

        // The template id is turned into text with +"" before the comparison, so a templateId of
        // 15 matches a cached "15". A null cached id leaves every cell unmarked.
        if (templeId!=null && templeId.equals(urlList.get(position).getTemplateId()+""))
            viewHodler.mark.setImageResource(R.mipmap.radio_image_mark);
        else
            viewHodler.mark.setImageResource(R.mipmap.radio_image);

        // A new listener is set on each bind so that the captured position matches the current
        // cell. The callback field is read at click time, so a listener set later still receives
        // clicks.
        viewHodler.img.setOnClickListener(v->{
            if (homeGridItemOnClickListener != null){
                homeGridItemOnClickListener.homeGridItemOnClickListener(position);
            }
        });
        return view;
    }

    public void setData(List<TemplateOut> data) {
        // Only replaces the reference; the caller must call notifyDataSetChanged for the grid to
        // redraw.
        this.urlList = data;
    }

    public void setHomeGridItemOnClickListener(HomeGridItemOnClickListener homeGridItemOnClickListener) {
        this.homeGridItemOnClickListener = homeGridItemOnClickListener;
    }


    /**
     * 点击事件回调
     */
    public interface HomeGridItemOnClickListener {
        void homeGridItemOnClickListener(int position);
    }

    public int  getScreenWidth(int mScreenWidth )
    {
        // Returns the given width unless it is 0. In that case the default display's width in
        // pixels is read from the window manager.
        return mScreenWidth==0? ((WindowManager)
                context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getWidth():mScreenWidth;
    }


    /**
     * Caches a cell's child views so a recycled cell skips findViewById.
     */
    class ViewHodler {
        RelativeLayout rlImg;
        ImageView img ;
        TextView dictChnName;

        ImageView mark;
    }

}
