/*
 * Reads the app's boolean options into static flags that other code checks, using the defaults
 * shown when a key is absent. When sound is off it also stops the field's music. Any exception
 * there is swallowed, so the call also works before the puzzle UI exists.
 */
package com.obnevo.sudoku;

import android.content.Context;
import android.content.SharedPreferences;

public class Settings
{
	public static boolean USE_VIBRO;
	public static boolean USE_SOUND;
	public static boolean USE_OLD_ADD;
	public static boolean USE_TAP_JOY;
	public static boolean DRAW_NORMAL;
	public static boolean USE_HELP;
	
	public static void initSettingsListener(Context context)
	{
		// This file name is the one the platform uses for default shared preferences, so these
		// reads see what the settings screen saved.
		final SharedPreferences prefs = context.getSharedPreferences(context.getPackageName()+"_preferences", Context.MODE_PRIVATE);
		USE_VIBRO = prefs.getBoolean("USE_VIBRO", true);
		USE_SOUND = prefs.getBoolean("USE_SOUND", true);
		USE_OLD_ADD = prefs.getBoolean("USE_OLD_ADD", false);
		USE_TAP_JOY = prefs.getBoolean("USE_TAP_JOY", true);
		DRAW_NORMAL = prefs.getBoolean("DRAW_NORMAL", false);
		USE_HELP = prefs.getBoolean("USE_HELP", false);
		
		try
		{
			if (!USE_SOUND)
			{
				Game.mPuzzleUI.mField.stopMusic();
			}		
		} 
		catch (Exception e)
		{}		
	}
}
