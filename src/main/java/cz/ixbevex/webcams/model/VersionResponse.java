/*
 * Models a version-check response whose top-level JSON is an array. Each element is a Data holding
 * an ApkData with a version code and name, filled in by Gson.
 */
package cz.ixbevex.webcams.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Extends ArrayList so that Gson can read a top-level JSON array straight into this type. The
 * private constructors are left for Gson's reflection.
 */
public class VersionResponse extends ArrayList<VersionResponse.Data> implements Serializable {
    private VersionResponse() {
    }

    public static class Data {
        /**
         * No SerializedName is set here, so Gson's default naming reads this from a JSON key named
         * apkData.
         */
        private final Data.ApkData apkData;

        public Data(ApkData apkData) {
            this.apkData = apkData;
        }

        public Data.ApkData getApkData() {
            return apkData;
        }

        public static class ApkData {
            @SerializedName("versionCode")
            private final int versionCode;

            @SerializedName("versionName")
            private final String versionName;

            private ApkData(int versionCode, String versionName) {
                this.versionCode = versionCode;
                this.versionName = versionName;
            }

            public int getVersionCode() {
                return this.versionCode;
            }

            public String getVersionName() {
                return this.versionName;
            }
        }
    }
}
