/*
 * Draws a measurement path on a map canvas. The inherited stroke paint becomes a dashed line, and
 * each point of the path gets a marker bitmap, with distinct bitmaps for the first and last points
 * and a number on each point in between. The constructor decodes the three bitmaps, turns their
 * anchor points into pixel offsets with initOffset, and sizes the index text from the bitmap
 * density. drawPoints then picks a bitmap for each point and hands it to drawPoint. updateStyle
 * replaces the stroke colour and width with the trajectory style held in the display settings.
 */
package fr.mellaren.mobility.myclsdroiddata.view.map;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import fr.mellaren.mobility.myclsdroiddata.R;
import fr.mellaren.mobility.myclsdroiddata.model.constant.ColorEnum;
import fr.mellaren.mobility.myclsdroiddata.model.settings.bean.TrajectorieStyle;
import fr.mellaren.mobility.myclsdroiddata.view.application.CLSApplication;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.drawing.IPathVM;

import java.util.List;

/**
 * 
 *         Draw a marker bitmap and its index on each point of the given path
 */
public class MeasurePathStyle extends DefaultPathStyle {

	/**
	 * Added to a point's y to get the baseline for its index label; computed once in the
	 * constructor.
	 */
	private int													textHeightOffset;
	private Rect												textRect;
	private Paint												pPointStroke;
	private Paint												mDrawPaintText;
	private Bitmap												mFirstBmp;
	private Point												mFirstBmpOffset;
	private Bitmap												mPathBmp;
	private Point												mPathBmpOffset;
	private Bitmap												mLastBmp;
	private Point												mLastBmpOffset;
	private final static String	ONE	= "1";

	public MeasurePathStyle (Resources res) {
		super();

		mFirstBmp = BitmapFactory.decodeResource(res, R.drawable.measure_first); // first
		// The anchor and the 48x60 reference size are scaled to the decoded bitmap. For a 48x60
		// bitmap the offset is (24, 0 + 30 + 30) = (24, 60), so the marker's bottom centre lands
		// on the point.
		mFirstBmpOffset = initOffset(new Point(0, 30), new Rect(0, 0, 48, 60), new Rect(0, 0, mFirstBmp.getWidth(), mFirstBmp.getHeight()));

		mPathBmp = BitmapFactory.decodeResource(res, R.drawable.measure_path); // path
		mPathBmpOffset = initOffset(new Point(0, 30), new Rect(0, 0, 48, 60), new Rect(0, 0, mPathBmp.getWidth(), mPathBmp.getHeight()));

		mLastBmp = BitmapFactory.decodeResource(res, R.drawable.flag_measure_end); // last
		// The end flag uses its own anchor and a 48x48 reference. For a 96x96 bitmap the offset
		// becomes (48 - 44, 48 + 44) = (4, 92), near the flag's lower left corner.
		mLastBmpOffset = initOffset(new Point(-22, 22), new Rect(0, 0, 48, 48), new Rect(0, 0, mLastBmp.getWidth(), mLastBmp.getHeight()));

		// mDrawPaintText is assigned only in initPaints, so this line relies on initPaints having
		// already run. The size scales by density / 160; a 320 dpi bitmap doubles it.
		float textSize = mDrawPaintText.getTextSize() * mFirstBmp.getDensity() / 160.0f;
		mDrawPaintText.setTextSize(textSize);

		// Ratio of the decoded path bitmap to its 48 px reference width. At 96 px wide it is 2,
		// and textRect becomes (-32, -106, 32, -40) around the point.
		float zoomFactor = (float) mPathBmp.getWidth() / 48.0f;
		textRect = new Rect(Math.round(-16.0f * zoomFactor), Math.round(-53.0f * zoomFactor), Math.round(16.0f * zoomFactor), Math.round(-20.0f * zoomFactor));

		Rect bounds = new Rect();
		mDrawPaintText.getTextBounds(ONE, 0, 1, bounds);
		// bounds.top is the negative height of "1" above its baseline, so this is half the room
		// left in textRect after the glyph. With a textRect height of 66 and a bounds.top of -20,
		// center is 23 and textHeightOffset is -40 - 23 = -63.
		float center = (textRect.height() + bounds.top) / 2.0f;
		textHeightOffset = textRect.bottom - Math.round(center);
	}

