/*
 * Subclass of the platform Gallery that adds only the XML-inflation constructor and no behaviour.
 */
package cn.dorralin.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 首页和详情页的图片轮换
 */
public class HHGallery extends Gallery {

    public HHGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
