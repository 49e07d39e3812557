/*
 * Places the first card of the map alone on a page, vertically centered among the generator's
 * lines, by padding equal numbers of empty lines above and below it; the page has no group key or
 * margin text.
 */
package de.mh21.addressbook.pagelayouter;

import de.mh21.addressbook.AddressBookPage;
import de.mh21.addressbook.generator.PdfAddressBookGenerator;
import de.mh21.common.vcard.VCard;

import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Layouts one address vertically centered on a page
 * 
 */
public final class CenterLayouter implements PageLayouter {
    private final PdfAddressBookGenerator generator;

    /**
     * Layout one address vertically centered on a page
     * @param generator the output generator
     */
    public CenterLayouter(final PdfAddressBookGenerator generator) {
        this.generator = generator;
    }

    public void layout(final Map<VCard, List<AttributedCharacterIterator>> cards) {
        final List<AttributedCharacterIterator> current = new ArrayList<AttributedCharacterIterator>(cards.values().iterator().next());
        // Each pass adds one empty line at the top and one at the bottom. For example, 40 lines
        // and a 7-line card give (40 - 7) / 2 = 16 passes and 39 lines. A card taller than the
        // page gives no padding.
        for (int i = (generator.getLines() - current.size()) / 2; i > 0; i--) {
            current.add(0, new AttributedString("").getIterator());
            current.add(new AttributedString("").getIterator());
        }
        generator.shipOut(new AddressBookPage(null, null, current), false);
    }
}
