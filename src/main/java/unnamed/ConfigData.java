package unnamed;

/** The fields of a config record, in ConfigCodec's order. */
public final class ConfigData {
	public String accountName;
	public String password;
	public boolean rememberPassword;
	public int refreshInterval;
	/** The fifth field; the MIDlet keeps it as MainCanvas.isFirstLaunch. */
	public boolean configSaved;
	public String magic;
}
