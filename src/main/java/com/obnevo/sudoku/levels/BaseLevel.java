/*
 * Keeps a level's sprites in a slot array whose index is the draw order, builds sprite definitions
 * from properties, and routes touches to the sprite under the finger. After the constructor,
 * load() reads the level size and the "sp:" entries into a name map, and sprites appear on screen
 * only once placed in the slot array. draw and step walk slots 0 up to mSpriteMaxIndex, so higher
 * slots paint on top and are hit-tested first. step sets doDraw whenever a sprite changes and draw
 * clears it. addSprite, pack and zOrderUP leave slot 0 unused, while removeSprite and swapSprite
 * set a sprite's index to 0.
 */
package com.obnevo.sudoku.levels;

import android.content.Context;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

import com.angle.AngleBitmapTexture;
import com.angle.AngleSurfaceView;
import com.angle.AngleTexture;
import com.angle.AngleVector;
import com.obnevo.sudoku.DBUtil;
import com.obnevo.sudoku.FieldLayout;
import com.obnevo.sudoku.Game;
import com.obnevo.sudoku.IPressButton;
import com.obnevo.sudoku.R;
import com.obnevo.sudoku.SButton;
import com.obnevo.sudoku.ToolWait;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;
import java.util.TreeMap;

import javax.microedition.khronos.opengles.GL10;

public abstract class BaseLevel {
	
	protected Properties p;
	
