package com.mivanor.css.view.chart.animation;

/**
 * Easing curves for chart animations: progress 0..1 in, eased progress 0..1 out.
 */
public class Easing {

	public enum EasingOption {
		Linear, EaseInOutQuad;

		public float ease(float t) {
			if (this == Linear)
				return t;
			return t < 0.5f ? 2 * t * t : 1 - 2 * (1 - t) * (1 - t);
		}
	}
}
