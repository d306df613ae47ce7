/*
 * Bridges group events from the core to the UI by packing each notification into a Message for the
 * Handler set through bindHandler. No messages are sent while no handler is bound. Group info
 * becomes a Bundle of ids, names and memo texts. Member lists are stored on UICore before a bare
 * notification is sent. Incoming group messages play a sound and go to the background path when
 * the user is logged in but the app is in the background.
 */
package com.tencent.q5;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tencent.gqq2008.core.im.GroupEventHandler;
import com.tencent.gqq2008.core.im.MsgRecord;
import com.tencent.gqq2008.core.im.QGroupInfoRecord;

import java.util.Vector;

public class GroupUIHandler implements GroupEventHandler {
	private Handler handler;
	
	public void notifyErrorMsg(StringBuffer errorMsg, boolean canIgnore,
			int errorType) {
	}

	public void notifyGetInfoReceived(QGroupInfoRecord groupInfoRecord) {
		if (null != handler) {
			Message msg = Message.obtain();
			Bundle bundle = new Bundle();
			bundle.putLong("uin", groupInfoRecord.getUin());
			bundle.putLong("groupid", groupInfoRecord.getGroupCode());
			bundle.putLong("groupCreater", groupInfoRecord
					.getConstructorUin());
			bundle.putString("groupName", groupInfoRecord.getName());

			bundle.putString("groupNotice", groupInfoRecord.getGroupMemo());
			bundle.putString("groupInfo", groupInfoRecord
					.getGroupFingerMemo());

			msg.what = MsgDef.GET_GROUPINFO_RET;
			msg.setData(bundle);

			handler.sendMessage(msg);
		}
	}

	public void notifyGetMemberInfoSeccess(int flag, Vector groupMemberInfo) {
		if (null != handler) {		
			// Member data travels through UICore rather than the message, so the receiver reads it
			// from there after GET_GROUPMEMBER_RET.
			UICore.getInstance().setGroupVector(groupMemberInfo);

			handler.sendEmptyMessage(MsgDef.GET_GROUPMEMBER_RET);
		}
	}

	/**
	 * Returns true only when the message was delivered to the bound handler, and false on the
	 * background path or with no handler bound. The sound plays in every case.
	 */
	public boolean notifyQGroupMsgReceived(QGroupInfoRecord qgroup, MsgRecord aMsg) {
		UICore.getInstance().playMedia(UICore.AUDIO_MSG);
		if ( UICore.getInstance().isLogined && UICore.getInstance().mIsBackground ){
			if ( aMsg.getMsgType() == MsgRecord.MSG_TYPE_QGROUP_MSG ){
				UICore.getInstance().onReceiveMsgInBackground(qgroup, aMsg);
			}
			return false;
		}
		if (null == handler) {
			return false;
		}
		
		Message msg = Message.obtain();
		Bundle bundle = new Bundle();
		bundle.putInt("type", MsgRecord.MSG_TYPE_QGROUP_MSG);
		bundle.putLong("senderid", qgroup.getGroupCode());
		bundle.putString("sendername", aMsg.getSenderName());
		bundle.putLong("receiveruid", aMsg.getReceiverUin());
		bundle.putString("body", aMsg.getMsgBody());
		bundle.putLong("time", aMsg.getTimeflag());

		msg.what = MsgDef.NEW_MESSAGE_RECEIVED;
		msg.setData(bundle);

		handler.sendMessage(msg);
		
		return true;
	}

	public void notifyQGroupMsgSendSeccess() {
	
	}

	public void notifySetMaskSeccess() {
	}
	
	public void bindHandler(Handler h){
		this.handler = h;
	}
}
