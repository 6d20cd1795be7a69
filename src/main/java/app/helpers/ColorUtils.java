package app.helpers;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.ImageViewCompat;

/**
 * Colours for drawables and views. A drawable is tinted in place (its state made its own first, so
 * other users of the same resource keep theirs) and returned.
 */
public abstract class ColorUtils {

    public static Drawable tintDrawable(Drawable drawable, int color) {
        Drawable own = drawable.mutate();
        own.setTint(color);
        return own;
    }

    public static Drawable tint(Drawable drawable, int color) {
        return tintDrawable(drawable, color);
    }

    public static Drawable toGrayscale(Drawable drawable) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        Drawable own = drawable.mutate();
        own.setColorFilter(new ColorMatrixColorFilter(matrix));
        return own;
    }

    public static void tintView(ImageView view, int color) {
        ImageViewCompat.setImageTintList(view, ColorStateList.valueOf(color));
    }

    public static void tintImage(ImageView view, int color) {
        tintView(view, color);
    }

    /** The underline and cursor handles of the field take the colour. */
    public static void tintEditText(EditText editText, int color) {
        ViewCompat.setBackgroundTintList(editText, ColorStateList.valueOf(color));
    }

    /** The colour a theme attribute stands for, whether it holds a colour or a colour list. */
    public static int resolveAttrColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        if (value.resourceId != 0) {
            return ContextCompat.getColorStateList(context, value.resourceId).getDefaultColor();
        }
        return value.data;
    }

    public static int getColorFromAttr(Context context, int attr) {
        return resolveAttrColor(context, attr);
    }

    public static int getThemeColor(Context context, int attr) {
        return resolveAttrColor(context, attr);
    }
}
