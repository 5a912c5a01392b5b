/*
 * Holds only a private list of strings named text, without accessors.
 */
package com.zalbera.voiceevaluation.logic.media;

import java.util.List;

public class lm {
	private List<String> text;
}
