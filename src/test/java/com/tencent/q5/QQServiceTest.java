/*
 * Logs Alice in with Bob already online and binds QQService through its intent action, as another
 * app would. It then checks each remote query before and after a message arrives and after a
 * confirmed logout. These queries read state the client receives after login, so each check that
 * depends on late data waits for it rather than asserting at once.
 */
package com.tencent.q5;

import static org.junit.Assert.*;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class QQServiceTest extends AppTest {
	// J46 another app binds QQService by its action and asks about the logged-in account
	@Test
	public void remoteInterfaceAnswersAfterLogin() throws Exception {
		// Bob goes online at status 10 before Alice logs in, so her list will later show him
		// online.
		server.login(BOB, 10);
		ContactListActivity list = loginAs(ALICE, "alice1");
		waitFor(() -> UICore.core().getFriendList().size() == 4);

		Intent bind = new Intent("android.qq.service");
		ResolveInfo found = app.getPackageManager().resolveService(bind, 0);
		assertEquals(QQService.class.getName(), found.serviceInfo.name);
		IQQService remote = IQQService.Stub.asInterface(UICore.service().onBind(bind));

		assertTrue(remote.isLoginQQ());
		waitFor(() -> remote.isFriendOnLine("100002")); // Bob's presence comes after the list
		assertTrue(remote.isFriend("100004"));
		assertFalse(remote.isFriend("100006"));
		assertFalse(remote.isFriend("abc"));
		assertFalse(remote.isFriendOnLine("100004"));
		assertFalse(remote.isUnreadMsgExist("100003"));
		server.sendMessage(CAROL, ALICE, "hi");
		waitFor(() -> remote.isUnreadMsgExist("100003"));
		assertFalse(remote.isUnreadMsgExist("100002"));
		waitFor(() -> Arrays.asList(remote.getAllFriendInfo()).contains("Out hiking"));
		List<String> info = Arrays.asList(remote.getAllFriendInfo());
		// Four friends with four entries each (uin, name, memo name, signature) give 16.
		assertEquals(16, info.size());
		int bob = info.indexOf("100002");
		assertEquals(Arrays.asList("100002", "Bob", "Bobby", "Out hiking"), info.subList(bob, bob + 4));

		// menu logout, confirmed: the service no longer answers "logged in"
		ContactListTest.menu(list, R.id.logout);
		ShadowDialog.getLatestDialog().findViewById(R.id.qq_dialog_ok_btn_id).performClick();
		waitFor(() -> !remote.isLoginQQ());
	}
}
