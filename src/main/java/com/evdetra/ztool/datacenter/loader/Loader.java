package com.evdetra.ztool.datacenter.loader;

/**
 * 加载器基类
 */
public abstract class Loader<L> {


}
