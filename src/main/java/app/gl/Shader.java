/*
 * Creates a GL shader of a given type, reads its source from a raw resource as UTF-8, compiles it
 * and keeps the handle. Failures are logged and reported rather than thrown, so callers must check
 * handle, which is 0 when creation fails or compilation fails. close deletes the shader once and
 * zeroes the handle, so repeated calls are harmless.
 */
package app.gl;

import android.content.Context;
import android.opengl.GLES30;
import android.util.Log;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

import kotlin.text.Charsets;

import static android.opengl.GLES30.*;

public class Shader implements Closeable {
    public static final Companion companion = new Companion();
    public int handle;

    public Shader(Context context, int resourceId, int type) {
        Log.d("Shader", "initializing");
        this.handle = glCreateShader(type);
        Exception err;
        if (this.handle != GLES30.GL_FALSE) {
            String code;
            try (InputStream input = context.getResources().openRawResource(resourceId)) {
                // The whole source is read in a single call into a buffer sized by available().
                byte[] bytes = new byte[input.available()];
                input.read(bytes);
                code = new String(bytes, Charsets.UTF_8);
            } catch (IOException ex) {
                String msg;
                Log.e("Shader", msg = "raw resource " + resourceId + " load failed: " + ex);
                reporting.ErrorReporter.report(err = new Exception("Shader: " + msg));
                // After a read failure, compilation still goes ahead with an empty source string.
                code = "";
            }

            glShaderSource(this.handle, code);
            glCompileShader(this.handle);

            int[] status = new int[1];
            glGetShaderiv(this.handle, GL_COMPILE_STATUS, status, 0);
            if (status[0] == GLES30.GL_FALSE) {
                String msg;
                Log.e("Shader", msg = "Could not compile shader: " + glGetShaderInfoLog(this.handle));
                reporting.ErrorReporter.report(err = new Exception("Shader: " + msg));
                // A failed compile deletes the shader and sets handle to 0, which ShaderProgram
                // then rejects as an invalid shader.
                this.close();
            }
        } else {
            Log.e("Shader", "Could not create shader");
            reporting.ErrorReporter.report(err = new Exception("Shader: Could not create shader"));
        }
    }

    @Override
    final public void close() {
        if (this.handle == 0) return;
        Log.d("Shader", "deleting");
        glDeleteShader(this.handle);
        this.handle = 0;
    }

    public static final class Companion {
    }
}
