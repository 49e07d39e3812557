package de.mh21.common.options;

import de.mh21.common.options.OptionEntry.OptionFlags;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * parses a command line against a main group of options and prints its help
 */
public final class OptionContext
{
	private final String programName;
	private final String parameterString;
	private final OptionGroup mainGroup;

	/**
	 * constructor
	 * 
	 * @param programName the program as the user starts it
	 * @param parameterString what follows the options in the usage line
	 * @param mainGroup the options
	 */
	public OptionContext(final String programName, final String parameterString, final OptionGroup mainGroup)
	{
		this.programName = programName;
		this.parameterString = parameterString;
		this.mainGroup = mainGroup;
	}

	/**
	 * sets the values of the options given; -h, --help and the group's help option print the help
	 * and exit with 0
	 * 
	 * @param args the command line
	 * @return the arguments that are not options, in their order
	 * @throws OptionException on an unknown option, a missing argument or one that does not parse
	 */
	public String[] parse(final String[] args) throws OptionException
	{
		final List<String> result = new ArrayList<String>();
		for (int i = 0; i < args.length; i++)
		{
			final String arg = args[i];
			if (arg.equals("--"))
			{
				// everything after "--" is no option
				result.addAll(Arrays.asList(args).subList(i + 1, args.length));
				break;
			}
			if (arg.startsWith("--"))
			{
				final String[] nameValue = arg.substring(2).split("=", 2);
				if (nameValue[0].equals("help") || nameValue[0].equals("help-" + mainGroup.name))
					exitWithHelp();
				final String name = "--" + nameValue[0];
				i = take(find(name), name, nameValue.length > 1 ? nameValue[1] : null, args, i);
			}
			else if (arg.startsWith("-") && arg.length() > 1)
			{
				// several short options may share one word, and the first that takes an argument
				// takes the rest of the word
				for (int j = 1; j < arg.length(); j++)
				{
					final char c = arg.charAt(j);
					if (c == 'h')
						exitWithHelp();
					final String name = "-" + c;
					final OptionEntry found = find(name);
					final boolean hasArgument = found.argName != null;
					i = take(found, name, hasArgument && j + 1 < arg.length() ? arg.substring(j + 1) : null, args, i);
					if (hasArgument)
						break;
				}
			}
			else
				result.add(arg);
		}
		return result.toArray(new String[0]);
	}

	/**
	 * @param name the option as given, --long or -s
	 * @return the entry of that option
	 * @throws OptionException if there is none
	 */
	private OptionEntry find(final String name) throws OptionException
	{
		for (final OptionEntry entry : mainGroup.entries)
		{
			if (name.equals("--" + entry.longName) || name.equals("-" + entry.shortName))
				return entry;
		}
		throw new OptionException("Unknown option " + name);
	}

	/**
	 * sets the value of an option, taking its argument from the next word when the option's own
	 * word held none
	 * 
	 * @return the index of the last word used
	 */
	private int take(final OptionEntry entry, final String name, String argument, final String[] args, int i) throws OptionException
	{
		if (entry.argName == null && argument != null)
			throw new OptionException("Option " + name + " takes no argument");
		if (entry.argName != null && argument == null)
		{
			if (++i >= args.length)
				throw new OptionException("Missing argument for " + name);
			argument = args[i];
		}
		try
		{
			entry.value.set(argument, entry.flags.contains(OptionFlags.REVERSE));
		}
		catch (final NumberFormatException e)
		{
			throw new OptionException("Cannot parse value \"" + argument + "\" for " + name);
		}
		return i;
	}

	private void exitWithHelp()
	{
		printHelp();
		System.exit(0);
	}

	/**
	 * prints the usage, the help options, the group's options and the footer to standard output
	 */
	public void printHelp()
	{
		final List<String> names = new ArrayList<String>();
		final List<String> descriptions = new ArrayList<String>();
		names.add("-h, --help");
		descriptions.add("Show help options");
		names.add("--help-" + mainGroup.name);
		descriptions.add(mainGroup.helpDescription);
		for (final OptionEntry entry : mainGroup.entries)
		{
			names.add("-" + entry.shortName + ", --" + entry.longName + (entry.argName != null ? "=" + entry.argName : ""));
			descriptions.add(entry.description);
		}
		int width = 0;
		for (final String name : names)
			width = Math.max(width, name.length());
		final String line = "  %-" + (width + 2) + "s%s%n";

		System.out.printf("Usage:%n  %s [OPTION...]%s%n%nHelp Options:%n", programName, parameterString);
		for (int i = 0; i < names.size(); i++)
		{
			// the help options end after the two of them, the group's options follow
			if (i == 2)
				System.out.printf("%n%s:%n", mainGroup.description);
			System.out.printf(line, names.get(i), descriptions.get(i));
		}
		System.out.printf("%n%s%n", mainGroup.footer);
	}
}
