package com.telvovex.dxs.view.mainstudentcard.interation;

import android.support.v4.app.Fragment;

/**
 * 互动交流
 */
public class MainInteractionFragment extends Fragment {

}
