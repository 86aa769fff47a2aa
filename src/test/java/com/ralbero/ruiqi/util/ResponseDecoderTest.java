/*
 * Checks ResponseDecoder.decode. The text inside an XML string response's root element comes back
 * with its entities unescaped, and empty, null, self-closed or unclosed input gives an empty
 * string instead of an error.
 */
package com.ralbero.ruiqi.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResponseDecoderTest {

    @Test
    public void rootTextComesBackUnescaped() {
        assertEquals("[{\"a\":\"x<y & z\"}]", ResponseDecoder.decode("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<string xmlns=\"http://tempuri.org/\">[{\"a\":\"x&lt;y &amp; z\"}]</string>"));
    }

    @Test
    public void emptyOrUnreadableAnswersGiveEmptyText() {
        assertEquals("", ResponseDecoder.decode(""));
        assertEquals("", ResponseDecoder.decode(null));
        assertEquals("", ResponseDecoder.decode("<string xmlns=\"http://tempuri.org/\" />"));
        assertEquals("", ResponseDecoder.decode("<string>unclosed"));
    }
}
