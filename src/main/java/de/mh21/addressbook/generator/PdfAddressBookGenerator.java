/*
 * Lays out address-book pages as small pages, each half an A4 page wide and a quarter tall, and
 * places them eight per A4 side so that printed, cut and folded sheets form a booklet. The
 * constructor opens the PDF, loads fonts and registers a page event that draws cut lines on every
 * sheet. shipOut renders each page at once into its own PdfTemplate and keeps front and back pages
 * in separate lists. close pads with blank pages, orders and places all templates, and closes the
 * document, so it has to be called last. The text helpers share one AttributedCharacterIterator
 * and each moves it with setIndex before reading.
 */
package de.mh21.addressbook.generator;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.PageSize;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

import de.mh21.addressbook.AddressBookPage;
import de.mh21.addressbook.AddressBookTextAttribute;
import de.mh21.common.TestPageGenerator;

import java.awt.Color;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("deprecation")
public final class PdfAddressBookGenerator implements AddressBookGenerator {
   private final Document document;
   private final PdfWriter writer;
   private final Rectangle smallPageSize;
   /**
    * Kept in shipOut order; a page at an odd position is rendered as a left page.
    */
   private final List<PdfTemplate> frontPages = new ArrayList<PdfTemplate>();
   /**
    * Kept in shipOut order and reversed in close, so the first back page shipped ends up as the
    * book's last page.
    */
   private final List<PdfTemplate> backPages = new ArrayList<PdfTemplate>();
   private final BaseFont[] font = new BaseFont[4];
   /**
    * Lower-left corners of the eight slots on an A4 side, indexed by slot i % 8: even slots form
    * the right column and odd slots the left one, row by row from the top.
    */
   private final Rectangle[] pagePos;
   private final float width;
   private final float height;
   /**
    * Text lines that fit between topMargin and bottomMargin on a small page; returned by getLines.
    */
   private final int lines;

   private final float horizMargin;
   private final float topMargin;
   private final float bottomMargin;
   /**
    * Width of the band on a page's outer edge that holds the index letter and the rotated margin
    * text.
    */
   private final float marginWidth;

   /**
    * Baselines are fontSize * leading = 7.2 points apart.
    */
   private final float leading = 1.2f;
   private final int fontSize = 6;
   private final float marginFontSize = 6f;
   private final float indexFontSize = 22f;
   private final float waterFontSize = 128f;

