package com.tencent.q5;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.URLUtil;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.tencent.gqq2008.core.config.Config;
import com.tencent.gqq2008.core.im.BuddyRecord;
import com.tencent.gqq2008.core.im.CommonBuddyRecord;
import com.tencent.gqq2008.core.im.MsgRecord;
import com.tencent.gqq2008.core.im.QGroupInfoRecord;
import com.tencent.gqq2008.core.im.QQ;
import com.tencent.gqq2008.core.im.ReservedBuddyRecord;
import com.tencent.gqq2008.ui.util.Local;
import com.tencent.gqq2008.ui.util.TreeNode;
import com.tencent.q5.data.ContactListAdapter;
import com.tencent.q5.data.FriendExpandableListAdapter;
import com.tencent.q5.data.NavigationPageListAdapter;
import com.tencent.q5.ui.AddFriend;
import com.tencent.q5.ui.Buddylist;
import com.tencent.q5.ui.GroupInfo;
import com.tencent.q5.ui.RequestAuthorition;
import com.tencent.q5.ui.RequestDone;
import com.tencent.q5.ui.ShowUserInfo;
import com.tencent.q5.ui.SystemMessage;
import com.tencent.q5.util.WidgetUtil;
import com.tencent.q5.widget.CustomedHeadShow;
import com.tencent.q5.widget.CustomedTabWidget;
import com.tencent.q5.widget.IphoneTreeView;
import com.tencent.q5.widget.MyCheckBox;
import com.tencent.q5.widget.QqDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.w3c.dom.Node;

/**
 * 显示好友列表
 */
