/*
 * PopupWindow whose nested Builer collects the content view, size, touch and focus flags,
 * background and animation style. create then applies them all to a new window in one pass. Unset
 * options keep the defaults held in the Builer's fields, so only the content view is required.
 */
package com.dravitra.larkapp.refactor.widget;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.dravitra.larkapp.R;

public class CommonPopupWindow extends PopupWindow {



    public static class Builer {

        View        view;                                                   //整个PopupWindow显示的内容
        /**
         * Both dimensions default to WRAP_CONTENT, so the popup sizes to its content unless
         * setSize passes pixel values or MATCH_PARENT.
         */
        int         width           = LinearLayout.LayoutParams.WRAP_CONTENT;           //宽
        int         height          = LinearLayout.LayoutParams.WRAP_CONTENT;           //高
        boolean     touchable       = true;                                 //可触摸
        boolean     outsideTouchable= true;                                 //可触摸外部
        boolean     focusable       = true;                                 //获取焦点
        /**
         * The default is an empty BitmapDrawable rather than null, so the window has a background
         * object unless setBackgroundDrawable replaces it.
         */
        Drawable    drawable        = new BitmapDrawable();
                                                                            //背景
        int         style           = R.style.main_menu_animstyle;          // 设置动画

        public Builer setContentView(View view) {
            this.view = view;
            return this;
        }


        /**
         * Values pass straight to setWidth and setHeight without validation, so they must be
         * pixels or the layout constants.
         */
        public Builer setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builer setTouchable(boolean touchable) {
            this.touchable = touchable;
            return this;
        }

        public Builer setOutsideTouchable(boolean outsideTouchable) {
            this.outsideTouchable = outsideTouchable;
            return this;
        }

        public Builer setFoucusable(boolean focusable) {
            this.focusable = focusable;
            return this;
        }

        public Builer setBackgroundDrawable(Drawable drawable) {
            this.drawable = drawable;
            return this;
        }

        public Builer setAnimationStyle(int style) {
            this.style = style;
            return this;
        }

        public CommonPopupWindow create() {
            CommonPopupWindow popupWindow = new CommonPopupWindow();

            // The content view is the one mandatory setting; create throws
            // IllegalArgumentException before applying any other option if it was never set.
            if (null != view) {
                // 设置PopupWindow View
                popupWindow.setContentView(view);
            } else {
               throw new IllegalArgumentException("PopupView's contentView is null");

            }

            popupWindow.setWidth(width);

            popupWindow.setHeight(height);

            popupWindow.setTouchable(touchable);

            popupWindow.setOutsideTouchable(outsideTouchable);

            popupWindow.setFocusable(focusable);
            popupWindow.setBackgroundDrawable(drawable);

            // Clipping is always on, so the platform keeps the popup within the screen bounds
            // instead of letting it extend past them.
            popupWindow.setClippingEnabled(true);
            popupWindow.setAnimationStyle(style);
            return popupWindow;

        }


    }


}
