/*
 * A FrameLayout that draws a circular progress arc from the top over an optional background
 * drawable, with a centered TextView child for a label or percentage. The constructor reads styled
 * attributes and adds the label view. onDraw draws the arc unless key is set. doRound sets key,
 * hides the label and spins the whole view without end; stopRound clears the spin, restores the
 * default background and resets progress. setProgress stores the value and updates the label,
 * either as a percentage or as a start/pause word tied to BackupRealtime's auto-upload pause
 * state.
 */
package com.galnovik.android.melridex.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.task.images.BackupRealtime;
import com.galnovik.android.simiyunjsdx.R;

public class CircleProgressBar extends FrameLayout {
	/**
	 * The arc sweep is progress / maxProgress * 360 degrees.
	 */
	private float maxProgress = 100;
	private float progress = 0;
	/**
	 * This is in dp and is converted to pixels in each onDraw.
	 */
	private int strokeWidth = 3;
	private int inStoreWidth = 8;
	private int inStoreColor = Color.rgb(89, 154, 253);
	private int color = Color.WHITE;
	private Drawable bgColor = null;
	private int lineColor = Color.rgb(247, 247, 247);
	private Drawable animationbg;
	private boolean viewText = false;
	private int textColor = Color.RED;
	private ColorStateList mTextColor;
	private int textSize = 17;
	/**
	 * While true, onDraw returns before drawing the background or arc; doRound sets it and
	 * stopRound clears it.
	 */
	private boolean key = false;
	/**
	 * This is the last label given. setProgress swaps it for the start or pause word only while it
	 * holds one of those two words.
	 */
	private String text = "开始";
	private boolean viewProgress = false;
	/**
	 * Pixel inset of the arc from each edge, on top of half the stroke.
	 */
	private float subtractLine = 0;

