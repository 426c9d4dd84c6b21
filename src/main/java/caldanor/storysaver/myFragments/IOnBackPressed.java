package caldanor.storysaver.myFragments;

/**
 * The story tab's hooks: FeedStoryTv hands it the back press and asks it to register its download
 * receiver again when the tab is selected.
 */
public interface IOnBackPressed {
    boolean onBackPressed();

    void registerDownloadReceiver();
}
