// A stand-in for Calligraphy's CalligraphyContextWrapper, not the real library: it wraps the context and leaves the fonts as the layouts set them.
package uk.co.chrisjenx.calligraphy;

import android.content.Context;
import android.content.ContextWrapper;

public class CalligraphyContextWrapper extends ContextWrapper {

    private CalligraphyContextWrapper(Context base) {
        super(base);
    }

    public static ContextWrapper wrap(Context base) {
        return new CalligraphyContextWrapper(base);
    }
}
