/*
 * Turns the camera's I420 frames into a GLSurfaceView picture and into JPEG files. SetYUV copies
 * each frame under mFrameLock. onDrawFrame uploads the three planes from that copy on the GL
 * thread, and getBitmap converts the same copy for imageShort, saveImg and bursts. imageShortNum
 * arms a burst that SetYUV counts down, one file per arriving frame. AddCenterOffset, AddScale and
 * setScale keep the zoomed picture covering the view.
 */
package com.prinero.auvilink.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Environment;

import com.prinero.auvilink.event.MyEvent;
import com.prinero.auvilink.mainapp.Constants;
import com.prinero.auvilink.utils.DateUtil;
import com.prinero.auvilink.utils.FilePath;
import com.prinero.auvilink.utils.SDcardUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer of OpenGLDrawer. The newest YUV 4:2:0 (I420) frame is drawn as three GLES 2.0
 * luminance textures turned into RGB by the fragment shader, scaled and moved by the pan and zoom
 * state. Photos are made from the same frame, converted in Java, so they need no GL.
 */
public class OpenGLRender implements GLSurfaceView.Renderer {
    /**
     * Scale and offset move the quad in clip space while texture coordinates pass through
     * unchanged, so zoom changes the picture's size on screen, not which texels are sampled.
     */
    private static final String VERTEX_SHADER = "attribute vec2 aPos;\n"
            + "attribute vec2 aTex;\n"
            + "uniform float uScale;\n"
            + "uniform vec2 uOffset;\n"
            + "varying vec2 vTex;\n"
            + "void main() {\n"
            + "  gl_Position = vec4(aPos * uScale + uOffset, 0.0, 1.0);\n"
            + "  vTex = aTex;\n"
            + "}\n";
    /**
     * Each plane sits in the red channel of a luminance texture; U and V are centred by
     * subtracting 0.5.
     */
    private static final String FRAGMENT_SHADER = "precision mediump float;\n"
            + "varying vec2 vTex;\n"
            + "uniform sampler2D uY;\n"
            + "uniform sampler2D uU;\n"
            + "uniform sampler2D uV;\n"
            + "void main() {\n"
            + "  float y = texture2D(uY, vTex).r;\n"
            + "  float u = texture2D(uU, vTex).r - 0.5;\n"
            + "  float v = texture2D(uV, vTex).r - 0.5;\n"
            + "  gl_FragColor = vec4(y + 1.402 * v, y - 0.344 * u - 0.714 * v, y + 1.772 * u, 1.0);\n"
            + "}\n";
    /**
     * Full-view quad as a triangle strip: bottom-left, bottom-right, top-left, top-right.
     */
    private static final float[] QUAD = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    /**
     * Texture v runs opposite to clip y because frame row 0 is uploaded as texture row 0 and must
     * appear at the top.
     */
    private static final float[] QUAD_TEX = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

    private final Context mContext;

    /**
     * Guards mYuv, mWidth and mHeight together, so readers always see a frame with the size it was
     * stored with.
     */
    private final Object mFrameLock = new Object();
    private byte[] mYuv;
    private int mWidth;
    private int mHeight;

    private int mProgram;
    /**
     * One texture per plane, Y, U and V, used on units 0, 1 and 2.
     */
    private int[] mTextures = new int[3];
    private FloatBuffer mQuad = floatBuffer(QUAD);
    private FloatBuffer mQuadTex = floatBuffer(QUAD_TEX);
    /**
     * Start at 1 so the pan and zoom maths stays finite before onSurfaceChanged gives the real
     * size.
     */
    private int mViewWidth = 1;
    private int mViewHeight = 1;

    // Zoom (1 = the whole picture) and the picture centre's shift, in GL's -1..1 view units.
    private float mScale = 1f;
    private float mOffsetX = 0f;
    private float mOffsetY = 0f;

    /**
     * True while a burst started by imageShortNum still has photos to take.
     */
    public boolean isShortBmp = false;
    private int mShortNum;
    private int mShortLeft;
    private String mShortFolder;
    private String mShortName;

    public OpenGLRender(int type, Context context, int index) {
        mContext = context;
    }

