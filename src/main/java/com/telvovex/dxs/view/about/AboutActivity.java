/*
 * An about screen with a back button, the installed version and a red badge that appears when a
 * stored version number is higher than the installed one. Its rows open GuideActivity in
 * version-notes mode, a support page in ContentActivity, or run an update check. The check goes
 * through MyAsyncTask: a loading dialog on the main thread, an AppUpdateBiz fetch in the
 * background, then AppUpdateBiz.handleResult or a "no update" toast. The update row stays
 * unclickable while the check runs. onDestroy cancels pending HTTP requests and dismisses the
 * dialog.
 */
package com.telvovex.dxs.view.about;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvovex.dxs.R;
import com.telvovex.dxs.base.BaseActivity;
import com.telvovex.dxs.biz.AppUpdateBiz;
import com.telvovex.dxs.custom.LoadingDialog;
import com.telvovex.dxs.custom.MyToast;
import com.telvovex.dxs.entity.AppUpdateEntity;
import com.telvovex.dxs.util.HttpUtil;
import com.telvovex.dxs.util.NetworkUtil;
import com.telvovex.dxs.util.SPUtils;
import com.telvovex.dxs.util.Tools;
import com.telvovex.dxs.view.mainstudentcard.main.homework.ContentActivity;
import com.telvovex.dxs.view.welcome.GuideActivity;

import java.io.File;
import java.io.FileOutputStream;

public class AboutActivity extends BaseActivity {
	private View versionLay, updateLay, shareLay, userFeedback;
	private TextView versionBtn, checkUpdate, version_now, tv_circle_red;
	private ImageView shareApp, copyRight;
	public LoadingDialog loadingDialog;
	private HttpUtil mHttpUtil;
	private static final int MSG_TOAST = 1;
	private static final int MSG_ACTION_CCALLBACK = 2;
	private static final int MSG_CANCEL_NOTIFY = 3;
	private RelativeLayout about_layout;

