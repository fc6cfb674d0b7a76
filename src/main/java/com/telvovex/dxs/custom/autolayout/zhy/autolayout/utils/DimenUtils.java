package com.telvovex.dxs.custom.autolayout.zhy.autolayout.utils;

import android.util.TypedValue;

/**
 * 判断数据的类型以及处理分割的工具类
 */
public class DimenUtils
{

    /**
     * The unit sits in the low four bits of data. For example, 0x1231 gives unit 1 and 0x1230
     * gives 0.
     */
    private static int getComplexUnit(int data)
    {
        final int COMPLEX_UNIT_MASK = 0xf;
        final int COMPLEX_UNIT_SHIFT = 0;
        return (data >> COMPLEX_UNIT_SHIFT) & COMPLEX_UNIT_MASK;
    }

    /**
     * TypedValue代表一个没有类型的值，,type更多的时候,它告诉你如何解释里面装的是什么.
     * 需要来判断TypedValue的类型
     * a raw type associated with a resource.
     * public static final int TYPE_DIMENSION = 0x05;
     */
    public static boolean isPxVal(TypedValue val)
    {
        // Null values and non-dimension types return false.
        return val != null && val.type == TypedValue.TYPE_DIMENSION && getComplexUnit(val
                .data) == TypedValue.COMPLEX_UNIT_PX;
    }


}
