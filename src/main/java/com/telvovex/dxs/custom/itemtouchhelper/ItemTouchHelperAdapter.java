package com.telvovex.dxs.custom.itemtouchhelper;

/**
 * Interface for the touch helper to communicate with the Adapter
 */
public interface ItemTouchHelperAdapter {

    /**
     * Called with the start and target positions of a moved item.
     */
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
    
}
