/*
 * Models one shape placed on a drawing view, kept as a bounding rectangle dstRect plus, for lines
 * and arrows, a start point and an end point. init must run first: it sizes and places dstRect,
 * builds the matrix and surrounds each corner with a square handle rectangle, each paired with a
 * separate detect copy. Touch handling then calls updatePos to drag, updateRotateAndScale to
 * resize from a corner or endpoint, and moveLine to shift line endpoints, all changing that shared
 * geometry in place. draw renders the shape by its type code, refreshes the hit points that
 * PtInPolygon tests and, while help tools are on, paints the corner and delete buttons.
 */
package com.xinlan.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.xinlan.imageeditlibrary.R;
import com.xinlan.imageeditlibrary.editimage.utils.RectUtil;

import java.util.ArrayList;
import java.util.List;

public class DrawViewItem {

    public Bitmap bitmap;
    public Matrix matrix;//用于底部四周图形的变换和平移
    public RectF dstRect;//显示区域图片大小
    public Rect srcRect;//原图大小
    boolean isDrawHelpTool = false;//用于是否绘制辅助矩形/按钮显示的判断
    private Rect helpToolsRect;//辅助矩形的大小
    public RectF delectRect, rightTopRotateRect, leftBottomRotateRect, leftTopRotateRect, rightBottomRotateRect;//过程中旋转删除的判断
    /**
     * Each detect rectangle is a separate copy of its handle rectangle, moved in step with it by
     * updatePos and updateRotateAndScale, so drawing and hit tests see the same position.
     */
    public RectF rightBottomdetectRotateRect, leftTopdetectRotateRect, rightTopdetectRotateRect, leftBottomdetectRotateRect;//辅助矩形用于检测的矩形范围
    public RectF delectdetectRect;//删除辅助矩形用于检测的矩形范围
    private Rect delectdsRect;//删除辅助矩形的大小
    private static final float MIN_SCALE = 0.15F;
    private static final int HELP_BOX_PAD = 10;
    /**
     * Set once in the constructor as the display density, truncated to an int before the multiply,
     * times HELP_BOX_PAD: a density of 2.75 gives 2 * 10 = 20 px. It is half the side of every
     * handle square.
     */
    private int BUTTON_WIDTH;//按钮宽度
    /**
     * Shape code read by draw: 0 rounded rectangle, 1 outlined rectangle, 2 oval, 3 filled
     * rectangle, 4 line, 5 arrow; any other value draws no shape but still draws the corner and
     * delete buttons.
     */
    private int type;//用于标识哪一个图形
    private Paint dstPaint = new Paint();
    private Paint paint = new Paint();
    private Paint helpBoxPaint = new Paint();
    private Paint greenPaint = new Paint();
    private static Bitmap deleteBit = null;//删除按钮，静态注意应用无泄漏
    private static Bitmap rotateBit = null;//旋转按钮，静态注意应用无泄漏
    private float startX, startY, endX, endY, initWidth;//箭头的两个点参数
    public int getType() {
        return type;
    }

    /**
     * Which edges the last line or arrow drag moved, set by updateRotateAndScale: 1 top and left,
     * 2 top, 3 left, 0 right and bottom.
     */
    private int arrawType;
    private List<PointF> APoints = new ArrayList<PointF>();//创建四个点集合构成的箭头形状
    /**
     * Squares around the line or arrow endpoints; they stay null until draw runs with help tools
     * shown for type 4 or 5, so callers must check for null.
     */
    public RectF startdetectRect, enddetectRect;

    public DrawViewItem(Context context) {
        //得到px
        BUTTON_WIDTH = (int) context.getResources().getDisplayMetrics().density * HELP_BOX_PAD;
        // dstPaint ends up stroking in white at width 4 until setdstPaintColor or a style switch
        // in draw changes it.
        helpBoxPaint.setColor(Color.BLACK);
        helpBoxPaint.setStyle(Paint.Style.STROKE);
        helpBoxPaint.setAntiAlias(true);
        helpBoxPaint.setStrokeWidth(4f);
        dstPaint = new Paint();
        dstPaint.setStyle(Paint.Style.STROKE);
        dstPaint.setColor(Color.WHITE);
        dstPaint.setAntiAlias(true);
        dstPaint.setStrokeWidth(4f);
        greenPaint = new Paint();
        greenPaint.setColor(Color.GREEN);
        greenPaint.setAlpha(120);


        // The button bitmaps are decoded only while null, so the first instance loads them and
        // later ones share them; init reads their sizes, so they must exist before init runs.
        if (deleteBit == null)
            deleteBit = BitmapFactory.decodeResource(context.getResources(), R.mipmap.wireframe_delect);

        if (rotateBit == null)
            rotateBit = BitmapFactory.decodeResource(context.getResources(), R.mipmap.wireframe_rotate);
    }

