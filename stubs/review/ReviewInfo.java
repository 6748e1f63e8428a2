// Stand-in for the store's in-app review token: it carries nothing the app reads.
package review;

public final class ReviewInfo {
    ReviewInfo() {
    }
}
