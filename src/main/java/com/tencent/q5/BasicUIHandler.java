/*
 * Carries core IM events to the Android UI. The core calls these BasicEventHandler callbacks, and
 * each one either updates the UICore singleton directly or posts a MsgDef message to the Handler
 * given to bindHandler. Callbacks that check handler for null drop their message while none is
 * bound. Face images are saved as the uin plus .png under /sdcard/.QQ/head/ before the refresh
 * message is posted.
 */
package com.tencent.q5;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.tencent.gqq2008.core.im.BasicEventHandler;
import com.tencent.gqq2008.core.im.BuddyRecord;
import com.tencent.gqq2008.core.im.MsgRecord;
import com.tencent.gqq2008.core.im.RedundantBuddyInfo;
import com.tencent.gqq2008.ui.util.Local;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;

public class BasicUIHandler implements BasicEventHandler {
  /**
   * The target of every UI message, so the work runs on this Handler's thread rather than the
   * core's calling thread.
   */
  Handler handler;

  public BasicUIHandler() {
  }

  public void bindHandler(Handler hand) {
    this.handler = hand;

  }

  public void notifyLoginSeccess() {
    // Sets the flag before posting LOGIN_SUCESSED, so it is already true when the handler
    // processes the message.
    UICore.getInstance().setNewLogin(true);
    if (handler != null) {
      handler.sendEmptyMessage(MsgDef.LOGIN_SUCESSED);
    }
  }

  public void notifyReconnect() {
      UICore.getInstance().returnToLoginProcess();
  }

  /**
   * Posts what 0 with the step's text from R.array.login_tips (steps 0..8 of LoginController).
   */
  public void notifyLoginState(short aState) {
    if (handler != null) {
      // aState indexes the array directly; a value at or beyond its length throws
      // ArrayIndexOutOfBoundsException.
      handler.obtainMessage(MsgDef.LOGIN_TIPS_CHANGE, UICore.getInstance().getCurContext().getResources()
          .getStringArray(R.array.login_tips)[aState]).sendToTarget();
    }
  }

  public void notifyMsgSendSeccess() {

  }

  public boolean notifyMsgReceived(BuddyRecord aSender, MsgRecord aMsg) {
    UICore.getInstance().playMedia(UICore.AUDIO_MSG);
    // The sound and the unread-list update happen on every path, before the background/foreground
    // split.
    UICore.getInstance().setUnreadMsgBuddy(UICore.core().getUnreadedList());
    if(UICore.getInstance().isLogined && UICore.getInstance().mIsBackground){
      // only text messages are shown while in background
      if(aMsg.getMsgType() == MsgRecord.MSG_TYPE_PLAIN_MSG){
        UICore.getInstance().onReceiveMsgInBackground(aSender,aMsg);
      }
    }else if (handler != null) {
      // Flattens the sender and message into a Bundle under the keys type, senderid, sendername,
      // receiveruid, body and time, which the receiver must read.
      Message msg = Message.obtain();
      Bundle data = new Bundle();
      data.putInt("type", MsgRecord.MSG_TYPE_PLAIN_MSG);
      data.putLong("senderid", aSender.getUin());
      data.putString("sendername", aSender.getName());
      data.putLong("receiveruid", aMsg.getReceiverUin());
      data.putString("body", aMsg.getMsgBody());
      data.putLong("time", aMsg.getTimeflag());
      msg.what = MsgDef.NEW_MESSAGE_RECEIVED;
      msg.setData(data);
      handler.sendMessage(msg);
    }
    return false;
  }

  public boolean notifyServerMsgReceived(int type, MsgRecord aMsg) {
    // Only server-type messages take the background path; any other type, or a foreground UI,
    // posts a bare COMMONSRV_MESSAGE_RECEIVED with no payload.
    if(UICore.getInstance().isLogined && UICore.getInstance().mIsBackground && type == MsgRecord.MSG_TYPE_SERVER_MSG){
      UICore.getInstance().onReceiveMsgInBackground(aMsg);
    }else if (handler != null) {
      Message msg = Message.obtain();
      msg.what = MsgDef.COMMONSRV_MESSAGE_RECEIVED;
      handler.sendMessage(msg);
    }
    return false;
  }

  public void notifySelfFacesUpdate(byte[] aFaces) {
    // Null or empty data still posts SELF_FACE_UPDATE but writes no file.
    if ((aFaces == null) || (aFaces.length == 0)) {
      if (handler != null) {
        handler.sendEmptyMessage(MsgDef.SELF_FACE_UPDATE);
      }
      return;
    }
    // Without mounted external storage nothing is written and no message is posted.
    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
      File fileDir = new File("/sdcard/.QQ/head/");
      if (!fileDir.exists()) {
        fileDir.mkdirs();
      }
      if (fileDir.exists()) {
        String str = "/sdcard/.QQ/head/" + UICore.core().getSelfUin() + ".png";
        File file = new File(str);
        try {
          if (!file.exists()) {
            file.createNewFile();
          }
          // Overwrites any earlier image for this uin; the finally closes the stream even when the
          // write throws.
          FileOutputStream fos = new FileOutputStream(file);
          try {
            fos.write(aFaces);
            fos.flush();
          } finally {
            fos.close();
          }

          Message msg = Message.obtain();
          msg.what = MsgDef.SELF_FACE_UPDATE;
          handler.sendMessage(msg);
        } catch (Exception ex) {
        }
      }
      // Posted whether or not the save succeeded, so a failed write still triggers a refresh.
      if (handler != null) {
        handler.sendEmptyMessage(MsgDef.SELF_FACE_UPDATE);
      }
    }
  }

