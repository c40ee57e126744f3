/*
 * A list preference whose choices are the unlocked levels. It parses each "a,b,c" id from DBUtil,
 * keeps the ids whose preference under that same key is 1, and uses the first number as the value.
 * Picking one stores it as "force_load", closes the settings activity and rebuilds the list.
 */
package com.obnevo.sudoku;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.preference.ListPreference;
import android.util.AttributeSet;

import java.util.ArrayList;

public class LevelsListPreference extends ListPreference {

	/**
	 * Left empty, so no stored value is restored into the preference.
	 */
	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
	}
	
	public LevelsListPreference(Context context) {
		super(context);
		init();
	}

	public LevelsListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init()
	{
		SharedPreferences preferences = Game.Instance.getPreferences(Context.MODE_PRIVATE);
		ArrayList<CharSequence> entries = new ArrayList<CharSequence>();
		ArrayList<CharSequence> values = new ArrayList<CharSequence>();
		String[] ids = DBUtil.getLevels();
		int[][] levels = new int[ids.length][3];
		int i = 0;
		for(String id : ids)
		{
			String[] parts = id.split(",");
			// A malformed id throws NumberFormatException, which the catch below doesn't handle.
			levels[i++] = new int[]{Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2])};
		}
		try
		{
			for(i = 0; i < levels.length; i++)
			{
				int[] c = levels[i];
				int state = preferences.getInt(c[0] + "," + c[1] + "," + c[2], 0);
				if(state == 1)
				{
					// Each entry label is an empty string; only the value carries the level's
					// first number.
					entries.add("");
					values.add(c[0] + "");
				}
			}
		}
		catch(Resources.NotFoundException e)
		{
			
		}
		if(entries.size() > 0)
		{
			CharSequence[] entryArray = new CharSequence[entries.size()];
			CharSequence[] valueArray = new CharSequence[values.size()];
			for(i = 0; i < entries.size(); i++)
			{
				entryArray[i] = entries.get(i);
				valueArray[i] = values.get(i);
			}
			setEntries(entryArray);
			setEntryValues(valueArray);
			this.setEnabled(true);
		}
		else
			this.setEnabled(false);
	}
	
	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		// Acts only on a confirmed, non-null choice.
		if(!positiveResult || getValue() == null) return;
		SharedPreferences.Editor editor = Game.Instance.getPreferences(Context.MODE_PRIVATE).edit();
		editor.putInt("force_load", Integer.parseInt(getValue()));
		editor.commit();
		SettingsActivity.Instance.finish();
		init();
	}
	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return 0;
	}
	
	private void updatePreference(int s) {
	}
	
}
