/*
 * Adds two 2-component float attributes, vPosition and vTexCoord, to a linked program. useProgram
 * makes the program current and points both attributes at their client-side buffers. setTexCoords
 * rewrites the coordinates in place, and the change takes effect at the next useProgram.
 */
package app.gl;

import android.opengl.GLES30;

public final class TexturedProgram extends ShaderProgram {
    public final VertexAttribute positionAttribute;
    public final VertexAttribute texCoordAttribute;

    public TexturedProgram(VertexShader vertexShader, FragmentShader fragmentShader, final float[] position, final float[] texCoord) {
        super(vertexShader, fragmentShader);
        this.positionAttribute = new VertexAttribute(this, "vPosition", position);
        this.texCoordAttribute = new VertexAttribute(this, "vTexCoord", texCoord);
    }

    public final void setTexCoords(float[] texCoord) {
        this.texCoordAttribute.buffer.position(0);
        // The buffer's capacity was fixed at construction, so a longer array overflows. The
        // position is rewound so GL reads from the start.
        this.texCoordAttribute.buffer.put(texCoord).position(0);
    }

    public void useProgram() {
        GLES30.glUseProgram(this.handle);
        this.checkError("glUseProgram");
        // A stride of 8 bytes is two 4-byte floats, so each vertex is a consecutive x, y pair.
        GLES30.glVertexAttribPointer(this.positionAttribute.location, 2, GLES30.GL_FLOAT, false, 8, this.positionAttribute.buffer);
        GLES30.glVertexAttribPointer(this.texCoordAttribute.location, 2, GLES30.GL_FLOAT, false, 8, this.texCoordAttribute.buffer);
        this.checkError("AttributeArray.set");
    }
}
