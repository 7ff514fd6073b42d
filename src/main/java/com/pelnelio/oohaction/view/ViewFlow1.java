/*
 * Behaves exactly as ViewFlow; it only forwards both constructors, including the attribute one
 * used by layout inflation.
 */
package com.pelnelio.oohaction.view;

import android.content.Context;
import android.util.AttributeSet;

/** The guide's flow: the same swiping flow as ViewFlow. */
public class ViewFlow1 extends ViewFlow {

	public ViewFlow1(Context context) {
		super(context);
	}

	public ViewFlow1(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
