package de.mh21.agenda;

import de.mh21.agenda.contents.MainContents;
import de.mh21.agenda.contents.TitleContents;
import de.mh21.agenda.generator.AgendaGenerator;
import de.mh21.agenda.generator.PdfAgendaGenerator;
import de.mh21.common.Globals;
import de.mh21.common.Globals.Verbosity;
import de.mh21.common.options.OptionContext;
import de.mh21.common.options.OptionEntry;
import de.mh21.common.options.OptionEntry.OptionFlags;
import de.mh21.common.options.OptionException;
import de.mh21.common.options.OptionGroup;
import de.mh21.common.options.OptionValue;
import de.mh21.common.options.ValueBoolean;
import de.mh21.common.options.ValueDouble;
import de.mh21.common.options.ValueIncrement;
import de.mh21.common.options.ValueInteger;
import de.mh21.common.options.ValueString;
import de.mh21.common.vcard.VCard;
import de.mh21.common.vcard.VCardCollection;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Agenda main class. Creates the options, parses them, generates the page and takes care of I/O operations.
 * 
 */
public final class Agenda {
    /** application version */
    private static final String VERSION = "0.1";

    /** option representing the owner's name */
    private static final OptionValue<String> valOwnerName = new ValueString();
    /** option representing the page's left margin */
    private static final OptionValue<Double> valLeftMargin = new ValueDouble(10.0);
    /** option representing the page's right margin */
    private static final OptionValue<Double> valRightMargin = new ValueDouble(10.0);
    /** option representing the page's top margin */
    private static final OptionValue<Double> valTopMargin = new ValueDouble(10.0);
    /** option representing the page's bottom margin */
    private static final OptionValue<Double> valBottomMargin = new ValueDouble(10.0);
    /** option representing the number of subpages per page */
    private static final OptionValue<Integer> valSubPages = new ValueInteger(3);
    /** option representing the verbosity level */
    private static final OptionValue<Integer> valVerbose = new ValueIncrement(1);
    /** option representing the obligatory "version" option */
    private static final OptionValue<Boolean> valVersion = new ValueBoolean();
    /** option whether to generate a test page */
    private static final OptionValue<Boolean> valTestPage = new ValueBoolean();

    /** the output file name */
    private File outputFile;
    /** the input file name */
    private File inputFile;
    /** whether to generate a test page */
    private boolean testPage;
    /** left page margin */
    private float leftMargin;
    /** right page margin */
    private float rightMargin;
    /** top page margin */
    private float topMargin;
    /** bottom page margin */
    private float bottomMargin;
    /** name of the book's owner */
    private String ownerName;
    /** number of subpages per page */
    private int subPages;

    /** all vCards in the address book */
    private final List<VCard> cards;
    /** vCards sorted by week when they have a birthday in that week */
    private final Map<Integer, List<VCard>> birthdays = new TreeMap<Integer, List<VCard>>();
    /** the generator for this book */
    private AgendaGenerator generator;
    /** the year for which the agenda shall be generated */
    private final AgendaYear year = new AgendaYear(new GregorianCalendar().get(Calendar.YEAR));

    /**
     * Create the internal data structures required to create an agenda
     */
    public Agenda() {
        cards = new ArrayList<VCard>();
    }

