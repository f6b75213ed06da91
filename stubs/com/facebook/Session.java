// Stand-in for the Facebook SDK's login session (sign-in, not rebuilt). Facebook cannot be
// reached from here: every attempt to open a session ends in CLOSED_LOGIN_FAILED, reported to
// the callback with the exception. There is no active session until one is created.
package com.facebook;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class Session {
    private static Session activeSession;

    private SessionState state = SessionState.CREATED;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class OpenRequest {
        private StatusCallback callback;

        public OpenRequest(Activity activity) {
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    static void setActiveSession(Session session) {
        activeSession = session;
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = new Session();
        setActiveSession(session);
        session.openForRead(new OpenRequest(activity).setCallback(callback));
        return session;
    }

    public void openForRead(OpenRequest request) {
        state = SessionState.CLOSED_LOGIN_FAILED;
        if (request.callback != null)
            request.callback.call(this, state, new Exception("Facebook login is not available"));
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public boolean isClosed() {
        return state.isClosed();
    }

    public List<String> getPermissions() {
        return new ArrayList<String>();
    }

    /**
     * No session is ever opened here, so there is never a token.
     */
    public String getAccessToken() {
        return null;
    }

    @Override public String toString() {
        return "Session(" + state + ")";
    }
}
