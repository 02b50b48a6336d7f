package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/** 
 * InfoCodec converts String objects to byte arrays and vice versa
 */
public final class InfoCodec
{

	static
	{
		// Runs once, when this class is first initialised.
		new Bootstrap();
	}

	/**
	 * Reads the information contained in the input data.
	 * 
	 * @param buffer
	 *				byte[] The input data.
	 * @return StringRecord Object that represents the stored data, or <code>null</code>
	 *			if (1) there was an error during reading, or (2) the data does
	 *			not end with the expected marker.
	 */
	public static StringRecord readInfo(final byte[] buffer)
	{
		ByteArrayInputStream bais = null;
		DataInputStream dis = null;
		StringRecord info = null;

		try
		{
			info = new StringRecord();
			// Read the info from the stream
			bais = new ByteArrayInputStream(buffer);
			
			dis = new DataInputStream(bais);

			// The order must match writeInfo: name, status, mobile, then the marker, which lands
			// in keyHint.
			info.keyName = dis.readUTF();
			info.keyValue = dis.readUTF();
			info.keyLabel = dis.readUTF();
			info.keyHint = dis.readUTF();
			
			dis.close();
			dis = null;
			bais.close();
			bais = null;
		}

		catch (Exception ioe)
		{
			// Truncated or malformed data ends up here and yields null.
			info = null;
			if (dis != null)
			{
				try
				{
					dis.close();
				}
				catch (Exception ignore)
				{
				}
				dis = null;
			}
			if (bais != null)
			{
				try
				{
					bais.close();
				}
				catch (Exception ignore)
				{
				}
				bais = null;
			}
		}
		
		if (info == null)
		{
			return null;
		}
		
		// Check if it was a valid input
		if ((info.keyHint == null)
				|| (info.keyHint.compareTo("JW_MAGIC") != 0))
		{
			// Data without the trailing marker is rejected even when all four strings were read.
			return null;
		}

		return info;
	}

	/**
	 * Converts three strings to an array of bytes
	 * 
	 * @param sName
	 *				String The name of user
	 * @param sStatus
	 *				String Status defined by user
	 * @param sMobile
	 *				String Mobile
	 * @return byte[] Resulted array of bytes, or <code>null</code> if there
	 *			was an error during writing.
	 */
	public static byte[] writeInfo(final String sName, final String sStatus, final String sMobile)
	{
		byte[] dataSer = null;
		ByteArrayOutputStream baos = null;
		DataOutputStream dos = null;

		try
		{
			baos = new ByteArrayOutputStream();
			dos = new DataOutputStream(baos);

			// Null arguments are written as empty strings, so readInfo gives "" rather than null
			// for them.
			if (sName == null)
			{
				dos.writeUTF("");
			}
			else
			{
				dos.writeUTF(sName);
			}
			
			if (sStatus == null)
			{
				dos.writeUTF("");
			}
			else
			{
				dos.writeUTF(sStatus);
			}
			
			if (sMobile == null)
			{
				dos.writeUTF("");
			}
			else
			{
				dos.writeUTF(sMobile);
			}
			
			// Mark the stream
			dos.writeUTF("JW_MAGIC");

			// The marker must stay the last string written, because readInfo checks it as the
			// fourth field.
			dos.flush();
			dataSer = baos.toByteArray();
			dos.close();
			dos = null;
			baos.close();
			baos = null;
		}
		catch (Exception ioe)
		{
			// writeUTF throws when a string encodes to more than 65535 bytes, and the result is
			// then null.
			dataSer = null;
			if (dos != null)
			{
				try
				{
					dos.close();
				}
				catch (Exception ignore)
				{
				}
				dos = null;
			}
			if (baos != null)
			{
				try
				{
					baos.close();
				}
				catch (Exception ignore)
				{
				}
				baos = null;
			}
		}
		return dataSer;
	}
}
