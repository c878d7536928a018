package com.evdetra.ztool.datacenter.loader;

import com.evdetra.ztool.annotation2.JsonTransient;
import com.evdetra.ztool.h.store.json.JsonPoint;

/**
 * 保存某次加载查询的数据
 */

public class LoaderQuery {
    //本次加载产生的loader
    @JsonTransient
    private Loader loader;
    //上次查询操作的数据
    @JsonTransient
    private JsonPoint lastSet;

}