	@Override
	protected void initPaints () {
		super.initPaints();

		pStroke.setAntiAlias(true);
		pStroke.setDither(true);
		pStroke.setColor(0x99000000);
		pStroke.setStyle(Paint.Style.STROKE);
		pStroke.setStrokeJoin(Paint.Join.ROUND);
		pStroke.setStrokeCap(Paint.Cap.ROUND);
		pStroke.setStrokeWidth(6);
		// The dash pattern draws 10 px and skips 20 px. updateStyle later changes the colour and
		// width but keeps this effect.
		pStroke.setPathEffect(new DashPathEffect(new float[] { 10.0f, 20.0f }, 0.0f));

		this.pPointStroke = new Paint();
		this.pPointStroke.setAntiAlias(true);
		this.pPointStroke.setDither(true);
		this.pPointStroke.setColor(0xFFFFB401);
		this.pPointStroke.setStyle(Paint.Style.STROKE);
		this.pPointStroke.setStrokeJoin(Paint.Join.ROUND);
		this.pPointStroke.setStrokeCap(Paint.Cap.ROUND);
		this.pPointStroke.setStrokeWidth(3);

		mDrawPaintText = new Paint();
		mDrawPaintText.setTextAlign(Paint.Align.CENTER);
		mDrawPaintText.setColor(ColorEnum.Black.getColor());
		mDrawPaintText.setFakeBoldText(false);
		mDrawPaintText.setAntiAlias(true);
	}

	/**
	 * Returns the pixel, measured from the bitmap's top left, that must coincide with the path
	 * point. It is the bitmap centre plus p, scaled by the ratio of the real bitmap size to the
	 * reference size zoomedRect.
	 */
	private static Point initOffset (Point p, Rect zoomedRect, Rect newRect) {
		Point offset = new Point(p);
		offset.x = Math.round(newRect.width() / 2.0f + offset.x * ((float) newRect.width() / zoomedRect.width()));
		offset.y = Math.round(newRect.height() / 2.0f + offset.y * ((float) newRect.height() / zoomedRect.height()));
		return offset;
	}

	@Override
	public void drawPoints (IPathVM viewModel, Canvas canvas, final List<Point> points, final int pointRadius) {
		int oldSelectedIndex = viewModel.getSelectedPointIndex();
		for (int i = 0; i < points.size(); i++) {
			Bitmap stepBmp;
			Point stepBmpOffset;
			boolean isLast;
			// The i != 0 test keeps a one-point path on the first-point bitmap instead of the end
			// flag.
			if (i != 0 && i == points.size() - 1) {
				stepBmp = mLastBmp;
				stepBmpOffset = mLastBmpOffset;
				isLast = true;
			} else {
				if (i == 0) {
					stepBmp = mFirstBmp;
					stepBmpOffset = mFirstBmpOffset;
				} else {
					stepBmp = mPathBmp;
					stepBmpOffset = mPathBmpOffset;
				}
				isLast = false;
			}
			drawPoint(points.get(i), canvas, pointRadius, stepBmp, stepBmpOffset, oldSelectedIndex == i, isLast, i);
		}
	}

	@Override
	public void updateStyle () {
		// The settings are read on each call, so the colour and thickness follow the current
		// trajectory style.
		TrajectorieStyle style = CLSApplication.getInstance().getDaoFactory().getDisplayMobileSettings().getTrajectoriesStyle();
		pStroke.setColor(style.getColor());
		pStroke.setStrokeWidth(style.getThickness());
	}

	private void drawPoint (Point point, Canvas canvas, final int pointRadius, Bitmap stepBmp, Point stepBmpOffset, boolean isSelected, boolean isLast, int index) {
		/* Draw markers */
		float x = point.x - stepBmpOffset.x;
		float y = point.y - stepBmpOffset.y;
		int cy = point.y + textHeightOffset;

		/* Draw bullseyes */
		if (isSelected) {
			final int zoneRadius = 10;
			canvas.drawCircle(point.x, point.y, zoneRadius, this.pPointStroke);
			canvas.drawCircle(point.x + pointRadius, point.y, zoneRadius, this.pPointStroke);
			canvas.drawCircle(point.x - pointRadius, point.y, zoneRadius, this.pPointStroke);
		}

		// Each marker is drawn three times: at the point and shifted by pointRadius to each side.
		// The selection rings and index labels use the same three x positions.
		canvas.drawBitmap(stepBmp, x, y, null);
		canvas.drawBitmap(stepBmp, x + pointRadius, y, null);
		canvas.drawBitmap(stepBmp, x - pointRadius, y, null);

		// Only intermediate points get a number, so labels run from 1 to n-2 for n points. The
		// first marker and the end flag carry none.
		if (index > 0 && !isLast) {
			canvas.drawText(Integer.toString(index), point.x, cy, mDrawPaintText);
			canvas.drawText(Integer.toString(index), point.x + pointRadius, cy, mDrawPaintText);
			canvas.drawText(Integer.toString(index), point.x - pointRadius, cy, mDrawPaintText);
		}
	}

}
