// Stand-in for the SessionM SDK's com.sessionm.api.User: the rewards user of the session. Only the
// members the app calls.
package com.sessionm.api;

public class User {

	private int mUnclaimedAchievementCount;

	User() {
	}

	public int getUnclaimedAchievementCount() {
		return mUnclaimedAchievementCount;
	}

	@Override
	public String toString() {
		return "User[unclaimedAchievementCount=" + mUnclaimedAchievementCount + "]";
	}
}
