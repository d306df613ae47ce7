/*
 * Keeps the user's contact lists, some held here and some in QQ.userData, together with buddyView,
 * which is a copy of the friend list sorted for display, and refreshes all of them from server
 * replies. Each onTimer call advances one counter per feature, but only while startTimer has
 * cleared the master pause. When an unpaused feature reaches its interval it sends a request
 * through QQ.commEngine, with this object as the listener. handleIMMsg applies each reply, moves
 * that feature's paging cursor, and then either asks for the next page or pauses the feature.
 * simpleInfoFinished turns the first phase into all later ones, and custom face images are posted
 * over httpCommunicator and come back through decode.
 */
package com.tencent.gqq2008.core.im;

import com.tencent.gqq2008.core.comm.ImListener;
import com.tencent.gqq2008.core.comm.struct.CustomFaceItem;
import com.tencent.gqq2008.core.comm.struct.FingerMEchoMsg;
import com.tencent.gqq2008.core.comm.struct.FriendFlagExEchoMsg;
import com.tencent.gqq2008.core.comm.struct.GetFriendMemEchoMsg;
import com.tencent.gqq2008.core.comm.struct.GetInfoEchoMsg;
import com.tencent.gqq2008.core.comm.struct.GetOffInfoEchoMsg;
import com.tencent.gqq2008.core.comm.struct.GetSmpInfoEchoMsg;
import com.tencent.gqq2008.core.comm.struct.ImMsg;
import com.tencent.gqq2008.core.comm.struct.MQQInfoEchoMsg;
import com.tencent.gqq2008.core.comm.struct.MQQIngInfoEchoMsg;
import com.tencent.gqq2008.core.comm.struct.QueryStat2EchoMsg;
import com.tencent.gqq2008.core.im.util.VectorUtil;
import com.tencent.q5.util.HttpCommunicator;
import com.tencent.q5.util.HttpMsg;
import com.tencent.q5.util.IProcessor;
import com.tencent.q5.util.Tools;

import java.util.Enumeration;
import java.util.Vector;

class BuddyController implements ImListener, IProcessor
{
	/**
	 * Display name of the reserved 10000 record, used both by the static initializer and when
	 * logon rebuilds server10000.
	 */
	public static final String NAME_10000 = "系统消息";
	/**
	 * This field is static but not final, because logon replaces it with a new record.
	 * createQQSpace always appends whichever instance is current as the last entry of spaceView.
	 */
	public static ReservedBuddyRecord server10000 = new ReservedBuddyRecord(
			10000L, NAME_10000);
	/**
	 * These are the capacity limits passed to VectorUtil.fifo for the bounded SMS phone, black,
	 * recent and stranger lists.
	 */
	public static final int MAX_SMS_PHONE_NUM = 20;
	public static final int MAX_BLACK_NUM = 10;
	public static final int MAX_MOBILE_STRANGER_NUM = 20;
	public static final int MAX_RECENT_NUM = 20;
	public static final int MAX_STRANGER_NUM = 20;
	/**
	 * The stranger list is filled through fifo rather than sorted insertion, so every lookup in it
	 * uses ordinalSearch and never binarySearch.
	 */
	private Vector strangerList = new Vector();
	/**
	 * Sorted insertion keeps this list in order, but a command 111 reply replaces the whole vector
	 * with the result of buildFingerMResult.
	 */
	private Vector mobileStrangeList = new Vector();
	/**
	 * Holds the same records as the friend list, ordered by defaultShowFormula. It has to be
	 * searched with that same formula, because a binary search against any other order misses
	 * entries.
	 */
	private Vector buddyView = new Vector();
	private Vector spaceView = new Vector();
	/**
	 * The master switch, checked first in onTimer. It starts true, so no feature sends anything
	 * until startTimer is called.
	 */
	private boolean isPaused = true;
	/**
	 * Every interval counts onTimer calls. A feature fires when its counter has reached the
	 * interval; the counter is then zeroed and incremented on the same call. With MEMO_INTERVAL at
	 * 5 and a fresh counter, the first send happens on the sixth call and later sends on every
	 * fifth call.
	 */
	private static final int SIMPLE_INFO_INTERVAL = 1;
	private static final int MQQ_INTERVAL = 10;
	private boolean isQueryStatePaused = true;

	private static final int MEMO_INTERVAL = 5;
	private static final int MQQIng_INTERVAL = 30;

	/*定时重新刷新状态*/
	private static final int QUERY_STATE_INTERVAL = 360;
	private static final int FLAG_INTERVAL = 5;
	private static final int OFF_INFO_INTERVAL = 1;
	private static final int FINGER_M_INTERVAL = 10;
	private static final int OTHER_FEATURE_INTERVAL = 15;
	/**
	 * Largest number of uins that refreshAllOffInfo puts into one offline-info request.
	 */
	private static final int MAX_OFF_INFO_NUM = 10;

	/**
	 * While the client is dormant, onTimer skips the query but does not zero this counter. It
	 * therefore stays at or above 360, and the query goes out on the first tick after dormancy
	 * ends.
	 */
	private int queryStateTimer = 0;
	/**
	 * Always 0 when a round starts. Later pages are keyed by the largest uin of the previous
	 * reply, not by this field.
	 */
	private long queryStateUin = 0;

	/**
	 * Holds the status replies of one query round as repeating groups of four arrays: uins,
	 * statuses, protocols, levels. updateStatusForWholeResponse reads them back four at a time, so
	 * elements may only be added in whole groups in that order.
	 */
	private Vector statusCache = new Vector();

	private boolean isSimpleInfoPaused = true;

	private int simpleInfoTimer = 0; // 触发的倍数

	/**
	 * Paging cursor for simple-info requests. Only a reply whose next position is larger, or
	 * negative, moves it, and a negative value marks the last page.
	 */
	private short simpleInfoUinPos = 0;

	private boolean isOffInfoPaused = true;

	private int offInfoTimer = 0;

	/**
	 * Index in the friend list of the first friend not yet asked for offline info in the current
	 * round.
	 */
	private int offInfoStartPos = 0;

	/**
	 * Cursors into the friend list for the MQQ and MQQIng batches. Each send advances its cursor
	 * by the batch size, and the matching timer stops once the cursor reaches the list size.
	 */
	private int mqqStartPos = 0;

	private boolean isMQQPaused = true;

	private int mqqTimer = 0;

	private boolean isMQQIngPaused = true;

	private int mqqIngStartPos = 0;

	private int mqqIngTimer = 0;

	private boolean isMemoPaused = true;

	private int memoTimer = 0;

	/**
	 * Next memo page to request. refreshAllMemo increments it on every send whether or not a reply
	 * arrives, and only clearRuntimeState puts it back to 0.
	 */
	private byte memoPageNum = 0;

	private boolean isFlagPaused = true;

	private int flagTimer = 0;

	/**
	 * Paging cursor for the multi-user flag query. Only forward-moving or negative replies update
	 * it.
	 */
	private short nextFlagPos = 0;

	private boolean isFingerMPaused = true;

	private int fingerMTimer = 0;

	private boolean isOtherFeaturePaused = true;

	private int otherFeatureTimer = 0;
  
	/**
	 * Queue of mobile strangers whose FingerM reply had no nickname. onTimer removes the entry at
	 * the front and requests its level 1 rich info.
	 */
	private Vector vMobileFriendNeedFresh = new Vector();

	private boolean isMobileFriendFreshPaused = true;

	/**
	 * Counts ticks while the queue is not empty and is never reset, so the every-sixth-tick rhythm
	 * carries on from one batch to the next.
	 */
	private int refreshMobileCnt=0;

