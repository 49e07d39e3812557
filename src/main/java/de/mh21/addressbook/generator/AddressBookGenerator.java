/*
 * Accepts address-book pages for front or back, reports lines, then closes.
 */
package de.mh21.addressbook.generator;

import de.mh21.addressbook.AddressBookPage;

public interface AddressBookGenerator {
   public void shipOut(AddressBookPage page, final boolean toEnd);

   public int getLines();

   public void close();
}
