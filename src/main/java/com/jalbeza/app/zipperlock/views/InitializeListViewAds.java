/*
 * Builds, at construction, a scrolling vertical list of cross-promotion rows from the ads stored
 * locally for the launcher location. Each row is an 80dp black RelativeLayout holding the ad's
 * icon (loaded by Picasso), its title, and a store badge pinned to the right. Tapping a row
 * reports the click through ClickAdsTask and then opens the ad's link with an ACTION_VIEW intent.
 * A 1dp white line separates consecutive rows. Every size is given in dp and turned into pixels by
 * dpToPx, so the layout scales with screen density.
 */
package com.jalbeza.app.zipperlock.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.camocode.android.ads.AdsWrapper;
import com.camocode.android.ads.nativeads.NativeHeight;
import com.camocode.android.crosspromo.AdLocations;
import com.camocode.android.crosspromo.ClickAdsTask;
import com.camocode.android.crosspromo.DownloadAdsTask;
import com.camocode.android.crosspromo.domain.LinkedAd;
import com.jalbeza.app.zipperlock.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class InitializeListViewAds extends ScrollView {
    /**
     * The context is used by every view builder, by dpToPx, and later by the click listener to
     * start the link's activity.
     */
    Context context;

    public InitializeListViewAds( Context context ) {
        super( context );
        this.context = context;
        // The list is built once here, so ads stored after construction do not appear until a new
        // view is created.
        initListView();
    }

    private void initListView() {
        // Only locally stored ads are read here. An empty list leaves the scroll view with an
        // empty LinearLayout and no separators.
        List<LinkedAd> ads = new DownloadAdsTask( context, AdLocations.launcher).loadLocalAds();

        this.setLayoutParams( new FrameLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT ) );
        LinearLayout linearLayout = new LinearLayout( context );
        linearLayout.setOrientation( LinearLayout.VERTICAL );

        for ( int i = 0; i < ads.size(); i++ ) {
            RelativeLayout relativeLayoutRow = new RelativeLayout( context );
            // The row is 80dp high, the same as the icon, so the icon spans the full row height.
            relativeLayoutRow.setLayoutParams( new RelativeLayout.LayoutParams( LayoutParams.MATCH_PARENT,  dpToPx( context, 80 ) ) );
            relativeLayoutRow.setBackgroundColor( Color.BLACK );

            ImageView imageViewIcon = createImageViewAppIcon( ads, i );
            TextView textViewName = createTextViewTitle( ads, i );
            ImageView imageViewKey = createImageViewGooglePlayIcon();

            relativeLayoutRow.addView( imageViewIcon );
            relativeLayoutRow.addView( textViewName );
            relativeLayoutRow.addView( imageViewKey );

            // The anonymous listener can only capture effectively final locals, so the loop index
            // is copied. Each row then opens its own ad rather than the last one.
            final int finalI = i;
            relativeLayoutRow.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View view ) {
                    Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( ads.get( finalI ).getLink() ) );
                    // The click is reported before the link is opened, so it is counted even if
                    // the user never returns.
                    new ClickAdsTask( context, ads.get(finalI) ).execute();
                    context.startActivity( intent );
                }
            } );
            
            linearLayout.addView( relativeLayoutRow );
            
            // Separators go only between rows. For 3 ads, lines follow rows 0 and 1, giving 5
            // children in total.
            if( i != ads.size() - 1 ) {
	            View viewLine = createViewLine();
	            linearLayout.addView( viewLine );
            }
        }

        this.addView( linearLayout );
    }


    private ImageView createImageViewAppIcon( final List<LinkedAd> ads, final int pos ) {
        ImageView imageViewIcon = new ImageView( context );
        // The 80dp square has 5dp padding on the left, top and bottom but none on the right, so
        // the image sits against the title's side.
        RelativeLayout.LayoutParams layoutParamsImageView = new RelativeLayout.LayoutParams( dpToPx( context, 80 ), dpToPx( context, 80 ) );
        imageViewIcon.setLayoutParams( layoutParamsImageView );

        imageViewIcon.setPadding( dpToPx( context, 5 ), dpToPx( context, 5 ), 0, dpToPx( context, 5 ) );

        // Picasso loads the image asynchronously, so the row can appear before its icon does.
        Picasso.with( context )
                .load( ads.get( pos ).getImgResource() )
                .into( imageViewIcon );

        return imageViewIcon;
    }

    private TextView createTextViewTitle( List<LinkedAd> ads, int pos ) {
        TextView textViewName = new TextView( context );
        RelativeLayout.LayoutParams layoutParamsTextViewName = new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

        textViewName.setLayoutParams( layoutParamsTextViewName );

        // The 90dp left padding clears the 80dp icon with a 10dp gap. The 60dp right padding keeps
        // long titles from running under the right-aligned badge.
        textViewName.setPadding( dpToPx( context, 90 ), dpToPx( context, 25 ), dpToPx( context, 60 ), 0 );
        textViewName.setTextColor( getResources().getColor( R.color.text_list_view ) );
        textViewName.setTextSize( TypedValue.COMPLEX_UNIT_SP, 18 );
        textViewName.setText( ads.get( pos ).getTitle() );

        return textViewName;
    }

    private ImageView createImageViewGooglePlayIcon() {
        ImageView imageViewKey = new ImageView( context );
        RelativeLayout.LayoutParams layoutParamsImageViewKey = new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
        // The badge is pinned to the row's right edge, 20dp down and 10dp in, whatever the title's
        // length.
        layoutParamsImageViewKey.addRule( RelativeLayout.ALIGN_PARENT_RIGHT );
        layoutParamsImageViewKey.setMargins( 0, dpToPx( context, 20 ), dpToPx( context, 10 ), 0 );

        imageViewKey.setLayoutParams( layoutParamsImageViewKey );
        imageViewKey.setBackgroundResource( R.drawable.gp2_icon );

        return imageViewKey;
    }

    private View createViewLine() {
        View viewLine = new View( context );
        // The separator is a full-width view exactly 1dp high.
        RelativeLayout.LayoutParams layoutParamsViewLine = new RelativeLayout.LayoutParams( LayoutParams.MATCH_PARENT, dpToPx( context, 1 ) );
        viewLine.setLayoutParams( layoutParamsViewLine );
        viewLine.setBackgroundColor( Color.WHITE );

        return viewLine;
    }
    
    private LinearLayout createLinearLayoutNativeAd() {
        LinearLayout linearLayoutNativeAd = new LinearLayout( context );
        AdsWrapper.renderNativeAds( (Activity) context, linearLayoutNativeAd, NativeHeight.HEIGHT_300 );
        
        return linearLayoutNativeAd;
    }

    /**
     * Multiplies by the display density and rounds. For example, 80dp at density 2.75 gives 220px.
     */
    public int dpToPx( Context context, int dp ) {
        return Math.round( dp * context.getResources().getDisplayMetrics().density );
    }

    /**
     * Divides by the density and rounds, the inverse of dpToPx. For example, 220px at density 2.75
     * gives 80dp.
     */
    public int pxToDp( Context context, int px ) {
        return Math.round( px / context.getResources().getDisplayMetrics().density );
    }
}
