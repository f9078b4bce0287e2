package com.bralanor.menu.view.animation;

import android.view.View;
import android.view.animation.AnimationSet;

/**
 * Animation that moves views in (shows them) or out (hides them). The in/out views (InOutImageButton and the
 * like) read {@link #direction} when it ends to set their visibility.
 */
public abstract class InOutAnimation extends AnimationSet {

	/** Way the views move. */
	public enum Direction {
		IN, OUT
	}

	/** Way the views move. */
	public Direction direction;

	/**
	 * @param direction in or out
	 * @param duration length in milliseconds
	 * @param views the views animated
	 */
	public InOutAnimation(Direction direction, long duration, View[] views) {
		super(true);
		this.direction = direction;
		switch (direction) {
		case IN:
			addInAnimation(views);
			break;
		case OUT:
			addOutAnimation(views);
			break;
		}
		setDuration(duration);
	}

	/** Adds the animations that bring the views in. */
	protected abstract void addInAnimation(View[] views);

	/** Adds the animations that take the views out. */
	protected abstract void addOutAnimation(View[] views);
}
