/*
 * Paints an avatar inside a frame: the frame drawable at its natural size, then the face image
 * squeezed into a fixed 28x28 square on top of it; setFace swaps the face and requests a redraw.
 */
package com.tencent.q5.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.q5.R;

public class CustomedHeadShow extends View
{
    private Drawable head;
    private Drawable headBg;
    private Rect headFrame=new Rect();
    private Paint paint=new Paint();

    /**
     * Pixel offsets: the frame's top-left corner is (xbg, ybg) = (5, 2) and the face's is (xf, yf)
     * = (8, 5), so the face sits 3px right of and 3px below the frame corner.
     */
    final int xbg=5;
    final int ybg=2;
    final int xf=8;
    final int yf=5;
    
    public CustomedHeadShow(Context context,AttributeSet attr)
    {
        super(context,attr);
        head=context.getResources().getDrawable(R.drawable.h001);
        headBg=context.getResources().getDrawable(R.drawable.topface_back);
        headFrame.set(xbg,yf,xbg+37,37+yf);
    }

    public CustomedHeadShow(Context context)
    {
        this(context,null);
    }

    public void setFace(Drawable face){
        this.head=face;
        invalidate();
    }
    
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // Saving and restoring around the drawing hands the canvas back in the state it arrived
        // in.
        int count = canvas.save();
        headBg.setBounds(xbg,ybg,headBg.getIntrinsicWidth()+xbg,headBg.getIntrinsicHeight()+ybg);     
        headBg.draw(canvas);
        head.setBounds(xf,yf,xf+28,yf+28);
        head.draw(canvas);
        canvas.restoreToCount(count);
    }
    
}
