// Replacement for the age-signals library's query: it asks for the user's status and age range,
// with no options.
package agesignalsapi;

public final class AgeSignalsQuery {
    private AgeSignalsQuery() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        public AgeSignalsQuery build() {
            return new AgeSignalsQuery();
        }
    }
}
