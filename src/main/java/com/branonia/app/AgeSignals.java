package com.branonia.app;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Reduces an age-signals check to a status, method and age band, and encodes
 * it as the #as= page-fragment token.
 *
 * Token: base64url (no padding) of a compact JSON object, e.g.
 *   {"status":"adult","band":"18+","method":"verified"}
 */
abstract class AgeSignals {

    /** Outcome of an age check: status, how it was established, and an age band. */
    static final class Result {
        final String status;
        final String method;
        final String band;

        Result(String status, String method, String band) {
            this.status = status;
            this.method = method;
            this.band = band;
        }

        boolean isUnknown() {
            return "unknown".equals(status);
        }

        @Override
        public String toString() {
            return status + "/" + method + "/" + band;
        }
    }

    /**
     * Shared unknown result. encodeResult returns null for it, so no token is sent.
     */
    static final Result UNKNOWN = new Result("unknown", null, null);

    /**
     * code is the reported user status (null when unreadable), lo/hi the age
     * range bounds (null when absent).
     */
    static Result computeResult(Integer code, Integer lo, Integer hi) {
        if (code == null) {
            return UNKNOWN;
        }
        // An upper bound under 18 is checked first, so it outranks a lower bound of 18 or more.
        boolean childUpper = hi != null && hi < 18;
        boolean adultLower = lo != null && lo >= 18;
        String band = ageBand(lo, hi);
        switch (code) {
            case 0:
                if (childUpper) {
                    return new Result("minor", null, band);
                }
                if (adultLower || lo != null || hi != null) {
                    // with a range, only a lower bound of 18 or more counts
                    return adultLower
                            ? new Result("adult", "verified", "18+")
                            : UNKNOWN;
                }
                return new Result("adult", "verified", null);
            case 5:
                if (childUpper) {
                    return new Result("minor", null, band);
                }
                return adultLower ? new Result("adult", "declared", "18+") : UNKNOWN;
            case 4:
                return new Result("unverified", null, null);
            case 1:
            case 2:
            case 3:
                // The band may be null here when neither bound yields one.
                return new Result("minor", null, band);
            default:
                return UNKNOWN;
        }
    }

    /**
     * Age band from the lower bound, or else from the upper bound; null when
     * neither gives one.
     */
    static String ageBand(Integer lo, Integer hi) {
        if (lo != null) {
            if (lo >= 18) return "18+";
            if (lo >= 16) return "16-17";
            if (lo >= 13) return "13-15";
            return "0-12";
        }
        if (hi != null) {
            if (hi <= 12) return "0-12";
            if (hi <= 15) return "13-15";
            if (hi <= 17) return "16-17";
            return null;
        }
        return null;
    }

    /** Result -> base64url JSON, or null when there is nothing worth sending. */
    static String encodeResult(Result r) {
        if (r == null || r.isUnknown()) {
            return null;
        }
        // Example: minor/null/13-15 becomes {"status":"minor","band":"13-15"} before encoding.
        StringBuilder json = new StringBuilder("{\"status\":\"").append(r.status).append('"');
        if (r.band != null) {
            json.append(",\"band\":\"").append(r.band).append('"');
        }
        if (r.method != null) {
            json.append(",\"method\":\"").append(r.method).append('"');
        }
        json.append('}');
        return Base64.getUrlEncoder().withoutPadding()
                .encodeToString(json.toString().getBytes(StandardCharsets.UTF_8));
    }

}