   public PdfAddressBookGenerator(File file, final boolean testPage,
      final float horizMargin,
         final float topMargin,
         final float bottomMargin) throws FileNotFoundException {

      this.horizMargin = horizMargin;
      this.topMargin = topMargin;
      this.bottomMargin = bottomMargin;

      Document.compress = true;
      document = new Document(PageSize.A4, 0, 0, 0, 0);
      width = document.getPageSize().getRight();
      height = document.getPageSize().getTop();
      // With A4's height of 842 points and both margins at 10: (210.5 - 20) / 7.2 = 26.46,
      // truncated to 26 lines.
      lines = (int) ((height / 4f - topMargin - bottomMargin) / (leading * fontSize));
      smallPageSize = new Rectangle(0, 0, width / 2, height / 4f);
      pagePos = new Rectangle[] {
         new Rectangle(width / 2, height * 3f / 4f, smallPageSize.getWidth(), smallPageSize.getHeight()),
            new Rectangle(0, height * 3f / 4f, smallPageSize.getWidth(), smallPageSize.getHeight()),

            new Rectangle(width / 2, height * 1f / 2f, smallPageSize.getWidth(), smallPageSize.getHeight()),
            new Rectangle(0, height * 1f / 2f, smallPageSize.getWidth(), smallPageSize.getHeight()),

            new Rectangle(width / 2, height * 1f / 4f, smallPageSize.getWidth(), smallPageSize.getHeight()),
            new Rectangle(0, height * 1f / 4f, smallPageSize.getWidth(), smallPageSize.getHeight()),

            new Rectangle(width / 2, 0f, smallPageSize.getWidth(), smallPageSize.getHeight()),
            new Rectangle(0, 0, smallPageSize.getWidth(), smallPageSize.getHeight())
      };

      try {
         font[0] = BaseFont.createFont(BaseFont.HELVETICA,
            BaseFont.CP1252, BaseFont.EMBEDDED);
         font[1] = BaseFont.createFont(BaseFont.HELVETICA_BOLD,
            BaseFont.CP1252, BaseFont.EMBEDDED);
         font[2] = BaseFont.createFont(BaseFont.HELVETICA_OBLIQUE,
            BaseFont.CP1252, BaseFont.EMBEDDED);
         font[3] = BaseFont.createFont(BaseFont.HELVETICA_BOLDOBLIQUE,
            BaseFont.CP1252, BaseFont.EMBEDDED);

      } catch (DocumentException e) {
         throw new IllegalArgumentException("Could not create font", e);
      } catch (IOException e) {
         throw new IllegalArgumentException("Could not read font", e);
      }

      final float ascents = font[0].getFontDescriptor(BaseFont.ASCENT, marginFontSize);
      final float descents = font[0].getFontDescriptor(BaseFont.DESCENT, marginFontSize);
      // The band must fit the margin text's ascent plus horizMargin minus the descent on both
      // sides, and is never narrower than the 22-point index size.
      marginWidth = Math.max(indexFontSize, ascents + 2 * (horizMargin - descents));

      try {
         writer = PdfWriter.getInstance(document, new FileOutputStream(file));
      } catch (DocumentException e) {
         throw new IllegalStateException("Could not initialize generator", e);
      }
      // Must be registered before document.open(), because onOpenDocument builds the templates
      // that onEndPage draws.
      writer.setPageEvent(new PdfPageEventHelper() {
         private PdfTemplate template;
         private PdfTemplate testTemplate;

         @Override
         public void onOpenDocument(final PdfWriter writer, final Document document) {
            final float width = document.getPageSize().getRight();
            final float height = document.getPageSize().getTop();

            // Cut lines: one vertical line at half the width and three horizontal lines at the
            // quarters, splitting the sheet into the eight slots of pagePos.
            template = writer.getDirectContent().createTemplate(width, height);
            template.setLineWidth(0.125f);
            template.setLineDash(new float[] {}, 0);
            template.setColorStroke(Color.BLACK);

            template.moveTo(width / 2, 0);
            template.lineTo(width / 2, height);

            template.moveTo(0, height / 4f);
            template.lineTo(width, height / 4f);

            template.moveTo(0, height / 2f);
            template.lineTo(width, height / 2f);

            template.moveTo(0, 3 * height / 4f);
            template.lineTo(width, 3 * height / 4f);

            template.stroke();

            // Blue frame inset by the printing margins, used only to check the margins on the test
            // page.
            if (testPage) {
               testTemplate = writer.getDirectContent().createTemplate(width, height);
                  testTemplate.setColorStroke(Color.BLUE);
                  testTemplate.moveTo(horizMargin, height - topMargin);
                  testTemplate.lineTo(horizMargin, bottomMargin);
                  testTemplate.lineTo(width - horizMargin, bottomMargin);
                  testTemplate.lineTo(width - horizMargin, height - topMargin);
                  testTemplate.lineTo(horizMargin, height - topMargin);
                  testTemplate.stroke();
            }
         }

         @Override
         public void onEndPage(final PdfWriter writer, final Document document) {
            // The frame goes onto the first sheet only, while the cut lines are stamped onto every
            // sheet as it ends.
            if (testPage && document.getPageNumber() == 1) {
               writer.getDirectContent().addTemplate(testTemplate, 0, 0);
            }
            writer.getDirectContent().addTemplate(template, 0, 0);
         }
      });
      document.open();

      if (testPage) {
         try {
            new TestPageGenerator(document, writer)
               .drawTestPage();
         } catch (Exception e) {
            throw new IllegalArgumentException("Could not create testpage", e);
         }
      }
   }

   public void shipOut(final AddressBookPage page,
      final boolean toEnd) {

      if (!toEnd) {
         // Front pages alternate right, left, right, starting with a right page, while back pages
         // start with a left page so that after reversal they keep the same alternation counted
         // from the end.
         frontPages.add(addPage(page, frontPages.size() % 2 > 0));
      } else {
         backPages.add(addPage(page, backPages.size() % 2 == 0));
      }
   }

