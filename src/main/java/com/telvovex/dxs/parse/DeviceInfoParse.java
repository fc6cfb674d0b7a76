/*
 * Builds a DeviceDetails from a detail JSON string that holds terminal fields at the top level and
 * vehicle fields in a nested "Car" object. A field is copied only when its text is not the literal
 * "null", so JSON nulls leave the entity's defaults in place. The first failure stops copying, and
 * the partly filled entity is still returned.
 */
package com.telvovex.dxs.parse;

import com.telvovex.dxs.entity.DeviceDetails;

import org.json.JSONObject;

public class DeviceInfoParse {
	/**
	 * Analytical positioning devices relevant information
	 * 
	 * 
	 */
	public static DeviceDetails parseDeviceInfo(String detail) {
		DeviceDetails device = new DeviceDetails();
		JSONObject item = null;
		// A null input, or one of length 1 or less, or one lacking the text "BrandCode", skips
		// parsing and returns an empty DeviceDetails.
		if (detail != null) {
			try {
				// contains is a plain substring test on the raw text, not a key lookup, so it does
				// not prove that Car.BrandCode exists.
				if (detail.length() > 1 && detail.contains("BrandCode")) {
					item = new JSONObject(detail);
					// getJSONObject and every getString below throw when a key is missing. The
					// catch at the end then stops parsing, so every later field stays unset even
					// if it is present.
					JSONObject itemCar = item.getJSONObject("Car");
					
					// getString throws rather than returning null, so the comparison with "null"
					// is the real filter; that text is how Android's org.json renders a JSON null.
					if (itemCar.getString("BrandCode") != null
							&& !itemCar.getString("BrandCode").equals("null")) {
						device.setBarndCarVersion(itemCar.getString("BrandCode"));
					}
					if (item.getString("TerTypeCode") != null
							&& !item.getString("TerTypeCode").equals("null")) {
						device.setTerTypeId(item.getString("TerTypeCode"));
					}
					if (item.getString("BaseSoftVersion") != null
							&& !item.getString("BaseSoftVersion").equals("null")) {
						device.setBaseSoftVersion(item.getString("BaseSoftVersion"));
					}
					if (item.getString("IMEI") != null
							&& !item.getString("IMEI").equals("null")) {
						device.setImeiNo(item.getString("IMEI"));
					}
					
					if (item.getString("Mobile") != null
							&& !item.getString("Mobile").equals("null")) {
						device.setSimNo(item.getString("Mobile"));
					}
					
					if(item.getString("MainMobile") != null
							&& !item.getString("MainMobile").equals("null")) {
						device.setGuardianNo(item.getString("MainMobile")); 
					}

					if (item.getString("InNetTime") != null
							&& !item.getString("InNetTime").equals("null")) {
						// Swaps "T" for a space and keeps the first 19 characters, so
						// "yyyy-MM-ddTHH:mm:ss.fff" becomes "yyyy-MM-dd HH:mm:ss". A shorter value
						// throws StringIndexOutOfBoundsException, which the catch below swallows,
						// ending parsing.
						device.setRegDt(item.getString("InNetTime").replace("T", " ").substring(0, 19));
					}
					if (item.getString("ExpireTime") != null
							&& !item.getString("ExpireTime").equals("null")) {
						device.setExpirationDt(item.getString("ExpireTime").replace("T", " ").substring(0, 19));
					}
					if (item.getString("IsOpenLogin") != null
							&& !item.getString("IsOpenLogin").equals("null")) {
						device.setIsOpenImei(item.getString("IsOpenLogin"));
					}
					if (item.getString("ETag_24") != null
							&& !item.getString("ETag_24").equals("null")) {
						device.setTag_24(item.getString("ETag_24"));
					}
					if (item.getString("ETag_1365") != null
							&& !item.getString("ETag_1365").equals("null")) {
						device.setTag1356(item.getString("ETag_1365"));
					}
					if (itemCar.getString("Contact") != null
							&& !itemCar.getString("Contact").equals("null")) {
						device.setContactName(itemCar.getString("Contact"));
					}
					if (itemCar.getString("Tel") != null
							&& !itemCar.getString("Tel").equals("null")) {
						device.setContactTel(itemCar.getString("Tel"));
					}
					if (itemCar.getString("Model") != null
							&& !itemCar.getString("Model").equals("null")) {
						device.setCarTypeName(itemCar.getString("Model"));
					}
					if (itemCar.getString("PlateNo") != null
							&& !itemCar.getString("PlateNo").equals("null")) {
						
						device.setCarNum(itemCar.getString("PlateNo"));
					}
					if (itemCar.getString("Color") != null
							&& !itemCar.getString("Color").equals("null")) {
						
						device.setCarColor(itemCar.getString("Color"));
					}
					if (itemCar.getString("SetupTime") != null
							&& !itemCar.getString("SetupTime").equals("null")) {
						// This exact text counts as no setup time and leaves the field unset. Any
						// other value only has "T" replaced, with no 19-character trim.
						if (!itemCar.getString("SetupTime").equals("1900/1/1 0:00:00")) {
							device.setSetupTime(itemCar.getString("SetupTime").replace("T", " "));
						}
					}
					if (itemCar.getString("VIN") != null
							&& !itemCar.getString("VIN").equals("null")) {
						device.setCarVin(itemCar.getString("VIN"));
					}
					if (itemCar.getString("Displacement") != null
							&& !itemCar.getString("Displacement").equals("null")) {
						device.setCarDisplacement(itemCar.getString("Displacement"));
					}
					if (itemCar.getString("CreateTime") != null
							&& !itemCar.getString("CreateTime").equals("null")) {
						// Unlike InNetTime and ExpireTime, these timestamps keep any characters
						// past the seconds.
						device.setCreateTime(itemCar.getString("CreateTime").replace("T", " "));
					}
					if (itemCar.getString("UpdateTime") != null
							&& !itemCar.getString("UpdateTime").equals("null")) {
						device.setUpdateTime(itemCar.getString("UpdateTime").replace("T", " "));
					}
					if (item.getString("TerName") != null
							&& !item.getString("TerName").equals("null")) {
						device.setTerName(item.getString("TerName"));
					}
					if (itemCar.getString("RegCertNumber") != null
							&& !itemCar.getString("RegCertNumber").equals("null")) {
						device.setRegCertificateNumber(itemCar.getString("RegCertNumber"));
					}
					if (itemCar.getString("EngineNumber") != null
							&& !itemCar.getString("EngineNumber").equals("null")) {
						device.setEngineNumber(itemCar.getString("EngineNumber"));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return device;
	}

}
