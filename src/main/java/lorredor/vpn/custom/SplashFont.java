/*
 * Text view that shows its text in the bold Quicksand font from the app's assets. Each of the
 * three constructors runs the matching AppCompatTextView constructor first and then applies the
 * font, so the font is set whether the view is made in code or inflated from layout XML.
 */
package lorredor.vpn.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import java.util.Locale;

public class SplashFont extends AppCompatTextView {

    public SplashFont(Context context) {
        super(context);
        // Formats to fonts/Quicksand_Bold.otf, and each new view loads its own Typeface from that
        // asset.
        Typeface splashTypeFace = Typeface.createFromAsset(context.getAssets(),
                String.format(Locale.US, "fonts/%s", "Quicksand_Bold.otf"));
        setTypeface(splashTypeFace);
    }

    public SplashFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface splashTypeFace = Typeface.createFromAsset(context.getAssets(),
                String.format(Locale.US, "fonts/%s", "Quicksand_Bold.otf"));
        setTypeface(splashTypeFace);
    }

    public SplashFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Typeface splashTypeFace = Typeface.createFromAsset(context.getAssets(),
                String.format(Locale.US, "fonts/%s", "Quicksand_Bold.otf"));
        setTypeface(splashTypeFace);
    }
}
