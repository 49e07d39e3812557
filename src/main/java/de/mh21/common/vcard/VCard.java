package de.mh21.common.vcard;

import de.mh21.common.Globals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * contains information about one person from the vCard format with emphasis on simplicity
 */
public final class VCard implements Comparable<VCard>
{
	/** list of known properties, unknown ones are reported once and then added */
	private static final Set<String> knownProperties = new HashSet<String>(Arrays.asList("N", "ADR", "TEL", "BDAY", "EMAIL", "NOTE", "NICKNAME"));

	/** mapping of known messenger properties to their display name */
	private static final Map<String, String> knownIMs = new HashMap<String, String>();

	/**
	 * The static block runs after the field initialisers, so knownProperties already exists here;
	 * the messenger keys count as known and are never reported as unknown.
	 */
	static
	{
		knownIMs.put("X-AIM", "AIM");
		knownIMs.put("X-ICQ", "ICQ");
		knownIMs.put("X-JABBER", "Jabber");
		knownIMs.put("X-MSN", "MSN");
		knownIMs.put("X-YAHOO", "Yahoo");
		knownProperties.addAll(knownIMs.keySet());
	}

	/** list of all parsed properties */
	private final List<VCardProperty> props = new ArrayList<VCardProperty>();

	/** cached values for speed */
	private VCardDate cachedBirthday;
	private VCardName cachedName;
	private Collection<VCardAddress> cachedAddresses;
	private Collection<String> cachedPhones;
	private Collection<String> cachedMobiles;
	private Collection<String> cachedEmails;
	private Collection<String> cachedNotes;

	/**
	 * constructor
	 * 
	 * @param data list of lines which makes one vcard (between BEGIN and END)
	 */
	public VCard(final List<String> data)
	{
		// Properties are kept in input order, so the "first" lookups below return the earliest
		// occurrence of a name.
		for (final String line : data)
		{
			final VCardProperty prop = new VCardProperty(line);
			final String key = prop.getName();
			// The name is added to the shared static set after logging, so each unknown name is
			// reported once across all cards; this check is case-sensitive, unlike the lookups
			// below.
			if (knownProperties.contains(key) == false)
			{
				Globals.verbose("Unknown property ignored: " + key);
				knownProperties.add(key);
			}

			// Unknown properties are still stored, so toString and the name lookups see them.
			props.add(prop);
		}
	}

	/**
	 * @return String representation form
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		return props.toString();
	}

	/**
	 * @return all email addresses
	 */
	public Collection<String> getEmails()
	{
		if (cachedEmails == null)
		{
			final Collection<String> result = new ArrayList<String>();
			for (final VCardProperty email : getPropertiesByName("EMAIL"))
				result.add(email.getValue());
			cachedEmails = Collections.unmodifiableCollection(result);
		}

		return cachedEmails;
	}

	/**
	 * @return the name object
	 */
	public VCardName getName()
	{
		// The cache is only filled when an N property exists; without one null is returned and the
		// lookup repeats on every call.
		if (cachedName == null)
		{
			final VCardProperty prop = getFirstPropertyByName("N");
			if (prop == null)
				return null;
			final List<String> parts = splitAndUnescapeProperty(prop.rawValue);
			// Pads to the five N components (last, first, middle, prefix, suffix) so the gets
			// below stay in range; components beyond five are ignored. Example: "Doe;John" becomes
			// ["Doe", "John", "", "", ""].
			while (parts.size() < 5)
				parts.add("");

			// nick name is a separate property
			String nick = "";
			final VCardProperty nickProp = getFirstPropertyByName("NICKNAME");
			if (nickProp != null)
				nick = nickProp.getValue();

			cachedName = new VCardName(parts.get(0), parts.get(1), parts.get(2), parts.get(3), parts.get(4), nick);
		}
		return cachedName;
	}

	/**
	 * @return the addresses list
	 */
	public Collection<VCardAddress> getAddresses()
	{
		if (cachedAddresses == null)
		{
			final Collection<VCardAddress> res = new ArrayList<VCardAddress>();
			for (final VCardProperty prop : getPropertiesByName("ADR"))
			{
				final List<String> parts = splitAndUnescapeProperty(prop.rawValue);
				// Pads to the seven values VCardAddress reads through its iterator, which would
				// otherwise run out on a short ADR.
				while (parts.size() < 7)
					parts.add("");

				res.add(new VCardAddress(parts));
			}
			cachedAddresses = Collections.unmodifiableCollection(res);
		}

		return cachedAddresses;
	}

	/**
	 * @return notes for this person
	 */
	public Collection<String> getNotes()
	{
		if (cachedNotes == null)
		{
			final VCardProperty prop = getFirstPropertyByName("NOTE");
			if (prop == null)
				return null;
			// Only the first NOTE property is used; each component is further split at newlines,
			// one entry per line.
			final List<String> notes = splitAndUnescapeProperty(prop.rawValue);
			cachedNotes = new ArrayList<String>();
			for (final String n : notes)
				cachedNotes.addAll(Arrays.asList(n.split("\n")));
		}

		return cachedNotes;
	}

	/**
	 * @return the birthday
	 */
	public VCardDate getBirthday()
	{
		if (cachedBirthday == null)
		{
			final VCardProperty bday = getFirstPropertyByName("BDAY");
			if (bday == null)
				return null;
			cachedBirthday = new VCardDate(bday.getValue());
		}

		return cachedBirthday;
	}

	/**
	 * @return true when at least one phone number exists
	 */
	public boolean hasPhones()
	{
		return getPhones().size() > 0;
	}

