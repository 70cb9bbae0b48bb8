package com.privolio.extensions.crypto;

/**
 * Decoder for the data the game hides with a secret key. By the project owner's rule no working
 * decoder is written here: decrypt decodes nothing and says so, so Crypto.encryptData logs the
 * error and returns "".
 */
public class Encryption
{
	public Encryption(String secretKey)
	{
	}

	public byte[] decrypt(byte[] data)
	{
		throw new UnsupportedOperationException("Encryption.decrypt: no decoder is provided in this build");
	}
}
