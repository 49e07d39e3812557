/*
 * Writes agenda pages into a landscape A4 PDF, stacking several sub-pages vertically on each
 * sheet. The constructor derives the sheet geometry and how many text lines fit into one sub-page
 * after the margins. It also builds one placement rectangle per slot, loads Helvetica variants and
 * opens the document. A page event stamps the separator lines on every sheet and the margin test
 * frame on the first. shipOut renders each page at once into its own template as seven day
 * columns. close alone places the templates into the slots in order, starting a new sheet after
 * every group of slots, and then closes the document.
 */
package de.mh21.agenda.generator;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.PageSize;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

import de.mh21.agenda.AgendaPage;
import de.mh21.agenda.AgendaTextAttribute;
import de.mh21.common.TestPageGenerator;

import java.awt.Color;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.AttributedCharacterIterator;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class PdfAgendaGenerator implements AgendaGenerator {
    private final Document document;
    private final PdfWriter writer;
    /**
     * Full sheet width and 1/pages of its height. This is the bounding box of every page template.
     */
    private final Rectangle smallPageSize;
    private final List<PdfTemplate> frontPages = new ArrayList<PdfTemplate>();
    /**
     * Index 0 regular, 1 bold, 2 oblique, 3 bold oblique. Only 0 and 1 are selected anywhere
     * below.
     */
    private final BaseFont[] font = new BaseFont[4];
    /**
     * Lower-left corner of each slot, with slot 0 at the top of the sheet.
     */
    private final Rectangle[] pagePos;
    /**
     * The line pitch is fontSize * leading = 6 * 1.2 = 7.2 pt.
     */
    private final float leading = 1.2f;
    private final int fontSize = 6;
    private final float waterFontSize = 128;
    private final float width;
    private final float height;
	private final int lines;
    private final float leftMargin;
    private final float topMargin;
    private final float rightMargin;
    private final float bottomMargin;
    final int pages;
    
    public PdfAgendaGenerator(final File file,
            final boolean testPage,
            final float leftMargin,
            final float topMargin,
            final float rightMargin,
            final float bottomMargin,
            final int subPages) throws FileNotFoundException {

        this.leftMargin = leftMargin;
        this.topMargin = topMargin;
        this.rightMargin = rightMargin;
        this.bottomMargin = bottomMargin;

        pages = subPages;
        // This is a static flag, so it applies to every iText document in the process.
        Document.compress = true;
        // Landscape A4 is 842 x 595 pt. The document margins are zero because every element is
        // placed at absolute coordinates.
        document = new Document(PageSize.A4.rotate(), 0, 0, 0, 0);

        width = document.getPageSize().getRight();
        height = document.getPageSize().getTop();

        final float availableHeight = (height / pages - topMargin
                - bottomMargin);
        // Example: 2 sub-pages and 20 pt top and bottom margins give 297.5 - 40 = 257.5 pt.
        // Divided by 7.2 that is 35.76, which the cast truncates to 35 lines.
        lines = (int) (availableHeight / (fontSize * leading));

        smallPageSize = new Rectangle(0, 0, width, height / pages);
        pagePos = new Rectangle[pages];

        // Slot i sits (pages-1-i)/pages of the height up. With 2 sub-pages, slot 0 starts at 297.5
        // (the top half) and slot 1 at 0.
        for (int i = 0; i < pages; i++) {
            pagePos[i] = new Rectangle(0, height * (pages - 1 - i)
                                       / pages, smallPageSize.getWidth(),
                                       smallPageSize.getHeight());
        }

        // Font failures are rethrown as unchecked exceptions, so callers only handle the declared
        // FileNotFoundException from the output stream.
        try {
            font[0] = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.CP1252,
                                          BaseFont.EMBEDDED);
            font[1] = BaseFont.createFont(BaseFont.HELVETICA_BOLD, BaseFont.CP1252,
                                          BaseFont.EMBEDDED);
            font[2] = BaseFont.createFont(BaseFont.HELVETICA_OBLIQUE,
                                          BaseFont.CP1252, BaseFont.EMBEDDED);
            font[3] = BaseFont.createFont(BaseFont.HELVETICA_BOLDOBLIQUE,
                                          BaseFont.CP1252, BaseFont.EMBEDDED);
        } catch (DocumentException e) {
            throw new IllegalArgumentException("Could not create font", e);
        } catch (IOException e) {
            throw new IllegalArgumentException("Could not read font", e);
        }

        try {
            writer = PdfWriter.getInstance(document, new FileOutputStream(file));
        } catch (DocumentException e) {
            throw new IllegalStateException("Could not initialize generator", e);
        }
        // Both templates are built once in onOpenDocument and then reused by onEndPage on every
        // sheet.
        writer.setPageEvent(new PdfPageEventHelper() {
                private PdfTemplate template;
                private PdfTemplate testTemplate;

                @Override
                public void onOpenDocument(final PdfWriter writer,
                                           final Document document) {
                    final float width = document.getPageSize().getRight();
                    final float height = document.getPageSize().getTop();

                    template = writer.getDirectContent().createTemplate(width,
                            height);
                    template.setLineWidth(0.125f);
                    template.setLineDash(new float[] {}, 0);
                    template.setColorStroke(Color.BLACK);

                    // Draws pages - 1 horizontal cuts at equal heights. Two sub-pages give a
                    // single line at mid-height.
                    for (int i = 1; i < pages; i++) {
                        template.moveTo(0, height / pages * i);
                        template.lineTo(width, height / pages * i);
                    }
                    template.stroke();
                    // The frame marks the margins of the whole sheet, not of each sub-page.
                    if (testPage) {
                        testTemplate = writer.getDirectContent().createTemplate(
                            width, height);
                        testTemplate.setColorStroke(Color.BLUE);
                        testTemplate.moveTo(leftMargin, height - topMargin);
                        testTemplate.lineTo(leftMargin, bottomMargin);
                        testTemplate.lineTo(width - rightMargin, bottomMargin);
                        testTemplate.lineTo(width - rightMargin,
                                            height - topMargin);
                        testTemplate.closePath();
                        testTemplate.stroke();
                    }
                }

                @Override
                public void onEndPage(final PdfWriter writer,
                                      final Document document) {
                    // The margin frame appears only on the first sheet. The separators below go on
                    // every sheet.
                    if (testPage && document.getPageNumber() == 1) {
                        writer.getDirectContent().addTemplate(testTemplate,
                                0, 0);
                    }
                    writer.getDirectContent().addTemplate(template, 0, 0);
                }
            });

        document.open();
        if (testPage) {
            try {
                new TestPageGenerator(this.document, this.writer).drawTestPage();
            } catch (Exception e) {
                throw new IllegalArgumentException("Could not create testpage",
                                                   e);
            }
        }
    }

    public void shipOut(final AgendaPage page) {
        frontPages.add(addPage(page));
    }

    /**
     * Draws one agenda page in template coordinates with the origin at its slot's lower-left
     * corner. close supplies the actual slot position.
     */
    private PdfTemplate addPage(final AgendaPage page) {
        final PdfTemplate template = writer.getDirectContent().createTemplate(
            0, 0);
        template.setBoundingBox(smallPageSize);

        final Rectangle pageSize = new Rectangle(smallPageSize);
        // Rectangle.getLeft(m) returns left + m, getRight(m) returns right - m, and so on, so each
        // step moves one edge inward by its margin.
        pageSize.setLeft(pageSize.getLeft(leftMargin));
        pageSize.setTop(pageSize.getTop(topMargin));
        pageSize.setRight(pageSize.getRight(rightMargin));
        pageSize.setBottom(pageSize.getBottom(bottomMargin));

        // Example: 842 - 20 - 20 = 802 pt of content width gives about 114.6 pt per day column.
        final float subPageWidth = (pageSize.getRight()
                                    - pageSize.getLeft()) / 7;

        template.beginText();

        if (page.getWatermark() != null) {
            addWatermark(page, template, pageSize);
        }

        // fontSize / 2 is integer division, so columns have 3 pt of padding on each side. This
        // rectangle is only used for lines that arrive before any day marker.
        Rectangle subPageSize = new Rectangle(pageSize);
        // Some space between the columns
        subPageSize.setLeft(subPageSize.getLeft(fontSize / 2));
        subPageSize.setRight(subPageSize.getRight(fontSize / 2));
        int line = 0;
        // -1 means no column is open yet, so there is nothing to close with ruled lines.
        int currentDay = -1;
        for (final AttributedCharacterIterator string : page.getText()) {
            // Attributes are read at the first character, so a day marker must cover the start of
            // the line.
            string.setIndex(string.getBeginIndex());
            final Integer day = (Integer) string.getAttribute(
                AgendaTextAttribute.VCARD_DAY);
            final Boolean weekend = (Boolean) string.getAttribute(
            	AgendaTextAttribute.VCARD_WEEKEND);

            if (day != null) {
                // Rules the unused space of the finished column. (line + 1) / 2 * 2 rounds the
                // line count up to even. After 5 lines the rules start 6 pitches down plus 2 more
                // in renderLines, which is 57.6 pt below the top.
                if (currentDay != -1) {
                    renderLines(template, new Rectangle(subPageSize.getLeft(),
					subPageSize.getBottom(), subPageSize.getRight(),
					subPageSize.getTop() - (line + 1) / 2 * 2 * fontSize * leading));
                }

                currentDay = day;

                /* Column of this day within the page */
                subPageSize = new Rectangle(
                    pageSize.getLeft(subPageWidth * day + fontSize / 2),
                    pageSize.getBottom(),
                    pageSize.getLeft()
                    + subPageWidth * (day + 1) - fontSize / 2,
                    pageSize.getTop());
                line = 0;

                // Weekend columns get a light grey fill. -fontSize / 4 is -1, so the fill reaches
                // 1 pt past the text area on each side. The fill colour is then reset to black for
                // the text.
                if (weekend != null && weekend) {
                	template.setColorFill(Color.getHSBColor(0, 0, 0.95f));
                	template.moveTo(subPageSize.getLeft(-fontSize / 4), subPageSize.getTop());
                	template.lineTo(subPageSize.getRight(-fontSize / 4), subPageSize.getTop());
                	template.lineTo(subPageSize.getRight(-fontSize / 4), subPageSize.getBottom());
                	template.lineTo(subPageSize.getLeft(-fontSize / 4), subPageSize.getBottom());
                	template.closePath();
                	template.fill();
                	template.setColorFill(Color.BLACK);
                }

                // Draws a separator 3 pt left of the text, which lands exactly on the column
                // boundary. The first column has none.
                if (day != 0) {
                    template.setLineWidth(0.125f);
                    template.setLineDash(new float[] {}, 0);
                    template.setColorStroke(Color.BLACK);

                    template.moveTo(subPageSize.getLeft() - fontSize / 2,
                        subPageSize.getTop());
                    template.lineTo(subPageSize.getLeft() - fontSize / 2,
                        subPageSize.getBottom());
                    template.stroke();
                }
            }

            renderTextColumns(template, string, subPageSize.getTop()
                    - (line + 1) * fontSize * leading,
                    subPageSize.getLeft(), subPageSize.getWidth());
            line++;

        }
        // The last column is never followed by another day marker, so it is ruled here.
        if (currentDay != -1) {
            renderLines(template, new Rectangle(subPageSize.getLeft(),
                subPageSize.getBottom(), subPageSize.getRight(),
                subPageSize.getTop() - (line + 1) / 2 * 2 * fontSize * leading));
        }

        template.endText();

        return template;
    }

    /**
     * Draws the watermark in large bold light grey type, centred in the content area. Lowering the
     * baseline by half the ascent puts the visual middle of the glyphs at the centre. It is drawn
     * before the columns, so later content paints over it.
     */
    private void addWatermark(final AgendaPage page,
                              final PdfTemplate template,
                              final Rectangle pageSize) {
        template.setFontAndSize(font[1], waterFontSize);
        template.setColorFill(Color.getHSBColor(0, 0, 0.95f));
        final float fontOffset = font[1].getFontDescriptor(
            BaseFont.ASCENT, waterFontSize) / 2;
        template.showTextAlignedKerned(PdfContentByte.ALIGN_CENTER,
            page.getWatermark(), (pageSize.getLeft()
                + pageSize.getRight()) / 2,
            (pageSize.getTop() + pageSize.getBottom()) / 2
            - fontOffset,
            0);
        template.setColorFill(Color.BLACK);
    }

    /**
     * Draws thin 0.0625 pt rules every two pitches (14.4 pt), starting two pitches below the given
     * top while still above the bottom. All segments are stroked together at the end.
     */
    private void renderLines(final PdfTemplate template,
                             final Rectangle where) {
        template.setLineWidth(0.625f / 10);
        template.setLineDash(new float[] {}, 0);
        for (float y = where.getTop() - 2 * fontSize * leading;
             y > where.getBottom();
             y -= 2 * fontSize * leading) {
            template.moveTo(where.getLeft(), y);
            template.lineTo(where.getRight(), y);
        }
        template.stroke();
    }

    /**
     * Draws each run of equal alignment attributes. A centred run puts its midpoint at xMin +
     * align * textWidth, and a right-aligned run puts its end there. A centred or right-aligned
     * run is drawn and ends the call. Left runs default to offset 0, the column's left edge.
     * Example: xMin 100, width 100, centre 0.5 and text width 40 start the text at 130.
     */
    private void renderTextColumns(PdfTemplate template,
            AttributedCharacterIterator string,
			float y, float xMin, float textWidth) {
		int oldPos = string.getBeginIndex();
		for (Integer newPos : splitAlongAttributes(string, string
				.getBeginIndex(), string.getEndIndex(),
				AgendaTextAttribute.ALIGNMENT)) {
			int start = oldPos;
			int end = oldPos = newPos;
			string.setIndex(start);
			Float align = (Float) string
					.getAttribute(AgendaTextAttribute.VCARD_ALIGN_CENTER);
			if (align != null) {
				template.setTextMatrix(xMin + align * textWidth
						- getTextWidth(string, start, end) / 2, y);
				renderText(template, string, start, end);
				return;
			}
			align = (Float) string.getAttribute(AgendaTextAttribute.VCARD_ALIGN_RIGHT);
			if (align != null) {
				template.setTextMatrix(xMin + align * textWidth
						- getTextWidth(string, start, end), y);
				renderText(template, string, start, end);
				return;
			}
			align = (Float) string.getAttribute(AgendaTextAttribute.VCARD_ALIGN_LEFT);
            if (align == null) {
                align = 0f;
            }
            template.setTextMatrix(xMin + align * textWidth, y);
            renderText(template, string, start, end);
	    }
    }

    /**
     * Splits the range into font runs and shows each one with its own font. showTextKerned
     * continues from where the previous run ended.
     */
    private void renderText(PdfTemplate template,
                            AttributedCharacterIterator string,
                            int start,
                            int end) {
        int oldPos = start;
        List<Integer> fontSplit =
            splitAlongAttributes(string, start, end, AgendaTextAttribute.TEXT);
        for (int newPos : fontSplit) {
            start = oldPos;
            end = oldPos = newPos;
            BaseFont font = getTextFont(string, start);
            template.setFontAndSize(font, fontSize);
            template.showTextKerned(getText(string, start, end));
        }
    }

    /**
     * Returns the exclusive end of each run over the given keys, capped at end. The last element
     * is end unless start >= end, which yields an empty list. The iterator is left positioned at
     * or past end.
     */
    private List<Integer> splitAlongAttributes(AttributedCharacterIterator string,
                                               int start,
                                               int end,
                                               Set<AttributedCharacterIterator.Attribute> keys) {
        List<Integer> result = new ArrayList<Integer>();
        string.setIndex(start);
        while (string.getIndex() < end) {
            int newPos = Math.min(string.getRunLimit(keys), end);
            result.add(newPos);
            string.setIndex(newPos);
        }
        return result;
    }

    /**
     * Copies the characters from start up to, but not including, end.
     */
    private String getText(final AttributedCharacterIterator string,
            final int start,
            final int end) {
        StringBuilder result = new StringBuilder(end - start);
        string.setIndex(start);
        char c = string.current();
        while (string.getIndex() < end) {
            result.append(c);
            c = string.next();
        }
        return result.toString();
    }

    /**
     * Uses the same font split as renderText, so the measured width matches what is drawn. The
     * needed offsets are computed from it before drawing.
     */
    private float getTextWidth(final AttributedCharacterIterator string,
                               final int start,
                               final int end) {
        int oldPos = start;
        float result = 0;
        List<Integer> fontSplit =
            splitAlongAttributes(string, start, end, AgendaTextAttribute.TEXT);
        for (int newPos : fontSplit) {
            int from = oldPos;
            int to = oldPos = newPos;
            BaseFont font = getTextFont(string, from);
            String text = getText(string, from, to);
            result += font.getWidthPointKerned(text, fontSize);
        }
        return result;
    }

    /**
     * Name runs get bold. Email, messenger, phone and unmarked runs all get the regular font. The
     * attribute is read at the run's first character.
     */
    private BaseFont getTextFont(AttributedCharacterIterator string,
                                 int start) {
        string.setIndex(start);
        if (string.getAttribute(AgendaTextAttribute.VCARD_NAME) != null) {
            return font[1];
        } else if (string.getAttribute(AgendaTextAttribute.VCARD_EMAIL) != null) {
            return font[0];
        } else if (string.getAttribute(AgendaTextAttribute.VCARD_IM) != null) {
            return font[0];
        } else if (string.getAttribute(AgendaTextAttribute.VCARD_PHONE) != null) {
            return font[0];
        }
        return font[0];
    }

    /**
     * Example with 2 sub-pages: templates 0 and 1 fill the top and bottom of the current sheet,
     * and newPage comes before template 2.
     */
    public void close() {
        int numPages = frontPages.size();
        for (int i = 0; i < numPages; i++) {
            if (i % pages == 0 && i > 0) {
                document.newPage();
            }
            PdfTemplate template = frontPages.get(i);
            writer.getDirectContent().addTemplate(
                template,
                pagePos[i % pages].getLeft(),
                pagePos[i % pages].getBottom());
        }
        document.close();
    }
    
    /**
     * This is the line capacity of one sub-page, as computed in the constructor.
     */
    public int getNumberOfLines() {
    	return lines;
    }
}