	protected void createQQSpace()
	{
		spaceView.removeAllElements();

		if (QQ.config != null)
		{
			// One ReservedBuddyRecord is built per index, carrying the uin, description, face id
			// and position from QQ.config. Without a config only server10000 ends up in spaceView.
			int spaceNum = QQ.config.getNums(7);

			for (int i = 0; i < spaceNum; i++)
			{
				ReservedBuddyRecord spaceItem = new ReservedBuddyRecord(
						QQ.config.getUin4Space(i), QQ.config.getImgDesc(
								7, i), QQ.config.getFaceID4Space(i),
						i);

				spaceView.addElement(spaceItem);
			}
		}

		spaceView.addElement(server10000);

		// If no basicUI is set, the change notification is skipped.
		if (QQ.basicUI != null)
		{
			QQ.basicUI.qqSpaceChanged();
		}
	}

	protected void buildBuddyViewAndClearNotExistGroup(byte groupNo[])
	{
		Vector tmp = QQ.userData.getFriendList();
		boolean isBuddyGroupExisted;

		// Rebuilding happens under the buddyView lock, so other methods that synchronize on
		// buddyView never see a partly built view.
		synchronized (buddyView)
		{
			buddyView.removeAllElements();

			// A null or empty groupNo becomes {0}, which moves every friend not already in group 0
			// into it.
			if ( (groupNo == null) || (groupNo.length == 0))
			{
				groupNo = new byte[1];
			}
			for (int i = 0; i < tmp.size(); i++)
			{
				BuddyRecord buddy = (BuddyRecord) tmp.elementAt(i);
				isBuddyGroupExisted = false;

				for (int j = 0; j < groupNo.length; j++)
				{
					if (groupNo[j] == buddy.getGroup())
					{
						isBuddyGroupExisted = true;
						break;
					}
				}

				if (isBuddyGroupExisted == false)
				{
					// The per-group counts are adjusted before setGroup, while the record still
					// reports its old group. For example, with groupNo {0, 2}, a friend in group 3
					// gives counts[3]-- and counts[0]++, and the friend then moves to group 0.
					QQ.userData.getGroupUinNum()[buddy.getGroup()]--;
					QQ.userData.getGroupUinNum()[0]++;

					buddy.setGroup( (byte) 0);
				}

				// Sorted insertion keeps buddyView in defaultShowFormula order, which the
				// binarySearch calls in removeBuddyFromBuddyView and updateSingleState depend on.
				VectorUtil.appendSortedVector(buddyView, buddy,
											  defaultShowFormula);
			}
		}
		// userData is told the simple-info phase has finished only after the view exists, and then
		// the UI is asked to redraw.
		QQ.userData.simpleInfoFinished();
		QQ.basicUI.notifyBuddyViewRefreshed();
	}

	protected void buildBuddyView()
	{
		Vector tmp = QQ.userData.getFriendList();

		// Same rebuild without the group check. reQueryStateFinished calls it after a status round
		// so the view matches the records' new statuses.
		buddyView.removeAllElements();

		for (int i = 0; i < tmp.size(); i++)
		{
			BuddyRecord buddy = (BuddyRecord) tmp.elementAt(i);

			VectorUtil.appendSortedVector(buddyView, buddy,
										  defaultShowFormula);
		}

		QQ.basicUI.notifyBuddyViewRefreshed();
	}

	public void removeBuddyFromBuddyView(BuddyRecord buddy)
	{
		int index;
		synchronized (buddyView)
		{
			// The record is located with the same formula that sorted buddyView. This is why
			// updateSingleState removes a record before changing its status rather than after.
			if ( (index = VectorUtil.binarySearch(buddyView, buddy,
												  defaultShowFormula)) >= 0)
			{
				buddyView.removeElementAt(index);
			}
		}

		QQ.basicUI.notifyBuddyViewRefreshed();
	}

	protected void addBuddySeccess(long selectedUIN)
	{
		// Starts as a fresh probe record with status 10 and type 1. It is replaced by the stored
		// stranger record if one matches, so that record keeps its existing data.
		BuddyRecord buddy = new BuddyRecord(selectedUIN,
											(short) 10,
											(short) 1);
		int index;
		/* 只有不在好友列表中时才添加 */
		if ( (index = VectorUtil.ordinalSearch(QQ.userData.getFriendList(),
											   buddy)) < 0)
		{
			/* 从陌生人列表中加入 */
			if ( (index = VectorUtil.ordinalSearch(strangerList, buddy)) >= 0)
			{
				BuddyRecord strangBuddy = (BuddyRecord) strangerList.
						elementAt(index);

				buddy = strangBuddy;

				buddy.setOnlineStatus((short) 10);
				buddy.setRecordType((short) 1);

				strangerList.removeElementAt(index);
			}
			
			/* 从黑名单列表中删除 */
			if ( (index = VectorUtil.ordinalSearch(QQ.userData.getBlackList(),
												   buddy)) >=
				0)
			{
				QQ.userData.getBlackList().removeElementAt(index);
			}
						
			/* 往好友列表和好友分类窗口中加新加的好友 */
			QQ.buddyController.appendBuddyRecord(buddy);
			QQ.buddyController.appendBuddyRecordForView(buddy);
			QQ.buddyController.getDetailsForNewAddedBuddy(buddy);
		}
	}

	/**
	 * 新添加好友情况下重新获取服务器上的信息
	 *
	 * @param buddy BuddyRecord
	 */
	protected void getDetailsForNewAddedBuddy(BuddyRecord buddy)
	{
		/* 获取新添加好友的详细信息 */
		QQ.commEngine.sendGetRichInfo(buddy.getUin(), (short) 2,
									  this);

		/* 获取新添加好友的离线信息 */
		QQ.commEngine.sendGetOffInfo(new long[]
									 {
									 buddy.getUin()},
									 new long[]
									 {buddy.getSignatureSeq()}, this);
		// Subcommand 2 asks for one user's flags. handleIMMsg looks that reply up with
		// inAllBuddyList, so the flags reach the record wherever it is stored.
		QQ.commEngine.sendFriendFlagEx((byte) 2, (short) 0,
									   buddy.getUin(), this);
        // The MQQ and MQQIng batch senders are reused with one-element uin arrays. All five
        // requests in this method are answered through handleIMMsg.
        QQ.commEngine.sendGetMQQInfo(new long[]{buddy.getUin()}, this);
        QQ.commEngine.sendGetMQQIngInfo(new long[]{buddy.getUin()}, this);
	}

	public void removeFromBuddyList(BuddyRecord buddy)
	{
		int index;

		// Nothing is removed anywhere unless the record is found in the friend list. The friend
		// list is searched in its natural order; buddyView is searched separately with
		// defaultShowFormula.
		if ( (index = VectorUtil.binarySearch(QQ.userData.getFriendList(),
											  buddy)) >= 0)
		{
			QQ.userData.getFriendList().removeElementAt(index);
			removeBuddyFromBuddyView(buddy);
			QQ.groupInfoController.removeGroupBuddy(buddy);
		}
	}

	/**
	 * 从所有好友类别中删除与此buddy的 UIN相同的好友，
	 * 并将被删除的好友返回给调用者
	 *
	 * @param unexistedBuddy BuddyRecord
	 * @return BuddyRecord
	 */
	public BuddyRecord removeFromAllList(BuddyRecord unexistedBuddy)
	{
		// If the uin is in both the recent and stranger lists, the stranger record overwrites
		// result. Removals from the blacklist and SMS list never set it, so null means no recent
		// or stranger entry was found.
		BuddyRecord result = null;
		int index;

		if ( (index = VectorUtil.ordinalSearch(QQ.userData.getRecentList(),
											   unexistedBuddy)) >= 0)
		{
			result = (BuddyRecord) QQ.userData.getRecentList().elementAt(index);
			QQ.userData.getRecentList().removeElementAt(index);
			QQ.basicUI.recentListChanged();
		}

		if ( (index = VectorUtil.ordinalSearch(strangerList, unexistedBuddy)) >=
			0)
		{
			result = (BuddyRecord) strangerList.elementAt(index);
			strangerList.removeElementAt(index);
			QQ.basicUI.strangeListListChanged();
		}

		if ( (index = VectorUtil.ordinalSearch(QQ.userData.getBlackList(),
											   unexistedBuddy)) >= 0)
		{
			QQ.userData.getBlackList().removeElementAt(index);
			QQ.basicUI.blackListChanged();
		}

		if ( (index = VectorUtil.ordinalSearch(QQ.userData.getSmsPhoneFriendList(),
											   unexistedBuddy)) >= 0)
		{
			QQ.userData.getSmsPhoneFriendList().removeElementAt(index);
			QQ.smsValidateUI.smsPhoneFriendListChanged();
		}

		return result;
	}

