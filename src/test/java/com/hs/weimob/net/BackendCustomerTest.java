/*
 * Drives the customer side of the agent workflow against the seeded backend. A sim() call plays
 * the customer writing, and agent calls then take over, poll, reply, transfer, tag and mark that
 * customer, each step asserting on what the step before it changed. The expected openids and
 * groups all come from the seed file that every test starts from. The private helpers at the end
 * build the fixed agent user, wrap the history and mark parsing, and reduce parsed lists to plain
 * openid or content lists so one assertEquals can compare them.
 */
package com.hs.weimob.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.hs.weimob.entities.Chats;
import com.hs.weimob.entities.CustomerMark;
import com.hs.weimob.entities.GroupItem;
import com.hs.weimob.entities.LockCustomer;
import com.hs.weimob.entities.LockCustomer2;
import com.hs.weimob.entities.User;
import com.hs.weimob.json.AccessOrRefusedCustomerUserJSON;
import com.hs.weimob.json.BaseJSON;
import com.hs.weimob.json.GetAddressBookListJSON;
import com.hs.weimob.json.GetAllCustomerUsersListJSON;
import com.hs.weimob.json.GetConnectedServiceNameJSON;
import com.hs.weimob.json.GetHistoryChatMsgByAIdAndOpenIdJSON;
import com.hs.weimob.json.GetLockingWaitNewMsgJSON;
import com.hs.weimob.json.GetSocketNewMsgForOpenIdJSON;
import com.hs.weimob.json.GetWeTagsByOpenIdJSON;
import com.hs.weimob.json.SendMessageJSON;
import com.hs.weimob.url.AccessOrRefusedCustomerUserURL;
import com.hs.weimob.url.BatchAccessURL;
import com.hs.weimob.url.BatchRefusedURL;
import com.hs.weimob.url.CompleteMarkURL;
import com.hs.weimob.url.DeleteMarkURL;
import com.hs.weimob.url.GetAddressBookListURL;
import com.hs.weimob.url.GetAllCustomerUsersListURL;
import com.hs.weimob.url.GetConnectedServiceNameURL;
import com.hs.weimob.url.GetHistoryChatMsgByAIdAndOpenIdURL;
import com.hs.weimob.url.GetLockingWaitNewMsgUrl;
import com.hs.weimob.url.GetSocketNewMsgForOpenIdURL;
import com.hs.weimob.url.GetWeTagsByOpenIdURL;
import com.hs.weimob.url.SaveMarksURL;
import com.hs.weimob.url.SendMessageUrl;
import com.hs.weimob.url.SetWeTagsURL;
import com.hs.weimob.url.TransferCustomerUsersURL;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The customer calls (queue, take over, new and sent messages, history, transfer, tags, marks)
 * through the app's url, net and json classes against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendCustomerTest extends BackendTestBase {

	/**
	 * Passed as the lock list to every parser that takes one. It is empty, so each parse starts
	 * with no locally known locks.
	 */
	private static final List<LockCustomer> NO_LOCKS = new ArrayList<LockCustomer>();

	@Test
	public void writingCustomerWaitsIsTakenOverAndClosed() {
		// The write adds o-new to group 0 after the seeded o-li. Groups 1 and 2 keep their seeded
		// members.
		sim("Write", "aid", 101, "openid", "o-new", "nickname", "Neo", "content", "价格 & 运费?");
		List<List<GroupItem>> book = GetAddressBookListJSON.list(call(GetAddressBookListURL.generate(101, 1)), NO_LOCKS);
		assertEquals(Arrays.asList("o-li", "o-new"), groupOpenids(book.get(0)));
		assertEquals(Arrays.asList("o-wang"), groupOpenids(book.get(1)));
		assertEquals(Arrays.asList("o-zhao"), groupOpenids(book.get(2)));

		// Agent 1 takes over o-new. The same take-over attempted by agent 2 is then refused with
		// status 300 and a non-empty error message.
		String taken = call(AccessOrRefusedCustomerUserURL.generate(101, 1, "o-new", "小王", "true", "", ""));
		assertEquals("Neo", AccessOrRefusedCustomerUserJSON.getCustomer(taken).getNickname());
		String other = call(AccessOrRefusedCustomerUserURL.generate(101, 2, "o-new", "小李", "true", "", ""));
		assertEquals(300, BaseJSON.statusCode(other));
		assertFalse(AccessOrRefusedCustomerUserJSON.getErrorMsg(other).isEmpty());

		// Agent 1's poll now lists o-new after o-zhang among its locked customers and delivers the
		// waiting message. A second poll right after returns no new chats, so each message is
		// delivered only once.
		String poll = call(GetLockingWaitNewMsgUrl.generate(101, 1));
		assertEquals(Arrays.asList("o-zhang", "o-new"), lockOpenids(GetLockingWaitNewMsgJSON.getLockCustomers(poll, NO_LOCKS)));
		assertEquals(Arrays.asList("价格 & 运费?"), contents(GetLockingWaitNewMsgJSON.getNewChats(user(), poll)));
		assertTrue(GetLockingWaitNewMsgJSON.getNewChats(user(), call(GetLockingWaitNewMsgUrl.generate(101, 1))).isEmpty());

		// Agent 1 closes o-new with a closing text, and agent 2 takes waiting customers in a
		// batch. Afterwards agent 1 still holds only o-zhang, agent 2 holds o-li, and group 0 is
		// empty.
		call(BatchRefusedURL.generate(101, 1, "小王", Arrays.asList("o-new"), "再见"));
		call(BatchAccessURL.generate(101, 2, "小李", 5, ""));
		assertEquals(Arrays.asList("o-zhang"), lockOpenids(GetLockingWaitNewMsgJSON.getLockCustomers(call(GetLockingWaitNewMsgUrl.generate(101, 1)), NO_LOCKS)));
		assertEquals(Arrays.asList("o-li"), lockOpenids(GetLockingWaitNewMsgJSON.getLockCustomers(call(GetLockingWaitNewMsgUrl.generate(101, 2)), NO_LOCKS)));
		assertTrue(GetAddressBookListJSON.list(call(GetAddressBookListURL.generate(101, 1)), NO_LOCKS).get(0).isEmpty());
	}

	@Test
	public void newMessagesSentMessagesAndHistoryPages() {
		// The fresh write of o-zhang and the seeded unread message of o-li come back in the order
		// of the openid list. The identical query repeated immediately returns nothing.
		sim("Write", "aid", 101, "openid", "o-zhang", "content", "到哪了");
		String openids = GetSocketNewMsgForOpenIdURL.generate("101", Arrays.asList("o-zhang", "o-li"));
		assertEquals(Arrays.asList("到哪了", "在吗"), contents(GetSocketNewMsgForOpenIdJSON.getChats(user(), call(openids))));
		assertTrue(GetSocketNewMsgForOpenIdJSON.getChats(user(), call(openids)).isEmpty());

		// The image message carries the file bytes Base64-encoded together with their extension.
		// Fetching the returned picture URL yields the same four bytes, so the upload round-trips.
		String text = post(entity(), SendMessageUrl.getPostParams(1, 101, "o-zhang", "text", 1, "", "", "今天发货", "", "", "", "", ""));
		assertEquals(200, SendMessageJSON.statusCode(text));
		String stream = Base64.encodeToString("JPEG".getBytes(), Base64.DEFAULT);
		String image = post(entity(), SendMessageUrl.getPostParams(2, 101, "o-zhang", "image", 1, "", "", "", "", "", "", stream, "jpg"));
		assertEquals("JPEG", call(SendMessageJSON.getPicUrl(image)));

		// newest first; the anchor keeps later pages in place when new messages arrive
		String first = call(GetHistoryChatMsgByAIdAndOpenIdURL.generate(101, 0, "o-zhang", 0, 2, 0));
		// The count reports all six messages of the customer, while the page of two holds the
		// image, whose content is empty, and the text just sent.
		assertEquals(6, GetHistoryChatMsgByAIdAndOpenIdJSON.count(first));
		List<Chats> page = history(first);
		assertEquals(Arrays.asList("", "今天发货"), contents(page));
		// A message arrives between the pages. Because the id of the first chat on page one is
		// passed as the last argument, page two still holds the next two older messages instead of
		// shifting back by one.
		sim("Write", "aid", 101, "openid", "o-zhang", "content", "好的");
		List<Chats> second = history(call(GetHistoryChatMsgByAIdAndOpenIdURL.generate(101, 0, "o-zhang", 2, 2, page.get(0).getId())));
		assertEquals(Arrays.asList("到哪了", "L码，请问什么时候发货"), contents(second));
		// The same customer queried with 2 instead of 0 as the second argument returns a count of
		// 0.
		assertEquals(0, GetHistoryChatMsgByAIdAndOpenIdJSON.count(call(GetHistoryChatMsgByAIdAndOpenIdURL.generate(101, 2, "o-zhang", 0, 10, 0))));
	}

	@Test
	public void transferHandsTheCustomerToTheChosenAgent() {
		// The colleague list for agent 1 starts with agent 2, the target of the transfer below.
		assertEquals("小李", GetAllCustomerUsersListJSON.list(call(GetAllCustomerUsersListURL.generate(101, 1))).get(0).getNickname());
		String transfer = TransferCustomerUsersURL.generate(101, "o-zhang", "张三", 1, "小王", 2, "小李", "");
		// The transfer succeeds once. The identical request sent a second time is refused with
		// 300.
		assertEquals(200, BaseJSON.statusCode(call(transfer)));
		assertEquals(300, BaseJSON.statusCode(call(transfer)));
		// After the transfer, o-zhang sits in agent 2's group 1, only agent 2 can take it over,
		// and the connected-service names list the old agent and then the new one.
		assertEquals(Arrays.asList("o-zhang"), groupOpenids(GetAddressBookListJSON.list(call(GetAddressBookListURL.generate(101, 2)), NO_LOCKS).get(1)));
		assertEquals(300, BaseJSON.statusCode(call(AccessOrRefusedCustomerUserURL.generate(101, 1, "o-zhang", "小王", "true", "", ""))));
		assertEquals(200, BaseJSON.statusCode(call(AccessOrRefusedCustomerUserURL.generate(101, 2, "o-zhang", "小李", "true", "", ""))));
		assertEquals("小王,小李", GetConnectedServiceNameJSON.getStrs(call(GetConnectedServiceNameURL.generate(101, "o-zhang"))));
	}

	@Test
	public void tagsAndMarksReadBack() {
		// Tags are sent as a JSON array string and read back as a list of Integers in the same
		// order.
		assertEquals(200, BaseJSON.statusCode(call(SetWeTagsURL.generate(101, "[2,3]", "o-li"))));
		assertEquals(Arrays.asList(2, 3), GetWeTagsByOpenIdJSON.getTags(call(GetWeTagsByOpenIdURL.generate(101, "o-li"))));
		// tag 4 belongs to another account
		assertEquals(300, BaseJSON.statusCode(call(SetWeTagsURL.generate(101, "[4]", "o-li"))));

		// SaveMarksURL reads the customer from a LockCustomer2 with aid, openid and nickname set.
		// The new mark is read back at index 1, and the final size of 1 after its deletion shows
		// one mark already exists in the seed.
		LockCustomer2 customer = new LockCustomer2();
		customer.setAid(101);
		customer.setOpenid("o-li");
		customer.setNickname("李四");
		call(SaveMarksURL.generate(customer, user(), 3, "要发票"));
		CustomerMark mark = marks().get(1);
		assertEquals("o-li", mark.getOpenId());
		assertEquals(3, mark.getFlag());
		assertEquals("要发票", mark.getMark());
		assertFalse(mark.isComplete());
		// Completing mark 1 sets its complete state and resets its flag to 0. Deleting it leaves
		// only the seeded mark, and repeating the delete gets 300.
		call(CompleteMarkURL.generate(null, 101, "o-li", 1));
		assertTrue(marks().get(1).isComplete());
		assertEquals(0, marks().get(1).getFlag());
		assertEquals(200, BaseJSON.statusCode(call(DeleteMarkURL.generate(null, "101", "o-li", "1"))));
		assertEquals(1, marks().size());
		assertEquals(300, BaseJSON.statusCode(call(DeleteMarkURL.generate(null, "101", "o-li", "1"))));
	}

	/**
	 * Marks have no call of their own here; they are parsed from agent 1's lock poll answer.
	 */
	private static List<CustomerMark> marks() {
		return GetLockingWaitNewMsgJSON.getCustomerMarks(call(GetLockingWaitNewMsgUrl.generate(101, 1)), NO_LOCKS);
	}

	/**
	 * Parses a history page with an empty LockCustomer and the test agent as the only known user.
	 */
	private static List<Chats> history(String answer) {
		return GetHistoryChatMsgByAIdAndOpenIdJSON.parse(answer, new LockCustomer(), Arrays.asList(user()));
	}

	/**
	 * Agent 1 of account 101, the same identity the kf01 login yields in the account test. The
	 * head URL is set to empty text rather than left unset.
	 */
	private static User user() {
		User user = new User();
		user.setAid(101);
		user.setId(1);
		user.setName("小王");
		user.setHeadUrl("");
		return user;
	}

	/**
	 * Only the URL is set on the entity. post() reads the answer from the entity handed to its
	 * success callback.
	 */
	private static HttpEntity entity() {
		HttpEntity entity = new HttpEntity();
		entity.setUrl(SendMessageUrl.getUrl());
		return entity;
	}

	/**
	 * Keeps the order of the chats, so a whole page compares with one assertEquals.
	 */
	private static List<String> contents(List<Chats> chats) {
		List<String> list = new ArrayList<String>();
		for (Chats chat : chats) {
			list.add(chat.getContent());
		}
		return list;
	}

	/**
	 * Same flattening, by openid, for address-book items.
	 */
	private static List<String> groupOpenids(List<GroupItem> items) {
		List<String> list = new ArrayList<String>();
		for (GroupItem item : items) {
			list.add(item.getOpenid());
		}
		return list;
	}

	/**
	 * Same flattening, by openid, for locked customers.
	 */
	private static List<String> lockOpenids(List<LockCustomer> customers) {
		List<String> list = new ArrayList<String>();
		for (LockCustomer customer : customers) {
			list.add(customer.getOpenid());
		}
		return list;
	}
}
