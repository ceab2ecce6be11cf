// Stand-in for com.firebase.jobdispatcher.Job from com.firebase:firebase-jobdispatcher (not served
// by the registry): the settings given to its Builder.
package com.firebase.jobdispatcher;

public class Job {

    private final Class<? extends JobService> mService;
    private final String mTag;
    private final int[] mConstraints;
    private final int mLifetime;
    private final boolean mRecurring;
    private final Trigger mTrigger;
    private final boolean mReplaceCurrent;

    private Job(Builder builder) {
        mService = builder.mService;
        mTag = builder.mTag;
        mConstraints = builder.mConstraints;
        mLifetime = builder.mLifetime;
        mRecurring = builder.mRecurring;
        mTrigger = builder.mTrigger;
        mReplaceCurrent = builder.mReplaceCurrent;
    }

    public Class<? extends JobService> getService() {
        return mService;
    }

    public String getTag() {
        return mTag;
    }

    public int[] getConstraints() {
        return mConstraints;
    }

    public int getLifetime() {
        return mLifetime;
    }

    public boolean isRecurring() {
        return mRecurring;
    }

    public Trigger getTrigger() {
        return mTrigger;
    }

    public boolean shouldReplaceCurrent() {
        return mReplaceCurrent;
    }

    public static class Builder {

        private Class<? extends JobService> mService;
        private String mTag;
        private int[] mConstraints = new int[0];
        private int mLifetime;
        private boolean mRecurring;
        /**
         * Null unless set here, while the library's builder starts from Trigger.NOW.
         */
        private Trigger mTrigger;
        private boolean mReplaceCurrent;

        Builder() {
        }

        public Builder setService(Class<? extends JobService> service) {
            mService = service;
            return this;
        }

        public Builder setTag(String tag) {
            mTag = tag;
            return this;
        }

        public Builder setConstraints(int... constraints) {
            mConstraints = constraints;
            return this;
        }

        public Builder setLifetime(int lifetime) {
            mLifetime = lifetime;
            return this;
        }

        public Builder setRecurring(boolean recurring) {
            mRecurring = recurring;
            return this;
        }

        public Builder setTrigger(Trigger trigger) {
            mTrigger = trigger;
            return this;
        }

        public Builder setReplaceCurrent(boolean replaceCurrent) {
            mReplaceCurrent = replaceCurrent;
            return this;
        }

        /**
         * Checks nothing here, so a missing service or tag stays null, while the library's builder
         * validates the job and throws.
         */
        public Job build() {
            return new Job(this);
        }
    }
}
