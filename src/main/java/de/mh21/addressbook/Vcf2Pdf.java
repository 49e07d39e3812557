/*
 * Reads a vCard file and writes a printed address book as a PDF. main parses the command line into
 * the static option holders, copies their values into a fresh instance through the setters, then
 * calls process(). process loads the cards and lets add() group them by index character and
 * collect the phone, mobile and birthday lists, each sorted. It then creates the
 * PdfAddressBookGenerator and writes the title, letter, birthday, mobile and phone pages in that
 * order before closing it. The generator and the lists must be filled before any create method
 * runs.
 */
package de.mh21.addressbook;

import de.mh21.addressbook.cardformatter.BirthdayFormatter;
import de.mh21.addressbook.cardformatter.CardFormatter;
import de.mh21.addressbook.cardformatter.MainFormatter;
import de.mh21.addressbook.cardformatter.PhoneFormatter;
import de.mh21.addressbook.cardformatter.TitleFormatter;
import de.mh21.addressbook.generator.PdfAddressBookGenerator;
import de.mh21.addressbook.pagelayouter.CenterLayouter;
import de.mh21.addressbook.pagelayouter.MainPageLayouter;
import de.mh21.addressbook.pagelayouter.NColumnPageLayouter;
import de.mh21.common.Globals;
import de.mh21.common.options.OptionContext;
import de.mh21.common.options.OptionEntry;
import de.mh21.common.options.OptionEntry.OptionFlags;
import de.mh21.common.options.OptionException;
import de.mh21.common.options.OptionGroup;
import de.mh21.common.options.OptionValue;
import de.mh21.common.options.ValueBoolean;
import de.mh21.common.options.ValueDouble;
import de.mh21.common.options.ValueIncrement;
import de.mh21.common.options.ValueString;
import de.mh21.common.vcard.VCard;
import de.mh21.common.vcard.VCardAnniversaryComparator;
import de.mh21.common.vcard.VCardCollection;
import de.mh21.common.vcard.VCardDate;

import java.io.File;
import java.io.IOException;
import java.text.AttributedCharacterIterator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

public final class Vcf2Pdf
{
	private final static String VERSION = "0.1";

	private File inputFile;
	private File outputFile;
	private boolean testPage;
	private float horizMargin;
	private float topMargin;
	private float bottomMargin;

	/**
	 * The option holders are static and shared between the OptionEntry definitions and main, which
	 * reads them after parsing; each margin starts at 10.0 points.
	 */
	private final static OptionValue<String> valOwnerName = new ValueString();
	private final static OptionValue<Double> valHorizMargin = new ValueDouble(10.0);
	private final static OptionValue<Double> valTopMargin = new ValueDouble(10.0);
	private final static OptionValue<Double> valBottomMargin = new ValueDouble(10.0);
	/**
	 * The quiet and verbose options both write this one counter, which starts at 1; quiet carries
	 * the REVERSE flag.
	 */
	private final static OptionValue<Integer> valVerbose = new ValueIncrement(1);
	private final static OptionValue<Boolean> valVersion = new ValueBoolean();
	private final static OptionValue<Boolean> valTestPage = new ValueBoolean();

