package unnamed;

import com.sonyericsson.kx.KxMIDlet;

import javax.microedition.rms.RecordStore;

/**
 * Keeps the login settings across restarts in a RecordStore. Record 1 is a ConfigCodec record
 * (account, password while remembered, remember, interval, first launch), record 2 an InfoCodec
 * record (cachedText, unused, lastSubscriberNumber).
 */
public final class LoginHelper {

	private static final String STORE_NAME = "kxlogin";

	/** Reads the stored settings into MainCanvas; a missing or foreign record changes nothing. */
	public static void load() {
		try {
			RecordStore rs = RecordStore.openRecordStore(STORE_NAME, true);
			if (rs.getNumRecords() >= 2) {
				ConfigData config = ConfigCodec.decodeConfig(rs.getRecord(1));
				if (config != null) {
					MainCanvas.accountName = config.accountName;
					MainCanvas.password = config.password;
					MainCanvas.rememberPassword = config.rememberPassword;
					MainCanvas.refreshInterval = config.refreshInterval;
					MainCanvas.isFirstLaunch = config.configSaved;
				}
				StringRecord info = InfoCodec.readInfo(rs.getRecord(2));
				if (info != null) {
					MainCanvas.cachedText = info.keyName;
					MainCanvas.lastSubscriberNumber = info.keyLabel;
				}
			}
			rs.closeRecordStore();
		} catch (Exception ex) {
			System.out.println("LoginHelper.load error:" + ex.toString());
		}
	}

	/** Writes the settings; the password only while remember (rememberPassword) is set. */
	public static void save() {
		try {
			byte[] config = ConfigCodec.encodeConfig(MainCanvas.accountName,
					MainCanvas.rememberPassword ? MainCanvas.password : "", MainCanvas.rememberPassword,
					MainCanvas.refreshInterval, MainCanvas.isFirstLaunch);
			byte[] info = InfoCodec.writeInfo(MainCanvas.cachedText, "", MainCanvas.lastSubscriberNumber);
			RecordStore rs = RecordStore.openRecordStore(STORE_NAME, true);
			if (rs.getNumRecords() < 2) {
				rs.addRecord(config, 0, config.length);
				rs.addRecord(info, 0, info.length);
			} else {
				rs.setRecord(1, config, 0, config.length);
				rs.setRecord(2, info, 0, info.length);
			}
			rs.closeRecordStore();
		} catch (Exception ex) {
			System.out.println("LoginHelper.save error:" + ex.toString());
		}
	}

	/** Drops the password unless it is remembered and stores that; the session stays. */
	public static void reset() {
		if (!MainCanvas.rememberPassword) {
			MainCanvas.password = "";
		}
		save();
	}

	/** Ends the session: the ids of the last login are forgotten. */
	public static void clearSession() {
		MainCanvas.uid = null;
		MainCanvas.verify = null;
		MainCanvas.wapVerify = null;
		if (KxMIDlet.apiClient != null) {
			KxMIDlet.apiClient.uid = null;
			KxMIDlet.apiClient.verify = null;
			KxMIDlet.apiClient.wapVerify = null;
		}
	}
}
