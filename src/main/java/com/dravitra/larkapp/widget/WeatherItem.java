/*
 * Composite row that inflates view_weather_item, fills its image and two texts from the
 * WeatherItem XML attributes at construction, and afterwards lets only the third text change
 * through setValue.
 */
package com.dravitra.larkapp.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravitra.larkapp.R;

public class WeatherItem extends RelativeLayout {

    private ImageView itemFirst;
    private TextView itemSecond;
    private TextView itemThird;

    public WeatherItem(Context context) {
        this(context, null, 0);
    }

    public WeatherItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeatherItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // Inflated without a parent, so the layout root's layout_ attributes are not applied;
        // addView below attaches it with this RelativeLayout's default parameters.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_weather_item, null);
        itemFirst = view.findViewById(R.id.item_first);
        itemSecond = view.findViewById(R.id.item_second);
        itemThird = view.findViewById(R.id.item_third);

        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.WeatherItem);
        // Read by index: 0 is the drawable, 1 and 2 the texts; a missing attribute yields null,
        // which leaves the image or text empty.
        Drawable firstRes = typedArray.getDrawable(0);
        String second = typedArray.getString(1);
        String third = typedArray.getString(2);
        typedArray.recycle();
        itemFirst.setImageDrawable(firstRes);
        itemSecond.setText(second);
        itemThird.setText(third);
        addView(view);
    }

    public void setValue(String value) {
        // Guards against the id being absent from the inflated layout, in which case findViewById
        // left the field null.
        if (itemThird != null) {
            itemThird.setText(value);
        }
    }


}
