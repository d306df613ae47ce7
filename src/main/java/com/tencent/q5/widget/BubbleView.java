/*
 * Draws a text badge on a bubble drawable: setText(String) keeps the label apart from TextView's
 * own text, and onDraw sizes the bubble to the label's length and centers the label on it.
 */
package com.tencent.q5.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.tencent.q5.R;

public class BubbleView extends TextView
{

    String text;
    private Paint paint=new Paint();
    private Drawable back;

    public BubbleView(Context context,AttributeSet attr)
    {
        super(context,attr);
        back=context.getResources().getDrawable(R.drawable.paopao);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
    }

    public BubbleView(Context context)
    {
        this(context,null);
    }

    /**
     * Overloads TextView's setText for String arguments and stores the label without invalidating,
     * so a new label appears on the next redraw.
     */
    public void setText(String text){
        this.text=text;
    }
    
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if(text!=null){
            // One or two characters get a 30x30 bubble, and three or more widen it to 12px per
            // character plus 6, so "1234" gives 54x30. One character or an empty string draws at
            // size 14, and longer labels at 12.
            back.setBounds(0,0,30,30);
            if(text.length()>1){
                paint.setTextSize(12f);
                if(text.length()>2){
                    back.setBounds(0,0,12*text.length()+6,30);   
                }
            }
            else paint.setTextSize(14f);
            back.draw(canvas);
            // The bubble is drawn at the canvas origin but the text is offset by padding; baseline
            // at paddingTop minus ascent puts the top of the glyphs at the top padding.
            canvas.drawText(text, getPaddingLeft() + back.getBounds().centerX(), getPaddingTop() - paint.ascent(), paint);
        }
    }
    
}
