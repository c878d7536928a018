/* Stand-in for the POS terminal device service API (outside code, not served by a registry): called members only. */
package com.dorsaza.upos.uapi.device.printer;

/** One line of a multi-app text job: font size 0/1/2 and bold. */
public class MulPrintStrEntity {

    private String text;
    private int fontSize;
    private boolean bold;

    public MulPrintStrEntity(String text, int fontSize, boolean bold) {
        this.text = text;
        this.fontSize = fontSize;
        this.bold = bold;
    }

    public String getText() { return text; }
    public int getFontSize() { return fontSize; }
    public boolean isBold() { return bold; }
}
