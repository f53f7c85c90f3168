/*
 * Checks the app's store classes against the Robolectric application context: each test writes
 * entities through a store's own add/update calls and reads them back through its queries,
 * checking per-account and per-agent filtering, ordering, read flags and replacement of repeated
 * rows. The two builders give every chat account 7 and agent 5 and let customers pick their
 * account and timestamp, so the queries below select rows by those numbers. Notices are built as
 * server JSON and parsed first, so a store and its parser are tested together.
 */
package com.hs.weimob.database;

import static com.hs.weimob.json.Envelope.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.hs.weimob.entities.Chats;
import com.hs.weimob.entities.CyyGroup;
import com.hs.weimob.entities.CyyItem;
import com.hs.weimob.entities.LockCustomer;
import com.hs.weimob.entities.WeimobMessage;
import com.hs.weimob.json.AppQuickReplyFolderAndAllJSON;
import com.hs.weimob.json.GetPushMessageJSON;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoresTest {

	/**
	 * The one context every store in these tests is opened on.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	/**
	 * Every chat gets account 7, agent 5 and io_type 1, and the queries below ask for (7, 5,
	 * openid); changing these numbers makes the lookups miss.
	 */
	private static Chats chat(int id, String openid, String type, String content) {
		Chats c = new Chats();
		c.setId(id);
		c.setAid(7);
		c.setCustomerServiceId(5);
		c.setOpenid(openid);
		c.setMsgtype(type);
		c.setContent(content);
		c.setIo_type(1);
		c.setEvent(String.valueOf(System.currentTimeMillis()));
		return c;
	}

	/**
	 * The timestamp is what the lock list sorts on; the nickname only follows the id.
	 */
	private static LockCustomer customer(int id, int aid, String openid, long timestamp) {
		LockCustomer l = new LockCustomer();
		l.setId(id);
		l.setAid(aid);
		l.setOpenid(openid);
		l.setNickname("n" + id);
		l.setTimestamp(timestamp);
		return l;
	}

	@Test
	public void msgStoreKeepsEachConversationWithUnreadCounts() {
		MsgDB db = new MsgDB(ctx);
		Chats first = chat(1, "o-1", "text", "hello");
		db.add(first);
		db.add(chat(2, "o-1", "image", ""));
		db.add(chat(3, "o2", "text", "other"));
		// Unread counts are kept per (account, agent, openid): o-1 has two rows, o2 one.
		assertEquals(2, db.getUnReadCount(7, 5, "o-1"));
		assertEquals(1, db.getUnReadCount(7, 5, "o2"));
		// The last message of o-1 is the image row added second, whose empty content comes back as
		// the image placeholder text.
		assertEquals("[图片]", db.getLastMsg(7, 5, "o-1"));
		assertEquals("other", db.getLastMsg(7, 5, "o2"));

		// Marking one row read lowers o-1 from 2 unread to 1.
		db.update_read_flag(first);
		assertEquals(1, db.getUnReadCount(7, 5, "o-1"));
		// The fan head URL passed to list is set on each returned row; rows come back oldest
		// first, so "hello" is at index 0.
		List<Chats> list = db.list(7, 5, "o-1", "fan.png");
		assertEquals(2, list.size());
		assertEquals("hello", list.get(0).getContent());
		assertEquals("fan.png", list.get(0).getFansheadurl());
		// Agent 6 sees none of agent 5's rows for the same customer.
		assertEquals(0, db.getUnReadCount(7, 6, "o-1"));
	}

	@Test
	public void customerStoresKeepTheQueueRecentAndFlags() {
		LockCustomersDB locks = new LockCustomersDB(ctx);
		// Three customers, two of them on account 7.
		locks.update(Arrays.asList(customer(1, 7, "o1", 10), customer(2, 7, "o2", 20),
				customer(3, 8, "o3", 30)));
		List<LockCustomer> mine = locks.getLockCustomers(7);
		assertEquals(2, mine.size());
		// The list is newest first: o2 (20) before o1 (10); raising o1 to 99 moves it to the top.
		assertEquals("o2", mine.get(0).getOpenid());
		locks.updateTimestamp("o1", 7, 99);
		assertEquals("o1", locks.getLockCustomers(7).get(0).getOpenid());
		// o3 belongs to account 8, so a lookup under account 7 finds nothing.
		assertNull(locks.getItemByOpenId(7, "o3"));

		RecentDB recent = new RecentDB(ctx);
		recent.add(customer(1, 7, "o1", 10));
		LockCustomer again = customer(1, 7, "o1", 50);
		again.setMarkname("friend");
		// Adding the same openid again replaces the row instead of duplicating it, so the count
		// stays 1 and timestamp 50 wins.
		recent.add(again);
		assertEquals(1, recent.list(7).size());
		assertEquals(50, recent.getItemByOpenId(7, "o1").getTimestamp());
		again.setMarkname("boss");
		recent.updateMark(again);
		assertEquals("boss", recent.getItemByOpenId(7, "o1").getMarkname());

		FlagsDB flags = new FlagsDB(ctx);
		flags.update(Arrays.asList(customer(1, 7, "o1", 0), customer(3, 8, "o3", 0)));
		LockCustomer flagged = customer(1, 7, "o1", 0);
		flagged.setFlag(4);
		flagged.setFlagmark("call back");
		flagged.setIscomplete(true);
		// updateFlag writes flag, flag mark and completion together onto the row stored by update.
		flags.updateFlag(flagged);
		LockCustomer read = flags.list(7).get(0);
		assertEquals(4, read.getFlag());
		assertEquals("call back", read.getFlagmark());
		assertTrue(read.isIscomplete());
		// The account 8 row from the same update stays separate.
		assertEquals(1, flags.list(8).size());
	}

	@Test
	public void quickPhrasesSyncBesideLocalOnes() {
		CyyDB db = new CyyDB(ctx);
		// ok() wraps the JSON in the server envelope with single quotes turned to double; one
		// folder holding one phrase.
		String answer = ok("[{'Id':1,'AId':7,'CustomerServiceUserId':5,'Details':'greet','Sort':1,"
				+ "'AddTime':'','QuickReplys':[{'Id':11,'AId':7,'CustomerServiceUserId':5,"
				+ "'Details':'hello','Sort':1,'AddTime':''}]}]");
		db.addGroups(AppQuickReplyFolderAndAllJSON.parseGroups(answer));
		db.addChilds(AppQuickReplyFolderAndAllJSON.parseChilds(answer));
		CyyItem local = new CyyItem();
		local.setId(100);
		local.setAid(7);
		local.setKfid(5);
		local.setDetail("mine");
		// As the asserts below show, the last query argument separates server-synced entries (1)
		// from locally added ones (0), like this phrase.
		db.addChild(local);

		List<CyyGroup> groups = db.listGroups(7, 5, 1);
		assertEquals(1, groups.size());
		// listChilds gives one phrase list per group, in group order.
		assertEquals("hello", db.listChilds(7, 5, groups, 1).get(0).get(0).getDetail());
		assertEquals("mine", db.listAllChilds(7, 5, 0).get(0).getDetail());

		// The server now has no folders and no phrases: the synced ones go, the local one stays.
		String empty = ok("[]");
		// Syncing empty lists removes the earlier type-1 rows but leaves the type-0 phrase.
		db.addGroups(AppQuickReplyFolderAndAllJSON.parseGroups(empty));
		db.addChilds(AppQuickReplyFolderAndAllJSON.parseChilds(empty));
		assertEquals(0, db.listGroups(7, 5, 1).size());
		assertEquals(0, db.listAllChilds(7, 5, 1).size());
		assertEquals(1, db.listAllChilds(7, 5, 0).size());
	}

	/**
	 * Only order id and title vary; each notice carries one attribute, one news item and one
	 * button.
	 */
	private static String notice(String orderid, String title) {
		return "{'OrderId':'" + orderid + "','Action':'a','OpenId':'o1','Module':'m',"
				+ "'ModuleType':'t','Title':'" + title + "','AddTime':'at','Describe':'d',"
				+ "'Attribute':[{'AttributeName':'price','AttributeValue':'9.9','AttributeType':'x'}],"
				+ "'AttributeNews':[{'Title':'nt','KeyWord':'k','Url':'u','PicUrl':'p'}],"
				+ "'Button':[{'Name':'ok','Color':'red','Event':'ev','Type':'ty'}]}";
	}

	@Test
	public void noticeStoresKeepNoticesWithUnreadAndLast() {
		WeimobMsgDB weimob = new WeimobMsgDB(ctx);
		// An empty store answers an empty last message and timestamp 0.
		assertEquals("", weimob.getLastMsg(7));
		assertEquals(0, weimob.getLastMsgTimestamp(7));
		for (WeimobMessage m : GetPushMessageJSON.list_weimobs(ok("[" + notice("W1", "first") + ","
				+ notice("W2", "second") + "]"))) {
			// A fixed timestamp makes getLastMsgTimestamp predictable; the last message is the one
			// added last, "second".
			m.setTimestamp(1000);
			weimob.addWeimobMsg(7, m);
		}
		assertEquals(2, weimob.getUnreadCount(7));
		assertEquals(0, weimob.getUnreadCount(8));
		assertEquals("second", weimob.getLastMsg(7));
		assertEquals(1000, weimob.getLastMsgTimestamp(7));
		WeimobMessage read = weimob.list(7).get(0);
		assertEquals("price", read.getAttribute().get(0).getName());
		// In this store a button's Color is read back as its value.
		assertEquals("red", read.getButton().get(0).getValue());
		assertEquals("nt", read.getAttributeNews().get(0).getTitle());
		// Read flags are set by order id: W1 read leaves 2 − 1 = 1 unread.
		weimob.updateReadFlag("W1");
		assertEquals(1, weimob.getUnreadCount(7));

		// An order answered again replaces its row, stored as read.
		OrderMsgDB orders = new OrderMsgDB(ctx);
		orders.addOrderMsg(7, GetPushMessageJSON.parse_order(ok(notice("O1", "new"))));
		WeimobMessage paid = GetPushMessageJSON.parse_order(ok(notice("O1", "paid")));
		paid.setReadflag(1);
		// Deleting the order id first leaves a single "paid" row, and its read flag 1 brings the
		// unread count to 0.
		orders.delete(paid.getOrderid());
		orders.addOrderMsg(7, paid);
		assertEquals(1, orders.list(7).size());
		assertEquals("paid", orders.getLastMsg());
		assertEquals(0, orders.getUnreadCount());
		assertEquals(1, orders.list(7).get(0).getButton().size());

		MemberMsgDB members = new MemberMsgDB(ctx);
		// The member store's count and last message take no account argument; clean_table empties
		// it.
		members.addMsg(8, GetPushMessageJSON.parse_order(ok(notice("M1", "joined"))));
		assertEquals(1, members.getUnreadCount());
		assertEquals("joined", members.getLastMsg());
		members.clean_table();
		assertEquals(0, members.getUnreadCount());
	}

	@Test
	public void pinAndMuteListsPerAccount() {
		TopDB top = new TopDB(ctx);
		top.add(7, "o1");
		top.add(7, "o2");
		// Re-adding o1 moves it behind o2 rather than adding a second entry, giving [o2, o1].
		top.add(7, "o1");
		top.add(8, "o3");
		assertEquals(Arrays.asList("o2", "o1"), top.list(7));
		top.delete(7, "o2");
		assertEquals(Arrays.asList("o1"), top.list(7));

		NewsTipDB mute = new NewsTipDB(ctx);
		// The mute list is kept per account: account 8 stays empty.
		mute.add(7, "openid_oforder3");
		assertTrue(mute.list(7).contains("openid_oforder3"));
		assertEquals(0, mute.list(8).size());
	}
}
