/*
 * checks that FancyAttributedString keeps the attribute runs of appended text at shifted positions
 * and drops an attribute added while it holds no text.
 */
package de.mh21.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.AttributedCharacterIterator;
import java.text.AttributedCharacterIterator.Attribute;
import java.text.AttributedString;

import org.junit.jupiter.api.Test;

class FancyAttributedStringTest
{
	private static final Attribute BOLD = new Attribute("bold") {
		private static final long serialVersionUID = 1L;
	};
	private static final Attribute RIGHT = new Attribute("right") {
		private static final long serialVersionUID = 1L;
	};

	@Test
	void appendKeepsTheRunsOfWhatItAppends()
	{
		final FancyAttributedString line = new FancyAttributedString("Anna");
		line.addAttribute(BOLD, true);
		final AttributedString phone = new AttributedString("x123");
		// RIGHT covers indices 1 to 4 of "x123", so after the four letters of "Anna" it should
		// cover 5 to 8 and leave the 'x' at 4 without it.
		phone.addAttribute(RIGHT, 1f, 1, 4);
		line.append(phone.getIterator());

		final AttributedCharacterIterator it = line.getIterator();
		assertEquals(0, it.getIndex());
		// BOLD was added while the text was only "Anna", so its run ends at 4 and does not reach
		// the appended part.
		assertEquals(Boolean.TRUE, it.getAttribute(BOLD));
		assertEquals(4, it.getRunLimit(BOLD));
		it.setIndex(4);
		assertEquals('x', it.current());
		assertNull(it.getAttribute(BOLD));
		assertNull(it.getAttribute(RIGHT));
		it.setIndex(5);
		assertEquals(1f, it.getAttribute(RIGHT));
		assertEquals(8, it.getRunLimit(RIGHT));
	}

	@Test
	void anAttributeOnEmptyTextAddsNothing()
	{
		final FancyAttributedString line = new FancyAttributedString();
		line.addAttribute(BOLD, true);
		assertTrue(line.isEmpty());
		line.append(new AttributedString("plain").getIterator());
		// the text appended afterwards carries no BOLD, because addAttribute on the empty string
		// stored no run.
		assertNull(line.getIterator().getAttribute(BOLD));
	}
}