public void notifyGetFriendCustomFace(BuddyRecord buddy, byte[] aFaces) {
	    // Same save steps as the self face, but keyed by the buddy's uin, with UPDATED_CUSTOM_FACE
	    // posted only after a successful write.
	    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
	      File fileDir = new File("/sdcard/.QQ/head/");
	      if (!fileDir.exists()) {
	        fileDir.mkdirs();
	      }
	      if (fileDir.exists()) {
	        String str = "/sdcard/.QQ/head/" + buddy.getUin() + ".png";
	        File file = new File(str);
	        try {
	          if (!file.exists()) {
	            file.createNewFile();
	          }
	          FileOutputStream fos = new FileOutputStream(file);
	          try {
	            fos.write(aFaces);
	            fos.flush();
	          } finally {
	            fos.close();
	          }

	          Message msg = Message.obtain();
	          msg.what = MsgDef.UPDATED_CUSTOM_FACE;
	          handler.sendMessage(msg);
	        } catch (Exception ex) {
	        }
	      }
	    }
}

  public void notifyIllegalUserOperation(short value) {

  }

  public void notifyErrorMsg(StringBuffer errorMsg, boolean isWeak, int errorType) {
    if (handler != null) {
      Message msg = Message.obtain();
      Bundle data = new Bundle();
      // A null errorMsg throws NullPointerException here.
      data.putString("msg", errorMsg.toString());
      data.putInt("errorType",errorType);
      msg.what = MsgDef.ERROR_INFO;
      msg.setData(data);
      handler.sendMessage(msg);
      // When isWeak is false, the UI also returns to login with the same text.
      if(!isWeak)
        UICore.getInstance().returnToLoginByQQError(errorMsg.toString());
    }
  }

  public void notifyDisconnect() {
    UICore.getInstance().ExitQQ();
  }
  
  /**
   * The core has stopped the login; the server's text is shown as an error (what 2, type 0).
   */
  public void notifyActivation(String url, boolean bBySMS) {
    // Passes isWeak as true, so returnToLoginByQQError is not called.
    notifyErrorMsg(new StringBuffer(url), true, 0);
  }

  public void notifyGetInfoReceived4Chatroom(RedundantBuddyInfo selfDetails) {
  }

  public void notifyGetInfoReceived() {
    if (handler != null) {
      handler.sendEmptyMessage(MsgDef.GET_INFO_RET);
    }
  }

  public void notifyAddBuddyResult(short type, long uin) {
    if (handler != null) {
      Message msg = Message.obtain();
      Bundle data = new Bundle();
      data.putShort("msgtype", type);
      data.putLong("uin", uin);
      msg.what = MsgDef.GET_ADDMEMBER_RET;
      msg.setData(data);
      handler.sendMessage(msg);
    }
  }

  public void notifyOffInfoReceived() {

  }

  /**
   * Only success shows a tip; failure shows nothing.
   */
  public void notifyRemoveBuddyResult(boolean aIsOk) {
    if (aIsOk) {
      UICore.showTipsMSG(Local.getText(Local.QTJ_QQ_DELETESUCCESS));
    }
  }

  public void notifyMemoReceived() {

  }

  public void notifyOffInfoSetResult(final boolean setSuccess) {
    if (handler != null) {
      // The Runnable runs on the handler's thread, where the tip can be shown; success shows
      // nothing.
      handler.post(new Runnable() {

        public void run() {
          if (!setSuccess) {
            UICore.getInstance().showFailTipsMSG(R.string.change_sign_fail);
          }
        }
      });
    }

  }

  public void notifyChangeMemoResult(short aFlag) {

  }

  public void notifyFingerResult(Vector aVector) {
    // Stores the result list in UICore before signalling, so the receiver reads it from there.
    UICore.getInstance().setVector(aVector);
    if (handler != null) {
      handler.sendEmptyMessage(MsgDef.GET_FINGERMEMBER_RET);
    }
  }

  public void blackListChanged() {
    notifyBuddyViewRefreshed(); // the list shows it
  }

  public void buddyComeOnline(BuddyRecord buddy) {
   
  }

  public void mobileStrangeListChanged() {

  }

  public void notifyGroupInfoRefreshed() {

  }

public void notifyLogoutSecess() {
	// Clears both the UI flag and the service's login state, so neither one still reports a live
	// session.
	UICore.getInstance().isLogined = false;
	UICore.service().setLogin(false);
}

public void qqSpaceChanged() {
	
}

public void recentListChanged() {
	notifyBuddyViewRefreshed(); // the list shows it
}

public void strangeListListChanged() {
	notifyBuddyViewRefreshed(); // the list shows it
}

/**
 * Shared by blackListChanged, recentListChanged and strangeListListChanged, which all map to
 * REFRESH_BUDDY_LIST.
 */
public void notifyBuddyViewRefreshed() {
	  if (handler != null) {
		  handler.sendEmptyMessage(MsgDef.REFRESH_BUDDY_LIST);
	  }
}

}
