/*
 * Callback that receives a loaded drawable together with its source URL.
 */
package com.pelnelio.oohaction.Interface;

import android.graphics.drawable.Drawable;

public interface ImageCallback1 {  
    public void imageLoaded(Drawable imageDrawable, String imageUrl);  
}
