// Stand-in for the Answers share event: sent nowhere.
package com.crashlytics.android.answers;

public class ShareEvent extends AnswersEvent<ShareEvent> {

    public ShareEvent putContentName(String contentName) {
        return put("contentName", contentName);
    }

    public ShareEvent putContentId(String contentId) {
        return put("contentId", contentId);
    }
}
