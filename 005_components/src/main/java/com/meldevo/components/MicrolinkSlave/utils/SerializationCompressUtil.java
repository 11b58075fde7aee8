package com.meldevo.components.MicrolinkSlave.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class SerializationCompressUtil
{
    /**
	 * Encode an object to a GZip compressed byte array.
	 * The {@link Object} must implement {@link java.io.Serializable}.
	 * @param obj an object implementing {@link java.io.Serializable}
	 * @return the encoded byte array of the given object
	 * @throws IOException
	 *
	 */
	public static byte[] objectToByteArray(Object obj) throws IOException
	{
		ObjectOutputStream ous = null;
		ByteArrayOutputStream bos = null;

		bos = new ByteArrayOutputStream(); 
		ous = new ObjectOutputStream( new GZIPOutputStream(bos)); 
		ous.writeObject( obj ); 
		ous.flush();
		ous.close();
		bos.close();

		return bos.toByteArray();
	}


	/**
	 * Decode the given byte array to an object.
	 * The {@link Object} must implement {@link java.io.Serializable}.
	 * @param doc byte array created by
	 * <code>objectToByteArray(Object)</code> (object is compressed with GZip).
	 * @return the decoded object of the given byte array
	 * @throws IOException
	 */
	public static Object byteArray2object(byte[] doc)
		throws IOException, ClassNotFoundException
	{
		ObjectInputStream ois = null;
		ByteArrayInputStream bis = null;

		bis = new ByteArrayInputStream( doc ); 
		ois = new ObjectInputStream( new GZIPInputStream(bis) ); 
		try
		{
			return ois.readObject();
		}
		finally
		{
			ois.close();
		}
	}
}
