package com.brinovik.ahaguru.general;

/** Maps option letters to 0-based indexes: "A" is 0, "B" is 1 and so on. */
public class Alphabet {

    public static int getNum(String letter) {
        return Math.max(0, Character.toUpperCase(letter.charAt(0)) - 'A');
    }
}
