/*
 * Lays out a large navbar variant with a banner background, a title or title image, an optional
 * baseline and an optional action button, all styled from per-section NavbarSettings. inflateViews
 * binds the inherited fields and this template's views from the navbar_big layout, and it has to
 * run before initNavbarUI, which reads them all. initNavbarUI reads the section's settings, picks
 * the title text or image, wires the clicks, sizes the view, and draws the banner and the bottom
 * border. Scroll, state and title-centering hooks do nothing here, and translucency is also
 * reported when the section's navbar effect is 2.
 */
package com.obvizo.v2.core.common.navbar.templates;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.obvizo.iamlikewater.R;
import com.obvizo.v2.core.common.navbar.NavbarSettings;
import com.obvizo.v2.core.common.navbar.views.CommonNavbar;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.IntentUtils;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.views.GBButton;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.links.GBLinkContextBundle;
import com.obvizo.v2.core.data.links.GBLinksManager;
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;

public class NavbarBig extends CommonNavbar {
    private static final String TAG = NavbarBig.class.getSimpleName();

    private RelativeLayout container;
    private GBButton       mActionButton;
    private GBTextView     mBaseline;
    /**
     * Read from settings in initNavbarUI; the value 2 makes isNavbarTranslucent report true.
     */
    public  int            mNavbarEffect = 0;

    public NavbarBig(Context context) {
        super(context);
    }

    public NavbarBig(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NavbarBig(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getTemplate() {
        return 2;
    }

    @Override
    protected void inflateViews() {
        // Fills the shared navbar fields and this template's own views; findViewById returns null
        // for any id missing from the layout.
        mBackground = findViewById(R.id.template_navbar_banner);
        mTitle = findViewById(R.id.template_navbar_title);
        mTitleImage = findViewById(R.id.template_navbar_title_image);
        mButtonsLeftContainer = findViewById(R.id.template_navbar_buttons_left);
        mButtonsRightContainer = findViewById(R.id.template_navbar_buttons_right);
        container = findViewById(R.id.containerNavBar);
        mCircleBandArrow = findViewById(R.id.template_navbar_arrow);
        mBaseline = findViewById(R.id.template_navbar_baseline);
        mActionButton = findViewById(R.id.template_navbar_action_button);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.navbar_big;
    }

    @Override
    protected void initNavbarUI(String sectionId, int sectionIndex) {
        mSectionId = sectionId;

        // Stored in inherited fields; the colour is passed, together with the effect image url, to
        // build the banner drawable below.
        backgroundColor = NavbarSettings.getGbsettingsSectionsNavbarBackgroundcolor(mSectionId);
        gradientBackground = NavbarSettings.getGbsettingsSectionsNavbarBackgroundcolorgradient(mSectionId);
        mNavbarEffect = NavbarSettings.getGbsettingsSectionsNavbarEffect(mSectionId);

        // Initialisation du titre et style (couleurs, font-size, font-name,...)
        mTitle.setGBSettingsFont(NavbarSettings.getGbsettingsSectionsNavbarTitlefont(mSectionId));
        mTitle.setIncludeFontPadding(false);
        // Gradient de font
        GBSettingsGradient gradient = NavbarSettings.getGbsettingsSectionsNavbarTitlefontColorgradient(mSectionId);
        if (gradient.isEnabled()) {
            mTitle.setGBSettingsGradient(gradient);
        }

        String sUrl = NavbarSettings.getGbsettingsSectionsNavbarTitleimageImageUrl(mSectionId);
        // on définit le titre de la navbar soit par celui des settings soit celui de viewpagerSubsection si celui ci commence par une page de la section puis des subsections
        if (NavbarSettings.getGbsettingsSectionsNavbarShowTitle(mSectionId)) {
            titleImageMode = false;
            mTitle.setVisibility(VISIBLE);
            mTitleImage.setVisibility(GONE);
            SettingsConstants.CategoryTemplate template = Settings.getGbsettingsSectionsCategoriesTemplate(mSectionId);
            String title;
            if (template != SettingsConstants.CategoryTemplate.CIRCLEBAND
                    && template != SettingsConstants.CategoryTemplate.DROPDOWN
                    && Settings.getGbsettingsSectionsSubsectionsEnabled(mSectionId)
                    && Settings.getGbsettingsSectionsSubsectionsCount(mSectionId) > 1
                    && sectionIndex != -1) {
                title = Settings.getGbsettingsSectionsSubsectionsTitle(mSectionId, sectionIndex);
            } else {
                title = NavbarSettings.getGbsettingsSectionsNavbarTitle(mSectionId);
            }
            if (Utils.isStringValid(title)) {
                mTitle.setText(title);
            }
        } else if (sUrl != null && !"".equals(sUrl)) {
            titleImageMode = true;
            mTitle.setVisibility(GONE);
            mTitleImage.setVisibility(VISIBLE);
            mTitleImage.setImageDrawable(DataManager.instance().getSettingsDrawable(sUrl));
        }
        // Baseline
        String baseline = NavbarSettings.getGbsettingsSectionsNavbarBaseline(mSectionId);
        if (Utils.isStringValid(baseline)) {
            mBaseline.setGBSettingsFont(NavbarSettings.getGbsettingsSectionsNavbarBaselineFont(mSectionId));
            mBaseline.setText(baseline);
            mBaseline.setVisibility(VISIBLE);
        } else {
            mBaseline.setVisibility(GONE);
        }

        String actionButtonTitle = NavbarSettings.getGbsettingsSectionsNavbarActionbuttonTitle(mSectionId);
        if (Utils.isStringValid(actionButtonTitle)) {
            mActionButton.setGBSettingsFont(NavbarSettings.getGbsettingsSectionsNavbarActionbuttonTitlefont(mSectionId));
            mActionButton.setText(actionButtonTitle);
            // The url is read on each click; it is tried as an internal link first and opened in
            // the custom browser otherwise. The context is cast to Activity, so the navbar has to
            // live in an Activity.
            mActionButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // gérer liens
                    String link = NavbarSettings.getGbsettingsSectionsNavbarActionbuttonUrl(mSectionId);
                    if (!GBLinksManager.instance().processInternalLink(link, GBLinkContextBundle.createSectionContext(getContext(), link, mSectionId))) {
                        IntentUtils.startCustomBrowser((Activity)getContext(), link, mSectionId);
                    }
                }
            });
            // The text colour comes from the title font's colour.
            mActionButton.styleButton(NavbarSettings.getGbsettingsSectionsNavbarActionbuttonBackgroundcolor(mSectionId), null, NavbarSettings.getGbsettingsSectionsNavbarActionbuttonTitlefont(mSectionId).getColor());
            mActionButton.setVisibility(VISIBLE);
        } else {
            mActionButton.setVisibility(GONE);
        }

