/*
 * Stand-in for an Answers event: the attributes it was given, by name.
 */
package com.crashlytics.android.answers;

import java.util.HashMap;
import java.util.Map;

public abstract class AnswersEvent<T extends AnswersEvent<T>> {
    public final Map<String, Object> attributes = new HashMap<String, Object>();

    @SuppressWarnings("unchecked")
    T put(String name, Object value) {
        attributes.put(name, value);
        return (T) this;
    }

    /**
     * There is no limit on attribute count or length here, unlike real Answers, which caps both.
     */
    public T putCustomAttribute(String name, String value) {
        return put(name, value);
    }
}