    /**
     * 初始化图形
     *
     * @param type   在view中计算好图形宽高
     * @param width  图形宽
     * @param height 图形高
     * @param view   画布
     */
    public void init(int type, int width, int height, View view) {
        this.type = type;
        srcRect = new Rect(0, 0, width, height);
        // The shape is fitted to at most half its height in width, keeping the aspect ratio with
        // integer math: width 400 and height 300 give bitWidth min(400, 150) = 150 and bitHeight
        // 150 * 300 / 400 = 112. A width of 0 makes the division throw.
        int bitWidth = Math.min(width, height / 2);
        int bitHeight = bitWidth * height / width;
        // Centres dstRect in the view: on a 1080 x 1920 view the example gives left 540 - 75 = 465
        // and top 960 - 56 = 904, so dstRect is (465, 904, 615, 1016). Before layout the view size
        // reads 0 and the rect is centred on the origin.
        int rleft = view.getWidth() / 2 - bitWidth / 2;
        int rtop = view.getHeight() / 2 - bitHeight / 2;
        dstRect = new RectF(rleft, rtop, rleft + bitWidth, rtop + bitHeight);
        matrix = new Matrix();
        matrix.postTranslate(dstRect.left, dstRect.top);//设置为原点和图片同时平移
        // Scaling about the translated top-left corner keeps that corner fixed, so the matrix maps
        // source (0, 0) to dstRect's top-left and (width, height) to its bottom-right.
        matrix.postScale((float) bitWidth / width, (float) bitHeight / height, dstRect.left, dstRect.top);
        initWidth = dstRect.width();
        isDrawHelpTool = true;//初始化为true,显示辅助角按钮
        // These source rectangles span the whole button bitmaps, so drawBitmap stretches each
        // button to fill its target rectangle.
        helpToolsRect = new Rect(0, 0, rotateBit.getWidth(), rotateBit.getHeight());
        delectdsRect = new Rect(0, 0, deleteBit.getWidth(), deleteBit.getHeight());
        // The delete button sits at the view's right edge with its bottom 100 px above the view's
        // bottom, sized to the bitmap; neither updatePos nor updateRotateAndScale moves it.
        delectRect = new RectF(view.getWidth() - deleteBit.getWidth(), view.getHeight() - deleteBit.getHeight() - 100, view.getWidth(), view.getHeight() - 100);
        // Each handle is a square of side 2 * BUTTON_WIDTH centred on one corner of dstRect.
        leftTopRotateRect = new RectF(dstRect.left - BUTTON_WIDTH, dstRect.top - BUTTON_WIDTH, dstRect.left + BUTTON_WIDTH, dstRect.top + BUTTON_WIDTH);
        rightTopRotateRect = new RectF(dstRect.right - BUTTON_WIDTH, dstRect.top - BUTTON_WIDTH, dstRect.right + BUTTON_WIDTH, dstRect.top + BUTTON_WIDTH);
        leftBottomRotateRect = new RectF(dstRect.left - BUTTON_WIDTH, dstRect.bottom - BUTTON_WIDTH, dstRect.left + BUTTON_WIDTH, dstRect.bottom + BUTTON_WIDTH);
        rightBottomRotateRect = new RectF(dstRect.right - BUTTON_WIDTH, dstRect.bottom - BUTTON_WIDTH, dstRect.right + BUTTON_WIDTH, dstRect.bottom + BUTTON_WIDTH);
        // Copies, not shared references, so every later offset has to be applied to both sets to
        // keep them aligned.
        rightBottomdetectRotateRect = new RectF(rightBottomRotateRect);
        leftTopdetectRotateRect = new RectF(leftTopRotateRect);
        rightTopdetectRotateRect = new RectF(rightTopRotateRect);
        leftBottomdetectRotateRect = new RectF(leftBottomRotateRect);
        delectdetectRect = new RectF(delectRect);
    }

