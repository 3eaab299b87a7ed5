/*
 * Builds a lookup URL, parses a fetched page and locates its audio.
 */
package com.dorrevex.dict;

public interface DictionaryService {
	String getUrl(String word);
	DictEntry lookUp(String term);
	String getPronunciationUrl(DictEntry entry);
}
