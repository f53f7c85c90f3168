/*
 * Feeds hand-built server answers through the JSON parser classes and checks the entities they
 * produce. Each answer goes through Envelope.ok or wrap, so every parser reads the XML-wrapped
 * code/msg/data form with its escaping. Some parsers also take already known customers or users
 * and merge their local values into the result, which these tests check for timestamps, mark
 * names, head URLs and agent names.
 */
package com.hs.weimob.json;

import static com.hs.weimob.json.Envelope.chat;
import static com.hs.weimob.json.Envelope.customer;
import static com.hs.weimob.json.Envelope.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hs.weimob.entities.Chats;
import com.hs.weimob.entities.CustomerMark;
import com.hs.weimob.entities.CyyGroup;
import com.hs.weimob.entities.CyyItem;
import com.hs.weimob.entities.GroupItem;
import com.hs.weimob.entities.LockCustomer;
import com.hs.weimob.entities.User;
import com.hs.weimob.entities.WeimobMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

	/**
	 * Login data with two public accounts: account 7 with agent 5 ("A") and account 8 with agent 6
	 * ("B").
	 */
	static final String LOGIN = "{'LoginType':1,'BId':9,'MemGrade':2,'SLBSocketIp':'127.0.0.1',"
			+ "'SLBPort':'9001','SocketIp':'127.0.0.1','Port':'9002','PublicAccounts':["
			+ account(7, 5, "A") + "," + account(8, 6, "B") + "]}";

	/**
	 * Builds one public account; only account id, agent id and name vary.
	 */
	static String account(int aid, int id, String name) {
		return "{'AId':" + aid + ",'Name':'" + name + "','Id':" + id + ",'NickName':'n" + name
				+ "','UserName':'u','Tel':'1','HeadUrl':'h','Role':1,'AutoGetTimes':2,"
				+ "'AutoReplyId':0,'IsAccessReply':true,'AccessReply':'hello','AutoCloseMin':30,"
				+ "'AutoCloseReply':'bye','LastLoginTime':'','Email':'e','QQ':'q'}";
	}

	@Test
	public void loginAnswerGivesAccountsAndStatus() {
		String answer = ok(LOGIN);
		assertEquals(200, LoginJSON.statusCode(answer));
		assertEquals(1, LoginJSON.getLoginType(answer));
		// getLists sets the given login name on each user and marks only the first account as
		// selected.
		List<User> users = LoginJSON.getLists(RuntimeEnvironment.getApplication(), answer, "me", "pw");
		assertEquals(2, users.size());
		User first = users.get(0);
		assertTrue(first.isSelected());
		assertFalse(users.get(1).isSelected());
		assertEquals("me", first.getLoginname());
		assertEquals("9001", first.getSlbPort());
		assertEquals("nA", first.getNickNme());
		assertTrue(first.isAccessReply());
		assertEquals("hello", first.getAccessReply());
		// For this answer the two settings come out as 1 and 0.
		assertEquals(1, first.getSet_assit_wm());
		assertEquals(0, first.getSet_sync_pc());
		// getUser must match both account and agent id: (8, 6) finds B, while (8, 5) finds none.
		assertEquals("B", LoginJSON.getUser(answer, 8, 6).getName());
		assertNull(LoginJSON.getUser(answer, 8, 5));

		// An error answer: its message comes back unescaped; a non-answer has no code.
		String refused = Envelope.wrap(300, "密码<错误> & \"重试\"", "null");
		assertEquals(300, UserLogoutJSON.statusCode(refused));
		assertEquals("密码<错误> & \"重试\"", LoginJSON.errorMessage(refused));
		assertEquals("密码<错误> & \"重试\"", BaseJSON.errorMessage(refused));
		assertEquals(-1, BaseJSON.statusCode("<html>502 Bad Gateway</html>"));
		assertEquals(-1, BaseJSON.statusCode(null));
	}

	@Test
	public void queueAnswerGivesCustomersWithMarksAndNewChats() {
		// Marks only for o2, two locked customers, and two NewChat groups of one chat each; "a<b"
		// goes through the escaping.
		String answer = ok("{'CustomerMarks':[{'Id':1,'AId':7,'OpenId':'o2','NickName':'n',"
				+ "'WeimobId':'w','Flag':3,'Mark':'vip','AddTime':'','IsComplete':true}],"
				+ "'LockCustomers':[" + customer(1, "o1", "2026-01-02 03:04:05") + ","
				+ customer(2, "o2", "2026-01-02 03:04:05") + "],"
				+ "'NewChat':[{'Chats':[" + chat(11, "o1", "text", "a<b", 1) + "]},{'Chats':["
				+ chat(12, "o2", "image", "", 1) + "]}]}");
		// A customer already known locally: its stored timestamp 42 is kept over the server's
		// time.
		LockCustomer stored = new LockCustomer();
		stored.setOpenid("o1");
		stored.setTimestamp(42L);

		List<LockCustomer> locks = GetLockingWaitNewMsgJSON.getLockCustomers(answer,
				Arrays.asList(stored));
		assertEquals(2, locks.size());
		assertEquals(42L, locks.get(0).getTimestamp());
		// The customer builder sends MarkName as the text 'null', which comes back empty.
		assertEquals("", locks.get(0).getMarkname());
		// o1 has no mark, so flag 0; o2 takes flag 3, mark "vip" and completion from its mark
		// entry.
		assertEquals(0, locks.get(0).getFlag());
		assertEquals(3, locks.get(1).getFlag());
		assertEquals("vip", locks.get(1).getFlagmark());
		assertTrue(locks.get(1).isIscomplete());
		assertTrue(locks.get(1).getTimestamp() > 0);

		// The mark's head URL is taken from the customer with the same openid, o2's HeadImgUrl.
		List<CustomerMark> marks = GetLockingWaitNewMsgJSON.getCustomerMarks(answer,
				new ArrayList<LockCustomer>());
		assertEquals(1, marks.size());
		assertEquals("http://h/2", marks.get(0).getHeadUrl());

		User user = new User();
		user.setId(5);
		user.setName("agent");
		// Chats from all NewChat groups are flattened in order; FromType 1 gives io_type 1 and the
		// agent id comes from the given user.
		List<Chats> chats = GetLockingWaitNewMsgJSON.getNewChats(user, answer);
		assertEquals(2, chats.size());
		assertEquals("a<b", chats.get(0).getContent());
		assertEquals("image", chats.get(1).getMsgtype());
		assertEquals(1, chats.get(0).getIo_type());
		assertEquals(5, chats.get(0).getCustomerServiceId());
	}

	/**
	 * Same notice shape as the stores test, but with Module 'Order'.
	 */
	static String notice(String orderid, String title) {
		return "{'OrderId':'" + orderid + "','Action':'a','OpenId':'o1','Module':'Order',"
				+ "'ModuleType':'m','Title':'" + title + "','AddTime':'t','Describe':'d',"
				+ "'Attribute':[{'AttributeName':'price','AttributeValue':'9.9','AttributeType':'text'}],"
				+ "'AttributeNews':[{'Title':'nt','KeyWord':'k','Url':'u','PicUrl':'p'}],"
				+ "'Button':[{'Name':'ok','Color':'red','Event':'ev','Type':'ty'}]}";
	}

	@Test
	public void pushNoticesCarryAttributesButtonsAndNews() {
		String answer = ok("[" + notice("A1", "new order") + "," + notice("A2", "") + "]");
		List<WeimobMessage> weimobs = GetPushMessageJSON.list_weimobs(answer);
		assertEquals(2, weimobs.size());
		WeimobMessage m = weimobs.get(0);
		assertEquals("price", m.getAttribute().get(0).getName());
		assertEquals("9.9", m.getAttribute().get(0).getValue());
		assertEquals("nt", m.getAttributeNews().get(0).getTitle());
		assertEquals("red", m.getButton().get(0).getValue());
		assertEquals("ev", m.getButton().get(0).getType());

		// The order list keeps one of the two notices, which differ only in order id and A2's
		// empty title, and reads a button's Event as value and Type as type, while the members
		// list keeps both.
		List<WeimobMessage> orders = GetPushMessageJSON.list_order(answer);
		assertEquals(1, orders.size());
		assertEquals("ev", orders.get(0).getButton().get(0).getValue());
		assertEquals("ty", orders.get(0).getButton().get(0).getType());
		assertEquals(2, GetPushMessageJSON.list_members(answer).size());

		// A single notice object parses on its own and gets a positive timestamp.
		WeimobMessage order = GetPushMessageJSON.parse_order(ok(notice("A3", "paid")));
		assertEquals("A3", order.getOrderid());
		assertEquals("paid", order.getTitle());
		assertTrue(order.getTimestamp() > 0);
	}

	@Test
	public void quickReplyFoldersGivePhrasesPerFolder() {
		// Three folders; the middle one has no phrases.
		String answer = ok("[{'Id':1,'AId':7,'CustomerServiceUserId':5,'Details':'greet','Sort':1,"
				+ "'AddTime':'','QuickReplys':[{'Id':11,'AId':7,'CustomerServiceUserId':5,"
				+ "'Details':'hello','Sort':1,'AddTime':''}]},{'Id':2,'AId':7,"
				+ "'CustomerServiceUserId':5,'Details':'empty','Sort':2,'AddTime':'','QuickReplys':[]},"
				+ "{'Id':3,'AId':7,'CustomerServiceUserId':5,'Details':'bye','Sort':3,'AddTime':'',"
				+ "'QuickReplys':[{'Id':31,'AId':7,'CustomerServiceUserId':5,'Details':'see you',"
				+ "'Sort':1,'AddTime':''}]}]");
		List<CyyGroup> groups = AppQuickReplyFolderAndAllJSON.parseGroups(answer);
		assertEquals(3, groups.size());
		assertEquals(1, groups.get(2).getType());
		List<CyyItem> items = AppQuickReplyFolderAndAllJSON.parseChilds(answer);
		// Phrases from all folders are flattened, 1 + 0 + 1 = 2, each keeping its folder id as
		// parent.
		assertEquals(2, items.size());
		assertEquals(3, items.get(1).getParentid());
		assertEquals("see you", items.get(1).getDetail());
	}

	@Test
	public void historyPageGivesCountAndBothSides() {
		String answer = ok("[{'Count':25,'Chats':[" + chat(1, "o1", "text", "q", 1) + ","
				+ chat(2, "o1", "text", "a", 2) + "]}]");
		// Count is the history total, 25, apart from the two chats on this page.
		assertEquals(25, GetHistoryChatMsgByAIdAndOpenIdJSON.count(answer));
		LockCustomer customer = new LockCustomer();
		customer.setHeadimageurl("fan.png");
		User agent = new User();
		agent.setId(5);
		agent.setName("agent5");
		// FromType 1 rows get the customer's head URL; FromType 2 rows get io_type 2, status 4 and
		// the name of the agent whose id matches ReplyUserId 5.
		List<Chats> page = GetHistoryChatMsgByAIdAndOpenIdJSON.parse(answer, customer,
				Arrays.asList(agent));
		assertEquals(2, page.size());
		assertEquals(1, page.get(0).getIo_type());
		assertEquals(2, page.get(1).getIo_type());
		assertEquals("fan.png", page.get(0).getFansheadurl());
		assertEquals("agent5", page.get(1).getCustomerServiceName());
		assertEquals(4, page.get(1).getStatus());
	}

	@Test
	public void addressBookGivesWaitingTransferredAndBrowsing() {
		// Fields shared by every person; only OpenId differs between the Wait, Transfer and Browse
		// lists.
		String person = "'AId':7,'NickName':'n','HeadImgUrl':'h','LastMsg':'m','LastAddTime':'t',"
				+ "'MsgTimes':2,'WeimobId':'w','WeiMobId':'w','MarkName':'srv','VIP':'',"
				+ "'SourceCId':3,'SourceCName':'agent3','Mark':'','AddTime':'t','Source':'web'";
		String answer = ok("{'Wait':[{'OpenId':'o1'," + person + "}],'Transfer':[{'OpenId':'o2',"
				+ person + "}],'Browse':[{'OpenId':'o3'," + person + "},{'OpenId':'o4'," + person
				+ "}]}");
		LockCustomer local = new LockCustomer();
		local.setOpenid("o1");
		local.setMarkname("mine");
		// The three lists come back in Wait, Transfer, Browse order; the local mark name "mine"
		// replaces the server's "srv" for o1.
		List<List<GroupItem>> lists = GetAddressBookListJSON.list(answer, Arrays.asList(local));
		assertEquals(3, lists.size());
		assertEquals("mine", lists.get(0).get(0).getMarkname());
		assertEquals("o2", lists.get(1).get(0).getOpenid());
		assertEquals(2, lists.get(2).size());
		assertEquals("web", lists.get(2).get(1).getSource());
	}

	@Test
	public void missingParsersReadTheirData() {
		assertEquals(Arrays.asList(1, 4), GetWeTagsByOpenIdJSON.getTags(ok(
				"[{'Id':1,'AId':7,'TagName':'a','AddTime':''},{'Id':4,'AId':7,'TagName':'b','AddTime':''}]")));
		assertEquals(Arrays.asList("a"), GetWeTagsByOpenIdJSON.getTagNames(ok(
				"[{'Id':1,'AId':7,'TagName':'a','AddTime':''}]")));
		// A null data field gives an empty tag list.
		assertEquals(Collections.emptyList(), GetWeTagsByOpenIdJSON.getTags(ok("null")));
		assertEquals("x.jpg", SendMessageJSON.getBigPicUrl(ok("{'PicUrl':'s.jpg','BigPicUrl':'x.jpg'}")));
		assertEquals(12, GetVersionInfoJSON.parse(ok("{'VersionCode':12,'MinVersionCode':3,"
				+ "'VersionName':'1.2','DownloadUrl':'u','Message':'m'}")).getVersionCode());
		assertEquals("o9", GetCustomerUserByOpenIdJSON.parse(ok(customer(9, "o9", ""))).getOpenid());
		assertEquals(1, GetMessageSettingJSON.NoTrouble(ok("{'NoTrouble':1}")));
		assertTrue(GetIsNoticeJSON.isNotice(ok("{'IsNotice':true}")));
		// Here data is a bare JSON string, not an object or array.
		assertEquals("agent3", GetConnectedServiceNameJSON.getStrs(ok("'agent3'")));
		assertEquals(7, GetCustomerServiceUsersByIdJSON.getProfile(ok("{'NickName':'n','HeadUrl':'h',"
				+ "'Tel':'t','Email':'e','QQ':'q','AccessCount':7,'AccessRanking':1}")).getAccesscount());
	}
}
