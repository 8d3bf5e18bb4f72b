/*
 * Keeps up to four camera IDs and an OpenGL drawer for each slot that has an ID. As the stream
 * callback, it hands every decoded picture to the slot 0 drawer only. IDs must be added before
 * CreateAllDrawer, which skips empty slots. DeleteAllDrawer stops and drops every drawer, and
 * audio is accepted and ignored.
 */
package com.prinero.auvilink.network;

import android.content.Context;

/**
 * Holds one drawer per camera slot and draws decoded stream pictures into slot 0.
 */
public class ImageDrawerManager implements IStreamNotify {
    public static final int MAX_DRAWER = 4;
    private static ImageDrawerManager m_instance = new ImageDrawerManager();

    public OpenGLDrawer[] m_ImageDrawer = new OpenGLDrawer[MAX_DRAWER];
    private String[] m_strCameraID = new String[MAX_DRAWER];
    private int m_nPlayNum = 1;

    public static ImageDrawerManager Instant() {
        return m_instance;
    }

    public void AddCameraID(int slot, String strCameraID) {
        // slot must be 0 to MAX_DRAWER - 1; other values throw ArrayIndexOutOfBoundsException.
        m_strCameraID[slot] = strCameraID;
    }

    public String GetCameraID(int slot) {
        return m_strCameraID[slot];
    }

    public void setPlayNum(int playNum) {
        m_nPlayNum = playNum;
    }

    /**
     * A new drawer for each slot that has a camera.
     */
    public void CreateAllDrawer(Context context) {
        for (int i = 0; i < MAX_DRAWER; i++) {
            if (m_strCameraID[i] != null) {
                m_ImageDrawer[i] = new OpenGLDrawer(context, i);
            }
        }
    }

    public void DeleteAllDrawer() {
        for (int i = 0; i < MAX_DRAWER; i++) {
            if (m_ImageDrawer[i] != null) {
                m_ImageDrawer[i].Stop();
                m_ImageDrawer[i] = null;
            }
        }
    }

    @Override
    public int OnImageData(byte[] img, int nWidth, int nHeight, int nUserID, int nLen) {
        // nUserID does not choose the slot; with no drawer in slot 0 the picture is dropped and 0
        // is still returned.
        OpenGLDrawer drawer = m_ImageDrawer[0];
        if (drawer != null) {
            drawer.DrawYUV(img, nWidth, nHeight, 0);
        }
        return 0;
    }

    @Override
    public int OnAudioData(byte[] audio, int nLen, int nChannelIndex) {
        return 0;
    }
}
