/*
 * Names the view properties that a spring animation can drive.
 */
package com.evnevia.util.ListUtils;

public enum SpringAnimationType {
    TRANSLATEX,
    TRANSLATEY,
    ROTATEX,
    ROTATEY,
    SCALEXY,
    SCALEX,
    SCALEY,
    ALPHA,
    ROTATION
}