    /**
     * Keeps a copy of the newest frame; a running burst saves each new frame as one photo.
     */
    public void SetYUV(byte[] yuv, int width, int height) {
        if (yuv == null) {
            return;
        }
        // I420 size: 640x480 gives 307200 Y bytes plus two 76800-byte chroma planes, 460800 in
        // all; yuv must hold at least that many bytes.
        int len = width * height * 3 / 2;
        synchronized (mFrameLock) {
            // The buffer is reused while the frame size stays the same and replaced when it
            // changes.
            if (mYuv == null || mYuv.length != len) {
                mYuv = new byte[len];
            }
            System.arraycopy(yuv, 0, mYuv, 0, len);
            mWidth = width;
            mHeight = height;
        }
        if (isShortBmp) {
            // Files are numbered from 1: with num 3, mShortLeft goes 3, 2, 1 and the names end _1,
            // _2, _3.
            saveJpeg(getBitmap(), new File(mShortFolder, mShortName + "_" + (mShortNum - mShortLeft + 1) + ".jpg"));
            // The event is posted once, after the last frame, whatever each save returned.
            if (--mShortLeft <= 0) {
                isShortBmp = false;
                EventBus.getDefault().post(new MyEvent("com.auvilink.short.success"));
            }
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        mProgram = GLES20.glCreateProgram();
        GLES20.glAttachShader(mProgram, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(mProgram, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(mProgram);
        // Linear filtering smooths the half-size chroma planes stretched over the quad, and
        // clamping stops edge samples from wrapping to the opposite side.
        GLES20.glGenTextures(3, mTextures, 0);
        for (int texture : mTextures) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
        GLES20.glClearColor(0f, 0f, 0f, 1f);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        mViewWidth = width;
        mViewHeight = height;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(mProgram);
        // Plane rows need not be 4-byte aligned, for example an odd chroma width, so unpacking
        // must go byte by byte for rows to be read correctly.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        synchronized (mFrameLock) {
            // Before the first frame only the clear colour shows; returning here still releases
            // the lock.
            if (mYuv == null) {
                return;
            }
            // For 640x480 the Y plane is at 0, U at 307200 and V at 384000, with 320x240 chroma.
            int ySize = mWidth * mHeight;
            // The planes follow each other: Y at full size, then U and V at half width and height.
            loadPlane(0, "uY", 0, mWidth, mHeight);
            loadPlane(1, "uU", ySize, mWidth / 2, mHeight / 2);
            loadPlane(2, "uV", ySize + ySize / 4, mWidth / 2, mHeight / 2);
        }
        GLES20.glUniform1f(GLES20.glGetUniformLocation(mProgram, "uScale"), mScale);
        GLES20.glUniform2f(GLES20.glGetUniformLocation(mProgram, "uOffset"), mOffsetX, mOffsetY);
        int pos = GLES20.glGetAttribLocation(mProgram, "aPos");
        int tex = GLES20.glGetAttribLocation(mProgram, "aTex");
        GLES20.glEnableVertexAttribArray(pos);
        GLES20.glVertexAttribPointer(pos, 2, GLES20.GL_FLOAT, false, 0, mQuad);
        GLES20.glEnableVertexAttribArray(tex);
        GLES20.glVertexAttribPointer(tex, 2, GLES20.GL_FLOAT, false, 0, mQuadTex);
        // Four vertices in a strip make the quad's two triangles.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    /**
     * Uploads width x height bytes of mYuv from offset as a one-channel texture on the given unit
     * and points the sampler at that unit. The program must already be in use, as onDrawFrame
     * ensures.
     */
    private void loadPlane(int unit, String sampler, int offset, int width, int height) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextures[unit]);
        // The texture is redefined every frame, so a change of frame size needs no extra handling.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height, 0,
                GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(mYuv, offset, width * height));
        GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, sampler), unit);
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    private static FloatBuffer floatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    /**
     * Moves the picture by a finger's drag, in view pixels.
     */
    public void AddCenterOffset(int dx, int dy) {
        // Pixels to clip units: a drag across the whole view width moves 2 units; y is negated
        // because screen y grows downward and GL y upward.
        mOffsetX += 2f * dx / mViewWidth;
        mOffsetY -= 2f * dy / mViewHeight;
        clampOffset();
    }

    /**
     * Zooms by ratio about the point centre of the view, which stays where it is.
     */
    public void AddScale(float ratio, PointF centre) {
        setScale(mScale * ratio, centre);
    }

    public void setScale(float scale, PointF centre) {
        // Zoom never goes below 1, so the picture can't shrink inside the view.
        float newScale = Math.max(1f, scale);
        // Maps the touch point to clip space: (0, 0) of a 1000x800 view becomes (-1, 1), the
        // top-left corner.
        float px = 2f * centre.x / mViewWidth - 1f;
        float py = 1f - 2f * centre.y / mViewHeight;
        // Keeps the point under the finger fixed by growing its distance from the picture centre
        // by newScale / mScale. Zooming from 1 to 2 about px 0.5 with offset 0 gives 0.5 - 0.5 * 2
        // = -0.5.
        mOffsetX = px - (px - mOffsetX) * newScale / mScale;
        mOffsetY = py - (py - mOffsetY) * newScale / mScale;
        mScale = newScale;
        clampOffset();
    }

    /**
     * The zoomed picture keeps covering the whole view.
     */
    private void clampOffset() {
        // At scale s the quad spans s units each side of its centre, so a shift of up to s - 1
        // keeps -1..1 covered; at scale 1 the offset is forced to 0.
        float limit = mScale - 1f;
        mOffsetX = Math.max(-limit, Math.min(limit, mOffsetX));
        mOffsetY = Math.max(-limit, Math.min(limit, mOffsetY));
    }

    /**
     * The newest frame as a Bitmap (full-range BT.601 YUV to RGB), or null before the first frame.
     */
    public Bitmap getBitmap() {
        int[] argb;
        int width;
        int height;
        synchronized (mFrameLock) {
            if (mYuv == null) {
                return null;
            }
            width = mWidth;
            height = mHeight;
            // The conversion runs inside the lock so SetYUV cannot replace mYuv partway through.
            argb = new int[width * height];
            int uStart = width * height;
            int vStart = uStart + uStart / 4;
            for (int j = 0; j < height; j++) {
                for (int i = 0; i < width; i++) {
                    int y = mYuv[j * width + i] & 0xff;
                    // Each 2x2 block of Y pixels shares one U and one V sample: pixel (5, 3) of a
                    // 640-wide frame uses chroma index 1 * 320 + 2 = 322.
                    int c = (j / 2) * (width / 2) + i / 2;
                    int u = (mYuv[uStart + c] & 0xff) - 128;
                    int v = (mYuv[vStart + c] & 0xff) - 128;
                    // Every channel is clamped to 0..255 before shifting, so out-of-range sums
                    // cannot spill into the next channel.
                    argb[j * width + i] = 0xff000000 | clamp(y + 1.402f * v) << 16
                            | clamp(y - 0.344f * u - 0.714f * v) << 8 | clamp(y + 1.772f * u);
                }
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(float value) {
        // The cast truncates toward zero before clamping.
        return Math.max(0, Math.min(255, (int) value));
    }

    /**
     * Saves the newest frame as external storage + folderName + name + suffix and tells the
     * screens through EventBus.
     */
    public void imageShort(String folderName, String name, String suffix) {
        Bitmap bitmap = getBitmap();
        // Nothing is saved and no event is posted before the first frame or while external storage
        // is not mounted.
        if (bitmap == null || !SDcardUtil.isHasSdcard()) {
            return;
        }
        File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + folderName);
        // An existing folder is fine; if it can't be made, the write fails, saveJpeg returns false
        // and no event is posted.
        folder.mkdirs();
        if (saveJpeg(bitmap, new File(folder, name + suffix))) {
            EventBus.getDefault().post(new MyEvent("com.auvilink.short.success"));
        }
    }

    /**
     * Starts a burst: the next num frames become photos in today's picture folder.
     */
    public void imageShortNum(int num) {
        long now = System.currentTimeMillis();
        // Folder and base name come from one timestamp, so every photo of a burst shares them.
        mShortFolder = FilePath.getPicPath() + DateUtil.format("yyyy-MM-dd", now) + "/";
        mShortName = DateUtil.format("yyyyMMddHHmmss", now);
        new File(mShortFolder).mkdirs();
        mShortNum = num;
        mShortLeft = num;
        // A num of 0 or less leaves no burst running.
        isShortBmp = num > 0;
    }

    /**
     * Keeps the newest frame as the last image of the device uuid.
     */
    public void saveImg(String uuid) {
        // Writes nothing before the first frame; write errors are printed, not returned.
        saveJpeg(getBitmap(), new File(mContext.getFilesDir(), Constants.SAVE_IMG + uuid + ".jpg"));
    }

    private static boolean saveJpeg(Bitmap bitmap, File file) {
        if (bitmap == null) {
            return false;
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
