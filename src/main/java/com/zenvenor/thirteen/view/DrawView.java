/*
 * A demonstration View that measures itself to the screen size and, on each draw, paints a fixed
 * set of labelled sample shapes at hard-coded pixel coordinates: circles, lines and arcs,
 * rectangles, a gradient-filled wedge and oval, triangles, a hexagon, a rounded rectangle, a
 * quadratic Bézier curve, points and a bitmap. One Paint is reused throughout, so each section
 * inherits the color, style, shader and anti-alias state left by the section before unless it
 * resets them.
 */
package com.zenvenor.thirteen.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;

import com.zenvenor.thirteen.R;
import com.zenvenor.thirteen.util.ScreenUtils;

public class DrawView extends View {
	private Context context;

	public DrawView(Context context) {
		super(context);
		this.context = context;
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int viewWdh, viewHgt;
		viewWdh = ScreenUtils.getScreenWidth(context);
		viewHgt = ScreenUtils.getScreenHeight(context);
		// super.onMeasure runs first, so the screen size set after it is the one kept.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The measured size ignores the parent's specs and uses whatever the ScreenUtils calls
		// return; for example, 1080 and 1920 give a 1080x1920 view even inside a smaller parent.
		setMeasuredDimension(viewWdh, viewHgt);
	};

