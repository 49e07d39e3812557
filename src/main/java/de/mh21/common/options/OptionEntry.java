package de.mh21.common.options;

import java.util.EnumSet;

/**
 * one option of the command line: long name, short letter, flags, value, description and, for an
 * option with an argument, the argument's name
 */
public final class OptionEntry
{
	/**
	 * flags changing how an option acts
	 */
	public enum OptionFlags
	{
		/** the option turns its value round: it clears a switch or counts a counter down */
		REVERSE
	}

	final String longName;
	final char shortName;
	final EnumSet<OptionFlags> flags;
	final OptionValue<?> value;
	final String description;
	/** name of the argument in the help, null for an option without argument */
	final String argName;

	private OptionEntry(final String longName, final char shortName, final EnumSet<OptionFlags> flags, final OptionValue<?> value,
			final String description, final String argName)
	{
		this.longName = longName;
		this.shortName = shortName;
		this.flags = flags;
		this.value = value;
		this.description = description;
		this.argName = argName;
	}

	/**
	 * an option without an argument: it sets a switch, or counts a counter
	 */
	public static OptionEntry getSingleOption(final String longName, final char shortName, final EnumSet<OptionFlags> flags,
			final OptionValue<?> value, final String description)
	{
		return new OptionEntry(longName, shortName, flags, value, description, null);
	}

	/**
	 * an option with an argument, which the value parses
	 */
	public static OptionEntry getParamOption(final String longName, final char shortName, final EnumSet<OptionFlags> flags,
			final OptionValue<?> value, final String description, final String argName)
	{
		return new OptionEntry(longName, shortName, flags, value, description, argName);
	}
}
