// Replacement for the install-referrer library's details: the referrer that the store holds.
package installreferrer;

public class ReferrerDetails {
    private final String referrer;

    ReferrerDetails(String referrer) {
        this.referrer = referrer;
    }

    public String getReferrer() {
        return referrer;
    }
}
