/*
 * Holds one dictionary lookup result: the headword, whether it was found, suggestions when it was
 * not, and otherwise pronunciation, audio bytes and lists of definitions, examples, word forms,
 * synonyms and antonyms. Definition pairs are flattened into one display string on demand.
 */
package com.dorrevex.dict;

import java.io.Serializable;
import java.util.ArrayList;

public class DictEntry implements Serializable {
	static final long serialVersionUID = -5098406548848728028L;

	String word;
	String pronunciation;
	String pronunciationFile;
	byte[] pronunciationData;
	byte[] voiceUSData;
	/**
	 * Transient, so a deserialized entry always starts with this false.
	 */
	transient boolean audioDownloading;
	boolean found;
	/**
	 * Raw lists: suggestions, synonyms and antonyms hold Strings; definitions, examples and
	 * conversions hold StringPair.
	 */
	ArrayList suggestions;
	ArrayList definitions;
	ArrayList examples;
	ArrayList conversions;
	ArrayList synonyms;
	ArrayList antonyms;
	/**
	 * Cache for buildDefinitionText; transient, so it is rebuilt after deserialization.
	 */
	private transient String definitionText;

	public DictEntry(String word) {
		this.word = word;
	}

	public boolean hasAudio() {
		return voiceUSData != null || pronunciationData != null;
	}

	/**
	 * Prefers voiceUSData when both are present; null when hasAudio() is false.
	 */
	public byte[] getAudio() {
		return (voiceUSData != null) ? voiceUSData : pronunciationData;
	}

	/**
	 * Built once and then reused; returns null while definitions is null. For [("n.","cat"),
	 * (null,"pet")] the result is "• n. cat  | • pet".
	 */
	String buildDefinitionText() {
		if (definitionText == null && definitions != null) {
			StringBuilder sb = new StringBuilder(512);
			for (StringPair pair : (ArrayList<StringPair>) definitions) {
				String type = pair.getFirst();
				if (sb.length() > 0)
					sb.append("  | ");
				sb.append("\u2022 ");
				if (type != null)
					sb.append(type).append(" ");
				sb.append(pair.getSecond());
			}
			definitionText = sb.toString();
		}

		return definitionText;
	}

	@Override
	public String toString() {
		return "<DictEntry: " + word + ">";
	}
}
