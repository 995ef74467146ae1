/*
 * Runs a one-screen intro whose mode comes from an Intent extra, either what's-new or
 * getting-started, and records through the Application object that the screen was shown. The intro
 * text, and the logo in getting-started mode, fade in and then fade out. While the fade-in is
 * ending, the user may be asked about location access. After the fade-out, getting-started mode
 * shows a confirm panel whose two buttons finish with a result code. Every other mode slides in a
 * pager of feature pages built by the inner adapter.
 */
package com.torvonia.myline.screens;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ravindu1024.indicatorlib.ViewPagerIndicator;
import com.torvonia.myline.R;
import com.torvonia.myline.utils.Application;

public class WhatsNewActivity extends AppCompatActivity implements Animation.AnimationListener, View.OnClickListener {

    /**
     * The extra holds an int; an Intent without it yields -1, which matches neither mode constant.
     */
    public static final String EXTRA_PAGER_MODE = "extra_pager_mode";

    private ViewPager mPager = null;
    private ViewPagerIndicator mPagerIndicator = null;

    private Animation mIntroFadeInAnim = null;
    private Animation mIntroFadeOutAnim = null;

    private Animation mTitleFadeInAnim = null;

    private Animation mPagerSlideInAnim = null;

    private ImageView mIntroLogo;
    private TextView mIntroText;
    private RelativeLayout confirmContainer;

    /**
     * Read once in onCreate; initUi, onAnimationEnd and the adapter all branch on it.
     */
    private int mode;

