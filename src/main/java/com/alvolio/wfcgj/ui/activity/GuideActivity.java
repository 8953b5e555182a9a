/*
 * Shows a three-image intro pager with a dot indicator, then opens MainActivity. The start status
 * is saved to shared preferences as soon as the guide is set up. A page-change listener watches
 * for the pager coming to rest on the last page. Reaching that page sets up a counter, and one
 * further swipe there launches the main screen and closes the guide.
 */
package com.alvolio.wfcgj.ui.activity;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.alvolio.wfcgj.MainActivity;
import com.alvolio.wfcgj.R;
import com.alvolio.wfcgj.base.BaseActivity;
import com.alvolio.wfcgj.utils.SharedPreferencesUtil;
import com.silladus.pagerindicator.PagerIndicator;

/**
 * 引导页面
 */
public class GuideActivity extends BaseActivity {

    @BindView(R.id.guide_page)
    ViewPager guidePage;
    @BindView(R.id.m_pager_indicator)
    PagerIndicator mPagerIndicator;

    private int[] res = {R.mipmap.img_guide01, R.mipmap.img_guide02, R.mipmap.img_guide03};

    @Override
    protected boolean isClipToPadding() {
        return false;
    }

    @Override
    protected int setLayoutRes() {
        return R.layout.activity_guide;
    }

    @Override
    protected void initView() {
        // Saved as soon as the guide is shown, so the flag is written even if the user leaves
        // before reaching the main screen.
        SharedPreferencesUtil.System.getInstance(getApplicationContext()).saveAppStartStatus();

        initEvent();

        guidePage.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return res.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView iv = new ImageView(GuideActivity.this);
                // FIT_XY stretches each image to fill the page, ignoring its aspect ratio.
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                Glide.with(GuideActivity.this).load(res[position]).into(iv);
                container.addView(iv);
                return iv;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });

        // The dot count follows res.length, one dot per guide image.
        mPagerIndicator.setViewPager(guidePage)
                .setIndicatorDrawable(R.drawable.guide_point_red,R.drawable.guide_point_nomal)
                .setIndicatorSize(6,8)
                .setPageCount(res.length)
                .initDot();
    }

    private void initEvent() {
        guidePage.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Last pixel offset reported while scrolling; 0 means the pager settled exactly on a
            // page.
            int offset;
            int swipesAtEnd;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                offset = positionOffsetPixels;
            }

            @Override
            public void onPageSelected(int position) {
                // Each arrival on the last page needs one more swipe to leave it.
                swipesAtEnd = 0;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                /*
                * DRAGGING  被拖拽的、移动的
                * SETTLING  解决，确定
                * IDLE      空闲，停止
                * */
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // 2 is the last index only while res holds three images; changing the image
                    // count needs this value changed too.
                    if (guidePage.getCurrentItem() == 2 && offset == 0){// 当是第三个页面时，再在滑就进入主界面
                        // 第一次执行不跳转
                        if (swipesAtEnd > 0) {
                            startActivity(new Intent(GuideActivity.this, MainActivity.class));
                            finish();
                        } else {
                            // 末页滑动数增加
                            swipesAtEnd++;
                        }
                    }
                }
            }
        });
    }
}
