// Stand-in for Transferee's TransferConfig: the pictures to show and the loader to show them with.
package com.hitomi.tilibrary.transfer;

import com.hitomi.tilibrary.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class TransferConfig {
    ImageLoader imageLoader;
    List<String> sourceUrlList = new ArrayList<>();

    public static Builder build() {
        return new Builder();
    }

    public static class Builder {
        private final TransferConfig config = new TransferConfig();

        public Builder setImageLoader(ImageLoader imageLoader) {
            config.imageLoader = imageLoader;
            return this;
        }

        public Builder setSourceUrlList(List<String> sourceUrlList) {
            config.sourceUrlList = new ArrayList<>(sourceUrlList);
            return this;
        }

        public TransferConfig create() {
            return config;
        }
    }
}
