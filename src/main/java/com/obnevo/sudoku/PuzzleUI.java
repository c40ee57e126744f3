/*
 * Runs the game's top-level OpenGL screen. It holds the field layout, a dialog, an about panel, a
 * catalog and four corner buttons that slide partly off-screen after 30 seconds without a click.
 * Key input goes to these objects first, and touch input is offered to children from last to
 * first. Level loads and saves are requested through setAction and carried out later inside step.
 * setAction and step share the sync lock, and a wait overlay gets one step to appear before the
 * first action runs.
 */
package com.obnevo.sudoku;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.angle.AngleActivity;
import com.angle.AngleObject;
import com.angle.AngleSurfaceView;
import com.angle.AngleUI;

import javax.microedition.khronos.opengles.GL10;

public class PuzzleUI extends AngleUI implements IPressButton {
	
	/**
	 * Countdown in seconds: the text overlay is drawn while it is positive, and step resets it to
	 * 10 once it falls below -30, which gives a 40-second cycle with 10 seconds shown.
	 */
	private float showAdText = 10;
		/**
		 * Texture rectangles given as x, y, width and negated height; draw passes [2] as width and
		 * -[3] as height.
		 */
		int[] adTextRu = { 0, 192, 256, -62 };
		int[] adTextEn = { 0, 256, 256, -62 };
		int[] addTroll = { 0, 576, 208, -48 };
		
		FieldLayout mField = null;
		Dialog mDialog = null;
		About mAboutDialog = null;
		Catalog mCatalog = null;
		public boolean showWait = true;

		/**
		 * Slide state: buttonsMaxShift is the negative offset when hidden, bshift is the current
		 * offset (0 means fully shown), buttonShow is animation progress running from 1 down to 0,
		 * and btnShow is true while sliding in.
		 */
		private float buttonsMaxShift;
		private float buttonShow;
		private float bshift;
		private boolean btnShow;
		public static int[] mAvailableScans = null;
		public int mNextLoadLevel;
		private SButton sWeb;

		/**
		 * Pending action, read and written under sync, consumed by step.
		 */
		private GameAction mSingleAction = GameAction.None;

		public final Object sync = new Object();

		public enum GameAction {
			None(0),
			LoadLevel(1), 
			CloseLevel(2);
			
			public int id;

			private GameAction(int id) {
				this.id = id;
			}
		}
		
		boolean loadFonts = false;
		AngleSurfaceView mGLSurfaceView;
		private AudioManager audio;

		public PuzzleUI(AngleSurfaceView mGLSurfaceView, AngleActivity mActivity) {
			super(mActivity);
			this.mGLSurfaceView = mGLSurfaceView;
			ToolWait.init(mGLSurfaceView, mActivity, this);
			doDraw = false;
			audio = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
			mField = new FieldLayout();
			mDialog = new Dialog(mGLSurfaceView, mActivity, this);
			mAboutDialog = new About(mGLSurfaceView, mActivity);
			mCatalog = new Catalog(mGLSurfaceView, mActivity);	
			Game.Instance.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			// Starts the 30-second auto-hide timer at construction.
			lastButtonClick = System.currentTimeMillis();

			addObject(mField);
		}
		
