package com.dravitra.larkapp.refactor.device.timer.beans;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * One timer mode offered by a device (item type 1 of TimerModeAdapter): its image path (relative
 * to the adapter's base URL), its name in each of the app's languages, and whether it is chosen.
 */
public class MultiTimerModeItemEntity implements MultiItemEntity {
    private String imageUrl;
    private NameBean name;
    private boolean selected;

    @Override
    public int getItemType() {
        return 1;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public NameBean getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * The mode's name per language; cn serves both Chinese variants when theirs is empty.
     */
    public static class NameBean {
        private String en;
        private String cn;
        private String zh_CN;
        private String zh_TW;
        private String es;
        private String it;
        private String de;
        private String fr;

        public String getEn() {
            return en;
        }

        public String getCn() {
            return cn;
        }

        public String getZh_CN() {
            return zh_CN;
        }

        public String getZh_TW() {
            return zh_TW;
        }

        public String getEs() {
            return es;
        }

        public String getIt() {
            return it;
        }

        public String getDe() {
            return de;
        }

        public String getFr() {
            return fr;
        }
    }
}
