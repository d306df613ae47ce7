/*
 * Shows the identity-verification screen for adding the friend whose number arrives as the "uin"
 * extra. It places the verify layout in the standard title and back-bar frame and fills in the
 * friend's head image and name. On the button press it sends the typed note with sendAuthRequest
 * and closes.
 */
package com.tencent.q5.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.q5.QqActivity;
import com.tencent.q5.R;
import com.tencent.q5.ResProvider;
import com.tencent.q5.UICore;

public class SendVerifyNoteActivity extends QqActivity
{
    View body;
    LayoutInflater inflater;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // A missing extra reads as 0.
        final long uin=this.getIntent().getLongExtra("uin", 0);
        
        inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        body = inflater.inflate(R.layout.add_friend_verify, null);
        
        View view=generateQqAppContent(
            -1,
            generateQqView_Title("身份验证"),
            -1,
            body,
            -1,
            generateQqView_BackBar());
        this.setContentView(view);
        
        ImageView icon=(ImageView)this.findViewById(R.id.faceicon);
        TextView name=(TextView)this.findViewById(R.id.name);
        
        // The pending add record is used only when it belongs to this same number, and then the
        // name shows as "name(uin)"; otherwise the face comes from the buddy record and only the
        // number is shown.
        if (Buddylist.addingRec != null && Buddylist.addingRec.getUin() == uin) {
            Bitmap temp = ResProvider.getHeadById(Buddylist.addingRec.getFace()/3+1,true,uin);
            icon.setImageBitmap(temp);
            name.setText(String.format("%s(%d)", Buddylist.addingRec.getName(), uin));
        } else {
            Bitmap temp=ResProvider.getHeadById(
                UICore.core().getBuddyRecordUseUin(uin).getFace()/3+1,true,uin);
            icon.setImageBitmap(temp);
            name.setText(String.valueOf(uin));
        }
        
        this.findViewById(R.id.Button01).setOnClickListener(
			new View.OnClickListener()
			{
				public void onClick(View v)
				{
	                UICore.hapticFeedback(v);
					EditText e=(EditText)SendVerifyNoteActivity.this.findViewById(R.id.input);
					// The note is sent exactly as typed, even when empty, and the screen finishes
					// straight away without waiting for a reply.
					UICore.core().sendAuthRequest(uin, e.getText().toString());
					
					SendVerifyNoteActivity.this.finish();
				}
			});
    }
}
