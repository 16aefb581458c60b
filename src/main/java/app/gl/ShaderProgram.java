/*
 * Links a vertex and a fragment shader into a GL program and wraps uniform setting and drawing for
 * it. The constructor never throws. If a shader handle is 0, or creation, linking or validation
 * fails, it logs and reports the problem, and any program already created is deleted with handle
 * reset to 0. checkError reads the GL error flag after calls, and draw issues one four-vertex
 * triangle strip and then flushes.
 */
package app.gl;

import android.graphics.Color;
import android.opengl.GLES30;
import android.util.Log;

import static android.opengl.GLES30.*;

public class ShaderProgram {
    public int handle;
    public boolean errored;

    public ShaderProgram(VertexShader vertexShader, FragmentShader fragmentShader) {
        Log.d("Program", "initializing");
        Exception err;
        int vs;
        int fs;
        // Because of short-circuiting, fs is assigned only when the vertex shader is valid, but it
        // is read only in the else branch, where both checks passed.
        if ((vs = vertexShader.handle) == GLES30.GL_FALSE || (fs = fragmentShader.handle) == GLES30.GL_FALSE) {
            Log.e("Program", "Invalid shader");
            reporting.ErrorReporter.report(err = new Exception("Program: Invalid shader"));
        } else {
            this.handle = glCreateProgram();
            if (this.handle != GLES30.GL_FALSE) {
                glAttachShader(this.handle, vs);
                glAttachShader(this.handle, fs);
                glLinkProgram(this.handle);

                String msg;
                int[] status = new int[1];
                glGetProgramiv(this.handle, GLES30.GL_LINK_STATUS, status, 0);
                if (status[0] == GLES30.GL_FALSE) {
                    Log.e("Program", msg = "Could not link shader program: " + glGetProgramInfoLog(this.handle));
                    reporting.ErrorReporter.report(err = new Exception("Program: " + msg));
                } else {
                    glValidateProgram(this.handle);
                    glGetProgramiv(this.handle, GLES30.GL_VALIDATE_STATUS, status, 0);
                    if (status[0] != GLES30.GL_FALSE) {
                        Log.d("Program", "Shader program is built OK");
                        // Success returns early, so the deletion below runs only after a link or
                        // validation failure.
                        return;
                    } else {
                        Log.e("Program", msg = "Shader program " + this.handle + " validation error: " + glGetProgramInfoLog(this.handle));
                        reporting.ErrorReporter.report(err = new Exception("Program: " + msg));
                    }
                }

                if (this.handle == GLES30.GL_FALSE) return;
                glDeleteProgram(this.handle);
                this.handle = GLES30.GL_FALSE;
            } else {
                Log.e("Program", "Could not create shader");
                reporting.ErrorReporter.report(err = new Exception("Program: Could not create shader"));
            }
        }
    }

    // Only the first GL error of this program is reported, later ones are just logged
    public final void checkError(String msg) {
        int err;
        if ((err = glGetError()) != GL_NO_ERROR) {
            String message = msg + " failed, program " + this.handle + ", error: " + err;
            if (this.errored) {
                Log.e("Program", message);
            } else {
                Log.e("Program", message);
                reporting.ErrorReporter.report(new Exception("Program: " + message));
                this.errored = true;
            }
        }
    }

    /**
     * GL returns -1 for a name that is not an active uniform, and glUniform calls at location -1
     * are ignored.
     */
    public final int getUniformLocation(String name) {
        return glGetUniformLocation(this.handle, name);
    }

    public final float[] setHsvUniform(String name, int rgb) {
        float[] hsv = new float[3];
        Color.colorToHSV(rgb, hsv);
        // colorToHSV gives hue in degrees from 0 to 360, so hue is divided by 360 to match
        // saturation and value in 0..1; pure red gives (0, 1, 1). The returned array keeps hue in
        // degrees.
        glUniform3f(this.getUniformLocation(name), hsv[0] / 360f, hsv[1], hsv[2]);
        return hsv;
    }

    public final void setColorUniform(String name, int rgb) {
        // Each channel is scaled from 0..255 to 0..1 and alpha is dropped; 0x80FF00 gives about
        // (0.502, 1, 0).
        glUniform3f(this.getUniformLocation(name),
                Color.red(rgb) / 255f,
                Color.green(rgb) / 255f,
                Color.blue(rgb) / 255f);
    }

    public final void draw() {
        // Four vertices as a triangle strip form two triangles, making one quad from the current
        // attributes.
        glDrawArrays(GL_TRIANGLE_STRIP, 0, 4);
        this.checkError("glDrawArrays");
        glFlush();
        this.checkError("glFlush");
    }
}
