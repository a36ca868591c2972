/*
 * Screen figures an event carries; all primitives, so unset ones are written as 0.
 */
package com.lantevan.pgyersdk.model;

public class ScreenInfo {

    public int height;
    public int width;
    public float density;

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setDensity(float density) {
        this.density = density;
    }
}
