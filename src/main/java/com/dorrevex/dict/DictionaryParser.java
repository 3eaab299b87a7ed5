/*
 * Turns a fetched dictionary page into a DictEntry using fifteen regular expressions and URL
 * templates read from a downloaded profile. The constructor hands the parser to ProfileLoader, and
 * onProfileReceived fills the static fields, so every instance shares one configuration and the
 * last profile received wins. lookUp first finds the headword, then either collects suggestions or
 * extracts each section by pairing an outer pattern that captures a block with an inner pattern
 * run repeatedly over that block. The instance is also the Comparator used to sort examples.
 */
package com.dorrevex.dict;

import android.net.Uri;

import app.net.Symbols;

import com.dorrevex.android.ProfileLoader;
import com.dorrevex.android.ProfileSource;
import com.dorrevex.android.AppContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DictionaryParser implements ProfileSource, DictionaryService, Comparator {
	static String urlFormat;
	static String pronunciationUrlFormat;
	static String pronunciationSelector;
	static String pronunciationFileSelector;
	static int pronunciationVoiceSelector;
	/**
	 * Slots 1 to 15 are filled from profile rows 1 to 15; each pattern's group 1 carries the
	 * captured text.
	 */
	static Pattern[] patterns = new Pattern[16];

	@Override
	public boolean onProfileReceived(String content) {
		// The profile needs at least 20 lines: row 0 is the lookup URL template, rows 1-15 are
		// patterns, and rows 16-19 are the pronunciation settings. Fewer lines throw
		// ArrayIndexOutOfBoundsException, and a non-numeric row 19 throws NumberFormatException.
		String[] rows = content.split("\\n");

		urlFormat = rows[0];
		AppContext.log("urlFormat = ", urlFormat);

		pronunciationUrlFormat = rows[16];
		AppContext.log("pronunciationURLFormat = ", pronunciationUrlFormat);

		pronunciationSelector = rows[17];
		AppContext.log("pronunciationSelector: ", pronunciationSelector);

		pronunciationFileSelector = rows[18];
		AppContext.log("pronunciationFileSelector: ", pronunciationFileSelector);

		pronunciationVoiceSelector = Integer.parseInt(rows[19]);
		AppContext.log("pronunciationVoiceSelector: ", pronunciationVoiceSelector);

		for (int i = 1; i < 16; i++) {
			AppContext.log(rows[i]);
			// COMMENTS ignores whitespace in the pattern text, so a literal space must be escaped
			// in the profile; DOTALL lets '.' span the page's newlines.
			patterns[i] = Pattern.compile(rows[i], Pattern.CASE_INSENSITIVE
					| Pattern.COMMENTS | Pattern.DOTALL);
		}

		return true;
	}
	@Override
	public String getUrl() {
		// Assembles an http URL from fixed parts and ProfileLoader.profileFileName; this is where
		// the profile itself is fetched from.
		StringBuilder sb = new StringBuilder(128);
		sb.append("http://")
			.append("service")
			.append(Symbols.DOT)
			.append("lexicon.example")
			.append(Symbols.COLON)
			.append(38380)
			.append(Symbols.SLASH)
			.append("dict")
			.append(Symbols.SLASH)
			.append(ProfileLoader.profileFileName);
		return sb.toString();
		
	}

	public DictionaryParser() {
		// Until onProfileReceived runs, urlFormat and the patterns are null, so lookUp and the URL
		// builders depend on the profile having arrived first.
		ProfileLoader.load(this);
	}

	public String getUrl(String term) {
		String url;
		// Replaces the %@ placeholder in the profile's template with the URI-encoded term.
		url = AppContext.replace(urlFormat, "%@", Uri.encode(term));

		AppContext.log("url: ", url);
		return url;
	}

	public String getPronunciationUrl(DictEntry entry) {
		// Requires a non-null pronunciationFile. Only the text after the last '=' is encoded, so
		// "play?f=big dog" becomes "play?f=big%20dog" before it replaces %@.
		String file = entry.pronunciationFile;
		int index = file.lastIndexOf('=');
		if (index != -1)
			file = file.substring(0, index + 1)
					+ Uri.encode(file.substring(index + 1));

		return AppContext.replace(pronunciationUrlFormat, "%@", file);
	}

	@Override
	public DictEntry lookUp(String body) {
		// Returns null when the headword pattern misses or captures nothing; otherwise an entry
		// that is either unfound with suggestions or found with the sections that matched.
		Matcher m;

		Pattern p = patterns[1];
		m = p.matcher(body);
		if (!m.find())
			return null;

		String word = m.group(1);
		AppContext.log("word = ", word);
		if (word == null || word.length() == 0)
			return null;

		DictEntry entry = new DictEntry(word);

		// word not found: collect suggestions
		p = patterns[14];
		m = p.matcher(body);
		if (m.find()) {
			entry.found = false;

			String suggestions_string = m.group(1);
			AppContext
					.log("suggestions_string = ", suggestions_string);
			if (suggestions_string != null) {
				ArrayList<String> suggestions = new ArrayList<String>(32);
				p = patterns[15];
				m = p.matcher(suggestions_string);
				while (m.find())
					suggestions.add(m.group(1));
				AppContext.log("suggestions =");
				AppContext.log(suggestions);

				entry.suggestions = suggestions;
			}
		} else {

			entry.found = true;

			p = patterns[2];
			m = p.matcher(body);
			if (m.find()) {
				String pronunciation_string = m.group(1);
				AppContext.log("pronunciation_string: ",
						pronunciation_string);

				p = patterns[3];
				m = p.matcher(pronunciation_string);
				String dialect, pronunciation, file;
				// Every matching dialect is visited, so a later match for the same selector
				// overwrites an earlier one. A null dialect group satisfies both selectors.
				while (m.find()) {
					dialect = m.group(1);
					AppContext.log("dialect: ", dialect);

					if (dialect == null
							|| dialect.equals(pronunciationSelector)) {
						pronunciation = m.group(2);

						entry.pronunciation = pronunciation;
						AppContext.log("pronunciation = ",
								entry.pronunciation);
					}

					if (dialect == null
							|| dialect.equals(pronunciationFileSelector)) {
						// The voice selector offsets past the first three groups: a setting of 0
						// reads group 3, 1 reads group 4.
						file = m.group(pronunciationVoiceSelector + 3);

						entry.pronunciationFile = file;
						AppContext.log("pronunciationFile = ",
								entry.pronunciationFile);
					}
				}

			}

			p = patterns[4];
			m = p.matcher(body);
			if (m.find()) {
				String definitions_string = m.group(1);
				AppContext.log("definitions_string: ",
						definitions_string);
				ArrayList<StringPair> definitions = new ArrayList<StringPair>(
						16);

				p = patterns[5];
				m = p.matcher(definitions_string);
				String type, meaning;
				while (m.find()) {
					type = m.group(1);
					meaning = m.group(2);
					AppContext.log("meaning = ", meaning);

					// Falls back to group 3 only when both type and meaning are missing; pairs
					// without a meaning are dropped. The list is stored even if empty.
					if (type == null && meaning == null)
						meaning = m.group(3);

					AppContext.log("meaning = ", meaning);
					if (meaning != null)
						definitions.add(new StringPair(type, meaning));
				}
				AppContext.log("definitions =");
				AppContext.log(definitions);

				entry.definitions = definitions;
			}

			p = patterns[6];
			m = p.matcher(body);
			if (m.find()) {
				String examples_string = m.group(1);
				AppContext.log("examples_string = ",
						examples_string);
				ArrayList<StringPair> examples = new ArrayList<StringPair>(
						32);

				p = patterns[7];
				m = p.matcher(examples_string);
				String sentence, translation;
				while (m.find()) {
					sentence = m.group(1);
					translation = m.group(2);
					AppContext.log("sentence = ", sentence);
					AppContext.log("translation = ", translation);

					// Skipping pairs with a null sentence keeps compare from calling length() on
					// null.
					if (sentence == null || translation == null)
						continue;

					sentence = AppContext.replace(sentence,
							"<em class=hot>", "");
					sentence = AppContext.replace(sentence,
							"</em>", "");
					examples.add(new StringPair(sentence, translation));
				}
				// Orders examples shortest sentence first.
				Collections.sort(examples, this);

				AppContext.log("examples =", examples);
				entry.examples = examples;
			}

			p = patterns[8];
			m = p.matcher(body);
			if (m.find()) {
				String conversions_string = m.group(1);
				AppContext.log("conversions_string = ",
						conversions_string);

				ArrayList<StringPair> conversions = new ArrayList<StringPair>(
						16);
				p = patterns[9];
				m = p.matcher(conversions_string);
				String conversion_type, conversion_word;
				while (m.find()) {
					conversion_type = m.group(1);
					conversion_word = m.group(2);

					AppContext.log("conversion_type = ",
							conversion_type);
					AppContext.log("conversion_word = ",
							conversion_word);

					if (conversion_type == null || conversion_word == null)
						continue;

					// Forms identical to the headword are dropped, case-sensitively; the list is
					// stored only when non-empty, as with synonyms and antonyms below.
					if (!conversion_word.equals(word))
						conversions.add(new StringPair(conversion_type,
								conversion_word));
				}

				AppContext.log("conversions = ", conversions);
				if (conversions.size() > 0)
					entry.conversions = conversions;
			}

			p = patterns[10];
			m = p.matcher(body);
			if (m.find()) {
				String synonyms_string = m.group(1);
				AppContext.log("synonyms_string = ",
						synonyms_string);

				ArrayList<String> synonyms = new ArrayList<String>(32);
				p = patterns[11];
				m = p.matcher(synonyms_string);
				String synonym;
				while (m.find()) {
					synonym = m.group(1);
					if (synonym == null)
						continue;

					if (!synonym.equals(word))
						synonyms.add(synonym);
				}

				AppContext.log("synonyms = ", synonyms);
				if (synonyms.size() > 0)
					entry.synonyms = synonyms;
			}

			p = patterns[12];
			m = p.matcher(body);
			if (m.find()) {
				String antonyms_string = m.group(1);
				AppContext.log("antonyms_string = ",
						antonyms_string);

				ArrayList<String> antonyms = new ArrayList<String>(32);
				p = patterns[13];
				m = p.matcher(antonyms_string);
				String antonym;
				while (m.find()) {
					antonym = m.group(1);
					if (antonym == null)
						continue;

					if (!antonym.equals(word))
						antonyms.add(antonym);
				}

				AppContext.log("antonyms = ", antonyms);
				if (antonyms.size() > 0)
					entry.antonyms = antonyms;
			}
		}

		return entry;
	}

	@Override
	public int compare(Object lhs, Object rhs) {
		if (lhs instanceof StringPair && rhs instanceof StringPair) {
			int size1 = ((StringPair) lhs).getFirst().length();
			int size2 = ((StringPair) rhs).getFirst().length();
			if (size1 > size2)
				return 1;
			else if (size1 < size2)
				return -1;
			else
				return 0;
		}
		return 0;
	}
}
