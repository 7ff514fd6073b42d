/*
 * Shows the camera focus indicator. showStart makes the view 200 by 144 units centred in a
 * RelativeLayout parent, starts the photo_focus animation and shows the focusing image.
 * showSuccess and showFail stop the animation, shrink the view to 100 by 72 and show the focused
 * or failed image. clear removes the image.
 */
package com.pelnelio.oohaction;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.pelnelio.oohaction.camera.DensityUtil;

class FocusRectangle extends View {  
	/**
	 * focus start
	 * focus success
	 * focus fail
	 * 
	 */	  
    private Context mContext;  

    private Animation focusAnimation;  

    public FocusRectangle(Context context, AttributeSet attrs) {  
        super(context, attrs);  
        this.mContext = context;  

        // Loaded once here and restarted on each showStart call.
        focusAnimation = AnimationUtils.loadAnimation(mContext, R.anim.photo_focus);
    } 
    
    private void setDrawable(int resid) {  
        this.setBackgroundDrawable(getResources().getDrawable(resid));  
    } 


    /**
     * Replaces the layout params, so the view must sit in a RelativeLayout for CENTER_IN_PARENT to
     * take effect. Both sizes go through DensityUtil.dip2px.
     */
    public void showStart() {  
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(DensityUtil.dip2px(mContext, 200),  
        		DensityUtil.dip2px(mContext, 144));  
        p.addRule(RelativeLayout.CENTER_IN_PARENT);  
        setLayoutParams(p);  
        this.startAnimation(focusAnimation);  
        setDrawable(R.drawable.ic_focus_focusing);  
    }  
  
    public void showSuccess() {  
        this.clearAnimation();  
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(DensityUtil.dip2px(mContext, 100),  
        		DensityUtil.dip2px(mContext, 72));  
        p.addRule(RelativeLayout.CENTER_IN_PARENT);  
        setLayoutParams(p);   
        setDrawable(R.drawable.ic_focus_focused);  
    }  
  
    public void showFail() {  
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(DensityUtil.dip2px(mContext, 100),  
        		DensityUtil.dip2px(mContext, 72));  
        p.addRule(RelativeLayout.CENTER_IN_PARENT);  
        setLayoutParams(p);  
        this.clearAnimation();  
        setDrawable(R.drawable.ic_focus_failed);  
    }  
  
    /**
     * Removes only the background; the size and any running animation stay as they were.
     */
    public void clear() {  
        this.setBackgroundDrawable(null);  
    }  

}
