/*
 * Converts configuration values to and from a byte array using DataOutputStream and
 * DataInputStream. encodeConfig writes the fields in the fixed record order and ends with a marker
 * string. decodeConfig reads them back in the same order and accepts the record only when that
 * marker matches. Both methods return null instead of throwing when a stream operation fails.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Config record layout, which both methods must keep in the same order: UTF name, UTF password,
 * boolean rememberPassword, int interval, boolean configSaved, UTF "JW_MAGIC".
 */
public final class ConfigCodec 
{
	/**
	 * Creating a ConfigCodecInit runs once, when the class is first initialised, before either
	 * method can be called.
	 */
	static 
	{
		new ConfigCodecInit();
	}

	/**
	 * Any exception while reading yields null, such as a null array, a record that ends early or
	 * malformed UTF data. A complete read also yields null unless the last string is the marker.
	 */
	public static ConfigData decodeConfig(byte[] bytes) 
	{
		ConfigData configData = null;
		ByteArrayInputStream byteArrayInputStream = null;
		DataInputStream dataInputStream = null;
		try 
		{
			configData = new ConfigData();
			byteArrayInputStream = new ByteArrayInputStream(bytes);
			dataInputStream = new DataInputStream(byteArrayInputStream);
			configData.accountName = dataInputStream.readUTF();
			configData.password = dataInputStream.readUTF();
			configData.rememberPassword = dataInputStream.readBoolean();
			configData.refreshInterval = dataInputStream.readInt();
			configData.configSaved = dataInputStream.readBoolean();
			configData.magic = dataInputStream.readUTF();
			
			dataInputStream.close();
			byteArrayInputStream.close();
			dataInputStream = null;
			byteArrayInputStream = null;
		}
		catch(Exception ex) 
		{
			try 
			{
				if (dataInputStream != null) 
					dataInputStream.close();
			} 
			catch (Exception exc) {}
			
			try 
			{
				if (byteArrayInputStream != null) 
					byteArrayInputStream.close();
			} 
			catch (Exception exc) {}
			
			return null;
		} 
		// compareTo returns 0 only for an exact match, so a record with any other trailing string
		// is rejected.
		if (configData.magic != null && configData.magic.compareTo("JW_MAGIC") == 0) 
			return configData;
		return null;
	}
	
	public static byte[] encodeConfig(String accountName, String password, boolean rememberPassword, int interval, boolean configSaved) 
	{
		ByteArrayOutputStream byteArrayOutputStream = null;
		DataOutputStream dataOutputStream = null;
		byte[] encodedConfig = null;
		try 
		{
			byteArrayOutputStream = new ByteArrayOutputStream();
			dataOutputStream = new DataOutputStream(byteArrayOutputStream);
			
			// A null name or password is stored as an empty string, so a decoded record never
			// holds null in these fields.
			if (accountName == null) 
				dataOutputStream.writeUTF("");
			else 
				dataOutputStream.writeUTF(accountName);
			if (password == null) 
				dataOutputStream.writeUTF("");
			else 
				dataOutputStream.writeUTF(password);
			dataOutputStream.writeBoolean(rememberPassword);
			dataOutputStream.writeInt(interval);
			dataOutputStream.writeBoolean(configSaved);
			// The marker is written last, so a record cut short anywhere fails either the read or
			// the marker check in decodeConfig.
			dataOutputStream.writeUTF("JW_MAGIC");
			
			// Flushing before toByteArray puts every written byte into the buffer.
			dataOutputStream.flush();
			encodedConfig = byteArrayOutputStream.toByteArray();
			
			dataOutputStream.close();
			dataOutputStream = null;
			byteArrayOutputStream.close();
			byteArrayOutputStream = null;
		} 
		catch (Exception ex) 
		{
			try 
			{
				if (dataOutputStream != null) 
					dataOutputStream.close();
			} 
			catch (Exception exc) {}
			
			try 
			{
				if (byteArrayOutputStream != null) 
					byteArrayOutputStream.close();
			} 
			catch (Exception exc) {}
			
			// writeUTF throws when a string encodes to more than 65535 bytes, and that case also
			// ends here with null.
			return null;
		} 
		return encodedConfig;
	}
}
