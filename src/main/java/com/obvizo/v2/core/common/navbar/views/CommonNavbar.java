/*
 * Base frame for navbar templates. The constructor reads the navbar height, inflates the
 * subclass's layout into this frame, and then asks the subclass to find its views. initNavbar
 * hands the section on to the subclass's UI setup. Subclasses fill the shared view and style
 * fields. The base uses backgroundColor to decide translucency and supplies a logo listener that
 * returns to the splash screen.
 */
package com.obvizo.v2.core.common.navbar.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obvizo.iamlikewater.R;
import com.obvizo.v2.core.common.activities.SplashscreenActivity;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient;

public abstract class CommonNavbar extends FrameLayout {
    protected ImageView mBackground;
    protected GBTextView mTitle;
    protected ImageView mTitleImage;
    protected LinearLayout mButtonsLeftContainer;
    protected LinearLayout mButtonsRightContainer;
    protected ImageView mCircleBandArrow;
    protected View mBottomBorder;
    protected String mSectionId;
    /**
     * Set by subclasses; its alpha decides isNavbarTranslucent.
     */
    protected int backgroundColor;
    protected GBSettingsGradient gradientBackground;
    protected boolean titleImageMode;
    protected int navbarHeight;

    /**
     * CLEAR_TOP with no data brings back the splash screen on the first section and closes any
     * activities above an instance already in the task.
     */
    protected OnClickListener onLogoClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            getContext().startActivity(new Intent(getContext(), SplashscreenActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
    };

    public CommonNavbar(Context context) {
        this(context, null);
    }

    public CommonNavbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonNavbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Read before inflation so subclasses can already use it inside inflateViews.
        navbarHeight = getResources().getDimensionPixelSize(R.dimen.navbar_height);
        // getLayoutID and inflateViews run from this constructor, so field initialisers declared
        // in a subclass have not run yet when they are called.
        inflate(context, getLayoutID(), this);
        inflateViews();
    }

    public void initNavbar(String sectionId, int sectionIndex) {
        initNavbarUI(sectionId, sectionIndex);
    }

    public boolean isNavbarTranslucent() {
        // Any alpha below 255 counts: 0x800D47A1 (alpha 128) is translucent, 0xFF0D47A1 is not,
        // and the default 0 is translucent.
        return Color.alpha(backgroundColor) < 255;
    }

    public abstract void setBackgroundOverlayColor(int color);

    protected abstract int getTemplate();

    protected abstract void inflateViews();

    protected abstract int getLayoutID();

    protected abstract void initNavbarUI(String sectionId, int sectionIndex);

    public abstract void refreshNavbarState(int state);

    public abstract void notifyScrollChanged(int l, int t, int oldt);

    protected abstract void centerTitle();

    public abstract void notifyLeftButtonShown();
}