   private PdfTemplate addEmptyPage(final boolean leftPage) {
      // A page with no index or margin text and one empty line, so addPage draws neither a margin
      // band nor any text.
      return addPage(new AddressBookPage(null, null,
         Collections.singletonList(
            new AttributedString("").getIterator())), leftPage);
   }

   private PdfTemplate addPage(final AddressBookPage page, final boolean leftPage) {
      // Each page is drawn into a template of small-page size; close later places it at its slot
      // on an A4 side.
      final PdfTemplate template = writer.getDirectContent().createTemplate(0, 0);
      template.setBoundingBox(smallPageSize);

      final Rectangle pageSize = new Rectangle(smallPageSize);

      // Only pages with an index or margin text get the margin band; it lies on the outer edge and
      // narrows the text area from that side.
      if (page.getIndex() != null || page.getMarginText() != null) {
         final float marginX = leftPage ? smallPageSize.getLeft() + marginWidth : smallPageSize.getRight() - marginWidth;
         if (leftPage) {
            pageSize.setLeft(marginX);
         } else {
            pageSize.setRight(marginX);
         }
         template.setLineWidth(0.125f);
         template.moveTo(marginX, 0);
         template.lineTo(marginX, smallPageSize.getTop());
         template.stroke();
      }

      template.beginText();

      if (page.getMarginText() != null) {
         addMarginText(page, leftPage, template);
      }

      if (page.getIndex() != null) {
         addIndex(page, leftPage, template);
         // The watermark is centred in the area left after the margin band but before the insets
         // below, so it ignores top and bottom margins.
         addWatermark(page, template, pageSize);
      }

      // Rectangle.getRight(m) and getLeft(m) return the edge moved inwards by m, so text keeps
      // fontSize points from each side, and the top and bottom edges are pulled in by the printing
      // margins.
      pageSize.setRight(pageSize.getRight(fontSize));
      pageSize.setLeft(pageSize.getLeft(fontSize));

      pageSize.setTop(pageSize.getTop(topMargin));
      pageSize.setBottom(pageSize.getBottom(bottomMargin));

      template.setFontAndSize(font[0], fontSize);
      template.setLeading(fontSize);

      int line = 0;
      for (final AttributedCharacterIterator string: page.getText()) {
         int start = 0;
         for (final int end : splitColumns(string)) {
            showText(template, string, start, end,
               pageSize.getTop() - (line + 1) * fontSize * leading,
               pageSize.getLeft(),
               pageSize.getWidth());

            // Each column segment starts where the previous ALIGNMENT run ended.
            start = end;
         }
         line++;
      }

      template.endText();
      return template;
   }

   private void addIndex(final AddressBookPage page, final boolean leftPage, final PdfTemplate template) {
      template.setFontAndSize(font[0], indexFontSize);

      // The index letter is centred halfway between horizMargin and the inner edge of the band,
      // mirrored for right pages.
      final float indexDelta = (horizMargin + marginWidth) / 2f;
      final float indexLeftX = leftPage ? indexDelta : smallPageSize.getRight() - indexDelta;

      final float ascents = font[0].getFontDescriptor(BaseFont.ASCENT, indexFontSize);
      // The baseline is one ascent below the top margin, so the top of the letter touches the
      // margin.
      template.showTextAlignedKerned(Element.ALIGN_CENTER, page.getIndex(),
         indexLeftX,
         smallPageSize.getHeight() - ascents - topMargin, 0);
   }

   private void addWatermark(final AddressBookPage page, final PdfTemplate template, final Rectangle pageSize) {
      template.setFontAndSize(font[1], waterFontSize);
      // Light grey fill; it is reset to black afterwards so the text drawn later is not grey.
      template.setColorFill(Color.getHSBColor(0f, 0f, 0.8f));
      final float waterHalfAscent = font[1].getFontDescriptor(BaseFont.ASCENT, waterFontSize) / 2;
      template.showTextAlignedKerned(Element.ALIGN_CENTER, page.getIndex(),
         (pageSize.getLeft() + pageSize.getRight()) / 2,
         (pageSize.getTop() + pageSize.getBottom()) / 2 - waterHalfAscent, 0);
      template.setColorFill(Color.BLACK);
   }

