/*
 * Turns a keyed blob back into text. encryptData first runs Encryption.decrypt on the input and
 * then rotates the result by 128 bytes with shiftByteArray. It then gunzips the bytes and decodes
 * them as UTF-8. Any failure along the way is logged and yields an empty string.
 */
package com.privolio.extensions.crypto;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.zip.GZIPInputStream;

public class Crypto 
{
	//Rotate array by 128 bytes: with shiftRight the first 128 bytes go to the end,
	//otherwise the last 128 bytes go to the front
	private static byte[] shiftByteArray(byte[] array, boolean shiftRight)
	{
		byte[] res = null;
		// Null input, or input of 128 bytes or fewer, gives null; in encryptData that makes the
		// ByteArrayInputStream constructor throw, so the result is the empty string.
		if(array != null && array.length > 128)
		{
			ByteBuffer buffer = ByteBuffer.allocate(array.length);
			if(shiftRight)
			{
				buffer.put(array, 128, array.length - 128);
				buffer.put(array, 0, 128);
			}
			else
			{			
				buffer.put(array, array.length - 128, 128);
				buffer.put(array, 0, array.length - 128);
			}

			res = buffer.array();		
		}
		
		return res;
	}
	
	public static String encryptData(byte[] bytes, int nDictIndex, String secretKey)
	{
		String retStr = "";
		
		try 
		{
						
			Encryption encryption = new Encryption(secretKey);			
			byte[] decryptedData = encryption.decrypt(bytes);		
			// false is the inverse of shiftRight=true: for 300 bytes, bytes 172..299 move to
			// positions 0..127 and bytes 0..171 follow them.
			byte[] unpackedData = shiftByteArray(decryptedData, false);

			ByteArrayInputStream bais = new ByteArrayInputStream(unpackedData);
			GZIPInputStream zipStream = new GZIPInputStream(bais);            

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int length = 0;
            
            // read returns -1 at end of stream, which ends the loop; the whole inflated output
            // collects in baos before it is decoded.
            while ((length = zipStream.read(buffer)) > 0) 
            {
            	baos.write(buffer, 0, length);
            }
            
           byte[] unzippedData = baos.toByteArray();
           retStr = new String(unzippedData, "UTF-8");
           
		} 
		catch (Exception ex) 
		{
			Log.e("ExtensionsManager.encryptJavaState", "Error on encrypt java state: " + ex.toString());
		}		
		
		return retStr;
	}
}
