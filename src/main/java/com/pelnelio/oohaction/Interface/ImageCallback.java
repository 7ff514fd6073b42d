/*
 * Callback that receives a loaded drawable together with its source URL.
 */
package com.pelnelio.oohaction.Interface;

import android.graphics.drawable.Drawable;

public interface ImageCallback {  
    public void imageLoaded(Drawable imageDrawable, String imageUrl);  
}
