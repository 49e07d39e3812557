package de.mh21.common.options;

/**
 * a text argument, null until given
 */
public final class ValueString extends OptionValue<String>
{
	public ValueString()
	{
		super(null);
	}

	@Override
	void set(final String argument, final boolean reverse)
	{
		value = argument;
	}
}
