/*
 * Receives laid-out agenda pages one by one, reports how many lines fit, and finishes output on
 * close.
 */
package de.mh21.agenda.generator;

import de.mh21.agenda.AgendaPage;

public interface AgendaGenerator {
    void shipOut(AgendaPage page);
    int getNumberOfLines();
    void close();
}