    /** central entry method.
     * @param args command line parameter
     * @throws IOException when writing the output is impossible
     */
    public static void main(final String[] args) throws IOException {
        // The help text shows each option's default from its value object. The verbosity counter
        // starts at 1; -v raises it and -q lowers it.
        final OptionContext options = new OptionContext("java " + Agenda.class.getCanonicalName(),
                " input.vcf [output.pdf] - generate printed agendas", new OptionGroup("main", "Agenda Options",
                        "Show agenda options", "Report bugs to <maintainer@agenda.example>.", OptionEntry.getSingleOption("test-page", 't',
                                EnumSet.noneOf(OptionFlags.class), valTestPage, "generate a test page"), OptionEntry.getParamOption("left-margin",
                                        'L', EnumSet.noneOf(OptionFlags.class), valLeftMargin,
                                        "left page margin in points (default is " + valLeftMargin.getValue() + ")", "MARGIN"),
                                        OptionEntry.getParamOption("right-margin", 'R', EnumSet.noneOf(OptionFlags.class), valRightMargin,
                                                "right page margin in points (default is " + valRightMargin.getValue() + ")", "MARGIN"),
                                                OptionEntry.getParamOption("top-margin", 'T', EnumSet.noneOf(OptionFlags.class), valTopMargin,
                                                        "top page margin in points (default is " + valTopMargin.getValue() + ")", "MARGIN"),
                                                        OptionEntry.getParamOption("bottom-margin", 'B', EnumSet.noneOf(OptionFlags.class), valBottomMargin,
                                                                "bottom page margin in points (default is " + valBottomMargin.getValue() + ")", "MARGIN"),
                                                                OptionEntry.getParamOption("subpages", 'p', EnumSet.noneOf(OptionFlags.class), valSubPages,
                                                                        "number of subpages per page (default is " + valSubPages.getValue() + ")", "PAGES"), OptionEntry
                                                                        .getParamOption("name", 'n', EnumSet.noneOf(OptionFlags.class), valOwnerName, "name of agenda owner", "NAME"),
                                                                        OptionEntry.getSingleOption("quiet", 'q', EnumSet.of(OptionFlags.REVERSE), valVerbose, "be quieter"), OptionEntry.getSingleOption(
                                                                                "verbose", 'v', EnumSet.noneOf(OptionFlags.class), valVerbose, "be more verbose (can be used multiple times)"),
                                                                                OptionEntry.getSingleOption("version", 'V', EnumSet.noneOf(OptionFlags.class), valVersion,
                                                                                        "output version information and exit")));
        try {
            final String[] additionalParameters = options.parse(args);
            if (valVersion.getValue()) {
                System.out.println(Agenda.class.getCanonicalName() + " " + Agenda.VERSION);
                System.exit(0);
            }
            // The input file is required.
            if (additionalParameters.length < 1) {
                options.printHelp();
                System.exit(1);
            }
            // Below 0 means QUIET and above 3 means DEBUG; values 0 to 3 index the Verbosity
            // constants in declaration order.
            int verbosity = valVerbose.getValue();
            if (verbosity < 0) {
                Globals.verbose = Verbosity.QUIET;
            } else if (verbosity > 3) {
                Globals.verbose = Verbosity.DEBUG;
            } else {
                Globals.verbose = Verbosity.values()[verbosity];
            }
            final Agenda agenda = new Agenda();
            agenda.setInputFile(additionalParameters[0]);
            if (additionalParameters.length > 1) {
                agenda.setOutputFile(additionalParameters[1]);
            } else {
                // A trailing ".vcf" is replaced, otherwise ".pdf" is appended: "book.vcf" and
                // "book" both become "book.pdf". Matching is case-sensitive, so "book.VCF" becomes
                // "book.VCF.pdf".
                agenda.setOutputFile(additionalParameters[0].replaceFirst("(\\.vcf)?$", ".pdf"));
            }
            agenda.setOwnerName(valOwnerName.getValue());
            agenda.setTestPage(valTestPage.getValue());
            agenda.setMargins(valLeftMargin.getValue(), valTopMargin.getValue(), valRightMargin.getValue(), valBottomMargin.getValue());
            agenda.setSubPages(valSubPages.getValue());
            agenda.process();
        } catch (final OptionException e) {
            e.printStackTrace(System.err);
            System.exit(1);
        }
    }

    /**
     * Set the number of subpages per page
     * @param subPages number of subpages per page
     */
    private void setSubPages(final int subPages) {
        this.subPages = subPages;
    }

