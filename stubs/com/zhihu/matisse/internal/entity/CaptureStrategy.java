// Stand-in for Matisse's CaptureStrategy (com.zhihu.matisse, not served by the registry): where a
// photo taken from the selection would be stored. The system picker takes no photos, so nothing
// reads it.
package com.zhihu.matisse.internal.entity;

public class CaptureStrategy {

    public CaptureStrategy(boolean isPublic, String authority, String directory) {
    }
}
