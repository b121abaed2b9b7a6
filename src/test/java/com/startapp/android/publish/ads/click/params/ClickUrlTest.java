/*
 * Checks that ClickUrl.buildUrl() appends its parameters to URL_BASE in a fixed order, fails on a
 * null open mode and percent-encodes spaces.
 */
package com.startapp.android.publish.ads.click.params;

import org.junit.Test;

import static com.startapp.android.publish.ads.click.params.BaseParams.URL_BASE;
import static com.startapp.android.publish.ads.click.params.ClickUrl.OpenMode.EXTERNAL;
import static com.startapp.android.publish.ads.click.params.ClickUrl.OpenMode.INAPP;
import static org.junit.Assert.*;

/** ClickUrl.buildUrl(): base parameters, open mode, position, suffix, escaping. */
public class ClickUrlTest {
    @Test
    public void buildsBaseThenOpenModeThenPositionThenSuffix() {
        // The open mode is written by its enum name as po, and a negative pn such as -1 is kept
        // unchanged.
        assertEquals(URL_BASE + "adId=a1&at=2&ct=60&po=INAPP&pn=3&pk=com.x",
                new ClickUrl("a1", 2, 60, 3, INAPP, "com.x").buildUrl());
        assertEquals(URL_BASE + "adId=b&at=0&ct=5&po=EXTERNAL&pn=-1&pk=p",
                new ClickUrl("b", 0, 5, -1, EXTERNAL, "p").buildUrl());
    }

    @Test
    public void nullOpenModeThrows() {
        assertThrows(NullPointerException.class, () -> new ClickUrl("a1", 2, 60, 3, null, "com.x").buildUrl());
    }

    @Test
    public void spaceIsEscaped() {
        // A space must become %20, not the + that form encoding gives.
        assertEquals(URL_BASE + "adId=a%20b&at=1&ct=1&po=INAPP&pn=0&pk=my%20app",
                new ClickUrl("a b", 1, 1, 0, INAPP, "my app").buildUrl());
    }
}
