// Stand-in for Transferee's ImageLoader: how the viewer loads a picture.
package com.hitomi.tilibrary.loader;

import android.widget.ImageView;

public interface ImageLoader {
    void showImage(String imageUrl, ImageView imageView);

    void clearCache();
}
