/*
 * Records video on its own looper thread, which owns the codec, the muxer and an EGL context.
 * startRecording starts that thread, waits until its handler exists, then queues the start message
 * with the config. setTextureId and frameAvailable queue messages only while the thread is ready,
 * and callers send stop, shared-context and quit messages straight through handler. Each frame
 * message draws the shared texture onto the codec's input surface and moves any finished output
 * into the muxer. readyFence guards ready and running, which let a new recording wait out the
 * thread of the previous one; all other state is touched on the encoder thread only.
 */
package com.cyroza.nightcam.video;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES30;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * H.264 video encoder on its own thread. It draws a texture of the GL thread, through a context
 * shared with the GL thread's, into the encoder's input surface and muxes the stream into an MP4
 * file. Kept in a view model, so a recording outlives the GL surface: message 4 hands over the
 * new surface's context.
 */
public final class VideoEncoder implements Runnable {

    /**
     * onSavedFile is posted to the main thread after a clean stop, while onError is called
     * directly on the encoder thread from fail.
     */
    public interface Listener {
        void onSavedFile(File file);

        void onError();
    }

    /**
     * Settings of one recording, read on the encoder thread when the start message arrives. The
     * texture ids sent later are valid on that thread only because its context shares objects with
     * sharedEglContext.
     */
    public static final class EncoderConfig {
        final File outputFile;
        final Listener listener;
        final int width;
        final int height;
        final int bitrate;
        /**
         * Given to the muxer as its rotation hint. The muxer accepts only 0, 90, 180 or 270 and
         * throws on any other value, which ends in fail.
         */
        final int orientation;
        final EGLContext sharedEglContext;

        public EncoderConfig(File outputFile, Listener listener, int width, int height, int bitrate,
                             int orientation, EGLContext sharedEglContext) {
            this.outputFile = outputFile;
            this.listener = listener;
            this.width = width;
            this.height = height;
            this.bitrate = bitrate;
            this.orientation = orientation;
            this.sharedEglContext = sharedEglContext;
        }
    }

    private static final String TAG = "VideoEncoder";
    // Messages: 0 start, 1 stop, 2 frame, 3 texture id, 4 new shared EGL context, 5 quit.
    private static final int MSG_START = 0;
    /**
     * Public so callers can send stop, shared-context and quit messages themselves. Stop ends the
     * file but keeps the thread alive; only quit ends the thread and lets the next startRecording
     * go ahead.
     */
    public static final int MSG_STOP = 1;
    private static final int MSG_FRAME = 2;
    private static final int MSG_TEXTURE = 3;
    public static final int MSG_SHARED_CONTEXT = 4;
    public static final int MSG_QUIT = 5;
    /**
     * EGL attribute that asks for a config whose surfaces can feed a video encoder.
     */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    /**
     * Passes positions straight through, so the quad's corners land on the surface's corners
     * without any matrix.
     */
    private static final String VERTEX_SHADER =
            "attribute vec2 vPosition;\n" +
            "attribute vec2 vTexCoord;\n" +
            "varying vec2 texCoord;\n" +
            "void main() {\n" +
            "    texCoord = vTexCoord;\n" +
            "    gl_Position = vec4(vPosition, 0.0, 1.0);\n" +
            "}\n";
    /**
     * Alpha is forced to 1, so the encoded frame is opaque whatever alpha the source texture
     * holds.
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "uniform sampler2D sTexture;\n" +
            "varying vec2 texCoord;\n" +
            "void main() {\n" +
            "    gl_FragColor = vec4(texture2D(sTexture, texCoord).rgb, 1.0);\n" +
            "}\n";
    // A full-frame strip: x, y, s, t per vertex.
    private static final float[] QUAD = {
            -1f, -1f, 0f, 0f,
            1f, -1f, 1f, 0f,
            -1f, 1f, 0f, 1f,
            1f, 1f, 1f, 1f};

    /**
     * Written under readyFence by the encoder thread. It is null before the first start and again
     * after the thread quits.
     */
    public volatile Handler handler;

