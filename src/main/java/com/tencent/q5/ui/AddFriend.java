/*
 * Lets the user search for people to add as friends, by account number, by nickname, or by area,
 * age and gender. Tapping a mode button shows that mode's input container and posts the mode to
 * hAddTypeChanged, which records it in expandPos and wires the search and condition buttons.
 * dosearch checks the input for the current mode and starts Buddylist with the search terms as
 * extras. Condition values are picked in ConditionItemActivity and come back through
 * onActivityResult into condlst. The static helpers handlerAddResult and addSelectBuddy are also
 * called from Buddylist to handle add requests and their replies.
 */
package com.tencent.q5.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.gqq2008.core.im.BasicEventHandler;
import com.tencent.gqq2008.core.im.QQ;
import com.tencent.gqq2008.ui.util.Local;
import com.tencent.q5.MsgDef;
import com.tencent.q5.QqActivity;
import com.tencent.q5.R;
import com.tencent.q5.UICore;

/**
 * 添加好友.
 * 可使用 UID、昵称和条件三种搜索方式添加好友
 * 使用 Handler 展开对应添加组件
 */
public class AddFriend extends QqActivity
{
	View		body;
	/**
	 * Container of the mode that is currently shown; null until the first mode button is tapped.
	 */
	RelativeLayout stub;
	/**
	 * Current mode (one of the S_BY_* values), or -1 before any mode is chosen; dosearch and
	 * condSelection branch on it.
	 */
	int			expandPos=-1;
    /** Layout inflater */
    private LayoutInflater inflater = null;
    
    /**
     * Gets the mode as msg.what after a mode button has made its container visible. The height is
     * read here, once the click handler has returned, and the container's buttons are wired only
     * now, since their views exist only after the container's child has been inflated.
     */
    Handler hAddTypeChanged = new Handler () {

		@Override
		public void handleMessage(Message msg) {
        	UICore.dismissTipsMSG();
        	expandPos = msg.what;
			switch(msg.what){
			case S_BY_UID:
		    	expandheight[S_BY_UID] = stub.getHeight();
		    	stub.findViewById(R.id.Button01).setOnClickListener(dosearch);
				break;
			case S_BY_NICK:
				expandheight[S_BY_NICK] = stub.getHeight();
				stub.findViewById(R.id.Button02).setOnClickListener(dosearch);
				break;
			case S_BY_COND:
				expandheight[S_BY_COND] = stub.getHeight();
				stub.findViewById(R.id.Button03).setOnClickListener(dosearch);
				// These are looked up on the whole activity rather than in stub, so they resolve
				// as long as the condition layout has been added somewhere in the content.
				findViewById(R.id.condinput01).setOnClickListener(condSelection);
				findViewById(R.id.condinput02).setOnClickListener(condSelection);
				findViewById(R.id.condinput03).setOnClickListener(condSelection);
				break;
			}
		}
    };
	
    int			btnid[]={
    		R.id.Button01,
    		R.id.Button02,
    		R.id.Button03,
    };
    
    
    int			expandheight[]=new int[3];

    /**
     * Shared by all three search buttons. The input field is found through the button's parent, so
     * each button must sit in the same layout as its input.
     */
    View.OnClickListener dosearch = new View.OnClickListener () {
    	public void onClick(View v) {
        	UICore.hapticFeedback(v);
    		EditText input;
    		View inputarea = (View)v.getParent();
Intent intent = new Intent(AddFriend.this, Buddylist.class);
        	switch(expandPos){
        	case S_BY_UID:
        		input=(EditText)inputarea.findViewById(R.id.input1);
        		if(input.getText().length()==0){
                	UICore.showTipsMSG("帐号不能为空");
            		return;
        		}
        		// Must be digits only. A leading zero is rejected even if the number is otherwise
        		// valid, so "0123" shows the invalid-number tip.
        		Long uin = Long.parseLong(input.getText().toString());
        		if (input.getText().toString().startsWith("0")
        	            || QQ.isValidQQNum(uin)==false) {
                	UICore.showTipsMSG("非法QQ号");
            		return;
        		}
        		intent.putExtra("type", S_BY_UID);
        		intent.putExtra("uin", uin);
        		break;
        	// The type extra is set before validation here, but on empty input the method returns
        	// and the intent is never started.
        	case S_BY_NICK:
        		intent.putExtra("type", S_BY_NICK);
        		input=(EditText)inputarea.findViewById(R.id.input2);
        		if(input.getText().length()==0){
                	UICore.showTipsMSG("昵称不能为空");
            		return;
        		}
        		intent.putExtra("nick", input.getText().toString());
        		break;
        	case S_BY_COND:
        		// Every one of the three conditions must have a chosen value, so any index still
        		// at -1 blocks the search.
        		if(!isValidCondition()){
                	UICore.showTipsMSG("请选择未选项");
            		return;
            	}
        		intent.putExtra("type", S_BY_COND);
        		intent.putExtra("area", condlst[0]);
        		intent.putExtra("age", condlst[1]);
        		intent.putExtra("gender", condlst[2]);
        		break;
        	}
            startActivity(intent);
    	}
    };
    
