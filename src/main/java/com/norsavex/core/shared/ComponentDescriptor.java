/*
 * Immutable value holding a component descriptor's stream content, its extension, component type,
 * tag, language code and text. It also has a package-private round trip through JSON. The JSON
 * constructor reads exactly the keys that toJson writes, and the language code uses the key
 * "language_tag" in both directions.
 */
package com.norsavex.core.shared;

import org.json.JSONException;
import org.json.JSONObject;

public class ComponentDescriptor {

	private final int streamContent;
	private final int streamContentExt;
	private final int componentType;
	private final int componentTag;
	private final String languageCode;
	private final String text;


	public ComponentDescriptor(int streamContent, int streamContentExt, int componentType, int componentTag, String languageCode, String text) {
		this.streamContent	= streamContent;
		this.streamContentExt	= streamContentExt;
		this.componentType	= componentType;
		this.componentTag	= componentTag;
		this.languageCode	= languageCode;
		this.text 			= text;
	}



	/* package */ ComponentDescriptor(JSONObject json) throws JSONException {
		// getInt and getString throw JSONException when a key is missing or has the wrong type, so
		// a partial object aborts construction.
		streamContent = json.getInt("stream_content");
		streamContentExt = json.getInt("stream_content_ext");
		componentType = json.getInt("component_type");
		componentTag = json.getInt("component_tag");
		languageCode = json.getString("language_tag");
		text = json.getString("text");
	}


	/* package */ JSONObject toJson() throws JSONException {
		// In org.json, put with a null value removes the key, so a null languageCode or text is
		// left out here and the JSON constructor would then fail on it.
		return new JSONObject()
		.put("stream_content", streamContent)
		.put("stream_content_ext", streamContentExt)
		.put("component_type", componentType)
		.put("component_tag", componentTag)
		.put("language_tag", languageCode)
		.put("text", text);
	}


	public int getStreamContent() {
		return streamContent;
	}


	public int getStreamContentExt() {
		return streamContentExt;
	}


	public int getComponentType() {
		return componentType;
	}


	public int getComponentTag() {
		return componentTag;
	}


	public String getLanguageCode() {
		// Returns a new String instance each time; a null languageCode makes this throw
		// NullPointerException, and the same holds for getText.
		return new String(languageCode);
	}


	public String getText() {
		return new String(text);
	}

}
