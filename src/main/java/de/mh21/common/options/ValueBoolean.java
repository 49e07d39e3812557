package de.mh21.common.options;

/**
 * a switch, false until given; REVERSE sets it back to false
 */
public final class ValueBoolean extends OptionValue<Boolean>
{
	public ValueBoolean()
	{
		super(false);
	}

	@Override
	void set(final String argument, final boolean reverse)
	{
		value = !reverse;
	}
}