	/**
	 * @return the list of messenger ids, each as messenger name followed by the id
	 */
	public Collection<String> getMessengerIds()
	{
		final Collection<String> result = new ArrayList<String>();

		// The order of the result follows HashMap iteration over the messenger names, not the
		// order in the card.
		for (final Map.Entry<String, String> im : knownIMs.entrySet())
		{
			for (final VCardProperty prop : getPropertiesByName(im.getKey()))
				result.add(im.getValue() + " " + prop.getValue());
		}

		return Collections.unmodifiableCollection(result);
	}

	/**
	 * @return the phone numbers, except for those of type: CELL, FAX, PAGER, BBS, MODEM and CAR
	 */
	public Collection<String> getPhones()
	{
		if (cachedPhones == null)
		{
			final Collection<String> result = new ArrayList<String>();
			for (final VCardProperty phone : getPropertiesByName("TEL"))
			{
				final Set<String> types = new HashSet<String>(phone.getParametersByName("TYPE"));

				// A number counts as a plain phone only if none of its TYPE values is in this
				// list, matched case-sensitively; a TEL without TYPE counts. Empty values are
				// dropped.
				final boolean toSkip = (Collections.disjoint(types, Arrays.asList("FAX", "CELL", "PAGER", "BBS", "MODEM", "CAR")) == false);
				if ( !toSkip && phone.getValue().length() > 0)
					result.add(phone.getValue());
			}
			cachedPhones = Collections.unmodifiableCollection(result);
		}

		return cachedPhones;
	}

	/**
	 * @return the cell and car phone numbers
	 */
	public Collection<String> getMobiles()
	{
		if (cachedMobiles == null)
		{
			final Collection<String> result = new ArrayList<String>();
			for (final VCardProperty phone : getPropertiesByName("TEL"))
			{
				final Set<String> types = new HashSet<String>(phone.getParametersByName("TYPE"));

				// Any TYPE of CAR or CELL includes the number. Such a number never appears in
				// getPhones as well.
				final boolean isMobile = (Collections.disjoint(types, Arrays.asList("CAR", "CELL")) == false);
				if (isMobile && phone.getValue().length() > 0)
					result.add(phone.getValue());
			}
			cachedMobiles = Collections.unmodifiableCollection(result);
		}

		return cachedMobiles;
	}

	/**
	 * @return true if there is a cell phone
	 */
	public boolean hasMobiles()
	{
		return getMobiles().size() > 0;
	}

	/**
	 * @return true if a birthday for this person exists
	 */
	public boolean hasBirthday()
	{
		// Checks the property directly, so no VCardDate is built.
		return getFirstPropertyByName("BDAY") != null;
	}

	/**
	 * retrieves a single property by the given name
	 * 
	 * @param name name of property
	 * @return the property with the given name, or null if not found
	 */
	private VCardProperty getFirstPropertyByName(final String name)
	{
		for (final VCardProperty prop : props)
		{
			// Property names are matched ignoring case.
			if (prop.getName().equalsIgnoreCase(name))
				return prop;
		}
		return null;
	}

	/**
	 * retrieves all properties with a given name
	 * 
	 * @param name name of property
	 * @return list of properties with the given name, maybe empty
	 */
	private VCardProperty[] getPropertiesByName(final String name)
	{
		final Collection<VCardProperty> result = new ArrayList<VCardProperty>();
		for (final VCardProperty prop : props)
		{
			if (prop.getName().equalsIgnoreCase(name))
				result.add(prop);
		}
		return result.toArray(new VCardProperty[0]);
	}

	/**
	 * split a property string at ';' and unescape the components
	 * 
	 * @param value the property string
	 * @return list of unescaped properties
	 */
	private List<String> splitAndUnescapeProperty(final String value)
	{
		final List<String> result = new ArrayList<String>();
		StringBuilder line = new StringBuilder();

		// check for escaping
		boolean nextIsEscaped = false;

		// loop over codepoints
		for (int offset = 0; offset < value.length();)
		{
			final int c = value.codePointAt(offset);
			// Steps by code point so supplementary characters are appended whole, never split into
			// surrogate halves.
			offset += Character.charCount(c);

			if (nextIsEscaped)
			{
				// append escaped character as it is, an escaped 'n' becomes a newline
				nextIsEscaped = false;
				// Only 'n' is translated; any other escaped character, including ';' and '\\', is
				// kept literally and never acts as a separator.
				if (c == 'n')
					line.append('\n');
				else
					line.append(Character.toChars(c));
			}
			else
			{
				switch (c)
				{
					case ';' :
						// add to list and clear
						result.add(line.toString());
						line.setLength(0);
						break;
					case '\\' :
						// next is escaped
						nextIsEscaped = true;
						break;
					default :
						line.append(Character.toChars(c));
				}
			}
		}

		// add the last part
		result.add(line.toString());
		// The result always has at least one element: an empty value gives [""], and "a;" gives
		// ["a", ""].
		return result;
	}

	/**
	 * @return the index key (to order by)
	 */
	public String getIndex()
	{
		final VCardName name = getName();
		if (name == null)
			return null;
		return name.getShortName();
	}

	/**
	 * @return the index character
	 */
	public String getIndexChar()
	{
		final VCardName name = getName();
		if (name == null)
			return " ";
		// The short name is first plus last name; when both are empty a blank is returned.
		String n = name.getShortName();
		if (n.length() == 0)
			return " ";
		n = n.substring(0, 1).toUpperCase();
		return n;
	}

	/**
	 * compares by index key, ignoring case; cards without a name come first
	 * 
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(final VCard obj)
	{
		final String otherName = obj.getIndex(), myName = getIndex();

		int result;
		// Cards without a name sort first; two such cards compare equal.
		if (myName == null)
		{
			result = otherName == null ? 0 : -1;
		}
		else
		{
			if (otherName == null)
				result = 1;
			else
				result = myName.compareToIgnoreCase(otherName);
		}

		return result;
	}
}
