package caldanor.storysaver.myFragments;

/**
 * The IGTV tab's hook: FeedStoryTv hands it the back press.
 */
public interface IgtvOnBackPressed {
    boolean onBackPressedIgtv();
}
