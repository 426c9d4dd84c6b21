package caldanor.storysaver.myFragments;

/**
 * The feed tab's hooks: FeedStoryTv hands it the back press and asks it to register its download
 * receiver again when the tab is selected.
 */
public interface FeedOnBackPressed {
    boolean onBackPressedfeed();

    void registerDownloadReceiver();
}
