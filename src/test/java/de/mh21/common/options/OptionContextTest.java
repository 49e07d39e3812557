/*
 * Tests OptionContext's parsing, error messages and help text against one option group built like
 * the programs' own. It also checks that both programs answer the version option in a separate
 * JVM. The value holders are instance fields, and JUnit Jupiter creates a new test instance per
 * method, so each test starts from these defaults.
 */
package de.mh21.common.options;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.mh21.addressbook.Vcf2Pdf;
import de.mh21.agenda.Agenda;
import de.mh21.common.options.OptionEntry.OptionFlags;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.EnumSet;

import org.junit.jupiter.api.Test;

class OptionContextTest
{
	private final ValueString name = new ValueString();
	private final ValueDouble margin = new ValueDouble(10.0);
	private final ValueInteger pages = new ValueInteger(3);
	/**
	 * Shared by -q (REVERSE, counts down) and -v (counts up), starting at 1.
	 */
	private final ValueIncrement verbose = new ValueIncrement(1);
	private final ValueBoolean testPage = new ValueBoolean();

	/** set up as the mains set up theirs */
	private final OptionContext options = new OptionContext("java Program", " input.vcf [output.pdf] - generate things",
			new OptionGroup("main", "Address Book Options", "Show address book options", "Report bugs to <bugs@vcards.example>.",
					OptionEntry.getSingleOption("test-page", 't', EnumSet.noneOf(OptionFlags.class), testPage, "generate a test page"),
					OptionEntry.getParamOption("horiz-margin", 'H', EnumSet.noneOf(OptionFlags.class), margin,
							"horizontal page margin in points (default is " + margin.getValue() + ")", "MARGIN"),
					OptionEntry.getParamOption("subpages", 'p', EnumSet.noneOf(OptionFlags.class), pages, "number of subpages", "PAGES"),
					OptionEntry.getParamOption("name", 'n', EnumSet.noneOf(OptionFlags.class), name, "name of owner", "NAME"),
					OptionEntry.getSingleOption("quiet", 'q', EnumSet.of(OptionFlags.REVERSE), verbose, "be quieter"),
					OptionEntry.getSingleOption("verbose", 'v', EnumSet.noneOf(OptionFlags.class), verbose, "be more verbose")));

	@Test
	void parsesValuesAndKeepsTheOtherArgumentsInOrder() throws OptionException
	{
		// The string holder has no default, so it reads null until an option sets it.
		assertEquals(null, name.getValue());
		// "in.vcf" before the options is kept, "-p2" carries its value attached, and "--" ends
		// option parsing so "-x" is kept as an argument. A later "--subpages 4" overrides "-p2".
		final String[] rest = options.parse(new String[] {"in.vcf", "-vvq", "--name=Some Owner", "-H", "20.5", "-p2", "-t", "--verbose",
				"--subpages", "4", "--", "-x", "out.pdf"});

		assertArrayEquals(new String[] {"in.vcf", "-x", "out.pdf"}, rest);
		assertEquals("Some Owner", name.getValue());
		assertEquals(20.5, margin.getValue());
		assertEquals(4, pages.getValue());
		// Traced from 1: -v, -v, -q give 2, then --verbose gives 3.
		assertEquals(3, verbose.getValue());
		assertEquals(true, testPage.getValue());
	}

	@Test
	void badCommandLinesNameTheOption()
	{
		// In order these are: an unknown long option, an unknown short option, a missing value at
		// the end, a missing long value, a non-number double, a non-integer integer, and a value
		// given to a flag. The named array holds the option each message must mention.
		final String[][] cases = {{"--no-such-option"}, {"-z"}, {"in.vcf", "-H"}, {"--name"}, {"-H", "abc"}, {"--subpages=2.5"},
				{"--verbose=2"}};
		final String[] named = {"--no-such-option", "-z", "-H", "--name", "-H", "--subpages", "--verbose"};
		for (int i = 0; i < cases.length; i++)
		{
			final String[] args = cases[i];
			final OptionException e = assertThrows(OptionException.class, () -> options.parse(args));
			assertTrue(e.getMessage().contains(named[i]), e.getMessage());
		}
	}

	/** the descriptions start two columns after the longest option */
	@Test
	void helpListsEachOptionWithItsArgumentAndDefault()
	{
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final PrintStream stdout = System.out;
		// Restoring stdout in finally keeps a failing printHelp from leaving later output
		// captured.
		System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
		try
		{
			options.printHelp();
		}
		finally
		{
			System.setOut(stdout);
		}
		final String help = out.toString(StandardCharsets.UTF_8);
		assertTrue(help.startsWith(String.format("Usage:%n  java Program [OPTION...] input.vcf [output.pdf] - generate things%n")), help);
		// The longest entry "-H, --horiz-margin=MARGIN" is 25 characters, so after the two-space
		// indent the descriptions begin at column 29. The -h/--help and --help-main lines are
		// expected even though the group does not declare them.
		for (final String line : new String[] {"  -h, --help                 Show help options",
				"  --help-main                Show address book options", "Address Book Options:",
				"  -t, --test-page            generate a test page",
				"  -H, --horiz-margin=MARGIN  horizontal page margin in points (default is 10.0)",
				"Report bugs to <bugs@vcards.example>."})
			assertTrue(help.contains(String.format("%s%n", line)), help);
	}

	@Test
	void bothProgramsPrintTheirVersionWithOrWithoutAnInputFile() throws Exception
	{
		final String java = new File(System.getProperty("java.home"), "bin/java").getPath();
		for (final Class<?> program : new Class<?>[] {Vcf2Pdf.class, Agenda.class})
		{
			// "--version missing.vcf" names a file that does not exist, so the version must still
			// print with exit code 0.
			for (final String[] args : new String[][] {{"-V"}, {"--version", "missing.vcf"}})
			{
				final ProcessBuilder builder = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), program.getName());
				builder.command().addAll(Arrays.asList(args));
				final Process process = builder.redirectErrorStream(true).start();
				// All output is read before waitFor so the child cannot stall on a full pipe, and
				// stderr is merged into it.
				final String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
				assertEquals(0, process.waitFor(), output);
				assertEquals(program.getName() + " 0.1", output.trim());
			}
		}
	}
}