	public boolean appendBuddyRecordForView(BuddyRecord record)
	{
		synchronized (buddyView)
		{
			// When appendSortedVector returns false, buddyView is unchanged and no redraw is
			// requested.
			if (VectorUtil.appendSortedVector(buddyView, record,
											  defaultShowFormula) == true)
			{
				QQ.basicUI.notifyBuddyViewRefreshed();
				return true;
			}
			else
			{
				return false;
			}

		}
	}

	public Vector getBuddyView()
	{
		// Falls back to the raw friend list whenever buddyView is empty, for example after logon
		// clears it. The live vector is returned, not a copy.
		return ( (buddyView == null) || (buddyView.size() == 0)) ?
				QQ.userData.getFriendList() : buddyView;
	}

	/**
	 * The one comparator shared by every sorted insert and search on buddyView. The sort order and
	 * the lookup order stay the same only because all of them use this instance.
	 */
	private static DefaultShowFormula defaultShowFormula
			= new DefaultShowFormula();

	protected static DefaultShowFormula getDefaultShownFormula()
	{
		return defaultShowFormula;
	}

	/*
	 *  返回最大UIN的下标，数组为空时返回-1
	 */
	public static int findMaxUINIndex(long[] uins)
	{
		// A null or empty array returns -1. Because the comparison is strict, ties keep the
		// earliest index: {5, 9, 9, 3} gives 1.
		if ( (uins != null) && (uins.length > 0))
		{
			long max = uins[0];

			int maxIndex = 0;

			for (int i = 0; i < uins.length; i++)
			{
				if (uins[i] > max)
				{
					max = uins[i];

					maxIndex = i;
				}
			}

			return maxIndex;
		}

		return -1;
	}

	public void appendRecentBuddy(CommonBuddyRecord rbuddy)
	{
		// The UI is notified only when fifo returns true. The list length is capped at
		// MAX_RECENT_NUM.
		if (VectorUtil.fifo(QQ.userData.getRecentList(), rbuddy, MAX_RECENT_NUM))
		{
			QQ.basicUI.recentListChanged();
		}
	}

	public boolean appendBlackBuddy(BuddyRecord bbuddy)
	{
		boolean rValue;

		// The record is given status 20 and type 4 only when fifo accepts it, and before the UI is
		// told, so the black list shows it in that state.
		if (VectorUtil.fifo(QQ.userData.getBlackList(), bbuddy, MAX_BLACK_NUM))
		{
			bbuddy.setOnlineStatus((short) 20);
			bbuddy.setRecordType((short) 4);

			QQ.basicUI.blackListChanged();

			rValue = true;
		}
		else
		{
			rValue = false;
		}

		return rValue;
	}

	public boolean appendBuddyRecord(BuddyRecord record)
	{
		boolean rValue;

		// The friend list keeps its natural sorted order, which inBuddyList's binarySearch relies
		// on. Group info learns about the buddy only when the insert succeeds.
		if (VectorUtil.appendSortedVector(QQ.userData.getFriendList(),
										  record) == true)
		{
			/* 往群信息列表中添加信息 */
			QQ.groupInfoController.groupBuddyAdded(record);

			rValue = true;
		}
		else
		{
			rValue = false;
		}

		return rValue;
	}

	public boolean appendStrangerRecord(BuddyRecord stranger)
	{
		boolean rValue;

		// An accepted stranger is given status 10 and type 2 before the UI is notified. A rejected
		// one is left unchanged.
		if (VectorUtil.fifo(strangerList, stranger, MAX_STRANGER_NUM))
		{
			stranger.setOnlineStatus((short) 10);
			stranger.setRecordType((short) 2);

			QQ.basicUI.strangeListListChanged();

			rValue = true;
		}
		else
		{
			rValue = false;
		}

		return rValue;
	}

	public boolean appendMobileStrangeListRecord(BuddyRecord buddy)
	{
		boolean rValue;

		if (VectorUtil.appendSortedVector(mobileStrangeList, buddy) == true)
		{
			QQ.basicUI.mobileStrangeListChanged();

			rValue = true;
		}
		else
		{
			rValue = false;
		}

		return rValue;
	}

	public void appendSmsPhoneBuddy(CommonBuddyRecord rbuddy)
	{
		if (VectorUtil.fifo(QQ.userData.getSmsPhoneFriendList(), rbuddy,
							MAX_SMS_PHONE_NUM))
		{
			QQ.smsValidateUI.smsPhoneFriendListChanged();
		}
	}

	public ReservedBuddyRecord inSpaceList(long uin)
	{
		ReservedBuddyRecord buddy = null;

		// A linear scan that returns the first entry with the uin, or null if there is none.
		for (int i = 0; i < spaceView.size(); i++)
		{
			if ( ( (ReservedBuddyRecord) spaceView.elementAt(i)).
				getUin() == uin)
			{
				buddy = (ReservedBuddyRecord) spaceView.elementAt(i);
				break;
			}
		}

		return buddy;
	}

	public BuddyRecord inBuddyList(long uin)
	{
		BuddyRecord record;

		// Numbers rejected by QQ.isValidQQNum return null without any search. Otherwise a probe
		// record holding only the uin is binary-searched in the friend list.
		if (QQ.isValidQQNum(uin) == false)
		{
			record = null;
		}
		else
		{
			int index = VectorUtil.binarySearch(QQ.userData.getFriendList(),
												new BuddyRecord(uin));

			record = (index >= 0) ? (BuddyRecord) QQ.userData.getFriendList().
					 elementAt(index) : null;
		}

		return record;
	}

	public BuddyRecord inAllBuddyList(long uin)
	{
		BuddyRecord record;

		if (QQ.isValidQQNum(uin) == false)
		{
			record = null;
		}
		else
		{
			// Lists are searched in this order: friends (binary search), then strangers, then
			// mobile strangers (both ordinal). The first hit is returned, and the blacklist,
			// recent list and SMS list are never consulted.
			int index = VectorUtil.binarySearch(QQ.userData.getFriendList(),
												new BuddyRecord(uin));

			if (index >= 0)
			{
				record = (BuddyRecord) QQ.userData.getFriendList().elementAt(
						index);
			}
			else
			{
				index = VectorUtil.ordinalSearch(strangerList,
												 new BuddyRecord(uin));

				if (index >= 0)
				{
					record = (BuddyRecord) strangerList.elementAt(index);
				}
				else
				{
					index = VectorUtil.ordinalSearch(mobileStrangeList,
							new BuddyRecord(uin));

					record = (index >= 0) ? (BuddyRecord) mobileStrangeList.
							 elementAt(index) : null;
				}

			}
		}

		return record;
	}

	public void setOffLine()
	{
		BuddyRecord buddy;
		Enumeration enu = QQ.userData.getFriendList().elements();

		while (enu.hasMoreElements())
		{
			buddy = (BuddyRecord) enu.nextElement();
			// Friends and strangers are marked in place with status 20 and MQQIng status 0. Other
			// lists are not touched, and afterwards only a redraw is requested.
			buddy.setOnlineStatus((short) 20);
			buddy.setMQQIngStatus((byte) 0);
		}

		enu = strangerList.elements();

		while (enu.hasMoreElements())
		{
			buddy = (BuddyRecord) enu.nextElement();
			buddy.setOnlineStatus((short) 20);
			buddy.setMQQIngStatus((byte) 0);
		}

		QQ.basicUI.notifyBuddyViewRefreshed();
	}

