/*
 * Immutable value holding the two content nibble levels, a user byte and a private data specifier.
 * It converts to and from JSON using the same four keys in both directions.
 */
package com.norsavex.core.shared;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentDescriptor {

	private final int contentNibbleLevel1;
	private final int contentNibbleLevel2;
	private final int userByte;
	private final int privateDataSpecifier;


	public ContentDescriptor(int contentNibbleLevel1, int contentNibbleLevel2, int userByte, int privateDataSpecifier) {
		this.contentNibbleLevel1 = contentNibbleLevel1;
		this.contentNibbleLevel2 = contentNibbleLevel2;
		this.userByte = userByte;
		this.privateDataSpecifier = privateDataSpecifier;
	}


	ContentDescriptor(JSONObject json) throws JSONException {
		// Any key that is missing or not numeric throws JSONException, so the object is only built
		// when all four values are present.
		contentNibbleLevel1		= json.getInt("content_nibble_level_1");
		contentNibbleLevel2		= json.getInt("content_nibble_level_2");
		userByte				= json.getInt("user_byte");
		privateDataSpecifier	= json.getInt("private_data_specifier");
	}

	/* package */ JSONObject toJson() throws JSONException {
		// These key names must stay identical to those read by the JSON constructor, or the round
		// trip breaks.
		return new JSONObject()
		.put("content_nibble_level_1", contentNibbleLevel1)
		.put("content_nibble_level_2", contentNibbleLevel2)
		.put("user_byte", userByte)
		.put("private_data_specifier", privateDataSpecifier);
	}


	public int getContentNibbleLevel1() {
		return contentNibbleLevel1;
	}


	public int getContentNibbleLevel2() {
		return contentNibbleLevel2;
	}


	public int getUserByte() {
		return userByte;
	}


	public int getPrivateDataSpecifier() {
		return privateDataSpecifier;
	}

}
