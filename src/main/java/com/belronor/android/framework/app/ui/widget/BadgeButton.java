/*
 * Relative layout that inflates an icon with a badge overlay and lets callers set the icon, the
 * badge text and whether the badge shows. Badge colours, text size, corner radius and stroke width
 * start from resource defaults. Layout attributes can override text colour, text size, background
 * colour and stroke colour, but radius and stroke width come only from resources. The constructor
 * order matters: it loads the defaults, applies the attributes, then inflates and styles the
 * children, and finally hides the badge.
 */
package com.belronor.android.framework.app.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belronor.android.framework.app.R;

public class BadgeButton extends RelativeLayout {

    private final Resources mResources;

    private int mDefaultTextColor;
    private float mDefaultTextSize;
    private int mDefaultBadgeBackgroundColor ;
    private int mDefaultBadgeStrokeColor ;
    private float mDefaultBadgeBackgroundRadius ;
    private float mDefaultBadgeStrokeWidth ;

    private ImageView mButtonImage;
    private View mBadgeContainer;
    private TextView mBadgeText;

    public BadgeButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        this.mResources = getResources();

        // Defaults are loaded before initFromAttributes because that method uses them as fallbacks
        // for any attribute the layout leaves out.
        this.mDefaultTextColor = mResources.getColor( R.color.wsi_badge_button_badge_text_color );
        this.mDefaultTextSize = mResources.getDimension( R.dimen.wsi_badge_button_badge_text_size );
        this.mDefaultBadgeBackgroundColor = mResources.getColor( R.color.wsi_badge_button_badge_background_color );
        this.mDefaultBadgeStrokeColor = mResources.getColor( R.color.wsi_badge_button_badge_stroke_color );
        this.mDefaultBadgeBackgroundRadius = mResources.getDimension( R.dimen.wsi_badge_button_badge_background_radius );
        this.mDefaultBadgeStrokeWidth = mResources.getDimension( R.dimen.wsi_badge_button_badge_stroke_width );

        initFromAttributes(context, attrs);

        LayoutInflater li = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        // Children are inflated into this layout itself, so initContent can find them by id. The
        // setters depend on the fields it fills.
        li.inflate(R.layout.wsi_badge_button, this);
        initContent();
        // The badge starts hidden until a caller enables it.
        setDisplayBadgeEnabled( false );
    }

    public BadgeButton(final Context context) {
        this(context, null);
    }

    public void setButtonIcon( final int resId ) {
        mButtonImage.setImageResource( resId );
    }
    public void setBadgeText( final String txt ) {
        mBadgeText.setText( txt );
    }
    public void setDisplayBadgeEnabled( final boolean enable ) {
        if( enable ) {
            mBadgeContainer.setVisibility( VISIBLE );
        } else {
            // GONE rather than INVISIBLE, so the hidden badge takes no layout space.
            mBadgeContainer.setVisibility( GONE );
        }
    }

    private void initFromAttributes(final Context context, final AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BadgeButton, 0, 0);

        this.mDefaultTextColor = typedArray.getColor(R.styleable.BadgeButton_badgeTextColor, this.mDefaultTextColor);
        this.mDefaultTextSize = typedArray.getDimension(R.styleable.BadgeButton_badgeTextSize, this.mDefaultTextSize);
        this.mDefaultBadgeBackgroundColor = typedArray.getColor(R.styleable.BadgeButton_badgeBackgroundColor, this.mDefaultBadgeBackgroundColor );
        this.mDefaultBadgeStrokeColor = typedArray.getColor(R.styleable.BadgeButton_badgeStrokeColor, this.mDefaultBadgeStrokeColor );

        typedArray.recycle();
    }

    private void initContent( ) {
        mButtonImage = (ImageView)findViewById( R.id.wsi_badge_button_image );
        mBadgeContainer = findViewById( R.id.wsi_badge_button_badge_container );
        mBadgeText = (TextView)findViewById( R.id.wsi_badge_button_badge_text );

        mBadgeText.setTextColor( mDefaultTextColor );
        // The pixel unit is used because getDimension already returns pixels, and the default
        // scaled unit would convert the value a second time.
        mBadgeText.setTextSize( TypedValue.COMPLEX_UNIT_PX, mDefaultTextSize );

        mBadgeContainer.setBackgroundDrawable( getBadgeBackgroundShape() );
    }

    private Drawable getBadgeBackgroundShape( )
    {
        // A new shape is built on each call, so every button owns its own background drawable.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor( mDefaultBadgeBackgroundColor );
        gradientDrawable.setGradientType( GradientDrawable.RECTANGLE );
        gradientDrawable.setCornerRadius( mDefaultBadgeBackgroundRadius );
        // The stroke width is truncated to whole pixels; for example, 1.5 px becomes 1.
        gradientDrawable.setStroke( (int)mDefaultBadgeStrokeWidth, mDefaultBadgeStrokeColor );
        return gradientDrawable;
    }

}
