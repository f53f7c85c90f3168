/*
 * Checks the push notices of the Weimob, Order and Member modules and the quick-reply phrase
 * folders, each through its url builder, call() and json parser. A notice is delivered once, a sim
 * Notice adds a fresh one, and answering an order returns it with no buttons left. The quick-reply
 * test adds, changes and deletes one phrase and checks the seeded folder contents around it.
 */
package com.hs.weimob.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hs.weimob.entities.CyyItem;
import com.hs.weimob.entities.WeimobMessage;
import com.hs.weimob.json.AppQuickReplyFolderAndAllJSON;
import com.hs.weimob.json.GetPushMessageJSON;
import com.hs.weimob.url.AddQuickReplyURL;
import com.hs.weimob.url.AppQuickReplyFolderAndAllURL;
import com.hs.weimob.url.ChangeQuickReplyURL;
import com.hs.weimob.url.DelQuickReplyURL;
import com.hs.weimob.url.GetPushMessageURL;
import com.hs.weimob.url.UpdatePushMessageStateURL;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Notices of the three modules and the quick-reply phrases through the app's url, net and json
 * classes against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendNoticeReplyTest extends BackendTestBase {

	@Test
	public void noticesPerModuleArriveOnceAndOrdersAreAnswered() {
		// Each module has its own parser: Weimob notices carry news items, Order notices carry
		// attributes and buttons, and Member notices carry a description.
		List<WeimobMessage> weimob = GetPushMessageJSON.list_weimobs(call(GetPushMessageURL.generate(101, 1, "Weimob")));
		assertEquals("升级说明", weimob.get(0).getAttributeNews().get(0).getTitle());
		List<WeimobMessage> orders = GetPushMessageJSON.list_order(call(GetPushMessageURL.generate(101, 1, "Order")));
		assertEquals("Tel", orders.get(0).getAttribute().get(1).getType());
		assertEquals("OK", orders.get(0).getButton().get(0).getType());
		assertEquals("李四成为会员", GetPushMessageJSON.list_members(call(GetPushMessageURL.generate(101, 1, "Member"))).get(0).getDescribe());
		// A second Order fetch returns an empty list because the first fetch already delivered the
		// order notices.
		assertTrue(GetPushMessageJSON.list_order(call(GetPushMessageURL.generate(101, 1, "Order"))).isEmpty());

		sim("Notice", "aid", 101, "module", "Member", "title", "会员升级", "describe", "升为金卡");
		assertEquals("会员升级", GetPushMessageJSON.list_members(call(GetPushMessageURL.generate(101, 1, "Member"))).get(0).getTitle());

		// Confirming the order answers with the updated notice, parsed as an order, whose button
		// list is now empty.
		WeimobMessage done = GetPushMessageJSON.parse_order(call(UpdatePushMessageStateURL.generate(101, 1, "Order", "Order", "20261216001", "Confirm")));
		assertEquals("20261216001", done.getOrderid());
		assertTrue(done.getButton().isEmpty());
	}

	@Test
	public void quickRepliesAddChangeDelete() {
		String folders = AppQuickReplyFolderAndAllURL.generate(101, 1);
		// The seed has two folders. The added phrase is appended at the end of the child list with
		// parent 302.
		assertEquals(2, AppQuickReplyFolderAndAllJSON.parseGroups(call(folders)).size());
		call(AddQuickReplyURL.generate(101, 1, "请稍等", 302, 1));
		List<CyyItem> items = AppQuickReplyFolderAndAllJSON.parseChilds(call(folders));
		CyyItem added = items.get(items.size() - 1);
		assertEquals("请稍等", added.getDetail());
		assertEquals(302, added.getParentid());

		// After the change, the phrase sits at index 2 with its new text and parent 301. The
		// delete then brings the child count back to three.
		call(ChangeQuickReplyURL.generate(added.getId(), 101, "请稍等片刻", 0, 301));
		items = AppQuickReplyFolderAndAllJSON.parseChilds(call(folders));
		assertEquals("请稍等片刻", items.get(2).getDetail());
		assertEquals(301, items.get(2).getParentid());

		call(DelQuickReplyURL.generate(added.getId(), 101));
		assertEquals(3, AppQuickReplyFolderAndAllJSON.parseChilds(call(folders)).size());
	}
}
