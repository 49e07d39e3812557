package de.mh21.agenda;

import java.text.AttributedCharacterIterator;
import java.util.List;

/**
 * Represents a page of an agenda book
 *
 */
public final class AgendaPage {
    /** watermark text */
    private final String waterMark;
    /** actual page contents */
    private final List<AttributedCharacterIterator> text;

    /**
     * @param waterMark watermark text
     * @param text actual page contents
     */
    public AgendaPage(final String waterMark, final List<AttributedCharacterIterator> text) {
        super();
        // Both values are stored as given. getText hands back this same list object, so later
        // changes to it show in the page.
        this.waterMark = waterMark;
        this.text = text;
    }

    /**
     * Get the watermark text
     *
     * @return the waterMark
     */
    public String getWatermark() {
        return waterMark;
    }

    /**
     * Get the page contents
     *
     * @return the text
     */
    public List<AttributedCharacterIterator> getText() {
        return text;
    }
}
