// Stand-in for com.google.firebase.appindexing.Indexable from
// com.google.firebase:firebase-appindexing (not served by the registry): a name, URL and
// description built by its Builder.
package com.google.firebase.appindexing;

public class Indexable {

    private final String mName;
    private final String mUrl;
    private final String mDescription;

    private Indexable(String name, String url, String description) {
        mName = name;
        mUrl = url;
        mDescription = description;
    }

    public String getName() {
        return mName;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getDescription() {
        return mDescription;
    }

    public static class Builder {

        private String mName;
        private String mUrl;
        private String mDescription;

        public Builder setName(String name) {
            mName = name;
            return this;
        }

        public Builder setUrl(String url) {
            mUrl = url;
            return this;
        }

        public Builder setDescription(String description) {
            mDescription = description;
            return this;
        }

        public Indexable build() {
            return new Indexable(mName, mUrl, mDescription);
        }
    }
}
