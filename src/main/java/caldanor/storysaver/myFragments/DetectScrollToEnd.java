package caldanor.storysaver.myFragments;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls onLoadMore when the list is scrolled down to within visibleThreshold items of its end.
 * It is called once per item count: the next call waits until the list has grown.
 */
public abstract class DetectScrollToEnd extends RecyclerView.OnScrollListener {
    private final GridLayoutManager layoutManager;
    private final int visibleThreshold;
    private int loadedItemCount = -1;

    public DetectScrollToEnd(GridLayoutManager layoutManager, int visibleThreshold) {
        this.layoutManager = layoutManager;
        this.visibleThreshold = visibleThreshold;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (dy <= 0)
            return;
        int itemCount = layoutManager.getItemCount();
        int lastVisible = layoutManager.findLastVisibleItemPosition();
        if (itemCount != loadedItemCount && lastVisible + visibleThreshold >= itemCount - 1) {
            loadedItemCount = itemCount;
            onLoadMore();
        }
    }

    protected abstract void onLoadMore();
}
