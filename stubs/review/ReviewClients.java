// Stand-in for the store's in-app review factory.
package review;

import android.content.Context;

public final class ReviewClients {
    private ReviewClients() {
    }

    public static ReviewClient create(Context context) {
        return new ReviewClient();
    }
}