		@Override
		public boolean dispatchKeyEvent(KeyEvent event) {
			if(mField.getParent() != null) {
				if(event.getAction() == KeyEvent.ACTION_UP) {
					if(event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP){
						audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
						return true;
					} else if(event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN){
						audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
						return true;
					} else if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
						// Back closes the about panel, otherwise the catalog, otherwise it is
						// forwarded to the current level.
						if(mAboutDialog.getParent() != null) {
							removeObject(mAboutDialog);
						} else if(mCatalog.getParent() != null) {
							removeObject(mCatalog);
						} else if(mField != null && mField.mActualLevel != null) {
							mField.mActualLevel.back();
						}
						// Back also toggles the buttons: hidden and idle makes them slide in and
						// restarts the timer, fully shown and idle makes them slide out.
						if (bshift < 0 && buttonShow <= 0) {
							buttonShow = 1;
							btnShow = true;
							lastButtonClick = System.currentTimeMillis();
						} else if (bshift == 0 && buttonShow <= 0) {
							buttonShow = 1;
							btnShow = false;
						}
					}
				}
				
				if(event.getAction() == KeyEvent.ACTION_UP) {
					// Back is consumed here because the branch above does not return.
					if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) return true;
					if(event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
						Intent i = new Intent(Game.Instance, SettingsActivity.class);
						Game.Instance.startActivity(i);
						return true;
					}
				}
			}
			// Only the first ScreenObject child found gets the key; later children are not tried.
			for(AngleObject o : mChilds) if(o instanceof ScreenObject) {
				return ((ScreenObject)o).keyPressed(event);
			}
			return false;
		}

		SButton btnReset;
		SButton btnHelp;
		SButton btnMenu;
		SButton btnExit;

		int count;
		long lastClick;
		private long lastButtonClick;

		
		public void showButtons() {
			// Slides in only when the buttons are at least partly hidden and no slide is running.
			if (bshift < 0 && buttonShow <= 0) {
				buttonShow = 1;
				btnShow = true;
				lastButtonClick = System.currentTimeMillis();
			}
		}

		@Override
		public boolean hasDraw() {
			return doDraw || ToolWait.mInstance.hasDraw() || super.hasDraw();
		}

		@Override
		public void draw(GL10 gl) {
			doDraw = false;
			if(!loadFonts) {
				// Load fonts only when open window
				long sLoadFont = SystemClock.uptimeMillis();
				// Blocks the GL thread, retrying the link until the font texture has a valid id.
				while (Game.mainFont.mTexture.mHWTextureID < 0)
					Game.mainFont.mTexture.linkToGL(gl);
				long eLoadFont = SystemClock.uptimeMillis();
				Log.d(Game.TAG, "Load Fonts : " + (eLoadFont - sLoadFont));
				loadFonts = true;
				int[] imax = new int[1];
				gl.glGetIntegerv(GL10.GL_MAX_TEXTURE_SIZE, imax, 0);
				// Low resolution means a max texture size of 1024 or less, or a known screen width
				// of 1 to 480.
				Game.hasLowres = (imax[0] <= 1024) || (AngleSurfaceView.roWidth <= 480 && AngleSurfaceView.roWidth > 0); 
			}
			super.draw(gl);
			ToolWait.mInstance.draw(gl);
			// The overlay needs hasKeyAd false, adOnScreen true, a positive countdown and
			// useAdNetwork other than 2.
			if (!Game.hasKeyAd && Game.adOnScreen && showAdText > 0 && Game.useAdNetwork != 2)	{
				gl.glColor4f(1, 1, 1, 1);
				G.bindTexture(Game.mUITexture, gl, GL10.GL_LINEAR);
				float x, y;
				// With roWidth 800 the default x is 800 - 256 - 10 = 534; with useAdNetwork 1 it
				// is centred at 400 - 128 = 272, 30 px above the bottom.
				x = AngleSurfaceView.roWidth - adTextRu[2] - 10;
				y = AngleSurfaceView.roHeight - 125;
				if(Game.useAdNetwork == 1) {
					x = (AngleSurfaceView.roWidth / 2) - (adTextRu[2] / 2f);
					y = AngleSurfaceView.roHeight - 30;
				}
				if (Game.isRu()) {
					G.draw(gl, adTextRu, x, y, adTextRu[2], -adTextRu[3]);
				} else {
					G.draw(gl, adTextEn, x, y, adTextEn[2], -adTextEn[3]);
				}
			}
		}
		
		@Override
		public AngleObject addObject(AngleObject object) {
			// Each added object is marked for redraw so it appears on the next frame.
			object.doDraw = true;
			return super.addObject(object);
		}
		
		@Override
		public void surfaceChanged() {
			// Buttons are built only while no level is loaded; with rScaleX 1 the hide offset is
			// -127/1.5, about -84.7.
			if(mField != null && mField.mActualLevel == null) {
				btnReset = new SButton(SButton.RESET, 1, this);
				buttonsMaxShift = -btnReset.getWidth() / 1.5f;
				btnExit = new SButton(SButton.EXIT, 2, this);
				btnHelp = new SButton(SButton.HELP, 3, this);
				btnMenu = new SButton(SButton.MENU, 4, this);
				setButtonsPosition();
				addObject(btnReset);
				addObject(btnExit);
				addObject(btnHelp);
				addObject(btnMenu);
				String save = Game.Instance.getPreferences(Context.MODE_PRIVATE).getString("save", null);
				// A non-empty "save" preference requests the load at once; otherwise the start
				// prompt's button requests it.
				if(save != null && !"".equals(save)) {
					setAction(GameAction.LoadLevel);
				} else {
					ToolWait.show(Game.r.getString(R.string.start_game), null, 10, new IPressButton() {
						@Override
						public void itemPressed(int id, SButton button) {
							setAction(GameAction.LoadLevel);
						}
					});
				}				
			}
			super.surfaceChanged();
		}
		
		private void setButtonsPosition() {
			if(btnReset != null) {
				btnReset.setPosition(bshift, bshift);
				btnExit.setPosition(bshift, AngleSurfaceView.roHeight - btnExit.getHeight() - bshift);
				btnHelp.setPosition(AngleSurfaceView.roWidth - btnHelp.getWidth() - bshift, bshift);
				btnMenu.setPosition(AngleSurfaceView.roWidth - btnHelp.getWidth() - bshift, AngleSurfaceView.roHeight - btnMenu.getHeight() - bshift);
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {			
			// A modal object gets the first chance; then children are tried from the last added.
			if(modal != null && ((ScreenObject)modal).onTouchEvent(event)) return true;
			for(int i = mChilds.length - 1; i >= 0; i--) {
				if(mChilds[i] != null && mChilds[i] instanceof ScreenObject) {
					boolean keyProcessed = ((ScreenObject)mChilds[i]).onTouchEvent(event);
					if(keyProcessed) return keyProcessed;
				}
			}
			return false;
		}
		
		public GameAction getAction() {
			return mSingleAction;
		}

		public void setAction(GameAction action) {
			synchronized (sync) {
				mSingleAction = action;
			}
		}	
		
		float trollShow;
		private float trollY;
		float trollShowHide;
		
		public boolean showTroll() {
			// Returns true when the stored time is over 60 seconds old; the stored time is not
			// updated here.
			long lastShow = Game.Instance.getPreferences(Context.MODE_PRIVATE).getLong("last_troll_show", 0);
			if(System.currentTimeMillis() - lastShow > 60000) {
				trollShow = 5;
				trollY = AngleSurfaceView.roHeight;
				return true;
			}
			return false;
		}

		@Override
		public void step(float dT) {
			// Fully shown, idle and over 30 seconds since the last click starts the slide out.
			if(bshift == 0 && buttonShow <= 0
					&& (System.currentTimeMillis() - lastButtonClick) > 30000) {
				btnShow = false;
				buttonShow = 1;
			}
			if (buttonShow > 0) {
				// Progress falls 2 per second, so a slide takes 0.5 seconds; sliding in with
				// buttonShow 0.5 gives bshift = 0.5 × buttonsMaxShift, then the offset snaps to 0
				// or buttonsMaxShift at the end.
				buttonShow -= dT * 2;
				if (btnShow)
					bshift = buttonShow * buttonsMaxShift;
				else
					bshift = (1 - buttonShow) * buttonsMaxShift;
				if (buttonShow <= 0) {
					if (btnShow)
						bshift = 0;
					else
						bshift = buttonsMaxShift;
				}
				setButtonsPosition();
			}
			
			synchronized (sync) {
				showAdText -= dT;
				if(showAdText < -30) {
					showAdText = 10;
					doDraw = true;
				}
				if (mSingleAction == GameAction.None) {
					super.step(dT);
					return;
				}

				// The first action only shows the wait overlay and returns, so the overlay can
				// draw before the blocking work on the next step.
				if (showWait) {
					showWait = false;
					ToolWait.show();
					super.step(dT);
					return;
				}
				// Actions requested before Game.Ready are dropped, not queued.
				if (!Game.Ready) {
					mSingleAction = GameAction.None;
					super.step(dT);
					return;
				}
				switch (mSingleAction) {
				case LoadLevel: {
					loadState();
					mField.loadLevelExt(0);
					ToolWait.hide();
				} break;
				// Closing saves state, clears the field and reloads level 0.
				case CloseLevel:
					saveState();
					mField.clean();
					mField.loadLevel(0);
					ToolWait.hide();
					break;
				default:
					break;
				}
				mSingleAction = GameAction.None;
				
			}
			super.step(dT);
		}

		public void showDialog(boolean show, String title, String text,
				String positive, String negative,
				DialogInterface.OnClickListener positiveClick, DialogInterface.OnClickListener negativeClick) {
				if(show) {
					// The dialog is removed first and re-added with its new data.
					removeObject(mDialog);
					mDialog.setData(title, text, positive, negative, positiveClick, negativeClick);
					addObject(mDialog);
				} else {
					removeObject(mDialog);
				}
		}

		@Override
		public void itemPressed(int id, SButton button) {
			lastButtonClick = System.currentTimeMillis();
			// While the buttons are hidden and idle, a press on ids 1 to 4 only slides them in and
			// does not run that button's action.
			if(id < 5 && bshift < 0 && buttonShow <= 0) {
				buttonShow = 1;
				btnShow = true;
				return;
			}
			switch(id) {
			case 1: // Reset
				mField.resetLevel();
				// Presses under 500 ms apart raise count; after the first press, 100 more quick
				// ones reach 100 and load the next level.
				if(System.currentTimeMillis() - lastClick < 500) {
					count++;
				} else {
					count = 0;
				}
				lastClick = System.currentTimeMillis();
				if(count >= 100) {
					count = 0;
					mField.loadNextLevel();
				}
				break;
			case 2: // About
				 addObject(mAboutDialog);
				break;
			case 3: // Help
				if(mField.mActualLevel != null) mField.mActualLevel.showHelp();
				break;
			case 4: // Catalog
				addObject(mCatalog);
				break;
			}
		}

		public void destroy() {
			mField.destroy();
		}
		
		public void loadState() {
			mField.load();
		}

		public void saveState() {
			mField.save();
		}
	}
