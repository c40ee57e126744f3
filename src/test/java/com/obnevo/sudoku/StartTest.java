/*
 * Each test builds a GameDriver and checks the start prompt held in ToolWait, then how it gives
 * way to the first puzzle, on a tap or after run(10.5f), reading the board through LevelProbe.
 */
package com.obnevo.sudoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.obnevo.sudoku.levels.LevelProbe;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start prompt, and the first puzzle that a tap on it opens. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startShowsBoardButtonsAndPrompt() {
		GameDriver d = new GameDriver();
		PuzzleUI ui = d.ui();
		assertSame(ui, ToolWait.mInstance.getParent());
		assertEquals(Game.r.getString(R.string.start_game), ToolWait.mInstance.aMidText.mString);
		// The info line may be any entry of the waitings array, so only membership is checked.
		assertTrue(Arrays.asList(Game.r.getStringArray(R.array.waitings)).contains(ToolWait.mInstance.aInfo.mString));
		for (SButton b : new SButton[] { ui.btnReset, ui.btnExit, ui.btnHelp, ui.btnMenu })
			assertSame(ui, b.getParent());
		assertSame(ui, ui.mField.getParent());
		assertNull(d.level());
		// run(3) must leave the prompt text in place.
		d.run(3);
		assertEquals(Game.r.getString(R.string.start_game), ToolWait.mInstance.aMidText.mString);
	}

	@Test
	public void tapOnPromptOpensFirstPuzzle() throws Exception {
		GameDriver d = new GameDriver();
		d.tap(400, 240);
		assertSame(d.ui(), ToolWait.mInstance.getParent());
		// The tap clears the prompt text at once; the prompt stays attached until the next frame
		// hides it.
		assertEquals("", ToolWait.mInstance.aMidText.mString);
		d.frame();
		assertTrue(ToolWait.isHidden());
		assertNotNull(d.level());
		String puzzle = DBUtil.readSudoku(0);
		for (int i = 0; i < 81; i++) {
			// Each cell takes two characters in row-major order, a flag ('1' for given) then the
			// digit, so cell 10 is x 1, y 1, read from characters 20 and 21.
			boolean given = puzzle.charAt(2 * i) == '1';
			int digit = puzzle.charAt(2 * i + 1) - '0';
			assertEquals(given ? digit : 0, LevelProbe.number(d.level(), i % 9, i / 9));
			float[] tint = LevelProbe.color(LevelProbe.cell(d.level(), i % 9, i / 9));
			// A blue component of 0.8 marks a given cell and 1 an editable one.
			assertEquals(given ? 0.8f : 1f, tint[2], 0.001f);
		}
	}

	@Test
	public void promptLoadsPuzzleByItselfAfterTenSeconds() {
		GameDriver d = new GameDriver();
		d.run(10.5f);
		d.frame();
		d.frame();
		assertNotNull(d.level());
	}
}