    public static final int MODE_WHATS_NEW = 0;
    public static final int MODE_GETTING_STARTED = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whats_new);

        mode = getIntent().getIntExtra(EXTRA_PAGER_MODE, -1);
        boolean isWhatsNew = Application.get(this).isWhatsNewShown();

        // Only the first opening sets the what's-new flag, whatever the mode, getting-started
        // included.
        if (! isWhatsNew) {
            Application.get(this).setWhatsNewShown();
        }

        // Unlike the what's-new flag, this one is set again on every opening in getting-started
        // mode.
        if (mode == MODE_GETTING_STARTED) {
            Application.get(this).setGettingStartedShown();
        }

        initAnim();
        initUi();
    }

    private void initAnim() {
        // Timeline: fade-in runs 0 to 2000 ms, then fade-out waits 1000 ms and runs 1000 ms, so
        // the intro is gone about 4000 ms after start.
        mIntroFadeInAnim = new AlphaAnimation(0f, 1f);
        mIntroFadeInAnim.setDuration(2000);
        // Both intro animations report to onAnimationEnd, which chains them by comparing the
        // animation reference.
        mIntroFadeInAnim.setAnimationListener(this);

        mIntroFadeOutAnim = new AlphaAnimation(1f, 0f);
        mIntroFadeOutAnim.setStartOffset(1000);
        mIntroFadeOutAnim.setDuration(1000);
        mIntroFadeOutAnim.setAnimationListener(this);

        mTitleFadeInAnim = new AlphaAnimation(0f, 1f);
        mTitleFadeInAnim.setDuration(500);
        // Fill-after keeps the end state once the animation stops; without it the view would jump
        // back to where it started.
        mTitleFadeInAnim.setFillEnabled(true);
        mTitleFadeInAnim.setFillAfter(true);

        // X moves from one parent width (just off the right edge) to 0, with no vertical movement.
        mPagerSlideInAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        mPagerSlideInAnim.setDuration(400);
        mPagerSlideInAnim.setFillEnabled(true);
        mPagerSlideInAnim.setFillAfter(true);
    }

    private void initUi() {
        View v = findViewById(R.id.commonheader_btn_left);
        v.setVisibility(View.INVISIBLE);
        v = findViewById(R.id.commonheader_btn_right);
        v.setVisibility(View.INVISIBLE);
        TextView tv = findViewById(R.id.commonheader_text);

        // What's-new strings are the defaults, so a mode of -1 also gets them.
        int headerResId = R.string.whatsnew_header;
        int introMessageResId = R.string.whatsnew_intro;
        if (mode == MODE_WHATS_NEW) {
        } else if (mode == MODE_GETTING_STARTED) {
            headerResId = R.string.getting_start_header;
            introMessageResId = R.string.getting_start_intro;
        }

        tv.setText(headerResId);

        mIntroText = findViewById(R.id.whatsnew_intro_text);
        mIntroText.setText(introMessageResId);
        // Starting this animation begins the whole intro sequence; everything after it is driven
        // from onAnimationEnd.
        mIntroText.startAnimation(mIntroFadeInAnim);

        mIntroLogo = findViewById(R.id.whatsnew_intro_logo);
        // With mode -1 neither branch runs, so the logo keeps the visibility set in the layout and
        // is not animated.
        if (mode == MODE_WHATS_NEW) {
            mIntroLogo.setVisibility(View.GONE);
        } else if (mode == MODE_GETTING_STARTED) {
            mIntroLogo.setVisibility(View.VISIBLE);
            mIntroLogo.startAnimation(mIntroFadeInAnim);
        }

        confirmContainer = findViewById(R.id.confirm_container);

        mPager = findViewById(R.id.whatsnew_pager);
        mPagerIndicator = findViewById(R.id.whatsnew_indicator);

        // The adapter copies the mode, which fixes its page count at construction.
        PagerAdapter mPagerAdapter = new SimplePagerAdapter(mode);
        mPager.setAdapter(mPagerAdapter);
        mPagerIndicator.setPager(mPager);

        // Both stay hidden until the intro fade-out ends; the confirm panel is not touched here.
        mPager.setVisibility(View.INVISIBLE);
        mPagerIndicator.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The same fade-in object is started on the text and on the logo, so its end triggers the
        // fade-out of both in getting-started mode.
        if (animation == mIntroFadeInAnim) {
            mIntroText.startAnimation(mIntroFadeOutAnim);
            if (mode == MODE_GETTING_STARTED) {
                mIntroLogo.startAnimation(mIntroFadeOutAnim);
            }
        } else if (animation == mIntroFadeOutAnim) {
            mIntroText.setVisibility(View.GONE);
            if (mode == MODE_GETTING_STARTED) {
                mIntroLogo.setVisibility(View.GONE);
                showConfirmScreen();
            } else {
                showPagers();
            }
            // Returning here means no mode reaches the location prompt again after the fade-out.
            return;
        }

        // This is reached when the fade-in ends, in any mode.
        // The dialog appears only when neither fine nor coarse location is granted. One of the two
        // is enough to skip it.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // request permission
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.location_request_text);
            builder.setCancelable(true);
            builder.setPositiveButton(
                    R.string.allow,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Asks for both permissions at once with request code 0; the system
                            // dialog decides what is granted.
                            ActivityCompat.requestPermissions(WhatsNewActivity.this,
                                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                            Manifest.permission.ACCESS_COARSE_LOCATION},
                                    0);
                        }
                    });
            // This listener does nothing, so Deny only closes the dialog, as does a cancel.
            builder.setNegativeButton(
                    R.string.deny,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });

            AlertDialog requestAlert = builder.create();
            requestAlert.show();
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * The buttons are wired only here, so they stay inactive until the getting-started fade-out
     * has ended.
     */
    private void showConfirmScreen() {
        confirmContainer.setVisibility(View.VISIBLE);
        findViewById(R.id.continue_button).setOnClickListener(this);
        findViewById(R.id.skip).setOnClickListener(this);
    }

    private void showPagers() {
        // The animation starts before the view becomes visible, so the first frame drawn is
        // already off-screen to the right.
        mPager.startAnimation(mPagerSlideInAnim);
        mPager.setVisibility(View.VISIBLE);

        mPagerIndicator.startAnimation(mPagerSlideInAnim);
        mPagerIndicator.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        // Continue finishes with RESULT_OK and Skip with RESULT_CANCELED. Any other view id is
        // ignored.
        int id = view.getId();
        if (id == R.id.continue_button) {
            setResult(RESULT_OK);
            finish();
        } else if (id == R.id.skip) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private class SimplePagerAdapter extends PagerAdapter {
        /**
         * What's-new mode has 5 pages; any other mode, including -1, has 8.
         */
        private final int NUM_PAGES;

        private final int mode;

        SimplePagerAdapter(int mode) {
            this.mode = mode;
            if (mode == MODE_WHATS_NEW) {
                NUM_PAGES = 5;
            } else {
                NUM_PAGES = 8;
            }
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            int layout = R.layout.layout_whatsnew_page;
            // The layout is inflated with no parent and added to the container further down.
            ViewGroup page = (ViewGroup) getLayoutInflater().inflate(layout, null);

            TextView text1 = page.findViewById(R.id.whatsnew_pager_text1);
            TextView text2 = page.findViewById(R.id.whatsnew_pager_text2);
            TextView text3 = page.findViewById(R.id.whatsnew_pager_text3);
            ImageView img = page.findViewById(R.id.whatsnew_pager_img);

            // Start with five nulls and image id 0. Positions no branch sets, which is every page
            // outside what's-new mode, keep these defaults.
            String[] textArr = new String[5];
            int imgResId = 0;
            if (mode == MODE_WHATS_NEW) {
                if (position == 0) {
                    // Each page array needs at least three entries, because indexes 0 to 2 are
                    // read below.
                    textArr = getResources().getStringArray(R.array.whatsnew_page_1);
                    imgResId = R.drawable.wn26_1;

                } else if (position == 1) {
                    textArr = getResources().getStringArray(R.array.whatsnew_page_2);
                    imgResId = R.drawable.wn26_2;

                } else if (position == 2) {
                    textArr = getResources().getStringArray(R.array.whatsnew_page_3);
                    imgResId = R.drawable.wn26_3;

                } else if (position == 3) {
                    textArr = getResources().getStringArray(R.array.whatsnew_page_4);
                    imgResId = R.drawable.wn26_4;

                } else if (position == 4) {
                    layout = R.layout.layout_whatsnew_page_2;
                    page = (ViewGroup) getLayoutInflater().inflate(layout, null);
                    TextView lastText = page.findViewById(R.id.whatsnew_pager_2_text);
                    lastText.setText(R.string.whats_new_page_last);
                    lastText.setVisibility(View.VISIBLE);
                    TextView button = page.findViewById(R.id.whatsnew_button);
                    button.setVisibility(View.VISIBLE);
                    // This button closes the activity without setting a result.
                    button.setOnClickListener(v -> finish());
                }
            }

            text1.setText(textArr[0]);
            text2.setText(textArr[1]);
            text3.setText(textArr[2]);
            img.setImageResource(imgResId);

            // The page view itself is the key object the pager keeps, which isViewFromObject and
            // destroyItem rely on.
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The key object is the page view, so it can be cast back and removed.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A reference comparison works because instantiateItem returns the view it added.
            return view == object;
        }
    }

    /**
     * Static helpers around one boolean in a private preferences file. They are independent of the
     * activity's own flags, which go through Application.
     */
    public static class FirstRunPreference {

        private static final String PREF_NAME = "app_preferences";
        private static final String KEY_FIRST_RUN = "is_first_run";

        public static boolean isFirstRun(Context context) {
            SharedPreferences preferences =
                    context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            // A missing key counts as a first run, so this returns true until setFirstRun stores
            // false.
            return preferences.getBoolean(KEY_FIRST_RUN, true);
        }

        public static void setFirstRun(Context context, boolean isFirstRun) {
            SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
            editor.putBoolean(KEY_FIRST_RUN, isFirstRun);
            // apply() writes to disk in the background; the in-memory value is visible to later
            // reads right away.
            editor.apply();
        }
    }
}
