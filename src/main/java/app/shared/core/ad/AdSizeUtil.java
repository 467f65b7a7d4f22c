package app.shared.core.ad;

/**
 * Fits an ad of a reference size into the screen (all sizes in dp).
 */
public final class AdSizeUtil {
    /** mode 0: the ad fills the width and is shorter than the screen; mode 1: it fills the height. */
    public static class Size {
        public int mode;
        public int height;
    }

    public static Size compute(int screenW, int screenH, int refW, int refH) {
        Size size = new Size();
        int h = screenW * refH / refW;
        size.mode = h <= screenH ? 0 : 1;
        size.height = Math.min(h, screenH);
        return size;
    }
}
