/*
 * Shows a street-level panorama at the coordinates passed in the extras, with a return button that
 * closes the screen using a reverse slide animation. The panorama engine manager is created in
 * onCreate, the view's lifecycle calls follow the activity's own, and in onDestroy the view is
 * destroyed before the manager.
 */
package com.telvovex.dxs.view.mainytmb.location;

import android.os.Bundle;
import android.view.View;

import com.baidu.lbsapi.BMapManager;
import com.baidu.lbsapi.MKGeneralListener;
import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.telvovex.dxs.R;
import com.telvovex.dxs.base.BaseActivity;
import com.telvovex.dxs.custom.MyToast;

/**
 * Street view at a point. Extras: "mLat", "mLon" (BD09). The panorama engine is initialised here,
 * before the PanoramaView is inflated.
 */
public class StreetActivity extends BaseActivity {
    private BMapManager mBMapManager;
    private PanoramaView mPanoramaView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBMapManager = new BMapManager(getApplicationContext());
        // A non-zero permission state only shows a toast; the activity stays open and still tries
        // to load the panorama.
        mBMapManager.init(new MKGeneralListener() {
            @Override
            public void onGetPermissionState(int error) {
                if (error != 0) {
                    MyToast.makeText(R.string.street_view_no_permission);
                }
            }
        });
        setContentView(R.layout.activity_street_view);
        findViewById(R.id.tv_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.oppsite_sliding_in, R.anim.oppsite_sliding_out);
            }
        });
        // A missing extra falls back to 0, so the panorama is requested at coordinate 0,0 instead
        // of failing.
        mPanoramaView = (PanoramaView) findViewById(R.id.panorama_view);
        // the panorama API takes longitude first
        mPanoramaView.setPanorama(getIntent().getDoubleExtra("mLon", 0), getIntent().getDoubleExtra("mLat", 0));
    }

    @Override
    protected void onResume() {
        mPanoramaView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        mPanoramaView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The view is destroyed before the manager it was created under.
        mPanoramaView.destroy();
        mBMapManager.destroy();
        super.onDestroy();
    }
}