        // Full width, with the inherited navbarHeight as height; this replaces any params set
        // earlier.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, navbarHeight));

        GBLog.i(TAG,"isImage");
        String imageEffect = NavbarSettings.getGbsettingsSectionsNavbarEffectbackgroundimageImageUrl(sectionId);
        GBLog.i(TAG, "backgroundImage " + imageEffect);
        mBackground.setImageDrawable(
                DataManager.getDefaultDrawableRecized(imageEffect,backgroundColor,0,40,640,88));
        // Reads mSectionId, so it has to come after mSectionId is set at the top.
        initBottomBorder();

        // Both title views get the logo listener, whichever of them is visible.
        mTitle.setOnClickListener(onLogoClickListener);
        mTitleImage.setOnClickListener(onLogoClickListener);
    }


    private void initBottomBorder() {
        mBottomBorder = this.findViewById(R.id.bottom_border);
        // The cast requires the border's parent to be a RelativeLayout; the height and colour come
        // from the section's settings.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mBottomBorder.getLayoutParams();
        layoutParams.height = NavbarSettings.getGbsettingsSectionsNavbarBorderheight(mSectionId);
        mBottomBorder.setLayoutParams(layoutParams);
        mBottomBorder.setBackgroundColor(NavbarSettings.getGbsettingsSectionsNavbarBorderColor(mSectionId));
    }

    public View getContainer() {
        return container;
    }

    @Override
    public void setBackgroundOverlayColor(int color) {
        // The overlay colour goes on the inner container, not on the navbar view itself.
        container.setBackgroundColor(color);
    }

    @Override
    public boolean isNavbarTranslucent(){
        // True when the base class reports translucency or the section's effect is 2.
        return super.isNavbarTranslucent() || mNavbarEffect == 2;
    }

    /**
     * These hooks do nothing in this template.
     */
    @Override public void refreshNavbarState(int state) {}
    @Override public void notifyScrollChanged(int l, int t, int oldt){}
    @Override protected void centerTitle() {}
    @Override public void notifyLeftButtonShown() {}
}
