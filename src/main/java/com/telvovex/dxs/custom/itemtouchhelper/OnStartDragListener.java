package com.telvovex.dxs.custom.itemtouchhelper;

import android.support.v7.widget.RecyclerView;

/**
 * Listener for manual initiation of a drag.
 */
public interface OnStartDragListener {


    /**
     * Receives the holder whose drag should begin, started manually.
     */
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
    
}
