// Stand-in for the on-device face detector's result holder (com.lianlian.face is outside code).
package com.lianlian.face;

/** What one face-detection pass found. */
public class FaceInfo {
    public float cameraTime;
    public float frameTime;
    public int faceX;
    public int faceY;
    public int faceSize;
    public int faceCount;
    public boolean hasFace;
    public boolean isFaceToScreen;
    public String errorString = "";
}
