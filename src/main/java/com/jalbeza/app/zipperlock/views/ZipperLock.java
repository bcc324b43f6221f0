/*
 * Drives a zipper-style lock screen made of three stacked ImageViews: background, zipper and
 * pendant. init reads the chosen artwork from preferences, decodes and scales it, and draws each
 * layer into its own screen-sized offscreen bitmap. Each layer is shifted up by marginPendant when
 * at rest. The background layer is masked with SRC_IN, so the background shows only where the mask
 * bitmap is opaque; moving the mask down reveals more of it. A touch listener on the zipper view
 * starts a drag only when the press lands on an opaque pendant pixel. While dragging it redraws
 * the mask, zipper and pendant offset by the drag distance, and on release it either unlocks
 * through the activity or snaps everything back.
 */
package com.jalbeza.app.zipperlock.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Environment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.jalbeza.app.zipperlock.R;
import com.jalbeza.app.zipperlock.helpers.Preferences;

public class ZipperLock {
  private Activity mActivity = null;
  private Context mContext = null;
  /**
   * The backing bitmap of canvas, shown in imageViewZipper.
   */
  private Bitmap resultBitmapZipper;
    /**
     * The backing bitmap of canvasPendant. It is shown in imageViewPendant and is also read pixel
     * by pixel for the hit test in ACTION_DOWN.
     */
    private Bitmap resultBitmapPendant;
    private Bitmap bitmapBackground, bitmapZipper,bitmapPendant;
    /**
     * The backing bitmap of canvasBackground: the background clipped by the mask, shown in
     * imageViewBackground.
     */
    private Bitmap resultBitmapBackground;

  private Canvas canvas,canvasPendant,canvasBackground;
  private Paint mPaint,mPaintBackground;
  private SoundPool soundPool;
  private int mCurrentLoadedSound;
  private int screenHeight,screenWidth ;
  /**
   * startY is the origin from which every drag distance is measured, in the zipper view's pixel
   * coordinates.
   */
  private int startX, startY;
  /**
   * isTouched becomes true only when a gesture starts on an opaque pendant pixel. It gates both
   * the redraw while moving and the unlock on release.
   */
  private boolean isSound, isTouched = false,isGalleryBackground = false,isPreview=false;
  /**
   * The rest offset, 22% of the scaled zipper height. For example, a 2700px zipper gives 594, so
   * every layer is drawn 594px above the top at rest.
   */
  private int marginPendant;

  private int backgroundResoruce;
  private int zipperResource;
  private int pendantResource;
  private Bitmap bitmapAlpha;

  private ImageView imageViewZipper;
  private ImageView imageViewBackground;
  private ImageView imageViewPendant;

  /**
   * ZipperLock
   * @param activity Activity
   * @param context Context
   * @param parentLayoutHeight int
   * @param parentLayoutWidth int
   * @param imageViewZipper ImageView
   * @param imageViewBackground ImageView
   * @param imageViewPendant ImageView
   * @param isPreview boolean
   */
  public ZipperLock( Activity activity, Context context, int parentLayoutHeight, int parentLayoutWidth,
                     ImageView imageViewZipper, ImageView imageViewBackground, ImageView imageViewPendant, boolean isPreview ) {
    this.mActivity = activity;
    this.mContext = context;
    this.imageViewZipper = imageViewZipper;
    this.imageViewBackground = imageViewBackground;
    this.imageViewPendant = imageViewPendant;
    this.screenHeight = parentLayoutHeight;
    this.screenWidth = parentLayoutWidth;
    this.isPreview = isPreview;
    init();
  }

