/*
 * Fetches a device's current working mode from the server and turns it into a display label,
 * falling back to the value last saved under "MODE" in SPUtils when the request fails or returns
 * nothing. getMode sends a request with the terminal id, the user name and the MD5 of the
 * password. parseJosn then reads OrderValue, whose first digit picks the label and which may also
 * carry a time that is saved under "TIME".
 */
package com.telvovex.dxs.biz;

import android.app.Activity;

import com.telvovex.dxs.R;
import com.telvovex.dxs.application.MyApplication;
import com.telvovex.dxs.util.HttpUtil;
import com.telvovex.dxs.util.LogUtil;
import com.telvovex.dxs.util.Md5Utils;
import com.telvovex.dxs.util.SPUtils;
import com.telvovex.dxs.util.Tools;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class getModeUtil {

	public static String getMode(HttpUtil http,Activity mActivity){
		try {
			String sResult = http
					.executeVolley(
							"get",
							"order/getsingle?terId="+ MyApplication.terId
									+ "&ordercode="+"VK1127"
									+"&account="+MyApplication.userName
									+"&password="+Md5Utils.encode(MyApplication.passWord),null);
			// Any exception lands in the catch below, which returns the saved mode. That includes
			// exceptions thrown inside parseJosn, such as for an empty OrderValue or one whose
			// first character is not a digit.
			return parseJosn(sResult,mActivity);
		} catch (Exception e) {
			e.printStackTrace();
			return SPUtils.getString(mActivity,"MODE","工作模式");
		}
	}
	
	
	private static String parseJosn(String result,Activity mActivity){
		String mode = "";
		// The literal text "null" means no data, so the saved mode is returned and nothing is
		// written.
		if(result.equals("null")){
			mode = SPUtils.getString(mActivity,"MODE", "工作模式");
		}else{
			try {
				JSONObject object = new JSONObject(result);
				String model = object.optString("OrderValue");
				if(!MyApplication.isRelease){
					SimpleDateFormat sf = new SimpleDateFormat("HH:mm:ss");
					LogUtil.e("model",sf.format(new Date(System.currentTimeMillis()))+"模式-->"+model);
				}
				if(model.equals("null")){
					mode = SPUtils.getString(mActivity,"MODE", "工作模式");
				}else{
					// When the value starts with 2, the character after the digit is skipped and
					// the rest is kept as the time, both in MyApplication.time and under "TIME".
					if(model.length() > 1 &&  model.substring(0, 1).equals("2")){
						MyApplication.time = model.substring(2);
						SPUtils.putString(mActivity, "TIME", model.substring(2));
					}
					// Only the first character picks the label: digits 1 to 7 map to labels, and
					// any other digit leaves mode empty, which is still saved below.
					int modeType = Integer.valueOf(model.substring(0, 1));
					switch (modeType) {
						case 1:
							mode = Tools.getString(R.string.model_normal_text);
							break;
						case 2:
							mode = Tools.getString(R.string.model_track_text);
							break;
						case 3:
							mode = Tools.getString(R.string.model_sleep_text);
							break;
						case 4:
							mode = Tools.getString(R.string.model_fly_text);
							break;
						case 5:
							mode = Tools.getString(R.string.model_charge_text);
							break;
						case 6:
							mode = Tools.getString(R.string.model_shutdown_text);
							break;
						case 7:
							mode = Tools.getString(R.string.model_batterylow_text);
							break;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			SPUtils.putString(mActivity, "MODE", mode);
		}
		return mode;
	}
}
