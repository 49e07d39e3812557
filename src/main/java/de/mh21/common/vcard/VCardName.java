package de.mh21.common.vcard;

/**
 * container class for one name entry parsed from N property of a VCard
 */
public final class VCardName
{
	/** part last of entry */
	private final String last;

	/** part first of entry */
	private final String first;

	/** part middle of entry */
	private final String middle;

	/** part prefix of entry */
	private final String prefix;

	/** part suffix of entry */
	private final String suffix;

	/** part nick of entry */
	private final String nick;

	/**
	 * constructor
	 * 
	 * @param pLast last part of name component
	 * @param pFirst first part of name component
	 * @param pMiddle middle part of name component
	 * @param pPrefix prefix part of name component
	 * @param pSuffix suffix part of name component
	 * @param pNick Users nick name
	 */
	public VCardName(final String pLast, final String pFirst, final String pMiddle, final String pPrefix, final String pSuffix, final String pNick)
	{
		this.last = pLast;
		this.first = pFirst;
		this.middle = pMiddle;
		this.prefix = pPrefix;
		this.suffix = pSuffix;
		this.nick = pNick;
	}

	/**
	 * @return the first name
	 */
	public String getFirst()
	{
		return first;
	}

	/**
	 * @return the last name
	 */
	public String getLast()
	{
		return last;
	}

	/**
	 * @return the middle name
	 */
	public String getMiddle()
	{
		return middle;
	}

	/**
	 * @return the prefix
	 */
	public String getPrefix()
	{
		return prefix;
	}

	/**
	 * @return the suffix
	 */
	public String getSuffix()
	{
		return suffix;
	}

	/**
	 * @return the nick
	 */
	public String getNickName()
	{
		return nick;
	}

	/**
	 * appends a part to the buffer creating a valid string with separator
	 * 
	 * @param buf the buffer
	 * @param part the new part
	 * @param sep the separator put between some parts
	 * @param brace a string to enclose the part
	 */
	private void append(final StringBuilder buf, final String part, final String sep, final String brace)
	{
		// An empty part adds nothing, neither separator nor braces; parts must not be null.
		if (part.length() > 0)
		{
			// when there's at least one other part => separator
			if (buf.length() > 0)
				buf.append(sep);
			// The brace goes on both sides, so a nick appears quoted.
			buf.append(brace);
			buf.append(part);
			buf.append(brace);
		}
	}

	/**
	 * @return String representation
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		final StringBuilder buf = new StringBuilder();

		// prefix, an honourable start
		append(buf, prefix, "", "");
		// first name separated by a whitespace
		append(buf, first, " ", "");
		// middle name
		append(buf, this.middle, " ", "");
		// the nick
		append(buf, this.nick, " ", "\"");
		// last name
		append(buf, last, " ", "");
		// suffix also as honourable finish
		append(buf, suffix, ", ", "");

		return buf.toString();
	}

	/**
	 * @return the short string (first and last name only)
	 */
	public String getShortName()
	{
		final StringBuilder buf = new StringBuilder();

		// first name
		append(buf, first, "", "");
		// final last name
		append(buf, last, " ", "");

		return buf.toString();
	}
}
