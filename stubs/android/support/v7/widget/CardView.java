// Stand-in for the Android support library's CardView: a FrameLayout with a light card colour.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CardView extends FrameLayout {

    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The background is a flat colour only, whereas the library CardView also draws rounded
        // corners and an elevation shadow.
        setBackgroundColor(0xFFF5F5F5);
    }
}
