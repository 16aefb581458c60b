/*
 * Compiles a vertex shader from a raw resource through the shared Shader logic.
 */
package app.gl;

import android.content.Context;

import static android.opengl.GLES30.GL_VERTEX_SHADER;

public final class VertexShader extends Shader {
    public VertexShader(Context context, int resourceId) {
        super(context, resourceId, GL_VERTEX_SHADER);
    }
}
