/*
 * Immutable pair of a description and an item string, with a JSON round trip. The constructor and
 * toJson share the same key constants, so each reads exactly what the other writes.
 */
package com.norsavex.core.shared;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtendedEventDescriptionItem {

	private static final String descriptionKey = "description";
	private static final String itemKey = "item";

	private final String description;
	private final String item;


	public ExtendedEventDescriptionItem(String description, String item) {
		this.description = description;
		this.item = item;
	}


	/* package */ ExtendedEventDescriptionItem(JSONObject json) throws JSONException {
		// A missing key or a non-string value throws JSONException.
		description = json.getString(descriptionKey);
		item = json.getString(itemKey);
	}


	/* package */ JSONObject toJson() throws JSONException {
		return new JSONObject()
			.put(descriptionKey, description)
			.put(itemKey, item);
	}


	public String getDescription() {
		// Returns a new String instance; a null field makes this and getItem throw
		// NullPointerException.
		return new String(description);
	}


	public String getItem() {
		return new String(item);
	}

}
