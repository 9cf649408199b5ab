// Stand-in for the picture viewer's settings (com.SuperKotlin.pictureviewer.PictureConfig): the
// images (local paths or URLs), the first one shown, the "n/total" label, the save button and the
// placeholder; ImagePagerActivity shows them.
package com.SuperKotlin.pictureviewer;

import java.io.Serializable;
import java.util.ArrayList;

public class PictureConfig implements Serializable {

    ArrayList<String> listData = new ArrayList<>();
    int position;
    boolean isShowNumber;
    boolean needDownload;
    int placeHolder;

    public static class Builder {
        private final PictureConfig config = new PictureConfig();

        public Builder setListData(ArrayList<String> listData) {
            config.listData = listData;
            return this;
        }

        public Builder setPosition(int position) {
            config.position = position;
            return this;
        }

        public Builder setIsShowNumber(boolean isShowNumber) {
            config.isShowNumber = isShowNumber;
            return this;
        }

        public Builder needDownload(boolean needDownload) {
            config.needDownload = needDownload;
            return this;
        }

        public Builder setPlacrHolder(int placeHolder) {
            config.placeHolder = placeHolder;
            return this;
        }

        public PictureConfig build() {
            return config;
        }
    }
}
