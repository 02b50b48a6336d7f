package unnamed;

/** The fields of a config record, in ConfigCodec's order. */
public final class ConfigData {
	public String accountName;
	public String accountAlias;
	public boolean hasConfig;
	public int refreshInterval;
	/** The fifth field; the MIDlet keeps it as MainCanvas.isFirstLaunch. */
	public boolean configSaved;
	public String magic;
}
