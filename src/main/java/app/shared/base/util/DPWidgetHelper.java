/*
 * Forwards to the DPHolder singleton, so callers can reach the content SDK holder through this
 * package.
 */
package app.shared.base.util;

import base.shared.app.util.DPHolder;

public final class DPWidgetHelper {
    public static DPHolder getInstance() {
        return DPHolder.getInstance();
    }
}