	public static void main(
			String[] args)
		throws IOException
	{
		// The help texts read the margin holders before parsing, so they show the initial defaults
		// and not values given on the command line.
		OptionContext options = new OptionContext(
				"java " + Vcf2Pdf.class.getCanonicalName(),
				" input.vcf [output.pdf] - generate printed address books",
				new OptionGroup(
						"main",
						"Address Book Options",
						"Show address book options",
						"Report bugs to <bugs@vcards.example>.",
						OptionEntry.getSingleOption(
								"test-page",
								't',
								EnumSet.noneOf(OptionFlags.class),
								valTestPage,
								"generate a test page"),
						OptionEntry.getParamOption(
								"horiz-margin",
								'H',
								EnumSet.noneOf(OptionFlags.class),
								valHorizMargin,
								"horizontal page margin in points (default is " + valHorizMargin.getValue() + ")",
								"MARGIN"),
						OptionEntry.getParamOption(
								"top-margin",
								'T',
								EnumSet.noneOf(OptionFlags.class),
								valTopMargin,
								"top page margin in points (default is " + valTopMargin.getValue() + ")",
								"MARGIN"),
						OptionEntry.getParamOption(
								"bottom-margin",
								'B',
								EnumSet.noneOf(OptionFlags.class),
								valBottomMargin,
								"bottom page margin in points (default is " + valBottomMargin.getValue() + ")",
								"MARGIN"),
						OptionEntry.getParamOption(
								"name",
								'n',
								EnumSet.noneOf(OptionFlags.class),
								valOwnerName,
								"name of address book owner",
								"NAME"),
						OptionEntry.getSingleOption(
								"quiet",
								'q',
								EnumSet.of(OptionFlags.REVERSE),
								valVerbose,
								"be quieter"),
						OptionEntry.getSingleOption(
								"verbose",
								'v',
								EnumSet.noneOf(OptionFlags.class),
								valVerbose,
								"be more verbose (can be used multiple times)"),
						OptionEntry.getSingleOption(
								"version",
								'V',
								EnumSet.noneOf(OptionFlags.class),
								valVersion,
								"output version information and exit")
				)
			);
		try
		{
			// Parsing fills the static holders as a side effect and returns the leftover
			// positional arguments (input file and optional output file).
			String[] additionalParameters =
				options.parse(
						args);

			// The version check comes before the argument count check, so the version option works
			// without an input file.
			if (valVersion.getValue())
			{
				System.out.println(
						Vcf2Pdf.class.getCanonicalName() + " "
						+ VERSION);
				// finished
				System.exit(0);
			}

			if (additionalParameters.length < 1)
			{
				options.printHelp();
				System.exit(1);
			}

			// The counter is clamped onto the Verbosity constants: below 0 gives QUIET, above 3
			// gives DEBUG, and 0 to 3 indexes values() directly, so the default 1 gives
			// values()[1] and a single verbose option gives values()[2].
			int verbosity = valVerbose.getValue();
			if (verbosity < 0)
				Globals.verbose = Globals.Verbosity.QUIET;
			else if (verbosity > 3)
				Globals.verbose = Globals.Verbosity.DEBUG;
			else
				Globals.verbose = Globals.Verbosity.values()[verbosity];

			Vcf2Pdf reader = new Vcf2Pdf();
			reader.setInputFile(
					additionalParameters[0]);
			// Without a second argument the output name is derived by replacing an optional
			// trailing ".vcf" with ".pdf": "friends.vcf" becomes "friends.pdf" and "friends"
			// becomes "friends.pdf", but the match is case-sensitive, so "friends.VCF" becomes
			// "friends.VCF.pdf".
			if (additionalParameters.length > 1)
				reader.setOutputFile(
						additionalParameters[1]);
			else
				reader.setOutputFile(
						additionalParameters[0].replaceFirst("(\\.vcf)?$", ".pdf"));

			reader.setOwnerName(
					valOwnerName.getValue());
			reader.setTestPage(
					valTestPage.getValue());
			// The margins arrive as doubles and are narrowed to float by setMargins.
			reader.setMargins(
					valHorizMargin.getValue(),
					valTopMargin.getValue(),
					valBottomMargin.getValue());

			reader.process();
		}
		catch (OptionException e)
		{
			// Bad options end the program with status 1 after the stack trace; IOException from
			// process is not caught here and leaves main.
			e.printStackTrace(System.err);
			System.exit(1);
		}
	}

	private void setOwnerName(
			String ownerName)
	{
		this.ownerName = ownerName;
	}

	private void setInputFile(
			String inputFile)
	{
		// A null name is rejected here, before any File is built.
		if (inputFile == null)
			throw new IllegalArgumentException("Need an input file name");
		this.inputFile = new File(inputFile);
	}

	private void setOutputFile(
			String outputFile)
	{
		if (outputFile == null)
			throw new IllegalArgumentException("Need an output file name");
		this.outputFile = new File(outputFile);
	}

	private void setTestPage(
			boolean testPage)
	{
		this.testPage = testPage;
	}

	private void setMargins(
			double horizMargin,
			double topMargin,
			double bottomMargin)
	{
		this.horizMargin = (float)horizMargin;
		this.topMargin = (float)topMargin;
		this.bottomMargin = (float)bottomMargin;
	}

	/* list of all cards */
	private List<VCard> all;

	/* list of all cards grouped by first letter */
	private final Map<String, List<VCard>> letters
		= new TreeMap<String, List<VCard>>();

	/* list of all cards with phones */
	private final List<VCard> phones
		= new ArrayList<VCard>();

	/* list of all cards with mobiles */
	private final List<VCard> mobiles
		= new ArrayList<VCard>();

	/* list of all cards with birthdays */
	private final List<VCard> birthdays
		= new ArrayList<VCard>();

	/**
	 * Assigned only in process(); every create method writes through it, so they must not run
	 * before process builds it.
	 */
	private PdfAddressBookGenerator generator;
	private String ownerName;