    /**
     * Lock and wait/notify monitor for ready and running.
     */
    private final Object readyFence = new Object();
    /**
     * ready means the thread's handler exists and its looper is about to run. running means a
     * thread was started and has not yet left its loop.
     */
    private boolean ready;
    private boolean running;

    // Touched on the encoder thread only.
    private EncoderConfig config;
    /**
     * Set by the texture message and 0 until then, so frames before it bind texture 0.
     */
    private int textureId;
    private MediaCodec codec;
    private Surface inputSurface;
    private MediaMuxer muxer;
    /**
     * Stays -1 until the codec reports its output format, and drain writes no samples while it is
     * negative.
     */
    private int track = -1;
    /**
     * Reused for every dequeued output buffer, so its contents hold only until the next dequeue.
     */
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    private EGLDisplay eglDisplay;
    private EGLConfig eglConfig;
    private EGLContext eglContext;
    private EGLSurface eglSurface;
    private int program;
    /**
     * Direct and in native byte order, as glVertexAttribPointer needs for client-side arrays. The
     * put leaves the position at the end, so frame resets it before each use.
     */
    private final FloatBuffer quad = ByteBuffer.allocateDirect(QUAD.length * 4)
            .order(ByteOrder.nativeOrder()).asFloatBuffer().put(QUAD);

    /** Starts the encoder thread and the recording, once the thread of a stopped recording has ended. */
    public void startRecording(EncoderConfig config) {
        // Waits out a thread still looping from an earlier recording, then starts a new thread. It
        // then waits until run has created the handler, so handler is set when the start message
        // goes out.
        synchronized (readyFence) {
            while (running) {
                try {
                    readyFence.wait();
                } catch (InterruptedException ignored) {
                }
            }
            running = true;
            new Thread(this, TAG).start();
            while (!ready) {
                try {
                    readyFence.wait();
                } catch (InterruptedException ignored) {
                }
            }
        }
        // Sent outside the lock. The handler runs messages in order, so start is handled before
        // any frame message queued after it.
        handler.sendMessage(handler.obtainMessage(MSG_START, config));
    }

    /**
     * True from startRecording until the thread leaves its loop on the quit message, so it stays
     * true after a stop until quit is handled.
     */
    public boolean isRecording() {
        synchronized (readyFence) {
            return running;
        }
    }

    public void setTextureId(int id) {
        send(MSG_TEXTURE, id, 0);
    }

    /**
     * Splits the 64-bit timestamp over two int arguments. For 6442450944 ns (0x180000000), arg1 is
     * 1 and arg2 is the int with only its top bit set, -2147483648; handleMessage joins them
     * again.
     */
    public void frameAvailable(long timestampNs) {
        send(MSG_FRAME, (int) (timestampNs >> 32), (int) timestampNs);
    }

    // Frames come on every draw; they are dropped while no encoder thread runs.
    private void send(int what, int arg1, int arg2) {
        Handler handler;
        synchronized (readyFence) {
            // Reading handler under the same lock as ready means a thread whose run has already
            // cleared ready is not posted to.
            if (!ready) return;
            handler = this.handler;
        }
        handler.sendMessage(handler.obtainMessage(what, arg1, arg2));
    }

    @Override
    public void run() {
        // The looper must exist before a Handler can be built on it.
        Looper.prepare();
        synchronized (readyFence) {
            handler = new Handler(Looper.myLooper(), this::handleMessage);
            ready = true;
            // Wakes startRecording, which does not send the start message until ready is true.
            readyFence.notify();
        }
        // Blocks here, handling messages, until the quit message stops the looper.
        Looper.loop();
        synchronized (readyFence) {
            // Clearing running and notifying every waiter lets a startRecording that is blocked
            // behind this recording go ahead.
            ready = running = false;
            handler = null;
            readyFence.notifyAll();
        }
    }

