package de.mh21.common;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;

import java.io.IOException;

/**
 * draws a page from which a user reads off the margins the printer needs: a scale in points runs
 * inward from the middle of each edge, and the first mark that is printed tells the margin of
 * that side
 */
public final class TestPageGenerator
{
	/** how far each scale runs inward, in points */
	private static final int SCALE_LENGTH = 60;

	/** size of the labels */
	private static final float FONT_SIZE = 6f;

	private final Document document;
	private final PdfWriter writer;

	/**
	 * constructor
	 * 
	 * @param document the open document to draw on
	 * @param writer the writer of the document
	 */
	public TestPageGenerator(final Document document, final PdfWriter writer)
	{
		this.document = document;
		this.writer = writer;
	}

	/**
	 * draws the test page on the current page, in the document's page size, and starts a new page
	 * 
	 * @throws DocumentException if the font cannot be created
	 * @throws IOException if the font cannot be read
	 */
	public void drawTestPage() throws DocumentException, IOException
	{
		final float width = document.getPageSize().getWidth();
		final float height = document.getPageSize().getHeight();
		final BaseFont font = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.CP1252, BaseFont.NOT_EMBEDDED);
		final PdfContentByte content = writer.getDirectContent();

		content.setLineWidth(0.125f);
		for (int d = 0; d <= SCALE_LENGTH; d++)
		{
			// a short mark each point, a longer one each 5 and the longest each 10 points
			final float half = d % 10 == 0 ? 6 : d % 5 == 0 ? 4 : 2;
			content.moveTo(d, height / 2 - half);
			content.lineTo(d, height / 2 + half);
			content.moveTo(width - d, height / 2 - half);
			content.lineTo(width - d, height / 2 + half);
			content.moveTo(width / 2 - half, d);
			content.lineTo(width / 2 + half, d);
			content.moveTo(width / 2 - half, height - d);
			content.lineTo(width / 2 + half, height - d);
		}
		content.stroke();

		content.beginText();
		content.setFontAndSize(font, FONT_SIZE);
		for (int d = 10; d <= SCALE_LENGTH; d += 10)
		{
			final String label = Integer.toString(d);
			content.showTextAligned(Element.ALIGN_CENTER, label, d, height / 2 + 8, 0);
			content.showTextAligned(Element.ALIGN_CENTER, label, width - d, height / 2 + 8, 0);
			content.showTextAligned(Element.ALIGN_LEFT, label, width / 2 + 8, d - FONT_SIZE / 3, 0);
			content.showTextAligned(Element.ALIGN_LEFT, label, width / 2 + 8, height - d - FONT_SIZE / 3, 0);
		}
		content.setFontAndSize(font, 2 * FONT_SIZE);
		content.showTextAligned(Element.ALIGN_CENTER, "Test page", width / 2, height / 2 + 2 * FONT_SIZE, 0);
		content.setFontAndSize(font, FONT_SIZE);
		content.showTextAligned(Element.ALIGN_CENTER,
				"The first mark printed from each edge gives that side's margin in points; the blue frame shows the margins given.",
				width / 2, height / 2 - FONT_SIZE, 0);
		content.endText();

		document.newPage();
	}
}