   private void addMarginText(final AddressBookPage page, final boolean leftPage, final PdfTemplate template) {
      template.setFontAndSize(font[0], marginFontSize);
      final float marginHalfAscent = font[0].getFontDescriptor(BaseFont.ASCENT, marginFontSize) / 2;
      // Rotated -90 degrees on left pages the glyphs extend towards +x, and rotated 90 degrees on
      // right pages towards -x; moving the baseline half an ascent the other way centres the text
      // in the band.
      final float marginLeftX = leftPage ? marginWidth / 2 - marginHalfAscent : smallPageSize.getRight() - marginWidth / 2 + marginHalfAscent;
      template.showTextAlignedKerned(Element.ALIGN_CENTER, page.getMarginText(),
         marginLeftX, smallPageSize.getHeight() / 2,
         leftPage ? -90 : 90);
   }

   /**
    * Positions one column segment using the alignment attribute at start, which gives a fraction
    * of the text width; centre is checked first, then right, then left, which defaults to 0.
    * Example: centre 0.5, width 100 and a segment 20 points wide start at left + 40.
    */
   private void showText(final PdfTemplate template, final AttributedCharacterIterator string, final int start, final int end, final float y, final float left, final float width) {
      string.setIndex(start);

      Float align;

      align = (Float) string.getAttribute(AddressBookTextAttribute.VCARD_ALIGN_CENTER);

      if (align != null) {
         template.setTextMatrix(left + align * width - widthText(string, start, end) / 2, y);
         showText(template, string, start, end);
         return;
      }

      align = (Float) string.getAttribute(AddressBookTextAttribute.VCARD_ALIGN_RIGHT);
      if (align != null) {
         template.setTextMatrix(left + align * width - widthText(string, start, end), y);
         showText(template, string, start, end);
         return;
      }

      align = (Float) string.getAttribute(AddressBookTextAttribute.VCARD_ALIGN_LEFT);
      if (align == null) {
         align = 0f;
      }
      template.setTextMatrix(left + align * width, y);

      showText(template, string, start, end);
   }

   /**
    * Draws a segment one TEXT run at a time, so each run gets the font and colour from the
    * attributes at its first character.
    */
   private void showText(final PdfTemplate template, final AttributedCharacterIterator string, final int start, final int end) {
      int prev = start;
      for (final int position : splitText(string, start, end)) {
         template.setFontAndSize(getFont(string, prev), fontSize);
         template.setColorFill(getColor(string, prev));
         template.showTextKerned(getText(string, prev, position));

         prev = position;
      }
   }

   /**
    * Returns the end index of each TEXT run between start and end, the last clamped to end; empty
    * when start is not below end.
    */
   private List<Integer> splitText(final AttributedCharacterIterator string,
      final int start, final int end) {
      final List<Integer> result = new ArrayList<Integer>();
      string.setIndex(start);
      while (string.getIndex() < end) {
         final int limit = Math.min(string.getRunLimit(AddressBookTextAttribute.TEXT), end);
         result.add(limit);
         string.setIndex(limit);
      }

      return result;
   }

   /**
    * Collects the characters from start up to end, not including end.
    */
   private String getText(final AttributedCharacterIterator string, final int start, final int end) {
      final StringBuilder result = new StringBuilder();

      string.setIndex(start);
      char c = string.current();
      while (string.getIndex() < end) {
         result.append(c);

         c = string.next();
      }

      return result.toString();
   }

   /**
    * Sums kerned widths with the same per-run fonts as drawing, so centred and right-aligned text
    * lines up with what is drawn.
    */
   private float widthText(final AttributedCharacterIterator string, final int start, final int end) {
      float result = 0;

      int prev = start;
      for (final int position : splitText(string, start, end)) {
         final BaseFont partFont = getFont(string, prev);
         result += partFont.getWidthPointKerned(getText(string, prev, position), fontSize);

         prev = position;
      }
      return result;
   }

