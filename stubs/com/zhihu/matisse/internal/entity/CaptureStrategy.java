/*
 * Stand-in for Matisse's CaptureStrategy: where a camera photo would be stored: public or app-private storage,
 * the FileProvider authority and the folder.
 */
package com.zhihu.matisse.internal.entity;

public class CaptureStrategy {

    public final boolean isPublic;
    public final String authority;
    public final String directory;

    public CaptureStrategy(boolean isPublic, String authority, String directory) {
        this.isPublic = isPublic;
        this.authority = authority;
        this.directory = directory;
    }
}
