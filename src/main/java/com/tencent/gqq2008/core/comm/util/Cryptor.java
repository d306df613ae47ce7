/*
 * encrypt builds the body from the plaintext plus its check, draws a fresh IV on every call and
 * puts that IV in front; decrypt undoes these steps in reverse order. The two methods must agree
 * on the key length, the IV length and the check length. A Cryptor keeps no state apart from the
 * random source that all its calls share.
 */
package com.tencent.gqq2008.core.comm.util;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The cipher of packet bodies and config items, with 16-byte keys. A body is sent as a random
 * 16-byte IV followed by AES/CBC/PKCS5Padding over the plaintext and an 8-byte check (the start of
 * its MD5), so the ciphertext is 24 to 39 bytes longer than the plaintext. decrypt gives back the
 * exact plaintext, or null for a wrong key or damaged data.
 */
public class Cryptor
{
	/**
	 * Used both as the AES key length and as the IV length; it is also the block size that every
	 * ciphertext length must be a multiple of.
	 */
	private static final int KEY_LEN = 16;
	/**
	 * Number of leading bytes of the MD5 digest that are kept as the check.
	 */
	private static final int CHECK_LEN = 8;
	/**
	 * Shared by all calls; because each message gets a fresh IV, equal plaintexts under one key
	 * still give different ciphertexts.
	 */
	private static final SecureRandom random = new SecureRandom();

	/** Returns null for a key that is not 16 bytes. */
	public byte[] encrypt(byte[] plain, byte[] key)
	{
		if (plain == null || key == null || key.length != KEY_LEN)
			return null;
		try
		{
			byte[] data = new byte[plain.length + CHECK_LEN];
			System.arraycopy(plain, 0, data, 0, plain.length);
			// The check is computed over the plaintext alone and appended to it. For example, 7
			// plaintext bytes become 15, PKCS5 pads them to one 16-byte block, and with the IV in
			// front 32 bytes go out.
			System.arraycopy(check(plain, 0, plain.length), 0, data, plain.length, CHECK_LEN);
			byte[] iv = new byte[KEY_LEN];
			random.nextBytes(iv);
			byte[] enc = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(data);
			byte[] out = new byte[KEY_LEN + enc.length];
			System.arraycopy(iv, 0, out, 0, KEY_LEN);
			System.arraycopy(enc, 0, out, KEY_LEN, enc.length);
			return out;
		}
		catch (Exception e)
		{
			// Any failure of the cipher provider or of the digest gives null, the same result as a
			// bad key.
			return null;
		}
	}

	public byte[] decrypt(byte[] cipherText, byte[] key)
	{
		if (cipherText == null)
			return null;
		return decrypt(cipherText, 0, cipherText.length, key);
	}

	/** Decrypts len bytes of buf from offset; null when the key or the data are wrong. */
	public byte[] decrypt(byte[] buf, int offset, int len, byte[] key)
	{
		// The smallest valid input is one IV block plus one cipher block, 32 bytes in all, and CBC
		// output always comes in whole 16-byte blocks, so any other length is rejected before
		// decrypting.
		if (buf == null || key == null || key.length != KEY_LEN || len < 2 * KEY_LEN || len % KEY_LEN != 0)
			return null;
		try
		{
			byte[] iv = new byte[KEY_LEN];
			System.arraycopy(buf, offset, iv, 0, KEY_LEN);
			// A wrong key usually fails here on the padding and ends in the catch; when the
			// padding happens to look valid, the check below catches the error instead.
			byte[] data = cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(buf, offset + KEY_LEN, len - KEY_LEN);
			int plainLen = data.length - CHECK_LEN;
			// Fewer than 8 decrypted bytes cannot hold the check.
			if (plainLen < 0)
				return null;
			byte[] sum = check(data, 0, plainLen);
			// check returns the full 16-byte digest, and only its first 8 bytes are compared with
			// the stored check.
			for (int i = 0; i < CHECK_LEN; i++)
			{
				if (sum[i] != data[plainLen + i])
					return null;
			}
			byte[] plain = new byte[plainLen];
			System.arraycopy(data, 0, plain, 0, plainLen);
			return plain;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	private static Cipher cipher(int mode, byte[] key, byte[] iv) throws Exception
	{
		// A new Cipher is made on every call, so concurrent calls share nothing except the random
		// source.
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		return c;
	}

	private static byte[] check(byte[] data, int offset, int len) throws Exception
	{
		MessageDigest md = MessageDigest.getInstance("MD5");
		md.update(data, offset, len);
		return md.digest();
	}
}
