/*
 * Hosts the current puzzle level on screen: it builds levels from a list of entries, moves and
 * zooms the view over the level, and passes touches to the level before using them itself. The
 * fields x, y and scale form the transform from level space to screen space, and they are shared
 * by touch handling, drawing and the per-frame step(). Each frame, step() runs a fling, a scale
 * animation, a drift back into the preferred zoom range, or a stepped move, then any pending load
 * retry, then the level's own step. testBorders() is called after most position or scale changes
 * to keep the level inside its view bounds. The constructor reads the level list; loadNextLevel()
 * or loadLevel() must then build a level before layout, drawing and level input do anything.
 */
package com.obnevo.sudoku;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.angle.AngleSound;
import com.angle.AngleSurfaceView;
import com.angle.AngleVector;
import com.obnevo.sudoku.levels.BaseLevel;
import com.obnevo.sudoku.levels.DiceSudokuPuzzle;

import java.util.Properties;

import javax.microedition.khronos.opengles.GL10;

public class FieldLayout extends ScreenObject implements IPressButton{
	
	public final Object sync = new Object();
	
	/**
	 * Assigned by the constructor, so each new instance replaces both shared sounds.
	 */
	public static AngleSound sndOuch;
	public static AngleSound sndEvilLaff;

	/**
	 * Base offsets that move() adds its deltas to.
	 */
	public float dx = 0;
	public float dy = 0;
	/**
	 * Zoom factor from level units to screen pixels, applied around the origin (x, y).
	 */
	public float scale = 1;
	/**
	 * Level-space point under the pinch midpoint; it is kept at the same screen point while
	 * zooming.
	 */
	private AngleVector pivot = new AngleVector();
	/**
	 * Target of the setGoToScale animation; -1 means no scale animation is running.
	 */
	private float goToScale = -1;
	private float scaleSpeed = 0;	
	
	
	private float goToX = -1;
	private float goToY = -1;
	/**
	 * Per-frame offsets for stepped moves; m_step_x and m_step_y count the frames left on each
	 * axis.
	 */
	private float speedX = 0;
	private float speedY = 0;
	private float m_step_x = 0;	
	private float m_step_y = 0;
	/**
	 * True while a finger drags or pinches; it keeps hasDraw() true and pauses the scale animation
	 * and stepped moves in step().
	 */
	private boolean isEvent = false;
	private long mLastClick = 0;
	private long mLastLongClick = 0;

	/**
	 * Screen point of the last ACTION_DOWN, the start point for fling velocity and for the
	 * tap-distance tests.
	 */
	private AngleVector mClickPosition = new AngleVector();
	private AngleVector mStartPosition = new AngleVector();
	/**
	 * Taps within 1000 ms of each other; the second one restores the level layout.
	 */
	private int mClickCounts = 0;

	int mPrevAction = -1;
	/**
	 * Fling velocity in pixels per frame, which step() multiplies by 0.94 each frame.
	 */
	private float mScrollSpeedX;
	private float mScrollSpeedY;
	/**
	 * Pinch distance and scale at pinch start; the new scale is mBaseScale * distance /
	 * mStartDistance, e.g. 300 px now against 200 px at scale 1.5 gives 2.25.
	 */
	private double mStartDistance;
	private float mBaseScale;
	/**
	 * Offset from the finger to the view origin, so a drag keeps the grabbed point under the
	 * finger.
	 */
	private float mDiffX;
	private float mDiffY;
	/**
	 * Uptime at ACTION_DOWN; a release within 500 ms of it starts a fling.
	 */
	private long mSavedTime;
	private boolean isScaling;
	private boolean isScrolling;
	private boolean isInertScroll;

	/**
	 * A pinch is clamped to [0.7, 5]; after release, step() drifts the scale back toward [1, 3] by
	 * scaleToPref per frame.
	 */
	private float minScale = 0.7f;
	private float minPreferedScale = 1f;
	private float maxScale = 5f;
	private float maxPreferedScale = 3f;
	/**
	 * Per-frame drift step, set when a pinch hits a hard limit.
	 */
	private float scaleToPref;
	private ScaleMode mScaleMode = ScaleMode.Default;

