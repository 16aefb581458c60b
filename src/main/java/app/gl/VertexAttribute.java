/*
 * Looks up a named attribute in a program, enables its array and copies the given floats into a
 * native-order direct buffer that GL reads from.
 */
package app.gl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import static android.opengl.GLES30.*;

public final class VertexAttribute {
    public int location;
    public FloatBuffer buffer;

    public VertexAttribute(ShaderProgram program, String name, float[] vertices) {
        this.location = glGetAttribLocation(program.handle, name);
        glEnableVertexAttribArray(this.location);
        // Each float takes 32 bits, which is 4 bytes.
        this.buffer = ByteBuffer.allocateDirect(vertices.length * 32 / 8)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        this.buffer.put(vertices).position(0);
    }
}
