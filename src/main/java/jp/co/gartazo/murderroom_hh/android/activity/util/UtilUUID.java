/*
 * Gives a random UUID, created on first use and stored in private preferences, and a SHA-256 hex
 * digest of it.
 */
package jp.co.gartazo.murderroom_hh.android.activity.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * The id of this installation: made once and kept in the app's preferences.
 */
public class UtilUUID {
	private static final String PREFS_NAME = "UtilUUID";
	private static final String KEY_ID = "id";

	public static synchronized String id(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String id = prefs.getString(KEY_ID, null);
		// commit writes synchronously before the id is returned, and the method lock stops two
		// threads from each storing a different id.
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString(KEY_ID, id).commit();
		}
		return id;
	}

	// One-way digest of the id, in hex
	public static String EncryptedId(Context context) {
		try {
			// A 32-byte digest becomes 64 lowercase hex characters.
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(id(context).getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// The mask keeps negative bytes at two digits: -1 prints as ff, not ffffffff.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform is required to provide SHA-256, so this is not an expected path.
			throw new IllegalStateException(e);
		}
	}
}
