/*
 * A horizontal strip whose children act as tabs, with a highlight bar that slides under the chosen
 * one. Clicks, switchItem and setFocus all end in requestFocus, which records the index, notifies
 * the callback, and either snaps lightRect to the child or starts the handler's step loop; onDraw
 * paints the bar at lightRect. The focused index is static, so every instance shares it, and
 * initIndexFocus resets it to 1.
 */
package com.tencent.q5.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.q5.R;
import com.tencent.q5.UICore;

public class CustomedTabWidget extends LinearLayout
{
    /**
     * Shared by all instances and kept across layouts; starting at 1 means the second child is
     * focused on the first layout.
     */
    private static int indexFocus = 1;
    Paint paint = new Paint();
    Rect targetRect = new Rect();
    Rect lightRect = new Rect();
    float delta; 
    View focusedView;
    ISwitchTabItemCB switchTabCallback;

    public interface ISwitchTabItemCB {
        void onTabItemChanged(int index);
    }
    OnClickListener childClick = new OnClickListener() {
        public void onClick(View v) {
            UICore.hapticFeedback(v);
            requestFocus(v,focusedView);
        }
    
    };
    /**
     * Each message redraws and moves the bar one step of delta. rest counts the whole steps still
     * left: on a 100px move with delta 10, rest is 9 after the first step, and the loop goes on
     * until less than one step remains, then snaps to the target and selects the focused view.
     */
    Handler handle=new Handler(){
        @Override
        public void handleMessage(Message msg)
        {
            invalidate();
            synchronized(handle){
                lightRect.left+=delta;
                lightRect.right+=delta;
            }
            float rest=(targetRect.left-lightRect.left)/delta;
            if(rest>=1.0f){
                this.sendEmptyMessage(0);
            }
            else{
                lightRect.set(targetRect.left,targetRect.top,targetRect.right,targetRect.bottom);
                focusedView.setSelected(true);
            }
        }
    };
    public void setSwitchTabCallback(ISwitchTabItemCB switchTab) {
        this.switchTabCallback = switchTab;
    }
    BitmapDrawable selectBar = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.topbar_select));

    public CustomedTabWidget(Context context,AttributeSet attr)
    {
        super(context,attr);
    }

    public CustomedTabWidget(Context context)
    {
        this(context, null);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);
        // Every layout pass reattaches the click listener and reapplies the stored index, so
        // children added later also become tabs.
        for(int i=0;i<getChildCount();i++){
            getChildAt(i).setOnClickListener(childClick);
        }
        setFocus(indexFocus);
    }
    
    public void setFocus(int ind){
        View v=getChildAt(ind);
        requestFocus(v,focusedView);
    }

    /**
     * Steps the index by one and clamps it to 0..childCount-1, so repeated calls at either end
     * keep the same tab.
     */
    public void switchItem(boolean bincrease) {
        int len = getChildCount();
        if (bincrease) {
            indexFocus++;
            indexFocus = indexFocus >= len ? len - 1 : indexFocus;
        }
        else {
            indexFocus--;
            indexFocus = indexFocus < 0 ? 0 : indexFocus;
        }
        View v = getChildAt(indexFocus);
        requestFocus(v, focusedView);
    }

    public void requestFocus(View child, View focused) {
        if(child != null){
            indexFocus = indexOfChild(child);
            // The callback is called without a null check, so setSwitchTabCallback must run before
            // the first layout.
            switchTabCallback.onTabItemChanged(indexFocus);
            child.getHitRect(targetRect);  // child's bounds in this view's coordinates
            targetRect.intersect(0,0,0,2);
            // The first focus, with an empty highlight, and a move under 10px jump straight to the
            // target. Later changes animate over 10 steps: a 100px move goes 10px per message.
            if(lightRect.isEmpty() || Math.abs(targetRect.left-lightRect.left) < 10){
                lightRect.set(targetRect.left,targetRect.top,targetRect.right,targetRect.bottom);
                child.setSelected(true);
            }
            else if(targetRect.left != lightRect.left){
                // The division is done on ints before the value is stored as a float: a 105px move
                // gives delta 10, and the handler's final snap covers the last 5px.
                delta=(targetRect.left-lightRect.left)/10;
                handle.sendEmptyMessage(0);
            }
        }
        // The old view, unless it is focused again, is deselected at once. The new one is selected
        // only when the animation ends, or immediately on a jump.
        if (focusedView != null && focusedView != child)
            focusedView.setSelected(false);
        focusedView = child;
    }
    
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        selectBar.setBounds(lightRect);
        selectBar.draw(canvas);
    }
    
    public static void initIndexFocus(){
       indexFocus=1;
    }
}
