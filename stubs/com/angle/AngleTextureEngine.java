// Stand-in for the com.angle engine, which can't be had: only the members this game calls.
package com.angle;

import android.content.Context;

/** Makes textures; each is uploaded to GL the first time it is linked. */
public class AngleTextureEngine {
	final Context mContext;

	AngleTextureEngine(Context context) {
		mContext = context;
	}

	public AngleTexture createTextureFromResourceId(int resourceId) {
		return new AngleTexture(this, resourceId);
	}

	/** The texture is unlinked; linking it again uploads it anew. */
	public void deleteTexture(AngleTexture texture) {
		if (texture != null)
			texture.mHWTextureID = -1;
	}
}
