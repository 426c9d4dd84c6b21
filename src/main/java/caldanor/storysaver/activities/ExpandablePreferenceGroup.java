/*
 * A preference group whose children appear in the same list only while it is expanded. When
 * collapsed, its header shows a child count and three icons. Its expanded state starts from the
 * saved values of two-state children added to it. A click toggles that state and, on expanding,
 * scrolls the enclosing ListView so the header row sits at the top. onBindView reads the values
 * set through the setters, and it stores the view that onClick later walks up from.
 */
package caldanor.storysaver.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.TwoStatePreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import storysaverforinstagram.storydownloaderforinstagram.R;

public class ExpandablePreferenceGroup extends PreferenceGroup {

    private static final String TAG = "ExpandablePreferenceCategory";

    private ListView list;
    private View expander;
    private TextView childCountView;
    int childCountNumber;
    private View iconOne;
    private View iconTwo;
    private View iconThree;
    int childIconOne;
    int childIconTwo;
    int childIconThree;
    /**
     * Holds the last bound header view weakly, so the group does not keep a recycled row alive. It
     * stays null until the first bind.
     */
    WeakReference<View>mWeakView;

    private boolean mExpanded = false;

    public ExpandablePreferenceGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout must contain every id that onBindView looks up.
        setLayoutResource(R.layout.preference_expandable);
    }

    /**
     * Sets the count shown in the header. It is read in onBindView, so call it before the view is
     * bound.
     */
    public void setChildCount(int numberOfChild){
        childCountNumber = numberOfChild;
    }
    /**
     * Each icon value is a drawable resource id applied as a background in onBindView. The default
     * of 0 clears the background.
     */
    public void setChildIconOne(int childIconOne){
        this.childIconOne = childIconOne;
    }

    public void setChildIconTwo(int childIconTwo){
        this.childIconTwo = childIconTwo;
    }

    public void setChildIconThree(int childIconThree){
        this.childIconThree = childIconThree;
    }

    @Override
    public boolean onPrepareAddPreference(Preference preference) {
        boolean success = super.onPrepareAddPreference(preference);
        // Once any two-state child reads true, mExpanded stays true and later children are not
        // read. For example, switches saved false then true leave the group expanded. A missing
        // key counts as false.
        if(success && !mExpanded && preference instanceof TwoStatePreference) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            String key = preference.getKey();
            mExpanded = prefs.getBoolean(key, false);
        }
        return success;
    }

    @Override
    protected void onClick() {
        setExpanded(!mExpanded);
        // Scrolling happens only when expanding, and only after a view has been bound.
        if(mExpanded && mWeakView!=null) {
            View scrollToView = mWeakView.get();
            list = null;
            View last = scrollToView;

            // Walk up the view hierarchy to the enclosing ListView, remembering its direct child
            while (scrollToView != null) {
                if (scrollToView instanceof ListView) {
                    list = (ListView)scrollToView;
                    break;
                }
                ViewParent parent = scrollToView.getParent();
                last = scrollToView;
                scrollToView = parent instanceof View ? (View) parent : null;
            }

            if (list != null) {
                // last is the ListView's direct child, so this gives the header's row position. If
                // the walk finds no ListView, list stays null and nothing scrolls.
                final int scrollToPosition = list.getPositionForView(last);
                final ListView scrollList = list;
                // Runs 100 ms later, after the current click, so the list can first rebuild for
                // the new children. Any error from the scroll is swallowed.
                scrollList.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            scrollList.smoothScrollToPositionFromTop(scrollToPosition, 0);
                        }catch (Throwable t){}
                    }
                }, 100);
            }
        }
    }

    @Override
    protected boolean isOnSameScreenAsChildren() {
        // Returning false makes the framework treat the children as belonging to a separate
        // screen, so they are left out of this list.
        return mExpanded;
    }

    @Override
    protected void onBindView(View view) {
        mWeakView = new WeakReference<>(view);
        super.onBindView(view);
        expander = view.findViewById(R.id.expander);
        childCountView = view.findViewById(R.id.count);
        childCountView.setText(String.valueOf(childCountNumber));
        iconOne = view.findViewById(R.id.expandable_icon_one);
        iconTwo = view.findViewById(R.id.expandable_icon_two);
        iconThree = view.findViewById(R.id.expandable_icon_three);
        iconOne.setBackgroundResource(childIconOne);
        iconTwo.setBackgroundResource(childIconTwo);
        iconThree.setBackgroundResource(childIconThree);

        if(expander != null) {
            // The arrow drawable follows the state, but the rotation is set to 180 degrees on
            // every bind, in both states.
            int id = mExpanded ? R.drawable.ic_baseline_arrow_drop_up: R.drawable.ic_baseline_arrow_drop_down;
            expander.animate().rotation(180f).start();
            expander.setBackgroundResource(id);
        }

        if (mExpanded){
            iconOne.setVisibility(View.GONE);
            iconTwo.setVisibility(View.GONE);
            iconThree.setVisibility(View.GONE);
        } else {
            iconOne.setVisibility(View.VISIBLE);
            iconTwo.setVisibility(View.VISIBLE);
            iconThree.setVisibility(View.VISIBLE);
        }
    }

    public void setExpanded(boolean expanded) {
        // Acts only on a real change. notifyHierarchyChanged makes the screen rebuild, which adds
        // or removes the children and binds the header again.
        if(mExpanded != expanded) {
            mExpanded = expanded;
            notifyHierarchyChanged();
        }
    }
}
