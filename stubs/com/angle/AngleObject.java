// Stand-in for the com.angle engine, which can't be had: only the members this game calls.
package com.angle;

import javax.microedition.khronos.opengles.GL10;

/**
 * A node of the tree that the surface view steps and draws. The child array is replaced, never
 * changed in place, so children may be added and removed while the tree is walked.
 */
public class AngleObject {
	public AngleObject[] mChilds = new AngleObject[0];
	public AngleObject mParent;
	public AngleObject modal;
	public boolean doDraw;
	public boolean mDie;

	public AngleObject addObject(AngleObject object) {
		if (indexOf(object) >= 0)
			return object;
		AngleObject[] childs = java.util.Arrays.copyOf(mChilds, mChilds.length + 1);
		childs[mChilds.length] = object;
		mChilds = childs;
		object.mParent = this;
		object.mDie = false;
		object.added();
		return object;
	}

	public void removeObject(AngleObject object) {
		int index = indexOf(object);
		if (index < 0)
			return;
		AngleObject[] childs = new AngleObject[mChilds.length - 1];
		System.arraycopy(mChilds, 0, childs, 0, index);
		System.arraycopy(mChilds, index + 1, childs, index, childs.length - index);
		mChilds = childs;
		object.mParent = null;
		object.mDie = true;
		object.onDie();
	}

	private int indexOf(AngleObject object) {
		for (int i = 0; i < mChilds.length; i++)
			if (mChilds[i] == object)
				return i;
		return -1;
	}

	public AngleObject getParent() {
		return mParent;
	}

	public void added() {
		for (AngleObject child : mChilds)
			child.added();
	}

	public void onDie() {
		for (AngleObject child : mChilds)
			child.onDie();
	}

	public void step(float secondsElapsed) {
		for (AngleObject child : mChilds)
			child.step(secondsElapsed);
	}

	public void draw(GL10 gl) {
		for (AngleObject child : mChilds)
			child.draw(gl);
	}

	public void surfaceChanged() {
		for (AngleObject child : mChilds)
			child.surfaceChanged();
	}

	public boolean hasDraw() {
		if (doDraw)
			return true;
		for (AngleObject child : mChilds)
			if (child.hasDraw())
				return true;
		return false;
	}
}
