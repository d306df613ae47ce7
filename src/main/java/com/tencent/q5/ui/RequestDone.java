/*
 * Shows the face and "name(uin)" of the added buddy and lets the user either save a memo for that
 * buddy or open a chat with it. Both buttons act on the same BuddyRecord, fetched once in
 * onCreate.
 */
package com.tencent.q5.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.gqq2008.core.im.BuddyRecord;
import com.tencent.q5.ChatWindowsActivity;
import com.tencent.q5.QqActivity;
import com.tencent.q5.R;
import com.tencent.q5.ResProvider;
import com.tencent.q5.UICore;

/**
 * Confirms a finished add. Everything is read from the record of the "senderUin" extra, the
 * account the notice is about.
 */
public class RequestDone extends QqActivity {

	View body;
	RelativeLayout stub;
	int expandPos = -1;

	static final int S_BY_UID = 0;
	static final int S_BY_NICK = 1;
	static final int S_BY_COND = 2;

	private LayoutInflater inflater = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
		body = inflater.inflate(R.layout.request_done,null);
		
		View view = generateQqAppContent(-1, generateQqView_Title("添加成功"), -1, body, -1, generateQqView_BackBar());
		setContentView(view);
		
		// A missing extra falls back to uin 0.
		final BuddyRecord addingRec = UICore.core().getBuddyRecordUseUin(getIntent().getLongExtra("senderUin", 0));
		final ImageView icon = (ImageView)findViewById(R.id.faceicon);
		// The face index is getFace()/3+1 with integer division, e.g. face 7 gives 7/3+1 = 3.
		Bitmap temp = ResProvider.getHeadById(addingRec.getFace()/3+1, true, addingRec.getUin());

		icon.setImageBitmap(temp);
		
		TextView name = (TextView)findViewById(R.id.name);
		// e.g. name "A" and uin 12345 give "A(12345)".
		name.setText(String.format("%s(%d)", addingRec.getName(),addingRec.getUin()));
		
		findViewById(R.id.Button01).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v)
			{
				{
					UICore.hapticFeedback(v);
					EditText e = (EditText)findViewById(R.id.input);
					// Saves whatever the input holds, including empty text, then closes.
					UICore.core().changeBuddyMemo(addingRec, e.getText().toString());
					RequestDone.this.finish();
				}
			}
			
		});
		
		findViewById(R.id.cmd2).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v)
			{
				{
					UICore.hapticFeedback(v);
					// The chat window gets the uin as "id" and the record type as an int "type".
					// This screen is not finished, so back from the chat returns here.
					Intent i = new Intent(RequestDone.this, ChatWindowsActivity.class);
					
					i.putExtra("id", addingRec.getUin());
					i.putExtra("type", (int) addingRec.getRecordType());

					RequestDone.this.startActivity (i);
				}
			}
			
		});
		
	}


}
