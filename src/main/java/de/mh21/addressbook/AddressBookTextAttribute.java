package de.mh21.addressbook;

import java.text.AttributedCharacterIterator;
import java.text.AttributedCharacterIterator.Attribute;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Text attributes for the address book
 * 
 */
public final class AddressBookTextAttribute extends AttributedCharacterIterator.Attribute {
    private static final long serialVersionUID = 1L;

    /**
     * Constructs an attribute with the given name.
     * 
     * @param name the name of the attribute
     */
    protected AddressBookTextAttribute(final String name) {
        super(name);
    }

    /** attribute for the person's name */
    public static final Attribute VCARD_NAME = new AddressBookTextAttribute("Name");
    /** attribute for the person's email address(es) */
    public static final Attribute VCARD_EMAIL = new AddressBookTextAttribute("Email");
    /** attribute for the person's postal address(es) */
    public static final Attribute VCARD_ADDRESS = new AddressBookTextAttribute("Address");
    /** attribute for the person's telephone numbers */
    public static final Attribute VCARD_PHONE = new AddressBookTextAttribute("Phone");
    /** attribute for the person's instant message address(es) */
    public static final Attribute VCARD_IM = new AddressBookTextAttribute("IM");
    /** attribute for left text alignment */
    public static final Attribute VCARD_ALIGN_LEFT = new AddressBookTextAttribute("Left alignment");
    /** attribute for center text alignment */
    public static final Attribute VCARD_ALIGN_CENTER = new AddressBookTextAttribute("Center alignment");
    /** attribute for right text alignment */
    public static final Attribute VCARD_ALIGN_RIGHT = new AddressBookTextAttribute("Right alignment");
    /** attribute value for right margin */
    public static final Float VCARD_ALIGN_RIGHT_EDGE = 1f;

    /** set of all alignment attributes */
    public static final Set<Attribute> ALIGNMENT = Collections.unmodifiableSet(new HashSet<Attribute>(Arrays.asList(
            VCARD_ALIGN_LEFT, VCARD_ALIGN_CENTER, VCARD_ALIGN_RIGHT)));

    /** set of all attributes that choose font or colour */
    public static final Set<Attribute> TEXT = Collections.unmodifiableSet(new HashSet<Attribute>(Arrays.asList(
            VCARD_NAME, VCARD_EMAIL, VCARD_PHONE, VCARD_IM)));
}
