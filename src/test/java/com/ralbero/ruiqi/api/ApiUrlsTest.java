/*
 * Checks how ApiUrls builds its base URL, either from a bare address or from the SERVER_ADDRESS
 * setting, and builds the exam URL on top of it.
 */
package com.ralbero.ruiqi.api;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.ixsatra.basemodule.util.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApiUrlsTest {

    @Test
    public void addsHttpOnlyWhenMissing() {
        ApiUrls.setBaseUrl("localhost:8080");
        assertEquals("http://localhost:8080", ApiUrls.getBaseUrl());
        ApiUrls.setBaseUrl("https://example.org");
        assertEquals("https://example.org", ApiUrls.getBaseUrl());
    }

    @Test
    public void loadBaseUrlReadsServerAddressSetting() {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceUtils.putValue(context, "SERVER_ADDRESS", "localhost:9000");
        ApiUrls.loadBaseUrl(context);
        assertEquals("http://localhost:9000", ApiUrls.getBaseUrl());
        // The exam id goes into the open query parameter after the fixed service path.
        assertEquals("http://localhost:9000/Training/Campaign/gonggao.asmx/kaoshi?open=7", ApiUrls.getExamUrl("7"));
    }
}
