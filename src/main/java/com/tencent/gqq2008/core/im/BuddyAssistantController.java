/*
 * Runs buddy search, add-to-list, authorization replies, removal and detail or memo requests for
 * the IM engine. Each request goes out through QQ.commEngine with this object as listener, and
 * handleIMMsg routes the replies to QQ.buddyController and QQ.basicUI. One add can be pending at a
 * time, held in uinToAdd: fingerByNumber sets it and starts the add timer, and it is cleared by a
 * 92 reply, a 92 error or discard, logon, clearRuntimeState, or the timer running out. Detail
 * requests store buddyToGetInfo and details, and the info, memo and offline-info echoes fill
 * details only when their uin matches that buddy.
 */
package com.tencent.gqq2008.core.im;

import com.tencent.gqq2008.core.comm.ImListener;
import com.tencent.gqq2008.core.comm.struct.Add2ListEchoMsg;
import com.tencent.gqq2008.core.comm.struct.FingerByNickEcho;
import com.tencent.gqq2008.core.comm.struct.FingerEchoMsg;
import com.tencent.gqq2008.core.comm.struct.FingerMEchoMsg;
import com.tencent.gqq2008.core.comm.struct.GetFriendMemEchoMsg;
import com.tencent.gqq2008.core.comm.struct.GetInfoEchoMsg;
import com.tencent.gqq2008.core.comm.struct.GetOffInfoEchoMsg;
import com.tencent.gqq2008.core.comm.struct.ImMsg;

import java.util.Vector;

/**
 * Buddy search, add/remove and memo/detail requests.
 */
class BuddyAssistantController implements ImListener {

	/**
	 * Holds at most the one record placed by getNewAddBuddyInfo; a level-2 info reply fills in
	 * element 0 only when its uin matches.
	 */
	private Vector vNewAddBuddy = new Vector();

	/**
	 * Zero means no add is pending; any other value makes fingerByNumber return ADD_TOO_FAST until
	 * it is reset.
	 */
	private long uinToAdd = 0;

	/**
	 * The add timer counts only while this is false and CommEngine holds no DB command.
	 */
	private boolean isAddPaused = true;

	private int addTimerCounter = 0;

	/**
	 * Buddy whose details were last requested; replies for any other uin leave details untouched.
	 */
	private BuddyRecord buddyToGetInfo = null;

	private RedundantBuddyInfo details = null;

	protected void fingerByCondition(short age, short gender, short area,
			boolean isFingerMobile) {
		// The mobile search shifts the choice indices before sending: age and gender go up by one
		// and area by two, so age 0, gender 1, area 0 go out as 1, 2, 2.
		if (isFingerMobile) {
			fingerM((short) (age + 1),
					(short) (gender + 1), (short) (area + 2),
					this);
		} else {
			QQ.commEngine.sendFinger(age, gender, area,
					this);
		}
	}

	protected void fingerByNick(String sNick) {
		QQ.commEngine.sendFinger(sNick, this);
	}

	protected void fingerM(short age, short gender, short area,
			ImListener listener) {
		// The leading byte is always 10, and the short values are cast to byte, so anything
		// outside the byte range wraps.
		QQ.commEngine.sendFingerM((byte) 10, (byte) gender, (byte) age,
				(byte) area, listener);
	}

	protected short fingerByNumber(long uin) {
		// Checks run in order: a pending add wins over everything, so while 12345 is pending even
		// the user's own uin gets ADD_TOO_FAST. An invalid number also returns OPERATION_VALID but
		// sends nothing.
		short result = BasicEventHandler.OPERATION_VALID;
		if (uinToAdd != 0) {
			result = BasicEventHandler.ADD_TOO_FAST;
		} else if (uin == QQ.userData.getSelfUin()) {
			result = BasicEventHandler.ADD_SELF_NOT_ALLOWED;
		} else if (QQ.isValidQQNum(uin)) {
			BuddyRecord alreadyExistInBuddyList = QQ.buddyController
					.inBuddyList(uin);
			if (alreadyExistInBuddyList != null) {
				result = BasicEventHandler.ADD_ALREADY_YOUR_FRIEND;
			} else {
				// Set before sending, so a second call made before the reply arrives is rejected.
				uinToAdd = uin;
				QQ.commEngine.sendAddToList(uin, this);
				startAddTimer();
			}
		}
		return result;
	}

