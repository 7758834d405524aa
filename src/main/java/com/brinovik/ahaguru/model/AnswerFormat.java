package com.brinovik.ahaguru.model;

/** How a fill-in answer is entered and checked: image, KaTeX flag, prefix/suffix and the accepted range. */
public class AnswerFormat {

    private String image;
    private String xhpi;
    private boolean uses_katex;
    private String prefix;
    private String suffix;
    private String range1;
    private String range2;

    public String getImage() {
        return image;
    }

    public String getXhpi() {
        return xhpi;
    }

    public boolean getUses_katex() {
        return uses_katex;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getSuffix() {
        return suffix;
    }

    public String getRange1() {
        return range1;
    }

    public String getRange2() {
        return range2;
    }
}