	/**
	 * 使下一次定时器触发时立刻开始查询好友状态
	 */
	public void startQueryStatQuick()
	{
		// Setting the counter to the threshold makes the next onTimer tick, while this feature is
		// unpaused and the client is not dormant, start a new status round.
		queryStateTimer = QUERY_STATE_INTERVAL;

	}
	
	/**
	 * 从头开始MQQIng查询
	 */
	public void startMQQIngStartQuick()
    {
        // Resetting the cursor to 0 makes the next MQQIng round cover the whole friend list again.
        mqqIngStartPos = 0;
        startMQQIngTimer();

    }

	public BuddyRecord inSmsPhoneList(long uin, String phoneNumber)
	{
		BuddyRecord tempBuddy;

		// The probe record is built from the uin and phone number. Its last argument is 100 for a
		// positive uin and 101 otherwise, and the SMS phone list is searched with it.
		if (uin > 0)
		{
			tempBuddy = new BuddyRecord(uin, "", phoneNumber, (short) 9,
										100);
		}
		else
		{
			tempBuddy = new BuddyRecord(uin, "", phoneNumber, (short) 9,
										101);
		}

		BuddyRecord record;
		int index;

		if ( (index = VectorUtil.ordinalSearch(QQ.userData.getSmsPhoneFriendList(),
											   tempBuddy)) >= 0)
		{
			record = (BuddyRecord) QQ.userData.getSmsPhoneFriendList().elementAt(
					index);
		}
		else
		{
			// If the first search misses, a null, empty or whitespace-only phone number returns
			// null.
			record = ( (phoneNumber == null) ||
					  (phoneNumber.length() == 0) ||
					  (phoneNumber.trim().length() == 0)) ? null :
					  ( ( (index = VectorUtil.ordinalSearch(QQ.userData.getSmsPhoneFriendList(),
					tempBuddy)) >= 0) ? (BuddyRecord) QQ.userData.getSmsPhoneFriendList().
									 elementAt(index) : null);
		}

		return record;
	}

	/** handle functions */
	protected boolean updateUserOffInfo(long[] uinBody, long seq[],
										String[] offlineStatus)
	{
		// The three arrays must have equal lengths, or nothing is applied and false is returned.
		// Uins not found by inAllBuddyList are skipped, and each seq is narrowed from long to int
		// before it is stored.
		if (uinBody.length != seq.length)
		{
			return false;
		}

		if (uinBody.length != offlineStatus.length)
		{
			return false;
		}

		for (int i = 0; i < uinBody.length; i++)
		{
			BuddyRecord buddy = inAllBuddyList(uinBody[i]);

			if (buddy != null)
			{
				buddy.setSignature(offlineStatus[i]);
				buddy.setSignatureSeq( (int) seq[i]);
			}
		}

		return true;
	}

	protected BuddyRecord updateUserInfo(long uinBody, String nick, short face)
	{
		BuddyRecord buddy = inAllBuddyList(uinBody);

		if (buddy != null)
		{
			// A negative face keeps the stored face, but the nickname is always overwritten.
			if (face >= 0)
			{
				buddy.setFace(face);
			}

			buddy.setNickname(nick);
		}
		else
		{
			// A uin not found in any list gets a new record built from the reply. It is returned
			// but not added to any list.
			buddy = new BuddyRecord(uinBody, face, nick);
		}

		return buddy;
	}

	protected void updateStatusForAResponse(long[] uinBody, short[] status,
											short[] protocols, long[] uinLevel)
	{
		// Null arrays, uin and status arrays of different lengths, or an empty batch are ignored.
		// protocols and uinLevel are optional; when present they are indexed alongside the uins.
		// Only friends are updated, and buddyView is not re-sorted here.
		if ( (uinBody == null) || (status == null) ||
			( (uinBody.length != status.length)) ||
			(uinBody.length == 0))
		{
			return;
		}

		for (int i = 0; i < uinBody.length; i++)
		{
			BuddyRecord buddy = inBuddyList(uinBody[i]);

			if (buddy != null)
			{
				if (buddy.getOnlineStatus() != status[i])
				{
					buddy.setOnlineStatus(status[i]);
				}

				if (protocols != null)
				{
					buddy.setProtocol(protocols[i]);
				}

				if (uinLevel != null)
				{
					buddy.setUinLevel(uinLevel[i]);
				}
			}
		}
	}

	private void updateStatusForWholeResponse()
	{
		// Reads the cache in the order handleIMMsg added it. Two replies leave 8 elements, so the
		// loop runs at pos 0 and pos 4, and the cache is then emptied for the next round.
		int pos = 0;

		while (pos < statusCache.size())
		{
			long[] uinBody = (long[]) statusCache.elementAt(pos++);
			short[] status = (short[]) statusCache.elementAt(pos++);
			short[] protocols = (short[]) statusCache.elementAt(pos++);
			long[] uinLevel = (long[]) statusCache.elementAt(pos++);

			updateStatusForAResponse(uinBody, status, protocols, uinLevel);
		}

		statusCache.removeAllElements();
	}

	private void reQueryStateFinished()
	{
		// Statuses are reset to 20 first, so anyone missing from every reply of the round keeps
		// that value. The cached replies are then applied, and the view is rebuilt in the new
		// order.
		clearAllStatus();
		updateStatusForWholeResponse();

		/* 刷新好友分类窗口 */
		buildBuddyView();
	}

	/**
	 * 修改单个用户的状态
	 * @param uinBody long
	 * @param status short
	 * @return BuddyRecord
	 */
	public BuddyRecord updateSingleState(long uinBody, short status)
	{
		BuddyRecord buddy = inBuddyList(uinBody);

		// Returns null for anyone who is not a friend, leaving strangers and the view untouched.
		if (buddy == null)
		{
			return null;
		}
		
		// The order of steps matters here. The record leaves buddyView while it still has its old
		// status, the group controller is handed that old status, and only then is the new status
		// set and the record reinserted into its new sorted place.
		if (buddy.getOnlineStatus() != status)
		{
			/* 从好友分类视图中删除该好友 */
			if (buddyView != null)
			{
				synchronized (buddyView)
				{
					int index;

					if ( (index = VectorUtil.binarySearch(buddyView, buddy,
							defaultShowFormula)) >= 0)
					{
						buddyView.removeElementAt(index);
					}
				}
			}

			/* 修改群信息列表中的该好友的信息 */
			QQ.groupInfoController.groupBuddyStateChanged(buddy.
					getOnlineStatus(), buddy);

			buddy.setOnlineStatus(status);

			/* 按新状态重新加入好友分类视图 */
			if (buddyView != null)
			{
				this.appendBuddyRecordForView(buddy);
			}
		}

		return buddy;
	}

	private void refreshSimpleInfo()
	{
		// Requests the page at simpleInfoUinPos. The reply moves the cursor forward and requests
		// further pages directly.
		QQ.commEngine.sendGetSimpleInfo(simpleInfoUinPos, this);
	}

	private void queryStateFirstTime()
	{
		queryStateUin = 0;

		// Every round starts at uin 0 with subcommand 2. Follow-up pages use the same subcommand
		// with the largest uin of the previous reply.
		final byte subCmd = 2;

		QQ.commEngine.sendQueryStat2(subCmd, queryStateUin, this);
	}

	private void refreshAllMemo()
	{
		// The page number advances when the request is sent, not when the reply arrives. Each
		// firing therefore asks for the next page until a reply with cEnd 1 pauses the timer.
		QQ.commEngine.sendGetFriendMemo(memoPageNum, this);
		memoPageNum++;
	}

