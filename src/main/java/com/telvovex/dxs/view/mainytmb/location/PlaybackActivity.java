package com.telvovex.dxs.view.mainytmb.location;

import android.app.DatePickerDialog;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telvovex.dxs.R;
import com.telvovex.dxs.application.MyApplication;
import com.telvovex.dxs.base.BaseActivity;
import com.telvovex.dxs.custom.MyToast;
import com.telvovex.dxs.entity.Device;
import com.telvovex.dxs.factory.MapMethodFactory;
import com.telvovex.dxs.interfaceable.mapmethod.MapMethodInterface;
import com.telvovex.dxs.parse.MapPlaybackMessageParse;
import com.telvovex.dxs.util.HttpUtil;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;

/**
 * Track playback of one device for one day (today unless another day is picked): the track from
 * ter/GetHistoryTrack is drawn, then a marker moves from point to point once a second.
 * Extras: "TerName" (title), "mDevice" (last position, may be null), "terId".
 */
public class PlaybackActivity extends BaseActivity {
    private static final int STEP_MS = 1000;
    private MapMethodInterface mMapMethod;
    private HttpUtil mHttpUtil;
    private int terId;
    private final Calendar mDay = Calendar.getInstance();
    private List<Device> mPoints = new ArrayList<Device>();
    private int mIndex;
    private int mLastDegree;
    private boolean isPlaying;
    private TextView tv_date, tv_info;
    private Button bt_play;
    private SeekBar sb_progress;
    private ProgressBar pb_loading;
    private LoadTask mTask;
    private final Handler mHandler = new Handler();

