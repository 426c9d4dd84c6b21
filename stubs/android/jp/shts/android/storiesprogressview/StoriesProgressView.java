// STAND-IN for the StoriesProgressView library, which no registry reachable from this build serves.
// Written from the viewers' calls: one horizontal bar per item; the bar of the item started fills over
// the item's duration (an animator, so the main looper's clock drives it), then the listener hears
// onNext (onComplete after the last item). skip() and reverse() act on a running bar only: skip fills it
// and reports onNext/onComplete, reverse empties it and reports onPrev (at the first item it restarts it).
// After destroy() nothing runs until startStories is called again.
package jp.shts.android.storiesprogressview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

public class StoriesProgressView extends LinearLayout {

    public interface StoriesListener {
        void onNext();

        void onPrev();

        void onComplete();
    }

    private static final int MAX = 1000;
    private final List<ProgressBar> bars = new ArrayList<>();
    private StoriesListener listener;
    private long duration = 5000L;
    private int current = -1;
    private ValueAnimator animator;

    public StoriesProgressView(Context context) {
        this(context, null);
    }

    public StoriesProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setStoriesCount(int count) {
        removeAllViews();
        bars.clear();
        for (int i = 0; i < count; i++) {
            ProgressBar bar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
            bar.setMax(MAX);
            LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
            params.setMargins(2, 0, 2, 0);
            addView(bar, params);
            bars.add(bar);
        }
    }

    public void setStoriesListener(StoriesListener listener) {
        this.listener = listener;
    }

    public void setStoryDuration(long duration) {
        this.duration = duration;
    }

    /** Fills the bars before from, empties the later ones and runs the bar of from. */
    public void startStories(int from) {
        stop();
        for (int i = 0; i < bars.size(); i++) bars.get(i).setProgress(i < from ? MAX : 0);
        current = from;
        animator = ValueAnimator.ofInt(0, MAX);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> bars.get(from).setProgress((Integer) a.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator a) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator a) {
                if (!cancelled && animator == a) finished();
            }
        });
        animator.start();
    }

    private void finished() {
        bars.get(current).setProgress(MAX);
        animator = null;
        if (listener == null) return;
        if (current < bars.size() - 1) listener.onNext();
        else listener.onComplete();
    }

    public void skip() {
        if (animator == null) return;
        stop();
        finished();
    }

    public void reverse() {
        if (animator == null) return;
        if (current == 0) {
            startStories(0);
            return;
        }
        stop();
        bars.get(current).setProgress(0);
        if (listener != null) listener.onPrev();
    }

    public void pause() {
        if (animator != null) animator.pause();
    }

    public void resume() {
        if (animator != null) animator.resume();
    }

    public void destroy() {
        stop();
    }

    private void stop() {
        ValueAnimator running = animator;
        animator = null;
        if (running != null) running.cancel();
    }
}
