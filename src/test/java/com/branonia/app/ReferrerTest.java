package com.branonia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReferrerTest {

    @Test
    public void firstStartOpensTheReferrerDeepLinkOnce() throws InterruptedException {
        LaunchApp.registerStore("utm_source=news&utm_campaign=spring&dl=/discover", null, null, null, null);
        assertEquals("https://example.com/discover?utm_source=news&utm_medium=twa&utm_campaign=spring",
                LaunchApp.start(null));
        assertEquals("https://example.com/", LaunchApp.start(null));
    }

    private static String url(String referrer) {
        return UrlBuilder.buildUrl("example.com", referrer);
    }

    @Test
    public void deepLinkPaths() {
        assertEquals("https://example.com/import?utm_source=news&utm_medium=twa", url("dl=/import&utm_source=news"));
        assertEquals("https://example.com/watch/ab_1/12?utm_source=android&utm_medium=twa", url("dl=/watch/ab_1/12"));
        assertNull(url("dl=/watch/ab_1/1234"));
        assertNull(url("dl=/watch/a/b"));
        assertEquals("https://example.com/?utm_source=news&utm_medium=twa", url("dl=/admin&utm_source=news"));
    }

    @Test
    public void sourcesAndMedium() {
        assertNull(url("utm_source=Google-Play&utm_medium=organic"));
        assertNull(url("utm_medium=cpc"));
        assertEquals("https://example.com/?utm_source=android&utm_medium=twa&utm_campaign=x",
                url("utm_medium=organic&utm_campaign=x"));
        assertEquals("https://example.com/?utm_source=news&utm_medium=organic", url("utm_source=news&utm_medium=organic"));
        assertEquals("https://example.com/discover?utm_source=android&utm_medium=organic",
                url("dl=/discover&utm_medium=organic"));
    }

    @Test
    public void valuesAndReferrerShape() {
        assertNull(url("utm_source=a+b"));
        assertNull(url("utm_source=" + "a".repeat(65)));
        assertNull(url("utm_source=news&x=" + "a".repeat(512)));
        assertEquals("https://example.com/?utm_source=a&utm_medium=twa", url("utm_source=a&utm_source=b"));
        assertNull(url("foo=bar&=x&novalue"));
        assertNull(url(""));
    }
}
