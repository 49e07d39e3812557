package de.mh21.common.options;

/**
 * a whole number argument
 */
public final class ValueInteger extends OptionValue<Integer>
{
	/**
	 * @param value the default value
	 */
	public ValueInteger(final int value)
	{
		super(value);
	}

	@Override
	void set(final String argument, final boolean reverse)
	{
		value = Integer.parseInt(argument);
	}
}
