/*
 * Models one list entry with a key, title, creation and end times, people and an image path. It
 * derives absolute image and detail URLs from the ApiUrls base at call time. getItemType lets the
 * multi-type adapter pick a layout, with an entry that has no KEY acting as the header row.
 */
package com.ralbero.ruiqi.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.ralbero.ruiqi.api.ApiUrls;

public class Message implements MultiItemEntity {

    public static final int HEADER = 0;
    public static final int OTHER = 1;

    private String KEY;
    private String Tname;
    private String Creation_time;
    private String End_time;
    private String people;
    private String img;

    public String getKEY() {
        return KEY;
    }

    public void setKEY(String KEY) {
        this.KEY = KEY;
    }

    public String getTname() {
        return Tname;
    }

    public void setTname(String tname) {
        Tname = tname;
    }

    public String getCreation_time() {
        return Creation_time;
    }

    public void setCreation_time(String creation_time) {
        Creation_time = creation_time;
    }

    public String getEnd_time() {
        return End_time;
    }

    public void setEnd_time(String end_time) {
        End_time = end_time;
    }

    public String getPeople() {
        return people;
    }

    public void setPeople(String people) {
        this.people = people;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getImgUrl() {
        // img is treated as a server-relative path; for example, img "a.png" gives the base plus
        // "/a.png". The base is read on each call, so a later setBaseUrl changes the result.
        return ApiUrls.getBaseUrl() + "/" + img;
    }

    public String getDetailUrl() {
        // Builds the same path as ApiUrls.getCampaignRevealUrl, using this entry's own KEY.
        return ApiUrls.getBaseUrl() + "/Training/Campaign/CampaignReveal.aspx?key=" + this.KEY;
    }

    @Override
    public int getItemType() {
        // An entry whose KEY was never set maps to HEADER, and any other entry maps to OTHER.
        return null == this.KEY ? HEADER : OTHER;
    }

}
