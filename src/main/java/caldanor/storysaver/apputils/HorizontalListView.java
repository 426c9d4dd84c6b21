/*
 * Builds a sideways-scrolling row of item views from a ListAdapter and sends taps back with their
 * position. setAdapter rebuilds the whole row at once, without recycling views. The listener can
 * be registered before or after setAdapter, because each tap looks it up only when it happens.
 */
package caldanor.storysaver.apputils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A one-row list that scrolls sideways. setAdapter lays out one view per adapter item, and a tap
 * on an item reports that view and its position to the registered listener.
 */
public class HorizontalListView extends HorizontalScrollView {

    /**
     * Receives the tapped view and its zero-based adapter position.
     */
    public interface OnListItemClickListener {
        void onClick(View view, int position);
    }

    /**
     * The single child a HorizontalScrollView allows; every item view is added to it.
     */
    private final LinearLayout row;
    private OnListItemClickListener listItemClickListener;

    /**
     * Only the XML-inflation constructor exists, so the view is meant to be created from a layout.
     */
    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row);
    }

    public void setAdapter(ListAdapter adapter) {
        // Clears the previous items first, so calling setAdapter again replaces the row instead of
        // adding to it.
        row.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A final copy of i, so each click handler keeps its own position.
            final int position = i;
            // Passing null as the convertView means the adapter inflates a fresh view for every
            // item.
            View item = adapter.getView(i, null, row);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // If no listener has been registered, taps are ignored.
                    if (listItemClickListener != null) {
                        listItemClickListener.onClick(view, position);
                    }
                }
            });
            row.addView(item);
        }
    }

    /**
     * Replaces any earlier listener; passing null turns tap reporting off.
     */
    public void registerListItemClickListener(OnListItemClickListener listener) {
        this.listItemClickListener = listener;
    }
}
