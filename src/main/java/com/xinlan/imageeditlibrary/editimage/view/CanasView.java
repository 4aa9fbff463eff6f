/*
 * Lets the user draw freehand strokes with a finger, then undo or clear them. Each touch-down
 * starts a Path that onDraw shows live over an offscreen bitmap. On lift, the path is painted into
 * that bitmap and stored with its Paint in m_pathInfos. Back drops the last stored stroke and
 * repaints the rest into a fresh bitmap; ClearAll empties both. onSizeChanged must run before
 * drawing or undo, because it creates the bitmap and its canvas.
 */
package com.xinlan.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.xinlan.imageeditlibrary.editimage.model.PathInfo;

import java.util.ArrayList;
import java.util.List;

public class CanasView extends View
{
	private int m_nSize = 5;//笔的宽度
	private int m_nColor = Color.WHITE;//笔的颜色
	private int m_nWidth;
	private int m_nHeight;
	private Bitmap m_bitmap;
	private Canvas m_myCanvas;
	private Paint m_paint;
	private Paint m_bitmapPaint;
	private Path m_myPath;
	/**
	 * Finished strokes in drawing order, oldest first; Back replays them to rebuild m_bitmap.
	 */
	private List<PathInfo> m_pathInfos;
	private PathInfo m_pathInfo;

	public CanasView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		Initialize();
		m_pathInfos = new ArrayList<>();
	}

	private void Initialize()
	{
		m_paint = new Paint();
		m_paint.setAntiAlias(true);//抗锯齿
		m_paint.setDither(true);
		m_paint.setColor(m_nColor);
		m_paint.setStrokeWidth(m_nSize);//画笔宽度
		m_paint.setStyle(Paint.Style.STROKE);
		m_paint.setStrokeJoin(Paint.Join.ROUND);//画笔结合处
		m_paint.setStrokeCap(Paint.Cap.ROUND);//画笔边帽

		m_bitmapPaint = new Paint(Paint.DITHER_FLAG);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);

		m_nWidth = w;
		m_nHeight = h;
		// Every size change replaces the bitmap with a blank one of the new size, and m_bitmap and
		// m_myCanvas stay null until the first layout.
		m_bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);//根据大小创建一张图
		m_myCanvas = new Canvas(m_bitmap);
		m_myCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		float fx = event.getX();
		float fy = event.getY();

		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				m_myPath = new Path();
				// Each stroke keeps the m_paint of its time; paint changes make a new paint object.
				m_pathInfo = new PathInfo();
				m_pathInfo.setpath(m_myPath);
				m_pathInfo.setpaint(m_paint);
				Start(fx, fy);
				invalidate();//画笔移动提交方法
				break;
			case MotionEvent.ACTION_MOVE:
				Move(fx, fy);
				invalidate();//画笔移动提交方法
				break;
			case MotionEvent.ACTION_UP:
				End(fx, fy);
				invalidate();//画笔移动提交方法
				break;
		}
		// Returning true for every event, including DOWN, is what makes the view receive the MOVE
		// and UP events that follow in the gesture.
		return true;
	}

	private void Start(float fx, float fy)
	{
		m_myPath.moveTo(fx, fy);
	}

	private void Move(float fx, float fy)
	{
		m_myPath.lineTo(fx, fy);
	}

	private void End(float fx, float fy)
	{
		m_myPath.lineTo(fx, fy);
		// Baking the stroke into the bitmap lets onDraw skip replaying history; the list entry is
		// kept only for undo.
		m_myCanvas.drawPath(m_myPath, m_paint);
		m_pathInfos.add(m_pathInfo);
		// Null ends the live preview in onDraw, since the stroke now lives in the bitmap.
		m_myPath = null;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		canvas.drawBitmap(m_bitmap, 0, 0, m_bitmapPaint);
		if (m_myPath != null)
		{
			canvas.drawPath(m_myPath, m_paint);
		}
	}

	/**
	 * 撤回上一步
	 */
	public void Back()
	{
		if (m_myPath != null)
		{
			m_myPath.reset();//重置画笔的多有移动操作记录
		}
		invalidate();
		if (m_pathInfos != null && m_pathInfos.size() > 0)
		{
			// Undo repaints the bitmap from the remaining strokes on a transparent clear.
			m_bitmap = Bitmap.createBitmap(m_nWidth, m_nHeight, Bitmap.Config.ARGB_8888);
			m_myCanvas = new Canvas(m_bitmap);
			m_myCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			// With three strokes stored, this removes the third, and the loop redraws the first
			// two in order, each with its own paint, so eraser strokes still cut through what came
			// before them.
			m_pathInfos.remove(m_pathInfos.size() - 1);

			for (int i = 0; i < m_pathInfos.size(); i++)
			{
				PathInfo pathInfo = m_pathInfos.get(i);
				m_myCanvas.drawPath(pathInfo.getpath(), pathInfo.getpaint());
			}

			invalidate();
		}
	}

	/**
	 * 清除一切
	 */
	public void ClearAll()
	{
		m_bitmap = Bitmap.createBitmap(m_nWidth, m_nHeight, Bitmap.Config.ARGB_8888);//根据大小创建一张图
		m_myCanvas = new Canvas(m_bitmap);
		m_pathInfos.clear();
		if (m_myPath != null)
		{
			m_myPath.reset();//重置画笔的多有移动操作记录
		}
		m_myCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		invalidate();
	}

	/**
	 * 设置画笔的颜色
	 *
	 * @param nColor
	 */
	public void SetColor(int nColor)
	{
		m_nColor = nColor;
		// Initialize builds a new Paint, so this also leaves rubber mode and drops its DST_OUT
		// transfer mode.
		Initialize();
	}

	/**
	 * 设置画笔的宽度
	 *
	 * @param nSize
	 */
	public void SetSize(int nSize)
	{
		m_nSize = nSize;
		Initialize();
	}

	public void SetRubber()
	{
		m_paint = new Paint(m_paint);//earlier strokes keep their own paint
		m_paint.setAntiAlias(true);//抗锯齿
		m_paint.setDither(true);
		m_paint.setColor(Color.RED);
		// Rubber width is fixed at 20 and ignores m_nSize.
		m_paint.setStrokeWidth(20);//画笔宽度
		m_paint.setStyle(Paint.Style.STROKE);
		m_paint.setStrokeJoin(Paint.Join.ROUND);//画笔结合处
		m_paint.setStrokeCap(Paint.Cap.SQUARE);//画笔边帽
		// DST_OUT turns the pixels under the stroke transparent; only the paint's alpha matters
		// here, not its red colour.
		m_paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
	}
}