    /**
     * 初始化图形
     *
     * @param type   在view中计算好图形宽高和左上角坐标
     * @param left   画布的左边X
     * @param top    画布的上方Y
     * @param width  图形宽
     * @param height 图形高
     * @param view   画布
     */
    public void init(int type, float left, float top, int width, int height, View view) {
        this.type = type;
        srcRect = new Rect(0, 0, width, height);
        int bitWidth = Math.min(width, height / 2);
        int bitHeight = bitWidth * height / width;
        // Same sizing as the other init, but dstRect's top-left is the given point rather than the
        // view centre; the view only places the delete button.
        dstRect = new RectF(left, top, bitWidth + left, bitHeight + top);
        matrix = new Matrix();
        matrix.postTranslate(dstRect.left, dstRect.top);//设置为原点和图片同时平移
        matrix.postScale((float) bitWidth / width, (float) bitHeight / height, dstRect.left, dstRect.top);
        initWidth = dstRect.width();
        isDrawHelpTool = true;//初始化为true,显示辅助角按钮
        helpToolsRect = new Rect(0, 0, rotateBit.getWidth(), rotateBit.getHeight());
        delectdsRect = new Rect(0, 0, deleteBit.getWidth(), deleteBit.getHeight());
        delectRect = new RectF(view.getWidth() - deleteBit.getWidth(), view.getHeight() - deleteBit.getHeight() - 100, view.getWidth(), view.getHeight() - 100);
        leftTopRotateRect = new RectF(dstRect.left - BUTTON_WIDTH, dstRect.top - BUTTON_WIDTH, dstRect.left + BUTTON_WIDTH, dstRect.top + BUTTON_WIDTH);
        rightTopRotateRect = new RectF(dstRect.right - BUTTON_WIDTH, dstRect.top - BUTTON_WIDTH, dstRect.right + BUTTON_WIDTH, dstRect.top + BUTTON_WIDTH);
        leftBottomRotateRect = new RectF(dstRect.left - BUTTON_WIDTH, dstRect.bottom - BUTTON_WIDTH, dstRect.left + BUTTON_WIDTH, dstRect.bottom + BUTTON_WIDTH);
        rightBottomRotateRect = new RectF(dstRect.right - BUTTON_WIDTH, dstRect.bottom - BUTTON_WIDTH, dstRect.right + BUTTON_WIDTH, dstRect.bottom + BUTTON_WIDTH);
        rightBottomdetectRotateRect = new RectF(rightBottomRotateRect);
        leftTopdetectRotateRect = new RectF(leftTopRotateRect);
        rightTopdetectRotateRect = new RectF(rightTopRotateRect);
        leftBottomdetectRotateRect = new RectF(leftBottomRotateRect);
        delectdetectRect = new RectF(delectRect);
    }

    /**
     * 设置图形Paint的颜色
     *
     * @param color
     */
    public void setdstPaintColor(int color) {
        dstPaint.setColor(color);
    }

    /**
     * 相对移动
     *
     * @param detalX
     * @param detailY
     */
    public void updatePos(float detalX, float detailY) {
        // Moves the matrix, dstRect and all eight corner rectangles by the same delta; the delete
        // button stays put, and line endpoints move only through moveLine.
        matrix.postTranslate(detalX, detailY);
        dstRect.offset(detalX, detailY);
        leftTopRotateRect.offset(detalX, detailY);
        rightTopRotateRect.offset(detalX, detailY);
        leftBottomRotateRect.offset(detalX, detailY);
        rightBottomRotateRect.offset(detalX, detailY);
        rightBottomdetectRotateRect.offset(detalX, detailY);
        leftTopdetectRotateRect.offset(detalX, detailY);
        rightTopdetectRotateRect.offset(detalX, detailY);
        leftBottomdetectRotateRect.offset(detalX, detailY);
    }

    /**
     * 记录线段的起点
     *
     * @param startX
     * @param startY
     */
    public void updateLineStart(float startX, float startY) {
        this.startX = startX;
        this.startY = startY;
    }

    /**
     * 记录线段的终点
     *
     * @param endX
     * @param endY
     */
    public void updateLineEnd(float endX, float endY) {
        this.endX = endX;
        this.endY = endY;
    }

    /**
     * Shifts both endpoints by the same delta without touching dstRect or the handles, which move
     * only through updatePos.
     */
    public void moveLine(float detalX, float detalY) {
        this.startX += detalX;
        this.startY += detalY;
        this.endX += detalX;
        this.endY += detalY;
    }

