/*
 * Shows five full-screen welcome images in a ViewPager, one per page. The constructor reads the
 * screen size once, and those width and height values are passed to ImageUtils.getBitmap for each
 * page's image. instantiateItem wraps an ImageView in a new LinearLayout, adds it to the pager and
 * returns that layout as the page key. destroyItem removes it again. Bitmaps are cached per
 * position in a SparseArray of weak references, so a page that comes back can reuse its bitmap
 * until the garbage collector reclaims it.
 */
package com.bralanor.ui.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bralanor.home.EyeApplication;
import com.bralanor.home.R;
import com.bralanor.mobile.util.ApiVersions;
import com.bralanor.mobile.util.ImageUtils;

import java.lang.ref.WeakReference;

import roboguice.util.Ln;

public class WelcomePagerAdapter extends PagerAdapter
{
    // 5 pages
    private final static int NUM_PAGES = 5;
    // At most, there will be 5 welcome views, 1 for each page
    private SparseArray<WeakReference<Bitmap>> bitmapCache = new SparseArray<WeakReference<Bitmap>>(NUM_PAGES);
    private final Resources resources;
    private int width;
    private int height;

    public WelcomePagerAdapter() {
        this.resources = EyeApplication.getInstance().getResources();

        WindowManager windowManager = (WindowManager) EyeApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        Display disp = windowManager.getDefaultDisplay();
        // Display.getSize exists only from API 13 (HONEYCOMB_MR2); older devices fall back to the
        // deprecated getWidth and getHeight.
        if (ApiVersions.greatOrEqual(Build.VERSION_CODES.HONEYCOMB_MR2)) {
            Point screenSize = new Point();
            disp.getSize(screenSize);
            this.height = screenSize.y;
            this.width = screenSize.x;
        } else {
            this.width = disp.getWidth();
            this.height = disp.getHeight();
        }
    }

    @Override
    public int getCount() {
        return NUM_PAGES;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Works because instantiateItem returns the page's own layout as the key object.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only the view is detached; its bitmap stays in bitmapCache behind a weak reference for
        // reuse.
        container.removeView((View) object);
    }


    /**
     * This is the main function responsible for the bitmap we're going to show as the pager view
     * @param position the page index
     * @return the bitmap for the page
     */
    private Bitmap createWelcomeBitmap(int position) {
        // A position outside 0..4 (for example 7 or -1) is logged and then handled as page 0
        // through the fall-through below.
        switch(position) {
            default:
                Ln.e("not a valid welcome pane choice");
                // falls through to the first page
            case 0:
                // Each image is requested at the full screen size measured in the constructor,
                // matching the FIT_XY, MATCH_PARENT ImageView it is shown in.
                ImageUtils.getBitmap(resources, R.drawable.nux_welcome_intro,width,
                                       height);
                break;
            case 1:
                ImageUtils.getBitmap(resources, R.drawable.nux_welcome_messaging,width,
                                       height);
                break;
            case 2:
                ImageUtils.getBitmap(resources, R.drawable.nux_welcome_search,width,
                                       height);
                break;
            case 3:
                ImageUtils.getBitmap(resources, R.drawable.nux_welcome_bank,width,
                                       height);
                break;
            case 4:
                ImageUtils.getBitmap(resources, R.drawable.nux_welcome_grow,width,
                                       height);
                break;
        }
        return null;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LinearLayout layout = new LinearLayout(container.getContext());
        ImageView image = new ImageView(container.getContext());
        if (layout.getLayoutParams() == null) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT);
            
            // FIT_XY stretches the bitmap to fill the page exactly, ignoring its aspect ratio.
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            image.setLayoutParams(layoutParams);
            // SparseArray.get returns null for a position never cached, which leads to the
            // generate branch.
            WeakReference<Bitmap> storedBitmap = bitmapCache.get(position);
            if(storedBitmap != null && storedBitmap.get() != null) {
                // Reuse our bitmap
                image.setImageBitmap(storedBitmap.get());
                layout.addView(image);
                container.addView(layout);
            } else {
                // generate new bitmap
                Bitmap bitmap = createWelcomeBitmap(position);
                // When no bitmap is produced, nothing is added to the container and an empty
                // layout is returned as the key.
                if (bitmap != null) {
                    bitmapCache.put(position, new WeakReference<Bitmap>(bitmap));
                    image.setImageBitmap(bitmap);
                    image.setImageBitmap(createWelcomeBitmap(position));
                    layout.addView(image);
                    container.addView(layout);
                }
            }
        }
        // The pager hands this same object back to isViewFromObject and destroyItem.
        return layout;
    }

}
