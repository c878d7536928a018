package com.evdetra.ztool.d.messaging.scan;

/**
 * Description:<br>
 * 表示未指定类型的占位类
 */

public class NoType {
}