  /**
   * Init all texture and textures flags
   */
  private void init(  ) {
      this.isSound = Preferences.getBoolean( mContext, "sound", true );
      this.isGalleryBackground = Preferences.getBoolean( mContext, "is_background_gallery", false );
      // A pool of at most one stream holds the single zipper sound. Loading is asynchronous, and
      // the returned ID is what play uses later.
      this.soundPool = new SoundPool( 1, AudioManager.STREAM_MUSIC, 0 );
      this.mCurrentLoadedSound = soundPool.load( mContext, R.raw.sound01, 0 );

      // These preferences store drawable resource IDs, and each defaults to the first bundled item
      // of its kind.
      this.backgroundResoruce = Preferences.getInteger( mContext, "background", R.drawable.background01 );
      this.zipperResource = Preferences.getInteger( mContext, "zipper", R.drawable.zipper01 );
      this.pendantResource = Preferences.getInteger( mContext, "pendant", R.drawable.pendant01 );

      this.mPaint = new Paint();
      this.bitmapZipper = BitmapFactory.decodeResource( mContext.getResources(), R.drawable.zipper01 ).copy( Bitmap.Config.ARGB_8888, true );

      // A stored zipper number above 15 selects the mask drawable; 15 or below, including the
      // default 1, selects mask_new.
      if( Preferences.getInteger( mContext, "zipper_number", 1 ) > 15 ) {
          this.bitmapAlpha = getMutableBitmapFromDrawable( R.drawable.mask, Bitmap.Config.ARGB_8888 );
      } else {
          this.bitmapAlpha = getMutableBitmapFromDrawable( R.drawable.mask_new, Bitmap.Config.ARGB_8888 );
      }

      // If loading the stored zipper resource throws for any reason, the bundled default zipper is
      // used instead.
      try{
          this.bitmapZipper= getMutableBitmapFromDrawable( this.zipperResource, Bitmap.Config.ARGB_8888 );
      } catch(Exception e) {
          this.bitmapZipper= getMutableBitmapFromDrawable( R.drawable.zipper01, Bitmap.Config.ARGB_8888 );
      }

      try{
          this.bitmapPendant = getMutableBitmapFromDrawable( this.pendantResource,Bitmap.Config.ARGB_8888 );
      } catch(Exception e) {
          this.bitmapPendant = getMutableBitmapFromDrawable( R.drawable.pendant01, Bitmap.Config.ARGB_8888 );
      }

      // The background comes from one of three sources: a gallery file path, a file under the
      // external storage's ".zipperLock" folder, or a bundled drawable. A file that fails to
      // decode gives a blank, fully transparent screen-sized bitmap.
      if( isGalleryBackground ) {
          BitmapFactory.Options options = new BitmapFactory.Options();
          options.inPreferredConfig = Bitmap.Config.ARGB_8888;
          // decodeFile returns null for a missing or unreadable file, and resize passes null
          // through, so the null check below catches both cases.
          Bitmap resizedBitmap = resize(  BitmapFactory.decodeFile( Preferences.getString( mContext,
                  "gallery_path", null ), options ), this.screenWidth, this.screenHeight );

          if( resizedBitmap != null ) {
              this.bitmapBackground = resizedBitmap.copy( Bitmap.Config.ARGB_8888, true );
          } else {
              this.bitmapBackground = Bitmap.createBitmap( this.screenWidth, this.screenHeight, Bitmap.Config.ARGB_8888 );
          }

      } else {
          try{
              if( !Preferences.getBoolean( this.mContext, "is_external", false) ) {
                  // The bundled drawable is stretched exactly to the screen size, ignoring its
                  // aspect ratio. The RGB_565 copy has no alpha channel.
                  this.bitmapBackground = Bitmap.createScaledBitmap( BitmapFactory.decodeResource( mContext.getResources(),
                          this.backgroundResoruce ), this.screenWidth, this.screenHeight, true ).copy( Bitmap.Config.RGB_565, true );
              } else {
                  BitmapFactory.Options options = new BitmapFactory.Options();
                  options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                  String path = Environment.getExternalStorageDirectory() + "/.zipperLock/" + Preferences.getString( mContext, "external_name", null );

                  Log.d("Patch", path);

                  Bitmap resizedBitmap = resize(  BitmapFactory.decodeFile( path, options ), this.screenWidth, this.screenHeight );

                  if( resizedBitmap != null ) {
                      this.bitmapBackground = resizedBitmap.copy( Bitmap.Config.ARGB_8888, true );
                  } else {
                      this.bitmapBackground = Bitmap.createBitmap( this.screenWidth, this.screenHeight, Bitmap.Config.ARGB_8888 );
                  }
              }
          } catch(Exception e) {
              // Any exception on the drawable or external-file path falls back to the first
              // bundled background.
              this.bitmapBackground = Bitmap.createScaledBitmap( BitmapFactory.decodeResource(
                      mContext.getResources(), R.drawable.background01 ), this.screenWidth, this.screenHeight, true ).copy( Bitmap.Config.RGB_565, true );
          }
      }

      // All three result bitmaps are screen-sized, so parts of the taller layers drawn below or
      // above the screen are clipped.
      resultBitmapZipper = Bitmap.createBitmap( this.screenWidth, this.screenHeight, Bitmap.Config.ARGB_8888 );
      canvas = new Canvas( resultBitmapZipper );

      marginPendant = ( int ) ( bitmapZipper.getHeight() * 0.22 );

      resultBitmapBackground = Bitmap.createBitmap( this.screenWidth, this.screenHeight, Bitmap.Config.ARGB_8888 );
      canvasBackground = new Canvas( resultBitmapBackground );
      mPaintBackground = new Paint( Paint.ANTI_ALIAS_FLAG );

      mPaintBackground.reset();
      mPaintBackground.setFilterBitmap( false );
      // SRC_IN keeps background pixels only where the destination, the mask drawn just before, is
      // opaque, scaled by the mask's alpha.
      mPaintBackground.setXfermode( new PorterDuffXfermode( PorterDuff.Mode.SRC_IN ) );
      // The canvas is cleared first because SRC_IN depends on the destination's alpha; leftover
      // pixels would let old areas of background show through.
      canvasBackground.drawColor( Color.TRANSPARENT, PorterDuff.Mode.CLEAR );
      canvasBackground.drawBitmap( bitmapAlpha, 0, -marginPendant, mPaint );
      canvasBackground.drawBitmap( bitmapBackground, 0, 0, mPaintBackground );
      imageViewBackground.setImageBitmap( resultBitmapBackground );

      canvas.drawColor( Color.TRANSPARENT, PorterDuff.Mode.CLEAR );
      // The zipper canvas holds both the zipper and the pendant at rest. The pendant also gets its
      // own layer below, which the touch hit test reads.
      canvas.drawBitmap( bitmapZipper, 0, -marginPendant, mPaint );
      canvas.drawBitmap( bitmapPendant, 0, -marginPendant, mPaint );

      imageViewZipper.setImageBitmap( resultBitmapZipper );
      resultBitmapPendant = Bitmap.createBitmap( this.screenWidth, this.screenHeight, Bitmap.Config.ARGB_8888 );
      canvasPendant = new Canvas( resultBitmapPendant );
      canvasPendant.drawBitmap( bitmapPendant, 0, -marginPendant, mPaint );
      imageViewPendant.setImageBitmap( resultBitmapPendant );

      // Only the zipper view receives touches; the pendant layer is used for hit testing but not
      // for input.
      imageViewZipper.setOnTouchListener( new ZipperOnTouchListener() );
  }

