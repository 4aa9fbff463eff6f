/*
 * A drawing layer that keeps a list of DrawViewItem boxes, lines and arrows, paints them in list
 * order, and turns touches into selecting, moving, rotating and scaling, endpoint dragging,
 * deleting or creating items. ACTION_DOWN hit-tests every item's handle rectangles and records
 * what was hit in currentItem, selectItem and currentStatus. ACTION_MOVE then sends the pointer to
 * the matching DrawViewItem update method, and ACTION_UP or ACTION_CANCEL returns to idle. When a
 * drag starts on no handle, a new item of drawType may be added and then grown with the drag. The
 * EditWireframe and EditArrow listeners are told when editing starts or stops.
 */
package com.xinlan.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * 
 * 自定义的画框画线的操作图层
 */
public class DrawView extends View{

    /**
     * Gesture states chosen on ACTION_DOWN and read on ACTION_MOVE. The four corner states pass
     * corner codes 1 to 4 to updateRotateAndScale. START and END drag one endpoint of a line, and
     * LINE_MOVE translates a line or arrow. IDLE means no handle was hit, so a drag may create a
     * new item.
     */
    private static int STATUS_IDLE = 0;
    private static int STATUS_MOVE = 1;
    private static int STATUS_DELETE = 2;
    private static int STATUS_ROTATE_LEFT_TOP = 3;
    private static int STATUS_ROTATE_RIGHT_TOP = 4;
    private static int STATUS_ROTATE_LEFT_BOTTOM = 5;
    private static int STATUS_ROTATE_RIGHT_BOTTOM = 6;
    private static int STATUS_ROTATE_START = 7;
    private static int STATUS_ROTATE_END = 8;
    private static int STATUS_LINE_MOVE = 9;
    /**
     * Reset to STATUS_IDLE on every ACTION_UP and ACTION_CANCEL, and right after a delete is
     * carried out, so no state outlives its gesture.
     */
    private int currentStatus;                  //当前的状态
    private Paint rectPaint = new Paint();
    private Paint boxPaint = new Paint();

    private Context mContext;
    
    /**
     * Draw order is list order, so the last item is painted on top; hit-testing walks the same
     * order, and a later hit overrides an earlier one.
     */
    private ArrayList<DrawViewItem> bank = new ArrayList<>();
    /**
     * The item whose handles are shown (isDrawHelpTool true) and that ACTION_MOVE updates; null
     * when nothing is being edited.
     */
    public DrawViewItem currentItem ;
    /**
     * Item raised to the end of bank on each onDraw; set to null when a delete box is hit.
     */
    private DrawViewItem selectItem = null;

    /**
     * Type given to addView when a drag on empty space creates an item; on deselect, 5 picks the
     * arrow listener and any other value picks the wireframe listener.
     */
    private int drawType = 1;//默认是1
    /**
     * ARGB colour, opaque white by default, applied to every item created afterwards; existing
     * items keep their colour.
     */
    private int defaultColor=0xffffffff;
    /**
     * Last pointer position, so move and endpoint updates work from step-to-step deltas.
     */
    private float oldx,oldy;


    public DrawView(Context context) {
        super(context);
        init(context);
    }

    public DrawView(Context context , AttributeSet attrs){

        super(context, attrs);
        init(context);
    }


    public DrawView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    /**
     * Only read on an empty-area tap: when 0, that tap also clears isAdd and tells the listener
     * that editing has ended.
     */
    private int mode;
    public void setMode(int mode){
    	this.mode = mode;
    }
    public int getMode() {
    	return mode;
    }
    
    /**
     * Gates the creation of new items on drag and is the value onTouchEvent returns; every handle
     * hit sets it to true.
     */
    private boolean isAdd;
    public void setAdd(boolean isAdd) {
    	this.isAdd = isAdd;
    }
    //画的框线的样式设置
    public void setDrawType(int drawtype){
    	this.drawType = drawtype;
    }