    /** Marker clicks carry the clicked point as the view's tag. */
    private final View.OnClickListener mPointClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() instanceof Device) {
                showInfo((Device) v.getTag());
                mMapMethod.animateCamera((Device) v.getTag());
            }
        }
    };

    /** One playback step: animate to the next point, then come back after STEP_MS. */
    private final Runnable mStep = new Runnable() {
        @Override
        public void run() {
            if (mIndex >= mPoints.size() - 1) {
                setPlaying(false);
                return;
            }
            Device from = mPoints.get(mIndex), to = mPoints.get(mIndex + 1);
            Point p = mMapMethod.mapLatlngToScreenLocation(from), p1 = mMapMethod.mapLatlngToScreenLocation(to);
            mMapMethod.startAnimatorForPlayback(from, to, PlaybackActivity.this, true, mLastDegree, p, p1, mPointClick);
            if (!p.equals(p1)) {
                mLastDegree = (int) Math.round(Math.toDegrees(Math.atan2(p1.x - p.x, p.y - p1.y)));
            }
            showPoint(mIndex + 1);
            mHandler.postDelayed(this, STEP_MS);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMapMethod = MapMethodFactory.getInstance();
        mMapMethod.initMap(this);
        setContentView(R.layout.activity_track_playback);
        mHttpUtil = new HttpUtil(getApplicationContext());
        terId = getIntent().getIntExtra("terId", MyApplication.terId);
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("TerName"));
        tv_date = (TextView) findViewById(R.id.tv_playback_date);
        tv_info = (TextView) findViewById(R.id.tv_playback_info);
        bt_play = (Button) findViewById(R.id.bt_playback_play);
        sb_progress = (SeekBar) findViewById(R.id.sb_playback);
        pb_loading = (ProgressBar) findViewById(R.id.pb_playback_loading);
        mMapMethod.initView(null, findViewById(R.id.rl_parent));
        mMapMethod.setData((Device) getIntent().getSerializableExtra("mDevice"));
        mMapMethod.moveCameraToCarLocation();
        initListener();
        loadTrack();
    }

    private void initListener() {
        findViewById(R.id.tv_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.oppsite_sliding_in, R.anim.oppsite_sliding_out);
            }
        });
        tv_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(PlaybackActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        mDay.set(year, month, dayOfMonth);
                        loadTrack();
                    }
                }, mDay.get(Calendar.YEAR), mDay.get(Calendar.MONTH), mDay.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        bt_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPoints.isEmpty()) {
                    MyToast.makeText(R.string.playback_no_track);
                } else if (isPlaying) {
                    setPlaying(false);
                } else {
                    if (mIndex >= mPoints.size() - 1) {
                        mMapMethod.addMarkerForPlayback(mPoints.get(0));
                        showPoint(0);
                    }
                    mMapMethod.hideInfoWindow();
                    setPlaying(true);
                    mHandler.post(mStep);
                }
            }
        });
        sb_progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && progress < mPoints.size()) {
                    setPlaying(false);
                    mMapMethod.addMarkerForPlayback(mPoints.get(progress));
                    showPoint(progress);
                    mMapMethod.moveCameraForPlayback(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /** Stopping also puts the marker on the point the progress shows. */
    private void setPlaying(boolean playing) {
        if (isPlaying && !playing) {
            mHandler.removeCallbacks(mStep);
            mMapMethod.cancelAnimatorForPlayback();
            if (mIndex < mPoints.size()) {
                mMapMethod.addMarkerForPlayback(mPoints.get(mIndex));
            }
        }
        isPlaying = playing;
        bt_play.setText(playing ? R.string.playback_pause : R.string.playback_play);
    }

    /** Makes point i current: progress, the green line travelled so far, and its details. */
    private void showPoint(int i) {
        mIndex = i;
        sb_progress.setProgress(i);
        mMapMethod.drawGreenLine(mPoints.subList(0, i + 1));
        showInfo(mPoints.get(i));
    }

    private void showInfo(Device d) {
        tv_info.setText(getS(R.string.dingwei_time_text) + d.getLocateTime() + "    "
                + getS(R.string.speed_text) + d.getRate() + "Km/h");
    }

    private void loadTrack() {
        setPlaying(false);
        if (mTask != null) {
            mTask.cancel(true);
        }
        tv_date.setText(new SimpleDateFormat("yyyy-MM-dd").format(mDay.getTime()));
        mTask = new LoadTask();
        mTask.execute(tv_date.getText().toString());
    }

    /** Loads one day's points (oldest first); null when the server could not be reached. */
    class LoadTask extends AsyncTask<String, Void, List<Device>> {

        @Override
        protected void onPreExecute() {
            pb_loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<Device> doInBackground(String... day) {
            List<Device> points = new ArrayList<Device>();
            try {
                String result = mHttpUtil.executeVolley("get", "ter/GetHistoryTrack?id=" + terId
                        + "&startTime=" + URLEncoder.encode(day[0] + " 00:00:00", "UTF-8")
                        + "&endTime=" + URLEncoder.encode(day[0] + " 23:59:59", "UTF-8")
                        + "&key=YOUR_API_KEY", null);
                if (result == null) {
                    return null;
                }
                JSONArray array = new JSONArray(result);
                for (int i = 0; i < array.length(); i++) {
                    Device d = MapPlaybackMessageParse.parsePositionDeviceJson(
                            array.getJSONObject(i).toString(), PlaybackActivity.this);
                    if (d.getLat() != 0 || d.getLon() != 0) {
                        points.add(d);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return points;
        }

        @Override
        protected void onPostExecute(List<Device> points) {
            pb_loading.setVisibility(View.GONE);
            if (points == null) {
                MyToast.makeText(R.string.disconnectnet);
                return;
            }
            mPoints = points;
            mIndex = 0;
            mLastDegree = 0;
            mMapMethod.clear();
            if (points.isEmpty()) {
                sb_progress.setMax(0);
                tv_info.setText(R.string.playback_no_track);
                MyToast.makeText(R.string.playback_no_track);
                mMapMethod.moveCameraToCarLocation();
                return;
            }
            mMapMethod.drawPlaybackLine(points, mPointClick);
            mMapMethod.moveCameraShowAllPointsForPlayback();
            mMapMethod.addMarkerForPlayback(points.get(0));
            sb_progress.setMax(points.size() - 1);
            showPoint(0);
        }
    }

    @Override
    protected void onResume() {
        mMapMethod.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        setPlaying(false);
        mMapMethod.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mTask != null) {
            mTask.cancel(true);
        }
        mHttpUtil.cancleHttpRequest();
        mMapMethod.onDestroy();
        super.onDestroy();
    }
}
