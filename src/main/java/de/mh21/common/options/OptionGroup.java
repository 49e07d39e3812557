package de.mh21.common.options;

import java.util.Arrays;
import java.util.List;

/**
 * a group of options with the texts of its part of the help
 */
public final class OptionGroup
{
	final String name;
	final String description;
	final String helpDescription;
	final String footer;
	final List<OptionEntry> entries;

	/**
	 * constructor
	 * 
	 * @param name the name, which makes the group's help option --help-NAME
	 * @param description the heading of the group's options in the help
	 * @param helpDescription the description of the group's help option
	 * @param footer the text that closes the help
	 * @param entries the options
	 */
	public OptionGroup(final String name, final String description, final String helpDescription, final String footer,
			final OptionEntry... entries)
	{
		this.name = name;
		this.description = description;
		this.helpDescription = helpDescription;
		this.footer = footer;
		this.entries = Arrays.asList(entries);
	}
}
