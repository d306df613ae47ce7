/*
 * Logs Alice in, waits until her friend list fills, then checks the server shows her at a status
 * other than 20, which logout sets.
 */
package com.tencent.q5;

import static org.junit.Assert.*;

import com.tencent.gqq2008.core.im.QQ;

import org.junit.Test;

public class LoginTest extends AppTest {
	@Test
	public void loginOpensContactList() throws Exception {
		ContactListActivity list = loginAs(ALICE, "alice1");
		assertNotNull(list);
		waitFor(() -> UICore.core().getFriendList().size() > 0);
		assertTrue(server.status(ALICE) != 20);
	}
}