    /**
     * 更新箭头的旋转
     *
     * @param startX 记录箭头第一个点的x坐标
     * @param startY 记录箭头第一个点的y坐标
     * @param dx     保存moving的x坐标
     * @param dy     保存moving的y坐标
     * @param type   记录moving时点击的是哪一个旋转按钮
     */
    public void updateRotateAndScale(float startX, float startY, float dx, float dy, int type) {

        // The endpoints are overwritten with the passed points on every call, whatever the shape
        // type.
        this.startX = startX;
        this.startY = startY;
        this.endX = dx;
        this.endY = dy;
        // this.type is the shape code while the parameter type names the dragged corner. For a
        // line or arrow the point moves edges of dstRect, tested top-left first: with dstRect
        // (100, 100, 300, 300), a point (50, 80) moves left and top, while (200, 400) reaches the
        // last branch and sets right 200 and bottom 400, which can also shrink the rect.
        if (this.type == 4 || this.type == 5) {//线段和箭头直接调整外接矩形
            if (dx < dstRect.left && dy < dstRect.top) {
                dstRect.top = dy;
                dstRect.left = dx;
                arrawType = 1;
            } else if (dy < dstRect.top) {
                dstRect.top = dy;
                arrawType = 2;
            } else if (dx < dstRect.left) {
                dstRect.left = dx;
                arrawType = 3;
            } else {
                dstRect.right = dx;
                dstRect.bottom = dy;
                arrawType = 0;
            }
        } else {
            // Any other corner value falls through to right-bottom
            // scaling.
            if (type == 1) {
                RectUtil.scaleRectLeftTop(dstRect, dx, dy);
            } else if (type == 2) {
                RectUtil.scaleRectRightTop(dstRect, dx, dy);
            } else if (type == 3) {
                RectUtil.scaleRectLeftBottom(dstRect, dx, dy);
            } else {
                RectUtil.scaleRectRightBottom(dstRect, dx, dy);
            }
        }
        // offsetTo keeps each square's size and recentres it on its corner of the resized dstRect,
        // so handles and detect copies follow together.
        leftTopRotateRect.offsetTo(dstRect.left - BUTTON_WIDTH, dstRect.top - BUTTON_WIDTH);
        leftTopdetectRotateRect.offsetTo(dstRect.left - BUTTON_WIDTH, dstRect.top - BUTTON_WIDTH);
        rightTopRotateRect.offsetTo(dstRect.right - BUTTON_WIDTH, dstRect.top - BUTTON_WIDTH);
        rightTopdetectRotateRect.offsetTo(dstRect.right - BUTTON_WIDTH, dstRect.top - BUTTON_WIDTH);
        leftBottomRotateRect.offsetTo(dstRect.left - BUTTON_WIDTH, dstRect.bottom - BUTTON_WIDTH);
        leftBottomdetectRotateRect.offsetTo(dstRect.left - BUTTON_WIDTH, dstRect.bottom - BUTTON_WIDTH);
        rightBottomRotateRect.offsetTo(dstRect.right - BUTTON_WIDTH, dstRect.bottom - BUTTON_WIDTH);
        rightBottomdetectRotateRect.offsetTo(dstRect.right - BUTTON_WIDTH, dstRect.bottom - BUTTON_WIDTH);
    }