	protected void sendAuthRequest(long uin, String reason) {
		if (QQ.isValidQQNum(uin)) {
			// The short argument picks the reply kind: 2 asks for authorization with a reason, 0
			// accepts without one, and 1 denies with a reason. Invalid numbers are dropped without
			// notice.
			QQ.commEngine.sendAckAddFriend(uin,
					(short) 2, reason,
					this);
		}
	}

	protected void acceptAuthRequest(long uin) {
		if (QQ.isValidQQNum(uin)) {
			QQ.commEngine.sendAckAddFriend(uin,
					(short) 0, null,
					this);
		}
	}
	
	protected void denyAuthRequest(long uin, String reason) {
		if (QQ.isValidQQNum(uin)) {
			QQ.commEngine.sendAckAddFriend(uin,
					(short) 1, reason,
					this);
		}
	}

	public void addToBlack(BuddyRecord buddyRemoved) {
		// Removal runs first, so the buddy is taken off every list and its unread state is cleared
		// before it joins the black list.
		removeBuddy(buddyRemoved);
		QQ.buddyController.appendBlackBuddy(buddyRemoved);
	}

	public short removeBuddy(BuddyRecord buddyRemoved) {
		// Always returns 0. Only records of type 1 are also taken off the buddy list and deleted
		// on the server; other types are only dropped locally.
		short result = 0;
		QQ.buddyController.removeFromAllList(buddyRemoved);
		if (buddyRemoved.getRecordType() == 1) {
			QQ.buddyController.removeFromBuddyList(buddyRemoved);
			QQ.commEngine.sendDelFriend(buddyRemoved.getUin(),
					this);
		}
		buddyRemoved.clearHasUnReadedMsg();
		QQ.msgController.removeUnreadedBuddy(buddyRemoved);
		return result;
	}

	private Vector buildFingerResult(long[] uinBody, short[] wFace,
			String[] strNick) {

		Vector result = new Vector();
		// The three arrays must be parallel. Null, empty or mismatched input gives an empty
		// Vector, never null.
		if (uinBody == null || uinBody.length == 0 || uinBody.length != wFace.length || uinBody.length != strNick.length) {
			return result;
		}

		BuddyRecord buddy = null;
		for (int i = 0; i < uinBody.length; i++) {
			buddy = new BuddyRecord(uinBody[i], wFace[i], strNick[i]);
			// Every search result is shown with online status 10.
			buddy.setOnlineStatus((short) 10);
			result.addElement(buddy);
		}

		return result;
	}

	private Vector buildFingerByNickResult(long[] uinBody, short[] wFace,
			String[] strNick) {
		Vector result = new Vector();
		if (uinBody == null || uinBody.length == 0 || uinBody.length != wFace.length || uinBody.length != strNick.length) {
			return result;
		}

		BuddyRecord buddy = null;
		for (int i = 0; i < uinBody.length; i++) {
			buddy = new BuddyRecord(uinBody[i], wFace[i], strNick[i]);
			buddy.setOnlineStatus((short) 10);
			result.addElement(buddy);
		}

		return result;
	}

	protected Vector buildFingerMResult(long[] uinBody, short[] wFace,
			String[] strNick) {
		Vector result = new Vector();
		if (uinBody == null || uinBody.length == 0 || uinBody.length != wFace.length || uinBody.length != strNick.length) {
			return result;
		}

		BuddyRecord buddy = null;
		for (int i = 0; i < uinBody.length; i++) {
			// Mobile search results are built with the extra record type 3.
			buddy = new BuddyRecord(uinBody[i], wFace[i], strNick[i],
					(short) 3);
			buddy.setOnlineStatus((short) 10);
			result.addElement(buddy);
		}

		return result;
	}

