/*
 * Turns a list of HeighLightSetter items into views for a horizontal list. Each row is either
 * reused from convertView or inflated from horizontal_list_item; it then gets the item's title,
 * and Glide loads the item's cover into it. The FeedStoryTv activity serves both as the inflater's
 * context and as Glide's lifecycle owner.
 */
package caldanor.storysaver.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import caldanor.storysaver.activities.FeedStoryTv;
import caldanor.storysaver.appmodel.HeighLightSetter;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import storysaverforinstagram.storydownloaderforinstagram.R;

/**
 * The highlights row of the user screen: each highlight shows its cover and its title.
 */
public class HorizontalListView_adaptor extends BaseAdapter {
    ArrayList<HeighLightSetter> heighLightArrlist;
    FeedStoryTv feedStoryTv;

    public HorizontalListView_adaptor(ArrayList<HeighLightSetter> heighLightArrlist, FeedStoryTv feedStoryTv) {
        this.heighLightArrlist = heighLightArrlist;
        this.feedStoryTv = feedStoryTv;
    }

    @Override
    public int getCount() {
        return heighLightArrlist.size();
    }

    @Override
    public Object getItem(int position) {
        return heighLightArrlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay attached to items if the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused view gets both its title and its cover set again, so it shows no leftover
        // highlight from its earlier position.
        View view = convertView != null ? convertView
                : LayoutInflater.from(feedStoryTv).inflate(R.layout.horizontal_list_item, parent, false);
        ImageView cover = view.findViewById(R.id.highlight_cover);
        TextView title = view.findViewById(R.id.highlight_title);
        title.setText(heighLightArrlist.get(position).getUserTitle());
        Glide.with(feedStoryTv).load(heighLightArrlist.get(position).getHeighlight_cover()).into(cover);
        return view;
    }
}
