/*
 * Runs the settings screen against a live game through GameDriver's openSettings and
 * closeSettings, which pause the game and resume it. The tests cover the four checkboxes, the list
 * of solved levels, the progress reset, and the board saved in the preferences. They also cover
 * music and textures across pause and resume. A create listener gathers every MediaPlayer so that
 * music can be checked by player state.
 */
package com.obnevo.sudoku;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Looper;

import com.obnevo.sudoku.levels.LevelProbe;
import com.obnevo.sudoku.levels.Sprite;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

/** Settings, saved progress, music, pause and resume. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Filled by the create listener, in order of creation, during one test.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	@Before
	public void music() {
		// Robolectric's MediaPlayer needs media info for a data source before it can prepare it;
		// every source is given 3000 ms with no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(3000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	private static SharedPreferences prefs() {
		// Mode 0 is MODE_PRIVATE, the same store Game.onResume reads "force_load" from.
		return Game.Instance.getPreferences(0);
	}

	private boolean musicPlaying() {
		// Any player counts, since pausing and resuming may leave older players behind in the
		// list.
		for (MediaPlayer p : players)
			if (shadowOf(p).getState() == ShadowMediaPlayer.State.STARTED)
				return true;
		return false;
	}

	@Test
	public void checkboxesTakeEffectBackInTheGame() {
		GameDriver d = new GameDriver().open();
		assertTrue(musicPlaying());
		ActivityController<SettingsActivity> settings = d.openSettings();
		// Each click flips its checkbox, and back in the game the music no longer plays.
		for (String key : new String[] { "USE_VIBRO", "USE_SOUND", "DRAW_NORMAL", "USE_HELP" })
			GameDriver.click(settings.get(), key);
		d.closeSettings(settings);
		assertFalse(musicPlaying());

		String puzzle = DBUtil.readSudoku(0);
		int g = puzzle.indexOf('1') / 2;
		Sprite given = LevelProbe.cell(d.level(), g % 9, g / 9);
		d.tapLevel(given.x + 0.5f, given.y + 0.5f);
		// Vibration is off, so tapping that cell does not vibrate.
		assertFalse(d.vibrating());
		// digits, not pips
		d.ui().mField.doDraw = true;
		d.frame();
		// The crop's x is 32 times the digit, so a 5 is drawn from [160, 128, 32, -32].
		assertTrue(GameDriver.crops.contains("[" + 32 * (puzzle.charAt(2 * g + 1) - '0') + ", 128, 32, -32]"));
		assertFalse(GameDriver.crops.contains("[0, 293, 37, -37]"));
		// palette hints
		int i = GameDriver.firstEmpty();
		Sprite cell = LevelProbe.cell(d.level(), i % 9, i / 9);
		d.tapLevel(cell.x + 0.5f, cell.y + 0.5f);
		// With help flipped, the palette entry for that digit is tinted (1, 0.6, 0.6) once an
		// empty cell is selected.
		assertArrayEquals(new float[] { 1, .6f, .6f },
				LevelProbe.color(LevelProbe.paletteEntry(d.level(), puzzle.charAt(2 * g + 1) - '0')), 0.001f);
	}

	@Test
	public void pickingASolvedLevelLoadsIt() {
		GameDriver d = new GameDriver().open();
		// The key "1,14,1" set to 1 marks that level solved, so the list holds one entry.
		prefs().edit().putInt("1,14,1", 1).commit();
		ActivityController<SettingsActivity> settings = d.openSettings();
		GameDriver.click(settings.get(), "LEVELS");
		AlertDialog list = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(1, list.getListView().getCount());
		list.getListView().performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		// Picking the entry stores its id as "force_load" and finishes the settings screen. On
		// resume, Game removes the key and loads that level: id 0, 9 cells wide.
		assertEquals(1, prefs().getInt("force_load", 0));
		assertTrue(settings.get().isFinishing());
		d.closeSettings(settings);
		assertFalse(prefs().contains("force_load"));
		assertEquals(0, d.ui().mField.mCurrentLevelId);
		assertEquals(9, d.level().w);
	}

	@Test
	public void solvedLevelsListOffersOnlySolvedOnes() {
		GameDriver d = new GameDriver().open();
		// A key set to 0 counts as unsolved, so only levels 2 and 3 are offered; with no marks
		// left the preference is disabled.
		prefs().edit().putInt("2,14,2", 1).putInt("3,14,3", 1).putInt("1,14,1", 0).commit();
		ActivityController<SettingsActivity> settings = d.openSettings();
		LevelsListPreference levels = (LevelsListPreference) settings.get().findPreference("LEVELS");
		assertArrayEquals(new CharSequence[] { "2", "3" }, levels.getEntryValues());
		d.closeSettings(settings);
		prefs().edit().remove("2,14,2").remove("3,14,3").commit();
		settings = d.openSettings();
		assertFalse(settings.get().findPreference("LEVELS").isEnabled());
	}

	@Test
	public void resetProgressClearsSolvedMarksAfterConfirmation() {
		GameDriver d = new GameDriver().open();
		prefs().edit().putInt("1,14,1", 1).putInt("2,14,2", 1).putBoolean("l_0", true).commit();
		ActivityController<SettingsActivity> settings = d.openSettings();
		GameDriver.click(settings.get(), "RESET");
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The negative button leaves every mark in place.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(prefs().contains("1,14,1"));
		GameDriver.click(settings.get(), "RESET");
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming removes the level marks but keeps "l_0", and the settings screen finishes.
		assertFalse(prefs().contains("1,14,1"));
		assertFalse(prefs().contains("2,14,2"));
		assertTrue(prefs().getBoolean("l_0", false));
		assertTrue(settings.get().isFinishing());
	}

	@Test
	public void progressIsKeptForTheNextStart() {
		GameDriver d = new GameDriver().open();
		int i = GameDriver.firstEmpty();
		d.fill(i % 9, i / 9, 6);
		d.controller.pause().stop().destroy();
		// Pausing runs PuzzleUI.saveState, which writes "save" and one 81-character "save_0"
		// string, one character per cell.
		assertEquals("1", prefs().getString("save", null));
		assertEquals(81, prefs().getString("save_0", "").length());

		GameDriver again = new GameDriver();
		// A game built without open() has not shown its start prompt text yet, and its first frame
		// restores the saved board, with the 6 back at sprite frame 0.
		assertEquals("", ToolWait.mInstance.aMidText.mString);
		again.frame();
		assertEquals(6, LevelProbe.number(again.level(), i % 9, i / 9));
		assertEquals(0, LevelProbe.frame(LevelProbe.cell(again.level(), i % 9, i / 9)));
	}

	@Test
	public void onlyTheNineByNineGridIsSaved() {
		GameDriver d = new GameDriver();
		prefs().edit().putInt("force_load", 2).commit();
		d.controller.pause().resume();
		// Level 2 is a 7-wide board, so pausing on it writes no "save" key.
		assertEquals(7, d.level().w);
		d.controller.pause();
		assertFalse(prefs().contains("save"));
	}

	@Test
	public void musicStopsWhenTheGameLeavesAndPlaysAgainOnReturn() {
		GameDriver d = new GameDriver().open();
		assertTrue(musicPlaying());
		// The newest player loops. Pausing stops it through Game.onPause, and resuming plays again
		// through the field's start.
		assertTrue(players.get(players.size() - 1).isLooping());
		d.controller.pause();
		assertFalse(musicPlaying());
		d.controller.resume();
		assertTrue(musicPlaying());
	}

	@Test
	public void texturesAreReleasedOnPauseAndMadeAgainOnResume() {
		GameDriver d = new GameDriver().open();
		int i = GameDriver.firstEmpty();
		d.fill(i % 9, i / 9, 3);
		d.frame();
		// The filled board is drawn first so the level has a background texture with a hardware
		// id.
		Object texture = d.level().mBackgroundTexture;
		assertTrue(d.level().mBackgroundTexture.mHWTextureID > 0);
		d.controller.pause();
		// Pausing drops the texture. After resume and a frame there is a new texture object with a
		// hardware id, and the cell still holds 3.
		assertNull(d.level().mBackgroundTexture);
		d.controller.resume();
		d.frame();
		assertNotNull(d.level().mBackgroundTexture);
		assertFalse(texture == d.level().mBackgroundTexture);
		assertTrue(d.level().mBackgroundTexture.mHWTextureID > 0);
		assertEquals(3, LevelProbe.number(d.level(), i % 9, i / 9));
	}
}