	/**
	 * One row per level entry: {id, sequence, version}.
	 */
	int[][] level_info;

	/**
	 * draw() reads only bg[2] and -bg[3] as the tile width and height before scaling.
	 */
	int[] bg = new int[] {
		 0,     512,    512,    -512
		};
	int[] pp = new int[] {
		 246,     305,    2,    -2  
		};

	/**
	 * The current level, or null until one is built; most methods do nothing without it.
	 */
	BaseLevel mActualLevel;
	/**
	 * Set when the level accepts an ACTION_DOWN; while set, every touch goes to the level until
	 * ACTION_UP.
	 */
	BaseLevel mLevelEvent;
	/**
	 * Index into level_info of the last level built by loadLevel, or -1 before any.
	 */
	int mCurrentLevelId = -1;
	
	
	/**
	 * Scale at ACTION_DOWN; a tap counts toward a double tap only if the scale has not changed
	 * since.
	 */
	private float mDownScale = 1f;
	

	/**
	 * Reads the level list first so that level_info is ready for loadNextLevel, then registers
	 * both sounds as child objects.
	 */
	public FieldLayout() {
		readLevels();
		addObject(sndEvilLaff = new AngleSound(Game.Instance, R.raw.evilaff));
		addObject(sndOuch = new AngleSound(Game.Instance, R.raw.ouch));
	}

	public void clean() {		
	}

	

	/**
	 * Each entry is a comma-separated "id,sequence,version" string, e.g. "3,14,2" becomes {3, 14,
	 * 2}; an entry with fewer than three numbers throws.
	 */
	private void readLevels() {
		String[] levels = DBUtil.getLevels();
		level_info = new int[levels.length][3];
		int j = 0;
		for (String level : levels) {
			String[] info = level.split(",");
			level_info[j] = new int[]{Integer.parseInt(info[0]), Integer.parseInt(info[1]), Integer.parseInt(info[2])};
			j++;
		}
	}
	
	/**
	 * Returns null when the properties for this sequence and version cannot be loaded.
	 */
	private BaseLevel readLevel(int[] level_info){
		int level_id = level_info[0];
		int sequence = level_info[1];
		int version = level_info[2];
		
		Properties props = new Properties();
		if(!DBUtil.loadProperties(props, sequence, version)){
			return null;
		}
		
		
		// Only sequence 14 yields a level; every other sequence gives null, which loadLevel
		// reports as a failure.
		if (sequence == 14)
			return new DiceSudokuPuzzle(sequence, version, this, props);
		
		
		return null;
	}	
	
	
	

	@Override
	public void added(){
		doDraw = true;
		super.added();
	}
	@Override
	public void surfaceChanged(){
		// Relays out before super so the new surface size applies at once.
		reLayoutLevel();
		super.surfaceChanged();
	}

	/**
	 * Example with mode 0: on a 480x800 surface, a 960x960 level gets min(0.5, 0.833) = 0.5, then
	 * x = 240 - 240 = 0 and y = 400 - 240 = 160. A SCALE_MODE other than 0 to 2 keeps the current
	 * scale.
	 */
	public void reLayoutLevel(){
		if (mActualLevel == null)
			return;
		float scaleW = AngleSurfaceView.roWidth/ mActualLevel.AbsoluteWidth();
		float scaleH = AngleSurfaceView.roHeight/ mActualLevel.AbsoluteHeight();
		float fScale = mActualLevel.mFixedScale;
		
		// 0: fit both sides, 1: fit width, 2: fit height
		switch(mActualLevel.SCALE_MODE)
		{
		case 0:			
			setScale(Math.min(scaleW, scaleH) * fScale);
			break;
		case 1:
			setScale(scaleW * fScale);
			break;
		case 2:
			setScale(scaleH * fScale);
			break;
		}
		
		x = AngleSurfaceView.roWidth /  2 - (mActualLevel.AbsoluteWidth() * scale / 2);		
		y = AngleSurfaceView.roHeight / 2 - (mActualLevel.AbsoluteHeight() * scale / 2);
		
		// The fixed shift is counted in rows of PixelsPerRow() and is not multiplied by scale.
		x+=mActualLevel.mFixedShiftX*mActualLevel.PixelsPerRow();
		y+=mActualLevel.mFixedShiftY*mActualLevel.PixelsPerRow();
		
		mActualLevel.relayout();
		testBorders();
	}

