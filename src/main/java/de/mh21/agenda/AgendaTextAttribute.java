package de.mh21.agenda;

import java.io.InvalidObjectException;
import java.text.AttributedCharacterIterator;
import java.text.AttributedCharacterIterator.Attribute;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Text attributes for vCards
 * 
 */
public final class AgendaTextAttribute extends AttributedCharacterIterator.Attribute {
    /**
     * Kept fixed so that serialized attributes stay readable.
     */
    private static final long serialVersionUID = -3505908036072626331L;

    /** maps names of defined attributes to the singleton instance */
    private static final Map<String, AgendaTextAttribute> instanceMap = new HashMap<String, AgendaTextAttribute>();

    /**
     * Constructs an attribute with the given name.
     * 
     * @param name the name of the attribute
     */
    protected AgendaTextAttribute(final String name) {
        // instanceMap is declared above the constants, so it already exists when their
        // constructors run. Moving the constants above it makes class initialization fail with a
        // NullPointerException.
        super(name);

        // Only exact instances of this class are registered. A second attribute with the same name
        // would replace the first entry.
        if (getClass() == AgendaTextAttribute.class) {
            instanceMap.put(name, this);
        }
    }

    /**
     * Resolves instances being deserialized to the predefined constants.
     * 
     * @return the resolved object
     * @throws InvalidObjectException if there is no attribute defined with this name
     */
    @Override
    protected Object readResolve() throws InvalidObjectException {
        // Subclasses are never registered, so they must resolve themselves.
        if (this.getClass() != AgendaTextAttribute.class) {
            throw new InvalidObjectException("subclass didn't correctly implement readResolve");
        }

        // A deserialized copy is replaced by the registered constant, so identity comparison and
        // use as map keys keep working. An unknown name is rejected.
        final AgendaTextAttribute instance = instanceMap.get(getName());
        if (instance != null) {
            return instance;
        } else {
            throw new InvalidObjectException("unknown attribute name");
        }
    }

    /** attribute for the person's name */
    public static final AttributedCharacterIterator.Attribute VCARD_NAME = new AgendaTextAttribute("Name");
    /** attribute for the person's age or age free text */
    public static final AttributedCharacterIterator.Attribute VCARD_AGE = new AgendaTextAttribute("Age");
    /** attribute for the person's email address(es) */
    public static final AttributedCharacterIterator.Attribute VCARD_EMAIL = new AgendaTextAttribute("Email");
    /** attribute for the person's instant message address(es) */
    public static final AttributedCharacterIterator.Attribute VCARD_IM = new AgendaTextAttribute("IM");
    /** attribute for the person's telephone numbers */
    public static final AttributedCharacterIterator.Attribute VCARD_PHONE = new AgendaTextAttribute("Phone");
    /** attribute for left text alignment */
    public static final Attribute VCARD_ALIGN_LEFT = new AgendaTextAttribute("Left alignment");
    /** attribute for center text alignment */
    public static final Attribute VCARD_ALIGN_CENTER = new AgendaTextAttribute("Center alignment");
    /** attribute for right text alignment */
    public static final Attribute VCARD_ALIGN_RIGHT = new AgendaTextAttribute("Right alignment");
    /** attribute value for left margin */
    public static final Float VCARD_ALIGN_LEFT_EDGE = 0f;
    /** attribute value for page center */
    public static final Float VCARD_ALIGN_CENTER_PAGE = 0.5f;
    /** attribute value for right margin */
    public static final Float VCARD_ALIGN_RIGHT_EDGE = 1f;

    /** marks a day */
    public static final Attribute VCARD_DAY = new AgendaTextAttribute("Day");
    /** marks that this space is for a weekend */
    public static final Attribute VCARD_WEEKEND = new AgendaTextAttribute("Weekend");

    /** set of all alignment attributes */
    public static final Set<Attribute> ALIGNMENT = Collections.unmodifiableSet(new HashSet<Attribute>(Arrays.asList(
            AgendaTextAttribute.VCARD_ALIGN_CENTER, AgendaTextAttribute.VCARD_ALIGN_LEFT, AgendaTextAttribute.VCARD_ALIGN_RIGHT)));

    /** set of all text attributes */
    public static final Set<Attribute> TEXT = Collections.unmodifiableSet(new HashSet<Attribute>(Arrays.asList(
            AgendaTextAttribute.VCARD_EMAIL, AgendaTextAttribute.VCARD_AGE, AgendaTextAttribute.VCARD_NAME, AgendaTextAttribute.VCARD_PHONE)));

}
