/*
 * Indexes birthday cards by month and day once at construction, then turns one week into the list
 * of styled lines for an agenda page. layout walks seven days from the first day of the given
 * week. For each day it emits a centred date header tagged with its column index, a blank spacer,
 * and then the lines that layoutCard builds for every card born on that date. Lines for a day are
 * buffered and flushed at the start of the next day and after the loop, so a day without birthdays
 * still keeps its header.
 */
package de.mh21.agenda.contents;

import de.mh21.agenda.AgendaPage;
import de.mh21.agenda.AgendaTextAttribute;
import de.mh21.agenda.AgendaYear;
import de.mh21.common.FancyAttributedString;
import de.mh21.common.vcard.VCard;
import de.mh21.common.vcard.VCardDate;

import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Layouter for the main contents belonging to one week. */
public final class MainContents implements Contents {
    private final int week;
    /**
     * Keyed by birth month and then by day. layout looks months up as 1 to 12 (Calendar.MONTH +
     * 1), so an entry is found only if VCardDate uses the same month numbering.
     */
    private final Map<Integer, Map<Integer, List<VCard>>> cards;
    private final AgendaYear agendaYear;

    public MainContents(final AgendaYear agendaYear, final int week,
            final List<VCard> cards) {
        this.week = week;
        this.agendaYear = agendaYear;
        this.cards = new HashMap<Integer, Map<Integer, List<VCard>>>();

        // A null list leaves the index empty, so every day gets only its header and spacer.
        if (cards != null) {
            for (final VCard card : cards) {
                // Cards without a birthday have no date to file under. layoutCard checks for this
                // again.
                if (!card.hasBirthday()) continue;

                VCardDate birthday = card.getBirthday();

                int month = birthday.getMonth();
                int day = birthday.getDay();

                // Buckets are created on first use. Cards sharing a date keep their input order in
                // the day list.
                Map<Integer, List<VCard>> monthCards = this.cards.get(month);
                if (monthCards == null) {
                    this.cards.put(month, monthCards = new HashMap<Integer, List<VCard>>());
                }
                List<VCard> dayCards = monthCards.get(day);
                if (dayCards == null) {
                    monthCards.put(day, dayCards = new ArrayList<VCard>());
                }
				dayCards.add(card);
			}
		}
	}

	public AgendaPage layout(final int lines) {
		final Calendar calendar = agendaYear.getFirstDayOfWeek(week);

		final List<AttributedCharacterIterator> allLines =
			new ArrayList<AttributedCharacterIterator>();
		final List<AttributedCharacterIterator> dayLines =
			new ArrayList<AttributedCharacterIterator>();
		// Calendar.add carries into month and year. A week starting on 29 December therefore
		// reaches January, and both the date lookup and the age use the new year for those days.
		for (int i = 0; i < 7; i++, calendar.add(Calendar.DAY_OF_WEEK, 1)) {
			// Flushes the previous day. In the first pass dayLines is still empty.
			allLines.addAll(dayLines);
			dayLines.clear();

			// For example a Monday gives "Monday 05.03.24", with the day name in the default
			// locale and the year cut to two digits.
			FancyAttributedString day = new FancyAttributedString(
					String.format("%s %02d.%02d.%02d", calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()),
						calendar.get(Calendar.DAY_OF_MONTH),
						calendar.get(Calendar.MONTH) + 1,
						calendar.get(Calendar.YEAR) % 100
						));
			// The renderer treats any line carrying VCARD_DAY (here 0 to 6) as the start of a new
			// column.
			day.addAttribute(AgendaTextAttribute.VCARD_DAY, i);
			if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
			    day.addAttribute(AgendaTextAttribute.VCARD_WEEKEND, true);
			}
			day.addAttribute(AgendaTextAttribute.VCARD_ALIGN_CENTER, AgendaTextAttribute.VCARD_ALIGN_CENTER_PAGE);
			dayLines.add(day.getIterator());

		    // An empty spacer line separates the header from the cards.
		    dayLines.add(new FancyAttributedString().getIterator());

			// Calendar months are 0-based, so 1 is added to match the index keys.
			Map<Integer, List<VCard>> monthCards = this.cards.get(calendar.get(Calendar.MONTH) + 1);
			if (monthCards == null) continue;

			List<VCard> dayCards = monthCards.get(calendar.get(Calendar.DAY_OF_MONTH));
			if (dayCards == null) continue;

			for (final VCard card : dayCards) {
				// The year passed is the shown day's own year, so the age is correct on both sides
				// of a year change.
				dayLines.addAll(layoutCard(card, calendar.get(Calendar.YEAR)));
			}
		}

		// The last day has no following iteration to flush it.
		allLines.addAll(dayLines);

		// The week number becomes the page's watermark text.
		return new AgendaPage(Integer.toString(week), allLines);
	}

	/**
	 * Name line with an optional age, then one line each for phones, mobiles, emails and messenger
	 * ids; empty for a card without a birthday. The age is the one reached in dayYear, the year of
	 * the day the card is listed under.
	 */
	List<AttributedCharacterIterator> layoutCard(final VCard card, final int dayYear) {
		final List<AttributedCharacterIterator> result =
			new ArrayList<AttributedCharacterIterator>();

		if (!card.hasBirthday()) {
			return result;
		}

		final FancyAttributedString line =
			new FancyAttributedString(card.getName().toString());
		// The renderer picks the bold font for runs marked VCARD_NAME.
		line.addAttribute(AgendaTextAttribute.VCARD_NAME, true);
		int year = card.getBirthday().getYear();
		if (year != 0) {
			// Only the last two digits are kept and +100 keeps the result non-negative: day year
			// 2024 and birth year 1980 give (2024-1980+100)%100 = 44, and a two-digit year 80 gives
			// the same.
			final AttributedString age =
				new AttributedString(" ("
						+ Integer.toString((dayYear - year + 100) % 100)
						+ ")");
			age.addAttribute(AgendaTextAttribute.VCARD_AGE, true);
			line.append(age.getIterator());
		}
		result.add(line.getIterator());

		// Phones and mobiles are merged into one list so they render alike, phones first.
		final List<String> allPhones = new ArrayList<String>();
		allPhones.addAll(card.getPhones());
		allPhones.addAll(card.getMobiles());
		for (final String phone : allPhones) {
			final FancyAttributedString string =
				new FancyAttributedString(phone);
			string.addAttribute(AgendaTextAttribute.VCARD_PHONE, true);
			// Right alignment places the end of the text at the given fraction of the column
			// width.
			string.addAttribute(AgendaTextAttribute.VCARD_ALIGN_RIGHT, AgendaTextAttribute.VCARD_ALIGN_RIGHT_EDGE);
			result.add(string.getIterator());
		}
		for (final String email : card.getEmails()) {
			final FancyAttributedString string =
				new FancyAttributedString(email);
			string.addAttribute(AgendaTextAttribute.VCARD_EMAIL, true);
			string.addAttribute(AgendaTextAttribute.VCARD_ALIGN_RIGHT, AgendaTextAttribute.VCARD_ALIGN_RIGHT_EDGE);
			result.add(string.getIterator());
		}
		for (final String im : card.getMessengerIds()) {
			final FancyAttributedString string =
				new FancyAttributedString(im);
			string.addAttribute(AgendaTextAttribute.VCARD_IM, true);
			string.addAttribute(AgendaTextAttribute.VCARD_ALIGN_RIGHT, AgendaTextAttribute.VCARD_ALIGN_RIGHT_EDGE);
			result.add(string.getIterator());
		}

		return result;
	}
}
