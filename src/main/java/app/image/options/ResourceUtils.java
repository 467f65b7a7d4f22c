/*
 * Tells whether a resource id is a colour by asking the application's Resources for the id's type
 * name. Id 0 and ids that Resources cannot find both count as not a colour.
 */
package app.image.options;

import android.content.res.Resources;

import com.obbevel.mygold.Application;

/**
 * Tells colour resources from drawable ones.
 */
public final class ResourceUtils {
    public static boolean isColorResource(int resId) {
        if (resId == 0) {
            return false;
        }
        try {
            return "color".equals(Application.get().getResources().getResourceTypeName(resId));
        } catch (Resources.NotFoundException e) {
            return false;
        }
    }
}
