package de.mh21.addressbook;

import java.text.AttributedCharacterIterator;
import java.util.List;

/**
 * Represents one small page of an address book
 *
 */
public final class AddressBookPage {
    /** index letter shown in the margin column and as watermark, or null */
    private final String index;
    /** text along the margin column, or null */
    private final String marginText;
    /** actual page contents, one iterator per line */
    private final List<AttributedCharacterIterator> text;

    /**
     * @param index index letter, or null
     * @param marginText text along the margin column, or null
     * @param text actual page contents
     */
    public AddressBookPage(final String index, final String marginText, final List<AttributedCharacterIterator> text) {
        this.index = index;
        this.marginText = marginText;
        this.text = text;
    }

    /**
     * @return the index letter, or null
     */
    public String getIndex() {
        return index;
    }

    /**
     * @return the margin text, or null
     */
    public String getMarginText() {
        return marginText;
    }

    /**
     * @return the page contents
     */
    public List<AttributedCharacterIterator> getText() {
        return text;
    }
}