    /**
     * set the name of the book owner
     * @param name the owner's name
     */
    private void setOwnerName(final String name) {
        ownerName = name;
    }

    /**
     * set the input file name
     * 
     * @param inputFile the input file name to set
     */
    private void setInputFile(final String inputFile) {
        if (inputFile == null) {
            throw new IllegalArgumentException("Need an input file name");
        }
        this.inputFile = new File(inputFile);
    }

    /**
     * set the output file name
     * 
     * @param outputFile the output file name to set
     */
    private void setOutputFile(final String outputFile) {
        if (outputFile == null) {
            throw new IllegalArgumentException("Need an output file name");
        }
        this.outputFile = new File(outputFile);
    }

    /**
     * set whether to generate a test page
     * @param testPage whether to print a test page
     */
    private void setTestPage(final boolean testPage) {
        this.testPage = testPage;
    }

    /**
     * Set the page margins
     * @param left the left margin
     * @param top the top margin
     * @param right the right margin
     * @param bottom the bottom margin
     */
    private void setMargins(final double left, final double top, final double right, final double bottom) {
        // Margins are narrowed to float for the generator.
        leftMargin = (float) left;
        topMargin = (float) top;
        rightMargin = (float) right;
        bottomMargin = (float) bottom;
    }

    /**
     * generates the agenda
     * @throws IOException if writing the output fails
     */
    void process() throws IOException {
        Globals.normal("Reading address book");
        add(new VCardCollection(inputFile).getCards());
        Globals.normal("Preparing output");
        // The generator must exist before any layout, because pages are sized by its line count.
        generator = new PdfAgendaGenerator(outputFile, testPage, leftMargin, topMargin, rightMargin, bottomMargin, subPages);

        // make sure that all pages are prepared before we start writing
        final ArrayList<AgendaPage> pages = new ArrayList<AgendaPage>();

        Globals.normal("Creating title page");
        pages.addAll(titlePage());
        Globals.normal("Creating main pages");
        pages.addAll(mainPages());

        Globals.normal("Finalizing output");
        // The title page comes first, then one page per week; close then finishes the output.
        for (final AgendaPage page : pages) {
            generator.shipOut(page);
        }
        generator.close();
    }

    /**
     * generates the title page
     * @return the title page
     */
    private Collection<? extends AgendaPage> titlePage() {
        // The count covers only cards with a birthday, because add drops the rest.
        return Collections.singletonList(new TitleContents(ownerName, cards.size()).layout(generator.getNumberOfLines()));
    }

    /**
     * generates one page per week
     * @return a list of pages, one for each week
     */
    private Collection<? extends AgendaPage> mainPages() {
        ArrayList<AgendaPage> result = new ArrayList<AgendaPage>();
        // Weeks are numbered from 1 in the year current when this object was built. A week without
        // birthdays passes null.
        for (int i = 1; i <= year.getNumberOfWeeks(); i++) {
            result.add(new MainContents(year, i, birthdays.get(i)).layout(generator.getNumberOfLines()));
        }
        return result;
    }

    /**
     * add a list of cards, ignoring cards without birthday
     * @param allCards a list of cards
     */
    private void add(final List<VCard> allCards) {
        for (final VCard card : allCards) {
            // Cards without a birthday are neither stored nor counted.
            if (!card.hasBirthday()) {
                continue;
            }
            cards.add(card);
            final int day = card.getBirthday().getDay();
            final int month = card.getBirthday().getMonth();

            // getWeeks expects months 0 to 11, hence the minus one. A date near New Year can fall
            // into two displayed weeks, and the card is then listed in both.
            for (final int week : year.getWeeks(day, month - 1)) {
                List<VCard> weekCards = birthdays.get(week);
                if (weekCards == null) {
                    birthdays.put(week, weekCards = new ArrayList<VCard>());
                }
                weekCards.add(card);
            }
        }
    }
}