  /**
   * Helper method which loads drawable and converts it to bitmap
   * @param drawableId ID of drawable
   * @param config ARGB_8888 or something else
   * @return
   */
  private Bitmap getMutableBitmapFromDrawable( int drawableId, Bitmap.Config config ) {
      // Scales the drawable to fit the screen's width and twice its height, so the art can extend
      // below the screen while dragged, then returns a mutable copy. If the resource does not
      // decode, the chain throws NullPointerException, which init's try/catch blocks rely on to
      // fall back.
      return resize(  BitmapFactory.decodeResource( mContext.getResources(), drawableId ), screenWidth, screenHeight * 2 ).copy( config, true );
  }

  /**
   * Resize bitmap
   * @param bitmap
   * @param maxWidth
   * @param maxHeight
   * @return
   */
  private Bitmap resize( Bitmap bitmap, int maxWidth, int maxHeight ) {
      // Returns the input unchanged when it is null or either bound is zero or negative.
      if( maxHeight > 0 && maxWidth > 0 && bitmap != null ) {
          int width = bitmap.getWidth();
          int height = bitmap.getHeight();

          // A landscape image is turned to portrait first, so the ratio below is always width over
          // height of an upright image.
          if( width > height ) {
              bitmap = rotateBitmap( bitmap, 90 );
              width = bitmap.getWidth();
              height = bitmap.getHeight();
          }

          float ratioBitmap = (float) width / (float) height;
          float ratioMax = (float) maxWidth / (float) maxHeight;

          int finalWidth = maxWidth;
          int finalHeight = maxHeight;
          // A box wider than tall fixes the height and derives the width; otherwise the width is
          // fixed and the height follows the ratio, unbounded by maxHeight. For example, a
          // 1000x2500 image in a 1080x3840 box has a ratio of 0.4, so it becomes 1080x2700.
          if ( ratioMax > 1 ) {
          	finalWidth = (int) ((float)maxHeight * ratioBitmap);
          } else {
          	finalHeight = (int) ((float)maxWidth / ratioBitmap);
          }
          return Bitmap.createScaledBitmap( bitmap, finalWidth, finalHeight, true );
      }

      return bitmap;
  }

  /**
   * Rotate bitmap
   * @param source
   * @param angle
   * @return
   */
  private Bitmap rotateBitmap( Bitmap source, float angle ) {
      // Returns a new bitmap rather than changing the source; a 90-degree turn swaps its width and
      // height.
      Matrix matrix = new Matrix();
      matrix.postRotate( angle );
      return Bitmap.createBitmap( source, 0, 0, source.getWidth(), source.getHeight(), matrix, true );
  }

  /**
   * On drop zipper unlock the app
   */
  private void unlockZipper() {
      // Unlocking is handed to the activity's back handling.
      mActivity.onBackPressed();
  }

  private class ZipperOnTouchListener implements View.OnTouchListener {
    /**
     * x and y are the current event's coordinates in the zipper view's pixels.
     */
    int x, y;

