// Stand-in for the Answers content-view event: sent nowhere.
package com.crashlytics.android.answers;

/**
 * The values go nowhere here, as the base put drops them; Answers keeps each as an attribute sent
 * with the logged event.
 */
public class ContentViewEvent extends AnswersEvent<ContentViewEvent> {

    public ContentViewEvent putContentName(String contentName) {
        return put("contentName", contentName);
    }

    public ContentViewEvent putContentType(String contentType) {
        return put("contentType", contentType);
    }

    public ContentViewEvent putContentId(String contentId) {
        return put("contentId", contentId);
    }
}
