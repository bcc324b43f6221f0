// Stand-in for the obfuscated storage root: folders and files under one root folder.
package com.c.a.a;

import java.io.File;

public class f {
    private final File root;

    public f(File root) {
        this.root = root;
    }

    public boolean b(String dir) {
        return new File(root, dir).isDirectory();
    }

    public void a(String dir) {
        new File(root, dir).mkdirs();
    }

    public File a(String dir, String name) {
        return new File(new File(root, dir), name);
    }
}
