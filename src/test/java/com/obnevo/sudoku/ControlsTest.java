/*
 * Checks the board's controls through a GameDriver: reset, the help text shown through ToolWait,
 * and the About panel opened by the exit button. It also checks the corner buttons, which slide
 * out after a spell without input and are toggled by Back, and the Menu and volume keys.
 */
package com.obnevo.sudoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.obnevo.sudoku.levels.LevelProbe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Reset, Help, About, the corner buttons' hiding, and the keys. */
@RunWith(RobolectricTestRunner.class)
public class ControlsTest {

	@Test
	public void resetPutsThePuzzleBackToItsGivens() {
		GameDriver d = new GameDriver().open();
		int i = GameDriver.firstEmpty();
		d.fill(i % 9, i / 9, 4);
		assertEquals(4, LevelProbe.number(d.level(), i % 9, i / 9));
		// Reset takes the filled 4 off the first empty cell of puzzle 0 and sets that cell's
		// sprite frame to 1.
		d.tapButton(d.ui().btnReset);
		assertEquals(0, LevelProbe.number(d.level(), i % 9, i / 9));
		assertEquals(1, LevelProbe.frame(LevelProbe.cell(d.level(), i % 9, i / 9)));
	}

	@Test
	public void helpShowsTheLevelsDescriptionUntilATap() {
		GameDriver d = new GameDriver().open();
		d.tapButton(d.ui().btnHelp);
		// Help opens ToolWait with the caption string as its header and the level's description as
		// its body.
		assertFalse(ToolWait.isHidden());
		assertEquals(Game.r.getString(R.string.caption), ToolWait.mInstance.aHeader.mString);
		assertTrue(ToolWait.mInstance.aMidText.mString.startsWith("Fill every empty cell"));
		d.tap(400, 240);
		assertTrue(ToolWait.isHidden());

		d.tapButton(d.ui().btnHelp);
		// Left alone, the help stays up at 59 s and is gone by 60.5 s.
		d.run(59);
		assertFalse(ToolWait.isHidden());
		d.run(1.5f);
		assertTrue(ToolWait.isHidden());
	}

	@Test
	@Config(qualifiers = "+ru")
	public void helpOnARussianDeviceIsInRussian() {
		GameDriver d = new GameDriver().open();
		d.tapButton(d.ui().btnHelp);
		assertTrue(ToolWait.mInstance.aMidText.mString.startsWith("Заполните пустые клетки"));
	}

	@Test
	public void aboutClosesOnATapOrBack() {
		GameDriver d = new GameDriver().open();
		d.tapButton(d.ui().btnExit);
		assertSame(d.ui(), d.ui().mAboutDialog.getParent());
		int i = GameDriver.firstEmpty();
		// The tap lands on an empty cell, yet it only closes the About panel: the cell is not
		// selected, so no palette entry for 1 appears.
		d.tapLevel(LevelProbe.cell(d.level(), i % 9, i / 9).x + 0.5f, LevelProbe.cell(d.level(), i % 9, i / 9).y + 0.5f);
		assertNull(d.ui().mAboutDialog.getParent());
		assertNull(LevelProbe.paletteEntry(d.level(), 1));

		d.tapButton(d.ui().btnExit);
		d.key(KeyEvent.KEYCODE_BACK);
		assertNull(d.ui().mAboutDialog.getParent());
	}

	@Test
	public void cornerButtonsHideAfterThirtySecondsAndSlideBackOnATap() {
		GameDriver d = new GameDriver().open();
		SButton reset = d.ui().btnReset;
		// At 29 s the buttons are still in place. By 31 s they have slid left, but only part of
		// the way, so a strip stays on screen.
		d.run(29);
		assertEquals(0, reset.x, 0);
		d.run(2);
		assertTrue(reset.x < 0 && reset.x + reset.getWidth() > 0);
		// a tap on the part still on screen only brings them back
		int i = GameDriver.firstEmpty();
		d.fill(i % 9, i / 9, 4);
		// A tap on that strip neither selects a button nor touches the board: the cell keeps its
		// 4, and the buttons are back after 0.6 s.
		d.tap(10, 10);
		assertEquals(4, LevelProbe.number(d.level(), i % 9, i / 9));
		d.run(0.6f);
		assertEquals(0, reset.x, 0);
		// Back slides the buttons out, and a second Back brings them in again.
		d.key(KeyEvent.KEYCODE_BACK);
		d.run(0.6f);
		assertTrue(reset.x < 0);
		d.key(KeyEvent.KEYCODE_BACK);
		d.run(0.6f);
		assertEquals(0, reset.x, 0);
	}

	@Test
	public void keysOpenSettingsAndChangeTheMusicVolume() {
		GameDriver d = new GameDriver().open();
		// Menu starts SettingsActivity, seen here through the shadow's record of started
		// activities.
		d.key(KeyEvent.KEYCODE_MENU);
		Intent started = shadowOf(d.game).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());

		AudioManager audio = (AudioManager) d.game.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		int volume = 5;
		// The volume keys step the music stream by one each: 5 goes to 6, then down twice to 4.
		// The activity stays open throughout.
		d.key(KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		d.key(KeyEvent.KEYCODE_VOLUME_DOWN);
		d.key(KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals(volume - 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertFalse(d.game.isFinishing());
	}
}
