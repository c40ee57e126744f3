/*
 * Shows a scrollable grid of numbered puzzle tiles, marks the ones already passed, and loads a
 * puzzle when its tile is tapped. added() sizes the grid from the surface height, reads the puzzle
 * cache and fills the static mLevels table from preferences. onTouchEvent turns drags into
 * mScrollShift and flings into mScrollSpeed, which step() then decays. draw() renders the frame
 * and the tiles with their numbers, clipped to the visible window. A tap stores "last_sudoku" and
 * calls loadSudokuExt, while a touch-down outside the frame removes the catalog from its parent.
 */
package com.obnevo.sudoku;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.angle.AngleString;
import com.angle.AngleSurfaceView;
import com.angle.AngleVector;
import com.obnevo.sudoku.levels.DiceSudokuPuzzle;

import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

public class Catalog extends ScreenObject implements IPressButton
{
	AngleSurfaceView mGLSurfaceView;
	Context mContext;
	Icon dig;
	
	/**
	 * Static and overwritten by added(); levelPass also uses mCols to map a puzzle index to a cell
	 * of mLevels.
	 */
	static int mCols = 4;
	static int mRows = 3;
	
	Icon[] mIcons;
	Icon[] mExtIcons;
	
	/**
	 * Source rectangles handed to G.draw, laid out as {x, y, width, negative height}; the Icon
	 * constructor and the tile clipping in draw() rely on this layout.
	 */
	int[] bg = new int[]  {512,  384, 512,-384};
	int[] bgShadow = new int[]  { 0, 582, 135,-87};
	
	int[] m_top    = new int[]  { 0, 655, 42,-42};
	int[] m_bottom = new int[]  { 0, 701, 42,-42};
	int[] m_left   = new int[]  {47, 697, 42,-84};
	int[] m_right  = new int[]  {89, 697, 42,-84};
	
	int[] c_empty  = new int[]  {47, 697, 84,-84};
	int[] c_open   = new int[]  {134,697, 84,-84};
	int[] c_close  = new int[]  {221, 697, 84,-84};
	
	int[] c_cover_l= new int[]  {308, 697, 42,-84};
	int[] c_cover_r= new int[]  {350, 697, 42,-84};
	
	/**
	 * Ten 15x25 digit glyphs indexed by digit value; draw() uses this set on closed and empty
	 * tiles and dig2 on open ones.
	 */
	int[][] dig1 = new int[][] {
			{  0, 729, 15, -25},
	        { 15, 729, 15, -25},
	        { 30, 729, 15, -25},
	        { 45, 729, 15, -25},
	        { 60, 729, 15, -25},
	        { 75, 729, 15, -25},
	        { 90, 729, 15, -25},
	        {105, 729, 15, -25},
	        {120, 729, 15, -25},
	        {135, 729, 15, -25} };
	
	int[][] dig2 = new int[][] {
			{  0, 754, 15, -25},
	        { 15, 754, 15, -25},
	        { 30, 754, 15, -25},
	        { 45, 754, 15, -25},
	        { 60, 754, 15, -25},
	        { 75, 754, 15, -25},
	        { 90, 754, 15, -25},
	        {105, 754, 15, -25},
	        {120, 754, 15, -25},
	        {135, 754, 15, -25} };
	/**
	 * {columns, rows} for each surface height band: up to 320, up to 480, up to 600, and taller.
	 */
	int[][] m_grid = new int[][]{{4, 3}, {6, 4}, {7, 5}, {10, 6}};

	public Catalog(AngleSurfaceView glSurfaceView, Context context)
	{
		super();
		mContext = context;
		mGLSurfaceView = glSurfaceView;
		// A 160-wide, 32-high strip cut into 1 row of 10 frames, so each frame is 16x32; opened is
		// true, so its tint stays white.
		dig = new Icon(new int[] {16*9,528,160,-32},"digits", 1, 10, 16, 32, 0, 0, true, false, 0);
	}
	
