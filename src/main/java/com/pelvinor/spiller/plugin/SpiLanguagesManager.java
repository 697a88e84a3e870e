/*
 * Every string is loaded once, when getInstance is first called, into one map that answers all
 * later lookups. The device language is read only then, so a later change of locale is not seen.
 */
package com.pelvinor.spiller.plugin;

import java.util.Locale;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * Texts of the device's language, from data/strings/<language>.json (a flat object key -> text);
 * data/strings/en.json when there is no file for that language.
 */
public class SpiLanguagesManager {

	private static SpiLanguagesManager _instance;

	private final ObjectMap<String, String> _strings = new ObjectMap<String, String>();

	public static SpiLanguagesManager getInstance() {
		if (_instance == null) _instance = new SpiLanguagesManager();
		return _instance;
	}

	private SpiLanguagesManager() {
		// getLanguage gives the bare code, such as "fr", so a French device looks for
		// data/strings/fr.json.
		FileHandle file = Gdx.files.internal("data/strings/" + Locale.getDefault().getLanguage() + ".json");
		if (!file.exists()) file = Gdx.files.internal("data/strings/en.json");
		JsonValue root = new JsonReader().parse(file);
		// Only the top-level entries are walked. Each value's text is stored under its name, and a
		// later duplicate name replaces the earlier one.
		for (JsonValue value = root.child; value != null; value = value.next) {
			_strings.put(value.name, value.asString());
		}
	}

	/** The text for the key, or the key itself when it has none */
	public String getString(String key) {
		String text = _strings.get(key);
		// Returning the key keeps a missing text visible as its key instead of null.
		return text == null ? key : text;
	}
}
