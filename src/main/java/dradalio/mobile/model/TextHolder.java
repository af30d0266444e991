package dradalio.mobile.model;

/**
 * Plain holder for two strings; both start null and are stored as given.
 */
public class TextHolder {

	private String first;

	private String second;

	public String getFirst() {
		return first;
	}

	public void setFirst(String first) {
		this.first = first;
	}

	public String getSecond() {
		return second;
	}

	public void setSecond(String second) {
		this.second = second;
	}

}
