package de.mh21.common.options;

/**
 * a command line that does not parse
 */
public final class OptionException extends Exception
{
	private static final long serialVersionUID = 1L;

	/**
	 * @param message what is wrong, naming the option
	 */
	public OptionException(final String message)
	{
		super(message);
	}
}