	@Override
	public void setPosition(float x, float y){
		this.x = x;
		this.y=y;
		testBorders();
		doDraw=true;
	}

	public void setScale(float scale){
		this.scale = scale;		
		doDraw = true;
	}

	/**
	 * Glides to (x, y) over step frames and cancels any fling; e.g. from x = 100 to 50 in 5 steps,
	 * speedX = -(100 - 50) / 5 = -10 per frame.
	 */
	public void setGoToPosition(float x, float y, float step){
		mScrollSpeedX = 0;
		mScrollSpeedY = 0;
		this.speedX = -(this.x-x)/step;
		this.speedY = - (this.y-y)/step;
		this.m_step_x=step;	
		this.m_step_y=step;
		doDraw = true;
	}


	

	
	/**
	 * An axis with a zero delta gets zero steps, so only the other axis moves.
	 */
	public void move(float dx, float dy, float step){

		goToX = this.dx + dx;
		goToY = this.dy + dy;

		this.speedX = dx !=0 ? dx / step : 0;
		this.speedY = dy !=0 ? dy / step : 0;
		m_step_x = dx != 0 ? step : 0;
		m_step_y = dy != 0 ? step : 0;
		doDraw = true;
	}

	/**
	 * scaleSpeed is the per-frame change; step() flips its sign if it points away from the target
	 * and stops within 0.01 of it.
	 */
	public void setGoToScale(float scale, float step){
		this.goToScale = scale;
		this.scaleSpeed = (scale - this.scale) / step;
		doDraw = true;
	}

	/**
	 * Inverse of screen = origin + level * scale, e.g. screen x 300 with origin 100 at scale 2
	 * gives level x 100.
	 */
	public float tX(float x){
		return (x - getScreenX())/this.scale;
	}

	public float tY(float y){
		return (y - getScreenY())/this.scale;
	}

	public float getScreenX(){
		return x;
	}

	public float getScreenY(){
		return y;
	}

	public void setPivot(float x, float y) {
		pivot.mX = tX(x);
		pivot.mY = tY(y);
		doDraw = true;
	}



	@Override
	public boolean hasDraw(){
		// The view keeps redrawing while an animation, a finger gesture, a child or the level asks
		// for it.
		return doDraw || isEvent ||super.hasDraw() || ((mActualLevel != null) &&
			mActualLevel.shouldDraw());
	}

