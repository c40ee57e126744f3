package com.obnevo.sudoku;

import com.obnevo.sudoku.levels.LevelProbe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: launches Game, shows the screen's prompt, taps it and prints the
 * board of the first puzzle (0 for an empty cell).
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
	@Test
	public void start() {
		GameDriver d = new GameDriver();
		System.out.println("Screen " + GameDriver.WIDTH + "x" + GameDriver.HEIGHT + ", prompt: " + ToolWait.mInstance.aMidText.mString);
		System.out.println("  \"" + ToolWait.mInstance.aInfo.mString + "\" - " + ToolWait.mInstance.aName.mString);
		d.open();
		System.out.println("After a tap on the prompt, puzzle " + (Game.Instance.getPreferences(0).getInt("last_sudoku", 0) + 1) + ":");
		System.out.print(LevelProbe.grid(d.level()));
	}
}
