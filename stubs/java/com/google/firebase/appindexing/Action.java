// Stand-in for com.google.firebase.appindexing.Action from
// com.google.firebase:firebase-appindexing (not served by the registry): a type, the object's
// name and URL, and the upload flag of its metadata.
package com.google.firebase.appindexing;

public class Action {

    private final String mType;
    private final String mName;
    private final String mUrl;
    private final boolean mUpload;

    private Action(String type, String name, String url, boolean upload) {
        mType = type;
        mName = name;
        mUrl = url;
        mUpload = upload;
    }

    public String getType() {
        return mType;
    }

    public String getName() {
        return mName;
    }

    public String getUrl() {
        return mUrl;
    }

    public boolean isUpload() {
        return mUpload;
    }

    public static class Builder {

        public static final String VIEW_ACTION = "ViewAction";

        private final String mType;
        private String mName;
        private String mUrl;
        private boolean mUpload;

        public Builder(String type) {
            mType = type;
        }

        public Builder setObject(String name, String url) {
            mName = name;
            mUrl = url;
            return this;
        }

        public Builder setMetadata(Metadata.Builder metadata) {
            mUpload = metadata.mUpload;
            return this;
        }

        public Action build() {
            return new Action(mType, mName, mUrl, mUpload);
        }
    }

    public static class Metadata {

        public static class Builder {

            private boolean mUpload;

            public Builder setUpload(boolean upload) {
                mUpload = upload;
                return this;
            }
        }
    }
}