    public void draw(Canvas canvas) {
        canvas.save();
        switch (type) {
            // Stroked with a 10 px corner radius.
            case 0:
                dstPaint.setStyle(Paint.Style.STROKE);
                canvas.drawRoundRect(dstRect, 10, 10, dstPaint);
                break;
            case 1:
                dstPaint.setStyle(Paint.Style.STROKE);
                canvas.drawRect(dstRect, dstPaint);
                break;
            case 2:
                // A full 360-degree arc over dstRect is an oval; it uses whatever style dstPaint
                // holds, STROKE unless an earlier type 3 draw left FILL.
                canvas.drawArc(dstRect, 0, 360, true, dstPaint);
                break;
            case 3:
                // FILL stays set on dstPaint after this call until another case sets a style.
                dstPaint.setStyle(Paint.Style.FILL);
                canvas.drawRect(dstRect, dstPaint);
                break;
            case 4:
                dstPaint.setStyle(Paint.Style.STROKE);
                canvas.drawLine(startX, startY, endX, endY, dstPaint);
                PointF p1 = new PointF();
                PointF p2 = new PointF();
                PointF p3 = new PointF();
                PointF p4 = new PointF();
                if (startX != 0)//当startX等于0时不应该绘制图形
                {
                    // Builds the hit area: points inset 50 px in x from each end and spanning the
                    // line's y range. Start (100, 200) and end (300, 500) give (150, 200), (150,
                    // 300), (250, 500), (250, 400), which PtInPolygon treats as the box 150 < x <
                    // 250, 200 < y < 500.
                    if (startX <= endX) {
                        p1.x = startX + 50;
                        p2.x = startX + 50;
                        p3.x = endX - 50;
                        p4.x = endX - 50;
                    } else {
                        p1.x = startX - 50;
                        p2.x = startX - 50;

                        p3.x = endX + 50;
                        p4.x = endX + 50;
                    }
                    if (startY <= endY) {
                        p1.y = startY;
                        p2.y = startY + 100;
                        p3.y = endY;
                        p4.y = endY - 100;
                    } else {
                        p1.y = startY;
                        p2.y = startY - 100;
                        p3.y = endY;
                        p4.y = endY + 100;
                    }
                    // Cleared before refilling, so the list holds just these four points; when
                    // startX is 0 the previous points remain.
                    APoints.clear();
                    APoints.add(p1);
                    APoints.add(p2);
                    APoints.add(p3);
                    APoints.add(p4);
                }
                break;
            case 5:
                // Same hit points as the line case, then drawAL draws shaft and head; with startX
                // 0 nothing is drawn, and dstPaint keeps its current style.
                PointF cp1 = new PointF();
                PointF cp2 = new PointF();
                PointF cp3 = new PointF();
                PointF cp4 = new PointF();
                if (startX != 0)//当startX等于0时不应该绘制图形
                {
                    if (startX <= endX) {
                        cp1.x = startX + 50;
                        cp2.x = startX + 50;
                        cp3.x = endX - 50;
                        cp4.x = endX - 50;
                    } else {
                        cp1.x = startX - 50;
                        cp2.x = startX - 50;

                        cp3.x = endX + 50;
                        cp4.x = endX + 50;
                    }
                    if (startY <= endY) {
                        cp1.y = startY;
                        cp2.y = startY + 100;
                        cp3.y = endY;
                        cp4.y = endY - 100;
                    } else {
                        cp1.y = startY;
                        cp2.y = startY - 100;
                        cp3.y = endY;
                        cp4.y = endY + 100;
                    }
                    APoints.clear();
                    APoints.add(cp1);
                    APoints.add(cp2);
                    APoints.add(cp3);
                    APoints.add(cp4);
                    drawAL(canvas, startX, startY, endX, endY);
                }
                break;
            default:
                break;
        }
        canvas.restore();
        //绘制辅助框
        if (isDrawHelpTool) {
            canvas.save();
            // Boxed shapes get the rotate button on all four corner handles; lines and arrows get
            // it on their two endpoints instead.
            if (type != 4 && type != 5) {
                canvas.drawBitmap(rotateBit, helpToolsRect, rightTopRotateRect, null);
                canvas.drawBitmap(rotateBit, helpToolsRect, leftBottomRotateRect, null);
                canvas.drawBitmap(rotateBit, helpToolsRect, leftTopRotateRect, null);
                canvas.drawBitmap(rotateBit, helpToolsRect, rightBottomRotateRect, null);
            } else {
                // Endpoint squares are created on the first draw and afterwards only moved,
                // keeping their 2 * BUTTON_WIDTH size, so they track the endpoints as of this
                // draw.
                if (startdetectRect == null) {
                    startdetectRect = new RectF(startX - BUTTON_WIDTH, startY - BUTTON_WIDTH, startX + BUTTON_WIDTH, startY + BUTTON_WIDTH);
                } else {
                    startdetectRect.offsetTo(startX - BUTTON_WIDTH, startY - BUTTON_WIDTH);

                }
                if (enddetectRect == null) {
                    enddetectRect = new RectF(endX - BUTTON_WIDTH, endY - BUTTON_WIDTH, endX + BUTTON_WIDTH, endY + BUTTON_WIDTH);
                } else {
                    enddetectRect.offsetTo(endX - BUTTON_WIDTH, endY - BUTTON_WIDTH);
                }

                canvas.drawBitmap(rotateBit, helpToolsRect, startdetectRect, null);
                canvas.drawBitmap(rotateBit, helpToolsRect, enddetectRect, null);

            }
            // Drawn for every shape type while help tools are on.
            canvas.drawBitmap(deleteBit, delectdsRect, delectRect, null);
            canvas.restore();
        }
    }

