/*
 * Plain holder for one notice record: id, title, date, content, the posting user's id, group and
 * name, and a delete mark. Each value is a string with one getter and one setter, and no checks
 * are made.
 */
package com.ralbero.ruiqi.model;

public class Notice {
    private String Affichet_Id;
    private String Affichet_Name;
    private String Affichet_Date;
    private String Affichet_Content;
    private String Affichet_UserId;
    private String Affichet_UserGroup;
    private String Affichet_UserName;
    private String DeleteMark;

    public String getAffichet_Id() {
        return Affichet_Id;
    }

    public void setAffichet_Id(String affichet_Id) {
        Affichet_Id = affichet_Id;
    }

    public String getAffichet_Name() {
        return Affichet_Name;
    }

    public void setAffichet_Name(String affichet_Name) {
        Affichet_Name = affichet_Name;
    }

    public String getAffichet_Date() {
        return Affichet_Date;
    }

    public void setAffichet_Date(String affichet_Date) {
        Affichet_Date = affichet_Date;
    }

    public String getAffichet_Content() {
        return Affichet_Content;
    }

    public void setAffichet_Content(String affichet_Content) {
        Affichet_Content = affichet_Content;
    }

    public String getAffichet_UserId() {
        return Affichet_UserId;
    }

    public void setAffichet_UserId(String affichet_UserId) {
        Affichet_UserId = affichet_UserId;
    }

    public String getAffichet_UserName() {
        return Affichet_UserName;
    }

    public void setAffichet_UserName(String affichet_UserName) {
        Affichet_UserName = affichet_UserName;
    }

    public String getDeleteMark() {
        return DeleteMark;
    }

    public void setDeleteMark(String deleteMark) {
        DeleteMark = deleteMark;
    }

    public String getAffichet_UserGroup() {
        return Affichet_UserGroup;
    }

    public void setAffichet_UserGroup(String affichet_UserGroup) {
        Affichet_UserGroup = affichet_UserGroup;
    }
}