	@Override
	public void step(float delta) {
		// Speed decays before it is applied; e.g. 10 px per frame falls below 0.2 after 64 frames,
		// since 0.94^64 * 10 is about 0.19.
		if(isScrolling == false && (Math.abs(mScrollSpeedX) > 0.2f || Math.abs(mScrollSpeedY) > 0.2f)){
			isInertScroll = true;			
			mScrollSpeedX = mScrollSpeedX*0.94f;
			mScrollSpeedY = mScrollSpeedY*0.94f;

			float last_x = x;
			float last_y = y;

			x += mScrollSpeedX;
			y += mScrollSpeedY;
			testBorders();

			// If testBorders held an axis in place, its speed is dropped so the fling ends there.
			if (last_x == x)
				mScrollSpeedX = 0;

			if (last_y == y)
				mScrollSpeedY = 0;
			
			if (Math.abs(mScrollSpeedX) > 0.2f || Math.abs(mScrollSpeedY) > 0.2f) {} else {
				isInertScroll = false;
				testBorders();
			}
			doDraw = true;
			
		}else{
			isInertScroll = false;
		}
		
		// Only one of these four branches runs per frame, and a scale animation comes first.
		if (goToScale != -1 && !isEvent) {
			if ((goToScale < scale && scaleSpeed > 0) || (goToScale > scale && scaleSpeed < 0))
				scaleSpeed = -scaleSpeed;
			scale += scaleSpeed;
			
			if (Math.abs(scale - goToScale) <=0.01f)
				goToScale = -1;
			
			testBorders();
			
			doDraw = true;
		}else
			if (isScrolling == false && scale > maxPreferedScale &&  scaleToPref != 0){
				scale -= scaleToPref;
				x = mStartPosition.mX - pivot.mX * scale;
				y = mStartPosition.mY - pivot.mY * scale;
				testBorders();
			}else
				if (isScrolling == false && scale < minPreferedScale &&  scaleToPref != 0){
					// After a pinch below 0.7, scaleToPref is 0.0575, so six frames take the scale
					// from 0.7 to about 1.045.
					scale += scaleToPref;
					x = mStartPosition.mX - pivot.mX * scale;
					y = mStartPosition.mY - pivot.mY * scale;
					testBorders();
				}else
					if((this.m_step_x > 0 || this.m_step_y > 0) && !isEvent){


						if (this.m_step_x> 0){
							x+=speedX;
							m_step_x--;
						}

						if (this.m_step_y> 0){
							y+=speedY;
							m_step_y--;
						}									
						doDraw=true;					
					}

		// A level whose load() failed is tried again here, once loadLevel's delay has passed.
		if (mRetryLevel != -1) {
			// Cleared before loadLevel so that a failing load can set a new retry.
			int level = mRetryLevel;
			mRetryLevel = -1;
			loadLevel(level);
		}

		if (mActualLevel != null)
			mActualLevel.step(delta);

		super.step(delta);

	}



	private void testBorders() {
		if (mActualLevel == null)
			return;
		// Combined factor from the level's own units to screen pixels; all view bounds below are
		// multiplied by it.
		float scale = mActualLevel.AbsoluteWidth()/ mActualLevel.w * this.scale;
		float left = mActualLevel.viewLeft*scale;
		float top = mActualLevel.viewTop*scale;
		float preferLeft = mActualLevel.viewPreferLeft*scale;
		float preferTop = mActualLevel.viewPreferTop*scale;
		float right = mActualLevel.viewRight*scale;
		float bottom = mActualLevel.viewBottom*scale;
		float preferRight = mActualLevel.viewPreferRight;
		float preferBottom = mActualLevel.viewPreferBottom;

		// Hard limit: the origin never goes right of -left or below -top.
		if (x> -left)
			x = -left;

		if (y> -top)
			y = -top;

		float newX = x;
		float newY = y;


		// newX and newY hold the preferred position; x and y stay where they are for now.
		if (x> -preferLeft)
			newX = -preferLeft;

		if (y> -preferTop)
			newY = -preferTop;


		// With a right bound set and x already at its preferred place, a right edge short of the
		// screen is pulled to the screen edge, but never past the preferred left.
		if (right != 0)
			if( newX == x )
				if ((x + right<AngleSurfaceView.roWidth)){
					x = AngleSurfaceView.roWidth - right;
					if ( x > -preferLeft )
						x = -preferLeft;
				}

		if (bottom != 0)
			if( newY == y)
				if ((y + bottom<AngleSurfaceView.roHeight)){
					y = AngleSurfaceView.roHeight - bottom;
					if ( y > -preferTop )
						y = -preferTop;
				}

		// With no finger down, no fling and no stepped move, the view glides to the preferred
		// position in 5 frames.
		if (isInertScroll==false && isScrolling == false){
			if(newX!=x || newY!=y)
				if (m_step_x == 0 && m_step_y ==0)
					setGoToPosition(newX, newY, 5);
		}
	}

	public void load() {
		doDraw = true;
	}

	public void save() {
		if (mActualLevel != null)
			mActualLevel.save();
	}
	
	

