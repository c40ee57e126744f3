package com.obnevo.sudoku;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Untextured fills and lines from vertex arrays. Coordinates go to GL unchanged.
 */
public class Draw {
    private float[] vertices;
	 private FloatBuffer vertexBuffer;  // buffer holding the vertices
    public Draw(float x, float y, float w, float h)
    {
    	// Triangle-strip order: (x,y+h), (x,y), (x+w,y+h), (x+w,y) make two triangles that cover
    	// the rectangle.
    	vertices = new float[] {
                x,  y + h,  0.0f,
                x, y,  0.0f,
                x + w, y + h, 0.0f,
                x + w, y, 0.0f 
    	};
    	 // 4 bytes per float. The buffer is direct and in native order because GL reads it outside
    	 // the Java heap.
    	 ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4); 
		    vbb.order(ByteOrder.nativeOrder()); // use the device hardware's native byte order
         vertexBuffer = vbb.asFloatBuffer();  // create a floating point buffer from the ByteBuffer
		    vertexBuffer.put(vertices);    // add the coordinates to the FloatBuffer
		    ((Buffer) vertexBuffer).position(0);            // set the buffer to read the first coordinate
    }
    
    public void draw(GL10 gl) {
        // Texturing and the texcoord array are turned off for a plain colour, then turned back on
        // at the end because other drawing expects them enabled.
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        // Fixed half-transparent green, whatever the caller wants.
        gl.glColor4f(0.0f,1.0f, 0.0f, 0.5f);
        
        // Point to our vertex buffer
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, vertices.length / 3);
        // Disable the client state before leaving
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glEnable(GL10.GL_TEXTURE_2D);
    }
	/**
	 * Takes two opposite corners, not a size. Unlike draw, it leaves texturing as it is, so a
	 * bound texture may apply to the fill.
	 */
	public static void square(GL10 gl, float x, float y, float x1, float y1, float r, float g, float b, float a)
	{
		float[] vertices = new float[] {
                x,  y1,  0.0f,
                x, y,  0.0f,
                x1, y1, 0.0f,
                x1, y, 0.0f 
    	};
		 ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4); 
		    vbb.order(ByteOrder.nativeOrder()); // use the device hardware's native byte order
        FloatBuffer vertexBuffer = vbb.asFloatBuffer();  // create a floating point buffer from the ByteBuffer
		    vertexBuffer.put(vertices);    // add the coordinates to the FloatBuffer
		    ((Buffer) vertexBuffer).position(0);            // set the buffer to read the first coordinate
	        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
	        gl.glColor4f(r,g, b, a);
	        
	        // Point to our vertex buffer
	        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
	        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
	        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	        
	        ((Buffer) vertexBuffer).clear();
	}
	public static void drawLine(GL10 gl, float x1, float y1, float x2, float y2, float r, float g, float b, float a)
	{
		// Two 2D points, so the vertex size is 2, not 3.
		float[] vertices = new float[] {
                x1,  y1,  
                x2, y2
    	};
		 ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4); 
		    vbb.order(ByteOrder.nativeOrder()); // use the device hardware's native byte order
      FloatBuffer vertexBuffer = vbb.asFloatBuffer();  // create a floating point buffer from the ByteBuffer
		    vertexBuffer.put(vertices);    // add the coordinates to the FloatBuffer
		    ((Buffer) vertexBuffer).position(0);            // set the buffer to read the first coordinate
        gl.glDisable(GL10.GL_TEXTURE_2D);
       gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
       gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
       gl.glColor4f(r,g, b, a);
      
       // Point to our vertex buffer
       gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
       gl.glDrawArrays(GL10.GL_LINES, 0, 2);
       // Disable the client state before leaving
       gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
       gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
       gl.glEnable(GL10.GL_TEXTURE_2D);
	}
}