   /**
    * A name takes priority over an email address: bold for names, oblique for email, regular
    * otherwise.
    */
   private BaseFont getFont(final AttributedCharacterIterator string, final int i) {
      string.setIndex(i);
      BaseFont result;
      if (string.getAttribute(AddressBookTextAttribute.VCARD_NAME) != null) {
         result = font[1];
      } else if (string.getAttribute(AddressBookTextAttribute.VCARD_EMAIL) != null) {
         result = font[2];
      } else {
         result = font[0];
      }
      return result;
   }

   /**
    * Names are red, email and IM blue, phone numbers a dark green, and everything else black; the
    * first matching attribute wins.
    */
   private Color getColor(final AttributedCharacterIterator string, final int i) {
      string.setIndex(i);
      Color result;
      if (string.getAttribute(AddressBookTextAttribute.VCARD_NAME) != null) {
         result = Color.RED;
      } else if (string.getAttribute(AddressBookTextAttribute.VCARD_EMAIL) != null ||
                string.getAttribute(AddressBookTextAttribute.VCARD_IM) != null) {
         result = Color.BLUE;
      } else if (string.getAttribute(AddressBookTextAttribute.VCARD_PHONE) != null) {
         result = Color.getHSBColor(0.333f, 1f, 0.5f);
      } else {
         result = Color.BLACK;
      }
      return result;
   }

   /**
    * Returns the end index of each ALIGNMENT run in the whole string, the last being the string's
    * end; an empty string yields no columns.
    */
   private List<Integer> splitColumns(final AttributedCharacterIterator string) {
      final List<Integer> result = new ArrayList<Integer>();
      for (char c = string.first(); c != StringCharacterIterator.DONE; c = string.current()) {
         final int position = string.getRunLimit(AddressBookTextAttribute.ALIGNMENT);
         result.add(position);
         string.setIndex(position);
      }
      return result;
   }

   public void close() {
      final int numFilledPages = frontPages.size() + backPages.size();
      // Small pages are rounded up to a multiple of 4 and the slots to a multiple of 16, the two
      // A4 sides of one sheet: five filled pages give 8 small pages and 16 slots.
      final int numSmallPages = ((numFilledPages + 3) / 4) * 4;
      final int numTotalPages = ((numFilledPages + 15) / 16) * 16;

      final List<PdfTemplate> allPages = new ArrayList<PdfTemplate>();
      allPages.addAll(frontPages);

      // Blank pages go between front and back pages and keep the left/right alternation.
      for (int i = numFilledPages; i < numSmallPages; i++) {
         allPages.add(addEmptyPage(i % 2 > 0));
      }

      Collections.reverse(backPages);
      allPages.addAll(backPages);

      // arrange the small pages on the A4 sheets, eight per sheet side
      for (int i = 0; i < numTotalPages; i++) {
         // Each run of 8 slots is one A4 side; odd runs are the back sides of sheets.
         if (i % 8 == 0 && i > 0) {
            document.newPage();
         }

         // Skips whole rows beyond the pages that exist: with 8 small pages only rows 0 and 1 of
         // the first sheet are used.
         if (((i / 2 % 4) + (i / 16) * 4) * 4 >= numSmallPages) {
            continue;
         }

         final boolean backPage = i / 8 % 2 > 0;
         // Alternates per slot whether the index counts from the front or, mirrored, from the end
         // of the book; back sides flip this so folded sheets pair correctly.
         final boolean upColumn = backPage ^ (i % 2 == 0);
         final int row = i / 2 % 4;
         final int pageBaseIndex = i / 16 * 8 + (backPage ? 1 : 0);

         final int pageIndex = i % 8;
         // For 8 small pages the front side gets right column 0 and 2 and left column 7 and 5, and
         // the back side gets right column 6 and 4 and left column 1 and 3.
         final int index = upColumn ? pageBaseIndex + row * 2 : numSmallPages - (pageBaseIndex + row * 2) - 1;
         // Guards against indices outside allPages.
         if (index >= numSmallPages || index < 0) {
            continue;
         }

         writer.getDirectContent().addTemplate(allPages.get(index),
            pagePos[pageIndex].getLeft(),
         pagePos[pageIndex].getBottom());
      }
      // Closing the document also closes the output stream opened in the constructor.
      document.close();
   }

   public int getLines() {
      return lines;
   }
}
