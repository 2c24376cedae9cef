/*
 * Runs small programs through ProgramFilter's script language on tiny images. They cover reading
 * and writing pixels, printing, user functions with loops and branches, operator precedence and
 * eight-digit hex, and error reporting. run puts the program text into the filter's text area and
 * calls applyFilterTo directly, and the tests then read the changed pixels, captured output or
 * error area.
 */
package com.torvira.stereoimage.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torvira.TestApp;
import com.torvira.stereoimage.StereoImage;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.BeforeClass;
import org.junit.Test;

public class ProgramFilterTest
{
	@BeforeClass
	public static void load() throws Exception
	{
		TestApp.load();
	}

	/**
	 * Program lines are joined with newlines into one text, and the filter is returned so the
	 * caller can inspect its error area.
	 */
	private static ProgramFilter run(StereoImage image, String... program)
	{
		ProgramFilter filter = new ProgramFilter();
		filter.textArea.setText(String.join("\n", program));
		filter.applyFilterTo(image);
		return filter;
	}

	@Test
	public void copiesAPixelAndPrintsItsChannels() throws Exception
	{
		StereoImage image = TestApp.stereoImage(4, 3, new int[] {0x010203, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
		// System.out is swapped for a capturing stream so println output can be checked. It is
		// restored in finally even if the program throws, so later tests print normally.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try
		{
			ProgramFilter filter = run(image,
					"# copy the top-left pixel to (1,0) and print its colour channels",
					"image img = getImage()",
					"num c = getPixel(img, 0, 0)",
					"setPixel(img, 1, 0, c)",
					"println(\"r=\" + red(c) + \" g=\" + green(c) + \" b=\" + blue(c))");
			assertFalse(filter.errorText.isVisible());
		}
		finally
		{
			System.setOut(out);
		}
		// Channel values print as decimals: 0x010203 gives red 1, green 2 and blue 3, shown as
		// 1.0, 2.0 and 3.0.
		assertTrue(printed.toString(), printed.toString().contains("r=1.0 g=2.0 b=3.0"));
		assertEquals(0x010203, TestApp.pixel(image, 1, 0));
	}

	@Test
	public void functionsLoopsAndBranchesBrightenEveryPixelAndDrawAFrame() throws Exception
	{
		int[] rgb = new int[6 * 5];
		java.util.Arrays.fill(rgb, 0x060c12);
		// The centre pixel (2,2) is set near white so the clamp branch is exercised.
		rgb[2 + 2 * 6] = 0xf0f0f0;
		StereoImage image = TestApp.stereoImage(6, 5, rgb);
		ProgramFilter filter = run(image,
				"func clamp(num v)",
				"  if v > 255 then",
				"    return 255",
				"  endif",
				"  if v < 0 then",
				"    return 0",
				"  endif",
				"  return v",
				"endfunc",
				"image img = getImage()",
				"num w = getWidth(img)",
				"num h = getHeight(img)",
				"num x = 0, y = 0, c = 0",
				"while y < h",
				"  x = 0",
				"  while x < w",
				"    c = getPixel(img, x, y)",
				"    setPixel(img, x, y, rgb(clamp(red(c) + 40), clamp(green(c) + 40), clamp(blue(c) + 40)))",
				"    inc x",
				"  endwhile",
				"  inc y",
				"endwhile",
				"if w > 2 & h > 2 then",
				"  rect(img, 0, 0, w - 1, h - 1, 0xFFFFFF)",
				"else",
				"  println(\"small\")",
				"endif");
		assertFalse(filter.errorText.getText(), filter.errorText.isVisible());
		// An inner pixel gets 40 added per channel: 0x06+40=0x2e, 0x0c+40=0x34 and 0x12+40=0x3a.
		assertEquals(0x2e343a, TestApp.pixel(image, 1, 1));
		// 0xf0+40 is 280, which clamp cuts to 255 in every channel.
		assertEquals("clamped at 255", 0xffffff, TestApp.pixel(image, 2, 2));
		// The frame runs from (0,0) to (w-1,h-1)=(5,4), so its corners and bottom edge become
		// white.
		assertEquals(0xffffff, TestApp.pixel(image, 0, 0));
		assertEquals(0xffffff, TestApp.pixel(image, 5, 4));
		assertEquals(0xffffff, TestApp.pixel(image, 3, 4));
	}

	@Test
	public void productsBindBeforeSumsUnaryMinusNegatesOnlyItsOperandAndEightHexDigitsKeepTheColour() throws Exception
	{
		StereoImage image = TestApp.stereoImage(4, 1, new int[4]);
		ProgramFilter filter = run(image,
				"image img = getImage()",
				"setPixel(img, 0, 0, 1 - 2 * 3 + 10)",
				"setPixel(img, 1, 0, -2 + 3)",
				"setPixel(img, 2, 0, -(2 + 3) + 10)",
				"setPixel(img, 3, 0, 0xFF102030)");
		assertFalse(filter.errorText.getText(), filter.errorText.isVisible());
		// With * binding first, 1-2*3+10 is 5. Unary minus takes only 2, so -2+3 is 1, and
		// -(2+3)+10 is 5. The colour written from the eight-digit literal is expected to be its
		// low six digits.
		assertEquals(5, TestApp.pixel(image, 0, 0));
		assertEquals(1, TestApp.pixel(image, 1, 0));
		assertEquals(5, TestApp.pixel(image, 2, 0));
		assertEquals(0x102030, TestApp.pixel(image, 3, 0));
	}

	@Test
	public void anErrorShowsItsMessageAndLineInTheErrorArea() throws Exception
	{
		StereoImage image = TestApp.stereoImage(2, 2, new int[4]);
		ProgramFilter filter = run(image,
				"num a = 1",
				"a = a + undefinedName",
				"a = 2");
		assertTrue(filter.errorText.isVisible());
		String shown = filter.errorText.getText();
		assertTrue(shown, shown.startsWith("Unknown variable: undefinedName\nat line 1 near"));
		assertTrue(shown, shown.contains("Line 1:>>a = a + undefinedName<<"));

		// The same filter instance is reused to check that a clean run hides the error area again.
		filter.textArea.setText("num a = 1");
		filter.applyFilterTo(image);
		assertFalse("a good program hides the area again", filter.errorText.isVisible());
	}
}
