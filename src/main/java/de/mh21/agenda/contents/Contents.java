package de.mh21.agenda.contents;

import de.mh21.agenda.AgendaPage;

/** Description of the contents of an agenda. */
public interface Contents {
    /**
     * Lays out one page, given how many text lines fit on it.
     */
    AgendaPage layout(final int lines);
}
