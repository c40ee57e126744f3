/*
 * Settings screen built from the preferences XML. The RESET entry opens dialog 100. Confirming it
 * turns the level list from DBUtil into number triples, removes each "a,b,c" key from the game
 * activity's own preferences, sets force_load to 0, commits, and closes this screen through the
 * static Instance.
 */
package com.obnevo.sudoku;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import java.io.File;

public class SettingsActivity extends PreferenceActivity {
	/**
	 * Set in onCreate so the dialog's button listener can close this activity.
	 */
	public static SettingsActivity Instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.preferences);
		// The XML must contain a preference keyed RESET, or findPreference returns null here.
		findPreference("RESET").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				showDialog(100);
				return true;
			}
		});

		Instance = this;

	}

	@Override
	protected Dialog onCreateDialog(int id) 
	{
	    Dialog dialog = null; 
	    Resources r = this.getResources();
	    
	    switch (id) { 
	    case 100: 
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	// The title comes from the game's resources and the button labels from this
	    	// activity's.
	    	dialog = builder.setTitle(Game.r.getString(R.string.warning)) 
			.setMessage("")
			.setPositiveButton(r.getString(R.string.yes), new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int which) {
	        		// getPreferences returns the game activity's private preferences, a different
	        		// file from the one Settings reads.
	        		SharedPreferences prefs = Game.Instance.getPreferences(Context.MODE_PRIVATE);
	        		String[] ids = DBUtil.getLevels();
	        		int[][] levels = new int[ids.length][3];
	       		    int count = 0;
	        		for (String s : ids)
	        		{
	        			// Each level id must be three comma-separated integers; other input makes
	        			// parseInt or the index access throw.
	        			String[] parts = s.split(",");
	        			levels[count++] = new int[]{Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2])};
	        		}
	        		
	        		SharedPreferences.Editor editor = prefs.edit();
	        		
	        		for (int[] id : levels)
	        		{	        			
	        			// The key is rebuilt from the parsed numbers, so an id like "01,2,3"
	        			// removes the key "1,2,3".
	        			editor.remove(id[0]+","+id[1]+","+id[2]);
	        		}
	        		
	        		editor.putInt("force_load", 0);
	        		editor.commit();
	        		        		
	        		SettingsActivity.Instance.finish();
	        	}
	    		})
			.setNegativeButton(r.getString(R.string.no), new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int which) {}
	    		}).create();  
	    } 
	    
	    // Any id other than 100 yields null.
	    return dialog; 
	} 
	
	/**
	 * Deletes the contents depth-first before the entry itself, because File.delete does not
	 * remove a non-empty directory.
	 */
	void DeleteRecursive(File fileOrDirectory) {
	    if (fileOrDirectory.isDirectory())
	        for (File child : fileOrDirectory.listFiles())
	            DeleteRecursive(child);

	     fileOrDirectory.delete();
	}		
}