	@Override
	public void added()
	{
		width  = AngleSurfaceView.roWidth;
		height = AngleSurfaceView.roHeight;
		int index = 0;
		// Example: a height of 480 gives index 1, which means 6 columns and 4 rows.
		if (AngleSurfaceView.roHeight <= 320) index = 0;
		else {
			if (AngleSurfaceView.roHeight <= 480) index = 1;
			else {
				if (AngleSurfaceView.roHeight <= 600) index = 2;
				else index = 3;
			}
		}
		mCols = m_grid[index][0];
		mRows = m_grid[index][1];
		
		if (DBUtil.mSudokuCache == null) DBUtil.readSudoku(0);
		mSudokuCount = DBUtil.mSudokuCache.length;
	
		// One extra tile's height is left for the half-tile frame above and below the rows.
		// Example: height 480 with 4 rows gives ceil(0.9*480/5) = 87, a half of 44, and digits of
		// about 15.7x26.1.
		mTileWidth = (float)Math.ceil(0.90f*AngleSurfaceView.roHeight/(mRows+1));
		mTileHalf = (float)Math.ceil(mTileWidth/2);
		dw = 0.18f * mTileWidth;
		dh = 0.3f * mTileWidth;
		
		SharedPreferences prefs = Game.Instance.getPreferences(Context.MODE_PRIVATE);
		currentSudoku = prefs.getInt("last_sudoku", 0);
		// mLevels is static, so it is built on the first added() only; later catalogs reuse it and
		// any marks made by levelPass.
		if (mLevels == null)
		{
			// Indexed [column][row], with ceil(count/columns) rows; 100 puzzles in 6 columns give
			// a 6x17 table.
			mLevels = new boolean[mCols][(int)Math.ceil((float)mSudokuCount/mCols)];
			// Runs while the "new_version" flag is absent: it writes "l_i" for every puzzle up to
			// last_sudoku and then sets the flag, so this happens once.
			if (!prefs.getBoolean("new_version", false))
			{
				SharedPreferences.Editor edit = prefs.edit();
				edit.putBoolean("new_version", true);
				for (int i=0; i<=currentSudoku; i++)
				{
					edit.putBoolean("l_"+i, true);
				}
				edit.commit();
			}
			// A puzzle counts as passed when its "l_i" key exists at all; the stored value is not
			// read.
			Map<String, ?> map = prefs.getAll();
			int app_level = 0;
			for (int i=0; i<mSudokuCount; i++)
			{
				app_level = i / mCols;
				if (i%mCols < mLevels.length && app_level < mLevels[0].length)
				{
					mLevels[i%mCols][app_level] = map.containsKey("l_"+i);
				}
			}
		}
		// Integer division first. Example: puzzle 37 with 6 columns gives 6, so the view starts
		// six tile rows down.
		mScrollShift = -(int)(currentSudoku/mCols*mTileWidth);
		trimShift();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{ 
		// Touches are handled here only when the base class did not consume them.
		if (!super.onTouchEvent(event))
		{
			doDraw = true;
			// The frame spans one tile more than the grid in each direction and is centred on the
			// surface.
			float width  = (mCols+1)*mTileWidth;
			float height = (mRows+1)*mTileWidth;
			float x0 = AngleSurfaceView.roWidth/2.0f - width/2.0f;
			float y0 = AngleSurfaceView.roHeight/2.0f - height/2.0f;
			if (event.getX() < x0 || event.getX() > x0+width || 
				event.getY() < y0 || event.getY() > y0+height)
			{
				// Only a touch-down outside the frame closes the catalog; moves and releases
				// outside fall through to the scroll logic.
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					if (getParent() != null)
					{
						getParent().removeObject(this);
					}
					return true;
				}
			}
			
			if (event.getAction() == MotionEvent.ACTION_UP)
			{
				mIsScrolling = false;
				int time = (int)(SystemClock.uptimeMillis() - mSavedTime);
				float ds = event.getY() - mClickPosition.mY;
				// A fast release with movement becomes a fling. Example: 100 px in 250 ms gives
				// 100/250*40 = 16 px per step.
				if (time < 500 && Math.abs(ds) > 5)
				{
				  mScrollSpeed = ds/time*40;
				} else if (Math.abs(ds) <= 5 && time < 500)
				{
					// The half-tile border is subtracted, and since mScrollShift is zero or
					// negative, the row gains the scrolled-off rows. Example: shift -174, tile 87
					// and 100 px below the inner top give 1.15 + 2, so row 3.
					int col = (int)((event.getX() - x0 - mTileHalf)/mTileWidth);
					int row = (int)((event.getY() - y0 - mTileHalf)/mTileWidth - mScrollShift/mTileWidth);
					// The frame's border and the empty tiles after the last puzzle pick nothing.
					if (event.getX() < x0 + mTileHalf || col >= mCols || event.getY() < y0 + mTileHalf
							|| event.getY() >= y0 + mTileHalf + mRows*mTileWidth || row*mCols + col >= mSudokuCount)
						return true;
					// The chosen zero-based index is committed under "last_sudoku" before
					// loadSudokuExt is called and the catalog closes.
					SharedPreferences prefs = Game.Instance.getPreferences(Context.MODE_PRIVATE);
					SharedPreferences.Editor edit = prefs.edit();
					edit.putInt("last_sudoku", row*mCols + col);
					edit.commit();
					((DiceSudokuPuzzle)Game.mPuzzleUI.mField.mActualLevel).loadSudokuExt();
					if (getParent() != null)
					{
						getParent().removeObject(this);
					}
				}
			} else if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				// A touch-down stops any fling and records time, position and shift, which later
				// drag and release handling compare against.
				mIsScrolling = true;
				mScrollSpeed = 0;
				mSavedTime = SystemClock.uptimeMillis();
				mClickPosition.set(event.getX(), event.getY());
				mSavedShift = mScrollShift;
			} else if (event.getAction() == MotionEvent.ACTION_MOVE)
			{
				// The shift follows the finger relative to where the touch began, not the previous
				// move.
				mScrollShift = mSavedShift + event.getY() - mClickPosition.mY;
				trimShift();
			}
		}
		return true;
	}
	
	/**
	 * Zero-based index of the last chosen puzzle; draw() tints its number green, and added()
	 * scrolls its row to the top.
	 */
	int currentSudoku;
	
	private float mSavedShift;
	private long mSavedTime;
	
	/**
	 * Vertical scroll offset in pixels; 0 shows the first row, and negative values move the tiles
	 * up.
	 */
	private float mScrollShift;
	private boolean mIsScrolling;
	private float mScrollSpeed;
	
	private int mSudokuCount;
	private float mTileHalf;
	private float mTileWidth;
	private float dw, dh;
	public static boolean[][] mLevels;

	private AngleVector mClickPosition = new AngleVector();
	
	AngleString aString;
	/**
	 * Keeps mScrollShift at most 0 and not below -maxShift. Example: 100 puzzles in 6 columns
	 * make 17 rows; 4 rows shown and a tile of 87 give maxShift 87*(17-4) = 1131.
	 */
	private void trimShift() 
	{
		if (mScrollShift > 0)
			mScrollShift = 0;
		
		// The lower bound is applied after the upper one, so it wins when the two conflict.
		int maxShift = (int)(mTileWidth * (Math.ceil((float)DBUtil.mSudokuCache.length / mCols) - mRows));
		if (mScrollShift < -maxShift) 
			mScrollShift = -maxShift;
	}
	
	@Override
	public void draw(GL10 gl)
	{
		float width  = (mCols+1)*mTileWidth;
		float height = (mRows+1)*mTileWidth;
		float x = AngleSurfaceView.roWidth/2.0f - width/2.0f;
		float y = AngleSurfaceView.roHeight/2.0f - height/2.0f;
		
		gl.glColor4f(1, 1, 1, 1);
		// The shadow is drawn first and offset by about a quarter tile, so the frame and tiles
		// cover most of it.
		G.draw(gl,  bgShadow , x + mTileWidth*0.22f, y + mTileWidth*0.25f, width, height);
		
		//frame around table
		for (int j=0; j<mRows; j++) {
			// Left and right frame strips are half a tile wide, one per visible row.
			float fx = x+mTileHalf;
			float fy = y+mTileHalf + mTileWidth*j;
			G.draw(gl,  m_left , fx,            fy, mTileHalf, mTileWidth);
		}
		
		for (int j=0; j<mRows; j++) {
			float fx = x+mTileHalf;
			float fy = y+mTileHalf + mTileWidth*j;
			G.draw(gl,  m_right, fx + mTileWidth*mCols, fy, mTileHalf,  mTileWidth);
		}
		
		int[] cell;
		int[][] t;
		int imgIndex;
		
		//icons
		for (int i=0; i < mLevels[0].length; i++)
			for (int j=0; j < mLevels.length; j++)
			{
				// i walks table rows and j walks columns; each tile is moved by the scroll, and
				// tiles wholly above or below the window are skipped.
				float fx = x+mTileHalf + mTileWidth*j;
                float fy = y+mTileHalf + mTileWidth*i;
                
                //hide from screen 
                fy += mScrollShift;
                if (fy >= y+mTileHalf + mTileWidth*mRows) continue;
                if (fy + mTileWidth < y+mTileHalf) continue;
                
				imgIndex = mCols*i+j;
				if (imgIndex >= mSudokuCount)
				{
					cell = c_empty; 
				} else
				{
					if (mLevels[j][i])
					{
						cell = c_open;
					} 
					else cell = c_close;
				}
				
				if (cell == c_open) t = dig2;
				else t = dig1;
				gl.glColor4f(1, 1, 1, 1);
				
				boolean digit_hidden = true;
				// The tile crosses the bottom edge, so only its visible height h is drawn, with
				// the crop scaled to 84-pixel tile units. Example: tile 87 and h 43.5 give ht 42,
				// so crop {x, y-42, 84, -42}.
				if (fy+mTileWidth > y+mTileHalf + mRows*mTileWidth)
				{
					float h = y+mTileHalf + mRows*mTileWidth - fy;
					int ht = (int)(h / (mTileWidth/84f));
					int part [] = new int[]{cell[0], cell[1]+cell[3]+ht, cell[2], -ht};
					G.draw(gl,  part, fx, fy, mTileWidth, h);
					// The number is drawn only when more than a quarter tile of the tile shows.
					if (h > mTileHalf/2) digit_hidden = false;
				}
				else
				if (fy < y+mTileHalf)
				{
					// The tile crosses the top edge, so it is drawn from the window top with its
					// crop height cut to match the visible part.
					float h = fy + mTileWidth - y - mTileHalf;
					G.draw(gl,  new int[]{cell[0], cell[1], cell[2], -(int)(h / (mTileWidth/84f))}, 
							fx, y+mTileHalf, mTileWidth, h);
					if (h > mTileHalf/2) digit_hidden = false;
				}
				else
				{
					G.draw(gl,  cell, fx, fy, mTileWidth, mTileWidth);
					digit_hidden = false;
				}
				
				if (!digit_hidden)
				{
	                // Tile numbers are one-based, while currentSudoku and the "last_sudoku"
	                // preference are zero-based.
	                int number = mCols*i+j+1;
	
	                if (currentSudoku == number-1)
	                {
	                	gl.glColor4f(0.5f, 1, 0.5f, 1);
	                }
	                
	                // The digits are split out and centred around the tile middle. Example: 37
	                // gives 3 at centre-dw and 7 at centre; numbers of 10000 or more get no
	                // digits.
	                if (number < 10)
	            	{
	                    G.draw(gl,  t[number], fx + mTileHalf - dw/2, fy + mTileHalf/1.5f, dw, dh);
	            	} else
	            	if (number < 100)
	            	{
	            		int high = number / 10;
	            	    int low = number - 10*high;
	                    
	                    G.draw(gl,  t[high], fx + mTileHalf - dw,   fy + mTileHalf/1.5f, dw, dh);
	                    G.draw(gl, t[low], fx + mTileHalf,      fy + mTileHalf/1.5f, dw, dh);
	            	} else 
	            	if (number < 1000)
	            	{
	            		int high = number / 100;
	            		int mid = (number -100*high) / 10;
	            		int low = (number - 100 * high - 10 * mid);
	            		
	                    G.draw(gl,  t[high], fx + mTileHalf - dw - dw/2,   fy + mTileHalf/1.5f, dw, dh);
	                    G.draw(gl,  t[mid],  fx + mTileHalf - dw/2,        fy + mTileHalf/1.5f, dw, dh);
	                    G.draw(gl,  t[low],  fx + mTileHalf + dw/2,    	 fy + mTileHalf/1.5f, dw, dh);
	            	} else
	            	if (number < 10000)
	            	{
	            		int high = number / 1000;
	            		int mid1 = (number - 1000 * high) / 100;
	            		int mid2 = (number - 1000 * high - 100 * mid1) / 10;
	            		int low = (number - 1000 * high - 100 * mid1 - 10 * mid2);
	            		
	                    G.draw(gl, t[high], fx + mTileHalf - 2 * dw, fy + mTileHalf/1.5f, dw, dh);
	                    G.draw(gl, t[mid1], fx + mTileHalf - dw,     fy + mTileHalf/1.5f, dw, dh);
	                    G.draw(gl, t[mid2], fx + mTileHalf,          fy + mTileHalf/1.5f, dw, dh);
	                    G.draw(gl, t[low], fx + mTileHalf + dw,      fy + mTileHalf/1.5f, dw, dh);
	            	}
				}
			}
		
		//top-bottom
		gl.glColor4f(1, 1, 1, 1);
		// 2*cols+2 half-tile pieces cover the full width of cols+1 tiles.
		for (int j=0; j < mCols*2+2; j++)
		{
			float fx = x + j*mTileHalf;
			G.draw(gl,  m_top, fx, y, mTileHalf, mTileHalf);
		}

		for (int j=0; j < mCols*2+2; j++)
		{
			float fx = x + j*mTileHalf;
			float fy = y + mTileHalf + mTileWidth*(mRows);
			G.draw(gl,  m_bottom, fx, fy, mTileHalf, mTileHalf);
		}
		
		// Blending is left at source-alpha over one-minus-source-alpha before the children draw.
		gl.glBlendFunc (GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glBlendFunc (GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		super.draw(gl);
	}
	
	@Override
	public void step(float dt) {
		// Without a touch, the speed shrinks by 6% each step until it falls to 0.2 or less; a
		// speed of 16 lasts about 71 steps, whatever dt is.
		if (!mIsScrolling && Math.abs(mScrollSpeed) > 0.2f)
		{
			mScrollSpeed *= 0.94f;
			mScrollShift += mScrollSpeed;
			trimShift();
			doDraw = true;
		}
		
		super.step(dt);
	}
	
	@Override
	public void itemPressed(int id, SButton button) {
	
		// Button id 0 loads level 144 through the field and closes the catalog.
		if (id == 0)
		{
			Game.mPuzzleUI.mField.loadLevelExt(Game.mPuzzleUI.mField.getLevel(144));
			getParent().removeObject(this);
		}
	}
	
	/**
	 * An atlas sprite cut into rows×cols equal frames, drawn by frame index with an RGBA tint and
	 * an optional text label.
	 */
	class Icon 
	{
		int[] crop;
		String name;
		int rows;
		int cols;
		public int id;
		int seed;
		public float x,y,w,h;
		boolean opened;
		int frame = 0;
		private int level;
		
		AngleString aIconText;

		public Icon(int[] crop, String name, int rows, int cols, float w, float h, int id, int seed, 
				boolean opened, boolean hasText, int level) {
			super();
			this.crop = crop;
			this.name = name;
			this.rows = rows;
			this.cols = cols;
			this.id = id;
			this.w = w;
			this.h = h;
			this.opened = opened;
			this.seed = seed;
			this.level = level;
			
			if (hasText)
			{
				aIconText = new AngleString(Game.mainFont, name, 0, 0, 1);
				aIconText.color(0, 0, 0, 0.8f);
			}
			
			// Frame size comes from dividing the crop; the negated height turns the stored
			// negative height positive.
			int _w = crop[2]/cols;
			int _h = -(crop[3])/rows;
			

			frame_crops =  new int[rows*cols][4];
			
			for (int r=0; r<rows; r++)
				for (int c=0; c<cols; c++)
				{
					// Frames are stored row-major at cols*r+c, each in the same {x, y, width,
					// negative height} layout.
					frame_crops[cols*r+c] = new int[]{crop[0] + c*_w, crop[1]+crop[3] + (r+1)*_h, _w, -_h};
				}

			// Closed icons get a dark, translucent tint; opened ones keep white.
			if (!opened)
				color(0.1f, 0.1f, 0.1f, 0.3f);
		}

		/**
		 * When set, draw() switches to one/one-minus-source-alpha blending and then restores
		 * source-alpha blending.
		 */
		boolean lightRender = false;

		public float scale = 1;
		
		float r = 1;
		float g = 1;
		float b = 1;
		float a = 1;
		
		public void draw(GL10 gl)
		{
			if (lightRender)
			{
				gl.glBlendFunc (GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
			}
			gl.glColor4f(r,g,b,a);
			// An exception from the crop lookup or G.draw, such as an out-of-range frame, is
			// printed rather than passed to the caller.
			try {
				G.draw(gl,  frame_crops[frame], x, y, w, h);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			if (lightRender)
			{
				gl.glBlendFunc (GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			}
		}
		
		public void color(float r, float g, float b, float a)
		{
			this.r = r;
			this.g = g;
			this.b = b;
			this.a = a;
		}
		
		@Override
		public String toString()
		{
			return this.name;
		}
		
		int[][] frame_crops;
		
		public void setPosition(float x, float y)
		{
			this.x = x;
			this.y = y;
			
			// The label is centred horizontally under the icon and set 0.2 of its height lower;
			// both offsets are scaled by rScaleX.
			if (aIconText != null)
				aIconText.mPosition.set(x + w*AngleSurfaceView.rScaleX/2, 
						y + h*AngleSurfaceView.rScaleX + 0.2f*h*AngleSurfaceView.rScaleX);
			
		}
		
		public void setFrame(int i) {
			this.frame = i;
		}
	}
	
	/**
	 * Marks a puzzle as passed in the shared table at column level%mCols and row level/mCols; it
	 * does nothing before the table is built and writes no preferences.
	 */
	public static void levelPass(int level)
	{
		if (mLevels != null)
		{
			mLevels[level % mCols][level / mCols] = true;
		}
	}
}
