/*
 * Draws a round dial from five bitmap layers plus text, sized as a square. Callers pick what it
 * shows with showValue, showError, showWarm or showHistory; each stores its value or text, sets
 * showMode and invalidates, and draw reads those fields. Each frame is built off-screen in a
 * buffer the size of the main layer, then scaled onto the view. The layer bitmaps are loaded in
 * init, recycled on detach and loaded again on reattach.
 */
package com.bellazo.ikettle.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.bellazo.common.api.DisplayApi;
import com.bellazo.common.utils.GraphicUtils;
import com.bellazo.ikettle.AppConst;
import com.bellazo.ikettle.AppTextMsg;
import com.bellazo.ikettle.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RoundelView extends View {

	/**
	 * One formatter is shared by all instances. It renders the history date as month-day
	 * hour:minute in the default locale.
	 */
	static final SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
	static final String UNIT = "°C";
	static final float RAW_SCREEN_WIDTH = 720f;
	static final float RATIO_WIDTH = 0.88055557f;
	static final float RATIO_HEIGHT = 0.88055557f;
	static final float RAW_RECT_WIDTH = 634f;
	static final float ARC_DEGREES = 127f;
	static final float RAW_ARC_RADIUS = 260f;
	/**
	 * This is the arc radius as a fraction of the buffer width. A 634-pixel main layer gives a
	 * radius of 260.
	 */
	static final float RATIO_ARC_RADIUS = RAW_ARC_RADIUS / RAW_RECT_WIDTH;
	static final float POINT_DEGREES = 132f;

	Bitmap drMain, drPoint, drCenter, drArc, drTail;
	Paint paint;
	Bitmap bmpBuffer; // 绘图缓存
	Context ctx;
	Resources r;
	int colorMainBG, colorArcBG;
	int colorOrange, colorText;

	float txtSizeNumeric, txtSizeLarge, txtSizeMedium, txtSizeSmall;
	Typeface typeface;

	public RoundelView(Context context) {
		super(context);
		init(null);
	}

	public RoundelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public RoundelView(Context context, AttributeSet attrs, int defaultStyle) {
		super(context, attrs, defaultStyle);
		init(attrs);
	}

	ShowMode showMode = ShowMode.Error;
	boolean isReal = true;
	int value = 0;
	String txtError = AppTextMsg.Ex_NoConnect, txtState = "空闲", txtWorkMode = "泡奶粉";
	Date date = new Date();
	/**
	 * Sets the value to 0 before showing the text. showWarm keeps the current value under the same
	 * Error display.
	 */
	public void showError(String error) {
		value = 0;
		txtError = error;
		showMode = ShowMode.Error;
		invalidate();
	}

	public void showWarm(String warm) {
		txtError = warm;
		showMode = ShowMode.Error;
		invalidate();
	}

	public void showValue(int value, String stateMsg) {
		this.value = value;
		txtState = stateMsg;
		showMode = ShowMode.Normal;
		invalidate();
	}

	public void showHistory(int value, String workMode, Date date) {
		this.value = value;
		txtWorkMode = workMode;
		this.date = date;
		showMode = ShowMode.History;
		invalidate();
	}

	public enum ShowMode {
		Normal, Error, History
	}
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The layers are recycled on detach, so a view attached again loads them anew.
		if (drMain.isRecycled())
			init(null);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		releaseBitmap(drArc);
		releaseBitmap(drCenter);
		releaseBitmap(drMain);
		releaseBitmap(drPoint);
		releaseBitmap(drTail);
		releaseBitmap(bmpBuffer);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = measure(widthMeasureSpec);
		int height = measure(heightMeasureSpec);
		// Takes the smaller of the two resolved sizes, scales it by RATIO_WIDTH and rounds up, so
		// the view is square. A 500-pixel limit gives a side of ceil(440.28) = 441.
		int d = Math.min(width, height);
		d = (int) Math.ceil(d * RATIO_WIDTH);
		setMeasuredDimension(d, d);
	}

	private int measure(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		int result;
		// Only an unspecified spec falls back to 200. AT_MOST and EXACTLY both return the given
		// size.
		if (specMode == MeasureSpec.UNSPECIFIED) {
			result = 200; // 预定义。
		} else { // 总是选择实际尺寸来填充视图
			result = specSize;
		}
		return result;
	}

	private void init(AttributeSet attrs) {
		ctx = getContext();
		r = getResources();
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// In edit mode typeface stays null, and draw applies the typeface only outside edit mode.
		if (!isInEditMode())
			typeface = AppConst.Font;

		colorMainBG = r.getColor(R.color.main_background);
		colorArcBG = r.getColor(R.color.home_arc_background);
		colorOrange = r.getColor(R.color.common_text_foreground_orange);
		colorText = r.getColor(R.color.common_text_foreground_grey);

		txtSizeNumeric = r.getDimension(R.dimen.home_text_size_numeric);
		txtSizeLarge = r.getDimension(R.dimen.home_text_size_large);
		txtSizeMedium = r.getDimension(R.dimen.home_text_size_medium);
		txtSizeSmall = r.getDimension(R.dimen.home_text_size_small);

		drMain = getBmp(R.drawable.roundel_main);
		drPoint = getBmp(R.drawable.roundel_point);
		drCenter = getBmp(R.drawable.roundel_center);
		drArc = getBmp(R.drawable.roundel_arc);
		drTail = getBmp(R.drawable.roundel_tail);
	}

	boolean isDraw = false;

	public synchronized void draw(Canvas canvas) {
		// While a frame is being built, a reentrant call on the same thread returns at once
		// without drawing. Because the method is synchronized, other threads wait instead.
		if (isDraw)
			return;
		isDraw = true;
		int width = drMain.getWidth();
		int height = drMain.getHeight();

		// A new buffer is made for every frame at the main layer's size. All layer positions below
		// are therefore relative to that bitmap, not to the view.
		bmpBuffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmpBuffer);
		c.drawColor(colorMainBG);

		width = c.getWidth(); // 极简算法，假设正方形
		height = c.getHeight();
		float centerX = width / 2f, centerY = height / 2f;
		float angle = 153.5f;
		float percentDegrees = 2.33f;

		Matrix matrix = new Matrix();
		Bitmap bmp;
		paint.reset();
		paint.setColor(colorArcBG);
		float radius = RATIO_ARC_RADIUS * width;
		RectF rctf = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);

		// Clamping writes back to the field, so a value of 120 is drawn, and kept for later
		// frames, as 100.
		if (value < 0) {
			value = 0;
		}
		if (value > 100) {
			value = 100;
		}
		float sweepDegrees = ((100 - value) * percentDegrees);
		bmp = drArc;
		matrix.reset();
		matrix.setTranslate(centerX - bmp.getWidth() / 2f, centerY - bmp.getHeight() / 2f);
		c.drawBitmap(bmp, matrix, null);

		c.save();
		paint.reset();
		paint.setColor(colorArcBG);
		// The wedge starts at 153.5 degrees plus 2.33 per unit and sweeps the rest of 233 degrees.
		// It paints the arc background over the part of the arc layer beyond the value. For value
		// 40 it starts at 246.7 and sweeps 139.8; value 100 sweeps nothing.
		float startAngle = angle + value * percentDegrees;
		float swpAngle = (100 - value) * percentDegrees;
		c.drawArc(rctf, startAngle, swpAngle, true, paint);
		c.restore();

		// The tail layer is turned back by the unfilled span less 1.8 degrees, around its own
		// center. At value 40 it is rotated by -138.0 degrees.
		float degrees = (100 - value) * percentDegrees - 1.8f;

		bmp = drTail;
		matrix.reset();
		matrix.setTranslate(centerX - bmp.getWidth() / 2f, centerY - bmp.getHeight() / 2f);
		matrix.preRotate(-degrees, bmp.getWidth() / 2f, bmp.getHeight() / 2f);
		c.drawBitmap(bmp, matrix, null);

		bmp = drMain;
		matrix.reset();
		matrix.setTranslate(centerX - bmp.getWidth() / 2f, centerY - bmp.getHeight() / 2f);
		c.drawBitmap(bmp, matrix, null);

		// The pointer uses a different scale, 2.28 degrees per unit, so value 50 turns it 114
		// degrees.
		percentDegrees = 228f / 100f;
		degrees = value * percentDegrees;

		bmp = drPoint;
		matrix.reset();
		matrix.setTranslate(centerX - bmp.getWidth() / 2f, centerY - bmp.getHeight() / 2f);
		matrix.preRotate(degrees, bmp.getWidth() / 2f, bmp.getHeight() / 2f);
		c.drawBitmap(bmp, matrix, null);

		bmp = drCenter;
		matrix.reset();
		matrix.setTranslate(centerX - bmp.getWidth() / 2f, centerY - bmp.getHeight() / 2f);
		c.drawBitmap(bmp, matrix, null);

		String str;
		float strW;
		float py;

		paint.reset();
		if (!isInEditMode()) {
			paint.setTypeface(typeface);
		}
		// 中心文本
		if (showMode == ShowMode.Normal) {
			// 当前温度
			paint.setColor(colorOrange);
			// Normal mode shows the value large and centered, the unit just right of it, and the
			// state text lower by the home_state_py_offset dimension passed through dip2px.
			paint.setTextSize(txtSizeNumeric);
			str = String.valueOf(value);
			strW = paint.measureText(str);
			py = centerY + DisplayApi.dip2px(ctx, 10);
			c.drawText(str, centerX - strW / 2f, py, paint);

			// 温度单位
			paint.setColor(colorText);
			paint.setTextSize(txtSizeSmall);
			str = String.valueOf(UNIT);
			c.drawText(str, centerX + strW / 2f + 2f, py - 5, paint);

			// 状态
			paint.setColor(colorText);
			paint.setTextSize(txtSizeMedium);
			str = String.valueOf(txtState);
			strW = paint.measureText(str);
			py += DisplayApi.dip2px(ctx, r.getDimension(R.dimen.home_state_py_offset));
			c.drawText(str, centerX - strW / 2f, py, paint);

		} else if (showMode == ShowMode.Error) {
			// Error mode prints only the stored message. The value still sets the dial layers
			// above.
			paint.setColor(colorOrange);
			paint.setTextSize(txtSizeLarge);
			str = String.valueOf(txtError);
			strW = paint.measureText(str);
			py = centerY + DisplayApi.dip2px(ctx, 10);
			c.drawText(str, centerX - strW / 2f, py, paint);
		} else if (showMode == ShowMode.History) {
			// 工作模式
			paint.setColor(colorOrange);
			paint.setTextSize(txtSizeLarge);
			str = String.valueOf(txtWorkMode);
			strW = paint.measureText(str);
			py = centerY + DisplayApi.dip2px(ctx, 3);
			c.drawText(str, centerX - strW / 2f, py, paint);

			// 日期
			paint.setColor(colorOrange);
			paint.setTextSize(txtSizeSmall);
			str = sdf.format(date);
			strW = paint.measureText(str);
			py += DisplayApi.dip2px(ctx, 25);
			c.drawText(str, centerX - strW / 2f, py, paint);
		}

		matrix.reset();
		// The buffer is scaled to a square whose side is the view width, whatever the view height.
		// It is recycled right after it is copied.
		width = this.getWidth();
		height = width;
		centerX = width / 2f;
		centerY = height / 2f;
		rctf = new RectF(centerX - width / 2f, centerY - height / 2f, centerX + width / 2f, centerY + height / 2f);
		canvas.drawBitmap(bmpBuffer, null, rctf, null);
		releaseBitmap(bmpBuffer);
		isDraw = false;
	}

	private Bitmap getBmp(int bmpResId) {
		return GraphicUtils.getBitmap(ctx, bmpResId);
	}

	private void releaseBitmap(Bitmap bmp) {
		// Skips null and already recycled bitmaps, so detach can release a buffer that was never
		// created or was freed earlier.
		if (bmp != null && !bmp.isRecycled()) {
			bmp.recycle();
		}
	}
}
