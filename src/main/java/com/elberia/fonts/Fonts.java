/*
 * Loads typefaces from the assets fonts folder, creating each one once and reusing it from a
 * static cache.
 */
package com.elberia.fonts;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.util.HashMap;

public class Fonts {
	public static HashMap<String, Typeface> typefaces;

    public static  Typeface getTypeFace(String fonstname, Context context){
    	if(typefaces == null){
    		typefaces = new HashMap<String, Typeface>();
    	}
        // The prefixed asset path serves as both the cache key and the path given to
        // createFromAsset.
        fonstname = "fonts/" + fonstname;
    	Typeface tf = typefaces.get(fonstname);

    	if( tf == null ) {
    		AssetManager assMan = context.getAssets();
    		tf  = Typeface.createFromAsset(assMan, fonstname);
    		typefaces.put(fonstname, tf);
    	}

    	return tf;
    }
}
