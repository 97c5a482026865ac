/*
 * Extends RePlugin's class loader so that some lookups which fail with ClassNotFoundException are
 * redirected instead of failing. Unknown push and market receivers, and any name ending in
 * "receiver", resolve to DummyReceiver. The face fragment is loaded through the face plugin's
 * class loader, and the face view resolves to a stub class found through this same loader. Any
 * other exception, or a redirect that itself fails, ends with the original exception being
 * rethrown.
 */
package com.yixia.plugin.live;

import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.RePluginClassLoader;
import com.qihoo360.replugin.component.dummy.DummyReceiver;
import com.yixia.plugin.face.FaceModelPlugin;

/**
 * Description: 修复直播插件中部分ClassNotFound的问题
 */
public class FixClassLoader extends RePluginClassLoader {

    public FixClassLoader(ClassLoader parent, ClassLoader orig) {
        super(parent, orig);
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {

        try {
            return super.findClass(name);
        } catch (Exception e) {
            if (e instanceof ClassNotFoundException) {

                if ("com.igexin.sdk.PushReceiver".equals(name)) {
                    return DummyReceiver.class;
                }

                // The suffix check ignores case, so both "a.b.BootReceiver" and "a.b.RECEIVER" map
                // to DummyReceiver, even when the name is not listed explicitly.
                if (name.toLowerCase().endsWith("receiver")) {
                    return DummyReceiver.class;
                }

                if (name.equals("com.xiaomi.market.sdk.DownloadCompleteReceiver")) {
                    return DummyReceiver.class;
                }

                if (name.equals("com.yixia.mprecord.record.ui.MpRecordFaceFragment")) {
                    try {
                        // The face plugin's loader is used here; if it cannot supply the class,
                        // the error is printed and the original exception is rethrown below.
                        return RePlugin
                            .fetchClassLoader(FaceModelPlugin.pluginName).loadClass("com.yixia.mprecord.record.ui.MpRecordFaceFragment");
                    } catch (Throwable e1) {
                        e1.printStackTrace();
                    }
                }

                if (name.equals("com.yixia.mprecord.record.ui.MpRecordFaceView")) {
                    try {


                        // A recursive lookup of the stub name through this loader; if that also
                        // fails, its exception is printed and control falls through to rethrow the
                        // original one.
                        Class c = findClass("com.yixia.extra.MpRecordFaceViewStub");
                        return c;
                    } catch (Throwable e1) {
                        e1.printStackTrace();
                    }
                }
            }

            // Reached by exceptions that are not ClassNotFoundException and by names that have no
            // working redirect.
            throw e;
        }
    }
}
