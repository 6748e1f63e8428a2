// Replacement for the age-signals library's query: it asks for the user's status and age range,
// with no options.
package agesignalsapi;

public final class ValvoLixQuery {
    private ValvoLixQuery() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        public ValvoLixQuery build() {
            return new ValvoLixQuery();
        }
    }
}
