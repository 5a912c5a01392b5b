/*
 * Loads one Android resource by id, picking the Resources getter that matches a ResourceType, and
 * returns it as an Object the caller must cast; primitive results such as Color's int come back
 * boxed.
 */
package com.zalbera.service.ioc.core;

import android.content.Context;
import android.view.animation.AnimationUtils;

import com.zalbera.service.log.Logger;

public class ResourceLoader {
	private static final String TAG = ResourceLoader.class.getSimpleName();
	
	public static Object loadRes(ResourceType type, Context context, int value) {
		Object result = null;
		// Ids below 1 are rejected: the platform never assigns 0 as a resource id, so 0 yields
		// null with a warning instead of a lookup exception.
		if(context != null && value >= 1) {
			// A null type throws NullPointerException from the switch; a constant without a case
			// leaves result null.
			switch(type) {
				case Animation: result = AnimationUtils.loadAnimation(context, value); break;
				case Boolean:result = context.getResources().getBoolean(value); break;
				case Color:result = context.getResources().getColor(value); break;
				case ColorStateList:result = context.getResources().getColorStateList(value); break;
				case Dimension:result = context.getResources().getDimension(value); break;
				case DimensionPixelOffset:result = context.getResources().getDimensionPixelOffset(value); break;
				case DimensionPixelSize:result = context.getResources().getDimensionPixelSize(value); break;
				case Drawable:result = context.getResources().getDrawable(value); break;
				case Integer:result = context.getResources().getInteger(value); break;
				case IntArray:result = context.getResources().getIntArray(value); break;
				case Movie:result = context.getResources().getMovie(value); break;
				case String:result = context.getResources().getString(value); break;
				case StringArray:result = context.getResources().getStringArray(value); break;
				case Text:result = context.getResources().getText(value); break;
				case TextArray:result = context.getResources().getTextArray(value); break;
				case Xml:result = context.getResources().getXml(value); break;
			}
		} else {
			Logger.w(TAG, "context is null or value is null. context = " + context + ", value = " + value);
		}
		return result;
	}
	
}
