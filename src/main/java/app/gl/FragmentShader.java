/*
 * Compiles a fragment shader from a raw resource, relying on Shader for all loading and error
 * handling.
 */
package app.gl;

import android.content.Context;

import static android.opengl.GLES30.GL_FRAGMENT_SHADER;

public final class FragmentShader extends Shader {
    public FragmentShader(Context context, int resourceId) {
        super(context, resourceId, GL_FRAGMENT_SHADER);
    }
}
