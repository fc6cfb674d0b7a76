package com.telvovex.dxs.custom.spinnerloading;

/**
 * Mutable holder with public fields. The center array is stored by reference, not copied.
 */
public class Circle {

    /**
     * Circle center.
     */
    public float[] center;

    /**
     * Circle radius.
     */
    public float radius;
}
