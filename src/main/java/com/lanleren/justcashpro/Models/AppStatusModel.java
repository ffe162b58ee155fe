/*
 * Plain holder filled from JSON by matching field names and read through getters only; Status
 * arrives as text and Msg holds one Message per app.
 */
package com.lanleren.justcashpro.Models;

import java.util.List;

/**
 * Answer of app_install.aspx: the user's installed offer apps. Field names are the JSON keys.
 */
public class AppStatusModel {
    /**
     * Status is a string here, unlike the models that hold a numeric Status.
     */
    private String Status;
    private List<Message> Msg;

    public String getStatus() {
        return Status;
    }

    public List<Message> getMsg() {
        return Msg;
    }

    /**
     * One installed app as reported; the date, the time and both flags stay strings exactly as
     * received, so callers compare them as text.
     */
    public static class Message {
        private String Id;
        private String App_Name;
        private String PKG_Name;
        private String Logo_url;
        private String Install_Date;
        private String Is_Verified;
        private String IsUninstall;
        private String Install_Time;

        public String getId() {
            return Id;
        }

        public String getApp_Name() {
            return App_Name;
        }

        public String getPKG_Name() {
            return PKG_Name;
        }

        public String getLogo_url() {
            return Logo_url;
        }

        public String getInstall_Date() {
            return Install_Date;
        }

        public String getIs_Verified() {
            return Is_Verified;
        }

        public String getIsUninstall() {
            return IsUninstall;
        }

        public String getInstall_Time() {
            return Install_Time;
        }
    }
}
