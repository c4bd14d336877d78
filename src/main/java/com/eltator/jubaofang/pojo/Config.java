/*
 * Holds the server's config reply, which ConfigService fills through Gson. msg, code and data
 * mirror the JSON keys, and DataEntity's fields keep the snake_case key names so Gson can match
 * them.
 */
package com.eltator.jubaofang.pojo;

/**
 * 服务器返回配置类
 */
public class Config {
    private String msg;
    private int code;
    private DataEntity data;

    public String getMsg() {
        return msg;
    }

    public int getCode() {
        return code;
    }

    public DataEntity getData() {
        return data;
    }


    public class DataEntity {

        private String link;
        private String upgrade_client_info_list;
        private String upgrade_client_download_link;
        private String version;
        private String platform;
        /**
         * Keys absent from the JSON leave the Strings null and version_code 0.
         */
        private int version_code;

        public String getUpgradeClientInfoList() {
            return upgrade_client_info_list;
        }

        public String getLink() {
            return link;
        }

        public String getUpgradeClientDownloadLink() {
            return upgrade_client_download_link;
        }

        public String getVersion() {
            return version;
        }

        public String getPlatform() {
            return platform;
        }

        public int getVersionCode() {
            return version_code;
        }
    }
}
