/*
 * Callbacks for a sliding item closing or opening, given the right view's width and an open flag.
 */
package com.telvovex.dxs.custom.slidelistview;

public interface SlideItemListener
{
    void onClosed(int rightViewWidth, boolean open);

    void onOpend(int rightViewWidth, boolean open);
}
