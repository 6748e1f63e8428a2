// Stand-in for the store's in-app review: the store decides whether a dialog shows and tells the
// app nothing, so each step completes.
package review;

import android.app.Activity;

import tasks.Task;

public class ReviewClient {
    ReviewClient() {
    }

    public Task<ReviewInfo> requestReviewFlow() {
        Task<ReviewInfo> task = new Task<>();
        task.setResult(new ReviewInfo());
        return task;
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo info) {
        Task<Void> task = new Task<>();
        task.setResult(null);
        return task;
    }
}
