/*
 * Holds a user's activity counts (threads, favorites, follows, fans) and five flags marking new
 * activity waiting to be seen. A new instance reports zero counts and no pending flags, and
 * setters replace each value without any checks.
 */
package com.solreren.bean;

public class UserRedDotBean {
    /**
     * The counts have no range check, so a setter stores negative values as given.
     */
    private int threadCount;
    private int favoriteCount;
    private int followCount;
    private int fansCount;
    private boolean fanTip; //有新关注
    private boolean reviewTip; // 有新点评
    private boolean likeTip;  // 有新点赞
    private boolean dialogTip; // 有新对话
    private boolean notifyTip; // 有新通知

    /**
     * The explicit zero and false values match Java's field defaults, so this constructor gives
     * the same state as an empty one.
     */
    public UserRedDotBean() {
        threadCount = 0;
        favoriteCount = 0;
        followCount = 0;
        fansCount = 0;
        fanTip = false;
        reviewTip = false;
        likeTip = false;
        dialogTip = false;
        notifyTip = false;
    }

    public int getThreadCount() {
        return threadCount;
    }

    public void setThreadCount(int threadCount) {
        this.threadCount = threadCount;
    }

    public int getFavoriteCount() {
        return favoriteCount;
    }

    public void setFavoriteCount(int favoriteCount) {
        this.favoriteCount = favoriteCount;
    }

    public int getFollowCount() {
        return followCount;
    }

    public void setFollowCount(int followCount) {
        this.followCount = followCount;
    }

    public int getFansCount() {
        return fansCount;
    }

    public void setFansCount(int fansCount) {
        this.fansCount = fansCount;
    }

    public boolean isFanTip() {
        return fanTip;
    }

    public void setFanTip(boolean fanTip) {
        this.fanTip = fanTip;
    }

    public boolean isReviewTip() {
        return reviewTip;
    }

    public void setReviewTip(boolean reviewTip) {
        this.reviewTip = reviewTip;
    }

    public boolean isLikeTip() {
        return likeTip;
    }

    public void setLikeTip(boolean likeTip) {
        this.likeTip = likeTip;
    }

    public boolean isDialogTip() {
        return dialogTip;
    }

    public void setDialogTip(boolean dialogTip) {
        this.dialogTip = dialogTip;
    }

    public boolean isNotifyTip() {
        return notifyTip;
    }

    public void setNotifyTip(boolean notifyTip) {
        this.notifyTip = notifyTip;
    }

    @Override
    public String toString() {
        return "UserRedDotBean{" +
                "threadCount=" + threadCount +
                ", favoriteCount=" + favoriteCount +
                ", followCount=" + followCount +
                ", fansCount=" + fansCount +
                ", fanTip=" + fanTip +
                ", reviewTip=" + reviewTip +
                ", likeTip=" + likeTip +
                ", dialogTip=" + dialogTip +
                ", notifyTip=" + notifyTip +
                '}';
    }
}
