/*
 * Renderer for a GLSurfaceView that sets up depth testing and a 45-degree perspective projection.
 * It clears the colour and depth buffers each frame and moves the model-view origin, but draws
 * nothing.
 */
package com.obnevo.sudoku;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLRenderer implements GLSurfaceView.Renderer {

	private Context context;
   
    public GLRenderer(Context c) {
            context = c;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
            gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
            gl.glLoadIdentity();
            gl.glTranslatef(0, 0, -5);
            // The two translations combine to a single offset of (1, 1, -6).
            gl.glTranslatef(1f, 1f, -1f);
    }

    @Override
    public void onSurfaceChanged(GL10 g, int width, int height) {
            Log.v( "Tutorial" , "onSurfaceChanged Triggered" );
            // Keeps the aspect-ratio division below from dividing by zero.
            if(height == 0) { //Prevent A Divide By Zero By
                    height = 1; //Making Height Equal One
            }
            
            g.glViewport(0, 0, width, height);
            g.glMatrixMode(GL10.GL_PROJECTION);
            g.glLoadIdentity();
            // Aspect ratio width/height, visible depth from 0.1 to 100 units.
            GLU.gluPerspective(g, 45.0f, (float)width / height, 0.1f, 100.0f);
            g.glMatrixMode(GL10.GL_MODELVIEW);
            g.glLoadIdentity();
    }

    @Override
    public void onSurfaceCreated(GL10 g, EGLConfig config) {
            
            Log.v("Tutorial", "onSurfaceCreated Triggered");
            g.glEnable(GL10.GL_TEXTURE_2D);     //Enable Texture Mapping
            g.glShadeModel(GL10.GL_SMOOTH);     //Enable Smooth Shading
            g.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);     //Black Background
            g.glClearDepthf(1.0f);     //Depth Buffer Setup
            g.glEnable(GL10.GL_DEPTH_TEST);     //Enables Depth Testing
            g.glDepthFunc(GL10.GL_LEQUAL);     //The Type Of Depth Testing To Do
            //Really Nice Perspective Calculations
            g.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
    }
}
