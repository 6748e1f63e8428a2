// Replacement for the age-signals library's response: the user's status and age range from the
// store's result bundle, each null when absent.
package agesignalsapi;

import android.os.Bundle;

public class AgeSignalsResponse {
    private final Bundle result;

    AgeSignalsResponse(Bundle result) {
        this.result = result;
    }

    public Integer userStatus() {
        return get("user_status");
    }

    public Integer ageLower() {
        return get("age_lower");
    }

    public Integer ageUpper() {
        return get("age_upper");
    }

    private Integer get(String key) {
        return result != null && result.containsKey(key) ? result.getInt(key) : null;
    }
}