    /**
     * Chosen index per condition: 0 area, 1 age, 2 gender. -1 means not chosen yet. The value is
     * an index into ConditionItemActivity's option tables.
     */
    int			condlst[]={
    		-1, -1, -1,
    };
    
    /**
     * Opens the option picker for one condition field. The field's condlst index is used both as
     * the "type" extra and as the request code, so onActivityResult knows which slot to fill.
     */
    View.OnClickListener condSelection = new View.OnClickListener () {
    	public void onClick(View v) {
        	UICore.hapticFeedback(v);
        	UICore.dismissTipsMSG();
        	// Taps outside condition mode are ignored.
        	if(expandPos==S_BY_COND){
            Intent i = new Intent(AddFriend.this, ConditionItemActivity.class);
            int type = 0;
            switch(v.getId()){
            case R.id.condinput01:
        		i.putExtra("value", condlst[type]);
        		break;
            case R.id.condinput02:
        		type = 1;
        		i.putExtra("value", condlst[type]);
        		break;
            case R.id.condinput03:
        		type = 2;
        		i.putExtra("value", condlst[type]);
        		break;
            default:
            	break;
            }
        	i.putExtra("type", type);
            startActivityForResult(i,type);
        	}
    	}
    };

    
    private boolean isValidCondition(){
    	// Walks the indexes 2, 1, 0. The post-decrement test stops the loop after index 0.
    	for(int i=condlst.length;i-->0;){
    		if(condlst[i]<0) return false;
    	}
    	return true;
    }
    

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	// Clears choices left over from a previous instance, so each new screen starts with
    	// nothing selected.
    	for(int i=condlst.length;i-->0;) condlst[i]=-1;
        
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        
        body = inflater.inflate(R.layout.add_friend, null);
		View content = generateQqAppContent(-1,
							generateQqView_Title("添加好友"),
							-1,
							body,
							-1,
							generateQqView_BackBar());
		this.setContentView(content);
        // Each of the three mode buttons hides the previous container, switches stub, inflates its
        // input layout only when the container is still empty, and then posts its mode. The order
        // matters, because the handler reads stub when it runs.
        findViewById(R.id.addByID).setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		UICore.hapticFeedback(v);
            	if(null!=stub)stub.setVisibility(View.GONE);
            	stub = (RelativeLayout)findViewById(R.id.ViewByID);
            	if(stub.getChildCount()<=0){
                	View input = inflater.inflate(R.layout.add_friend_by_id, null, false);
                	stub.addView(input);
            	}
            	stub.setVisibility(View.VISIBLE);
            	hAddTypeChanged.sendEmptyMessage(S_BY_UID);
        }
        });
        findViewById(R.id.addByNick).setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		UICore.hapticFeedback(v);
            	if(null!=stub)stub.setVisibility(View.GONE);
            	stub = (RelativeLayout)findViewById(R.id.ViewByNick);
            	if(stub.getChildCount()<=0){
                	View input = inflater.inflate(R.layout.add_friend_by_nick, null, false);
                	stub.addView(input);
            	}
            	stub.setVisibility(View.VISIBLE);
            	hAddTypeChanged.sendEmptyMessage(S_BY_NICK);
        	}
        });
        findViewById(R.id.addByCondition).setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		UICore.hapticFeedback(v);
            	if(null!=stub)stub.setVisibility(View.GONE);
            	stub = (RelativeLayout)findViewById(R.id.ViewByCondition);
            	if(stub.getChildCount()<=0){
                	View input = inflater.inflate(R.layout.add_friend_by_cond, null, false);
                	stub.addView(input);
            	}
        		stub.setVisibility(View.VISIBLE);
            	hAddTypeChanged.sendEmptyMessage(S_BY_COND);
        	}
        });
        
    }

	@Override
	public void onResume()
	{
		super.onResume();
		// Rebinds on every resume, because Buddylist binds its own handler while it is in front.
		// This sends the core's replies back to this screen.
		UICore.bindHandler(hFromCore);
	}
	
	// 来自 core 的消息通道
	Handler hFromCore = new Handler() {
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case MsgDef.GET_ADDMEMBER_RET:
				handlerAddResult (AddFriend.this, msg);
				break;
			}
		}
	};
	
	
	
	/**
	 * Shared with Buddylist. msgtype 2 means added and 4 means verification is needed, which opens
	 * SendVerifyNoteActivity for uin. 3 means already a friend and 5 that the add failed. Other
	 * values are ignored.
	 */
	public static void handlerAddResult (Activity cont, Message msg) {
       	Bundle data = msg.getData();
       	
    	// The uin is read from the same bundle, but only the verification branch uses it.
    	final short msgtype = data.getShort("msgtype");
    	final Long uin=data.getLong("uin"); 
    	if (msgtype == BasicEventHandler.ADD_REQUEST_PASSED) {
    	 	// **** 添加成功
    		showToast(cont, Toast.LENGTH_SHORT, "添加好友成功");
    	} else if (msgtype == BasicEventHandler.ADD_REQUEST_FAILED_NEED_AUTHORITION) {
        	// 需要验证
    		Intent in = new Intent(cont, SendVerifyNoteActivity.class);
    		in.putExtra("uin", uin);
    		cont.startActivity(in);
    	} else if (msgtype == BasicEventHandler.ADD_ALREADY_YOUR_FRIEND) {
    		/**已经是好友 (ADD_ALREADY_YOUR_FRIEND)**/
    		showToast(cont, Toast.LENGTH_SHORT, Local.getText(Local.QTJ_QQ_WARN_ALREADYFREIEND));
        } else if (msgtype == BasicEventHandler.ADD_REQUEST_FAILED_OTHER) {
    		showToast(cont, Toast.LENGTH_LONG, Local.getText(Local.QTJ_QQ_WARN_ADDFAILED));
        }
    }
	
	/*
	 * @param selectUin 被选中的用户
	 *  返回 操作成功返回true, false 表示操作失败
	 */
	public static boolean addSelectBuddy (Activity cont, long selectUin) {
		// **** 添加好友
		String res = "";
		// Three known refusal codes from the core become a localized toast, and the method returns
		// false. Any other code returns true, so the caller treats the request as sent and waits
		// for the core's GET_ADDMEMBER_RET reply.
		switch (UICore.core().addBuddyByUin(selectUin)) {
		case BasicEventHandler.ADD_TOO_FAST:
			res = Local.getText(Local.QTJ_QQ_WARN_ADDTOOFAST);
			break;
		case BasicEventHandler.ADD_ALREADY_YOUR_FRIEND:
			res = Local.getText(Local.QTJ_QQ_WARN_ALREADYFREIEND);
			break;
		case BasicEventHandler.ADD_SELF_NOT_ALLOWED:
			res = Local.getText(Local.QTJ_QQ_WARN_ADDSELF);
			break;
		default:
			break;
		}
		if (res.length() > 0) {
			showToast (cont, Toast.LENGTH_SHORT, res);
			return false;
		}
		return true;
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// The request code is the condlst index and the result code is the chosen option index.
    	// For example, tapping the age field sends request code 1, and a result code of 3 stores
    	// condlst[1]=3, so the label shows mAge[3].
    	condlst[requestCode]=resultCode;
    	updateCondition();
    }
    
    private void updateCondition(){
    	// Only slots with a choice (>= 0) are written, so an unchosen field keeps its layout text.
    	if(condlst[0]>=0)
    	((TextView)findViewById(R.id.condinput01)).setText(ConditionItemActivity.mArea[condlst[0]]);
    	if(condlst[1]>=0)
    	((TextView)findViewById(R.id.condinput02)).setText(ConditionItemActivity.mAge[condlst[1]]);
    	if(condlst[2]>=0)
    	((TextView)findViewById(R.id.condinput03)).setText(ConditionItemActivity.mGender[condlst[2]]);
    }

	/**
	 * These mode codes also serve as the handler's message codes, the indexes into expandheight,
	 * and the "type" extra that Buddylist switches on.
	 */
	static final int		S_BY_UID = 0;
	static
	final int     			S_BY_NICK=1;
	static final int		S_BY_COND=2;
}
