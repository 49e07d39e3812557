package de.mh21.common.vcard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * represents a property in a VCard
 */
public final class VCardProperty
{
	/**
	 * a single parameter which has a key and possibly a value
	 */
	public final class Entry
	{
		/** key name */
		private final String entryKey;

		/** value (possible missing) */
		private final String entryValue;

		/**
		 * constructor
		 * 
		 * @param key the key
		 * @param value the value (optional)
		 */
		Entry(final String key, final String value)
		{
			this.entryKey = key;
			this.entryValue = value;
		}

		/**
		 * @return key name
		 */
		public String getKey()
		{
			return this.entryKey;
		}

		/**
		 * @return value string or null
		 */
		public String getValue()
		{
			return this.entryValue;
		}

		/**
		 * @return String representation
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString()
		{
			return this.entryKey + (this.entryValue != null ? "=" + this.entryValue : "");
		}
	}

	/** optional list of parameters */
	final List<Entry> parameters = new ArrayList<Entry>();

	/** name of property */
	final String name;

	/** value of property */
	final String value;

	/** value of property as written, still escaped, for values split at ';' */
	final String rawValue;

	/**
	 * constructor
	 * 
	 * @param data string with one property
	 */
	public VCardProperty(final String data)
	{
		// split at ":"
		final String[] splitted = data.split(":", 2);

		// extract name and parameters
		final String[] paramVal = splitted[0].split(";");
		// The name keeps the case as written; lookups compare it ignoring case.
		this.name = paramVal[0];
		for (int i = 1; i < paramVal.length; ++i)
		{
			// A parameter without '=' gets a null value: "TEL;HOME:1" yields key HOME with value
			// null. getParametersByName("TYPE") only finds explicit TYPE= parameters.
			final String[] parts = paramVal[i].split("=");
			this.parameters.add(new Entry(parts[0], parts.length > 1 ? parts[1] : null));
		}

		// value part needs unescaping
		this.rawValue = splitted[1];
		this.value = unescape(splitted[1]);
	}

	/**
	 * @return an unmodifiable list of all parameters
	 */
	public List<Entry> getParameters()
	{
		return Collections.unmodifiableList(this.parameters);
	}

	/**
	 * finds the first parameter with the given name
	 * 
	 * @param name the parameter name
	 * @return the value of the parameter found or null otherwise
	 */
	public String getFirstParameterByName(final String name)
	{
		for (final Entry p : this.parameters)
		{
			if (p.getKey().equalsIgnoreCase(name))
				return p.getValue();
		}
		return null;
	}

	/**
	 * @param name the parameter name
	 * @return the values of the parameters found
	 */
	public List<String> getParametersByName(final String name)
	{
		final List<String> values = new ArrayList<String>();
		for (final Entry p : this.parameters)
		{
			// Values may be null for parameters given without '='.
			if (p.getKey().equalsIgnoreCase(name))
				values.add(p.getValue());
		}
		return values;
	}

	/**
	 * @return the value
	 */
	public String getValue()
	{
		return this.value;
	}

	/**
	 * @return String representation form
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		final StringBuilder buffer = new StringBuilder();

		// name
		buffer.append(this.name);

		// parameters
		for (final Entry param : this.parameters)
			buffer.append(";" + param);

		// final value
		buffer.append(":" + this.value);

		return buffer.toString();
	}

	/**
	 * @return the name
	 */
	public String getName()
	{
		return this.name;
	}

	/**
	 * removes escape characters from the given string
	 * 
	 * @param s the string to unescape
	 * @return the unescaped string as a new instance, or the same instance if no characters were escaped
	 */
	private static final String unescape(final String s)
	{
		if (s == null)
			return null;
		int oldIndex = 0;
		int index;
		StringBuilder buffer = null;
		// Each backslash consumes the following character: f, n, r and t become control
		// characters, any other is kept as it is, so "\\;" gives ";" and "\\\\" a single
		// backslash. A lone backslash at the end escapes nothing and is kept.
		while ((index = s.indexOf('\\', oldIndex)) >= 0 && index + 1 < s.length())
		{
			// The builder is created lazily; without any backslash the input instance itself is
			// returned.
			if (buffer == null)
				buffer = new StringBuilder(s.length());
			char c = s.charAt(index + 1);
			switch (c)
			{
				case 'f' :
					c = '\f';
					break;
				case 'n' :
					c = '\n';
					break;
				case 'r' :
					c = '\r';
					break;
				case 't' :
					c = '\t';
					break;
			}
			buffer.append(s.substring(oldIndex, index)).append(c);
			// Skips both the backslash and the escaped character, so an escaped backslash never
			// starts a new escape.
			oldIndex = index + 2;
		}

		// return the old string if there was no match
		if (buffer == null)
			return s;

		// else include the trailing part
		buffer.append(s.substring(oldIndex));
		return buffer.toString();
	}
}