	protected RedundantBuddyInfo getDetailsForExistBuddy(BuddyRecord buddy) {
		// Clearing first means late replies for the previous buddy no longer match once
		// buddyToGetInfo changes.
		resetBuddyToChangeMemo();
		this.buddyToGetInfo = buddy;
		details = new RedundantBuddyInfo(buddy, null);
		QQ.commEngine.sendGetRichInfo(buddy.getUin(),
				(short) 3, this);
		QQ.commEngine.sendGetSingleFriendMemo(buddy.getUin(),
				this);
		QQ.commEngine.sendGetOffInfo(new long[] { buddy.getUin() },
				new long[] { buddy.getSignatureSeq() },
				this);
		// Returned at once and still mostly empty; the info, memo and offline-info replies fill it
		// later, each followed by its own UI notification.
		return details;
	}
	
	protected void getLv1DetalsForExistBuddy(BuddyRecord buddy) {
		resetBuddyToChangeMemo();
		this.buddyToGetInfo = buddy;
		details = new RedundantBuddyInfo(buddy, null);
		// Level 1 is sent here, and a level-1 reply only updates the nickname in handleIMMsg, so
		// only the memo and offline-info replies fill details.
		QQ.commEngine.sendGetRichInfo(buddy.getUin(),
				(short) 1, this);
		QQ.commEngine.sendGetSingleFriendMemo(buddy.getUin(),
				this);
		QQ.commEngine.sendGetOffInfo(new long[] { buddy.getUin() },
				new long[] { buddy.getSignatureSeq() },
				this);
	}

	public short changeBuddyMemo(BuddyRecord f, String newName) {
		// The new name is set locally before the server confirms; the outcome comes back as a 107
		// reply with subprotocol 1.
		f.setAlterName(newName);
		sendChangeMemo(f);
		return BasicEventHandler.OPERATION_VALID;
	}

	private void getInfoReturned(GetInfoEchoMsg infoMsg) {
		QQ.buddyController.updateUserInfo(infoMsg.dwUinBody, infoMsg.sNick,
				infoMsg.wFace);
		if (buddyToGetInfo != null && infoMsg.dwUinBody == buddyToGetInfo.getUin()) {
			details.setDetails(infoMsg);
			QQ.basicUI.notifyGetInfoReceived();
		}
	}

	private void getOffInfoReturned(GetOffInfoEchoMsg offInfoMsg) {
		boolean result = QQ.buddyController.updateUserOffInfo(
				offInfoMsg.dwUinBody, offInfoMsg.dwSeq,
				offInfoMsg.sOfflineStatus);
		if (result) {
			// Only the first uin in the reply is compared with the buddy being shown.
			if (buddyToGetInfo != null && (offInfoMsg.dwUinBody.length > 0) && offInfoMsg.dwUinBody[0] == buddyToGetInfo
							.getUin()) {
				details.signature = buddyToGetInfo.getSignature();
				QQ.basicUI.notifyOffInfoReceived();
			}
		}
	}

	private void getMemoReturned(GetFriendMemEchoMsg getFriendMemEchoMsg) {
		boolean successful = QQ.buddyController.updateBuddyMemo(
				getFriendMemEchoMsg.dwQQuin, getFriendMemEchoMsg.sRealName);
		if (successful) {
			if (buddyToGetInfo != null && getFriendMemEchoMsg.dwQQuin[0] == buddyToGetInfo.getUin()) {
				details.alterName = buddyToGetInfo.getAlterName();
				QQ.basicUI.notifyMemoReceived();
			}
		}
	}

	private void sendChangeMemo(BuddyRecord f) {
		byte cClearList = 0;

		// A clear-list flag of 0 is sent, so only this one memo is set.
		QQ.commEngine.sendSetSingleFriendMemo(cClearList,
				f.getUin(), f.getAlterName(), this);
	}