	private void refreshFriendFlag()
	{
		// Subcommand 1 is the multi-user form. Only a reply moves nextFlagPos, so if a reply never
		// arrives, the next firing asks for the same page again.
		final byte subCmd = 1;
		final int startUin = 0;

		QQ.commEngine.sendFriendFlagEx(subCmd, nextFlagPos, startUin, this);
	}

	private void getFingerMList()
	{
		final byte age = 0;
		final byte gender = 0;
		final byte area = 0;

		// Gender, age and area are all passed as 0, and the leading argument is 20. The reply
		// replaces mobileStrangeList.
		QQ.commEngine.sendFingerM((byte) 20, gender,
								 age, area, this);
	}

	private void refreshAllOffInfo()
	{
		Vector tmp = QQ.userData.getFriendList();

		// When the cursor reaches the friend-list size, the timer stops and friendOffInfoFinished
		// is called. This is the only place in the class that calls it.
		if ( (tmp == null) || (tmp.size() <= offInfoStartPos))
		{
			stopOffInfoTimer();
			QQ.userData.friendOffInfoFinished(); //写离线记录操作

			return;
		}

		// The batch size is the smaller of the remaining count and MAX_OFF_INFO_NUM. For example,
		// 23 friends with the cursor at 20 gives 3 uins and moves the cursor to 23, so the next
		// call finishes the round.
		int offInfoNum = tmp.size() - offInfoStartPos;

		if (offInfoNum >= MAX_OFF_INFO_NUM)
		{
			offInfoNum = MAX_OFF_INFO_NUM;
		}

		long[] uinBody = new long[offInfoNum];
		long[] uinSeq = new long[offInfoNum];

		for (int i = 0; i < uinBody.length; i++)
		{
			BuddyRecord buddy = (BuddyRecord) tmp.elementAt(offInfoStartPos + i);

			uinBody[i] = buddy.getUin();
			uinSeq[i] = buddy.getSignatureSeq();
		}

		// The cursor advances before the send, so each friend is requested once per round even if
		// its reply is lost.
		offInfoStartPos += uinBody.length;
		QQ.commEngine.sendGetOffInfo(uinBody, uinSeq, this);
	}

	public void refreshMQQInfo()
	{
		Vector tmp = QQ.userData.getFriendList();

		if ( (tmp == null) || (tmp.size() <= mqqStartPos))
		{
			stopMQQTimer();
			return;
		}
		// Batches hold at most 30 uins. With 75 friends the batches start at 0, 30 and 60 (the
		// last holds 15), and the fourth firing stops the timer.
		int mqqNum = Math.min(30, tmp.size() - mqqStartPos);

		long[] uinBody = new long[mqqNum];

		for (int i = 0; i < uinBody.length; i++)
		{
			BuddyRecord buddy = (BuddyRecord) tmp.elementAt(mqqStartPos + i);

			uinBody[i] = buddy.getUin();
		}

		mqqStartPos += uinBody.length;
		QQ.commEngine.sendGetMQQInfo(uinBody, this);

	}

    public void refreshMQQIngInfo()
    {
        Vector tmp = QQ.userData.getFriendList();

        if ( (tmp == null) || (tmp.size() <= mqqIngStartPos))
        {
            stopMQQIngTimer();

            return;
        }
        // Uses the same paging scheme with batches of up to 100 uins.
        int mqqNum = Math.min(100, tmp.size() - mqqIngStartPos);

        long[] uinBody = new long[mqqNum];

        for (int i = 0; i < uinBody.length; i++)
        {
            BuddyRecord buddy = (BuddyRecord) tmp.elementAt(mqqIngStartPos + i);

            uinBody[i] = buddy.getUin();
        }

        mqqIngStartPos += uinBody.length;
        QQ.commEngine.sendGetMQQIngInfo(uinBody, this);

    }

	private void updateSimpleInfo(short num, long[] uinBody,
								  long uinLevel[], String[] nick, short[] face)
	{
		// The whole reply is dropped unless num is nonzero and every array is non-null with
		// exactly num entries.
		if ( (num == 0) ||
			( (uinBody == null) || (uinLevel == null) || (nick == null) ||
			 (face == null)) ||
			( (num != uinBody.length) || (num != uinLevel.length) ||
			 (num != nick.length) ||
			 (num != face.length)))
		{
			return;
		}

		BuddyRecord buddy;

		for (int i = 0; i < num; i++)
		{
			buddy = inBuddyList(uinBody[i]);

			if (buddy != null)
			{
				buddy.setFace(face[i]);
				buddy.setNickname(nick[i]);
				buddy.setUinLevel(uinLevel[i]);
			}
			// The same values also refresh a matching SMS phone entry. With an empty phone number
			// only the first probe search can find one.
			buddy = inSmsPhoneList(uinBody[i], "");

			/* 已经存在，则刷新用户的信息 */
			if (buddy != null)
			{
				buddy.setFace(face[i]);
				buddy.setNickname(nick[i]);
				buddy.setUinLevel(uinLevel[i]);
			}
		}

		QQ.basicUI.notifyBuddyViewRefreshed();
	}

	private void updateBuddyFlag(long[] uinBody, byte[][] flag,
								 boolean isClientAbility)
	{
		// The flag reply is ignored unless both arrays are non-null, non-empty and of equal
		// length. isClientAbility chooses the field that receives each flag row; this class always
		// passes false, so replies set uinFlagEx.
		if ( (uinBody == null) || (flag == null) ||
			( (uinBody.length != flag.length)) ||
			(uinBody.length == 0))
		{
			return;
		}

		for (int i = 0; i < uinBody.length; i++)
		{
			BuddyRecord buddy = inBuddyList(uinBody[i]);

			if (buddy != null)
			{
				if (isClientAbility)
				{
					buddy.setClientAbility(flag[i]);
				}
				else
				{
					buddy.setUinFlagEx(flag[i]);
				}
			}
		}
	}

	public boolean updateBuddyMemo(long[] uinBody, String[] realName)
	{
		// Returns false and applies nothing if the arrays are null, empty or of different lengths.
		// Otherwise each realName becomes the alter name of the matching friend and of any
		// matching SMS entry.
		if ( (uinBody == null) || (realName == null) ||
			( (uinBody.length != realName.length)) ||
			(uinBody.length == 0))
		{
			return false;
		}

		BuddyRecord buddy;

		for (int i = 0; i < uinBody.length; i++)
		{
			buddy = inBuddyList(uinBody[i]);

			if (buddy != null)
			{
				buddy.setAlterName(realName[i]);
			}
			buddy = inSmsPhoneList(uinBody[i], "");

			/* 已经存在，则刷新用户的信息 */
			if (buddy != null)
			{
				buddy.setAlterName(realName[i]);
			}
		}

		return true;
	}

	public BuddyController()
	{
	}

	public void logon()
	{
		// Clears the per-session lists and builds a new server10000, so records from an earlier
		// session do not carry over. Timers and cursors are not touched here; clearRuntimeState
		// resets those.
		strangerList.removeAllElements();
		mobileStrangeList.removeAllElements();

		synchronized (buddyView)
		{
			buddyView.removeAllElements();
		}

		/* 系统消息, 我的QQ空间 */
		spaceView.removeAllElements();

		/* 全局变量初始化 */
		server10000 = new ReservedBuddyRecord(10000L,
											  NAME_10000);

	}