    /**
     * Draws the shaft from (sx, sy) to (ex, ey) and a closed triangular head whose tip is the end
     * point, using dstPaint's current style.
     */
    public void drawAL(Canvas canvas, float sx, float sy, float ex, float ey) {
        double H = 16; // 箭头高度
        double L = 7; // 底边的一半
        int x3 = 0;
        int y3 = 0;
        int x4 = 0;
        int y4 = 0;
        // The head's half-angle is atan(7 / 16), about 0.412 rad, and each side is sqrt(7 * 7 + 16
        // * 16) = sqrt(305), about 17.46 px long.
        double awrad = Math.atan(L / H); // 箭头角度
        double arraow_len = Math.sqrt(L * L + H * H); // 箭头的长度
        // Rotating the shaft direction by plus and minus that angle and rescaling to the side
        // length gives the offsets back from the tip; for a shaft from (0, 0) to (100, 0) the
        // offsets are (16, 7) and (16, -7), so the base corners land at (84, -7) and (84, 7).
        double[] arrXY_1 = rotateVec(ex - sx, ey - sy, awrad, true, arraow_len);
        double[] arrXY_2 = rotateVec(ex - sx, ey - sy, -awrad, true, arraow_len);
        double x_3 = ex - arrXY_1[0]; // (x3,y3)是第一端点
        double y_3 = ey - arrXY_1[1];
        double x_4 = ex - arrXY_2[0]; // (x4,y4)是第二端点
        double y_4 = ey - arrXY_2[1];

        Double X3 = new Double(x_3);
        // intValue truncates toward zero, snapping the base corners to whole pixels. If start
        // equals end the direction has length 0, the offsets become NaN, and NaN converts to 0,
        // putting both base corners at (0, 0).
        x3 = X3.intValue();
        Double Y3 = new Double(y_3);
        y3 = Y3.intValue();
        Double X4 = new Double(x_4);
        x4 = X4.intValue();
        Double Y4 = new Double(y_4);
        y4 = Y4.intValue();
        // 画线
        canvas.drawLine(sx, sy, ex, ey, dstPaint);
        Path triangle = new Path();
        triangle.moveTo(ex, ey);
        triangle.lineTo(x3, y3);
        triangle.lineTo(x4, y4);
        triangle.close();
        canvas.drawPath(triangle, dstPaint);
    }

    /**
     * Rotates (px, py) by ang radians with the standard 2D rotation, then rescales it to newLen;
     * when isChLen is false the result stays {0, 0}, because the array is filled only inside that
     * branch.
     */
    public double[] rotateVec(float px, float py, double ang, boolean
            isChLen, double newLen) {
        double mathstr[] = new double[2];
        // 矢量旋转函数，参数(x,y)是矢量，ang是弧度，newLen是长度
        double vx = px * Math.cos(ang) - py * Math.sin(ang);
        double vy = px * Math.sin(ang) + py * Math.cos(ang);
        if (isChLen) {
            double d = Math.sqrt(vx * vx + vy * vy);
            vx = vx / d * newLen;
            vy = vy / d * newLen;
            mathstr[0] = vx;
            mathstr[1] = vy;
        }
        return mathstr;

    }

    /**
     * APoints holds its four points once a draw with startX nonzero has run; before that nothing
     * is hit.
     */
    public boolean PtInPolygon(float dx, float dy) {
        if (APoints.size() < 4) {
            return false;
        }
        // The test is an axis-aligned box from point 0 to the end-side x shared by points 2 and 3
        // and the y of point 2, with one branch per direction the line runs. Bounds are strict, so
        // points on an edge miss, and if those corners share an x or y no branch matches and the
        // result is false.
        if (APoints.get(0).x < APoints.get(3).x && APoints.get(0).y < APoints.get(2).y) {
            if (dx > APoints.get(0).x && dx < APoints.get(3).x && dy > APoints.get(0).y && dy < APoints.get(2).y) {
                return true;
            }
        } else if (APoints.get(0).x < APoints.get(3).x && APoints.get(0).y > APoints.get(2).y) {
            if (dx > APoints.get(0).x && dx < APoints.get(3).x && dy < APoints.get(0).y && dy > APoints.get(2).y) {
                return true;
            }
        } else if (APoints.get(0).x > APoints.get(2).x && APoints.get(0).y > APoints.get(2).y) {
            if (dx < APoints.get(0).x && dx > APoints.get(2).x && dy < APoints.get(0).y && dy > APoints.get(2).y) {
                return true;
            }
        } else if (APoints.get(0).x > APoints.get(2).x && APoints.get(0).y < APoints.get(2).y) {
            if (dx < APoints.get(0).x && dx > APoints.get(2).x && dy > APoints.get(0).y && dy < APoints.get(2).y) {
                return true;
            }
        }
        return false;
    }
}
