/*
 * Stores a size as long side, short side and a landscape flag; the no-argument form gives 960 by
 * 640, not landscape.
 */
package com.welletec.android.library.view;

public class Dimensions {
	int longSide;
	int shortSide;
	int landscape;
	
	Dimensions() {
		this.longSide = 960;
		this.shortSide = 640;
		this.landscape = 0;
	}
	
	Dimensions(int aWidth, int aHeight) {
		// Equal sides count as landscape, so 500 by 500 gives landscape 1.
		if (aHeight>aWidth) {
			this.longSide = aHeight;
			this.shortSide = aWidth;
			this.landscape = 0;
		} else {
			this.longSide = aWidth;
			this.shortSide = aHeight;			
			this.landscape = 1;
		}
	}
}