	public void onTimer()
	{
		if (isPaused == true)
		{
			return;
		}

		// Features are checked in a fixed order on each tick, and a paused feature's counter does
		// not advance.
		if (isSimpleInfoPaused == false)
		{
			if (simpleInfoTimer >= SIMPLE_INFO_INTERVAL)
			{
				simpleInfoTimer = 0;

				refreshSimpleInfo();
				// Simple info fires once and then pauses itself. Later pages are requested from
				// the reply handler.
				stopSimpleInfoTimer();
			}

			simpleInfoTimer++;
		}

		if (isMemoPaused == false)
		{
			if (memoTimer >= MEMO_INTERVAL)
			{
				memoTimer = 0;

				refreshAllMemo();
			}

			memoTimer++;
		}

		if (isFlagPaused == false)
		{
			if (flagTimer >= FLAG_INTERVAL)
			{
				flagTimer = 0;

				refreshFriendFlag();
			}

			flagTimer++;
		}

		if (isOffInfoPaused == false)
		{
			if (offInfoTimer >= OFF_INFO_INTERVAL)
			{
				offInfoTimer = 0;

				refreshAllOffInfo();
			}

			offInfoTimer++;
		}

		if (isQueryStatePaused == false)
		{
			if (queryStateTimer >= QUERY_STATE_INTERVAL)
			{
				// During dormancy the round is skipped and the counter keeps growing, so the query
				// fires on the first tick after dormancy ends.
				if (!QQ.globalSettings.isDormancied())
				{
					queryStateTimer = 0;
					// The cache is emptied so that groups left from an unfinished round are not
					// mixed into the new one.
					statusCache.removeAllElements();
					queryStateFirstTime();
				}
			}

			queryStateTimer++;
		}

		if (isFingerMPaused == false)
		{
			if (fingerMTimer >= FINGER_M_INTERVAL)
			{
				fingerMTimer = 0;

				getFingerMList();
			}

			fingerMTimer++;
		}

        // This feature has no interval counter. While the queue has entries, it sends one
        // rich-info request on every sixth tick, taking the entry at the front.
        if (isMobileFriendFreshPaused == false)
        {
          int cnt = vMobileFriendNeedFresh.size();
          if (cnt > 0)
          {
            refreshMobileCnt++;
            if (refreshMobileCnt % 6 == 0) //每6次触发刷新一个
            {
              BuddyRecord curMobileBuddy = (BuddyRecord)vMobileFriendNeedFresh.elementAt(0);
              vMobileFriendNeedFresh.removeElementAt(0);
              QQ.commEngine.sendGetRichInfo(curMobileBuddy.getUin(),
                                            (short) 1, this);
            }
          }
        }

		if (isMQQPaused == false)
		{
			if (mqqTimer >= MQQ_INTERVAL)
			{
				mqqTimer = 0;

				refreshMQQInfo();
			}

			mqqTimer++;
		}

		if (isMQQIngPaused == false)
		{
			if (mqqIngTimer >= MQQIng_INTERVAL)
			{
				mqqIngTimer = 0;
				refreshMQQIngInfo();
			}
			mqqIngTimer++;
		}

		if (isOtherFeaturePaused == false)
		{
			if (otherFeatureTimer >= OTHER_FEATURE_INTERVAL)
			{
				otherFeatureTimer = 0;

				//查询是否有邮件
				sendNewFunc();

				// Fires once each time it is enabled: after the mail query it stays paused until
				// startOtherFeature runs again.
				stopOtherFeature();
			}
			otherFeatureTimer++;
		}
	}

	private void sendNewFunc()
	{
		// Replies to this mail query go to QQ.msgController, not to this class.
		QQ.commEngine.sendMail(QQ.SUB_CMD_MAIL_NUM, QQ.msgController);
	}

	public void startTimer()
	{
		isPaused = false;
	}

	public void stopTimer()
	{
		isPaused = true;
	}

	private void clearAllStatus()
	{
		// Sets status 20 on strangers, the blacklist and friends. Mobile strangers and the recent
		// and SMS lists keep their statuses.
		int i = 0;

		for (i = 0; i < strangerList.size(); i++)
		{
			( (BuddyRecord) strangerList.elementAt(i)).setOnlineStatus(
					(short) 20);
		}

		Vector tmp = QQ.userData.getBlackList();

		for (i = 0; i < tmp.size(); i++)
		{
			( (BuddyRecord) tmp.elementAt(i)).setOnlineStatus((short) 20);
		}

		tmp = QQ.userData.getFriendList();

		for (i = 0; i < tmp.size(); i++)
		{
			( (BuddyRecord) tmp.elementAt(i)).setOnlineStatus((short) 20);
		}
	}

	public void simpleInfoFinished()
	{
		// This only flips pause flags and notifies userData. Nothing is sent until the next
		// onTimer tick, so the order of these calls does not change what goes out.
		stopSimpleInfoTimer();
		startGetMemoTimer();
		startOffInfoTimer();
		startFriendFlagTimer();
		startQueryStateTimer();

		startFingerMTimer();
		startMQQTimer();
		startMQQIngTimer();
		startOtherFeature();

		QQ.userData.simpleInfoFinished();

	}

	private void startQueryStateTimer()
	{
		// Start methods only clear the pause flag. The stop methods also zero the counter, so a
		// feature that is restarted waits its full interval.
		isQueryStatePaused = false;
	}

	private void stopQueryStateTimer()
	{
		isQueryStatePaused = true;
		queryStateTimer = 0;
	}

	private void startGetMemoTimer()
	{
		isMemoPaused = false;
	}

	private void stopGetMemoTimer()
	{
		isMemoPaused = true;
		memoTimer = 0;
	}

	private void startFingerMTimer()
	{
		isFingerMPaused = false;
	}

	private void stopFingerMTimer()
	{
		isFingerMPaused = true;
		fingerMTimer = 0;
	}

	private void startFriendFlagTimer()
	{
		isFlagPaused = false;
	}

	private void stopFriendFlagTimer()
	{
		isFlagPaused = true;
		flagTimer = 0;
	}

	public void startSimpleInfoTimer()
	{
		isSimpleInfoPaused = false;
	}

	private void stopSimpleInfoTimer()
	{
		isSimpleInfoPaused = true;
		simpleInfoTimer = 0;
	}

	private void startOffInfoTimer()
	{
		isOffInfoPaused = false;
	}

	private void stopOffInfoTimer()
	{
		isOffInfoPaused = true;
		offInfoTimer = 0;
	}

	private void startMQQTimer()
	{
		isMQQPaused = false;
	}

	private void stopMQQTimer()
	{
		isMQQPaused = true;
		mqqTimer = 0;
	}

    private void startMQQIngTimer()
    {
        isMQQIngPaused = false;
    }
    
    private void stopMQQIngTimer()
    {
        isMQQIngPaused = true;
        mqqIngTimer = 0;
    }

	private void startOtherFeature()
	{
		isOtherFeaturePaused = false;
	}

	private void stopOtherFeature()
	{
		isOtherFeaturePaused = true;
		otherFeatureTimer = 0;
	}

	protected void clearRuntimeState()
	{
		// Zeroes every paging cursor and pauses the master switch and most features. The FingerM
		// and mobile-refresh flags are left as they are, but with isPaused set, onTimer runs
		// nothing until startTimer is called.
		offInfoStartPos = 0;

		simpleInfoUinPos = 0;
		memoPageNum = 0;

		queryStateUin = 0;

		nextFlagPos = 0;

		mqqStartPos = 0;
		mqqIngStartPos = 0;

		stopTimer();
		stopOffInfoTimer();
		stopQueryStateTimer();
		stopGetMemoTimer();
		stopSimpleInfoTimer();
		stopFriendFlagTimer();
		stopMQQTimer();
		stopMQQIngTimer();
		stopOtherFeature();
	}

	public Vector getMobileStrangeList()
	{
		// These getters return the live vectors, so callers see, and can change, the controller's
		// lists.
		return mobileStrangeList;
	}

	public Vector getQQSpaceView()
	{
		return spaceView;
	}

	public Vector getStrangerList()
	{
		return strangerList;
	}

	/** interface functions */
	public void handleIMError(int errCode, String err)
	{ // nothing
	}

