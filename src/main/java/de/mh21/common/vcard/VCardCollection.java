package de.mh21.common.vcard;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * this class represents a parser between a VCard file and {@link VCard} objects
 */
public final class VCardCollection
{
	/** list of {@link VCard} objects */
	private final List<VCard> cards = new ArrayList<VCard>();

	/**
	 * extract all properties
	 * 
	 * @param stream the stream to read
	 * @return the properties object for one vcard
	 * @throws IOException on read problems
	 */
	private static List<String> readProperties(final BufferedReader stream) throws IOException
	{
		// A LinkedList, since unfold removes elements through the iterator.
		final List<String> props = new LinkedList<String>();

		// read one vcard
		for (String property; (property = stream.readLine()) != null;)
		{
			// stop on vcard end
			if (property.equals("END:VCARD"))
				break;
			props.add(property);
		}
		return props;
	}

	/**
	 * joins continuation lines (starting with a space) to the previous line
	 * 
	 * @param props the properties set
	 */
	private static void unfold(final List<String> props)
	{
		for (final ListIterator<String> it = props.listIterator(); it.hasNext();)
		{
			final String line = it.next();
			if (line.startsWith(" ") == false)
				continue;
			// Removes the continuation line; previous() then steps onto the line before it, and
			// set replaces that line with the joined text. Only the single leading space is
			// stripped.
			it.remove();
			it.set(it.previous() + line.substring(1));
		}
	}

	/**
	 * constructor
	 * 
	 * @param input file to read from
	 * @throws IllegalArgumentException on malformed vcard entries
	 * @throws IOException on {@link File} problems
	 */
	public VCardCollection(final File input) throws IllegalArgumentException, IOException
	{
		// open the file
		final BufferedReader stream = new BufferedReader(new FileReader(input));

		// The reader is closed even when a malformed card throws.
		try
		{
			// loop over file
			for (String readLine; (readLine = stream.readLine()) != null;)
			{
				// skip empty lines
				if (readLine.length() == 0)
					continue;

				// vcards should start with this
				if (readLine.equals("BEGIN:VCARD") == false)
					throw new IllegalArgumentException("Format not understood: " + readLine);

				// the properties
				final List<String> props = readProperties(stream);

				// join lines
				unfold(props);

				// parse the VCard object
				final VCard card = new VCard(props);
				cards.add(card);
			}
		}
		finally
		{
			stream.close();
		}
	}

	/**
	 * @return the list of vcards
	 */
	public List<VCard> getCards()
	{
		return Collections.unmodifiableList(this.cards);
	}
}
