/*
 * Reuses InfoWebActivity's screen and query, loading the H5 sleepDiary page instead.
 */
package com.solnefen.xinglian.webView;

import app.bracelet.ApiUrls;

public class SleepDiaryWebActivity extends InfoWebActivity {

    @Override
    public String pageUrl() {
        return ApiUrls.getH5BaseUrl() + "/sleepDiary";
    }
}
