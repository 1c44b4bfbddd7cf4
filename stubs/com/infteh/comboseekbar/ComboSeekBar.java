/*
 * Stand-in for the ComboSeekBar library (no registry serves it): a seek bar of labelled steps. The
 * item click listener hears the step's position when the user moves to a step.
 */

package com.infteh.comboseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.List;

public class ComboSeekBar extends SeekBar {
	private final List<String> steps = new ArrayList<String>();
	private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ComboSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		labelPaint.setColor(Color.DKGRAY);
		labelPaint.setTextAlign(Paint.Align.CENTER);
		labelPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setAdapter(List<String> labels) {
		steps.clear();
		steps.addAll(labels);
		setMax(steps.size() - 1);
		invalidate();
	}

	public void setSelection(int position) {
		setProgress(position);
	}

	public void setOnItemClickListener(final AdapterView.OnItemClickListener listener) {
		setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int position, boolean fromUser) {
				if (fromUser) {
					listener.onItemClick(null, ComboSeekBar.this, position, position);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		for (int i = 0; i < steps.size(); i++) {
			float x = getPaddingLeft() + (steps.size() == 1 ? 0 : width * i / (steps.size() - 1));
			float half = labelPaint.measureText(steps.get(i)) / 2;
			x = Math.max(half, Math.min(getWidth() - half, x));
			canvas.drawText(steps.get(i), x, labelPaint.getTextSize(), labelPaint);
		}
	}
}
