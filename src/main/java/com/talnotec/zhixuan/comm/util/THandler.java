package com.talnotec.zhixuan.comm.util;

import android.os.Handler;

/**
 * Handler基类
 */
public abstract class THandler extends Handler {}
