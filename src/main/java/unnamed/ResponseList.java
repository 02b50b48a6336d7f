/*
 * Wraps one JSON array of a reply: its length, its string elements, and each object element as a
 * new ResponseParser.
 */
package unnamed;

import org.json.JSONArray;

/** One JSON array of a server reply. */
public final class ResponseList {

	private JSONArray array;

	ResponseList(JSONArray array) {
		this.array = array;
	}

	public final int size() {
		return array.length();
	}

	public final ResponseParser get(int i) {
		return new ResponseParser(array.getJSONObject(i));
	}

	public final String getString(int i) {
		return array.getString(i);
	}
}
