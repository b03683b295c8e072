/*
 * Turns the package name into a resource path, asks the class loader for each class path root
 * holding it, and gathers the names of classes lying directly in it, from a directory or a jar, in
 * the order found, keeping a name met twice only once.
 */
package com.cyvalia.host;

import android.content.Context;
import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * ARouter finds its generated route classes by scanning the app's dex files, which do not exist on a JVM.
 * This shadow lists the class names of a package from the class path instead.
 * Needs @Config(shadows = ShadowClassUtils.class, instrumentedPackages = "com.alibaba.android.arouter.utils").
 */
@Implements(className = "com.alibaba.android.arouter.utils.ClassUtils", isInAndroidSdk = false)
public class ShadowClassUtils {

    @Implementation
    public static Set<String> getFileNameByPackageName(Context context, String packageName) throws IOException {
        Set<String> names = new LinkedHashSet<>();
        String path = packageName.replace('.', '/');
        Enumeration<URL> roots = ShadowClassUtils.class.getClassLoader().getResources(path);
        while (roots.hasMoreElements()) {
            URL url = roots.nextElement();
            if ("file".equals(url.getProtocol())) {
                File[] files = new File(url.getPath()).listFiles();
                // A root that is not a readable directory lists null and is skipped.
                if (files == null) continue;
                for (File f : files) {
                    String n = f.getName();
                    // Six characters are cut for ".class", so Foo$1.class gives packageName.Foo$1;
                    // subdirectories have no such ending and are left out.
                    if (n.endsWith(".class")) names.add(packageName + "." + n.substring(0, n.length() - 6));
                }
            } else if ("jar".equals(url.getProtocol())) {
                try (JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile()) {
                    Enumeration<JarEntry> es = jar.entries();
                    while (es.hasMoreElements()) {
                        String n = es.nextElement().getName();
                        // Keeps only entries right under the path: with path a/b, a/b/C.class
                        // passes, while a/b/c/D.class has a slash after a/b/ and is dropped.
                        if (n.startsWith(path + "/") && n.endsWith(".class") && n.indexOf('/', path.length() + 1) < 0) {
                            names.add(n.substring(0, n.length() - 6).replace('/', '.'));
                        }
                    }
                }
            }
        }
        return names;
    }
}
