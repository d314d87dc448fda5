/*
 * Reuses InfoWebActivity's screen and query, loading the H5 healthStatistics page instead.
 */
package com.solnefen.xinglian.webView;

import app.bracelet.ApiUrls;

public class HealthStatisticsWebActivity extends InfoWebActivity {

    @Override
    public String pageUrl() {
        return ApiUrls.getH5BaseUrl() + "/healthStatistics";
    }
}
