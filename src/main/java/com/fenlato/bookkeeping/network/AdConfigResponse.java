/*
 * Gson-mapped reply of the ad configuration call: a status code and message wrapping a nested data
 * object whose examineStatus decides ad visibility.
 */
package com.fenlato.bookkeeping.network;

import com.google.gson.annotations.SerializedName;

public class AdConfigResponse {
    @SerializedName("code")
    public int code;
    @SerializedName("msg")
    public String msg;
    @SerializedName("data")
    public AdConfigData data;

    /**
     * The payload object can be absent from a reply, so readers check data for null before using
     * it.
     */
    public static class AdConfigData {
        @SerializedName("version")
        public String version;
        @SerializedName("id")
        public int id;
        @SerializedName("examineStatus")
        public int examineStatus; // 1: show ad, otherwise hide ad
        @SerializedName("channelId")
        public String channelId;
        @SerializedName("project")
        public String project;
    }
}
