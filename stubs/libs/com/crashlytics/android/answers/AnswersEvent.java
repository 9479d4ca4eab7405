// Stand-in for the Answers event base class: the puts chain and nothing is kept or sent.
package com.crashlytics.android.answers;

public abstract class AnswersEvent<T extends AnswersEvent<T>> {

    // Takes one attribute and returns the event for chaining.
    @SuppressWarnings("unchecked")
    T put(String key, Object value) {
        return (T) this;
    }
}
