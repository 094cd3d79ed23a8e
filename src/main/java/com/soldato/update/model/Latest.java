/*
 * A Gson model of the latest-build reply. UpdateProvider parses version as an integer to compare
 * it with the installed versionCode, and passes install_url on to AutoUpdateActivity.
 */
package com.soldato.update.model;

import com.google.gson.annotations.SerializedName;

/**
 * fir.im 最新版本信息：version 为版本号（整数），changelog 为更新说明，install_url 为安装包地址
 */
public class Latest {
    @SerializedName("version")
    private String version;

    @SerializedName("changelog")
    private String changelog;

    @SerializedName("install_url")
    private String install_url;

    public String getVersion() {
        return version;
    }

    public String getChangelog() {
        return changelog;
    }

    public String getInstall_url() {
        return install_url;
    }
}
