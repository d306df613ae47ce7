/*
 * Singleton hub for an Android IM client's UI side: it lazily builds the protocol core, HTTP
 * communicator and config, and holds login options, session flags and the current Context. Most
 * methods need setCurContext first, since they take system services, launch activities and post
 * notifications through it. goToBackground posts an ongoing "running" notice. Background messages
 * then post unread notices, and doCancelInBackground removes all of them. The verification-code
 * dialogs pass control through HandleVerfydialog, showVerifyDialog and showVerifyErrDialog, which
 * share the static verifyState, globalMsg, frontVerifyDialog and activedDlg.
 */
package com.tencent.q5;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.InputFilter;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.gqq2008.core.config.Config;
import com.tencent.gqq2008.core.config.UIInterface4ADConfig;
import com.tencent.gqq2008.core.im.BuddyRecord;
import com.tencent.gqq2008.core.im.CommonBuddyRecord;
import com.tencent.gqq2008.core.im.MsgRecord;
import com.tencent.gqq2008.core.im.QGroupInfoRecord;
import com.tencent.gqq2008.core.im.QQ;
import com.tencent.gqq2008.ui.util.DefaultSetting;
import com.tencent.q5.ui.ChatHeader;
import com.tencent.q5.ui.EmoWindow;
import com.tencent.q5.ui.RequestAuthorition;
import com.tencent.q5.ui.RequestDone;
import com.tencent.q5.ui.SystemMessage;
import com.tencent.q5.util.HttpCommunicator;
import com.tencent.q5.util.QRmsProxy;
import com.tencent.q5.widget.QqDialog;
import com.tencent.q5.widget.QqToast;
import com.tencent.util.mockrms.RecordStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Random;
import java.util.TimerTask;
import java.util.Vector;

public class UICore implements UIInterface4ADConfig {

    public static final int Login_Activity = 1;			// 登录界面
	public static final int ContactList_Activity = 2;	// 好友列表界面
	public static final int ChatWindow_Activity = 3;	// 聊天界面
	public static final int GroupInfo = 4;				// 群组聊天界面
	public static final int Buddylist = 5;				// 群主列表
	public static final int ShowUserInfo = 6;			// 用户信息
	public static final int AddFriend = 7;				// 添加联人
	public static final int ChatHistory = 8;			// 聊天历史
	public static final int Login_Process_Activity = 9;	// 登录过程界面
	public  static final int other = 10;
	private static final int MSG_TITLE_BAR_DISPLAY_NAME_MAX_SIZE = 8;
	
	/**
	 * Built eagerly, so getInstance only builds a new one after freeInstance has cleared it.
	 */
	private static UICore ins = new UICore();
	
	/**
	 * Used for system services, intents and resources throughout; several paths also cast it to
	 * Activity, so those paths need an Activity here.
	 */
	private Context context;
	private QQService svr;
	private QQ core;
	public Vector groupTempData, tempData;
	public Config config;
	
	private boolean isRequestChat = false;
	private int requestType = 0;
	private long requestUin = 0;
	private HttpCommunicator communicator;
	private boolean inited = false;
	
	/**
	 * Guards returnToLoginByQQError, so a disconnect is handled once per login; that method clears
	 * it.
	 */
	public boolean isLogined = false;
	public boolean isRefreshList = false;
	public boolean isPassValidate=true;
	
	// 消息音和震动处理.
	private boolean amIsPlaying;
	private ConnectivityManager conMgr;
	
	// 是否是新登陆的帐号
	private boolean mIsNewLogin = false;

	/**
	 * Set by goToBackground and cleared by cancelInBackground; mBackgroundTask polls it.
	 */
	boolean mIsBackground = false;
	private int mBackgroundSemo = 1;
	/**
	 * Counts buddy messages received in the background for the unread title; reset by
	 * cancelInBackground.
	 */
	int mBackgroundMsgCount = 0;
	
	//我与某人的聊天
	public CommonBuddyRecord curChatBuddy;
	/**
	 * Compared with the screen constants above, e.g. to skip relaunching the login process screen
	 * when it is already current.
	 */
	public static int mCurActivity = 0;
	
