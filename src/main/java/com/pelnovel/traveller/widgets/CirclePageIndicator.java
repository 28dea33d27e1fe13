/*
 * Subclasses the library indicator unchanged, keeping the two constructors that code and XML
 * inflation use to build it.
 */
package com.pelnovel.traveller.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The dots under the home banner: viewpagerindicator's CirclePageIndicator.
 */
public class CirclePageIndicator extends com.viewpagerindicator.CirclePageIndicator {

    public CirclePageIndicator(Context context) {
        super(context);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
