/*
 * Shows the pictures of a comment full screen, one page each, starting at the one tapped. The
 * Intent brings the list "image_urls" (http URLs or local file paths) and the start position
 * "image_index". A counter shows the current position, and tapping a picture closes the screen.
 */
package com.valvavia.cyvelix;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.kf5.support.imageloader.core.KF5ImageLoader;
import com.kf5.support.imageloader.core.SupportImageLoaderConfiguration;
import com.cyvelix.utils.ResourceIDFinder;
import com.cyvelix.utils.Utils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;

/**
 * 查看图片
 */
public class ImageActivity extends Activity {
    /** Pager layout: ViewPager "pager" and TextView "indicator". */
    private static final String LAYOUT_NAME = "image_detail_pager";
    /** Page layout: ImageView "image_view" and ProgressBar "loading". */
    private static final String PAGE_LAYOUT_NAME = "image_detail_fragment";
    /**
     * Never null after onCreate passes the layout check; a missing extra becomes an empty list.
     */
    private ArrayList<String> imageUrls;
    private TextView indicator;
    private KF5ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ResourceIDFinder.init(this);
        int layoutID = ResourceIDFinder.getResLayoutID(LAYOUT_NAME);
        // A missing layout leaves only the toast, and the pager is never set up.
        if (layoutID == 0) {
            Utils.showMessageToast(this, "名为：" + LAYOUT_NAME + "的布局文件不存在!\n亲检查您的代码");
            return;
        }
        setContentView(layoutID);
        imageLoader = KF5ImageLoader.getInstance();
        // The shared loader is initialised with the default configuration before any page asks it
        // to display an image.
        imageLoader.init(SupportImageLoaderConfiguration.createDefault(getApplicationContext()));
        imageUrls = getIntent().getStringArrayListExtra("image_urls");
        if (imageUrls == null) {
            imageUrls = new ArrayList<String>();
        }
        int index = getIntent().getIntExtra("image_index", 0);
        // An index outside the list falls back to the first picture; for example image_index 5
        // with three URLs opens picture 1 of 3.
        if (index < 0 || index >= imageUrls.size()) {
            index = 0;
        }

        // The ids found here are not checked, unlike the layout id above.
        ViewPager pager = (ViewPager) findViewById(ResourceIDFinder.getResIdID("pager"));
        indicator = (TextView) findViewById(ResourceIDFinder.getResIdID("indicator"));
        pager.setAdapter(new ImagePagerAdapter());
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
            }
        });
        // The pager starts on page 0, so setCurrentItem(0) fires no onPageSelected. Calling
        // showIndicator directly covers that case as well.
        pager.setCurrentItem(index);
        showIndicator(index);
    }

    private void showIndicator(int position) {
        // Positions are zero-based, so the counter adds one: position 2 of 5 pictures shows "3/5".
        // With no pictures the counter is blank.
        indicator.setText(imageUrls.isEmpty() ? "" : (position + 1) + "/" + imageUrls.size());
    }

    class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is the inflated page view itself, as returned by
            // instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page is inflated without attaching it to the container; it is added explicitly
            // below so that destroyItem can remove the same view.
            View page = LayoutInflater.from(ImageActivity.this).inflate(
                    ResourceIDFinder.getResLayoutID(PAGE_LAYOUT_NAME), container, false);
            ImageView imageView = (ImageView) page.findViewById(ResourceIDFinder.getResIdID("image_view"));
            final ProgressBar loading = (ProgressBar) page.findViewById(ResourceIDFinder.getResIdID("loading"));
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            String url = imageUrls.get(position);
            if (!url.startsWith("http")) {
                url = "file://" + url;
            }
            // The spinner stays up until either listener below hides it, whether the load succeeds
            // or fails.
            loading.setVisibility(View.VISIBLE);
            imageLoader.displayImage(url, imageView, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    loading.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    loading.setVisibility(View.GONE);
                    Utils.showMessageToast(ImageActivity.this, "图片加载失败");
                }
            });
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
