// Stand-in for android.support.v4.content.res.ResourcesCompat (old support library), which
// ShowcaseView calls; it hands on to androidx.core.
package android.support.v4.content.res;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * The one method ShowcaseView uses.
 */
public final class ResourcesCompat {

    private ResourcesCompat() {
    }

    public static Drawable getDrawable(Resources res, int id, Resources.Theme theme) {
        return androidx.core.content.res.ResourcesCompat.getDrawable(res, id, theme);
    }
}
