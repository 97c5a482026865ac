/*
 * Plain stand-in for the RePlugin class com.qihoo360.replugin.RePluginClassLoader (RePlugin is not
 * served by any registry): the host class loader RePlugin puts in place of the app's own. Here it
 * finds classes through the app's original class loader.
 */
package com.qihoo360.replugin;

public class RePluginClassLoader extends ClassLoader {

    private final ClassLoader orig;

    public RePluginClassLoader(ClassLoader parent, ClassLoader orig) {
        super(parent);
        this.orig = orig;
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        if (orig == null) {
            throw new ClassNotFoundException(name);
        }
        // Never looks in plug-ins, unlike RePlugin's loader, which tries loaded plug-ins first.
        return orig.loadClass(name);
    }
}
