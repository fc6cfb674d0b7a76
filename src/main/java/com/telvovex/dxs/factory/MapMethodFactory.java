package com.telvovex.dxs.factory;

import com.telvovex.dxs.interfaceable.mapmethod.BaiduMapMethod;
import com.telvovex.dxs.interfaceable.mapmethod.MapMethodInterface;

/**
 * Provides the map implementation used by the app.
 *
 */
public class MapMethodFactory {

    /**
     * Each call builds a new BaiduMapMethod, so callers never share map state through this
     * factory.
     */
    public static MapMethodInterface getInstance(){
        return new BaiduMapMethod();// 百度地图
    }

}