    @Override
    public boolean onTouch( View view, MotionEvent motionEvent ) {
      x = ( int ) motionEvent.getX();
      y = ( int ) motionEvent.getY();

      switch ( motionEvent.getAction() ) {
        case MotionEvent.ACTION_DOWN:
          Log.d( "Touch", "ACTION_DOWN" );
          startX = x;
          startY = y;

              // y is clamped to the pendant bitmap's last row because getPixel throws outside its
              // bounds. For example, with a height of 1920, y of 1950 is read as 1919.
              int checkColorCursor = y;
              if ( y >= resultBitmapPendant.getHeight() ) {
                  checkColorCursor = resultBitmapPendant.getHeight() - 1;
              }

              // Any pixel whose ARGB value is not zero counts as a hit, so only presses on drawn
              // pendant pixels start a drag.
              isTouched=resultBitmapPendant.getPixel( x, checkColorCursor) != (Color.TRANSPARENT) ;

              if( isSound && isTouched ){
                  // A loop value of -1 repeats the sound until autoPause on release. The rate 0.99
                  // plays it slightly slower than recorded.
                  soundPool.play(mCurrentLoadedSound, 1.0f, 1.0f, 0, -1, 0.99f);
              }
          break;

        case MotionEvent.ACTION_MOVE:
              // Redraws happen only once the finger is more than 5px below the start; an upward
              // drag leaves the layers where they are.
              if ((y - startY) > 5 && isTouched) {
                  canvas.drawColor( Color.TRANSPARENT, PorterDuff.Mode.CLEAR );

                // The drag distance is added to the rest offset. For example, a 300px drag with a
                // margin of 594 draws the layers at -294.
                int difference = ( y - startY ) - marginPendant;

                  canvasBackground.drawColor( Color.TRANSPARENT, PorterDuff.Mode.CLEAR );
                  canvasBackground.drawBitmap( bitmapAlpha, 0, difference, mPaint );
                  canvasBackground.drawBitmap( bitmapBackground, 0,0 , mPaintBackground );
                  // The bitmap is set again after drawing into it so the view redraws with the new
                  // pixels.
                  imageViewBackground.setImageBitmap( resultBitmapBackground );

                  // While dragging, the zipper canvas gets only the zipper; the pendant moves on
                  // its own layer.
                  canvas.drawBitmap( bitmapZipper, 0, difference, mPaint );
                  canvasPendant.drawColor( Color.TRANSPARENT, PorterDuff.Mode.CLEAR );
                  canvasPendant.drawBitmap( bitmapPendant, 0, difference, mPaint );

                  imageViewZipper.setImageBitmap( resultBitmapZipper );
                  imageViewPendant.setImageBitmap( resultBitmapPendant );
            }
          break;

        // A gesture that the system cancels ends as a release where it began: the sound stops and
        // the layers snap back.
        case MotionEvent.ACTION_CANCEL:
          y = startY;
        case MotionEvent.ACTION_UP:
          Log.d( "Touch", "ACTION_UP" );
          // autoPause pauses every playing stream in the pool, which ends the looping zipper
          // sound.
          soundPool.autoPause();
            // The unlock needs a downward drag of at least 80% of the screen height from a press
            // on the pendant. For example, on a 1920px screen that is 1536px.
            if( ( y - startY ) >= ( screenHeight * 0.8 ) && isTouched ) {
                unlockZipper();
            } else {
                // Without an unlock, all three layers are redrawn at their rest offset, matching
                // what init drew.
                canvasBackground.drawColor( Color.TRANSPARENT, PorterDuff.Mode.CLEAR );
                canvasBackground.drawBitmap( bitmapAlpha, 0, -marginPendant, mPaint );
                canvasBackground.drawBitmap( bitmapBackground, 0,0 , mPaintBackground );
                imageViewBackground.setImageBitmap( resultBitmapBackground );

                canvas.drawColor( Color.TRANSPARENT, PorterDuff.Mode.CLEAR );
                canvasPendant.drawColor( Color.TRANSPARENT, PorterDuff.Mode.CLEAR );

                canvas.drawBitmap( bitmapZipper, 0, -marginPendant, mPaint );
                canvasPendant.drawBitmap( bitmapPendant, 0, -marginPendant, mPaint );

                imageViewZipper.setImageBitmap( resultBitmapZipper );
                imageViewPendant.setImageBitmap( resultBitmapPendant );
            }
            // The flag is cleared so the next gesture must hit the pendant again before it can
            // move anything.
            isTouched = false;
          break;
      }
      // Returning true consumes every event, which keeps later MOVE and UP events of the gesture
      // coming to this listener.
      return true;
    }
  }

}
