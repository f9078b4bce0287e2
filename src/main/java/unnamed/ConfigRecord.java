package unnamed;

import org.json.JSONObject;

/**
 * An online config record of the Tencent MTA SDK, as ConfigLoader reads it from the SDK's store.
 */
public class ConfigRecord {
	public int type;
	public JSONObject json;
	public String text;
	public int status;

	public ConfigRecord(int type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return type + ":" + json;
	}
}
