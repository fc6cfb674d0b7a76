package com.telvovex.dxs.custom.itemtouchhelper;

/**
 * Interface for the touch helper to communicate with the ViewHolder
 */
public interface ItemTouchHelperViewHolder {

     /**
      * Callbacks that mark the start and end of a touch interaction.
      */
     void onItemSelected();

     void onItemClear();

}
