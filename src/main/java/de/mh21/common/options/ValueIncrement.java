package de.mh21.common.options;

/**
 * a counter that each use raises by one, or lowers by one with REVERSE
 */
public final class ValueIncrement extends OptionValue<Integer>
{
	/**
	 * @param start the starting count
	 */
	public ValueIncrement(final int start)
	{
		super(start);
	}

	@Override
	void set(final String argument, final boolean reverse)
	{
		value += reverse ? -1 : 1;
	}
}