	public boolean needRefresh = false;
    public ChatHeader mChatHeaderHandle = null;
    //程序从这里退出
    public boolean OffLineExitQq = false; 
    public boolean UIIsExitQq = false;
	/**
	 * Latched true while mBackgroundTask sees the app in the background, so that the first poll
	 * back in the foreground clears notifications once.
	 */
	private boolean isJustGoneBackground = false;
	Runnable mBackgroundTask = new Runnable(){

		public void run() { 			
			// Polls every 3 seconds and never exits. Returning to the foreground therefore removes
			// the notifications within about 3 seconds, even if cancelInBackground was not called.
			while (true){
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
				}
				if (mIsBackground) {			
					isJustGoneBackground = true;
				}else{
					if(isJustGoneBackground)
					{
						doCancelInBackground();
						isJustGoneBackground=false;
					}
				}
			}
		}
	};
  
	public static String time2StringEx(long currentTimeMillis) {
		// Formats the present moment as month-day, then hour:minute, taken from a fresh Time.
		Time tm = new Time();
		tm.setToNow();
		return tm.format("%m-%dT %H:%M");
    }

    public static UICore getInstance() {
        if (ins == null)
            ins = new UICore();
        return ins;
	}
	
	public static void freeInstance() {
		ins = null;
	}

	public void back() {
		
	}

	public void onDestroyApp() {
	}
	
	public void onNextCmd() {	
	}
	
	public void openMyQzone(String uin) {
	}

	public void openQzone() {
	}
	
	/**
	 * Runs the task every period ms on a timer thread, the first run period ms from now.
	 */
	public void schedule(TimerTask cmdExecutor, long period, boolean debug) {
		// A daemon timer, so it never keeps the process alive; each call creates its own timer
		// thread.
		new java.util.Timer(true).schedule(cmdExecutor, period, period);
	}

	public void openIM() {
	}
	public void respSMS(String dest, String respContent) {
		new com.tencent.q5.util.SMSSender(null).send(dest, respContent, 0);
	}

	/**
	 * Requests dest; the reply is not used.
	 */
	public void respHTTP(String dest) {
		communicator.sendMsg(new com.tencent.q5.util.HttpMsg(dest, null, null, false));
	}

	/**
	 * BROWSER_OUTWARD opens dest in the system's browser, any other type in the app's own
	 * (the contact list screen's "url").
	 */
	public void respWAP(String dest, int browserType, boolean needIdent) {
		Intent i;
		// BROWSER_OUTWARD comes from UIInterface4ADConfig.
		if (browserType == BROWSER_OUTWARD) {
			i = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(dest));
		} else {
			i = new Intent(context, ContactListActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtra("url", dest);
		}
		// Required when context is not an Activity, since starting an activity from a plain
		// Context needs a new task.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}
	
	
	public void saveGlobalSetting(){
		// Index 2 is the "quiet" login option, so checked means the sound is turned off. Index 4
		// maps directly to vibration.
		if (loginOption[2])
			core.setClientSettings(QQ.CLIENT_SETTING_SOUND, QQ.SETTING_VALUE_CLOSE);
		else
			core.setClientSettings(QQ.CLIENT_SETTING_SOUND, QQ.SETTING_VALUE_OPEN);
			
		
		if (loginOption[4])
			core.setClientSettings(QQ.CLIENT_SETTING_VIBRATE, QQ.SETTING_VALUE_OPEN);
		else
			core.setClientSettings(QQ.CLIENT_SETTING_VIBRATE, QQ.SETTING_VALUE_CLOSE);
		if(isTouchVibrate)
			core.setClientSettings(QQ.CLIENT_SETTING_TOUCH_VIBRATE, QQ.SETTING_VALUE_OPEN);
		else core.setClientSettings(QQ.CLIENT_SETTING_TOUCH_VIBRATE, QQ.SETTING_VALUE_CLOSE);
		if(isOrientation)
			core.setClientSettings(QQ.CLIENT_SETTING_ORIENTATION, QQ.SETTING_VALUE_OPEN);
		else core.setClientSettings(QQ.CLIENT_SETTING_ORIENTATION, QQ.SETTING_VALUE_CLOSE);
		
	}
	
	/**
	 * Hands the service a copy of the buddies in the unread list; groups and system records stay
	 * out, because the service reads BuddyRecords. Fed on each buddy message and each read.
	 */
	public void setUnreadMsgBuddy(Vector unReadedMsgBuddy) {
		Vector buddies = new Vector();
		// Iterates a snapshot array, so changes to the Vector during the loop do not disturb it.
		for (Object rec : unReadedMsgBuddy.toArray())
			if (rec instanceof BuddyRecord)
				buddies.add(rec);
		// Nothing is handed over before setService has run.
		if (svr != null)
			svr.setUnreadMsgBuddy(buddies);
	}
	
	public void setCurContext(Context context){
		this.context = context;
	}
	
	public Context getCurContext(){
		return context;
	}
	
	public SQLiteDatabase openOrCreateDatabase(String name, int mode, CursorFactory factory) {
		return context.openOrCreateDatabase(name, mode, factory);
	}

	public void sendBroadcast(Intent intent) {
		context.sendBroadcast(intent);
	}
	
    public NetworkInfo getNetWorkInfo(){
    	if (conMgr == null) {
    		// Before any context is set there is nothing to ask, so the caller gets null; the
    		// manager is cached once obtained.
    		if(context == null) 
    			return null;
    		conMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE); 
		}
    	// May also be null when no network is active.
    	return conMgr.getActiveNetworkInfo();
    }
    
    // 全局设置
	public boolean[] loginOption;
	public boolean isOrientation;
	public boolean isTouchVibrate;
	
	public UICore(){
		
	}
	
	public void init(){
		// Runs once per inited cycle; core() clears inited to force a rebuild when the core is
		// gone.
		if(!inited){
			// The GUID is set on QQ before the core is constructed.
			QQ.guid = getRMSGUID();
	        communicator = new HttpCommunicator(4, 20);
	        // The communicator is started before the core and config are given it.
	        communicator.start();
	        core = new QQ(DefaultSetting.lc, false);
	        core.setHttpCommunicator(communicator);
	        
	        config = new Config(communicator, this, core);
	        config.start();
	        // loadSetting reads from the core, so it must follow the core's creation.
	        loadSetting();
	        inited = true;
		}
	}
	
	private void loadSetting() {
		
		isOrientation = core.getClientSettingsBoolean(QQ.CLIENT_SETTING_ORIENTATION);
		isTouchVibrate = core.getClientSettingsBoolean(QQ.CLIENT_SETTING_TOUCH_VIBRATE);
	}
	
    public static String getRMSGUID() {
        RecordStore rs = null;
        String ret = null;
        try {
            // Record 1 of this store keeps the 16-character ID. ISO8859_1 maps each character to
            // one byte, so a valid record is exactly 16 bytes long.
            rs = RecordStore.openRecordStore("qq_rms_guid", true);
            if (rs.getNumRecords() == 0) {
                ret = genGUID();
                byte[] data = ret.getBytes("ISO8859_1");
                rs.addRecord(data, 0, data.length);
                data = null;
            } else {
                byte[] data = rs.getRecord(1);
                // A missing or wrongly sized record is overwritten in place with a new ID.
                if (data == null || data.length != 16) {
                    ret = genGUID();
                    data = ret.getBytes("ISO8859_1");
                    rs.setRecord(1, data, 0, data.length);
                    data = null;
                } else
                    ret = new String(data, "ISO8859_1");
            }
        } catch (Exception e) {
            // On any failure the caller still gets an ID, but a fresh one that was not saved, so
            // it may differ on the next start.
            ret = genGUID();
        } finally {
            try {
                // If the store never opened, rs is null; the empty catch absorbs the resulting
                // exception.
                rs.closeRecordStore();
            } catch (Exception e) {
            }
        }
        return ret;
    }

    private static String genGUID() {
        Random rand = new Random();
        StringBuffer result = new StringBuffer();
        // Each step takes nextInt() % 36, which lies in -35..35, and its absolute value 0..35 as
        // one base-36 digit. For example, -40 % 36 = -4 gives "4". The result is upper-cased to
        // 0-9 and A-Z.
        for (int i = 0; i < 16; i++)
            result.append(Integer.toString(Math.abs(rand.nextInt() % 36), 36));
        return result.toString().toUpperCase();
    }
	//toast
	public static Toast toast = null;
	/**
	 * Reuses one toast, so rapid calls replace its text instead of queueing several toasts.
	 */
	public static void showTipsMSG(String msg){
		if(toast != null){                        //判断toast是否已经实例化
			toast.setText(msg);               //String自直接替换
			toast.setDuration(Toast.LENGTH_LONG);
		}else{
			// The toast keeps the context in use when it was created until dismissTipsMSG clears
			// it.
			toast = Toast.makeText(ins.context, msg, Toast.LENGTH_LONG);             //new 一个显示结果的toast
		}
		toast.show();	
	}
	public static void dismissTipsMSG(){
		if(toast != null){                        //判断toast是否销毁
			toast.cancel();
			toast = null;
		}	
	}
	public static void showFailTipsMSG(int msgID){
		QqToast.makeFailText(ins.context, msgID, 2000).show();
	}
	
	public static void setService(QQService service){
		ins.svr = service;
	}
	
	public static QQService service(){
		return ins.svr;
	}
	
	/**
	 * Creates the three handler wrappers; the bind methods below dereference them, so this must
	 * run before any of them.
	 */
	public void delayLoad(){
		basicHandler = new BasicUIHandler();
		groupHandler = new GroupUIHandler();
		smsHandler = new SmsEventHandler();		
	}
	
	public static QQ core(){
		// A missing core triggers a full rebuild: storage is initialised first, then init runs
		// again with inited reset.
		if(ins.core == null){
			ins.inited = false;
			QRmsProxy.init();
	        ins.init();			
		}

		return ins.core;
	}
	
	public static void bindBasicHandler(Handler h){
		ins.basicHandler.bindHandler(h);
	}
	
	public static void bindGroupHandler(Handler h){
		ins.groupHandler.bindHandler(h);
	}
	
	public static void bindSmsHandler(Handler h){
		ins.smsHandler.bindHandler(h);
	}
	
	public static void processCommonHandler(Message msg, Context cont){
			
		
	}
	
	public BasicUIHandler basicHandler;
	public GroupUIHandler groupHandler; 
	public SmsEventHandler smsHandler;

	private MediaPlayer mp;
	private Vibrator mVibrator;	 //震动
	/**
	 * Vibrator pattern: wait 100 ms, then alternate on and off as 200 on, 200 off, 200 on, 100
	 * off.
	 */
	long[] pattern = { 100L, 200L, 200L, 200L, 100L };
	
	public static final int AUDIO_MSG = 1;
	public static final int AUDIO_GLOBAL = 2;
	
	
	
	/**
	 * Vibrates when setting 1 is 0 and cancels vibration otherwise. Plays a sound when setting 0
	 * is 0 and no sound is already playing. amIsPlaying is cleared by the completion listener (so a
	 * second message never overlaps the first) or when the sound fails to play.
	 */
	public void playMedia(int type) {
		try{
		//震动
			if (mVibrator == null)
				mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE); 
			//震动
			if (core.getClientSettings(QQ.CLIENT_SETTING_VIBRATE)==QQ.SETTING_VALUE_OPEN){ 
				// A repeat index of -1 plays the pattern once.
				mVibrator.vibrate(pattern, -1);
			}else{ 
				mVibrator.cancel();
			}
			
			// 声音
			if (core.getClientSettings(QQ.CLIENT_SETTING_SOUND)==QQ.SETTING_VALUE_OPEN &&  !amIsPlaying){
				amIsPlaying = true;
				switch (type) {
					case (AUDIO_MSG):
						mp = MediaPlayer.create(context, R.raw.msg);
						break;
					case (AUDIO_GLOBAL):
						mp = MediaPlayer.create(context, R.raw.global);
						break;
				}
				mp.start();
				// The listener releases the player and lets the next message play a sound.
				mp.setOnCompletionListener (new OnCompletionListener (){
					public void onCompletion(MediaPlayer mp) {
			     		mp.release();
			     		amIsPlaying = false;
						}
					});
			}
		}catch(Exception e){
			// Clearing the flag keeps one failed playback from silencing all later ones.
			amIsPlaying = false;
		}
	}

	/**
	 * The dialog most recently shown by the verify methods; dismissDlg closes it.
	 */
	static Dialog activedDlg;
	
    public static void bindHandler(Handler h){
		ins.basicHandler.bindHandler(h);
		ins.groupHandler.bindHandler(h);
		ins.smsHandler.bindHandler(h);
	}
	
	public void setVector(Vector v) {
		tempData = v;
	}
	
	public void setGroupVector(Vector vector) {
		groupTempData = vector;
	}
	
	public void setNewLogin(boolean isNewLogin) {
		mIsNewLogin = isNewLogin;
	}
	
	public boolean getNewLogin() {
		return mIsNewLogin;
	}
	
	Toast servMsg = null;
	/**
	 * Builds a new custom toast from the richtoast layout on each call, with the message text and
	 * the default dialog icon.
	 */
	public void showCommonSrvMsg(String aMsgBody, Activity context) {
        servMsg = new Toast(context);
        LayoutInflater inflater = context.getLayoutInflater();
        View layout = inflater.inflate(R.layout.richtoast, null);
        TextView text = (TextView) layout.findViewById(R.id.message);
        text.setText(aMsgBody);                
        ImageView image = (ImageView) layout.findViewById(R.id.icon);
        image.setImageResource(R.drawable.qq_dialog_default_icon);                
        servMsg.setView(layout);
        servMsg.setDuration(Toast.LENGTH_LONG);
        servMsg.show();							
	}
	
	public void BackChatWindow(){
			mBackgroundSemo++;
	}
	
	public void goToBackground(Activity activity){	
		// Without a context there is nothing to post with, so the background flag also stays
		// unset.
		if(context != null){
			mIsBackground = true;
			doGotoBackground(activity);
		}
	}
	
	private CharSequence getCurrentTime() {
		long when = System.currentTimeMillis();
		Date date = new Date(when);
		// Today's events show only a time; earlier ones show a date.
		if (DateUtils.isToday(when)) {
		    return DateFormat.getTimeFormat(context).format(date);
		} else {
		    return DateFormat.getDateFormat(context).format(date);
		}
	}
	
	private int getStatusRes(short status) {
		// Codes 0 and 10 map to online, 30 to away and 40 to invisible. Any other code, 20
		// included, gives -1, and the caller then leaves the status overlay unset.
		int statusResId = -1;
		switch (status) {
		case 0:
		case 10:
			statusResId = R.drawable.status_online;
			break;
		case 30:
			statusResId = R.drawable.status_away;
			break;
		case 40:
			statusResId = R.drawable.status_invisible;
			break;
		}
		return statusResId;
	}

	private int getStatusIcon(short status) {
		// Unknown codes fall back to the offline icon, the same as code 20.
		int icon = R.drawable.icon_offline;
		switch (status) {
		case 0:
		case 10:
			icon = R.drawable.icon_online;
			break;
		case 20:
			icon = R.drawable.icon_offline;
			break;
		case 30:
			icon = R.drawable.icon_away;
			break;
		case 40:
			icon = R.drawable.icon_invisiable;
			break;
		}
		return icon;
	}
	
	private String getStatusInfo(short status) {
		// Labels follow the same codes as getStatusIcon; an unknown code gives an empty label.
		String info = "";
		switch (status) {
		case 0:
		case 10:
			info = "在线";
			break;
		case 20:
			info = "未登录";
			break;
		case 30:
			info = "离开";
			break;
		case 40:
			info = "隐身";
			break;
		}
		return info;
	}
	private void doGotoBackground(Activity activity){
		
		// The cast requires context to be an Activity.
		NotificationManager nm = (NotificationManager)((Activity)context).getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notif = new Notification(getStatusIcon(core().getSelfOnlineState()), "手机QQ正在运行", 
				System.currentTimeMillis());
		//状态微度头像
		int statusResId = getStatusRes(core().getSelfOnlineState());
		Bitmap faceImg;
		String selfName = "";
		notif.contentView = new RemoteViews(context.getPackageName(),
				R.layout.notification_app_running);
		if (statusResId != -1) {
			notif.contentView.setImageViewResource(R.id.status_icon, statusResId);
		}	
		// 20: 未登录
		if (core().getSelfOnlineState() == 20) {
			faceImg = ResProvider.getHeadById(0,false, -1);
		} else {
			// Integer division, so a face value of 7 gives head 7 / 3 + 1 = 3.
			faceImg = ResProvider.getHeadById((core().getSelfFace() / 3 + 1),true, QQ.getSelfUin()); 
			selfName = core.getSelfName();
			// A 10-character name becomes its first 8 characters plus "...", and is then wrapped
			// in parentheses.
			if (selfName.length() > MSG_TITLE_BAR_DISPLAY_NAME_MAX_SIZE) {
				selfName = selfName.substring(0, MSG_TITLE_BAR_DISPLAY_NAME_MAX_SIZE) + "...";
			}
			selfName = "("+selfName+")";
		}
		// The ongoing flag keeps the running notice from being cleared by the user.
		notif.flags |= Notification.FLAG_ONGOING_EVENT;
		
		notif.contentView.setImageViewBitmap(R.id.face, faceImg);		
		notif.contentView.setTextViewText(R.id.message, "手机QQ "+selfName);
		notif.contentView.setTextViewText(R.id.status_info, getStatusInfo(core().getSelfOnlineState()));
		notif.contentView.setTextViewText(R.id.time, getCurrentTime());
		
		// Relaunching the same activity as a launcher intent, with RESET_TASK_IF_NEEDED, brings
		// the existing task forward rather than starting a fresh one.
		Intent intent = new Intent(activity, activity.getClass());
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        PendingIntent contentIntent = PendingIntent.getActivity(activity, 0, intent, 0);

		notif.contentIntent = contentIntent;
	    // Pass the notification to the NotificationManager:
	    nm.notify(R.drawable.icon, notif);
	}
	
	public void cancelInBackground() {
		if (context != null) {
			mBackgroundMsgCount = 0;
			mIsBackground = false;
			doCancelInBackground();
		}
	}

	private void doCancelInBackground() {
		// Get a handle to the Notification Manager
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// These three ids cover the running or disconnect notice, the unread chat notice and the
		// unread system-message notice.
		manager.cancel(R.drawable.icon);

		manager.cancel(R.drawable.icon_unread_msg);
		manager.cancel(R.drawable.icon_unread_system_msg);
		// The ids recorded by onReceiveMsgInBackground become invalid once their notice is gone.
		uidFromBackground = 0;
		typeFromBackground = 0;
	}
	
	public long uidFromBackground = 0;
	public int typeFromBackground = 0;
	public void onReceiveMsgInBackground(BuddyRecord buddy, MsgRecord msgRecord) {
		// Incremented before the title is built, so the first message shows 1.
		mBackgroundMsgCount++;
		Intent i = new Intent(context, ChatWindowsActivity.class);
		i.putExtra("id", buddy.getUin());
		i.putExtra("type", (int) buddy.getRecordType());
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// These record the latest sender, so the most recent chat can be found after the
		// notification is cleared.
		typeFromBackground = buddy.getRecordType();
		uidFromBackground = buddy.getUin();

		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		final Notification notification = new Notification(
				R.drawable.icon_unread_msg, buddy.getName() + ":"
						+ EmoWindow.msg2EmoCode(msgRecord.getMsgBody()),
				System.currentTimeMillis());

		// With request code 0 and FLAG_UPDATE_CURRENT, the existing PendingIntent gets this
		// sender's extras, so tapping the notice opens the latest chat.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, i,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// Green LED, on for 1000 ms and off for 300 ms.
		notification.ledARGB = 0xff00ff00;
		notification.ledOffMS = 300;
		notification.ledOnMS = 1000;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notification.flags |= Notification.FLAG_NO_CLEAR;
		// The first "X" in the prompt string is replaced by the count; the third message, for
		// example, turns "X" into "3". The ticker uses the emoticon-converted body, while the
		// content line uses the raw body.
		notification.setLatestEventInfo(context, context.getText(
				R.string.unread_msg_prompt).toString().replaceFirst("X",
				String.valueOf(mBackgroundMsgCount)), buddy.getNickname() + ":"
				+ msgRecord.getMsgBody(), contentIntent);
		nm.notify(R.drawable.icon_unread_msg, notification);
	}

	public void onReceiveMsgInBackground(QGroupInfoRecord group, MsgRecord aMsg) {
		// Only posts while no buddy notice has been counted since the last reset, because both use
		// the same id and the group notice would overwrite the buddy one. The count is not
		// incremented here.
		if (mBackgroundMsgCount == 0) {
			Intent intent = new Intent(context, ChatWindowsActivity.class);
			intent.putExtra("type", (int) group.getRecordType());
			intent.putExtra("id", group.getGroupCode());
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			Notification notification = new Notification(
					R.drawable.icon_unread_msg, group.getName() + ":"
							+ EmoWindow.msg2EmoCode(aMsg.getMsgBody()),
					System.currentTimeMillis());
			notification.ledARGB = 0xff00ff00;
			notification.ledOffMS = 300;
			notification.ledOnMS = 1000;
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			notification.flags |= Notification.FLAG_NO_CLEAR;

			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.contentIntent = contentIntent;
			NotificationManager manager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			notification.setLatestEventInfo(context, group.getName(), context
					.getText(R.string.unread_group_msg_prompt), contentIntent);
			manager.notify(R.drawable.icon_unread_msg, notification);
		}
	}

	/**
	 * Subtypes 0, 1, 2, 6 and 7 are add-friend notices; any other notice opens SystemMessage with
	 * its own text. Only subtype 6 fills the content text; the others show an empty line.
	 */
	public void onReceiveMsgInBackground(MsgRecord msg){
		
		// Each system notice reuses one id, so a newer notice replaces the previous one.
		Notification notification = new Notification(R.drawable.icon_unread_system_msg, msg.getSenderName(), System.currentTimeMillis());
		String sysMsgText = "";
		String contentText = "";
		Intent intent = null;
		
		switch (msg.getSubType()) {
		case 0:
			sysMsgText = msg.getSenderName() + ":(" + msg.getSenderUin() + ")" + "同意您加他为好友";	
			intent = new Intent(context, SystemMessage.class);	
			intent.putExtra("sysMsg", sysMsgText);	
			break;
		case 1:
			sysMsgText = msg.getSenderName() + ":(" + msg.getSenderUin() + ")" + "拒绝添加您为好友";		
			intent = new Intent(context, SystemMessage.class);	
			intent.putExtra("sysMsg", sysMsgText);	
			break;
		case 2:
			intent = new Intent(context, RequestDone.class);	
			intent.putExtra("senderUin", msg.getSenderUin());
			break;
		case 6:
			contentText = msg.getSenderUin() + "请求添加您为好友";
			intent = new Intent(context, RequestAuthorition.class);
			intent.putExtra("senderUin", msg.getSenderUin());
			intent.putExtra("senderName", msg.getSenderName());		
			break;
		case 7:
			sysMsgText = msg.getSenderName() + ":(" +msg.getSenderUin()+ ")" + "已添加您为好友";	
			intent = new Intent(context, SystemMessage.class);	
			intent.putExtra("sysMsg", sysMsgText);	
			break;
		default:
			// Every branch sets intent, so it is never null below.
			intent = new Intent(context, SystemMessage.class);
			intent.putExtra("sysMsg", msg.getMsgBody());
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);		
		notification.setLatestEventInfo(context, "系统消息", contentText , contentIntent);
		NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(R.drawable.icon_unread_system_msg, notification);
	}
	
	public void fillAutologinData(Intent intent){
		intent.putExtra("savepwdIsChecked", loginOption[0]);
		intent.putExtra("invisibleIsChecked",loginOption[1]);
		intent.putExtra("quiteIsChecked", loginOption[2]);
		intent.putExtra("receivegroupmsgIsChecked", loginOption[3]);
		intent.putExtra("openvibraIsChecked", loginOption[4]);	
	}
	
	public void returnToLoginProcess() {
		// Skips the launch when the login process screen is already current, so it is not stacked
		// twice.
		if (mCurActivity != Login_Process_Activity) {
			Intent intent = new Intent(context, LoginProcessActivity.class);
			intent.putExtra("retry", true);
			context.startActivity(intent);
		}
	}

	public String OffLineErroMsg;
	
	/**
	 * Does nothing unless logged in. In the background, the running notification is replaced,
	 * under the same id, with a disconnect notice, and the offline flag and message are kept for
	 * later. In the foreground, the login screen opens unless the login process screen is current.
	 * Either way the app is no longer logged in.
	 */
	public void returnToLoginByQQError(String errorMsg){
		if(isLogined){
			if(mIsBackground){
				// Clears the running and unread notices before the disconnect notice takes the
				// same id.
				doCancelInBackground();
				
				CharSequence from = "手机QQ";
				CharSequence message = errorMsg;
				// The cast requires context to be an Activity here too.
				NotificationManager nm = (NotificationManager)((Activity)context).getSystemService(Context.NOTIFICATION_SERVICE);
				Notification notif = new Notification(R.drawable.qq ,"手机QQ已断开连接",System.currentTimeMillis());
				Intent intent = new Intent(context, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);			
				PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);		
				notif.flags |= Notification.FLAG_ONGOING_EVENT;		
				notif.setLatestEventInfo((Activity)context, from, message, contentIntent);
			    nm.notify(R.drawable.icon, notif);
			    // Kept so that later code can tell the session ended while in the background and
			    // show the reason.
			    OffLineExitQq = true;
			    OffLineErroMsg = errorMsg;
			}
			else if(mCurActivity != Login_Process_Activity)
			{
				Intent intent = new Intent(context, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("errorMsg", errorMsg);
				context.startActivity(intent);
			}
			isLogined = false; // the session has ended
			// svr must have been set by setService before a logged-in session can end here.
			svr.setLogin(false);
		}
	}
	
	public void close() {
		// 停止通知.
		doCancelInBackground();
		
		if(mChatHeaderHandle !=null)
		{
			mChatHeaderHandle.closeAll();
		}
	}
	
	public int getRequestType() {
		return requestType;
	}
	
	public void setRequestType(int type) {
		requestType = type;
	}
		
	public long getRequestUin() {
		return requestUin;
	}
	
	public void setRequestUin(long uin) {
		requestUin = uin;
	}
	
	public boolean isRequestChat() {
		return isRequestChat;
	}
	
	public void setRequestChat(boolean isRequest) {	
		isRequestChat = isRequest;
	}
	public void alarmStart(int timedelay)
	{
		Intent intent = new Intent("com.tencent.q5.alarm");
	 	// The same action and request code give the same PendingIntent each time. Cancelling and
	 	// then setting replaces any pending alarm rather than adding a second one.
	 	PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
	 	AlarmManager am = (AlarmManager)context.getSystemService(Activity.ALARM_SERVICE);
	 	am.cancel(sender);
	 	// RTC_WAKEUP wakes the device when timedelay milliseconds have passed.
	 	am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timedelay, sender);
	}
	public void alarmCancel()
	{
		Intent intent = new Intent("com.tencent.q5.alarm");
	 	PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
	 	AlarmManager am = (AlarmManager)context.getSystemService(Activity.ALARM_SERVICE);
	 	am.cancel(sender);
		
	}
	public void showVerifyErrDialog()
	{	
		final QqDialog verifyErrDialog = new QqDialog(context,R.layout.login_verify_code_err_view);
		// Records the dialog so that dismissDlg can close it.
		activedDlg = verifyErrDialog;
		verifyErrDialog.setType(1);
		verifyErrDialog.setTitle(R.string.input_err_tip_title);
		verifyErrDialog.show();
		// Marks the core as waiting for a code until the user retries or quits.
		UICore.core().setVerifyingCode(true);
		View retryBtn = verifyErrDialog.findViewById(R.id.login_verify_err_retrybtn);
		Button quitBtn = (Button)verifyErrDialog.findViewById(R.id.login_verify_err_quitbtn);
		retryBtn.setOnClickListener(new View.OnClickListener() {		
			public void onClick(View v) {
				hapticFeedback(v);
				verifyErrDialog.dismiss();
				// Retrying shows the image saved in globalMsg from the last HandleVerfydialog
				// call.
				showVerifyDialog();
				verifyState = 1;
		}
		});
		quitBtn.setOnClickListener(new View.OnClickListener() {		
			public void onClick(View v) {
				hapticFeedback(v);
				verifyErrDialog.dismiss();
				cancelVerifyDialog();
				verifyState = 0;
				UICore.core().setVerifyingCode(false);
			}	
		});
		verifyErrDialog.setBackEquivalentBtn(quitBtn);
	}
	
	private void cancelVerifyDialog() {
		core().stopLogin();
		// When the launching intent carried invokeformLogin = true, finishing this activity
		// returns to the login screen. Otherwise the login screen is launched explicitly.
		Bundle bundle = ((Activity)context).getIntent().getExtras();
		if(bundle == null || !bundle.getBoolean("invokeformLogin"))
		{
			Intent intent = new Intent(context, LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);
		}
		((Activity) context).finish();
	}
	static QqDialog frontVerifyDialog;
	public void HandleVerfydialog(Message msg)
	{
		// Copies the message, because the handler may recycle the original after dispatch, and
		// showVerifyDialog reads the picture from this copy later.
		globalMsg = Message.obtain(msg);
		// verifyState 0 means no dialog is up, 1 means a code is being requested, and 2 means a
		// code has been sent and this message carries its result.
		if(verifyState == 0)
		{
			showVerifyDialog();
			verifyState = 1;
		}
		else if(verifyState == 1)
		{	
			showVerifyDialog();
		}
		else if(verifyState == 2)
		{
			byte data = 0;
		 	Bundle  bundle = msg.getData();
			data = bundle.getByte("cResult");
			// A cResult of 1 opens the error dialog. Either way the state ends at 0, ready for the
			// next request.
			if(data == 1)
			{				
				showVerifyErrDialog();				
				verifyState = 3;
			}			
			verifyState = 0;
		}	
	}
	static Message globalMsg;
	public static byte verifyState = 0;
	public void showVerifyDialog(){
		 // The code field accepts at most 16 characters.
		 InputFilter[] filters = { new InputFilter.LengthFilter(16) };
		 // Closes any earlier verify dialog, so a repeated request leaves only one on screen.
		 if(frontVerifyDialog != null &&  frontVerifyDialog.isShowing()){
	 			frontVerifyDialog.dismiss();
	     }
		 final QqDialog toVerifyDialog = new QqDialog(getCurContext(),R.layout.login_verify_code_view,R.id.login_verify_edittext);
		 activedDlg = toVerifyDialog;
		 EditText et =(EditText)toVerifyDialog.findViewById(R.id.login_verify_edittext);
		 et.setFilters(filters);
		 toVerifyDialog.setTitle(R.string.sVerifyTitle);
		 frontVerifyDialog = toVerifyDialog;
         View okBtn = toVerifyDialog.findViewById(R.id.login_verify_ok_btn);
         okBtn.setOnClickListener(new View.OnClickListener() {
 			
 			public void onClick(View v) {
 				hapticFeedback(v);
 				EditText et =(EditText)toVerifyDialog.findViewById(R.id.login_verify_edittext);
   	            // Sends the typed code, and moves to state 2 so that the next server message is
   	            // read as the result.
   	            core().sendValidateCode((byte)2, et.getText().toString());
   	 			toVerifyDialog.dismiss();
   	 			verifyState = 2;
   	 			UICore.core().setVerifyingCode(false);
 			}
 		});
         Button cancelBtn = (Button)toVerifyDialog.findViewById(R.id.login_verify_cancel_btn);
         cancelBtn.setOnClickListener(new View.OnClickListener() {
 			
 			public void onClick(View v) {
 				hapticFeedback(v);
 				cancelVerifyDialog();
 				toVerifyDialog.dismiss();
 				verifyState = 0;
 				UICore.core().setVerifyingCode(false);
 			}
 		});
         toVerifyDialog.setBackEquivalentBtn(cancelBtn);
 		ImageView iv = (ImageView)toVerifyDialog.findViewById(R.id.login_verify_img);
 		// globalMsg must already be set by HandleVerfydialog, or this read fails.
 		byte bmpdata[] = globalMsg.getData().getByteArray("picData");
 		if (bmpdata != null)
		{
 			Bitmap verifyImg = BitmapFactory.decodeByteArray(bmpdata, 0, bmpdata.length);
			iv.setImageBitmap(verifyImg);
			verifyState = 0;
			

		}
 		toVerifyDialog.show();
 		UICore.core().setVerifyingCode(true);
	}
	public void dismissDlg(){
		if(activedDlg != null){
			activedDlg.dismiss();
		}
		// Cleared even when no dialog was recorded.
		activedDlg = null;
	}
	
	public static  boolean JustOnExistFileAndAddSuffix(
			String filePath,
			StringBuffer fileName,
			String fileClass
		)
		{
		// filePath is joined to the name as a plain string, so it must end with a path separator.
		File wfileDir = new File(filePath);
		File wfile = new File (filePath + fileName.toString());
		boolean ret = true;

		if (!wfileDir.exists())
			ret = wfileDir.mkdirs();
		// Returns true even when a free name was found, since ret only reports whether the
		// directory exists or was created.
		if (wfileDir.exists() && wfile.exists() == true)
		{
			int suffixStart = fileName.indexOf(fileClass);
			// Inserts "(0)" before the first occurrence of fileClass; a name lacking fileClass
			// makes this index -1.
			fileName.insert(suffixStart, "(0)");
			
			// wfile still names the original existing file, so the loop runs at least once.
			// "a.txt" becomes "a(1).txt", then "a(2).txt" if that is taken. The number is read
			// between the first "(" and first ")", so the name must have no earlier parentheses.
			while(wfile.exists() == true){
				int suffixStart1 = fileName.indexOf("(")+1;
				int suffixEnd = fileName.indexOf(")");
				int suffixInt = Integer.parseInt(fileName.substring(suffixStart1, suffixEnd));
				String suffixStr = String.valueOf(suffixInt + 1);
				fileName.replace(suffixStart1, suffixEnd, suffixStr);
				wfile = new File(filePath + fileName);
			}	
		} 
		return ret;
	}
	public static boolean WriteFile (
			String filePath,
			StringBuffer fileName,
			String str
	)
	{
		FileOutputStream 	out = null;
		
		File wfileDir = new File(filePath);
		File wfile = new File (filePath + fileName.toString());
		boolean ret = true;
		

		if (!wfileDir.exists())
			ret = wfileDir.mkdirs();
		if (wfileDir.exists() == true)
			{
			if(!wfile.exists()) {
				try {
					wfile.createNewFile();
				} catch (IOException e) {
					ret = false;
				}
			}
			try {
				// Opens in overwrite mode, so any previous content is replaced.
				out = new FileOutputStream(wfile,false);
			} catch (FileNotFoundException e) {
				ret = false;
			}
			try {
				
				// The string gets a CRLF line end and is encoded with the platform default
				// charset.
				String s = str + "\r\n";
				if(out != null)
				{
					out.write(s.getBytes());
				}
			} catch (IOException e) {
				// Each failure marks ret false, but the later flush and close still run, so the
				// stream is closed whenever it was opened.
				ret = false;
			} 
			if(out != null)
			{
				try {
					out.flush();
				} catch (IOException e) {
					ret = false;
				}
			}
			if(out != null)
			{ 
				try {
					out.close();
				} catch (IOException e) {
					ret = false;
				}
			}
		}
		return ret;
	}
	
	public String getOnlineStateStr(short state) {
		String statusText = "";
		// Codes 40, 30 and 10 pick entries 0, 1 and 2 of status_strs; any other code, 0 included,
		// gives an empty string.
		if (state == 40) {
			statusText = context.getResources().getStringArray(R.array.status_strs)[0];
		} else if (state == 30) {
			statusText = context.getResources().getStringArray(R.array.status_strs)[1];
		} else if (state == 10)
		{
			statusText = context.getResources().getStringArray(R.array.status_strs)[2];
		}
		return statusText;
	}
	
	public String getSelfOnlineStateStr() {
		return getOnlineStateStr(core().getSelfOnlineState());
	}
	
    public static void hapticFeedback(View v) {
    	if(UICore.getInstance().isTouchVibrate){
    		// With no view to vibrate through, the device vibrates directly for 10 ms; otherwise
    		// the view's long-press haptic is used.
    		if(v == null) ((Vibrator)(UICore.getInstance().context.getSystemService(Context.VIBRATOR_SERVICE))).vibrate(10);
	    	else v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
    	}
    }

	public static QQ getCore() {
		// Unlike core(), this never initialises, so it returns null while no core exists.
		return ins.core;
	}
	
	public void ExitQQ() {
		// Storage is closed before the core is destroyed. core() would rebuild the core first if
		// it had already been cleared.
		QRmsProxy.closeDB();
		core().destroy();
	}
	
	
    
}
