package de.mh21.addressbook.pagelayouter;

import de.mh21.addressbook.AddressBookPage;
import de.mh21.addressbook.generator.PdfAddressBookGenerator;
import de.mh21.common.vcard.VCard;

import java.text.AttributedCharacterIterator;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Layouts a main address book, filling each page with as many cards as fit.
 * 
 */
public final class MainPageLayouter implements PageLayouter {
    private final PdfAddressBookGenerator generator;
    private final String key;

    /**
     * Layout a main address book
     * @param key name of the address group
     * @param generator the output generator
     */
    public MainPageLayouter(final String key, final PdfAddressBookGenerator generator) {
        this.key = key;
        this.generator = generator;
    }

    public void layout(final Map<VCard, List<AttributedCharacterIterator>> cards) {
        VCard first = null, last = null;
        final List<AttributedCharacterIterator> current = new ArrayList<AttributedCharacterIterator>();

        for (final Map.Entry<VCard, List<AttributedCharacterIterator>> entry : cards.entrySet()) {
            final int newLines = entry.getValue().size();
            // A card is never split, so the page is shipped before a card that would overflow it.
            // A card longer than a page still goes alone onto its own page.
            if (!current.isEmpty() && current.size() + newLines > generator.getLines()) {
                shipOut(current, first, last);
                // The next page's margin range starts with the card added below.
                first = null;
            }

            current.addAll(entry.getValue());
            last = entry.getKey();
            if (first == null) {
                first = last;
            }
        }
        if (current.size() > 0) {
            shipOut(current, first, last);
        }
    }

    /**
     * Ships out the accumulated address for the current page
     * @param current the address formatted to print
     * @param first first card to include in the current address
     * @param last last card to include in the current address
     */
    private void shipOut(final List<AttributedCharacterIterator> current, final VCard first, final VCard last) {
        // A page holding a single card shows one short name in the margin; otherwise it shows
        // "first - last".
        final String marginText = first == last ? first.getName().getShortName() : first.getName().getShortName() + " - "
                + last.getName().getShortName();
        generator.shipOut(new AddressBookPage(key, marginText, current), false);
        current.clear();
    }
}