	private void resetBuddyToAdd() {
		uinToAdd = 0;
		addTimerCounter = 0;
	}

	private void resetBuddyToChangeMemo() {
		buddyToGetInfo = null;
		details = null;
	}

	protected void logon() {
		// A new session starts with no pending add and no detail request.
		resetBuddyToAdd();
		resetBuddyToChangeMemo();
	}

	protected void clearRuntimeState() {
		stopAddTimer();
	}

	/**
	 * The counter passes MAX_ADD_TIMER on the 21st counted tick. Ticks count only while CommEngine
	 * holds no DB command, so none runs out while the add is still held there.
	 */
	public void onTimer() {
		if (!isAddPaused && QQ.commEngine.isDBCommandQueueEmpty()) {
			++addTimerCounter;
			if (addTimerCounter > MAX_ADD_TIMER) {
				// Stopping clears uinToAdd without telling the UI, so a new add is allowed again.
				stopAddTimer();
			}
		}
	}

	private final static int MAX_ADD_TIMER = 20;

	private void stopAddTimer() {
		resetBuddyToAdd();
		isAddPaused = true;
	}

	private void startAddTimer() {
		addTimerCounter = 0;
		isAddPaused = false;
	}

	public void handleIMMsg(ImMsg msg) {
		cmdSwitch: {
			if (msg.getReplyCode() == 1) {
				// Reply code 1 is treated as an error. For an add request (92) the pending uin is
				// cleared so the user can try again.
				QQError.onRespError(msg.getCmd(), msg.strError);

				if (msg.getCmd() == 92) {
					resetBuddyToAdd();
				}
			} else {
				switch (msg.getCmd()) {
				case 90:
					switch (msg.getReplyCode()) {
					case 0: {
						GetInfoEchoMsg infoMsg = (GetInfoEchoMsg) msg;
						// wLevel picks the reply's use: 1 updates only the nickname (face -1), 2
						// fills the newly added buddy, and 3 fills the open details view.
						switch (infoMsg.wLevel) {
						case 1:
							// update strnick
							QQ.buddyController.updateUserInfo(
									infoMsg.dwUinBody, infoMsg.sNick,
									(short) -1);
							break;
						case 2:
							if (vNewAddBuddy != null
									&& vNewAddBuddy.size() > 0) {
								BuddyRecord buddy = (BuddyRecord)vNewAddBuddy
										.elementAt(0);
								if (buddy != null && infoMsg != null
										&& infoMsg.dwUinBody == buddy.getUin()) {
									buddy.setFace(infoMsg.wFace);
									buddy.setNickname(infoMsg.sNick);
									buddy
											.setOnlineStatus((short) 10);
									QQ.basicUI.notifyGetInfoReceived();
								}
							}
							break;
						case 3:
							getInfoReturned(infoMsg);
							break;
						}

					}
						break cmdSwitch;
					}
					break cmdSwitch;
				case 107: {
					switch (msg.getReplyCode()) {
					case 0: {
						GetFriendMemEchoMsg getFriendMemEchoMsg = (GetFriendMemEchoMsg) msg;
						byte subCommand = getFriendMemEchoMsg.cSubProtocol;
						// Subprotocol 1 reports a memo change result and 3 carries a memo to
						// store. Its inner break falls through to the outer default, which also
						// leaves cmdSwitch.
						switch (subCommand) {
						case 1:
							QQ.basicUI
									.notifyChangeMemoResult(getFriendMemEchoMsg.cResult);
							break cmdSwitch;
						case 3:
							getMemoReturned(getFriendMemEchoMsg);
							break;
						default:
							break cmdSwitch;
						}
					}

					default:
						break cmdSwitch;
					}

				}
				case 91: {
					switch (msg.getReplyCode()) {
					case 0: {
						FingerEchoMsg fingerEchoMsg = (FingerEchoMsg) msg;
						Vector result = buildFingerResult(
								fingerEchoMsg.dwUinBody, fingerEchoMsg.wFace,
								fingerEchoMsg.strNick);
						QQ.basicUI.notifyFingerResult(result);
						break;
					}
					default:
						break;
					}
					break;
				}
				case 92: {
					// Replies that come when no add is pending are ignored. Only reply code 0
					// clears the pending add; other codes leave it until the timer runs out.
					if (uinToAdd != 0) {
						switch (msg.getReplyCode()) {
						case 0:
							Add2ListEchoMsg add2ListEchoMsg = (Add2ListEchoMsg) msg;
							switch (add2ListEchoMsg.wCode) {
							// wCode 0 adds the buddy and reports ADD_REQUEST_PASSED (2). wCode 1
							// reports that authorization is needed (4), wCode 2 that the user is
							// already a friend (3), and any other value ADD_REQUEST_FAILED_OTHER
							// (5).
							case 0:
								QQ.buddyController.addBuddySeccess(uinToAdd);
								QQ.basicUI.notifyAddBuddyResult(
										BasicEventHandler.ADD_REQUEST_PASSED, uinToAdd);
								break;
							case 1:
								QQ.basicUI
										.notifyAddBuddyResult(
												BasicEventHandler.ADD_REQUEST_FAILED_NEED_AUTHORITION,
												uinToAdd);
								break;
							case 2:
								QQ.basicUI.notifyAddBuddyResult(
										BasicEventHandler.ADD_ALREADY_YOUR_FRIEND, uinToAdd);
								break;
							default:
								QQ.basicUI.notifyAddBuddyResult(
										BasicEventHandler.ADD_REQUEST_FAILED_OTHER, uinToAdd);
								break;

							}
							resetBuddyToAdd();
							break;
						}
					}
					break;
				}
				case 111: {
					switch (msg.getReplyCode()) {
					case 0: {
						FingerMEchoMsg fingerMEchoMsg = (FingerMEchoMsg) msg;
						Vector result = buildFingerMResult(
								fingerMEchoMsg.dwUinBody, fingerMEchoMsg.wFace,
								fingerMEchoMsg.sNick);
						QQ.basicUI.notifyFingerResult(result);
						break;
					}
					default:
						break;
					}
					break;
				}
				case 120: {
					// Unlike the other search replies, this one is handled without checking the
					// reply code.
					FingerByNickEcho fingerByNickEcho = (FingerByNickEcho) msg;
					Vector result = buildFingerByNickResult(
							fingerByNickEcho.dwUinBody, fingerByNickEcho.wFace,
							fingerByNickEcho.sNick);
					QQ.basicUI.notifyFingerResult(result);
					break;
				}
				case 106:
					switch (msg.getReplyCode()) {
					case 0: {
						GetOffInfoEchoMsg offInfoMsg = (GetOffInfoEchoMsg) msg;
						// Only subcommand 3, the reply to the getOffInfo request sent for details,
						// is handled.
						switch (offInfoMsg.cSubCmd) {
						case 3:
							getOffInfoReturned(offInfoMsg);
							break cmdSwitch;
						default:
							break cmdSwitch;
						}

					}

					default:
						break cmdSwitch;
					}
				case 93:
				// Replies to commands 93 and 94 need no handling.
				case 94:
					break cmdSwitch;
				}
			}
		}
	}

	public void handleIMError(int commErrorType, String errorMsg) {

	}

	public void handleRequestDiscard(short cmd) {
		// A discarded add request clears the pending uin in the same way as an error reply.
		if (cmd == 92) {
			resetBuddyToAdd();
		}
	}

	public Vector getNewAddBuddyInfo(long uin) {
		// The shared vector is reused and returned right away. Its one record starts with only the
		// uin and gets its face and nick when the level-2 reply arrives.
		vNewAddBuddy.removeAllElements();
		BuddyRecord buddy = new BuddyRecord(uin);
		vNewAddBuddy.addElement(buddy);
		QQ.commEngine.sendGetRichInfo(uin, (short) 2,this);
		return vNewAddBuddy;
	}

}