	@Override
	public void draw(GL10 gl) {
		
		if (mDie)
			return;
		
		gl.glColor4f(1, 1, 1, 1);
		
		float stepX = bg[2] * scale;
		float stepY = -bg[3] * scale;
		
		if(mActualLevel != null){
			stepX*=mActualLevel.bg_scale;
			stepY*=mActualLevel.bg_scale;
		}
		

		// Java % keeps the sign of x, so a negative x gives an offset of 0 or less; a positive one
		// is moved back a tile, e.g. x = 700 and stepX = 512 give 188 - 512 = -324.
		int tx = (int) (x % stepX); 
		int ty = (int) (y % stepY); 
		
		if (tx>0)tx = (int) (tx - stepX);
		if (ty>0)ty = (int) (ty - stepY);


		if (mActualLevel != null && mActualLevel.mBackgroundTexture!=null) {
			int[] crop = mActualLevel.mBGCrop;
		
			G.bindTexture(mActualLevel.mBackgroundTexture, gl, GL10.GL_LINEAR);
			
			// Tiles start at or above and left of the surface corner and repeat until both surface
			// edges are covered.
			for (int i = ty; i < AngleSurfaceView.roHeight; i+= stepY)
				for (int j = tx; j < AngleSurfaceView.roWidth ; j+= stepX)
					G.draw(gl, crop, j, i,stepX,stepY);
		}
		if (mActualLevel != null) {
			// A level whose load() failed is not drawn.
			if (mActualLevel.load)
				mActualLevel.draw(gl);
		}

		super.draw(gl);
		doDraw = false;
	}


	@Override
	public boolean keyPressed(KeyEvent event) {
		if (mActualLevel != null)			
			return mActualLevel.keyPress(event, null);
		else
			return super.keyPressed(event);
	}

