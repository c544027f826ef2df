// Stand-in for ViewFinderView1 of the barcode scanner build the app uses (me.dm7.barcodescanner.core;
// the served core has only ViewFinderView): the served view finder with the height of the camera
// area worked out from it.
package me.dm7.barcodescanner.core;

import android.content.Context;
import android.graphics.Rect;

public class ViewFinderView1 extends ViewFinderView {

    public ViewFinderView1(Context context) {
        super(context);
    }

    /**
     * The height of a camera area that shows a scanner view of width x usableHeight laid from its
     * top: down to the bottom of the view finder's frame (which the served view finder centres in
     * the view) and as far again below it as the frame keeps from the sides, at most usableHeight.
     */
    public static int calcCameraHeight(Context context, int width, int usableHeight) {
        ViewFinderView1 finder = new ViewFinderView1(context);
        // Laying it out gives it its size, and the frame follows from the size.
        finder.layout(0, 0, width, usableHeight);
        Rect frame = finder.getFramingRect();
        return Math.min(usableHeight, frame.bottom + frame.left);
    }
}
