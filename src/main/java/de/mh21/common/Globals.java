package de.mh21.common;

/**
 * settings shared by all parts of a program run
 */
public final class Globals
{
	/**
	 * levels of output, from quietest to most verbose
	 */
	public enum Verbosity
	{
		QUIET, NORMAL, VERBOSE, DEBUG
	}

	/** the current level of output */
	public static Verbosity verbose = Verbosity.NORMAL;

	private Globals()
	{
	}

	/**
	 * prints a progress line, unless the output is quiet
	 * 
	 * @param line the line to print
	 */
	public static void normal(final String line)
	{
		print(Verbosity.NORMAL, line);
	}

	/**
	 * prints a line only when verbose output was asked for
	 * 
	 * @param line the line to print
	 */
	public static void verbose(final String line)
	{
		print(Verbosity.VERBOSE, line);
	}

	private static void print(final Verbosity level, final String line)
	{
		if (verbose.compareTo(level) >= 0)
			System.out.println(line);
	}
}
