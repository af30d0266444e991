package dradalio.mobile.model;

/**
 * The logged-in user's login id and user id; both start null and are stored as given.
 */
public class TextHolder {

	private String loginId;

	private String userId;

	public String getLoginId() {
		return loginId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

}
