/*
 * A settings row with a title, a seek bar and a number box that stores an int under the preference
 * key. Each bar move is snapped to a multiple of interval, offered to the change listener, then
 * written to shared preferences and shown in the box. A refusal puts the bar back at oldValue, the
 * last accepted value. onSetInitialValue fills oldValue before the view is built, so the bar
 * starts at the stored value.
 */
package com.obnevo.sudoku;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener
{
	private TextView monitorBox;
	/**
	 * Static, so interval and maximum are shared by every instance of this preference.
	 */
	public static int interval = 5;
	public static int maximum = 100;
	private float oldValue = 50f;

	public SeekBarPreference(Context context)
	{
		super(context);
	}

	public SeekBarPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public SeekBarPreference(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected View onCreateView(ViewGroup parentView)
	{
		LinearLayout layout = new LinearLayout(getContext());
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		titleParams.gravity = Gravity.LEFT;
		titleParams.weight = 1.0f;

		// Bar and number-box widths are fixed pixel sizes, not dp.
		LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(80,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		barParams.gravity = Gravity.RIGHT;

		LinearLayout.LayoutParams monitorParams = new LinearLayout.LayoutParams(30,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		monitorParams.gravity = Gravity.CENTER;

		layout.setPadding(15, 5, 10, 5);
		layout.setOrientation(LinearLayout.HORIZONTAL);

		TextView view = new TextView(getContext());
		view.setText(getTitle());
		view.setTextSize(18);
		view.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		view.setGravity(Gravity.LEFT);
		view.setLayoutParams(titleParams);

		SeekBar bar = new SeekBar(getContext());
		
		bar.setMax(maximum);
		bar.setProgress((int)oldValue);
		bar.setLayoutParams(barParams);
		bar.setOnSeekBarChangeListener(this);

		monitorBox = new TextView(getContext());
		monitorBox.setTextSize(12);
		monitorBox.setTypeface(Typeface.MONOSPACE, Typeface.ITALIC);
		monitorBox.setLayoutParams(monitorParams);
		monitorBox.setPadding(2, 5, 0, 0);
		monitorBox.setText(""+bar.getProgress());
		

		layout.addView(view);
		layout.addView(bar);
		layout.addView(monitorBox);
		// The row is given the widget_frame id from the platform resources.
		layout.setId(android.R.id.widget_frame);

		return layout;
	}

	@Override
	public void onProgressChanged(SeekBar seek, int value, boolean fromTouch)
	{
		float newValue = value;
		
		// Snaps to the nearest multiple of interval: with interval 5, a raw 37 gives 7.4, rounded
		// to 7, so 35; a raw 38 gives 7.6, rounded to 8, so 40.
		value = Math.round(newValue / interval) * interval;
		newValue = value;
		
		if (!callChangeListener(value))
		{
			// Restores the last accepted value; the listener refused the change, so nothing is
			// stored.
			seek.setProgress((int) oldValue); 
			return;
		}
		
		// Setting the snapped value can call this method again, but that value snaps to itself, so
		// the second pass stores the same number.
		seek.setProgress(value);
		
		oldValue = newValue;
		monitorBox.setText("" + value);
		// Written directly through the editor rather than with persistInt.
		updatePreference(value);
		notifyChanged();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seek)
	{
	}

	@Override
	public void onStopTrackingTouch(SeekBar seek)
	{}

	@Override
	protected Object onGetDefaultValue(TypedArray ta, int index)
	{
		// Falls back to 50 when the XML gives no default, then clamps and snaps it.
		int defaultValue = ta.getInt(index, 50);
		return validateValue(defaultValue);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue)
	{
		// On restore the stored int is read, with 50 if absent; otherwise the validated default is
		// used and saved right away.
		int value = restoreValue ? getPersistedInt(50) : (Integer) defaultValue;

		if (!restoreValue)
			persistInt(value);
		
		oldValue = value;
	}

	/**
	 * Clamps to 0..maximum and snaps in-range values to interval: with the defaults, 120 gives
	 * 100, -3 gives 0, and 42 gives 40.
	 */
	private int validateValue(int value)
	{
		if (value > maximum)
			value = maximum;
		else if (value < 0)
			value = 0;
		else if (value % interval != 0)
			value = Math.round(((float)value) / interval) * interval;

		return value;
	}

	private void updatePreference(int newValue)
	{
		SharedPreferences.Editor editor = getEditor();
		editor.putInt(getKey(), newValue);
		// commit writes synchronously before returning.
		editor.commit();
	}
}
