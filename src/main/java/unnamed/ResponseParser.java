package unnamed;

import org.json.JSONObject;

/**
 * One JSON object of a server reply. Every getter throws when the field is missing or of
 * another type, which ApiClient catches as a parse error.
 */
public final class ResponseParser {

	private JSONObject object;

	public ResponseParser(String text) {
		object = new JSONObject(text);
	}

	ResponseParser(JSONObject object) {
		this.object = object;
	}

	public final int getInt(String key) {
		return object.getInt(key);
	}

	public final String getString(String key) {
		return object.getString(key);
	}

	public final ResponseList getList(String key) {
		return new ResponseList(object.getJSONArray(key));
	}
}
