package com.branonia.app;

import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

abstract class UrlBuilder {

    /**
     * Values are 1 to 64 characters from this set, so they can be appended to the query without
     * re-encoding.
     */
    private static final Pattern VALUE_PATTERN = Pattern.compile("[A-Za-z0-9_.~:-]{1,64}");
    /**
     * Example: /watch/ab_1/12 matches, but a four-digit numeric suffix or a slash inside the id
     * does not.
     */
    private static final Pattern PATH_PATTERN = Pattern.compile("/(c|s|watch)/[A-Za-z0-9_-]{1,64}(/[0-9]{1,3})?");
    private static final Set<String> ALLOWED_PATHS = new HashSet<>(Arrays.asList(
            "/",
            "/discover",
            "/import"
    ));
    /**
     * This order fixes the order of the extra keys in the output query.
     */
    private static final String[] UTM_KEYS = {"utm_source", "utm_medium", "utm_campaign", "utm_content", "utm_term", "ref"};

    /**
     * Returns the https URL to open inside the TWA, or null when the referrer
     * carries no usable signal. Never trusts raw referrer text: only known keys
     * with strictly-shaped values survive.
     */
    static String buildUrl(String domain, String rawReferrer) {
        // Referrers longer than 512 characters are rejected outright.
        if (domain == null || domain.isEmpty()
                || rawReferrer == null || rawReferrer.isEmpty()
                || rawReferrer.length() > 512) {
            return null;
        }

        // For a repeated key, the first occurrence wins.
        Map<String, String> in = parseQuery(rawReferrer);

        String dl = in.get("dl");
        String path = "/";
        boolean pathDeep = false;
        if (dl != null) {
            // dl must match exactly. Otherwise the path stays "/" and does not count as a signal.
            if (ALLOWED_PATHS.contains(dl) || PATH_PATTERN.matcher(dl).matches()) {
                path = dl;
                pathDeep = true;
            }
        }

        // Set once a deep path or any key other than utm_medium survives.
        boolean hasSignal = pathDeep;
        Map<String, String> out = new HashMap<>();
        for (String key : UTM_KEYS) {
            String value = in.get(key);
            if (value == null || !VALUE_PATTERN.matcher(value).matches()) {
                continue;
            }
            // google-play and (not set) sources are dropped; an organic medium
            // is only kept alongside a deep path or an earlier surviving key.
            if (key.equals("utm_source") && (value.equalsIgnoreCase("google-play")
                    || value.equalsIgnoreCase("(not set)"))) {
                continue;
            }
            if (key.equals("utm_medium") && value.equalsIgnoreCase("organic")
                    && !hasSignal && !out.containsKey("ref")) {
                continue;
            }
            out.put(key, value);
            if (!key.equals("utm_medium")) {
                hasSignal = true;
            }
        }

        // Something real must have survived: a deep path or a key other than utm_medium.
        if (!hasSignal) {
            return null;
        }

        StringBuilder query = new StringBuilder();
        query.append("utm_source=")
                .append(out.containsKey("utm_source") ? out.get("utm_source") : "android");
        query.append("&utm_medium=")
                .append(out.containsKey("utm_medium") ? out.get("utm_medium") : "twa");
        for (String key : UTM_KEYS) {
            if (key.equals("utm_source") || key.equals("utm_medium")) {
                continue;
            }
            if (out.containsKey(key)) {
                query.append('&').append(key).append('=').append(out.get(key));
            }
        }

        return "https://" + domain + path + "?" + query;
    }

    /**
     * Pairs with no '=' or an empty key are skipped. URLDecoder turns '+' into a space, and
     * VALUE_PATTERN then rejects the value.
     */
    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> params = new HashMap<>();
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            try {
                String key = URLDecoder.decode(pair.substring(0, eq), "UTF-8");
                String value = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                if (!params.containsKey(key)) {
                    params.put(key, value);
                }
            } catch (Exception ignored) {
                // malformed percent-encoding - the pair is simply not used
            }
        }
        return params;
    }
}
