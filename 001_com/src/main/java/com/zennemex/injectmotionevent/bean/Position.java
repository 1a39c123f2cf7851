package com.zennemex.injectmotionevent.bean;

import java.io.Serializable;

/**
 * A point on the screen in pixels. The fields are upper-case X and Y, as in the app's
 * KeyMappingData.Position, so the template JSON fills them by name.
 */
public class Position implements Serializable {
    public float X;
    public float Y;
    public int keyType;

    public Position() {
    }

    public Position(float x, float y) {
        X = x;
        Y = y;
    }

    public float getX() {
        return X;
    }

    public float getY() {
        return Y;
    }
}
