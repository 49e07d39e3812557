package de.mh21.common.options;

/**
 * the value that an option sets, starting from its default
 * 
 * @param <T> type of the value
 */
public abstract class OptionValue<T>
{
	/** the current value */
	protected T value;

	/**
	 * constructor
	 * 
	 * @param value the default value
	 */
	protected OptionValue(final T value)
	{
		this.value = value;
	}

	/**
	 * @return the current value
	 */
	public T getValue()
	{
		return value;
	}

	/**
	 * takes one use of the option
	 * 
	 * @param argument the argument of an option that has one, null otherwise
	 * @param reverse whether the option has the REVERSE flag
	 * @throws NumberFormatException if the argument does not parse
	 */
	abstract void set(String argument, boolean reverse);
}