	public float getScale() {
		return scale;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(super.onTouchEvent(event)) return true;
		

		

		if (mActualLevel != null) {			
			// While captured, no view gesture runs; ACTION_UP ends the capture and returns the
			// level's answer.
			if (mLevelEvent != null){
				if (event.getAction() == MotionEvent.ACTION_UP){
					boolean isDone = levelEvent(event);	
					mLevelEvent = null;
					return isDone;
				}else
					return levelEvent(event);

			} else if (event.getAction() == MotionEvent.ACTION_DOWN){
				if (levelEvent(event))
					mLevelEvent = mActualLevel;				
			}
		}

		if (mScaleMode == ScaleMode.FixedScreen)
			return false;

		// Handle touch events here...
		switch (event.getAction()) {
		// Three fingers reset the zoom to 1.
		case MotionEvent.ACTION_POINTER_3_DOWN:
			if (event.getPointerCount() == 3)
				setScale(1);
			break;
		case MotionEvent.ACTION_MOVE:
			
			// smooth the first pointer over the last few samples
			mNormBufferX[normIdx] = event.getX (0);				 						         
			mNormBufferY[normIdx] = event.getY (0);				 						         
			normIdx++;
			if (normIdx == mNormBufferY.length)
				normIdx = 0;
			
			int sum = 0;
			float smoothX=0; 
			float smoothY=0;
			
			for (int i =0; i < mNormBufferX.length; i++){
				if (mNormBufferX[i] != 0){
					smoothX+=mNormBufferX[i];
					smoothY+=mNormBufferY[i];
					sum++;
				}
			}
			
			smoothX /= sum;
			smoothY /= sum;
			float aDistance = 50;
			// Moving more than 50 px from the down point clears mLastLongClick.
			try{
				double distance = Math.sqrt(Math.pow(mClickPosition.mX - smoothX, 2) + Math.pow(mClickPosition.mY - smoothY, 2));
				if (distance > aDistance)
					mLastLongClick = 0;
			}
			catch(Exception ex){
				mLastLongClick = 0;
			}

			// Pinch: the smoothed first pointer is measured against the raw second one.
			if (event.getPointerCount() == 2) {

				isScaling = true;
				isEvent = true;	


				double distance = Math.sqrt(Math.pow(smoothX - event.getX(1), 2) + Math.pow(smoothY - event.getY(1), 2));
				double scale = distance / mStartDistance;


				setScale((float) (mBaseScale*scale));

				// Example: a pinch to 6 is clamped to 5 and sets scaleToPref = (5 - 3) / 10 = 0.2.
				if (this.scale > maxScale){
					this.scale = maxScale;
					scaleToPref = (maxScale - maxPreferedScale) / 10f;
				}else
					if (this.scale < minScale) {
						this.scale = minScale;
						scaleToPref = (maxPreferedScale - minScale) / 40f;
					}



				// Keeps the pivot at its start screen point while the scale changes.
				x =  mStartPosition.mX - pivot.mX * this.scale;
				y =  mStartPosition.mY - pivot.mY * this.scale;
				testBorders();
			} else
			if (event.getPointerCount() == 1){
				isEvent = true;
				// One-finger drag: the origin follows the finger minus the grab offset.
				setPosition (event.getX(0) - mDiffX, event.getY(0) - mDiffY);
			}

			if (event.getPointerCount() == 3)
				setScale(1);

			break;
			
		case MotionEvent.ACTION_UP:
			for (int i=0; i< mNormBufferX.length; i++) {
				mNormBufferX[i] = 0;				         
				mNormBufferY[i] = 0;
			}
			
			int dtime = (int) (System.currentTimeMillis() - mLastClick);
			
			// double tap without scaling restores the level layout
			if (mDownScale == scale && mClickPosition.distance(event.getX(), event.getY()) < 20)
				if (dtime < 1000){
					mClickCounts++;
					if (mClickCounts == 2){
						reLayoutLevel();
						mClickCounts = 0;
					}
				}else
					mClickCounts = 0;

			mLastClick = System.currentTimeMillis();
			mLastLongClick = 0;
			isScrolling = false;

			// Velocity is displacement per ms times 20, e.g. 100 px in 200 ms gives 10 px per
			// frame; pinches and slow releases give no fling.
			if (!isScaling){
				int dt = (int) (SystemClock.uptimeMillis() - mSavedTime);
				if (dt < 500){
					float dX = event.getX() - mClickPosition.mX;
					float dY = event.getY() - mClickPosition.mY;
					mScrollSpeedX = dX/dt*20f;
					mScrollSpeedY = dY/dt*20f;
				}
			}
			
			testBorders();

			isEvent = false;

			break;
		// A second finger lifting restarts a one-finger drag, so both cases stop stepped moves and
		// flings.
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_2_UP:
			m_step_x=0;
			m_step_y=0;
			isScrolling = true;

			mScrollSpeedX =0;
			mScrollSpeedY =0;
			mLastLongClick = System.currentTimeMillis();
			
			for (int i=0; i< mNormBufferX.length; i++) {
				mNormBufferX[i] = 0;				         
				mNormBufferY[i] = 0;
			}

			// Only a real DOWN resets the pinch flag, so lifting one finger of a pinch never
			// starts a fling.
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				isScaling = false;
				mSavedTime = SystemClock.uptimeMillis();
				mDownScale = scale;
				mClickPosition.set( event.getX(), event.getY());
			}
			mDiffX = event.getX() - getScreenX();
			mDiffY = event.getY() - getScreenY();
			// More than 1 s since the last tap restarts the tap count.
			if (System.currentTimeMillis() - mLastClick > 1000){
				mLastClick = System.currentTimeMillis();
				mClickCounts = 0;
			}
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_2_DOWN:
			// start pinch: remember distance, scale and the pivot between both pointers
			isScaling = true;
			mStartDistance = Math.sqrt(Math.pow(event.getX(0) - event.getX(1), 2) + Math.pow(event.getY(0) - event.getY(1), 2));
			mBaseScale = getScale();
			// Midpoint rounded to whole pixels; mStartPosition works out to this same midpoint.
			float midX = (int) ((event.getX(0) + event.getX(1)) / 2);
			float midY = (int) ((event.getY(0) + event.getY(1)) / 2);
			pivot.set((midX - x) / scale, (midY - y) / scale);
			mStartPosition.set(x + pivot.mX * scale, y + pivot.mY * scale);
			mLastLongClick = 0;
			break;

		case MotionEvent.ACTION_POINTER_UP:
			for (int i=0; i< mNormBufferX.length; i++) {
				mNormBufferX[i] = 0;				         
				mNormBufferY[i] = 0;
			}
			// The drag continues from pointer index 1.
			mDiffX = event.getX(1) - getScreenX();
			mDiffY = event.getY(1) - getScreenY();
			break;
		}
		mPrevAction = event.getAction();
		return true;
	}

	/**
	 * FixedScreen turns off view gestures, and the layout is restored at once.
	 */
	public void SetScaleMode(ScaleMode scaleMode) {
		mScaleMode = scaleMode;
		if (scaleMode == ScaleMode.FixedScreen)
			reLayoutLevel();
	}


	/**
	 * Next slot to write in the smoothing buffers.
	 */
	int normIdx;
	float[] mNormBufferX = new float[5];
	float[] mNormBufferY = new float[5];

	/**
	 * Screen to level coordinates: take off the view origin and the level's own offset, then
	 * divide by the combined scale; the second pointer is 0 when there is only one.
	 */
	private boolean levelEvent(MotionEvent event) {
		float scale = mActualLevel.AbsoluteWidth()/ mActualLevel.w * this.scale;

		float x1 = event.getX() - mActualLevel.x - x;
		float y1 = event.getY() - mActualLevel.y - y;

		float x2 = event.getPointerCount() > 1 ? event.getX(1) - mActualLevel.x - x : 0;
		float y2 = event.getPointerCount() > 1 ? event.getY(1) - mActualLevel.y - y : 0;

		x1 = x1/ scale;
		y1 = y1/ scale;
		
		x2 = x2/ scale;
		y2 = y2/ scale;
		
		return mActualLevel.onTouchEvent(event.getAction(), x1, y1, x2, y2, event.getPointerCount());
		
	}
	
	/**
	 * Releases the level but keeps it, so start() can reload its textures.
	 */
	public void stop(){
		if (mActualLevel != null){
			mActualLevel.release();
			System.gc();
		}		
	}


	private MediaPlayer mMusic;
	private static final int[] MUSIC = { R.raw.music_1, R.raw.music_2, R.raw.music_3 };

	/**
	 * Setting the player to null makes repeat calls do nothing.
	 */
	public void stopMusic() {
		if (mMusic != null) {
			mMusic.stop();
			mMusic.release();
			mMusic = null;
		}
	}
	
	public void start(){
		if (mActualLevel != null){
			mActualLevel.reloadTextures();
		}
		
		playRandomMusic();
	}
	
	public void destroy(){
		mActualLevel.release();
	}

	
	/**
	 * Always reports the click as handled.
	 */
	public boolean doClick(MotionEvent ev) {
		return true;
	}
	
	
	/**
	 * A level is marked done under the key "id,sequence,version" = 1. The next level is the first
	 * entry without that mark that loads; one that fails to load is passed over, unmarked.
	 */
	public void loadNextLevel(){		
		SharedPreferences settings = Game.Instance.getPreferences(Context.MODE_PRIVATE);
		
		// Marks the current level done only once one has been built.
		if (mCurrentLevelId != -1){
			SharedPreferences.Editor editor = settings.edit();
			int[] info = level_info[mCurrentLevelId];
			editor.putInt(info[0] + "," + info[1] + "," + info[2], 1);
			editor.apply();			
		}
		
		int nextIndex = -1;
		for (int i = 0; i < level_info.length; i++) {
			int[] info = level_info[i];
			// loadLevel runs inside the condition, so each unmarked entry is built in turn until
			// one succeeds; if none does, nothing is shown and mActualLevel may be null.
			if (settings.getInt(info[0] + "," + info[1] + "," + info[2], 0) == 0 && loadLevel(i)){
				nextIndex = i;
				break;
			}
			
		}
		
		if (nextIndex != -1) {
			// The reset button is hidden for the level at index 0.
			Game.mPuzzleUI.btnReset.setVisible(mCurrentLevelId != 0);
			
			// With a description, ToolWait shows it with the caption and hides when its button is
			// pressed; otherwise ToolWait is hidden.
			if (mActualLevel.description() != null &&
					mActualLevel.description().length() > 0)
				ToolWait.show(mActualLevel.description(), mActualLevel.getCaption(), 30, new IPressButton() {
					@Override
					public void itemPressed(int item, SButton button) {
						ToolWait.hide();						
					}
				});
			else
				ToolWait.hide();
		}
	}
	
	/**
	 * Returns 0, the first entry, when no entry has this id.
	 */
	public int getLevel(int level_id){
		for (int i = 0; i < level_info.length; i++) {
			if (level_info[i][0] == level_id)
				return i;
		}
		return 0;
	}
	
	/**
	 * Unlike loadLevel, this keeps the stored index and preference, has no retry, calls
	 * loadSudokuExt on dice levels and sets load to true whatever load() returned.
	 */
	public boolean loadLevelExt(int levelIndex){
		if (mActualLevel != null){
			mActualLevel.release();
		}
		
		mActualLevel = readLevel(level_info[levelIndex]);
		
		if (mActualLevel == null){
			return false;
		}else{
			mActualLevel.load();
			if (mActualLevel instanceof DiceSudokuPuzzle)
				((DiceSudokuPuzzle)mActualLevel).loadSudokuExt();
			mActualLevel.load = true;
		}
		
		reLayoutLevel();	
		
		playRandomMusic();
		return true;
	}
	
	/**
	 * Returns false only when readLevel gives null; a failed load() still returns true, either
	 * with a retry pending or, once tries reaches 3, with load left false.
	 */
	public boolean loadLevel(int levelIndex){
		if (mActualLevel != null){
			mActualLevel.release();
		}
		
		mActualLevel = readLevel(level_info[levelIndex]);
		
		if (mActualLevel == null)
			return false;
		
		mCurrentLevelId = levelIndex;
		
		SharedPreferences settings = Game.Instance.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("current_level", mCurrentLevelId);
		// commit() writes the preference at once, before the level loads.
		editor.commit();
		
		// Saving load()'s result in the load flag makes draw and reset skip the level until it
		// loads.
		if (!(mActualLevel.load = mActualLevel.load())){
			// retry a few times after a short delay, on the frame thread (step)
			if (tries<3){
				tries++;
				// The worker thread only sets mRetryLevel after one second; step() then reloads on
				// the frame thread.
				new Thread(new Runnable() {					
					@Override
					public void run() {						
						try {
							Thread.sleep(1000);
							mRetryLevel = levelIndex;
						} catch (InterruptedException e) {							
							e.printStackTrace();
						}						
					}
				}).start();
				return true;
			}
		}
		reLayoutLevel();
		playRandomMusic();
		return true;
	}
	private int tries;
	/**
	 * Volatile because the retry thread writes it and step() reads it.
	 */
	private volatile int mRetryLevel = -1;

	
	public void resetLevel() {
		if (mActualLevel != null)
			if (mActualLevel.load)
				mActualLevel.reset();
	}
	
	
	/**
	 * Plays nothing when sound is off in Settings.
	 */
	public static void play(AngleSound snd){
		if (Settings.USE_SOUND)
			snd.play();
	}
	

	/** Loops one of the music tracks, picked at random, in place of the one playing. */
	private void playRandomMusic() {
		stopMusic();
		if (!Settings.USE_SOUND)
			return;
		// Picks index 0 to 2; MediaPlayer.create returns null if the player cannot be made, and
		// then no music plays.
		mMusic = MediaPlayer.create(Game.Instance, MUSIC[(int) (Math.random() * MUSIC.length)]);
		if (mMusic != null) {
			mMusic.setLooping(true);
			mMusic.start();
		}
	}
	
	@Override
	public void itemPressed(int item, SButton button) {
		
		
	}
	
}
