/*
 * Flattens the lines of all cards, in map iteration order, into one list. It then fills pages
 * column by column, so each of the page's rows joins one entry from each column. fixColumns
 * rescales every alignment position from the full page width into its column's slot. Each page is
 * shipped with the group key and no margin text.
 */
package de.mh21.addressbook.pagelayouter;

import de.mh21.addressbook.AddressBookPage;
import de.mh21.addressbook.AddressBookTextAttribute;
import de.mh21.addressbook.generator.PdfAddressBookGenerator;
import de.mh21.common.FancyAttributedString;
import de.mh21.common.vcard.VCard;

import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Layouts addresses in several columns per page
 *
 */
public final class NColumnPageLayouter implements PageLayouter {
    /**
     * Gap between adjacent columns, as a fraction of the page width.
     */
    private final double padding = 0.05;
    private final PdfAddressBookGenerator generator;
    private final String key;
    private final int columns;

    /**
     * Layout an address book formatting and adjusting for n columns
     *
     * @param columns number of columns the address book will be layed out on
     * @param key the group key
     * @param generator the output generator
     */
    public NColumnPageLayouter(final int columns, final String key, final PdfAddressBookGenerator generator) {
        this.columns = columns;
        this.key = key;
        this.generator = generator;
    }

    @Override
    public void layout(final Map<VCard, List<AttributedCharacterIterator>> cards) {
        final int lines = generator.getLines();

        final List<AttributedCharacterIterator> all = new ArrayList<AttributedCharacterIterator>();
        for (final List<AttributedCharacterIterator> text : cards.values()) {
            all.addAll(text);
        }

        // Ceiling division of the entry count by the entries per page. For example, 130 entries
        // with 50 lines and 2 columns give (130 + 99) / 100 = 2 pages; an empty map ships nothing.
        for (int page = 0; page < (all.size() + lines * columns - 1) / (lines * columns); page++) {
            final List<AttributedCharacterIterator> current = new ArrayList<AttributedCharacterIterator>();

            for (int line = 0; line < lines; line++) {
                final FancyAttributedString string = new FancyAttributedString();

                for (int column = 0; column < columns; column++) {
                    final int index = line + (column + page * columns) * lines;
                    if (index >= all.size()) {
                        break;
                    }
                    string.append(fixColumns(all.get(index), column));
                }
                // Rows past the last entry are still added empty, so every page holds exactly the
                // generator's line count.
                current.add(string.getIterator());
            }

            shipOut(current);
        }
    }

    private void shipOut(final List<AttributedCharacterIterator> current) {
        generator.shipOut(new AddressBookPage(key, null, current), false);
    }

    private AttributedCharacterIterator fixColumns(final AttributedCharacterIterator string, final int column) {
        final AttributedString result = new AttributedString(string);
        final AttributedCharacterIterator iter = result.getIterator();

        // shift all alignment attributes into the given column
        iter.setIndex(0);
        // With 2 columns the slot is 1.05 / 2 = 0.525 and the width is 0.475, so column 1 spans
        // 0.525 to 1.0. There, a center value of 0.5 becomes 0.5 * 0.475 + 0.525 = 0.7625.
        final double columnSlot = (1 + padding) / columns, columnWidth = columnSlot - padding, columnPos = column * (1 + padding)
                / columns;
        for (int start = 0, end = 0; start < iter.getEndIndex(); start = end) {
            end = iter.getRunLimit(AddressBookTextAttribute.ALIGNMENT);

            // Center takes precedence over right, and right over left. A run with no alignment is
            // left-aligned at the column's own left edge.
            Float centerAlign = (Float) iter.getAttribute(AddressBookTextAttribute.VCARD_ALIGN_CENTER);
            if (centerAlign != null) {
                result.addAttribute(AddressBookTextAttribute.VCARD_ALIGN_CENTER, (float) (centerAlign * columnWidth + columnPos), start,
                        end);
            } else {
                Float rightAlign = (Float) iter.getAttribute(AddressBookTextAttribute.VCARD_ALIGN_RIGHT);
                if (rightAlign != null) {
                    result.addAttribute(AddressBookTextAttribute.VCARD_ALIGN_RIGHT, (float) (rightAlign * columnWidth + columnPos), start,
                            end);
                } else {
                    Float leftAlign = (Float) iter.getAttribute(AddressBookTextAttribute.VCARD_ALIGN_LEFT);
                    if (leftAlign == null) {
                        leftAlign = 0F;
                    }
                    result.addAttribute(AddressBookTextAttribute.VCARD_ALIGN_LEFT, (float) (leftAlign * columnWidth + columnPos), start,
                            end);
                }
            }
            iter.setIndex(end);
        }

        return result.getIterator();
    }
}
