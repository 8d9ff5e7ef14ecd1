package com.welletec.android.library.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welletec.android.library.GameActivity;

public class SplashImageView extends ImageView {
	final GameLayout host;
	Bitmap bitmap;
	boolean shown;
	Dimensions imageSize;
	Dimensions viewSize;
	int viewWidth;
	int viewHeight;
	Runnable layoutListener;
	
	public SplashImageView(GameActivity aParent, int aId) {
  		super(aParent);
  		
  		host = aParent.view;

  		this.setScaleType(ImageView.ScaleType.MATRIX);
  		
  		viewSize = new Dimensions();
  		
  			// Load resource in a non-scaling format
  			final BitmapFactory.Options options = new BitmapFactory.Options();
  			options.inSampleSize = 1;
  			options.inScaled = false;
  			options.inDither = false;
  			// Fixed default density with scaling off keeps outWidth and outHeight equal to the
  			// resource's pixel size.
  			options.inDensity = DisplayMetrics.DENSITY_DEFAULT;
  			options.inScreenDensity = DisplayMetrics.DENSITY_DEFAULT;
  			options.inTargetDensity = DisplayMetrics.DENSITY_DEFAULT;
  			final Bitmap bitmap = BitmapFactory.decodeResource(aParent.getResources(), aId, options);
  			bitmap.setDensity(Bitmap.DENSITY_NONE);
  			setImageBitmap(bitmap);
  			
  			// Set background to pixel 0 
  			
  			this.setBackgroundColor(bitmap.getPixel(0,0));
  	  		imageSize = new Dimensions(options.outWidth, options.outHeight);

  			// Set view content size to no more than this!? Shouldn't really care about screen size
  			// when requesting splash screen size
  			viewSize.longSide = Math.min(viewSize.longSide, imageSize.longSide);
  			viewSize.shortSide = Math.min(viewSize.shortSide, imageSize.shortSide);
  			viewSize.landscape = imageSize.landscape;
  			
  			this.bitmap = bitmap;
  		
  		layoutListener = new Runnable() {
			@Override
			public void run() {
				// Skip until onSizeChanged has supplied a non-zero size, since the scale divides
				// by it.
				if ((viewWidth>0)&&(viewHeight>0)) {
					updateMatrix();
				}
			}
		};
		host.configListeners.add(layoutListener);
	}
	
	private void attach() {
		host.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
	
	private void detach() {
		host.removeView(this);
	}

	final void updateMatrix() {
		if (bitmap != null) {
			Dimensions constraint = new Dimensions(viewWidth, viewHeight);
			//TODO: This code seems very complex! Surely there's a simpler way to do this!!!!!
		
			Matrix temp = new Matrix();			
			Matrix s = new Matrix();
			// Centre the image on the origin; portrait images are turned -90 degrees so the steps
			// below always work on a landscape image.
			if (imageSize.landscape!=0) {
				// Landscape
				temp.setTranslate(-imageSize.longSide/2, -imageSize.shortSide/2);
			} else {
				temp.setTranslate(-imageSize.shortSide/2, -imageSize.longSide/2);
				temp.postRotate(-90.0f);
			}
			
			// Scale and rotate the size of the view into place.
			float scaleFactor;
			//TODO: Allow cropping images so they always fill view
			//      (and maybe optionally force some files to do that)
			if ((constraint.longSide*viewSize.shortSide)<(constraint.shortSide*viewSize.longSide)) {
				// Rescale to match long sides
				scaleFactor = (float)constraint.longSide/viewSize.longSide;
			} else {
				// Rescale to match short sides
				scaleFactor = (float)constraint.shortSide/viewSize.shortSide;
			}
			s.setScale(scaleFactor, scaleFactor);
			temp.postConcat(s);
			if (constraint.landscape != 0) {
				s.setTranslate(constraint.longSide/2, constraint.shortSide/2);
			} else {
				// Portrait views turn the image back upright before its centre moves to the view
				// centre.
				temp.postRotate(90.0f);
				s.setTranslate(constraint.shortSide/2, constraint.longSide/2);
			}
			temp.postConcat(s);
			this.setImageMatrix(temp);
		}
	}
	
	public void show() {
		attach();
		shown = true;
	}
	
	public void hide() {
		shown = false;
		detach();
	}
	
	/**
	 * A second call does nothing further: the listener and bitmap are already null and shown is
	 * false.
	 */
	public void release() {
		if(layoutListener!=null){
			host.configListeners.remove(layoutListener);
		}

		if(shown) {
			hide();
		}
		
		if(bitmap!=null){
			bitmap.recycle();
		}
		bitmap = null;
		layoutListener = null;
	}

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

			// The matrix is recomputed only when the size really changes.
			if((w!=oldw)||(h!=oldh)){ 
				viewWidth = w;
				viewHeight = h;
				updateMatrix();
			}
		}
}
