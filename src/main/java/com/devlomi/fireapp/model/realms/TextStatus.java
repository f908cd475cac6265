/*
 * Holds the three parts a text status shows. StatusCreator.createTextStatus copies the text, font
 * name and background colour into the JSON content of a type 3 status.
 */
package com.devlomi.fireapp.model.realms;

import io.realm.RealmObject;

//what a text status shows
public class TextStatus extends RealmObject {
    private String text;
    private String fontName;
    private String backgroundColor;

    public TextStatus() {
    }

    public TextStatus(String text, String fontName, String backgroundColor) {
        this.text = text;
        this.fontName = fontName;
        this.backgroundColor = backgroundColor;
    }

    public String getText() {
        return text;
    }

    public String getFontName() {
        return fontName;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }
}