public class ContactListActivity extends QqActivity implements
		CustomedTabWidget.ISwitchTabItemCB {
	public static ContactListActivity instance = null;

	public static final int NODE_NOWCHATING = -1;

	public static final int NODE_MYFRIEND = 0;

	public static final int NODE_TECENTSPACE = -2;

	public static final int NODE_QGROUP = -3;

	public static final int NODE_RECENT = -4;

	public static final int NODE_STRANGER = -5;

	public static final int NODE_BLACK = -6;

	public static final int NODE_MOBILE = -7;

	public static final int NODE_SMS_PHONE = -8;
	
	public static final int NODE_ONLINEFRIEND = -9;

	public static final int CHILD_NAVIGATION = 0;

	public static final int CHILD_QQ = 1;

	public static final int CHILD_WEBVIEW = 2;

	public TypedValue outValue = new TypedValue();
	
	private GestureDetector mGestureDetector = null;

	List<TreeNode> groupData = new ArrayList<TreeNode>();

	List<List<CommonBuddyRecord>> childData = new ArrayList<List<CommonBuddyRecord>>();

	/*
	 * 记录最近的会话玩家
	 */
	Vector<CommonBuddyRecord> listData = new Vector<CommonBuddyRecord>();

	/*
	 * 用于更新界面使用,树管理节点
	 */
	private Vector<TreeNode> tmpGroup = new Vector<TreeNode>();

	private Vector<BuddyRecord> tmpFriend = new Vector<BuddyRecord>();

	public int currentListType = 1;

	// context menu item

	public CommonBuddyRecord listSelectTag;

	public long listSelectUin;

	public long selectUin;

	public CommonBuddyRecord selectTag;

	public View newSelect;

	public View newListSelect;

	private static final String LOGNAME = ContactListActivity.class
			.getSimpleName();

	CustomedTabWidget titleTab;

	MotionEvent mFirstMotionEvent;

	ExpandableListView expandList;

	ListView listView;

	ExpandableListView navigationList;

	private ExpandableListAdapter nExpandAdapter;

	private ContactListAdapter mGroupListAdapter;

	private ContactListAdapter mRecentListAdapter;

	private FriendExpandableListAdapter mExpandAdapter;

	private ViewFlipper body;

	ViewFlipper listFlipper;

	GroupInfo groupInfo;

	Buddylist groupBuddyInfo;

	ShowUserInfo info;

	Rect rcContext = new Rect();

	OnGroupExpandListener onGroupExpand = new OnGroupExpandListener() {

		public void onGroupExpand(int groupPosition) {
			int count = expandList.getExpandableListAdapter().getGroupCount();
			stopAllMarquee();
			expandList.setSelectedGroup(groupPosition);
			if (groupPosition == 0) {
				for (int i = 1; i < count; i++) {
					if (expandList.isGroupExpanded(i))
						expandList.collapseGroup(i);
				}
			} else {
				if (expandList.isGroupExpanded(0))
					expandList.collapseGroup(0);
			}
		}
	};

	OnChildClickListener clickByKey = new OnChildClickListener() {
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			processClickItem(v, groupPosition, childPosition);
			return true;
		}
	};

	public OnClickListener clickByTouch = new OnClickListener() {

		public void onClick(View v) {
			if (v == null)
				return;
			UICore.hapticFeedback(v);
			boolean intoChat = true;
			if (currentListType == CHILD_QQ) {
				if (selectTag != v.getTag())
					intoChat = false;
			} else if (currentListType == CHILD_WEBVIEW) {
				if (listSelectTag != v.getTag())
					intoChat = false;
			} else if (currentListType == CHILD_NAVIGATION) {
				switchSelectedItem(v);
			}
			if (intoChat) {
				if (v.getId() < mExpandAdapter.getGroupCnt() - 1)
					emitChatter((CommonBuddyRecord) v.getTag());
			} else {
				switchSelectedItem(v);
			}
		}
	};

	public OnClickListener moreBtnClick = new OnClickListener() {

		public void onClick(View v) {
			UICore.hapticFeedback(v);
			if (currentListType == CHILD_WEBVIEW)
				startContactMgr(listSelectTag);
			else
				startContactMgr(selectTag);
		}

	};

	OnItemSelectedListener listSelected = new OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			if (currentListType != CHILD_QQ)
				switchSelectedItem(view);
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	OnItemClickListener listClickByKey = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			UICore.hapticFeedback(v);
			processClickItem(v, 0, position);
		}
	};

	public final OnTouchListener expandItemTouch = new OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP)
				UICore.hapticFeedback(v);
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				switchSelectedItem(v);
			return false;
		}
	};

	Handler chgBk = new Handler() {
		public void handleMessage(Message msg) {
			switchSelectedItemSync();
		}
	};

	private Set<View> marqueedView = new HashSet<View>();

	private boolean isMarqueeding = false;

	public void emitChatter(CommonBuddyRecord rec) {
		if (rec != null) {
			Intent i = new Intent(this, ChatWindowsActivity.class);
			if (rec instanceof QGroupInfoRecord)
				i.putExtra("id", ((QGroupInfoRecord) rec).getGroupCode());
			else {
				i.putExtra("id", rec.getUin());
				View v = expandList.findViewWithTag(((BuddyRecord) rec)
						.getGroupPos());
				if (v != null) {
					TextView name = (TextView) v.findViewById(R.id.name);
					TextView cntView = (TextView) v.findViewById(R.id.count);
					if (name != null && cntView != null) {
						name.setVisibility(View.VISIBLE);
						cntView.setVisibility(View.VISIBLE);
					}
				}
			}

			i.putExtra("type", (int) rec.getRecordType());
			startActivity(i);
		}
	}

	private void startContactMgr(CommonBuddyRecord rec) {
		if (rec == null)
			return;
		Intent i = new Intent(this, ContactManagerActivity.class);
		int contactType = rec.getRecordType();
		// 群
		if (contactType == 5) {
			long code = ((QGroupInfoRecord) rec).getGroupCode();
			if (code <= 0)
				return;
			i.putExtra("uin", ((QGroupInfoRecord) rec).getGroupCode());
		} else {
			i.putExtra("uin", rec.getUin());
		}
		i.putExtra("type", contactType);

		this.startActivity(i);

	}

	QqDialog.QqDialogBuilder delBuddyDlg;

	protected void delBuddy(CommonBuddyRecord rec) {
		delBuddyDlg = new QqDialog.QqDialogBuilder(this);
		final View view = getLayoutInflater().inflate(R.layout.delbuddy, null);
		delBuddyDlg.setPositiveButton(R.string.del_buddy,
				new OnClickListener() {

					public void onClick(View v) {
						UICore.hapticFeedback(v);
						MyCheckBox box = (MyCheckBox) view
								.findViewById(R.id.toblacklist);
						int reason = 0;
						if (box.isChecked())
							UICore.core()
									.addToBlack((BuddyRecord) selectTag);
						else
							reason = UICore.core().removeBuddy(
									(BuddyRecord) selectTag);
						if (reason == 0)
							fromCore.sendEmptyMessage(MsgDef.REFRESH_BUDDY_LIST);
					}
				});
		delBuddyDlg.setNegativeButton(R.string.cancel, null);
		delBuddyDlg.setTitle(R.string.del_buddy, R.drawable.qq_dialog_alert_icon);
		delBuddyDlg.setBody(view);
		TextView name = (TextView) view.findViewById(R.id.name);
		name.setText(rec.getName());
		ImageView face = (ImageView) view.findViewById(R.id.faceicon);
		face.setImageBitmap(ResProvider.getHeadById(rec.getFace() / 3 + 1, true, rec
				.getUin()));
		QqDialog dialog = delBuddyDlg.create();
		dialog.show();
	}

	private void updateCurrentView(int newType) {
		// 更新当前界面数据
		switch (newType) {
		case CHILD_NAVIGATION:
			updateRecentList();
			break;
		case CHILD_QQ:
			updateBuddyList();
			break;
		case CHILD_WEBVIEW:
			updateGroupList();
			break;
		default:
			break;
		}
		hRefocus.sendEmptyMessageDelayed(1, 100);
	}

	public void onTabItemChanged(int newId) {
		currentListType = newId;
		updateCurrentView(newId);
		if (newId == CHILD_QQ) {
			expandList.setVisibility(View.VISIBLE);
			listView.setVisibility(View.INVISIBLE);
		} else {
			expandList.setVisibility(View.INVISIBLE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	protected void flipperNext(int i) {
		int newid = currentListType;
		if (i < 0 && currentListType > 0 || i > 0 && currentListType < 2)
			newid += i;
		if (newid != currentListType)
			titleTab.setFocus(newid);
	}

	private boolean processClickItem(View v, int groupPosition,
			int childPosition) {
		if (v != null) {
			boolean intoChat = true;
			if (currentListType == CHILD_QQ) {
				if (selectTag != v.getTag()) {
					intoChat = false;
				}
			} else if (currentListType == CHILD_WEBVIEW) {
				if (listSelectTag != v.getTag()) {
					intoChat = false;
				}
			} else if (currentListType == CHILD_NAVIGATION) {
				switchSelectedItem(v);
			}
			if (intoChat) {
				if ((currentListType == CHILD_QQ && v.getId() < mExpandAdapter.getGroupCnt() - 1)
						|| currentListType != CHILD_QQ)
					emitChatter((CommonBuddyRecord) v.getTag());
			} else {
				switchSelectedItem(v);
			}
		}
		return false;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		super.onKeyUp(keyCode, event);
		View select = null;

		if (currentListType == CHILD_QQ) {
			select = expandList.getSelectedView();
		} else {
			select = listView.getSelectedView();
		}
		if (select == null)
			return false;
		Object tag = select.getTag();

		if (currentListType == CHILD_QQ) {
			if (tag instanceof BuddyRecord) {
				if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT
						|| event.getKeyCode() == KeyEvent.KEYCODE_SOFT_LEFT) {
					newSelect = null;
					selectUin = 0;
					switchSelectedItemSync();
					int grouppos = ((BuddyRecord) tag).getGroupPos();
					expandList.collapseGroup(grouppos);
					View v = expandList.findViewWithTag(grouppos);
					if (v != null)
						v.setSelected(true);
					return true;
				} else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT
						|| event.getKeyCode() == KeyEvent.KEYCODE_SOFT_RIGHT) {
					View contbtn = select.findViewById(R.id.contextbtn);
					if (contbtn != null)
						contbtn.performClick();
					return false;
				}
			} else {
				if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT
						|| event.getKeyCode() == KeyEvent.KEYCODE_SOFT_LEFT) {
					expandList.collapseGroup((Integer) tag);
					return false;
				} else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT
						|| event.getKeyCode() == KeyEvent.KEYCODE_SOFT_RIGHT) {
					expandList.expandGroup((Integer) tag);
					return false;

				} else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN
						|| event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
					newSelect = null;
					selectUin = 0;
					switchSelectedItemSync();
					return false;
				}
			}
		} else if (currentListType == CHILD_WEBVIEW) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT
					|| event.getKeyCode() == KeyEvent.KEYCODE_SOFT_RIGHT) {
				View contbtn = select.findViewById(R.id.contextbtn);
				if (contbtn != null)
					contbtn.performClick();
				return false;
			}
		}
		if (!(tag instanceof Integer)) {
			switchSelectedItem(select);
		}
		if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
			if (currentListType == CHILD_QQ) {
				if (select.getId() < mExpandAdapter.getGroupCnt() - 1)
					emitChatter((CommonBuddyRecord) tag);
			} else {
				emitChatter((CommonBuddyRecord) tag);
			}
		}
		return false;
	}

	private void stopAllMarquee() {
		Iterator<View> it = marqueedView.iterator();
		while (it.hasNext()) {
			View v = it.next();
			v.setSelected(false);
		}
		marqueedView.clear();
		isMarqueeding = false;
	}

	private void switchExpandListSelectItem() {
		stopAllMarquee();
		if (selectTag != null) {
			View oldSelectView = expandList.findViewWithTag(selectTag);
			if (oldSelectView != null) {
				View btn = oldSelectView.findViewById(R.id.contextbtn);
				if (btn != null)
					btn.setVisibility(View.INVISIBLE);
				oldSelectView.setBackgroundResource(R.drawable.trans);
			}
			selectTag = null;
		}
		if (newSelect != null) {
			View contbtn = newSelect.findViewById(R.id.contextbtn);
			if (contbtn != null) {
				newSelect.setPadding(0, 0, 0, 0);

				newSelect.setBackgroundDrawable(getSkinResource().getDrawable(
						(R.drawable.highlight_item)));
				selectTag = (CommonBuddyRecord) newSelect.getTag();
				selectUin = selectTag.getUin();
				TextView signinfo = (TextView) newSelect.findViewById(R.id.info);
				if (signinfo != null) {
					isMarqueeding = true;
					signinfo.setSelected(true);
					marqueedView.add(signinfo);
				}
				if (currentListType != CHILD_NAVIGATION) {
					contbtn.setVisibility(View.VISIBLE);
					contbtn.setOnClickListener(moreBtnClick);
				}
			}
		}
	}

	private void switchListSelectItem() {
		stopAllMarquee();
		if (listSelectTag != null) {
			View oldSelectView = listView.findViewWithTag(listSelectTag);
			if (oldSelectView != null) {
				View contbtn = oldSelectView.findViewById(R.id.contextbtn);
				if (contbtn != null) {
					contbtn.setVisibility(View.INVISIBLE);
				}
				oldSelectView.setBackgroundResource(R.drawable.trans);
			}
			listSelectTag = null;
		}

		if (newListSelect != null) {
			View contbtn = newListSelect.findViewById(R.id.contextbtn);
			if (contbtn != null) {
				newListSelect.setPadding(0, 0, 0, 0);
				newListSelect.setBackgroundDrawable(getSkinResource()
						.getDrawable((R.drawable.highlight_item)));
				listSelectTag = (CommonBuddyRecord) newListSelect.getTag();
				listSelectUin = listSelectTag.getUin();
				TextView signinfo = (TextView) newListSelect
						.findViewById(R.id.info);
				if (signinfo != null) {
					signinfo.setSelected(true);
					isMarqueeding = true;
					marqueedView.add(signinfo);
				}
				if (currentListType == CHILD_WEBVIEW) {
					contbtn.setVisibility(View.VISIBLE);
					contbtn.setOnClickListener(moreBtnClick);
				}
			}
		}

	}

	public void switchSelectedItemSync() {
		if (currentListType == CHILD_QQ) {
			switchExpandListSelectItem();
		} else {
			switchListSelectItem();
		}
	}

	public void switchSelectedItem(View select) {
		if (currentListType == CHILD_QQ) {
			newSelect = select;
		} else {
			newListSelect = select;
		}
		switchSelectedItemSync();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		instance = this;
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		CustomedTabWidget.initIndexFocus();
		initUI();
		
		UICore.getInstance().setCurContext(this);
		UICore.core();
		if (getIntent().getStringExtra("url") != null) // web help before login: a new instance
			onNewIntent(getIntent());
	}

	private void initUI() {
		setContentView(R.layout.contact_list);
		initBrowser();
		listFlipper = (ViewFlipper) findViewById(R.id.listFlipper);

		titleTab = (CustomedTabWidget) findViewById(R.id.tabwidget);
		body = (ViewFlipper) findViewById(R.id.body);

		initGestureEvent();

		listView = (ListView) findViewById(R.id.recentlist);
		listView.setOnTouchListener(new OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP)
					UICore.hapticFeedback(v);
				return mGestureDetector.onTouchEvent(event);
			}
		});
		listView.setSelector(R.drawable.trans);
		listView.requestFocusFromTouch();
		listView.setOnItemClickListener(listClickByKey);
		if (!isOnChange)
			listView.setOnScrollListener(new OnScrollListener() {

				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					if(isMarqueeding)
						stopAllMarquee();
				}

				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					
				}
				
			});

		navigationList = (ExpandableListView) findViewById(R.id.navigationList);

		expandList = (ExpandableListView) findViewById(R.id.contactlist);
		expandList.setOnTouchListener(new OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP)
					UICore.hapticFeedback(v);
				return mGestureDetector.onTouchEvent(event);
			}
		});
		fetchFriendList();
		expandList.setSelector(getSkinResource().getDrawable(R.drawable.trans));
		
		navigationList.setOnTouchListener(new OnTouchListener(){

			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP)
					UICore.hapticFeedback(v);
				return false;
			}
			
		});
		// 点击进入个人设置
		View vTopArea = findViewById(R.id.to_option_area);
		vTopArea.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				UICore.hapticFeedback(v);
				Intent personalOptIntent = new Intent(ContactListActivity.this,
						SettingManagerActivity.class);
				ContactListActivity.this.startActivity(personalOptIntent);
			}

		});

		// 点击进入系统设置
		vTopArea = findViewById(R.id.to_sys_option_area);
		vTopArea.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				UICore.hapticFeedback(v);
				Intent sysOptIntent = new Intent(ContactListActivity.this,
						SettingManagerActivity.class);
				sysOptIntent.putExtra(SettingManagerActivity.IS_SYS,true);
				ContactListActivity.this.startActivity(sysOptIntent);
			}

		});

		ImageView btn = (ImageView) findViewById(R.id.msgBtn);
		btn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				UICore.hapticFeedback(v);
				// 如果有用户消息闪动有消息，如果是用户消息>>进用户的message
				// 如果有系统消息闪动，进来显示子类型是

				CommonBuddyRecord last = UICore.core()
						.firstUserHaveLastMsg();

				if (last != null && last instanceof ReservedBuddyRecord) {
					MsgRecord msg = ((ReservedBuddyRecord) last)
							.getSingleMsgToShow(true);
					switch (msg.getSubType()) {
					case 0: {
						// xxx同意您加他为好友
						String msgBody = msg.getSenderName() + ":(" + msg.getSenderUin() + ")" + "同意您加他为好友";
						Intent intent = new Intent(ContactListActivity.this, SystemMessage.class);
						intent.putExtra("sysMsg", msgBody);
						startActivity(intent);
						break;
					}
					case 1: {
						// xxx拒绝添加您为好友
						String msgBody = msg.getSenderName() + ":(" + msg.getSenderUin() + ")" + "拒绝添加您为好友";
						Intent intent = new Intent(ContactListActivity.this, SystemMessage.class);
						intent.putExtra("sysMsg", msgBody);
						startActivity(intent);
						break;
					}
					case 2: {
						Intent intent = new Intent(ContactListActivity.this, RequestDone.class);
						intent.putExtra("senderUin", msg.getSenderUin());
						startActivity(intent);
						break;
					}
					case 3:
					case 6: {
						// 需要验证，进入验证界面
						Intent intent = new Intent(ContactListActivity.this, RequestAuthorition.class);
						intent.putExtra("senderUin", msg.getSenderUin());
						intent.putExtra("senderName", msg.getSenderName());
						startActivity(intent);
						break;
					}
					case 7: {
						// xxx已添加您为好友
						String msgBody = msg.getSenderName() + ":(" + msg.getSenderUin() + ")" + "已添加您为好友";
						Intent intent = new Intent(ContactListActivity.this, SystemMessage.class);
						intent.putExtra("sysMsg", msgBody);
						startActivity(intent);
						break;
					}
					default: {
						// server notices: their own text
						Intent intent = new Intent(ContactListActivity.this, SystemMessage.class);
						intent.putExtra("sysMsg", msg.getMsgBody());
						startActivity(intent);
						break;
					}
					}
				} else if (last instanceof BuddyRecord) {
					emitChatter(last);
				} else if (last instanceof QGroupInfoRecord) {
					emitChatter(last);
				} else {
					gotoQQ();
				}
			}
		});

		ImageView btn1 = (ImageView) findViewById(R.id.signBtn);
		btn1.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				UICore.hapticFeedback(v);
				if (shouldBackToHome)
					gotoHome();
				else
					gotoBrowser(null);
			}
		});

		ImageView btn2 = (ImageView) findViewById(R.id.optionBtn);
		btn2.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				UICore.hapticFeedback(v);
				openOptionsMenu();
			}
		});
		titleTab.setSwitchTabCallback(this);

		// 是否立即去聊天
		if (UICore.getInstance().isRequestChat()) {
			Intent i = new Intent(this, ChatWindowsActivity.class);
			i.putExtra("id", UICore.getInstance().getRequestUin());
			i.putExtra("type", UICore.getInstance().getRequestType());
			UICore.getInstance().setRequestChat(false);
			startActivity(i);
		}
	}

	private void initGestureEvent() {
		mGestureDetector = new GestureDetector(
				new GestureDetector.OnGestureListener() {
					public boolean onSingleTapUp(MotionEvent e) {
						return false;
					}

					public void onShowPress(MotionEvent e) {

					}

					public boolean onScroll(MotionEvent e1, MotionEvent e2,
							float distanceX, float distanceY) {
						return false;
					}

					public void onLongPress(MotionEvent e) {
					}

					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						synchronized (lock) {
							System.gc();
							lock.notify();
						}

						if (velocityY * velocityY * 5 > velocityX * velocityX) {
							return false;
						}
						if (e1.getX() - e2.getX() > 30
								&& Math.abs(velocityX) > 60) {
							flipperNext(-1);
							return true;

						} else if (e2.getX() - e1.getX() > 30
								&& Math.abs(velocityX) > 60) {
							flipperNext(1);
							return true;
						}
						return false;
					}

					public boolean onDown(MotionEvent e) {
						return false;
					}
				});
	}

	private void updateSelfFaceIcon() {
		CustomedHeadShow v = (CustomedHeadShow) findViewById(R.id.title_face);
		if (v != null) {
			int i = UICore.core().getSelfFace() / 3 + 1;
			Bitmap headById = ResProvider.getHeadById(i, true, QQ
					.getSelfUin());
			v.setFace(new BitmapDrawable(headById));
		}
	}

	private void updateFaceIcons() {
		if (mExpandAdapter == null && mGroupListAdapter == null
				&& mRecentListAdapter == null)
			return;
		if (currentListType == CHILD_QQ) {
			mExpandAdapter.notifyDataSetChanged();
		} else if (currentListType == CHILD_NAVIGATION) {
			mRecentListAdapter.notifyDataSetChanged();
		} else if (currentListType == CHILD_WEBVIEW) {
			mGroupListAdapter.notifyDataSetChanged();
		}
	}

	private void updateOnlineStatus() {
		ImageView statuicons = (ImageView) findViewById(R.id.statuicons1);
		switch (UICore.core().getSelfOnlineState()) {
		case 30:
			statuicons.setImageResource(R.drawable.status_away);
			break;
		case 40:
			statuicons.setImageResource(R.drawable.status_invisible);
			break;
		default:
			statuicons.setImageResource(R.drawable.status_online);
			break;
		}
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.clear();
		MenuInflater inflater = getMenuInflater();
		switch (currentListType) {
		case CHILD_NAVIGATION:
			inflater.inflate(R.menu.recentlist, menu);
			break;
		case CHILD_QQ:
			inflater.inflate(R.menu.friendlist, menu);
			break;
		case CHILD_WEBVIEW:
			inflater.inflate(R.menu.grouplist, menu);
			MenuItem item = menu.getItem(0);
			if (UICore.core().isBlockGroupMsg()) {
				item.setTitle("接收群消息");
				item.setIcon(R.drawable.menu_recv_gmsg);
			} else {
				item.setTitle("屏蔽群消息");
				item.setIcon(R.drawable.menu_sys_block_gmsg);
			}
			break;
		case CHILD_WEBVIEW + 1:// browser
			inflater.inflate(R.menu.webview_menu_list, menu);
			menu.findItem(R.id.menu_home).setEnabled(
					(body.getDisplayedChild() == CHILD_WEBVIEW));
			menu.findItem(R.id.menu_refresh).setEnabled(
					(body.getDisplayedChild() == CHILD_WEBVIEW));
			break;
		default:
			break;
		}

		return true;
	}

	private void resetUI() {
		// 更新在线状态
		updateOnlineStatus();
		// 更新昵称和头像
		TextView mName = (TextView) findViewById(R.id.title);
		mName.setText(UICore.core().getSelfName());
		initCustomedHeadShow();

		initSettingIcon();
	}

	private void refocus() {
		View contbtn;
		if (currentListType == CHILD_QQ) {
			listView.setVisibility(View.INVISIBLE);
			if (newSelect == null)
				return;
			contbtn = newSelect.findViewById(R.id.contextbtn);
		} else {
			expandList.setVisibility(View.INVISIBLE);
			listView.requestFocus();
			if (newListSelect == null)
				return;
			contbtn = newListSelect.findViewById(R.id.contextbtn);
		}
		if (contbtn != null) {
			contbtn.setVisibility(View.VISIBLE);
			contbtn.requestFocus();
			contbtn.setOnClickListener(moreBtnClick);
		}
	}

	public void onResume() {
		super.onResume();
		UICore.mCurActivity = UICore.ContactList_Activity;
		updateNotifiedHead();
		UICore.getInstance().setCurContext(this);
		UICore.bindHandler(fromCore);
		stopAllMarquee();
		stopAllShakedView();
		resetUI();
	}

	private void initCustomedHeadShow() {
		CustomedHeadShow v = (CustomedHeadShow) findViewById(R.id.title_face);
		if (v != null) {
			int i = UICore.core().getSelfFace() / 3 + 1;
			Bitmap headById = ResProvider.getHeadById(i, true, QQ
					.getSelfUin());
			v.setFace(new BitmapDrawable(headById));
		}
	}

	private void initSettingIcon() {
		ImageView statuicons = (ImageView) findViewById(R.id.statuicons2);
		if (UICore.core().getClientSettings(QQ.CLIENT_SETTING_VIBRATE) == QQ.SETTING_VALUE_OPEN) {
			statuicons.setImageResource(R.drawable.statue_vibrate);
		} else if (UICore.core().getClientSettings(QQ.CLIENT_SETTING_SOUND) == QQ.SETTING_VALUE_OPEN) {
			statuicons.setImageResource(R.drawable.statue_sound);
		} else {
			statuicons.setImageResource(R.drawable.statue_silence);
		}
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.system_opt:
			Intent sysOptIntent = new Intent(this, SettingManagerActivity.class);
			this.startActivity(sysOptIntent);
			break;
		case R.id.logout:
			performLogoutConfirm();
			break;
		case R.id.add_buddy:
			addFriend();
			break;
		case R.id.del_allHistory:
			confirmDeleteAllHistory();
			break;
		case R.id.refresh_list:
			UICore.core().refreshList();
			if (UICore.getInstance().mChatHeaderHandle != null) {
				UICore.getInstance().mChatHeaderHandle.closeAll();
			}
			Intent intent = new Intent(this, LoginProcessActivity.class);
			intent.putExtra("retry", true);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(intent);
			this.finish();
			break;
		case R.id.help:
			Intent helpIntent = new Intent(this, HelpActivity.class);
			this.startActivity(helpIntent);
			break;
		case R.id.switch_recv_gmsg:
			if (UICore.core().isBlockGroupMsg())
				UICore.core().setBlockGroupMsg(false);
			else
				UICore.core().setBlockGroupMsg(true);
			oldmenutype = -1;

			boolean isBlockGroupMsg = UICore.core().isBlockGroupMsg();
			// 0: 屏蔽群消息, 1: 接收群消息
			byte type;
			if (isBlockGroupMsg) {
				type = 0;
			} else {
				type = 1;
			}

			for (int i = 0; i < listView.getChildCount(); i++) {
				ImageView vFace = (ImageView) listView.getChildAt(i)
						.findViewById(R.id.headIcon);
				if (type == 1) {
					vFace.setImageResource(R.drawable.group_head);
				} else if (type == 0) {
					vFace.setImageResource(R.drawable.group_maskmsg_big);
				}
			}
			// Every group is masked, not only the rows on screen.
			for (Object rec : UICore.core().getQGroupList())
				UICore.core().setGroupMask((QGroupInfoRecord) rec, type);

			break;
		case R.id.remove_rec:
			UICore.core().clearRecentList();
			showToast(this, Toast.LENGTH_SHORT, "清除成功！");
			if (currentListType == CHILD_NAVIGATION)
				updateRecentList();
			break;
		case R.id.menu_home:
			gotoHome();
			break;
		case R.id.menu_refresh:
			webview.reload();
			break;
		default:
			break;
		}

		closeOptionsMenu();
		return true;
	}

	private void confirmDeleteAllHistory() {

		QqDialog exitDialog = new QqDialog(this,
				R.string.view_delete_history,
				0, "确认删除所有好友的聊天记录",
				getString(R.string.button_ok),
				getString(R.string.button_back));
		exitDialog.show();
		exitDialog.setOkListener(new OnClickListener() {

			public void onClick(View v) {
				UICore.hapticFeedback(v);
				UICore.core().clearUserAllHistory();
				UICore.showTipsMSG("全部好友聊天记录删除成功");
			}
		});

	}

	private void performLogoutConfirm() {
		QqDialog logoutDialog = new QqDialog(this,
				R.string.confirm_logout_title,
				2,
				getResources().getText(R.string.confirm_logout_second)
						.toString(),
				getResources().getText(R.string.yes).toString(),
				getResources().getText(R.string.no).toString());
		logoutDialog.show();
		logoutDialog.setOkListener(new OnClickListener() {

			public void onClick(View v) {
				UICore.hapticFeedback(v);
				UICore.getInstance().close();
				UICore.core().stop();
				UICore.getInstance().UIIsExitQq = true;
				ContactListActivity.this.finish();
			}
		});
	}

	private void addFriend() {
		Intent i = new Intent(this, AddFriend.class);
		this.startActivity(i);
	}

	Handler fromCore = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 更新头像 begin
			case MsgDef.SELF_FACE_UPDATE:
				updateSelfFaceIcon();
				break;
			case MsgDef.GET_INFO_RET: // own info arrived after the screen showed the uin
				resetUI();
				break;
			case MsgDef.UPDATED_CUSTOM_FACE:
				updateFaceIcons();
				break;
			// 更新头像 end
			case MsgDef.REFRESH_BUDDY_LIST:
				onTabItemChanged(currentListType);
				break;
			case MsgDef.COMMONSRV_MESSAGE_RECEIVED:
				updateNotifiedHead();
				updateCurrentView(currentListType);
				break;
			case MsgDef.NEW_MESSAGE_RECEIVED:
				updateNotifiedHead();
				break;
			case MsgDef.NEED_VALID_CODE:
				UICore.getInstance().HandleVerfydialog(msg);
				break;
			case MsgDef.GET_ADDMEMBER_RET:
				AddFriend.handlerAddResult(ContactListActivity.this, msg);
				break;
			case MsgDef.NEW_SIGNATURE:
				UICore.core().changeSelfOffInfo(
						msg.getData().getString("sign"));
				UICore.core().setSelfOffInfoLocal(
						msg.getData().getString("sign"));
				showToast(ContactListActivity.this, Toast.LENGTH_SHORT, "签名更新成功！");
				break;
			}
		}
	};

	public static Handler getHandler() {
		Handler handler = null;
		if (instance != null)
			handler = instance.fromCore;
		return handler;
	}

	@Override
	public void finish() {
		instance = null;
		super.finish();
	}

	@Override
	public void onDestroy() {
		UICore.getInstance().dismissDlg();
		super.onDestroy();
	}

	// ************************shake effect**********

	// 标记未读项的变量
	boolean showIcon = true;

	Map<Integer, Bitmap> faceCache = new HashMap<Integer, Bitmap>();

	protected void handleUserMsg() {
		ImageView v = (ImageView) findViewById(R.id.msgBtn);
		v.setEnabled(true);
		Vector<CommonBuddyRecord> mBuddysWithUnReads = UICore
				.core().getUnreadedList();
		if (mBuddysWithUnReads.size() <= 0) {
			handleNoneMsg();
		} else {
			CommonBuddyRecord rec = UICore.core()
					.firstUserHaveLastMsg();
			int faceid = rec.getFace();

			Bitmap bmp;
			if (rec instanceof QGroupInfoRecord) {
				bmp = ResProvider.getScaledGroupHead();
			} else {
				if (faceCache.containsKey(faceid)) {
					bmp = faceCache.get(faceid);
				} else {
					bmp = Bitmap
							.createScaledBitmap(ResProvider.getHeadById(
									faceid / 3 + 1, true, rec.getUin()), 30,
									30, false);
					faceCache.put(faceid, bmp);
				}
			}
			shakeItem(showIcon, (Vector<CommonBuddyRecord>) mBuddysWithUnReads
					.clone());
			if (showIcon) {
				v.setPadding(5, 5, 5, 5);
				v.setImageBitmap(bmp);
			} else {
				v.setImageResource(R.drawable.trans);
			}
		}
	}

	protected void handleSvrMsg() {

		ImageView v = (ImageView) findViewById(R.id.msgBtn);
		v.setEnabled(true);

		Vector<CommonBuddyRecord> mBuddysWithUnReads = UICore
				.core().getUnreadedList();
		shakeItem(showIcon, (Vector<CommonBuddyRecord>) mBuddysWithUnReads
				.clone());

		if (UICore.core().get10000().getUnreadMsgNum() <= 0) {
			v.setPadding(0, 0, 0, 0);
			v.setImageResource(R.drawable.trans);
			showIcon = true;
		} else {
			if (showIcon) {
				v.setImageResource(R.drawable.sysmsg);
				v.setPadding(5, 5, 5, 5);
			} else {
				v.setImageResource(R.drawable.trans);
			}

		}

	}

	protected void handleNoneMsg() {
		ImageView v = (ImageView) findViewById(R.id.msgBtn);
		v.setImageDrawable(getSkinResource().getDrawable(
				R.drawable.bottombar_2));
		v.setEnabled(body.getDisplayedChild() != CHILD_QQ);
		showIcon = true;
		stopAllShakedView();
	}

	Handler handlerRefreshIcon;

	private void updateNotifiedHead() {
		// 更新底部状态
		if (handlerRefreshIcon == null) {
			handlerRefreshIcon = new Handler() {
				public void handleMessage(Message msg) {
					showIcon = !showIcon;
					CommonBuddyRecord last = UICore.core()
							.firstUserHaveLastMsg();
					if (last != null) {
						if (last instanceof ReservedBuddyRecord) {
							handleSvrMsg();
						} else {
							handleUserMsg();
						}
					}
					if (UICore.core().getUnreadedList().size() <= 0) {
						handleNoneMsg();
					} else {
						handlerRefreshIcon.removeMessages(0);
						sendEmptyMessageDelayed(0, 500);
					}

				}
			};
		}
		handlerRefreshIcon.sendEmptyMessageDelayed(0, 500);

	}

	private Set<View> shakedView = new HashSet<View>();

	private void stopAllShakedView() {
		Iterator<View> it = shakedView.iterator();
		while (it.hasNext()) {
			View v = it.next();
			v.scrollTo(0, 0);
		}
		shakedView.clear();
	}

	private void shakeItem(boolean toleft,
			Vector<CommonBuddyRecord> buddysWithUnReads) {
		stopAllShakedView();
		int offset;
		View v;
		if (toleft) {
			offset = -1;
		} else {
			offset = 1;
		}
		if (currentListType != CHILD_QQ) {
			for (CommonBuddyRecord rec : buddysWithUnReads) {
				v = listView.findViewWithTag(rec);
				if (v != null) {
					v = v.findViewById(R.id.headIcon);
					v.scrollTo(offset, offset);
					shakedView.add(v);
				}
			}
		} else {
			for (CommonBuddyRecord rec : buddysWithUnReads) {
				v = expandList.findViewWithTag(rec);
				if (v != null) {
					v = v.findViewById(R.id.headIcon);
					v.scrollTo(offset, offset);
					shakedView.add(v);
				} else if (rec instanceof BuddyRecord) {
					v = expandList.findViewWithTag(((BuddyRecord) rec)
							.getGroupPos());
					if (v != null) {
						TextView name = (TextView) v.findViewById(R.id.name);
						TextView cntView = (TextView) v
								.findViewById(R.id.count);
						if (name == null || cntView == null)
							continue;
						name.setVisibility(toleft == true ? View.VISIBLE
								: View.INVISIBLE);
						cntView.setVisibility(toleft == true ? View.VISIBLE
								: View.INVISIBLE);
					}
				}
			}
		}
	}

	private void bindRecentListAdapter() {
		if (mRecentListAdapter == null) {
			mRecentListAdapter = new ContactListAdapter(this, listData,
					R.layout.recent_list_item, new int[] { R.id.headIcon,
							R.id.buddyStatue, R.id.name, R.id.info });
			mRecentListAdapter.contextIns = ContactListActivity.this;
		}
		listView.setAdapter(null);
		listView.removeAllViewsInLayout();
		listView.setAdapter(mRecentListAdapter);
	}

	private void bindGroupListAdapter() {
		if (mGroupListAdapter == null) {
			mGroupListAdapter = new ContactListAdapter(this, listData,
					R.layout.group_list_item, new int[] { R.id.headIcon,
							R.id.buddyStatue, R.id.name, R.id.info });
			mGroupListAdapter.contextIns = ContactListActivity.this;
		}
		listView.setAdapter(null);
		listView.removeAllViewsInLayout();
		listView.setAdapter(mGroupListAdapter);
	}

	private void updateRecentList() {
		bindRecentListAdapter();
		fetchRecentData();
		mRecentListAdapter.setShowUnreadTip(true);
		mRecentListAdapter.notifyDataSetChanged();
	}

	private void updateGroupList() {
		bindGroupListAdapter();
		fetchGroupData();
		mGroupListAdapter.setShowUnreadTip(false);
		mGroupListAdapter.notifyDataSetChanged();
	}

	private void updateBuddyList() {
		fetchBuddyData();
		int ind = 0;
		for (List<CommonBuddyRecord> recs : childData) {
			for (CommonBuddyRecord rec : recs) {
				rec.setGroupPos(ind);
			}
			ind++;
		}
		mExpandAdapter.notifyDataSetChanged();
	}

	private void updateListData() {
		listData.clear();
		synchronized (tmpGroup) {
			int groupChildSize = tmpGroup.elementAt(0).childrens.size();
			for (int j = 0; j < groupChildSize; j++)
				listData.add((CommonBuddyRecord) ((TreeNode) tmpGroup.elementAt(0).childrens
						.elementAt(j)).data);
		}
	}

	private void updateTreeData() {

		groupData.clear();
		childData.clear();
		Vector<TreeNode> groupV;
		synchronized (tmpGroup) {
			groupV = new Vector<TreeNode>(tmpGroup);
		}

		tmpFriend = UICore.core().getBuddyView();
		Vector<BuddyRecord> friendV;
		synchronized (tmpFriend) {
			friendV = new Vector<BuddyRecord>(tmpFriend);
		}
		int i;
		if (groupV.size() > 1) {
			groupV.get(1).childrens.removeAllElements();
			for (i = 0; i < friendV.size(); i++) {
				BuddyRecord rc = friendV.elementAt(i);
				int j = 0;
				for (; j < groupV.size(); j++) {
					TreeNode groupNode = groupV.elementAt(j);
					if ((((Integer) groupNode.data).intValue()) == rc
							.getGroup()) {
						groupNode.childrens.addElement(TreeNode
								.createSubNode(rc.getName(), null, rc,
										groupNode));
						break;
					}
				}
				if (j >= groupV.size())
					groupV
							.get(1).childrens
							.addElement(TreeNode
									.createSubNode(rc.getName(), null, rc,
											groupV.get(1)));
			}
		}
		int groupSize = groupV.size();
		for (i = 0; i < groupSize; i++) {
			groupData.add(groupV.elementAt(i));
			int groupChildSize = groupV.elementAt(i).childrens.size();
			List<CommonBuddyRecord> children = new ArrayList<CommonBuddyRecord>();
			for (int j = 0; j < groupChildSize; j++) {
				children.add((CommonBuddyRecord) ((TreeNode) groupV.elementAt(i).childrens
						.elementAt(j)).data);
			}
			childData.add(children);
		}
	}

	private void fetchGroupData() {
		synchronized (tmpGroup) {
			tmpGroup.removeAllElements();
			TreeNode groupNode = TreeNode.createParentNode(Local.getText(174),
					null, new Integer(NODE_QGROUP));
			tmpGroup.add(groupNode);
			refreshOtherListView(groupNode);
		}
		updateListData();
	}

	private void fetchRecentData() {
		synchronized (tmpGroup) {
			tmpGroup.removeAllElements();
			TreeNode recentNode = TreeNode.createParentNode(Local.getText(174),
					null, new Integer(NODE_RECENT));
			tmpGroup.add(recentNode);
			refreshOtherListView(recentNode);
		}
		updateListData();
	}

	private void fetchBuddyData() {
		synchronized (tmpGroup) {
			tmpGroup.removeAllElements();

			TreeNode onlineNode = TreeNode.createParentNode("在线好友",
					null, new Integer(NODE_ONLINEFRIEND));
            tmpGroup.add(onlineNode);
            refreshOtherListView(onlineNode);
			
			TreeNode friendNode = TreeNode.createParentNode(Local.getText(152),
					null, new Integer(NODE_MYFRIEND));
			tmpGroup.add(friendNode);

			refreshOtherListView(friendNode);

			TreeNode strangerNode = TreeNode.createParentNode(
					Local.getText(175), null, new Integer(NODE_STRANGER));
			tmpGroup.add(strangerNode);
			refreshOtherListView(strangerNode);

			TreeNode blackListNode = TreeNode.createParentNode(Local
					.getText(176), null, new Integer(NODE_BLACK));
			tmpGroup.add(blackListNode);
			refreshOtherListView(blackListNode);
		}
		updateTreeData();
	}

	private void refreshOtherListView(TreeNode parent) {
		Vector<CommonBuddyRecord> buddy;
		switch (((Integer) parent.data).intValue()) {
		case NODE_ONLINEFRIEND:
			buddy = UICore.core().getOnlineBuddyList();
			break;
		case NODE_BLACK:
			buddy = UICore.core().getBlackList();
			break;
		case NODE_STRANGER:
			buddy = UICore.core().getStrangerList();
			break;
		case NODE_RECENT:
			buddy = UICore.core().getRecentList();
			break;
		case NODE_QGROUP:
			buddy = UICore.core().getQGroupList();
			break;
		case NODE_MYFRIEND:
			buddy = UICore.core().getBuddyView();
			int[] groupID = UICore.core().getGroupID();
			if (groupID != null) {
				for (int i = 0; i < groupID.length; i++) {
					String groupName = UICore.core()
							.getGroupName(groupID[i]);
					// set our own group name(for example,
					// my group)
					if (groupName != null && groupName.length() > 0) {
						synchronized (tmpGroup) {
							tmpGroup.addElement(TreeNode.createParentNode(
									groupName, null, new Integer(groupID[i])));
						}
					}
				}
			}
			break;
		default:
			return;
		}
		if (buddy != null) {
			parent.childrens.removeAllElements();
			synchronized (buddy) {
				for (CommonBuddyRecord rc : buddy) {
					parent.childrens.addElement(TreeNode.createSubNode(null,
							null, rc, parent));
				}
			}
		}
	}

	private void fetchFriendList() {

		if (!UICore.getInstance().isLogined && getIntent().getStringExtra("url") == null) {
			finish();
			Intent intent = new Intent(this, LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else {
			if (!isOnChange) {
				mExpandAdapter = new FriendExpandableListAdapter(this,
						groupData, android.R.layout.simple_gallery_item,
						new int[] { android.R.id.text1 }, childData,
						R.layout.child_list_item, new int[] { R.id.headIcon,
								R.id.buddyStatue, R.id.name, R.id.info });
				nExpandAdapter = new NavigationPageListAdapter(this);
				expandList.setOnScrollListener(new OnScrollListener() {

					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						if (isMarqueeding)
							stopAllMarquee();
					}

					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
					}

				});
			}
			mExpandAdapter.contextIns = this;

			expandList.removeAllViewsInLayout();
			expandList.setAdapter(mExpandAdapter);
			expandList.setOnChildClickListener(clickByKey);

			expandList.setOnGroupExpandListener(onGroupExpand);
			navigationList.setAdapter(nExpandAdapter);
			navigationList.setOnChildClickListener(clickURL);
			navigationList.expandGroup(1);

			gotoQQ();
			updateBuddyList();

		}
	}

	protected boolean onSysBackClick() {

		if (body.getDisplayedChild() == CHILD_WEBVIEW) {
			if (webview.canGoBack())
				webview.goBack();
			else
				gotoHome();
		} else if (!UICore.getInstance().isLogined) {
			finish(); // only the browser was open, for web help before login
		} else {
			onUserLeaveHint();
			moveTaskToBack(true);
		}
		return true;
	}

	Rect outRect = new Rect();

	AnimationListener flipperListen = new AnimationListener() {

		public void onAnimationEnd(Animation animation) {
			titleTab.setFocus(currentListType);
			((IphoneTreeView) expandList).showFloatingBar(true);
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationStart(Animation animation) {
		}

	};

	private boolean isOnChange = false;

	public void onConfigurationChanged(Configuration newConfig) {

		isOnChange = true;
		ViewFlipper old = body;
		((ViewGroup) old.getParent()).removeView(old);
		initUI();
		resetUI();

		super.onConfigurationChanged(newConfig);

		replaceView(body, old);
		body = old;
		expandList = (ExpandableListView) body.findViewById(R.id.contactlist);
		navigationList = (ExpandableListView) body
				.findViewById(R.id.navigationList);
		listView = (ListView) findViewById(R.id.recentlist);
		webview = (WebView) findViewById(R.id.webview);
		if (expandList instanceof IphoneTreeView)
			((IphoneTreeView) expandList).onScroll(expandList, 0, 0, 0);
		isOnChange = false;
		switch (body.getDisplayedChild()) {
		case CHILD_NAVIGATION:
			gotoHome();
			break;
		case CHILD_QQ:
			gotoQQ();
			break;
		case CHILD_WEBVIEW:
			gotoBrowser(null);
			break;
		default:
			break;
		}
	}

	private void replaceView(View view, View old) {
		ViewGroup viewGroup = (ViewGroup) view.getParent();
		for (int i = 0; i < viewGroup.getChildCount(); i++) {
			if (viewGroup.getChildAt(i) == view) {
				viewGroup.addView(old, i);
				viewGroup.removeView(view);
				break;
			}
		}
	}

	int[] lock = {};

	int oldmenutype = -1;

	Handler hRefocus = new Handler() {
		public void handleMessage(Message msg) {
			refocus();
		}
	};

	// 处理网页打开事件的类
	private OnChildClickListener clickURL = new OnChildClickListener() {

		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {

			Node node = (Node) parent
					.getExpandableListAdapter().getChild(groupPosition,
							childPosition);

			String url = node.getAttributes().getNamedItem("url")
					.getNodeValue();
			node = node.getAttributes().getNamedItem("session");

			if (node != null && "true".equals(node.getNodeValue()))
				url = Config.generateWapUrl(url, 4, "");

			gotoBrowser(url);
			return true;
		}

	};

	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String url = intent.getStringExtra("url");
		if (url != null && !URLUtil.isNetworkUrl(url))
			url = null;
		gotoBrowser(url);

	}

	private void initBrowser() {

		if (webview != null)
			return;
		webview = (WebView) findViewById(R.id.webview);
		webview.setWebViewClient(client);
		webview.setWebChromeClient(chromeClient);
		WebSettings setting = webview.getSettings();
		setting.setBuiltInZoomControls(true);
		setting.setSupportZoom(false);
		setting.setJavaScriptEnabled(true);

		back = (ImageButton) findViewById(R.id.back);
		back.setOnClickListener(browserButtonOnClick);
		forward = (ImageButton) findViewById(R.id.forward);
		forward.setOnClickListener(browserButtonOnClick);
		refresh = (ImageButton) findViewById(R.id.refresh);
		refresh.setOnClickListener(browserButtonOnClick);
		home = (ImageButton) findViewById(R.id.home);
		home.setOnClickListener(browserButtonOnClick);
		draw = (ImageButton) findViewById(R.id.draw);
		draw.setOnClickListener(browserButtonOnClick);

		progress = (ProgressBar) findViewById(R.id.ProgressBar01);
		progress.setProgressDrawable(WidgetUtil.tileify(getSkinResource()
				.getDrawable(R.drawable.progressbar), false, null));

		board = findViewById(R.id.board);
		expandAnim = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.slide_out_left);
		expandAnim.setDuration(500);
		collapseAnim = AnimationUtils.loadAnimation(getApplicationContext(),
				android.R.anim.slide_out_right);
		collapseAnim.setDuration(500);
	}

	private Animation expandAnim;

	private Animation collapseAnim;

	private WebView webview;

	private ProgressBar progress;

	private ImageButton back;

	private ImageButton forward;

	private ImageButton refresh;

	private ImageButton home;

	private ImageButton draw;

	private View board;

	private final static String TAG_STOP = "stop";

	private final static String TAG_COLLAPSE = "collapse";

	private boolean firstLoadUrl;

	private void gotoBrowser(String url) {
		currentListType = CHILD_WEBVIEW + 1;
		shouldBackToHome = false;
		findViewById(R.id.top).setVisibility(View.GONE);
		findViewById(R.id.signBtn).setEnabled(false);
		findViewById(R.id.msgBtn).setEnabled(true);
		if (url != null) {
			webview.stopLoading();
			webview.clearHistory();
			webview.clearCache(true);
			webview.loadUrl("");

			firstLoadUrl = true;
			((TextView) findViewById(R.id.document_title)).setText(null);
			((ImageView) findViewById(R.id.document_icon))
					.setImageBitmap(null);

			webview.loadUrl(url);
		}
		webview.requestFocus();
		body.setDisplayedChild(CHILD_WEBVIEW);

	}

	private Runnable collapseBrowserBoard = new Runnable() {

		public void run() {
			if (TAG_COLLAPSE.equals(draw.getTag())) {
				draw.setTag(null);
				draw.setImageDrawable(getSkinResource()
						.getDrawable(
								R.drawable.btn_browser_draw_collapse));
			}
			collapseAnim.setAnimationListener(animListener);
			findViewById(R.id.statusbar).startAnimation(
					collapseAnim);
		}
	};

	private Animation.AnimationListener animListener = new Animation.AnimationListener() {

		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			((ViewGroup) board.getParent())
					.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
			board.setVisibility(View.GONE);
		}
	};

	private View.OnClickListener browserButtonOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			UICore.hapticFeedback(v);
			if (v == back) {
				webview.goBack();
			} else if (v == forward) {
				webview.goForward();
			} else if (v == refresh) {
				webview.reload();
			} else if (v == home) {
				gotoHome();
			} else if (v == draw) {
				draw.clearAnimation();
				if (TAG_STOP.equals(draw.getTag())) {
					webview.stopLoading();
				} else if (TAG_COLLAPSE.equals(draw.getTag())) {
					collapseBrowserBoard.run();
					ContactListActivity.getHandler().removeCallbacks(
							collapseBrowserBoard);
				} else {
					draw.setTag(TAG_COLLAPSE);
					draw.setImageDrawable(getSkinResource().getDrawable(
							R.drawable.btn_browser_draw));
					((ViewGroup) board.getParent())
							.getLayoutParams().width = LayoutParams.FILL_PARENT;
					board.setVisibility(View.VISIBLE);
					findViewById(R.id.statusbar)
							.startAnimation(expandAnim);
					ContactListActivity.getHandler().postDelayed(
							collapseBrowserBoard, 3000);
				}

			}
		}
	};

	private WebViewClient client = new WebViewClient() {
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			back.setEnabled(view.canGoBack());
			forward.setEnabled(view.canGoForward());
			progress.setVisibility(View.GONE);
			findViewById(R.id.label).setVisibility(View.GONE);
			draw.setTag(null);
			draw.setImageDrawable(getSkinResource().getDrawable(
					R.drawable.btn_browser_draw_collapse));

			if (firstLoadUrl) {
				firstLoadUrl = false;
				view.clearHistory();
				back.setEnabled(webview.canGoBack());
				forward.setEnabled(webview.canGoForward());
			}

		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			progress.setVisibility(View.VISIBLE);
			findViewById(R.id.label).setVisibility(View.VISIBLE);
			draw.setTag(TAG_STOP);
			draw.setImageDrawable(getSkinResource().getDrawable(
					R.drawable.btn_browser_stop));
		}

	};

	private WebChromeClient chromeClient = new WebChromeClient() {

		public void onProgressChanged(WebView view, int newProgress) {
			progress.setProgress(newProgress);
		}

		public void onReceivedTitle(WebView view, String title) {
			((TextView) findViewById(R.id.document_title)).setText(title);
		}

		public void onReceivedIcon(WebView view, Bitmap icon) {
			((ImageView) findViewById(R.id.document_icon))
					.setImageBitmap(icon);
		}

	};

	private boolean shouldBackToHome = true;

	private void gotoHome() {
		currentListType = CHILD_WEBVIEW + 1;
		shouldBackToHome = true;
		findViewById(R.id.signBtn).setEnabled(false);
		findViewById(R.id.msgBtn).setEnabled(true);
		findViewById(R.id.top).setVisibility(View.VISIBLE);
		titleTab.setVisibility(View.GONE);
		body.setDisplayedChild(CHILD_NAVIGATION);
	}

	private void gotoQQ() {
		currentListType = CHILD_QQ;
		findViewById(R.id.msgBtn).setEnabled(false);
        findViewById(R.id.signBtn).setEnabled(true);
        findViewById(R.id.top).setVisibility(View.VISIBLE);
		titleTab.setVisibility(View.VISIBLE);
		body.setDisplayedChild(CHILD_QQ);
	}

}