	public void handleIMMsg(ImMsg msg)
	{
  	  // Reply code 1 is passed to QQError for every command. Otherwise the message is dispatched
  	  // by command number, and most branches handle only reply code 0.
  	  if (msg.getReplyCode() == 1)
	  {
		QQError.onRespError(msg.getCmd(), msg.strError);
	  }
	  else
	  {
		switch (msg.getCmd())
		{
		  case 105: // 获取简单信息
			switch (msg.getReplyCode())
			{
			  case 0:
				GetSmpInfoEchoMsg getSmpInfoEchoMsg = (GetSmpInfoEchoMsg) msg;

				// A page is accepted only if its next position moves forward or is negative, so a
				// repeated reply is dropped. For example, with the cursor at 0, a reply with next
				// 40 is applied and page 40 is requested, but a later reply that again says 40
				// fails 40 > 40 and is ignored.
				if ( (getSmpInfoEchoMsg.wNextFriendPos < 0) ||
					(getSmpInfoEchoMsg.wNextFriendPos > simpleInfoUinPos))
				{
					simpleInfoUinPos = getSmpInfoEchoMsg.wNextFriendPos;

					updateSimpleInfo(getSmpInfoEchoMsg.wNum,
									 getSmpInfoEchoMsg.dwUinBody,
									 getSmpInfoEchoMsg.dwUinLevel,
									 getSmpInfoEchoMsg.sNick,
									 getSmpInfoEchoMsg.wFace);

					if (simpleInfoUinPos <= -1)
					{
						simpleInfoFinished();
					}
					else
					{
						QQ.commEngine.sendGetSimpleInfo(simpleInfoUinPos, this);
						stopSimpleInfoTimer();
					}
				}
				break;
			}

			break;
		  case 90: // 获取详细信息
			  switch (msg.getReplyCode())
			  {
				case 0:
				  GetInfoEchoMsg infoMsg = (GetInfoEchoMsg) msg;
				  // Level 2 replies update the record found by uin. Level 1 replies are applied
				  // only while the mobile-refresh feature is running.
				  if (infoMsg.wLevel == 2)
				  {
					 updateUserInfo(infoMsg.dwUinBody, infoMsg.sNick,
									infoMsg.wFace);
				  }
				  if (infoMsg.wLevel == 1)
				  {
					   if (isMobileFriendFreshPaused == false)
					   {

                        if (mobileStrangeList != null)
                          {
                            // Only the first mobile stranger with the uin is updated. The change
                            // is announced even if none matched, and the feature stops once the
                            // queue is empty.
                            for (int j = 0; j < mobileStrangeList.size(); j++)
                             {
                              BuddyRecord mobileAready = (BuddyRecord) mobileStrangeList.elementAt(j);
                              if (infoMsg.dwUinBody == mobileAready.getUin())
                                  {
                                   mobileAready.setNickname(infoMsg.sNick);
                                   mobileAready.setFace(infoMsg.wFace);

                                   break;
                                  }
                              }
                           }
                          QQ.basicUI.mobileStrangeListChanged();
                        if (vMobileFriendNeedFresh.size() == 0)
                        {
                          stopMobileRefresh();
                        }
					   }

				  }
				  break;
			  }

			break;

		  case 106: // 获取离线信息
			switch (msg.getReplyCode())
			{
			  case 0:
				GetOffInfoEchoMsg offInfoMsg = (GetOffInfoEchoMsg) msg;
				switch (offInfoMsg.cSubCmd)
				{
				  case 3:
					// The batch is applied and the next batch is requested at once, then the timer
					// is paused. The chain is therefore driven by replies, and refreshAllOffInfo
					// ends it when the list runs out.
					updateUserOffInfo(offInfoMsg.dwUinBody, offInfoMsg.dwSeq,
									  offInfoMsg.sOfflineStatus);
					refreshAllOffInfo();
					stopOffInfoTimer();
					break;
				}

				break;
			}

			break;

		  case 107: // 获取好友备注

			switch (msg.getReplyCode())
			{
			  case 0:
				GetFriendMemEchoMsg getFriendMemEchoMsg = (
						GetFriendMemEchoMsg) msg;

				switch (getFriendMemEchoMsg.cSubProtocol)
				{
				  case 0:

					updateBuddyMemo(getFriendMemEchoMsg.dwQQuin,
									getFriendMemEchoMsg.sRealName);

					// A reply with cEnd equal to 1 ends the memo phase; with any other value the
					// timer keeps asking for the next page.
					if (getFriendMemEchoMsg.cEnd == 1)
					{
						QQ.userData.friendMemoFinished();
						stopGetMemoTimer();
					}

					break;
				}

				break;
			}

			break;

		  case 113: // 查询好友状态
			switch (msg.getReplyCode())
			{
			  case 0:
				QueryStat2EchoMsg queryStat2EchoMsg = (QueryStat2EchoMsg) msg;

				// Each reply adds exactly one group of four arrays, matching the order that
				// updateStatusForWholeResponse reads.
				statusCache.addElement(queryStat2EchoMsg.dwQQUin);
				statusCache.addElement(queryStat2EchoMsg.wStatus);
				statusCache.addElement(queryStat2EchoMsg.wProtocol);
				statusCache.addElement(queryStat2EchoMsg.dwUinLevel);

				// When cKeep is 0, the next query starts at the largest uin of this reply and the
				// method returns; for uins {300, 120, 450} that is 450. Any other value applies
				// the whole cached round.
				if (queryStat2EchoMsg.cKeep == 0)
				{
					QQ.commEngine.sendQueryStat2((byte) 2,
						queryStat2EchoMsg.dwQQUin[findMaxUINIndex(
						queryStat2EchoMsg.dwQQUin)], this);

					return;
				}
				else
				{
					reQueryStateFinished();
				}

				break;
			}

			break;

		  case 114: // 好友扩展标志
			switch (msg.getReplyCode())
			{
			  case 0:
				FriendFlagExEchoMsg friendFlagExEchoMsg = (FriendFlagExEchoMsg)
						msg;

				if (friendFlagExEchoMsg.cSubCmd == 1)
				{ // 获取多个用户的
					// Uses the same forward-or-negative rule as simple info, and a negative next
					// position finishes the flag phase.
					if ( (friendFlagExEchoMsg.wNextFriendPos < 0) ||
						(friendFlagExEchoMsg.wNextFriendPos > nextFlagPos))
					{
						nextFlagPos = friendFlagExEchoMsg.wNextFriendPos;

						updateBuddyFlag(friendFlagExEchoMsg.dwUinBody,
										friendFlagExEchoMsg.flag, false);

						if (friendFlagExEchoMsg.wNextFriendPos <= -1)
						{
							QQ.userData.friendFlagFinished();
							stopFriendFlagTimer();
						}
					}
				}
				else if (friendFlagExEchoMsg.cSubCmd == 2)
				{ // 获取单个用户的
					// Single-user replies look the uin up with inAllBuddyList, so strangers and
					// mobile strangers can receive flags too.
					BuddyRecord buddy = inAllBuddyList(friendFlagExEchoMsg.
							dwUinBodySingle);

					if (buddy != null)
					{
						buddy.setUinFlagEx(friendFlagExEchoMsg.flagSingle);
					}
				}

				break;
			}

			break;

		  case 111: // 手机好友

			switch (msg.getReplyCode())
			{
			  case 0:
				FingerMEchoMsg fingerMEchoMsg = (FingerMEchoMsg) msg;
				// The reply replaces mobileStrangeList instead of merging into it, and FingerM
				// pauses after one result.
				mobileStrangeList = QQ.buddyAssistantController.
						buildFingerMResult(fingerMEchoMsg.
										   dwUinBody,
										   fingerMEchoMsg.wFace,
										   fingerMEchoMsg.sNick);
				QQ.basicUI.mobileStrangeListChanged();

				stopFingerMTimer();
				if (fingerMEchoMsg.dwUinBody != null)
				{
				  for(int i =0; i <fingerMEchoMsg.dwUinBody.length; i++)
				  {
					// Entries without a nickname (null array, null element or empty string) are
					// queued for a level 1 fetch. The queue is not cleared first, so repeated
					// results append to it.
					if ((fingerMEchoMsg.sNick == null) ||
						(fingerMEchoMsg.sNick[i] == null) || (fingerMEchoMsg.sNick[i].length() == 0))
					{
									BuddyRecord mobileBuddy = new BuddyRecord(fingerMEchoMsg.dwUinBody[i],
																			  (short) 3);
									vMobileFriendNeedFresh.addElement(mobileBuddy);

					}
				  }
				}
				if (vMobileFriendNeedFresh.size() > 0)
				{
				  startMobileRefresh();
				}

				break;
			}

			break;
          case 130: // 自定义头像
            {
              CustomFaceItem customFaceItem = (CustomFaceItem) msg;
              // Only the first user in the reply is used. The image is requested only when its
              // timestamp is newer than the stored one, and the timestamp is stored before the
              // request is sent.
              if (customFaceItem.cResult == 0 && customFaceItem.cUserNum > 0)
              {
                BuddyRecord buddy = inBuddyList(customFaceItem.dwUinBodyArr[0]);
                if(buddy != null)
                {
                  if (customFaceItem.dwTimestamp[0] > buddy.getCustomFaceTimeStamp())
                  {
                    buddy.setCustomFaceTimeStamp(customFaceItem.dwTimestamp[0]);
                    getHeadImg(customFaceItem,buddy);//获取该好友对应的head img
                  }
                }
              }
            }
            break;
		case 131: // MQQ等级
		  switch (msg.getReplyCode())
		  {
			case 0:

			  updateBuddyMQQInfo(msg);

			  break;
		  }
          break;
        case 132: // MQQIng状态
          switch (msg.getReplyCode())
          {
              case 0:
                  
                  updateBuddyMQQIngInfo(msg);

                  break;
          }
          break;
		default:
		  break;

		} //switch ( cmd )
	  }
	} //handleIMMsg