	void process()
		throws IOException
	{
		Globals.normal(
				"Reading address book");
		VCardCollection reader
			= new VCardCollection(
					inputFile);
		// all keeps every card read, including those without an index, and its size is the count
		// shown on the title page.
		all = reader.getCards();
		add(
				all);

		Globals.normal(
				"Preparing output");
		generator
			= new PdfAddressBookGenerator(
					outputFile,
					testPage,
					horizMargin,
					topMargin,
					bottomMargin);

		Globals.normal(
				"Creating title page");
		createTitlePage();
		Globals.normal(
				"Creating main pages");
		createMainPages();
		Globals.normal(
				"Creating birthday pages");
		createBirthdayPages();
		Globals.normal(
				"Creating mobile pages");
		createPhonePages(true);
		Globals.normal(
				"Creating phone pages");
		createPhonePages(false);

		Globals.normal(
				"Finalizing output");
		// Closing must come last, after every page has been handed to the generator.
		generator
			.close();
	}

	/**
	 * TitleFormatter ignores its card argument, so null is passed, and the single layout goes into
	 * a one-entry map under a null key that CenterLayouter places on its own page.
	 */
	private void createTitlePage()
	{
		CardFormatter
			titleCardLayouter
			= new TitleFormatter(
					ownerName,
					all.size());
		List<AttributedCharacterIterator>
			layout
			= titleCardLayouter
				.layout(
						null);

		Map<VCard, List<AttributedCharacterIterator>>
			map
			= Collections
				.<VCard, List<AttributedCharacterIterator>>
					singletonMap(
							null,
							layout);

		new CenterLayouter(
				generator)
			.layout(
					map);
	}

	/**
	 * One MainPageLayouter runs per index letter, in the TreeMap's key order; the LinkedHashMap
	 * keeps the sorted card order of each bucket.
	 */
	private void createMainPages()
	{
		CardFormatter
			mainCardLayouter
				= new MainFormatter();

		for (Entry<String, List<VCard>> letter : letters.entrySet())
		{
			Map<VCard, List<AttributedCharacterIterator>>
				layouts
					= new LinkedHashMap<VCard, List<AttributedCharacterIterator>>();
			for (VCard card : letter.getValue())
				layouts
					.put(
							card,
							mainCardLayouter.layout(
									card));
			new MainPageLayouter(
					letter.getKey(),
					generator)
				.layout(
						layouts);
		}
	}

	/**
	 * The birthday list is laid out in two columns under the label "*", in the order set by the
	 * anniversary comparator in add().
	 */
	private void createBirthdayPages()
	{
		CardFormatter
			birthdayLayouter
				= new BirthdayFormatter();

		Map<VCard, List<AttributedCharacterIterator>>
			layouts
				= new LinkedHashMap<VCard, List<AttributedCharacterIterator>>();
		for (VCard card : birthdays)
			layouts.put(
					card,
					birthdayLayouter.layout(
							card));
		new NColumnPageLayouter(
				2,
				"*",
				generator)
			.layout(
					layouts);
	}

	/**
	 * The flag selects both the card list and what PhoneFormatter prints; process calls this with
	 * true first, so mobile pages come before phone pages.
	 */
	private void createPhonePages(
			boolean mobile)
	{
		CardFormatter
			phoneCardLayouter
			= new PhoneFormatter(
					mobile);

		Map<VCard, List<AttributedCharacterIterator>>
			layouts
			= new LinkedHashMap<VCard, List<AttributedCharacterIterator>>();
		for (VCard card : mobile ? mobiles : phones)
			layouts.put(
					card,
					phoneCardLayouter.layout(
							card));
		new NColumnPageLayouter(
				2,
				"#",
				generator)
			.layout(
					layouts);
	}

	/**
	 * Called once from process with every card. Every card lands in its letter bucket, but only
	 * cards with a non-empty index can enter the phone, mobile and birthday lists. All lists are
	 * sorted once at the end, so later additions would not be ordered.
	 */
	private void add(
			List<VCard> cards)
	{
		for (VCard card : cards)
		{
			String
				index
					= card.getIndexChar();
			List<VCard>
				letterCards
					= letters.get(
							index);
			// The assignment inside put lets letterCards point at the new bucket, so the add below
			// works on the first card of a letter too.
			if (letterCards == null)
			{
				letters.put(
						index,
						letterCards = new ArrayList<VCard>());
			}
			letterCards.add(
					card);

			/* ignore vcards without proper index */
			if (card.getIndex() == null || card.getIndex().length() == 0)
				continue;

			if (card.hasPhones())
				phones.add(
						card);
			if (card.hasMobiles())
				mobiles.add(
						card);
			if (card.hasBirthday())
				birthdays.add(
						card);
		}

		for (Entry<String, List<VCard>> letter : letters.entrySet())
		{
			// Buckets and the phone and mobile lists are sorted by the natural order of VCard.
			Collections.sort(
					letter.getValue());
		}

		Collections.sort(
				phones);
		Collections.sort(
				mobiles);
		// The anonymous comparator supplies each card's birthday as the date to compare.
		Collections.sort(
				birthdays,
				new VCardAnniversaryComparator()
				{
					@Override
					protected VCardDate getField(
							VCard card)
					{
						return card.getBirthday();
					}
				});
	}
}