	/**
	 * Converts dp to pixels; for example, 4 dp at density 2.0 becomes 8 px.
	 */
	public void setSubtractLine(int subtractLine) {
		this.subtractLine = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, subtractLine, getResources()
				.getDisplayMetrics());
	}

	RectF oval = new RectF();
	RectF inOval = new RectF();
	Paint paint = new Paint();
	/**
	 * The pivot is the view's center, so the view spins in place.
	 */
	private RotateAnimation rotateAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
			RotateAnimation.RELATIVE_TO_SELF, 0.5f);
	private TextView innerView;

	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A ViewGroup skips onDraw by default; this turns it back on so the arc is drawn.
		setWillNotDraw(false);
		TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressBar, 0, 0);
		this.strokeWidth = arr.getInteger(R.styleable.CircleProgressBar_strokeWidth, strokeWidth);
		this.color = arr.getColor(R.styleable.CircleProgressBar_circleColor, color);
		this.bgColor = arr.getDrawable(R.styleable.CircleProgressBar_bgColor);
		this.lineColor = arr.getColor(R.styleable.CircleProgressBar_lineColor, lineColor);
		this.viewText = arr.getBoolean(R.styleable.CircleProgressBar_viewText, false);
		this.mTextColor = arr.getColorStateList(R.styleable.CircleProgressBar_textColor);
		// The custom text attribute is read only when a textColor attribute is present. Without
		// one, the label keeps its default word and setProgress clears it in label mode.
		if (mTextColor != null) {
			textColor = mTextColor.getColorForState(getDrawableState(), textColor);
			String readText = arr.getString(R.styleable.CircleProgressBar_text);
			if (readText != null) {
				text = readText;
			}
		}
		// 0 means no size was given; the fallback below is 17 in scaled pixels.
		int readSize = arr.getDimensionPixelSize(R.styleable.CircleProgressBar_textSize, 0);

		innerView = new TextView(context);
		LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		innerView.setLayoutParams(layoutParams);
		innerView.setTextColor(textColor);
		if (readSize > 0) {
			innerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, readSize);
		} else {
			innerView.setTextSize(textSize);
		}
		innerView.setGravity(Gravity.CENTER);
		addView(innerView);
		innerView.setText(text);
		arr.recycle();
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (key)
			return;
		int width = getWidth();
		int height = getHeight();
		// The smaller side is used, so the arc fits a square anchored at the top-left of a
		// non-square view.
		if (width != height) {
			int min = Math.min(width, height);
			width = height = min;
		}
		paint.setAntiAlias(true); // 设置画笔为抗锯齿
		paint.setColor(color); // 设置画笔颜色

		// The background drawable is painted only when viewText is set; otherwise the fill is
		// transparent.
		if (bgColor != null && viewText) {
			bgColor.setBounds(0, 0, width, height);
			bgColor.draw(canvas);
		} else {
			canvas.drawColor(Color.TRANSPARENT); // 透明背景
		}

		float widthStrok = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, strokeWidth, getResources()
				.getDisplayMetrics());
		paint.setStrokeWidth(widthStrok); // 线宽
		paint.setStyle(Paint.Style.STROKE);

		// Insetting by half the stroke keeps the stroke inside the bounds. For example, width 100
		// px, 3 dp at density 2 (6 px) and no subtractLine give an oval from 3 to 97.
		oval.top = oval.left = widthStrok / 2 + subtractLine; // 左上角
		oval.bottom = oval.right = width - widthStrok / 2- subtractLine; // 右下角

		paint.setColor(lineColor);
		// The arc starts at -90 degrees, the top, and sweeps clockwise. Progress 25 of 100 sweeps
		// 90 degrees. Negative progress draws no arc.
		if (progress >= 0) {
			canvas.drawArc(oval, -90, ((progress / maxProgress) * 360), false, paint); // 绘制进度圆弧
		}

		paint.setStrokeWidth(1);
	}

	public void setAnimationbg(Drawable animationbg) {
		this.animationbg = animationbg;
	}

	/**
	 * Progress is reset here only when an animation background was set. Each turn takes 2 s at
	 * constant speed and repeats without end.
	 */
	public void doRound() {
		key = true;
		if (animationbg != null) {
			setBackground(animationbg);
			setProgress(0);
		}
		innerView.setVisibility(View.GONE);
		rotateAnimation.setDuration(2000);
		rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
		LinearInterpolator lin = new LinearInterpolator();
		rotateAnimation.setInterpolator(lin);
		setAnimation(rotateAnimation);
		startAnimation(rotateAnimation);
	}

	/**
	 * The label stays hidden afterwards unless setProgress shows it in percent mode.
	 */
	public void stopRound() {
		key = false;
		clearAnimation();
		setBackground(getResources().getDrawable(R.drawable.lw_center_bg_img));
		setProgress(0);
		invalidate();
	}

	@SuppressWarnings ("deprecation")
	@SuppressLint("NewApi")
	@Override
	public void setBackground(Drawable background) {
		// setBackground(Drawable) exists from API 16; older levels go through the deprecated
		// setter.
		if (MelridexContext.SDK_INT >= 16) {
			super.setBackground(background);
		} else {
			setBackgroundDrawable(background);
		}
	}

	public void setLineColor(int lineColor) {
		this.lineColor = lineColor;
	}

	public int getLineColor() {
		return lineColor;
	}

	/**
	 * The color is only stored. setProgress applies it in percent mode, and only when no textColor
	 * attribute was given.
	 */
	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public float getMaxProgress() {
		return maxProgress;
	}

	public void setMaxProgress(float maxProgress) {
		this.maxProgress = maxProgress;
	}

	/**
	 * In percent mode, with viewText set, the label shows the progress value itself rounded to no
	 * decimals, so 42.6 gives "43%".
	 */
	public void setProgress(float progress) {
		this.progress = progress;
		if (viewProgress) {
			if (viewText && 0 <= progress) {
				StringBuilder sb = new StringBuilder(String.format("%.00f", progress));
				sb.append("%");
				innerView.setVisibility(View.VISIBLE);
				innerView.setTextColor(mTextColor != null ? mTextColor : ColorStateList.valueOf(textColor));
				innerView.setTextSize(textSize);
				innerView.setText(sb);

			}
		
		} else {
			// Between 0 and 100 exclusive, the label shows the start word while auto upload is
			// paused and the pause word otherwise. It changes only while text still holds one of
			// those two words.
			if (progress > 0 && progress < 100 && mTextColor != null) {
				String s = BackupRealtime.getInstance().getAutoUploadPause() ? "开始" : "暂停";
				if (text.equals("开始") || text.equals("暂停"))
					innerView.setText(s);
			}
			if (mTextColor == null) {
				innerView.setText("");
			}
		}
		// invalidate must run on the UI thread. setProgressNotInUiThread uses postInvalidate
		// instead and skips the label updates.
		invalidate();
	}

	/**
	 * 获取进度
	 */
	public float getProgress() {
		return progress;
	}

	public void setProgressNotInUiThread(int progress) {
		this.progress = progress;
		postInvalidate();
	}

	public TextView getInnerView() {
		return innerView;
	}

	/**
	 * Updating text as well lets setProgress's start/pause check see the new label.
	 */
	public void setInnerViewText(String text) {
		this.text = text;
		innerView.setText(text);
	}
	
	public void setInnerViewColor(int color) {
		innerView.setTextColor(color);
	}

	public void setViewProgress(boolean viewProgress) {
		this.viewProgress = viewProgress;
	}
}