    private boolean updateBuddyMQQIngInfo(ImMsg msg)
    {
        MQQIngInfoEchoMsg infoMsg = (MQQIngInfoEchoMsg)msg;
        // cStatus needs at least as many entries as dwUinFriend, because the loop is bounded by
        // the uin array.
        for(int i = 0 ;i < infoMsg.dwUinFriend.length; i++)
        {
            BuddyRecord buddy = inAllBuddyList(infoMsg.dwUinFriend[i]);
            if (buddy != null)
            {
                buddy.setMQQIngStatus(infoMsg.cStatus[i]);
            }
        }
        return true;
    }

	/**
	 *
	 * @param msg MQQInfoEchoMsg
	 * @return boolean
	 */
	private boolean updateBuddyMQQInfo(ImMsg msg)
	{
		MQQInfoEchoMsg infoMsg = (MQQInfoEchoMsg) msg;

		// This loop is bounded by iLevels, so uins needs at least that many entries.
		for (int i = 0; i < infoMsg.iLevels.length; i++)
		{
			BuddyRecord buddy = inAllBuddyList(infoMsg.uins[i]);

			if (buddy != null)
			{
				buddy.setMQQLevel(infoMsg.iLevels[i]);
			}
		}

		return true;
	}

	public void handleRequestDiscard(short requestCmd)
	{ // nothing
	}

    public void startMobileRefresh()
    {
      isMobileFriendFreshPaused = false;
    }
    public void stopMobileRefresh()
    {
      isMobileFriendFreshPaused = true;
    }

    /**
     * 向服务器提交获取用户头像地址的请求
     * @param buddy
     */
    public void sendGetCustomFace(BuddyRecord buddy)
    {
      // Only records that report a custom face trigger a request. The request holds one entry,
      // with user type 1 and image type 1.
      if (buddy.hasCustomFace())
      {
        byte cUserType[] = new byte[1];
        long dwDstUin[] = new long[1];
        byte cGetImageType[] = new byte[1];
        cUserType[0] = 1;
        cGetImageType[0] = 1;
        dwDstUin[0] = buddy.getUin();
        QQ.commEngine.sendGetCustomFaceUrl(cUserType, dwDstUin, cGetImageType,
                                           this);
      }
    }

    public void getHeadImg(CustomFaceItem customFaceItem, BuddyRecord buddy)
    {
      // The request goes ahead only with a positive download address and a non-empty uin array
      // whose first uin passes isValidQQNum. Tools.int2IPNet turns the address into text, and an
      // empty result sends nothing.
      if (customFaceItem.dwOptionDLIP1 > 0 && customFaceItem.dwUinBodyArr != null &&
          customFaceItem.cUserNum > 0 && QQ.isValidQQNum(customFaceItem.dwUinBodyArr[0]))
      {
        try
        {
          String ip = Tools.int2IPNet(customFaceItem.dwOptionDLIP1);
          if (ip == null || ip.length() == 0)
            return;
          String headImgUrl = "http://" + ip + ":80/GetFile";
          StringBuffer buffer = new StringBuffer();
          //VERSION
          buffer.append("VERSION=").append(1);
          //SRCUSERTYPE
          buffer.append("&SRCUSERTYPE=").append(1);
          //SRCUIN
          buffer.append("&SRCUIN=").append(QQ.userData.getSelfUin());
          //DSTUSERTYPE
          buffer.append("&DSTUSERTYPE=").append(1);
          //DSTUIN
          buffer.append("&DSTUIN=").append(customFaceItem.dwUinBodyArr[0]);
          //IMAGETYPE
          buffer.append("&IMAGETYPE=").append(1);
          //SIGNSTRING
          buffer.append("&SIGNSTRING=").append(customFaceItem.signString);
          //SRC-IMAGE-TYPE
          buffer.append("&SRC-IMAGE-TYPE=").append(CustomFaceItem.IMAGE_TYPE[
              customFaceItem.cImageType[0]]);
          //TO-IMAGE-TYPE
          buffer.append("&TO-IMAGE-TYPE=").append("PNG");

          // The form string is encoded as UTF-8 and posted as form data. The buddy is attached as
          // user info so that decode knows whose image came back, and any exception here abandons
          // the request silently.
          byte[] request = Tools.convertUnicode2UTF8Byte(buffer.toString());
          HttpMsg headImgMsg = new HttpMsg(headImgUrl,
                                           request, this, true);
          headImgMsg.setRequestMethod("POST");
          headImgMsg.setRequestProperty("Content-Type",
                                        "application/x-www-form-urlencoded");
          headImgMsg.setUserInfo(buddy);
          httpCommunicator.sendMsg(headImgMsg);

        } catch (Exception e)
        {
        }
      }

    }

    /**
     * Must be set through setCommunicator before getHeadImg can send anything.
     */
    private HttpCommunicator httpCommunicator;

    public void setCommunicator(HttpCommunicator communicator)
    {
      httpCommunicator = communicator;
    }

    public void decode(HttpMsg req, byte[] buf)
    {
      if (buf != null)
      {
        // A four-byte body is read as a return code and produces no action. Any other non-null
        // body is treated as the image: every list is saved and the bytes are handed to the UI
        // together with the request's buddy.
        if (buf.length == 4)
        {
          long retCode = Tools.getLongData(buf, 0);
          switch ( (int) retCode)
          {
            default:
              break;
          }
        }
        else //成功的返回
        {
          try
          {
            if (req.getUserInfo() instanceof BuddyRecord)
            {
              QQ.userData.saveAllList();
              QQ.basicUI.notifyGetFriendCustomFace( (BuddyRecord) req.
                  getUserInfo(),
                  buf);
            }
          } catch (Exception e)
          {
          }
        }
      }
    }

    public void handleError(HttpMsg msg, String err)
    {
      // nothing to do
    }

    public boolean statusChanged(HttpMsg msg, int status)
    {
      // Returns true for every status without inspecting it.
      return true;
    }
}
