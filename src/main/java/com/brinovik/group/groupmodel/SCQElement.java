/*
 * One option of a quiz: its text, a key, a type code, and whether it is the correct option. toJson
 * gives this option alone as Gson JSON. Inside stored post content, Gson writes the flag under the
 * field name isCorrect.
 */
package com.brinovik.group.groupmodel;

import com.google.gson.Gson;

public class SCQElement {
    private String optionText;
    private String optionKey;
    private int optionType;
    private boolean isCorrect;

    public String getOptionText() { return optionText; }
    public void setOptionText(String optionText) { this.optionText = optionText; }
    public String getOptionKey() { return optionKey; }
    public void setOptionKey(String optionKey) { this.optionKey = optionKey; }
    public int getOptionType() { return optionType; }
    public void setOptionType(int optionType) { this.optionType = optionType; }
    public boolean isCorrect() { return isCorrect; }
    public void setCorrect(boolean isCorrect) { this.isCorrect = isCorrect; }
    public String toJson() { return new Gson().toJson(this); }
}
