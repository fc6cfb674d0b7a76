package com.telvovex.dxs.custom.autolayout.zhy.autolayout.config;

/**
 * 代表横屏被调用的时候需要使用autoLayout的Activity或者子Fragment
 */

public interface UseLandscape
{
}
