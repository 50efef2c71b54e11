// Stand-in for the SessionM SDK's com.sessionm.api.SessionListener: what SessionM tells the app about
// its session and user. Only the members the app implements.
package com.sessionm.api;

public interface SessionListener {

	void onSessionStateChanged(SessionM instance, SessionM.State state);

	void onSessionFailed(SessionM instance, int error);

	void onUserUpdated(SessionM instance, User user);
}
