/*
 * Starts FlutterBoost with engine shell arguments and a delegate. Once the engine is ready, it
 * registers a native platform view factory. Then it binds EventChannelManager to the engine's Dart
 * executor so native events can reach Dart.
 */
package com.solreren.funcontrol.flutter;

import android.app.Application;

import com.idlefish.flutterboost.FlutterBoost;
import com.idlefish.flutterboost.FlutterBoostSetupOptions;

import io.flutter.plugin.platform.PlatformViewsController;

import java.util.ArrayList;
import java.util.List;

/**
 * 调用FlutterBoost相关
 */

public class FlutterMediator {
    public static void init(Application app){
        // Flutter 引擎启动参数
        List<String> args = new ArrayList<>();
        args.add("--trace-systrace");
        String key = "YOUR_AUTHORIZATION_CODE";
        String argKey = "--user-authorization-code="+key;
        args.add(argKey);

        FlutterBoostSetupOptions options = new FlutterBoostSetupOptions.Builder()
                .shellArgs(args.toArray(new String[0]))
                .build();

        //初始化flutterBoost,由delegate管理Flutter Activity
        FlutterBoost.instance().setup(app, new MyFlutterBoostDelegate(), engine -> {
            // 在回调里注册平台视图
            final PlatformViewsController pvc = engine.getPlatformViewsController();
            //此方法的第一个参数必须与待刷新组件的viewType一致
            pvc.getRegistry().registerViewFactory("<platform-view-type>", new NativeViewFactory());
            engine.getPlugins();
        },options);

        // Runs after setup so it can use the engine that setup created.
        EventChannelManager.init(FlutterBoost.instance().getEngine().getDartExecutor());
    }
}
