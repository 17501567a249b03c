package com.app.okxueche.view.sidebar;

/**
 * The sidebar's hanzi-to-pinyin parser, one per app. The coach search only keeps the instance.
 */
public class CharacterParser {
    private static CharacterParser characterParser;

    public static CharacterParser getInstance() {
        if (characterParser == null)
            characterParser = new CharacterParser();
        return characterParser;
    }
}