	public static String TEST_IMAGE;
	private static final String FILE_NAME = "/share_pic_yt3.jpg";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initView();
	}

	public void initView() {
		RelativeLayout mHeader = (RelativeLayout) findViewById(R.id.about_head);
		RelativeLayout mhLeftBtn = (RelativeLayout) mHeader
				.findViewById(R.id.rl_regist_return);
		TextView mhTitle = (TextView) mHeader.findViewById(R.id.tv_title);
		versionLay = findViewById(R.id.about_layout3);
		updateLay = findViewById(R.id.about_layout2);
		shareLay = findViewById(R.id.about_layout4);
		getResources().openRawResource(R.drawable.copyright);
		copyRight = (ImageView) findViewById(R.id.copy_right);
		versionBtn = (TextView) findViewById(R.id.version_diff);
		shareApp = (ImageView) findViewById(R.id.share_app);
		mhTitle.setText(R.string.set_text);
		checkUpdate = (TextView) findViewById(R.id.check_update);
		tv_circle_red = (TextView) findViewById(R.id.tv_circle_red);
		about_layout = (RelativeLayout) findViewById(R.id.about_layout5);

		// The default is 0, so the badge stays hidden until a version number has been saved under
		// this key.
		int UPDATE_VERSION = SPUtils.getInt(this,
				"web_update_version", 0);
		try {
			String versionName = this.getPackageManager().getPackageInfo(
					this.getPackageName(), 0).versionName;
			// The version name becomes an int by dropping ASCII and full-width dots and "V":
			// "V1.2.3" gives 123, and a stored 124 then shows the badge. The comparison relies on
			// names made only of digits, dots and V.
			String versionDigits = versionName.trim()
					.replaceAll("[.。]", "").replace("V", "");
			int mVersion = Integer.valueOf(versionDigits);
			if (mVersion < UPDATE_VERSION) {
				tv_circle_red.setVisibility(View.VISIBLE);
			} else {
				tv_circle_red.setVisibility(View.GONE);
			}
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		mhLeftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.oppsite_sliding_in,
						R.anim.oppsite_sliding_out);
			}
		});

		version_now = (TextView) findViewById(R.id.version_now);
		try {
			version_now.setText(Tools.getCurrentVersion(this));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 版本说明
		versionLay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AboutActivity.this,
						GuideActivity.class);
				intent.putExtra("showDiffer", true);
				startActivity(intent);
				overridePendingTransition(R.anim.sliding_in, R.anim.sliding_out);
			}
		});

		// 检查更新
		updateLay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The row is disabled here and re-enabled in onPostExecute, so repeated taps
				// cannot start overlapping checks.
				updateLay.setClickable(false);
				new MyAsyncTask(1).execute();
			}
		});
		// 分享app
		shareLay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		about_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent supportIntent = new Intent(AboutActivity.this,
						ContentActivity.class);
				supportIntent.putExtra("url",
						"http://m.support.example/msupport.aspx?id=32");

				startActivity(supportIntent);
			}
		});
	}

	/**
	 * Chooses a JPEG path on external storage when it is mounted, otherwise in the app's files
	 * directory. If the file is absent, the launcher icon is written there at quality 100. Any
	 * failure sets the static TEST_IMAGE, which all instances share, to null.
	 */
	private void initImagePath() {
		try {
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())
					&& Environment.getExternalStorageDirectory().exists()) {
				TEST_IMAGE = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + FILE_NAME;
			} else {
				TEST_IMAGE = getApplication().getFilesDir().getAbsolutePath()
						+ FILE_NAME;
			}
			File file = new File(TEST_IMAGE);
			if (!file.exists()) {
				file.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(getResources(),
						R.drawable.ic_launcher);
				FileOutputStream fos = new FileOutputStream(file);
				pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			}
		} catch (Throwable t) {
			t.printStackTrace();
			TEST_IMAGE = null;
		}
	}

	/**
	 * 检查更新
	 */
	public class MyAsyncTask extends AsyncTask<String, String, Object> {
		/**
		 * Only type 1 does any work; other values make doInBackground return null, and
		 * onPostExecute then only re-enables the row and dismisses the dialog.
		 */
		private int type = 1;

		public MyAsyncTask(int i) {
			this.type = i;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The dialog is created lazily and reused by later checks of the same activity.
			if (loadingDialog == null) {
				loadingDialog = new LoadingDialog(AboutActivity.this);
			}
			loadingDialog.show();
			NetworkUtil mNetworkUtil = new NetworkUtil();
			// 判断网络状态
			mNetworkUtil.checkNetworkState(AboutActivity.this);

			// Kept as a field so that onDestroy can cancel its requests.
			if (mHttpUtil == null) {
				mHttpUtil = new HttpUtil(getApplicationContext());
			}
		}

		@Override
		protected Object doInBackground(String... params) {
			try {
				if (1 == type) {
					return AppUpdateBiz.getLastAppVersion(AboutActivity.this,
							mHttpUtil);
				}
			} catch (Exception e) {
				// A failed fetch becomes null, which onPostExecute treats the same as having no
				// newer version.
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			try {
				if (1 == type) {
					if (result != null) {
						AppUpdateEntity updateDetails = (AppUpdateEntity) result;

						boolean needUpdate = AppUpdateBiz.handleResult(
								AboutActivity.this, updateDetails);
						// When no update is needed, initView runs again to refresh the badge and
						// version label, and it also rebinds every click listener.
						if (!needUpdate) {
							initView();
							MyToast.makeText(getResources().getString(
									R.string.no_update));
						}
					} else {
						initView();
						MyToast.makeText(getResources().getString(
								R.string.no_update));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// These steps sit after the try, so the row is re-enabled and the dialog closed even
			// when handling the result throws.
			updateLay.setClickable(true);
			loadingDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mHttpUtil != null) {
			mHttpUtil.cancleHttpRequest();
		}
		// Dismissing here keeps the dialog's window from outliving the destroyed activity.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
