/*
 * Holds a banner's picture path and link key. It builds full URLs from ApiUrls' base address at
 * each call, so a newly saved server address applies at once.
 */
package com.ralbero.ruiqi.model;

import com.ralbero.ruiqi.api.ApiUrls;

public class Banner {

    private String pic;
    private String url;

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getRealPicUrl() {
        return ApiUrls.getBaseUrl() + "/" + pic;
    }

    public String getDetailUrl() {
        return ApiUrls.getBaseUrl() + "/Training/Campaign/CampaignReveal.aspx?key=" + this.url;
    }
}
