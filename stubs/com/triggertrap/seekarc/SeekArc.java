/*
 * Stand-in for the SeekArc control that this app carried (no registry serves it): drawn as a plain
 * bar, its progress moves in steps of the interval up to max and is reported in those units.
 */

package com.triggertrap.seekarc;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class SeekArc extends SeekBar {
	private int max = 100;
	private int interval = 1;

	public SeekArc(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMax(int max, int interval) {
		this.max = max;
		setInterval(interval);
	}

	public void setInterval(int interval) {
		this.interval = interval;
		super.setMax(max / interval);
	}

	/** The bar counts steps; the superclass calls this while interval is not yet set. */
	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress / Math.max(interval, 1));
	}

	public void setOnSeekArcChangeListener(final OnSeekArcChangeListener listener) {
		setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int steps, boolean fromUser) {
				listener.onProgressChanged(SeekArc.this, steps * interval, fromUser);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				listener.onStartTrackingTouch(SeekArc.this);
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				listener.onStopTrackingTouch(SeekArc.this);
			}
		});
	}

	public interface OnSeekArcChangeListener {
		void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser);

		void onStartTrackingTouch(SeekArc seekArc);

		void onStopTrackingTouch(SeekArc seekArc);
	}
}
