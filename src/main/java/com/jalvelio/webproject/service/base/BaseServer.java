/*
 * Service base that owns its running modules. Each module is started with this service when added
 * and stopped when it is removed or when the service is destroyed.
 */
package com.jalvelio.webproject.service.base;

import android.app.Service;

import java.util.ArrayList;
import java.util.List;

/**
 * 可运行多个模块的服务，服务销毁时停止全部模块
 */
public abstract class BaseServer extends Service {
    protected final List<ServiceModule> modules = new ArrayList<>();

    public boolean isModuleRunning(ServiceModule module) {
        return modules.contains(module);
    }

    public void startModule(ServiceModule module) {
        // contains uses ServiceModule.equals, which compares classes, so only one module per class
        // runs, and a second instance of that class is ignored.
        if (!modules.contains(module)) {
            modules.add(module);
            module.start(this);
        }
    }

    public void stopModule(ServiceModule module) {
        int i = modules.indexOf(module);
        // remove(i) returns the instance that was started, and that one is stopped, not the
        // argument, which may be a deserialized copy.
        if (i >= 0) modules.remove(i).stop();
    }

    @Override
    public void onDestroy() {
        for (ServiceModule module : modules) module.stop();
        modules.clear();
        super.onDestroy();
    }
}
