/*
 * Fills an activity from annotations by walking its class and its superclasses, stopping before
 * Activity itself. The first @LayoutInject found, starting from the most derived class, sets the
 * content view. Fields are filled only after that, because findViewById needs the layout in place.
 */
package com.zalbera.service.ioc;

import android.app.Activity;
import android.view.View;

import com.zalbera.service.ioc.annotation.LayoutInject;
import com.zalbera.service.ioc.annotation.ResourceInject;
import com.zalbera.service.ioc.annotation.ViewInject;
import com.zalbera.service.ioc.core.ResourceLoader;

import java.lang.reflect.Field;

/**
 * Sets the layout named by @LayoutInject, then fills @ViewInject and @ResourceInject fields of the
 * activity's classes.
 */
public class ViewInjectUtil {

	public static void inject(Activity activity) {
		for (Class<?> c = activity.getClass(); c != null && c != Activity.class; c = c.getSuperclass()) {
			LayoutInject layout = c.getAnnotation(LayoutInject.class);
			if (layout != null) {
				activity.setContentView(layout.value());
				// Only the most derived layout is used; layouts on superclasses are ignored.
				break;
			}
		}
		for (Class<?> c = activity.getClass(); c != null && c != Activity.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject viewInject = field.getAnnotation(ViewInject.class);
				ResourceInject resourceInject = field.getAnnotation(ResourceInject.class);
				Object value;
				if (viewInject != null) {
					// parentId 0 means no parent. Otherwise the view is searched for under that
					// parent, so an id repeated in several included layouts resolves to one copy.
					View parent = viewInject.parentId() == 0 ? null : activity.findViewById(viewInject.parentId());
					// If the parent is not found, the search falls back to the whole activity. A
					// view that is not found leaves the field null without any error.
					value = parent == null ? activity.findViewById(viewInject.value()) : parent.findViewById(viewInject.value());
				} else if (resourceInject != null) {
					value = ResourceLoader.loadRes(resourceInject.type(), activity, resourceInject.value());
				} else {
					continue;
				}
				try {
					field.setAccessible(true);
					field.set(activity, value);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}
}
