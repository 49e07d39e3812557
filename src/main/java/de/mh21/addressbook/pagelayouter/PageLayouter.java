package de.mh21.addressbook.pagelayouter;

import de.mh21.common.vcard.VCard;

import java.text.AttributedCharacterIterator;
import java.util.List;
import java.util.Map;

/**
 * Layout mechanism
 *
 */
public interface PageLayouter {
    /**
     * Lays out an address book
     * @param cards the cards to lay out, and the entries belonging to each card
     */
    void layout(Map<VCard, List<AttributedCharacterIterator>> cards);
}
