// Replacement for the age-signals library's error: the failure code that the store reports.
package agesignalsapi;

public class AgeSignalsError extends Exception {
    private final int errorCode;

    public AgeSignalsError(int errorCode) {
        super("Age signals error " + errorCode);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