	@Override
	protected void onDraw(Canvas canvas) {
		// 调用父类改变背景
		super.onDraw(canvas);
		Paint p = new Paint();
		p.setColor(Color.RED);
		/* 画圆 */
		canvas.drawText("画圆：", 10, 20, p);
		// Drawn before anti-aliasing is switched on, so this small circle keeps jagged edges while
		// the larger one after it is smoothed.
		canvas.drawCircle(60, 20, 10, p);// 小圆
		p.setAntiAlias(true);// 设置画笔的锯齿效果,去除边缘锯齿
		canvas.drawCircle(120, 20, 20, p);// 大圆

		/* 画线及弧线 */
		canvas.drawText("画线及弧线：", 10, 60, p);
		p.setColor(Color.GREEN);
		canvas.drawLine(60, 40, 100, 40, p);// 画线
		canvas.drawLine(110, 40, 190, 80, p);// 斜线
		// 画笑脸弧线
		p.setStyle(Style.STROKE);
		RectF oval1 = new RectF(150, 20, 180, 40);
		// Angles run clockwise from the positive x axis, so start 180 with sweep 180 traces the
		// upper half of each oval (the eyes), and start 0 with sweep 180 below traces the lower
		// half (the mouth).
		canvas.drawArc(oval1, 180, 180, false, p);
		oval1.set(190, 20, 220, 40);
		canvas.drawArc(oval1, 180, 180, false, p);
		// 小嘴
		oval1.set(160, 30, 210, 60);
		canvas.drawArc(oval1, 0, 180, false, p);

		/* 画矩形 */
		canvas.drawText("画矩形：", 10, 80, p);
		p.setColor(Color.GRAY);// 设置灰色
		p.setStyle(Style.FILL);// 设置填满
		canvas.drawRect(60, 60, 80, 80, p);// 正方形
		canvas.drawRect(60, 90, 160, 100, p);// 长方形

		/* 画扇形和椭圆,设置渐变 */
		canvas.drawText("画扇形和椭圆:", 10, 120, p);
		/* 设置渐变色 */
		Shader mShader = new LinearGradient(0, 0, 100, 100, new int[] { Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.LTGRAY }, null, Shader.TileMode.REPEAT); // 一个材质,打造出一个线性梯度沿著一条线。
		// With positions null, the five colors are spaced evenly along the line from (0,0) to
		// (100,100), and REPEAT restarts the gradient beyond it. The shader stays on the paint
		// until the reset below, so the triangle is filled with it too.
		p.setShader(mShader);
		RectF oval2 = new RectF(60, 100, 200, 240);// 设置个新的长方形
		// useCenter true joins the arc ends to the oval's center, giving a filled wedge from 200
		// to 330 degrees.
		canvas.drawArc(oval2, 200, 130, true, p);
		// 画椭圆，把oval改一下
		oval2.set(210, 100, 250, 130);
		canvas.drawOval(oval2, p);

		/* 画三角形 */
		canvas.drawText("画三角形：", 10, 200, p);
		// 创建路径
		Path path = new Path();
		path.moveTo(80, 200);// 第一个个顶点
		path.lineTo(120, 250);
		path.lineTo(80, 250);
		path.close();// 画完封闭
		canvas.drawPath(path, p);

		/* 画六边形 */
		p.reset();// 重置
		p.setColor(Color.LTGRAY);
		p.setStyle(Paint.Style.STROKE);// 设置空心
		Path path1 = new Path();
		path1.moveTo(180, 200);
		path1.lineTo(200, 200);
		path1.lineTo(210, 210);
		path1.lineTo(200, 220);
		path1.lineTo(180, 220);
		path1.lineTo(170, 210);
		path1.close();// 封闭
		canvas.drawPath(path1, p);
		/*
		 * Path类封装复合(多轮廓几何图形的路径
		 * 由直线中，二次，立方体)，可以绘制使用画布drawPath（路径、油漆），既可以填充的路径
		 * (由油漆<指定>风格),或框架轮廓(按<指定>油漆风格)，或两者兼而有之。也可以使用clip()画布剪辑。
		 */

		/* 画圆角矩形 */
		p.setStyle(Paint.Style.FILL);// 充满
		p.setColor(Color.LTGRAY);
		p.setAntiAlias(true);// 设置画笔的锯齿效果
		canvas.drawText("画圆角矩形:", 10, 260, p);
		RectF oval3 = new RectF(80, 260, 200, 300);// 设置个新的长方形，扫描测量
		canvas.drawRoundRect(oval3, 20, 15, p);// 第二个参数是x半径，第三个参数是y半径

		/* 画贝塞尔曲线 */
		canvas.drawText("画贝塞尔曲线:", 10, 310, p);
		// This reset also drops the anti-aliasing set just above, so the curve and the points are
		// drawn without it.
		p.reset();
		p.setStyle(Paint.Style.STROKE);
		p.setColor(Color.GREEN);
		Path path2 = new Path();
		path2.moveTo(100, 320);// 设置Path的起点
		path2.quadTo(150, 310, 170, 400); // 设置贝塞尔曲线的控制点坐标和终点坐标
		canvas.drawPath(path2, p);// 画出贝塞尔曲线

		/* 画点 */
		p.setStyle(Paint.Style.FILL);
		canvas.drawText("画点：", 10, 390, p);
		canvas.drawPoint(60, 390, p);// 画一个点
		canvas.drawPoints(new float[] { 60, 400, 65, 400, 70, 400 }, p);// 画多个点

		/* 画图片，就是贴图 */
		Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
		canvas.drawBitmap(mBitmap, 250, 360, p);

		/** 综合例子 */
		p.setColor(Color.BLUE);
		p.setStyle(Paint.Style.STROKE); // 设置空心
		p.setStrokeWidth(5); // 设置线宽
		p.setTextSize(30);
		canvas.drawText("画三角形：", 10, 20, p);
		Path path3 = new Path();
		path3.moveTo(20, 50); // 设置Path的起点
		path3.lineTo(120, 250); // 画线到(120,250)位置
		path3.lineTo(20, 250); // 画线到(20,250)位置
		// path3 is never closed, so in STROKE style only two sides appear; path5 below calls close
		// and shows all three.
		canvas.drawPath(path3, p); // 画出这个三角形
		Path path5 = new Path();
		path5.moveTo(200, 50);
		path5.lineTo(320, 250); // 画线到(320,250)位置
		path5.lineTo(200, 250); // 画线到(200,250)位置
		path5.close();
		canvas.drawPath(path5, p); // 画出这个三角形
	}
}
