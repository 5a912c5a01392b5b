package com.zalbera.service.ioc.core;

/**
 * Kind of resource that ResourceLoader loads for an id.
 */
public enum ResourceType {
	Animation, Boolean, Color, ColorStateList, Dimension, DimensionPixelOffset, DimensionPixelSize,
	Drawable, Integer, IntArray, Movie, String, StringArray, Text, TextArray, Xml
}
