package com.app.mxmoto;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.util.Locale;

/**
 * Translates the screens' English texts into the device language. The table for a locale such as
 * "vi_VN" is the asset data/lang/vi_VN.json, keyed by the English text; a text without an entry,
 * or a locale without a table, stays English.
 */
public final class Localizer {
    private static Localizer instance;

    private final String locale;
    private final JsonValue table;

    private Localizer() {
        Locale device = Locale.getDefault();
        locale = device.getLanguage() + "_" + device.getCountry();
        FileHandle file = Gdx.files.internal("data/lang/" + locale + ".json");
        table = file.exists() ? new JsonReader().parse(file) : null;
    }

    public static Localizer getInstance() {
        if (instance == null) {
            instance = new Localizer();
        }
        return instance;
    }

    public String getLocale() {
        return locale;
    }

    public String translate(String text) {
        return table == null ? text : table.getString(text, text);
    }

    public String localize(String text) {
        return translate(text);
    }
}
