package de.mh21.common.options;

/**
 * a number argument with a fraction
 */
public final class ValueDouble extends OptionValue<Double>
{
	/**
	 * @param value the default value
	 */
	public ValueDouble(final double value)
	{
		super(value);
	}

	@Override
	void set(final String argument, final boolean reverse)
	{
		value = Double.parseDouble(argument);
	}
}