	/**
	 * Context and surface view come from Game.Instance, so that must exist before a level is
	 * built; doDraw starts true so the first frame is drawn.
	 */
	public BaseLevel(int id, int seed, int baseType, FieldLayout parent, Properties p_) {
		ID = id;
		mBaseType = baseType;
		mSeed = seed;
		mContext = Game.Instance;
		mGLSurfaceView = Game.Instance.mGLSurfaceView;
		mParent = parent;
		doDraw = true;
		p = p_;
		mKeyMngr = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	
	/**
	 * Missing width and height default to 800 by 480. Sprites built here go only into mSpriteMap,
	 * not the draw slots. The name is the text between the first and second colon, and a duplicate
	 * name replaces the earlier entry. A value with fewer than nine fields throws
	 * ArrayIndexOutOfBoundsException, and a non-numeric field throws NumberFormatException.
	 * Properties are enumerated in hash order.
	 */
	public boolean load() {
		w = Integer.parseInt(p.getProperty("width", "800"));
		h = Integer.parseInt(p.getProperty("height", "480"));
		x = Float.parseFloat(p.getProperty("x", "0"));
		y = Float.parseFloat(p.getProperty("y", "0"));
		Enumeration<Object> keys = p.keys();
		while (keys.hasMoreElements()) {
			String key = keys.nextElement().toString();
			// sprite entries: "sp:<name>" = cols,rows,w,h,cropX,cropY,cropW,cropH,id
			if (key.toLowerCase().startsWith("sp:")) {
				String[] values = p.get(key).toString().split(",");
				String name = key.split(":")[1];
				Sprite sprite = new Sprite(new int[] { Integer.parseInt(values[4]), Integer.parseInt(values[5]),
						Integer.parseInt(values[6]), Integer.parseInt(values[7]) }, name, Integer.parseInt(values[1]),
						Integer.parseInt(values[0]), Float.parseFloat(values[2]), Float.parseFloat(values[3]),
						Integer.parseInt(values[8]), this);
				mSpriteMap.put(name, sprite);
			}
		}
		return true;
	}
	public abstract void release();
	public void relayout() { }
	
	public void save() { }
	
	public void back() { }
	public void reset() { }
	
	public int w = 20;
	public int h = 20;
	public float viewLeft = 0.0f;
	public float viewRight = 0.0f;
	public float viewTop = 0.0f;
	public float viewBottom = 0.0f;
	
	public float viewPreferLeft = 0.0f;
	public float viewPreferRight = 0.0f;
	public float viewPreferTop = 0.0f;
	public float viewPreferBottom = 0.0f;
	
	public boolean shouldDraw() {
		return doDraw;
	}
	
	public boolean doDraw;
	/**
	 * Ascending slot order means later slots are painted over earlier ones.
	 */
	public void draw(GL10 gl) {
		doDraw = false;
		for (int i = 0; i <= mSpriteMaxIndex; i++) {
			if (mSpriteCache[i] != null) mSpriteCache[i].draw(gl);
		}
	}
	
	/**
	 * doDraw is only ever raised here, never cleared, so one changed sprite is enough to request a
	 * redraw.
	 */
	public void step(float time) {
		for (int i = 0; i <= mSpriteMaxIndex; i++) {
			if (mSpriteCache[i] != null && mSpriteCache[i].step(time)) doDraw = true;
		}
	}
	
	public boolean keyPress(KeyEvent event, ArrayList<String> findFormulas) {
		// -1 is passed as the code when the caller has none.
		return keyPress(event, findFormulas, -1);
	}
	
	public boolean keyPress(KeyEvent event, ArrayList<String> findFormulas, int code) {
		// The default consumes every key.
		return true;
	}
	
	public Sprite setZOrder(Sprite sprite, int z) {
		return null;
	}
	protected Sprite mClickSprite;
	protected AngleVector mClickPosition = new AngleVector();
	private boolean processEvent;
	
	/**
	 * The sprite hit on ACTION_DOWN receives every following event until ACTION_UP clears it, with
	 * the point of the ACTION_DOWN as its listener's start. With no sprite under the finger, nothing
	 * is forwarded and false is returned.
	 */
	public boolean onTouchEvent(int action, float x, float y, float pressure,
			float area, int ID) {
		switch (action){
		case MotionEvent.ACTION_DOWN:
			mClickSprite = getSpriteByPos(x, y);
			mClickPosition.set(x, y);
			break;
		case MotionEvent.ACTION_UP:
			processEvent = mClickSprite != null && mClickSprite.onTouchEvent(action, x, y, pressure, area, ID);
			mClickSprite = null;
			return processEvent;
		}
		// ACTION_DOWN breaks out of the switch and reaches this line, so the down event itself is
		// also forwarded to the sprite just hit.
		processEvent = mClickSprite != null && mClickSprite.onTouchEvent(action, x, y, pressure, area, ID);
		return processEvent;
	}
	
	public float x = 0.0f;
	public float y = 0.0f;
	public float AbsoluteHeight() {
		// Height keeps the level's w:h aspect; for example 800 by 480 at a width of 480 gives 480
		// / 1.667 = 288.
		return AbsoluteWidth() / (w / (float)h );
	}
	public float AbsoluteWidth() {
		// The shorter surface side is used, so the level fits in both portrait and landscape.
		return AngleSurfaceView.roWidth < AngleSurfaceView.roHeight ? 
				AngleSurfaceView.roWidth : AngleSurfaceView.roHeight ;
	}
	public float PixelsPerRow() {
		// For example 480 / 800 * scale 1 gives 0.6 pixels per row; the float return of
		// AbsoluteWidth keeps this from being integer division.
		return AbsoluteWidth() / w * mParent.scale;
	}
	
	public int ID;
	public int mBaseType;
	public FieldLayout mParent;
	public AngleTexture mBackgroundTexture;
	AngleTexture mDataTexture;
	AngleSurfaceView mGLSurfaceView;
	Context mContext;
	InputMethodManager mKeyMngr;
	public int mSeed;
	/**
	 * Sorted by name, so the find methods below visit sprites in name order.
	 */
	TreeMap<String, Sprite> mSpriteMap = new TreeMap<String, Sprite>();
	/**
	 * mSpriteMaxIndex is an upper bound on used slots; it is not lowered when a sprite is removed,
	 * so null checks are needed up to it.
	 */
	Sprite[] mSpriteCache = new Sprite[500]; 
	int mSpriteMaxIndex = 0;
	String mDescription;

	public Sprite getSpriteByPos(float x, float y) {
		return getSpriteByPos(x, y, null);
	}
	/**
	 * Scans from the top slot down and returns the first clickable sprite whose box, scaled about
	 * its centre, contains the point. For example x=10, w=4, scale=0.5 gives sx = 10 + (2 - 1) =
	 * 11, so the box spans 11 to 13.
	 */
	public Sprite getSpriteByPos(float x, float y, Sprite except) {
		for (int i = mSpriteMaxIndex; i >= 0; i--) {
			if (mSpriteCache[i] == null) continue;
			if (except != null && mSpriteCache[i] == except) continue;
			if (mSpriteCache[i].isOverlay) {
				// overlay sprites are tested in parent-shifted, scaled coordinates
				float p = PixelsPerRow();
				float px = (x + mParent.x / p) * mParent.scale;
				float py = (y + mParent.y / p) * mParent.scale;
				
				float sx = mSpriteCache[i].x + (mSpriteCache[i].w / 2 - mSpriteCache[i].scale * mSpriteCache[i].w / 2);
				float sy = mSpriteCache[i].y + (mSpriteCache[i].h / 2 - mSpriteCache[i].scale * mSpriteCache[i].h / 2) ;
				if (!mSpriteCache[i].isClickable()) continue; 
				if (px >= sx && px <= sx + mSpriteCache[i].w * mSpriteCache[i].scale) {
					if (py >= sy && py <= sy + mSpriteCache[i].h * mSpriteCache[i].scale) return mSpriteCache[i];
				}
			} else {
				float sx = mSpriteCache[i].x + (mSpriteCache[i].w / 2 - mSpriteCache[i].scale * mSpriteCache[i].w / 2);
				float sy = mSpriteCache[i].y + (mSpriteCache[i].h / 2 - mSpriteCache[i].scale * mSpriteCache[i].h / 2);
				if (!mSpriteCache[i].isClickable()) continue; 
				if (x >= sx && x <= sx + mSpriteCache[i].w * mSpriteCache[i].scale) {
					if (y >= sy && y <= sy + mSpriteCache[i].h * mSpriteCache[i].scale) return mSpriteCache[i];
				}
			}
		}
		return null;
	}
	/**
	 * Candidates are every clickable sprite whose width equals sq exactly, wherever it lies. A
	 * single candidate is returned without any distance check. Among several, the scaled centre
	 * nearest the point within max_distance wins, and because the running best starts at 1000, a
	 * distance of 1000 or more is never picked.
	 */
	public Sprite getNearestSprite(float x, float y, float max_distance, float sq) {
		ArrayList<Sprite> close = new ArrayList<Sprite>();
		for (int i = mSpriteMaxIndex; i >= 0; i--) {
			if (mSpriteCache[i] == null) continue;
			if (!mSpriteCache[i].isClickable()) continue;
			if (mSpriteCache[i].w != sq) continue;
			close.add(mSpriteCache[i]);
		}
		if (close.size() == 1) return close.get(0);
		if (close.size() > 1) {
			float distance = 1000;
			Sprite result = null;
			for (Sprite s : close) {
				float d = AngleVector.distance(x, y, s.x + s.w * s.scale / 2 , s.y + s.h * s.scale  / 2);
				if (d > max_distance) continue;
				if (distance > d) {
					distance = d; result = s;
				}
			}
			return result;
		}
		return null;
	}
	public Sprite getSpriteMidByPos(float x, float y, Sprite except) {
		return getSpriteMidByPos(x, y, except, false);
	}
	/**
	 * Collects every hit rather than stopping at the top one, then returns the hit whose unscaled
	 * centre is nearest. When cons is true, non-clickable sprites count as well. On a tie the
	 * strict comparison keeps the earlier, higher slot.
	 */
	public Sprite getSpriteMidByPos(float x, float y, Sprite except, boolean cons) {
		ArrayList<Sprite> close = new ArrayList<Sprite>();
		for (int i = mSpriteMaxIndex; i >= 0; i--) {
			if (mSpriteCache[i] == null) continue;
			if (except != null && mSpriteCache[i] == except) continue;
			if (mSpriteCache[i].isOverlay) {
				float p = PixelsPerRow();
				float px = (x + mParent.x / p) * mParent.scale;
				float py = (y + mParent.y / p) * mParent.scale;
				
				float sx = mSpriteCache[i].x + (mSpriteCache[i].w / 2 - mSpriteCache[i].scale * mSpriteCache[i].w / 2);
				float sy = mSpriteCache[i].y + (mSpriteCache[i].h / 2 - mSpriteCache[i].scale * mSpriteCache[i].h / 2);
				if (!mSpriteCache[i].isClickable() && !cons) continue; 
				if (px >= sx && px <= sx + mSpriteCache[i].w * mSpriteCache[i].scale) {
					if (py >= sy && py <= sy + mSpriteCache[i].h * mSpriteCache[i].scale) {
						close.add(mSpriteCache[i]);
					}
				}
			} else {
				float sx = mSpriteCache[i].x + (mSpriteCache[i].w / 2 - mSpriteCache[i].scale * mSpriteCache[i].w / 2);
				float sy = mSpriteCache[i].y + (mSpriteCache[i].h / 2 - mSpriteCache[i].scale * mSpriteCache[i].h / 2);
				if (!mSpriteCache[i].isClickable() && !cons) continue; 
				if (x >= sx && x <= sx + mSpriteCache[i].w * mSpriteCache[i].scale) {
					if (y >= sy && y <= sy + mSpriteCache[i].h * mSpriteCache[i].scale) {
						close.add(mSpriteCache[i]);
					}
				}
			}
		}
		if (close.size() == 1) return close.get(0);
		if (close.size() > 1) {
			float distance = 1000;
			Sprite result = null;
			for (Sprite s : close) {
				float d = AngleVector.distance(x, y, s.x + s.w / 2 , s.y + s.h / 2);
				if (distance > d) {
					distance = d; result = s;
				}
			}
			return result;
		}
		return null;
	}
	/**
	 * The same nearest-centre search as above, but only over non-clickable sprites.
	 */
	public Sprite getBackgroundSpriteMidByPos(float x, float y) {
		ArrayList<Sprite> close = new ArrayList<Sprite>();
		for (int i = mSpriteMaxIndex; i >= 0; i--) {
			if (mSpriteCache[i] == null) continue;
			if (mSpriteCache[i].isOverlay) {
				float p = PixelsPerRow();
				float px = (x + mParent.x / p) * mParent.scale;
				float py = (y + mParent.y / p) * mParent.scale;
				
				float sx = mSpriteCache[i].x + (mSpriteCache[i].w / 2 - mSpriteCache[i].scale * mSpriteCache[i].w / 2);
				float sy = mSpriteCache[i].y + (mSpriteCache[i].h / 2 - mSpriteCache[i].scale * mSpriteCache[i].h / 2);
				if (mSpriteCache[i].isClickable()) continue; 
				if (px >= sx && px <= sx + mSpriteCache[i].w * mSpriteCache[i].scale) {
					if (py >= sy && py <= sy + mSpriteCache[i].h * mSpriteCache[i].scale) {
						close.add(mSpriteCache[i]);
					}
				}
			} else {
				float sx = mSpriteCache[i].x + (mSpriteCache[i].w / 2 - mSpriteCache[i].scale * mSpriteCache[i].w / 2);
				float sy = mSpriteCache[i].y + (mSpriteCache[i].h / 2 - mSpriteCache[i].scale * mSpriteCache[i].h / 2);
				if (mSpriteCache[i].isClickable()) continue; 
				if (x >= sx && x <= sx + mSpriteCache[i].w * mSpriteCache[i].scale) {
					if (y >= sy && y <= sy + mSpriteCache[i].h * mSpriteCache[i].scale) {
						close.add(mSpriteCache[i]);
					}
				}
			}
		}
		if (close.size() == 1) return close.get(0);
		if (close.size() > 1) {
			float distance = 1000;
			Sprite result = null;
			for (Sprite s : close) {
				float d = AngleVector.distance(x, y, s.x + s.w / 2 , s.y + s.h / 2);
				if (distance > d) {
					distance = d; result = s;
				}
			}
			return result;
		}
		return null;
	}

	/**
	 * Moves the sprite into a fresh slot above all others, so it draws last and is hit first; each
	 * call raises mSpriteMaxIndex by one. Packing first, when within ten slots of the end,
	 * renumbers cacheIdx, so the slot cleared next is the sprite's packed slot. Always returns
	 * null.
	 */
	public Sprite zOrderUP(Sprite sprite) {
		if (mSpriteMaxIndex >= mSpriteCache.length - 10) {
			pack();
		}
		mSpriteCache[sprite.cacheIdx] = null;
		mSpriteMaxIndex = mSpriteMaxIndex + 1;
		mSpriteCache[mSpriteMaxIndex] = sprite;
		sprite.cacheIdx = mSpriteMaxIndex;
		return null;
	}
	
	/**
	 * First slides every sprite down over the gaps, keeping their relative order, then renumbers
	 * cacheIdx. mSpriteMaxIndex ends on the first empty slot; for example, sprites in slots 1 and
	 * 3 move to 1 and 2 and the index becomes 3.
	 */
	private void pack() {
		int rm = 0;
		for (int i = 1; i < mSpriteCache.length; i++) {
			if (mSpriteCache[i] == null) {
				rm += 1;
				continue;
			}
			if (rm > 0) {
				mSpriteCache[i - rm] = mSpriteCache[i];
				mSpriteCache[i] = null;
			}
		}
		for (int i = 1; i < mSpriteCache.length; i++) {
			if (mSpriteCache[i] == null) {
				mSpriteMaxIndex = i; break;
			}
			mSpriteCache[i].cacheIdx = i;
		}
	}

	/**
	 * Takes the first free slot from 1 up, which may be a gap below existing sprites, so a new
	 * sprite can draw beneath older ones. mSpriteMaxIndex only rises. With no free slot the sprite
	 * is not added.
	 */
	protected void addSprite(Sprite sprite) {
		for (int i = 1; i < mSpriteCache.length; i++) {
			if (mSpriteCache[i] == null) {
				mSpriteCache[i] = sprite; 
				sprite.cacheIdx = i;
				mSpriteMaxIndex = mSpriteMaxIndex >= i ? mSpriteMaxIndex : i; 
				break;
			}
		}
	}
	protected void swapSprite(Sprite s1, Sprite s2) {
		// s2 takes over s1's slot and draw order, and s1 is marked as out of the array.
		mSpriteCache[s1.cacheIdx] = s2;
		s2.cacheIdx = s1.cacheIdx;
		s1.cacheIdx = 0;
	}
	protected void removeSprite(Sprite sprite) {
		// mSpriteMaxIndex is left as it is.
		mSpriteCache[sprite.cacheIdx] = null;
		sprite.cacheIdx = 0;
	}
	/**
	 * Case-insensitive substring match, returned in name order.
	 */
	protected ArrayList<Sprite> findSpritesByName(String name) {
		ArrayList<Sprite> list = new ArrayList<Sprite>();
		for (Sprite s : mSpriteMap.values()) {
			if (s.name.toLowerCase().contains(name.toLowerCase())) list.add(s);
		}
		return list;
	}
	/**
	 * Returns the first case-insensitive substring match in name order, or null.
	 */
	protected Sprite findSpriteByName(String name) {
		ArrayList<Sprite> list = new ArrayList<Sprite>();
		for (Sprite s : mSpriteMap.values()) {
			if (s.name.toLowerCase().contains(name.toLowerCase())) list.add(s);
		}
		return list.size() > 0 ? list.get(0) : null;
	}
	/**
	 * Matches the whole name, ignoring case.
	 */
	protected Sprite getSpriteByName(String name) {
		ArrayList<Sprite> list = new ArrayList<Sprite>();
		for (Sprite s : mSpriteMap.values()) {
			if (s.name.toLowerCase().equals(name.toLowerCase())) list.add(s);
		}
		return list.size() > 0 ? list.get(0) : null;
	}
	
	protected AngleTexture getBitmapTexture(String file, int ID) {
		// The path is the external storage directory, then DBUtil.mBinPath, the ID parameter
		// (which shadows the field), a separator and the value stored under the file key.
		return new AngleBitmapTexture(mGLSurfaceView.getTextureEngine(), Environment.getExternalStorageDirectory() + DBUtil.mBinPath + ID + File.separator + p.getProperty(file));
	}
	
	public abstract void reloadTextures();
	
	public int[] mBGCrop = null;
	public float bg_scale = 1.0f;

	public final Object mSync = new Object();

	public int SCALE_MODE = 0;
	
	
	
	public float mFixedScale = 1.0f;
	public float mFixedShiftX = 0.0f;
	public float mFixedShiftY = 0.0f;	
	
	public String description() {
		return mDescription;
	}
	
	public void showHelp() {
		// Shown only when a description exists; the dialog's button closes it.
		if (description() != null) ToolWait.show(description(), getCaption(), 60, 
			new IPressButton() {
				@Override
				public void itemPressed(int index, SButton button) {
					ToolWait.hide();
				}
			});	
	}
	
	public String getCaption() {
		return Game.r.getString(R.string.caption);
	}
	public boolean load;
	public boolean renderLow;
}