    private boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_START:
                start((EncoderConfig) msg.obj);
                break;
            case MSG_STOP:
                stop();
                break;
            case MSG_FRAME:
                // Masking the low half keeps its sign from spreading into the high half. With arg1
                // 1 and arg2 -2147483648, this gives 0x180000000 again.
                frame(((long) msg.arg1 << 32) | (msg.arg2 & 0xffffffffL));
                break;
            case MSG_TEXTURE:
                // Only stored here; the next frame binds it.
                textureId = msg.arg1;
                break;
            case MSG_SHARED_CONTEXT:
                updateSharedContext((EGLContext) msg.obj);
                break;
            case MSG_QUIT:
                Looper.myLooper().quit();
                break;
        }
        // Returning true marks every message as handled, unknown codes included.
        return true;
    }

    private void start(EncoderConfig config) {
        this.config = config;
        try {
            // An AVC encoder fed from a surface rather than from byte buffers. It uses the
            // config's size and bitrate, a frame rate of 30 and a key frame every second.
            MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, config.width, config.height);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            format.setInteger(MediaFormat.KEY_BIT_RATE, config.bitrate);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            inputSurface = codec.createInputSurface();
            // The input surface has to be created after configure and before start.
            codec.start();
            muxer = new MediaMuxer(config.outputFile.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            muxer.setOrientationHint(config.orientation);
            // The track is added later, when drain sees the output format, because the muxer can
            // start only once the codec reports that format.
            track = -1;

            // This thread's own EGL display connection. Its config must be recordable so a window
            // surface can wrap the codec's input.
            eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            int[] version = new int[2];
            // The version array receives the major number at index 0 and the minor number at index
            // 1.
            if (!EGL14.eglInitialize(eglDisplay, version, 0, version, 1)) {
                throw new RuntimeException("eglInitialize failed");
            }
            int[] attributes = {
                    EGL14.EGL_RED_SIZE, 8,
                    EGL14.EGL_GREEN_SIZE, 8,
                    EGL14.EGL_BLUE_SIZE, 8,
                    EGL14.EGL_RENDERABLE_TYPE, EGLExt.EGL_OPENGL_ES3_BIT_KHR,
                    EGL_RECORDABLE_ANDROID, 1,
                    EGL14.EGL_NONE};
            EGLConfig[] configs = new EGLConfig[1];
            int[] count = new int[1];
            // Asks for one config. A true result with count 0 still means that none matched.
            if (!EGL14.eglChooseConfig(eglDisplay, attributes, 0, configs, 0, 1, count, 0) || count[0] == 0) {
                throw new RuntimeException("No recordable EGL config");
            }
            eglConfig = configs[0];
            // Any failure from the codec setup to here goes to fail, which frees what was made so
            // far and reports an error.
            createContext(config.sharedEglContext);
        } catch (Exception e) {
            fail(e);
        }
    }

    /**
     * Shares objects with sharedEglContext, so a texture id sent from the other thread names the
     * same texture here. The window surface wraps the codec's input surface, and making it current
     * points all later GL calls on this thread at it.
     */
    private void createContext(EGLContext sharedEglContext) {
        eglContext = EGL14.eglCreateContext(eglDisplay, eglConfig, sharedEglContext,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 3, EGL14.EGL_NONE}, 0);
        if (eglContext == null || eglContext.equals(EGL14.EGL_NO_CONTEXT)) {
            throw new RuntimeException("eglCreateContext failed: " + EGL14.eglGetError());
        }
        eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, eglConfig, inputSurface,
                new int[]{EGL14.EGL_NONE}, 0);
        if (eglSurface == null || eglSurface.equals(EGL14.EGL_NO_SURFACE)) {
            throw new RuntimeException("eglCreateWindowSurface failed: " + EGL14.eglGetError());
        }
        if (!EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
            throw new RuntimeException("eglMakeCurrent failed: " + EGL14.eglGetError());
        }
        // Programs belong to the share group, so each new context builds its own.
        program = createProgram();
    }

    /**
     * Does nothing when no recording is open. The old surface and context are destroyed before new
     * ones are made over the same input surface, so the codec and muxer keep running and the file
     * goes on.
     */
    private void updateSharedContext(EGLContext sharedEglContext) {
        if (codec == null) return;
        try {
            releaseContext();
            createContext(sharedEglContext);
        } catch (Exception e) {
            fail(e);
        }
    }

    /**
     * Frames that arrive before start, or after a stop or a failure, find codec null and are
     * dropped.
     */
    private void frame(long timestampNs) {
        if (codec == null) return;
        try {
            // Output already produced goes to the muxer first, so the codec's output queue does
            // not fill while new frames go in. Without end of stream, the drain returns on the
            // first empty poll.
            drain(false);
            GLES30.glViewport(0, 0, config.width, config.height);
            GLES30.glUseProgram(program);
            GLES30.glActiveTexture(GLES30.GL_TEXTURE0);
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textureId);
            // A stride of 16 bytes is one vertex of four floats. Position 0 feeds x and y to
            // attribute 0 and position 2 feeds s and t to attribute 1, matching the locations
            // bound in createProgram.
            GLES30.glVertexAttribPointer(0, 2, GLES30.GL_FLOAT, false, 16, ((Buffer) quad).position(0));
            GLES30.glVertexAttribPointer(1, 2, GLES30.GL_FLOAT, false, 16, ((Buffer) quad).position(2));
            GLES30.glEnableVertexAttribArray(0);
            GLES30.glEnableVertexAttribArray(1);
            GLES30.glDrawArrays(GLES30.GL_TRIANGLE_STRIP, 0, 4);
            // Stamps the frame with the caller's timestamp, which the codec and muxer use as its
            // presentation time. The swap then hands the frame to the codec.
            EGLExt.eglPresentationTimeANDROID(eglDisplay, eglSurface, timestampNs);
            if (!EGL14.eglSwapBuffers(eglDisplay, eglSurface)) {
                throw new RuntimeException("eglSwapBuffers failed: " + EGL14.eglGetError());
            }
        } catch (Exception e) {
            fail(e);
        }
    }

    /**
     * Runs only with an open recording. The end-of-stream drain flushes the last frames before the
     * codec and muxer are stopped and everything is released.
     */
    private void stop() {
        if (codec == null) return;
        try {
            drain(true);
            codec.stop();
            muxer.stop();
            release();
            // Read before posting, so the callback holds these values even if a later start
            // replaces config.
            final File file = config.outputFile;
            final Listener listener = config.listener;
            // The listener shows the file in a view, so it hears of it on the main thread.
            new Handler(Looper.getMainLooper()).post(() -> listener.onSavedFile(file));
        } catch (Exception e) {
            fail(e);
        }
    }

    // Moves the encoded output into the muxer; at the end of the stream it waits for the last
    // buffer, giving up after a second without output.
    private void drain(boolean endOfStream) {
        // End of stream is signalled through the codec because input comes from a surface, not
        // from queued buffers.
        if (endOfStream) {
            codec.signalEndOfInputStream();
        }
        int idle = 0;
        while (true) {
            // Waits up to 10000 µs (10 ms) for each buffer. At end of stream, 100 empty polls in a
            // row, about one second, end the wait.
            int index = codec.dequeueOutputBuffer(bufferInfo, 10000);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream || ++idle >= 100) break;
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The muxer starts here, once its only track is known, and no sample may be
                // written before this.
                track = muxer.addTrack(codec.getOutputFormat());
                muxer.start();
            } else if (index >= 0) {
                // Any buffer restarts the one-second count.
                idle = 0;
                ByteBuffer data = codec.getOutputBuffer(index);
                // The codec config went to the muxer with the format.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && bufferInfo.size > 0 && track >= 0) {
                    ((Buffer) data).position(bufferInfo.offset);
                    ((Buffer) data).limit(bufferInfo.offset + bufferInfo.size);
                    muxer.writeSampleData(track, data, bufferInfo);
                }
                // Returned without rendering, since the muxer has already taken the data.
                codec.releaseOutputBuffer(index, false);
                // The last buffer carries the end-of-stream flag, which ends the drain at once.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) break;
            }
        }
    }

    /**
     * Logs and reports the error, frees everything, then tells the listener on the encoder thread.
     * codec is null afterwards, so later frame and stop messages do nothing; the thread itself
     * runs on until quit.
     */
    private void fail(Exception e) {
        Log.e(TAG, "Encoding failed: " + e);
        reporting.ErrorReporter.report(e);
        release();
        config.listener.onError();
    }

    // Each step runs even when an earlier one throws, so a failed recording frees everything.
    private void release() {
        // Each member is nulled after its release, so a second call to release skips it.
        if (codec != null) {
            try {
                codec.release();
            } catch (Exception e) {
                Log.w(TAG, "Codec release failed: " + e);
            }
            codec = null;
        }
        if (muxer != null) {
            try {
                muxer.release();
            } catch (Exception e) {
                Log.w(TAG, "Muxer release failed: " + e);
            }
            muxer = null;
        }
        // The context is unbound and destroyed before this thread's EGL state is released and the
        // display terminated.
        if (eglDisplay != null) {
            releaseContext();
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(eglDisplay);
            eglDisplay = null;
        }
        // The input surface is released last, after the EGL window surface that wrapped it has
        // been destroyed.
        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
    }

    private void releaseContext() {
        // Unbinds first, so the surface and context are no longer current on this thread when they
        // are destroyed.
        EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        if (eglSurface != null) {
            EGL14.eglDestroySurface(eglDisplay, eglSurface);
            eglSurface = null;
        }
        if (eglContext != null) {
            EGL14.eglDestroyContext(eglDisplay, eglContext);
            eglContext = null;
        }
    }

    /**
     * Attribute locations 0 and 1 are bound before linking, because bindings take effect only at
     * link. They must match the indices frame passes to glVertexAttribPointer.
     */
    private static int createProgram() {
        int vertexShader = compileShader(GLES30.GL_VERTEX_SHADER, VERTEX_SHADER);
        int fragmentShader = compileShader(GLES30.GL_FRAGMENT_SHADER, FRAGMENT_SHADER);
        int program = GLES30.glCreateProgram();
        GLES30.glAttachShader(program, vertexShader);
        GLES30.glAttachShader(program, fragmentShader);
        GLES30.glBindAttribLocation(program, 0, "vPosition");
        GLES30.glBindAttribLocation(program, 1, "vTexCoord");
        GLES30.glLinkProgram(program);
        // Deleting attached shaders only flags them, and they are freed together with the program.
        GLES30.glDeleteShader(vertexShader);
        GLES30.glDeleteShader(fragmentShader);
        int[] status = new int[1];
        GLES30.glGetProgramiv(program, GLES30.GL_LINK_STATUS, status, 0);
        // A zero program or a failed link throws, and the exception reaches fail through the catch
        // in start or updateSharedContext.
        if (program == 0 || status[0] == 0) {
            throw new RuntimeException("Encoder program link failed: " + GLES30.glGetProgramInfoLog(program));
        }
        GLES30.glUseProgram(program);
        // The sampler reads texture unit 0, the unit that frame activates before binding the
        // texture.
        GLES30.glUniform1i(GLES30.glGetUniformLocation(program, "sTexture"), 0);
        return program;
    }

    /**
     * Returns the shader id; a failed compile throws with the compiler's log.
     */
    private static int compileShader(int type, String source) {
        int shader = GLES30.glCreateShader(type);
        GLES30.glShaderSource(shader, source);
        GLES30.glCompileShader(shader);
        int[] status = new int[1];
        GLES30.glGetShaderiv(shader, GLES30.GL_COMPILE_STATUS, status, 0);
        if (shader == 0 || status[0] == 0) {
            throw new RuntimeException("Encoder shader compile failed: " + GLES30.glGetShaderInfoLog(shader));
        }
        return shader;
    }
}
