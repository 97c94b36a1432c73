package com.quatador.stardrive.Tools.Ui;

import org.mapsforge.core.graphics.Paint;
import org.mapsforge.core.graphics.Style;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;

/**
 * Helpers for the mapsforge trip map.
 */
public final class MapsForgeUtils {

    private MapsForgeUtils() {
    }

    /**
     * A paint from the Android graphic factory, which must have been created first
     * (AndroidGraphicFactory.createInstance).
     */
    public static Paint createPaint(int color, int strokeWidth, Style style) {
        Paint paint = AndroidGraphicFactory.INSTANCE.createPaint();
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(style);
        return paint;
    }
}
