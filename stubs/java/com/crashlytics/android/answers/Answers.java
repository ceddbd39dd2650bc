/*
 * Stand-in for Answers, Fabric's event kit: it keeps the events it was asked to log, in order.
 */
package com.crashlytics.android.answers;

import java.util.ArrayList;
import java.util.List;

public class Answers {
    private static final Answers s_instance = new Answers();

    public final List<AnswersEvent<?>> events = new ArrayList<AnswersEvent<?>>();

    public static Answers getInstance() {
        return s_instance;
    }

    /**
     * A null event is kept here; the real Answers throws NullPointerException for it.
     */
    public void logLogin(LoginEvent event) {
        events.add(event);
    }

    public void logSignUp(SignUpEvent event) {
        events.add(event);
    }

    public void logPurchase(PurchaseEvent event) {
        events.add(event);
    }

    public void logInvite(InviteEvent event) {
        events.add(event);
    }

    public void logShare(ShareEvent event) {
        events.add(event);
    }
}
