/*
 * Shows image URLs as swipeable pages over a dark background, with a "current/total" counter
 * pinned near the bottom centre. ImageShowView owns an ImagePager (a ViewPager) whose ImageAdapter
 * builds one XImageView per page and keeps removed ones for reuse. Taps travel up a chain of
 * listeners: the XImageView click calls the adapter's listener, which calls the pager's, which
 * calls the one set through setImageSrcClickListener. loadImages runs after construction; it
 * appends the URLs, sets the first counter text and moves to the requested page.
 */
package com.alveza.common.image;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alveza.common.R;

import java.util.ArrayList;

public class ImageShowView extends RelativeLayout{

    private ImageClickListener imageClickListener;

    private TextView counterText;
    private ImagePager pager;

    public ImageShowView(Context context) {
        this(context,null);
    }

    public void setImageSrcClickListener(ImageClickListener listener){
        this.imageClickListener = listener;
    }

    public ImageShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.color.common_colorTextDark);
        // One dp in pixels for this screen, used to scale the counter margin; at density 2.0, px
        // is 2 and the bottom margin becomes 30 pixels.
        final int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());
        pager = new ImagePager(context);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // position is zero-based, so page 2 of 5 shows "3/5".
                counterText.setText((position+1)+"/"+pager.getImageUrls().size());
            }
        });
        // The pager's taps are forwarded to whatever listener is set later; until
        // setImageSrcClickListener runs, taps are dropped.
        pager.setClickListener(new ImageClickListener() {
            @Override
            public void onImageClick(String url, int position) {
                if (imageClickListener != null){
                    imageClickListener.onImageClick(url,position);
                }
            }
        });
        LayoutParams mp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The pager is added first so the counter, added after it, is drawn on top.
        addView(pager,mp);

        counterText = new TextView(context);
        LayoutParams rp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rp.addRule(ALIGN_PARENT_BOTTOM, TRUE);
        rp.addRule(CENTER_HORIZONTAL, TRUE);
        rp.bottomMargin = 15 * px;
        counterText.setTextColor(Color.WHITE);
        addView(counterText,rp);
    }


    public void loadImages(ArrayList<String> urls, int index){
        pager.addImages(urls);

        ArrayList<String>  allImages = pager.getImageUrls();

        // With no images the counter shows a plain 0 rather than a fraction.
        if (allImages.isEmpty()){
            counterText.setText("0");
        }else {
            // for other indexes the counter is set by the page change callback
            if (index == 0){
                counterText.setText("1/"+allImages.size());
            }
        }
        // Passing true animates the move; ViewPager limits an index past the last page to the last
        // page.
        pager.setCurrentItem(index,true);
    }


    /**
     * ViewPager bound to its own ImageAdapter; it passes adapter taps on to its clickListener and
     * exposes the adapter's URL list.
     */
    private class ImagePager extends ViewPager{
        private ImageAdapter adapter;

        public ImagePager(Context context) {
            this(context,null);
        }

        public ArrayList<String> getImageUrls(){
            return adapter.getImageUrls();
        }

        private ImageClickListener clickListener;

        public void setClickListener(ImageClickListener clickListener) {
            this.clickListener = clickListener;
        }

        public ImagePager(Context context, AttributeSet attrs) {
            super(context, attrs);

            // The adapter is made and set in the constructor, so getImageUrls and addImages always
            // find it in place.
            adapter = new ImageAdapter();
            adapter.setClickListener(new ImageClickListener() {
                @Override
                public void onImageClick(String url, int position) {
                    if (clickListener != null){
                        clickListener.onImageClick(url,position);
                    }
                }
            });
            setAdapter(adapter);
        }

        public void addImages(ArrayList<String> urls){
            adapter.addImages(urls);
        }
    }

    public interface ImageClickListener{
        void onImageClick(String url,int position);
    }

    /**
     * Each page object is the XImageView itself, which is why isViewFromObject compares by
     * identity.
     */
    private class ImageAdapter extends PagerAdapter {

        // views removed from the pager, reused for later pages
        private ArrayList<XImageView> recycledViews = new ArrayList<>();
        /**
         * getImageUrls hands out this same list, so the counter text and page count both follow
         * every append.
         */
        private ArrayList<String> imageUrls = new ArrayList<>();

        private ArrayList<String> getImageUrls(){
            return imageUrls;
        }

        private ImageClickListener clickListener;

        public void setClickListener(ImageClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final String url = imageUrls.get(position);
            XImageView view;
            // A view removed earlier is reused when one is waiting; only a new view needs its
            // layout params set.
            if (recycledViews.isEmpty()) {
                view = new XImageView(container.getContext());
                ViewPager.LayoutParams p = new ViewPager.LayoutParams();
                view.setLayoutParams(p);
            } else {
                view = recycledViews.remove(0);
            }
            // A new listener is set on every bind so a reused view reports its current url and
            // position, not those of its earlier page.
            view.setRealViewOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null){
                        clickListener.onImageClick(url,position);
                    }
                }
            });
            view.setImageUrl(url);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            // The removed view is kept for the next instantiateItem instead of being discarded.
            recycledViews.add((XImageView) object);
        }

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public void addImages(ArrayList<String> strings) {
            // URLs are appended, not replaced, so a second loadImages adds to the pages already
            // there; notifyDataSetChanged makes the pager read getCount again.
            imageUrls.addAll(strings);
            notifyDataSetChanged();
        }
    }
}
