/*
 * Converts a search-service coordinate into the map library's LatLng, keeping latitude and
 * longitude unchanged.
 */
package com.talmeria.util;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

public class AMapUtil {

	/**
	 * 把搜索服务返回的坐标转换为地图用的坐标
	 */
	public static LatLng convertToLatLng(LatLonPoint latLonPoint) {
		return new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
	}
}
