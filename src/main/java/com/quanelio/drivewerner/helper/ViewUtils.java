/*
 * Stateless static helpers, each working only on the context, activity or view it is given. The
 * two getMarkerBitmapFromView overloads both render off screen into a new ARGB_8888 bitmap, one
 * from an inflated layout and one by drawing a circle and an icon directly.
 */
package com.quanelio.drivewerner.helper;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.quanelio.drivewerner.R;
import com.quanelio.drivewerner.activity.BaseActivity;

/**
 * Small view helpers shared by the screens: keyboard, toolbar, text and map-marker bitmaps.
 */
public class ViewUtils {

    public static void hideSoftKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        // The keyboard is hidden through the focused view's window token; with no focused view,
        // nothing is hidden.
        View focus = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focus != null && imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static void hideKeyboard(Activity activity) {
        hideSoftKeyboard(activity);
        if (activity != null) {
            // Clearing focus from the decor view passes down to whichever child holds it, so no
            // field keeps focus once the keyboard is gone.
            activity.getWindow().getDecorView().clearFocus();
        }
    }

    /** Sets the text and hides the view when there is none to show. */
    public static void setText(TextView textView, String text) {
        if (textView == null) {
            return;
        }
        textView.setText(text);
        // Null or empty text sets GONE, so the view takes no layout space.
        textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /** The fragment toolbar of a view that is not a BaseFragment's: title and navigation icon. */
    public static void setupToolbar(BaseActivity activity, View view, String title, int navigationIconRes) {
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        if (toolbar == null) {
            return;
        }
        // The toolbar must become the support action bar before the title and up arrow can be set
        // through getSupportActionBar.
        activity.setSupportActionBar(toolbar);
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setTitle(title);
        }
        // Passing -1 keeps the icon that setDisplayHomeAsUpEnabled put there.
        if (navigationIconRes > -1) {
            toolbar.setNavigationIcon(navigationIconRes);
        }
    }

    public static Activity getActivity(Context context) {
        // Wrapper layers are unwrapped until an Activity turns up. The application context ends
        // the loop at a base context that is not a wrapper, so it gives null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static int generateViewId() {
        return View.generateViewId();
    }

    /** A marker: the icon drawn into the pin layout (whose ImageView holds it), as a bitmap. */
    public static Bitmap getMarkerBitmapFromView(Context context, @DrawableRes int icon, @LayoutRes int layout) {
        // The layout is inflated with no parent, so it is measured and laid out by hand below.
        View marker = LayoutInflater.from(context).inflate(layout, null);
        ImageView image = marker.findViewById(R.id.ivMarkerIcon);
        if (image != null) {
            image.setImageResource(icon);
        }
        // UNSPECIFIED lets the marker take the size of its content.
        marker.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        marker.layout(0, 0, marker.getMeasuredWidth(), marker.getMeasuredHeight());
        // Each side is at least 1 because createBitmap rejects a zero width or height, as an empty
        // layout would measure.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, marker.getMeasuredWidth()),
                Math.max(1, marker.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        marker.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** A marker: the icon on a circle of the given colour, with a border of the given width. */
    public static Bitmap getMarkerBitmapFromView(Context context, @DrawableRes int icon, int border, int color) {
        Drawable drawable = ContextCompat.getDrawable(context, icon);
        // The square's side is the larger intrinsic side plus a border on each side: a 24x20 icon
        // with border 4 gives 32.
        int size = Math.max(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()) + 2 * border;
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        // The circle fills the square, and the icon is inset by border on every side, so a
        // coloured ring of that width shows around it.
        drawable.setBounds(border, border, size - border, size - border);
        drawable.draw(canvas);
        return bitmap;
    }
}
