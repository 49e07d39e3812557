package de.mh21.common;

import java.text.AttributedCharacterIterator;
import java.text.AttributedCharacterIterator.Attribute;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * an attributed string that can grow, keeping the attributes of everything appended to it
 */
public final class FancyAttributedString
{
	/**
	 * one attribute over a range of the text
	 */
	private static final class Run
	{
		final Attribute attribute;
		final Object value;
		final int start;
		final int end;

		Run(final Attribute attribute, final Object value, final int start, final int end)
		{
			this.attribute = attribute;
			this.value = value;
			this.start = start;
			this.end = end;
		}
	}

	/** the characters */
	private final StringBuilder text = new StringBuilder();

	/** the attribute runs in the order they were added; a later run wins where two overlap */
	private final List<Run> runs = new ArrayList<Run>();

	/**
	 * constructor for an empty string
	 */
	public FancyAttributedString()
	{
	}

	/**
	 * constructor
	 * 
	 * @param text the initial text, without attributes
	 */
	public FancyAttributedString(final String text)
	{
		this.text.append(text);
	}

	/**
	 * appends the text of the iterator with all its attributes
	 * 
	 * @param string the attributed text to append
	 */
	public void append(final AttributedCharacterIterator string)
	{
		final int offset = text.length() - string.getBeginIndex();
		for (int start = string.getBeginIndex(); start < string.getEndIndex();)
		{
			string.setIndex(start);
			final int end = string.getRunLimit();
			for (final Map.Entry<Attribute, Object> attribute : string.getAttributes().entrySet())
				runs.add(new Run(attribute.getKey(), attribute.getValue(), offset + start, offset + end));
			for (char c = string.current(); string.getIndex() < end; c = string.next())
				text.append(c);
			start = end;
		}
	}

	/**
	 * adds an attribute to the whole text so far; an empty text has no character to carry it
	 * 
	 * @param attribute the attribute key
	 * @param value the attribute value
	 */
	public void addAttribute(final Attribute attribute, final Object value)
	{
		if (text.length() > 0)
			runs.add(new Run(attribute, value, 0, text.length()));
	}

	/**
	 * @return true if there is no text
	 */
	public boolean isEmpty()
	{
		return text.length() == 0;
	}

	/**
	 * @return an iterator over the text and its attributes, starting at index 0
	 */
	public AttributedCharacterIterator getIterator()
	{
		final AttributedString result = new AttributedString(text.toString());
		for (final Run run : runs)
			result.addAttribute(run.attribute, run.value, run.start, run.end);
		return result.getIterator();
	}
}
