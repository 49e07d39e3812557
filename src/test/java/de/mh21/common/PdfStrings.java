/*
 * Walks one page's content stream with iText's content parser and collects the text of every Tj
 * and TJ operator into a list in stream order. Each Do operator resolves its named XObject through
 * the resources in effect and recurses into that template's bytes with the template's own
 * resources, so template text lands in place. of starts the walk at the page's content and
 * resources.
 */
package de.mh21.common;

import com.lowagie.text.pdf.PRStream;
import com.lowagie.text.pdf.PRTokeniser;
import com.lowagie.text.pdf.PdfArray;
import com.lowagie.text.pdf.PdfContentParser;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfObject;
import com.lowagie.text.pdf.PdfReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * reads back, with iText's own reader, the strings that each show-text operator of a page draws,
 * templates included, in drawing order
 */
public final class PdfStrings
{
	private PdfStrings()
	{
	}

	public static List<String> of(final PdfReader reader, final int page) throws IOException
	{
		final List<String> result = new ArrayList<String>();
		collect(reader.getPageContent(page), reader.getPageN(page).getAsDict(PdfName.RESOURCES), result);
		return result;
	}

	private static void collect(final byte[] content, final PdfDictionary resources, final List<String> result) throws IOException
	{
		final PdfContentParser parser = new PdfContentParser(new PRTokeniser(content));
		final ArrayList<PdfObject> operands = new ArrayList<PdfObject>();
		// parse refills operands with the operator as the last element, and an empty list marks
		// the end of the stream.
		while (parser.parse(operands).size() > 0)
		{
			final String operator = operands.get(operands.size() - 1).toString();
			if (operator.equals("Tj"))
				result.add(operands.get(0).toString());
			else if (operator.equals("TJ"))
			{
				final StringBuilder text = new StringBuilder();
				// A TJ array mixes strings with kerning numbers, so only the strings are appended,
				// joined with no separator.
				for (final Object part : ((PdfArray) operands.get(0)).getArrayList())
				{
					if (((PdfObject) part).isString())
						text.append(part);
				}
				result.add(text.toString());
			}
			else if (operator.equals("Do"))
			{
				// The name is looked up in the resources passed to this call, which are the page's
				// at the top level and a template's own when nested.
				final PRStream template = (PRStream) PdfReader.getPdfObject(resources.getAsDict(PdfName.XOBJECT).get((PdfName) operands.get(0)));
				collect(PdfReader.getStreamBytes(template), template.getAsDict(PdfName.RESOURCES), result);
			}
		}
	}
}
