// Stand-in for the on-device face and action detector (com.lianlian.face is outside code).
package com.lianlian.face;

import android.content.Context;
import android.graphics.Rect;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The face is the bright area of the frame; side-by-side bright areas count as several faces. An
 * action counts as done when the face area, sampled on an 8x8 grid, has changed enough since the
 * first frame seen for that action; each action is reported done once.
 */
public class FaceAr {

    public interface FaceChangeListener {
        void onLoseFace();

        void onDetFace(boolean isFound);
    }

    /** Mean grid change, in luminance steps, that counts as the action. */
    private static final float ACTION_CHANGE = 12f;

    private FaceChangeListener listener;
    private Rect clipRect;
    private int type;
    private float[] reference;
    private boolean actionDone;
    private boolean hadFace;
    private byte[] lastFrame;

    public void init(Context context, FaceChangeListener listener, Rect clipRect) {
        this.listener = listener;
        this.clipRect = clipRect;
        LLog.add("init clip " + clipRect);
    }

    /** Starts a new action: the next face frame becomes its reference. */
    public synchronized void setType(int type) {
        this.type = type;
        reference = null;
        actionDone = false;
    }

    /** Returns 1 when the current action is seen, 0 otherwise. */
    public synchronized int faceDet(byte[] data, int width, int height, FaceInfo info, boolean checkAction) {
        lastFrame = data;
        Rect box = Frames.brightBox(data, width, height);
        if (box == null || box.height() < height / 10) {
            info.hasFace = false;
            info.faceCount = 0;
            if (hadFace && listener != null) {
                listener.onLoseFace();
            }
            hadFace = false;
            if (listener != null) {
                listener.onDetFace(false);
            }
            return 0;
        }
        hadFace = true;
        info.hasFace = true;
        info.faceCount = countBlobs(data, width, box);
        info.faceX = box.left;
        info.faceY = box.top;
        info.faceSize = Math.max(box.width(), box.height());
        int cx = box.centerX();
        int cy = box.centerY();
        info.isFaceToScreen = cx > width / 4 && cx < width * 3 / 4 && cy > height / 4 && cy < height * 3 / 4;
        if (listener != null) {
            listener.onDetFace(true);
        }
        if (!checkAction || actionDone) {
            return 0;
        }
        float[] grid = grid(data, width, box);
        if (reference == null) {
            reference = grid;
            return 0;
        }
        float diff = 0;
        for (int i = 0; i < grid.length; i++) {
            diff += Math.abs(grid[i] - reference[i]);
        }
        diff /= grid.length;
        LLog.add("type " + type + " change " + diff);
        actionDone = diff > ACTION_CHANGE;
        return actionDone ? 1 : 0;
    }

    /** Writes the last frame handed in to path + ".yuv". */
    public synchronized void saveVideo(String path) {
        if (lastFrame == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(path + ".yuv")) {
            out.write(lastFrame);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void release() {
        listener = null;
    }

    /** Runs of bright columns inside the box, split by gaps of a twentieth of its width. */
    private static int countBlobs(byte[] data, int width, Rect box) {
        int blobs = 0;
        int gap = Integer.MAX_VALUE;
        int minGap = Math.max(2, box.width() / 20);
        for (int x = box.left; x < box.right; x++) {
            boolean bright = false;
            for (int y = box.top; y < box.bottom && !bright; y += 2) {
                bright = Frames.y(data, width, x, y) >= Frames.BRIGHT;
            }
            if (bright) {
                if (gap >= minGap) {
                    blobs++;
                }
                gap = 0;
            } else if (gap != Integer.MAX_VALUE) {
                gap++;
            }
        }
        return Math.max(1, blobs);
    }

    static float[] grid(byte[] data, int width, Rect box) {
        float[] grid = new float[64];
        for (int gy = 0; gy < 8; gy++) {
            for (int gx = 0; gx < 8; gx++) {
                Rect cell = new Rect(box.left + box.width() * gx / 8, box.top + box.height() * gy / 8,
                        box.left + box.width() * (gx + 1) / 8, box.top + box.height() * (gy + 1) / 8);
                grid[gy * 8 + gx] = Frames.mean(data, width, cell);
            }
        }
        return grid;
    }
}