    /**
     * Shared by all three constructors. rectPaint gets red with alpha 100 on the 0 to 255 scale.
     */
    private void init(Context context){

    	mContext = context;
		currentStatus = STATUS_IDLE;

        rectPaint.setColor(Color.RED);
        rectPaint.setAlpha(100);
        
    }
    public void setDefaultColor(int defaultColor){
        this.defaultColor=defaultColor;
    }
    /**
     * Adds an item sized width by height. If an item is already current, only its handles are
     * hidden and currentItem still points to it, so the new item is not selected; it becomes
     * current only when none was.
     */
    public void addView(int type, int width, int height){

        DrawViewItem item = new DrawViewItem(getContext());
        item.setdstPaintColor(defaultColor);
        item.init(type, width, height, this);

        if (currentItem != null) {
        	currentItem.isDrawHelpTool = false;
		}else{
		    currentItem = item;
		    currentItem.isDrawHelpTool = true;
		}
        bank.add(item);
        invalidate();
    }


    /**
     * Same as the other addView, but places the item at dstX, dstY. A drag calls it with the
     * touch-down point and the absolute drag size, and also keeps the item in mAddItem.
     */
    public void addView(int type,float dstX,float dstY,int width, int height){

        DrawViewItem item = new DrawViewItem(getContext());
        item.setdstPaintColor(defaultColor);
        item.init(type,dstX,dstY,width,height, this);
        if (currentItem != null) {
        	currentItem.isDrawHelpTool = false;
		}else{
		    currentItem = item;
		    currentItem.isDrawHelpTool = true;
		}
        mAddItem = item;
        bank.add(item);
        invalidate();
    }
    private DrawViewItem mAddItem;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
			// Moving the selected item to the end makes it draw on top. If it is no longer in
			// bank, indexOf gives -1, remove throws, and the catch skips the reordering.
			if (selectItem != null) {
				bank.remove(bank.indexOf(selectItem));
				bank.add(selectItem);
			}
		} catch (Exception e) {}
        
        for(DrawViewItem item : bank){
            item.draw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }
    
    
    /**
     * Touch-down point. Corner rotate and scale calls measure from it on every move rather than
     * from the previous event.
     */
    float startX=0,startY=0;//滑动的起始坐标位置
    /**
     * Quadrant of the drag from the start point, in the same codes as the corner handles: 1
     * up-left, 2 up-right, 3 down-left, 4 down-right (screen y grows downward).
     */
    int tuchPointType=1;//拖动方向所在的象限

    /**
     * True at the start of each gesture and cleared once the drag passes the size threshold, so a
     * gesture creates at most one item.
     */
    private boolean isDraw = true;
    private EditWireframe editWireframe;
    private EditArrow editArrow;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ret begins as View's own result and becomes true on any handle hit; it only decides
        // whether a tap counts as empty space.
        boolean ret = super.onTouchEvent(event);
        int action=event.getAction();
        final float x = event.getX();
        final float y = event.getY();
        switch (action & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
			startX = event.getX();
			startY = event.getY();
            // Every item is tested and none stops the loop, so when handles overlap the last
            // matching item in bank, the top-most one, wins the status and current item.
            for(final DrawViewItem item : bank){

                //无论当前是什么状态都需要检测删除
            	if(item.getType()==4||item.getType()==5){//如果是线 表示线 箭头
                    // Types 4 and 5 are lines and arrows: they are tested for delete, body
                    // polygon, start point, then end point, and have no corner handles.
                    if(item.delectdetectRect.contains(x, y)){
                        //选中删除按钮
                        selectItem = null;
                        // The removal happens after the loop, on the item whose delete box was hit.
                        currentItem = item;
                        currentStatus = STATUS_DELETE;
                    }else if (item.PtInPolygon(x, y)) {//移动线条或箭头
                        isAdd = true;
                        if (item.getType() == 5) {
                            editArrow.isEditArrow(isAdd);
                        }else if (editWireframe != null) {
                            editWireframe.isEditWireframe(isAdd);
						}
                        selectItem = item;
                        invalidate (); ret = true;
                        if(currentItem != null){ currentItem.isDrawHelpTool = false; }
                        currentItem = item;currentItem.isDrawHelpTool = true;currentStatus = STATUS_LINE_MOVE;
                        oldx = x;oldy = y;
                    }else if ((item.startdetectRect != null) && item.startdetectRect.contains(x, y)) {
                        isAdd = true;
                        if (item.getType() == 5) {
                            editArrow.isEditArrow(isAdd);
                        }else if (editWireframe != null) {
                            editWireframe.isEditWireframe(isAdd);
						}
                        selectItem = item;/*如果不是中间的方块 but 起始 终点按钮有效*/
                        ret = true;
                        invalidate();
                        if(currentItem != null){ currentItem.isDrawHelpTool = false; }
                        currentItem = item;currentItem.isDrawHelpTool = true;currentStatus = STATUS_ROTATE_START;
                        oldx = x;
                        oldy = y;
                    }else if ((item.enddetectRect!= null) && item.enddetectRect.contains(x, y)){
                        isAdd = true;
                        if (item.getType() == 5) {
                            editArrow.isEditArrow(isAdd);
                        }else if (editWireframe != null) {
                            editWireframe.isEditWireframe(isAdd);
						}
                        selectItem = item;/*如果不是中间的方块 but 起始 终点按钮有效*/
                        ret = true;
                        invalidate();
                        if(currentItem != null){ currentItem.isDrawHelpTool = false; }
                        currentItem = item;currentItem.isDrawHelpTool = true;currentStatus = STATUS_ROTATE_END;
                        oldx = x;
                        oldy = y;
                    }
            	}else{
            		//1.首先判断是否点中了删除
                    if(item.delectdetectRect.contains(x, y)){
                        //选中删除按钮
                        selectItem = null;
                        // For a box, a delete hit leaves currentItem unchanged, so the removal
                        // below acts on whichever item was already current, not on the one tested
                        // here.
                        currentStatus = STATUS_DELETE;
                    }else if (item.leftTopdetectRotateRect.contains(x, y)){
                        isAdd = true;
                        if (item.getType() == 5) {
                            editArrow.isEditArrow(isAdd);
                        }else if (editWireframe != null) {
                            editWireframe.isEditWireframe(isAdd);
						}
                        selectItem = item;
                        ret = true;
                        invalidate();
                        if(currentItem != null){
                            currentItem.isDrawHelpTool = false;
                        }
                        currentItem = item;
                        currentItem.isDrawHelpTool = true;
                        currentStatus = STATUS_ROTATE_LEFT_TOP;
                        oldx = x;
                        oldy = y;
                    }else if (item.rightTopdetectRotateRect.contains(x, y)){
                        selectItem = item;
                        isAdd = true;
                        if (item.getType() == 5) {
                            editArrow.isEditArrow(isAdd);
                        }else if (editWireframe != null) {
                            editWireframe.isEditWireframe(isAdd);
						}
                        ret = true;
                        invalidate();
                        if(currentItem != null){
                            currentItem.isDrawHelpTool = false;
                        }
                        currentItem = item;
                        currentItem.isDrawHelpTool = true;
                        currentStatus = STATUS_ROTATE_RIGHT_TOP;
                        oldx = x;
                        oldy = y;
                    }else if (item.leftBottomdetectRotateRect.contains(x, y)){
                        isAdd = true;
                        if (item.getType() == 5) {
                            editArrow.isEditArrow(isAdd);
                        }else if (editWireframe != null) {
                            editWireframe.isEditWireframe(isAdd);
						}
                        selectItem = item;
                        ret = true;
                        invalidate();
                        if(currentItem != null){
                            currentItem.isDrawHelpTool = false;
                        }
                        currentItem = item;
                        currentItem.isDrawHelpTool = true;
                        currentStatus = STATUS_ROTATE_LEFT_BOTTOM;
                        oldx = x;
                        oldy = y;
                    }else if (item.rightBottomdetectRotateRect.contains(x, y)){
                        selectItem = item;
                        isAdd = true;
                        if (item.getType() == 5) {
                            editArrow.isEditArrow(isAdd);
                        }else if (editWireframe != null) {
                            editWireframe.isEditWireframe(isAdd);
						}
                        ret = true;
                        invalidate();
                        if(currentItem != null){
                            currentItem.isDrawHelpTool = false;
                        }
                        currentItem = item;
                        currentItem.isDrawHelpTool = true;
                        currentStatus = STATUS_ROTATE_RIGHT_BOTTOM;
                        oldx = x;
                        oldy = y;
                    }else if ((item.dstRect!= null) && item.dstRect.contains(x, y)) { //如果是中间的方块
                        isAdd = true;
                        if (item.getType() == 5) {
                            editArrow.isEditArrow(isAdd);
                        }else if (editWireframe != null) {
                            editWireframe.isEditWireframe(isAdd);
						}
                        selectItem = item;
                        invalidate();
                        ret = true;
                        if(currentItem != null){
                            currentItem.isDrawHelpTool = false;
                        }
                        currentItem = item;
                        currentItem.isDrawHelpTool = true;
                        currentStatus = STATUS_MOVE;
                        oldx = x;
                        oldy = y;
                    }else if ((item.startdetectRect != null) && item.startdetectRect.contains(x, y)){
                        isAdd = true;
                        if (item.getType() == 5) {
                            editArrow.isEditArrow(isAdd);
                        }else if (editWireframe != null) {
                            editWireframe.isEditWireframe(isAdd);
						}
                        selectItem = item;//如果不是中间的方块 but 起始 终点按钮有效
                        ret = true;
                        invalidate();
                        if(currentItem != null){
                            currentItem.isDrawHelpTool = false;
                        }
                        currentItem = item;
                        currentItem.isDrawHelpTool = true;
                        currentStatus = STATUS_ROTATE_START;
                        oldx = x;
                        oldy = y;
                    }else if ((item.enddetectRect != null) && item.enddetectRect.contains(x, y)){
                        isAdd = true;
                        if (item.getType() == 5) {
                            editArrow.isEditArrow(isAdd);
                        }else if (editWireframe != null) {
                            editWireframe.isEditWireframe(isAdd);
						}
                        selectItem = item;/*如果不是中间的方块 but 起始 终点按钮有效*/
                        ret = true;
                        invalidate();
                        if(currentItem != null){
                            currentItem.isDrawHelpTool = false;
                        }
                        currentItem = item;
                        currentItem.isDrawHelpTool = true;
                        currentStatus = STATUS_ROTATE_END;
                        oldx = x;
                        oldy = y;
                    }
            	}
            }

            // A tap on empty space drops the current selection. Without a current item, or after a
            // delete hit, this is skipped, and isAdd keeps its value.
            if(!ret && (currentItem != null) && (currentStatus == STATUS_IDLE)){
                currentItem.isDrawHelpTool = false;
                currentItem = null;
               // Here the listener is picked by drawType, not by the type of an item, because no
               // item was hit.
               if(mode==0){
            	   
            	   isAdd = false;
            	   if (drawType == 5) {
                       editArrow.isEditArrow(isAdd);
                   }else if (editWireframe != null) {
                       editWireframe.isEditWireframe(isAdd);
					}
                   
               }
                invalidate();
            }
                
            // Runs after the loop so the list is not changed while it is being iterated.
            if(currentItem != null && (currentStatus == STATUS_DELETE)) {
                bank.remove(currentItem);
                currentStatus = STATUS_IDLE;
                invalidate();
            }
            break;
		// currentItem is kept, so its handles stay visible after the finger lifts.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isDraw = true;
			currentStatus = STATUS_IDLE;
			
			break;
		case MotionEvent.ACTION_MOVE:
			if(currentStatus == STATUS_MOVE){//更新当前中心点
				final float dx = x - oldx;
				final float dy = y - oldy;
				
				if(currentItem != null){
				    currentItem.updatePos(dx, dy);
				    invalidate();
				}
				oldx = x;
				oldy = y;
			}else if(currentStatus == STATUS_ROTATE_LEFT_TOP){
				final float dx = x - oldx;
				final float dy = y - oldy;
				if(currentItem != null){
				    currentItem.updateRotateAndScale(startX , startY ,x, y,1);
				    invalidate();
				}
				oldx = x;
				oldy = y;
			}else if(currentStatus == STATUS_ROTATE_RIGHT_TOP){
				final float dx = x - oldx;
				final float dy = y - oldy;
				if(currentItem != null){
				    currentItem.updateRotateAndScale(startX , startY ,x, y,2);
				    invalidate();
				}
				oldx = x;
				oldy = y;
			}else if(currentStatus == STATUS_ROTATE_LEFT_BOTTOM){
				final float dx = x - oldx;
				final float dy = y - oldy;
				if(currentItem != null){
				    currentItem.updateRotateAndScale(startX , startY ,x, y,3);
				    invalidate();
				}
				oldx = x;
				oldy = y;
			}else if(currentStatus == STATUS_ROTATE_RIGHT_BOTTOM){
				final float dx = x - oldx;
				final float dy = y - oldy;
				if(currentItem != null){
				    currentItem.updateRotateAndScale(startX , startY ,x, y,4);
				    invalidate();
				}
				oldx = x;
				oldy = y;
			}else if(currentStatus == STATUS_ROTATE_START){
				if(currentItem != null){
				    currentItem.updateLineStart(x, y);
				    invalidate();
				}
				oldx = x;
				oldy = y;
			}else if(currentStatus == STATUS_ROTATE_END){
				if(currentItem != null){
				    currentItem.updateLineEnd(x, y);
				    invalidate();
				}
				oldx = x; 
				oldy = y;
			}else if(currentStatus == STATUS_LINE_MOVE){//平移线条
				final float dx = x - oldx;
				final float dy = y - oldy;
				
				if(currentItem != null){
				    currentItem.moveLine(dx, dy);
				    invalidate();
				}
				oldx = x;
				oldy = y;
			} else {
				 // Idle drag: the distance from the touch-down point, in absolute pixels, decides
				 // when a new item is created.
				 float dx = Math.abs(x - startX);
	             float dy = Math.abs(y - startY);//获得当前的宽高
	             
	             // Both axes must exceed 10 px: a drag of (15, 8) creates nothing yet. Because
	             // neither difference can then be zero, exactly one quadrant branch applies. For
	             // example, start (100,100) and pointer (80,130) give code 3.
	             if(isDraw && dx>10 && dy>10){//如果是第一次更新就新建一个绘画
		             if((x - startX)<0 && (y - startY)<0){
		            	 tuchPointType = 1;
		             }else if((x - startX)<0 && (y - startY)>0){
		            	 tuchPointType = 3;
		             }else if((x - startX)>0 && (y - startY)<0){
		            	 tuchPointType = 2;
		             }else if((x - startX)>0 && (y - startY)>0){
		            	 tuchPointType = 4;
		             }
		          
		             oldx = x;
			         oldy = y;
			         isDraw = false;
			         
			         // After an empty-area tap, currentItem is null, so addView makes the new item
			         // current, and the following moves grow it through the branch below.
			         if (isAdd) {
			        	 addView(drawType, startX, startY, (int)dx, (int)dy);
					}
		         }else{
		        	 // Later moves resize the current item from the touch-down point, using the
		        	 // quadrant fixed at creation.
		        	 if(currentItem != null){
					    currentItem.updateRotateAndScale(startX, startY,x, y,tuchPointType);
					    invalidate();
		             }
		         }
			}
			
			break;
		}
        // On ACTION_DOWN, Android keeps sending this gesture to the view only if it returns true,
        // so a false isAdd gives up the rest of the gesture.
        return isAdd;
    }



    /**
     * Returns the live list, not a copy: changes made by a caller show up on the next redraw.
     */
    public ArrayList<DrawViewItem> getBank(){
        return bank;
    }
    /**
     * Removes the items and the selection. selectItem keeps its reference.
     */
    public void clear(){
        bank.clear();
        currentItem = null;
        invalidate();
    }
    
    /**
     * 主要实现点击空白区域隐藏的效果
     */
    public void refresh() {
		// Hides the handles without changing bank; it redraws only if something was selected.
		if (currentItem != null) {
			currentItem.isDrawHelpTool = false;
			currentItem = null;
			invalidate();
		}
	}
    
    /**
     * 是否显示编辑框的接口
     * 
     */
    public interface EditWireframe {
    	/**
    	 * Called with true when a handle of a non-arrow item is hit, if a listener is set, and
    	 * with false on an empty-area tap in mode 0.
    	 */
    	void isEditWireframe(boolean isEdit);
    }
    /**
     * Called with true when a handle of a type 5 item is hit, and with false on an empty-area tap
     * in mode 0 when drawType is 5.
     */
    public interface EditArrow {
    	void isEditArrow(boolean isEdit);
    }
    
    /**
     * One listener per kind; a new one replaces the previous one.
     */
    public void setEditWireframeListener(EditWireframe editWireframe) {
        this.editWireframe  = editWireframe ;
    }

    public void setEditArrowListener(EditArrow editArrow) {
        this.editArrow  = editArrow ;
    }
}
