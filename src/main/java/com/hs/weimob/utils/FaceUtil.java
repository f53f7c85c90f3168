/*
 * Renders emoticon markup in chat text as inline images. Three builder methods each return a new
 * insertion-ordered map from string keys to drawable resource ids, and only the first of them,
 * getJDList, is consulted by the conversion code below. The two "out" converters scan the text
 * with EMOTION_URL_FOR_OUT, look each match up in that map and attach an ImageSpan over the
 * matched characters. One draws the bitmap at its decoded size and the other scales it to 40 by
 * 40. The two "in" converters first rewrite short slash codes such as "/::)" into bracket tokens
 * such as "[/:99/]" and then hand the result to their matching "out" converter. No state is shared
 * between calls, and every builder call rebuilds its map.
 */
package com.hs.weimob.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.hs.weimob.R;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FaceUtil {
	/**
	 * Matches "[/", then the shortest run of one or more non-whitespace characters, then "/]"; the
	 * escaped slash is just a literal slash. Because the middle part is reluctant and cannot hold
	 * spaces, "[/:99/][/:98/]" yields two seven-character matches rather than one long one, and
	 * "[/a b/]" yields none. The pattern itself has no length limit; the converters apply that
	 * separately.
	 */
	public static final Pattern EMOTION_URL_FOR_OUT = Pattern.compile("\\[/(\\S+?)\\/]");
	/**
	 * Builds a new 105-entry map from bracket tokens to expression drawables on every call, so a
	 * caller may modify the result without affecting later calls. Keys are compared as exact
	 * strings, so a token must include the brackets and both slashes: "[/:99/]" maps to
	 * expression_1. Every key here is six or seven characters long, so all of them pass the
	 * converters' under-eight-characters check.
	 */
	public static  Map<String,Integer> getJDList() {
		// LinkedHashMap keeps insertion order, so iterating the result walks expression_1 through
		// expression_105 in the order listed.
		Map<String, Integer> mFaceMap = new LinkedHashMap<String, Integer>();
				mFaceMap.put("[/:99/]", R.drawable.expression_1);
				mFaceMap.put("[/:98/]", R.drawable.expression_2);
				mFaceMap.put("[/:97/]", R.drawable.expression_3);
				mFaceMap.put("[/:96/]", R.drawable.expression_4);
				// The numeric keys count down from 99 to 0, but four slots hold letter keys
				// instead: this one and those for expression_36, expression_55 and expression_92.
				// As a result, text containing "[/:95/]", "[/:64/]", "[/:45/]" or "[/:8/]" finds
				// no entry and stays plain text.
				mFaceMap.put("[/::I/]", R.drawable.expression_5);
				mFaceMap.put("[/:94/]", R.drawable.expression_6);
				mFaceMap.put("[/:93/]", R.drawable.expression_7);
				mFaceMap.put("[/:92/]", R.drawable.expression_8);
				mFaceMap.put("[/:91/]", R.drawable.expression_9);
				mFaceMap.put("[/:90/]", R.drawable.expression_10);
				mFaceMap.put("[/:89/]", R.drawable.expression_11);
				mFaceMap.put("[/:88/]", R.drawable.expression_12);
				mFaceMap.put("[/:87/]", R.drawable.expression_13);
				mFaceMap.put("[/:86/]", R.drawable.expression_14);
				mFaceMap.put("[/:85/]", R.drawable.expression_15);
				mFaceMap.put("[/:84/]", R.drawable.expression_16);
				mFaceMap.put("[/:83/]", R.drawable.expression_17);
				mFaceMap.put("[/:82/]", R.drawable.expression_18);
				mFaceMap.put("[/:81/]", R.drawable.expression_19);
				mFaceMap.put("[/:80/]", R.drawable.expression_20);
				mFaceMap.put("[/:79/]", R.drawable.expression_21);
				mFaceMap.put("[/:78/]", R.drawable.expression_22);
				mFaceMap.put("[/:77/]", R.drawable.expression_23);
				mFaceMap.put("[/:76/]", R.drawable.expression_24);
				mFaceMap.put("[/:75/]", R.drawable.expression_25);
				mFaceMap.put("[/:74/]", R.drawable.expression_26);
				mFaceMap.put("[/:73/]", R.drawable.expression_27);
				mFaceMap.put("[/:72/]", R.drawable.expression_28);
				mFaceMap.put("[/:71/]", R.drawable.expression_29);
				mFaceMap.put("[/:70/]", R.drawable.expression_30);
				mFaceMap.put("[/:69/]", R.drawable.expression_31);
				mFaceMap.put("[/:68/]", R.drawable.expression_32);
				mFaceMap.put("[/:67/]", R.drawable.expression_33);
				mFaceMap.put("[/:66/]", R.drawable.expression_34);
				mFaceMap.put("[/:65/]", R.drawable.expression_35);
				mFaceMap.put("[/::J/]", R.drawable.expression_36);
				mFaceMap.put("[/:63/]", R.drawable.expression_37);
				mFaceMap.put("[/:62/]", R.drawable.expression_38);
				mFaceMap.put("[/:61/]", R.drawable.expression_39);
				mFaceMap.put("[/:60/]", R.drawable.expression_40);
				mFaceMap.put("[/:59/]", R.drawable.expression_41);
				mFaceMap.put("[/:58/]", R.drawable.expression_42);
				mFaceMap.put("[/:57/]", R.drawable.expression_43);
				mFaceMap.put("[/:56/]", R.drawable.expression_44);
				mFaceMap.put("[/:55/]", R.drawable.expression_45);
				mFaceMap.put("[/:54/]", R.drawable.expression_46);
				mFaceMap.put("[/:53/]", R.drawable.expression_47);
				mFaceMap.put("[/:52/]", R.drawable.expression_48);
				mFaceMap.put("[/:51/]", R.drawable.expression_49);
				mFaceMap.put("[/:50/]", R.drawable.expression_50);
				mFaceMap.put("[/:49/]", R.drawable.expression_51);
				mFaceMap.put("[/:48/]", R.drawable.expression_52);
				mFaceMap.put("[/:47/]", R.drawable.expression_53);
				mFaceMap.put("[/:46/]", R.drawable.expression_54);
				mFaceMap.put("[/::K/]", R.drawable.expression_55);
				mFaceMap.put("[/:44/]", R.drawable.expression_56);
				mFaceMap.put("[/:43/]", R.drawable.expression_57);
				mFaceMap.put("[/:42/]", R.drawable.expression_58);
				mFaceMap.put("[/:41/]", R.drawable.expression_59);
				mFaceMap.put("[/:40/]", R.drawable.expression_60);
				mFaceMap.put("[/:39/]", R.drawable.expression_61);
				mFaceMap.put("[/:38/]", R.drawable.expression_62);
				mFaceMap.put("[/:37/]", R.drawable.expression_63);
				mFaceMap.put("[/:36/]", R.drawable.expression_64);
				mFaceMap.put("[/:35/]", R.drawable.expression_65);
				mFaceMap.put("[/:34/]", R.drawable.expression_66);
				mFaceMap.put("[/:33/]", R.drawable.expression_67);
				mFaceMap.put("[/:32/]", R.drawable.expression_68);
				mFaceMap.put("[/:31/]", R.drawable.expression_69);
				mFaceMap.put("[/:30/]", R.drawable.expression_70);
				mFaceMap.put("[/:29/]", R.drawable.expression_71);
				mFaceMap.put("[/:28/]", R.drawable.expression_72);
				mFaceMap.put("[/:27/]", R.drawable.expression_73);
				mFaceMap.put("[/:26/]", R.drawable.expression_74);
				mFaceMap.put("[/:25/]", R.drawable.expression_75);
				mFaceMap.put("[/:24/]", R.drawable.expression_76);
				mFaceMap.put("[/:23/]", R.drawable.expression_77);
				mFaceMap.put("[/:22/]", R.drawable.expression_78);
				mFaceMap.put("[/:21/]", R.drawable.expression_79);
				mFaceMap.put("[/:20/]", R.drawable.expression_80);
				mFaceMap.put("[/:19/]", R.drawable.expression_81);
				mFaceMap.put("[/:18/]", R.drawable.expression_82);
				mFaceMap.put("[/:17/]", R.drawable.expression_83);
				mFaceMap.put("[/:16/]", R.drawable.expression_84);
				mFaceMap.put("[/:15/]", R.drawable.expression_85);
				mFaceMap.put("[/:14/]", R.drawable.expression_86);
				mFaceMap.put("[/:13/]", R.drawable.expression_87);
				mFaceMap.put("[/:12/]", R.drawable.expression_88);
				mFaceMap.put("[/:11/]", R.drawable.expression_89);
				mFaceMap.put("[/:10/]", R.drawable.expression_90);
				mFaceMap.put("[/:9/]", R.drawable.expression_91);
				mFaceMap.put("[/::M/]", R.drawable.expression_92);
				mFaceMap.put("[/:7/]", R.drawable.expression_93);
				mFaceMap.put("[/:6/]", R.drawable.expression_94);
				mFaceMap.put("[/:5/]", R.drawable.expression_95);
				mFaceMap.put("[/:4/]", R.drawable.expression_96);
				mFaceMap.put("[/:3/]", R.drawable.expression_97);
				mFaceMap.put("[/:2/]", R.drawable.expression_98);
				mFaceMap.put("[/:1/]", R.drawable.expression_99);
				mFaceMap.put("[/:0/]", R.drawable.expression_100);
				// The last five entries have letter keys only and follow the numeric run.
				// conver_for_in produces them from "/:#-0", the bracketed word token, "/:kiss",
				// "/:<&" and "/:&>".
				mFaceMap.put("[/::A/]", R.drawable.expression_101);
				mFaceMap.put("[/::C/]", R.drawable.expression_102);
				mFaceMap.put("[/::E/]", R.drawable.expression_103);
				mFaceMap.put("[/::F/]", R.drawable.expression_104);
				mFaceMap.put("[/::H/]", R.drawable.expression_105);
		return mFaceMap;
	}
	/**
	 * Builds a new 27-entry map, smiley001 to smiley027 in that order, whose keys are plain names
	 * without brackets, each equal to its drawable's name. These keys do not fit
	 * EMOTION_URL_FOR_OUT, so the converters in this class never produce a span for them.
	 */
	public static  Map<String,Integer> getDLList() {
		Map<String, Integer> mFaceMap = new LinkedHashMap<String, Integer>();
				mFaceMap.put("smiley001", R.drawable.smiley001);
				mFaceMap.put("smiley002", R.drawable.smiley002);
				mFaceMap.put("smiley003", R.drawable.smiley003);
				mFaceMap.put("smiley004", R.drawable.smiley004);
				mFaceMap.put("smiley005", R.drawable.smiley005);
				mFaceMap.put("smiley006", R.drawable.smiley006);
				mFaceMap.put("smiley007", R.drawable.smiley007);
				mFaceMap.put("smiley008", R.drawable.smiley008);
				mFaceMap.put("smiley009", R.drawable.smiley009);
				mFaceMap.put("smiley010", R.drawable.smiley010);
				mFaceMap.put("smiley011", R.drawable.smiley011);
				mFaceMap.put("smiley012", R.drawable.smiley012);
				mFaceMap.put("smiley013", R.drawable.smiley013);
				mFaceMap.put("smiley014", R.drawable.smiley014);
				mFaceMap.put("smiley015", R.drawable.smiley015);
				mFaceMap.put("smiley016", R.drawable.smiley016);
				mFaceMap.put("smiley017", R.drawable.smiley017);
				mFaceMap.put("smiley018", R.drawable.smiley018);
				mFaceMap.put("smiley019", R.drawable.smiley019);
				mFaceMap.put("smiley020", R.drawable.smiley020);
				mFaceMap.put("smiley021", R.drawable.smiley021);
				mFaceMap.put("smiley022", R.drawable.smiley022);
				mFaceMap.put("smiley023", R.drawable.smiley023);
				mFaceMap.put("smiley024", R.drawable.smiley024);
				mFaceMap.put("smiley025", R.drawable.smiley025);
				mFaceMap.put("smiley026", R.drawable.smiley026);
				mFaceMap.put("smiley027", R.drawable.smiley027);
		return mFaceMap;
	}
	/**
	 * Same shape as getDLList but with 98 entries, xiong001 to xiong098: plain-name keys,
	 * insertion order preserved and a new map on each call.
	 */
	public static  Map<String, Integer> getXTList() {
		Map<String, Integer> mFaceMap = new LinkedHashMap<String, Integer>();
				mFaceMap.put("xiong001", R.drawable.xiong001);
				mFaceMap.put("xiong002", R.drawable.xiong002);
				mFaceMap.put("xiong003", R.drawable.xiong003);
				mFaceMap.put("xiong004", R.drawable.xiong004);
				mFaceMap.put("xiong005", R.drawable.xiong005);
				mFaceMap.put("xiong006", R.drawable.xiong006);
				mFaceMap.put("xiong007", R.drawable.xiong007);
				mFaceMap.put("xiong008", R.drawable.xiong008);
				mFaceMap.put("xiong009", R.drawable.xiong009);
				mFaceMap.put("xiong010", R.drawable.xiong010);
				mFaceMap.put("xiong011", R.drawable.xiong011);
				mFaceMap.put("xiong012", R.drawable.xiong012);
				mFaceMap.put("xiong013", R.drawable.xiong013);
				mFaceMap.put("xiong014", R.drawable.xiong014);
				mFaceMap.put("xiong015", R.drawable.xiong015);
				mFaceMap.put("xiong016", R.drawable.xiong016);
				mFaceMap.put("xiong017", R.drawable.xiong017);
				mFaceMap.put("xiong018", R.drawable.xiong018);
				mFaceMap.put("xiong019", R.drawable.xiong019);
				mFaceMap.put("xiong020", R.drawable.xiong020);
				mFaceMap.put("xiong021", R.drawable.xiong021);
				mFaceMap.put("xiong022", R.drawable.xiong022);
				mFaceMap.put("xiong023", R.drawable.xiong023);
				mFaceMap.put("xiong024", R.drawable.xiong024);
				mFaceMap.put("xiong025", R.drawable.xiong025);
				mFaceMap.put("xiong026", R.drawable.xiong026);
				mFaceMap.put("xiong027", R.drawable.xiong027);
				mFaceMap.put("xiong028", R.drawable.xiong028);
				mFaceMap.put("xiong029", R.drawable.xiong029);
				mFaceMap.put("xiong030", R.drawable.xiong030);
				mFaceMap.put("xiong031", R.drawable.xiong031);
				mFaceMap.put("xiong032", R.drawable.xiong032);
				mFaceMap.put("xiong033", R.drawable.xiong033);
				mFaceMap.put("xiong034", R.drawable.xiong034);
				mFaceMap.put("xiong035", R.drawable.xiong035);
				mFaceMap.put("xiong036", R.drawable.xiong036);
				mFaceMap.put("xiong037", R.drawable.xiong037);
				mFaceMap.put("xiong038", R.drawable.xiong038);
				mFaceMap.put("xiong039", R.drawable.xiong039);
				mFaceMap.put("xiong040", R.drawable.xiong040);
				mFaceMap.put("xiong041", R.drawable.xiong041);
				mFaceMap.put("xiong042", R.drawable.xiong042);
				mFaceMap.put("xiong043", R.drawable.xiong043);
				mFaceMap.put("xiong044", R.drawable.xiong044);
				mFaceMap.put("xiong045", R.drawable.xiong045);
				mFaceMap.put("xiong046", R.drawable.xiong046);
				mFaceMap.put("xiong047", R.drawable.xiong047);
				mFaceMap.put("xiong048", R.drawable.xiong048);
				mFaceMap.put("xiong049", R.drawable.xiong049);
				mFaceMap.put("xiong050", R.drawable.xiong050);
				mFaceMap.put("xiong051", R.drawable.xiong051);
				mFaceMap.put("xiong052", R.drawable.xiong052);
				mFaceMap.put("xiong053", R.drawable.xiong053);
				mFaceMap.put("xiong054", R.drawable.xiong054);
				mFaceMap.put("xiong055", R.drawable.xiong055);
				mFaceMap.put("xiong056", R.drawable.xiong056);
				mFaceMap.put("xiong057", R.drawable.xiong057);
				mFaceMap.put("xiong058", R.drawable.xiong058);
				mFaceMap.put("xiong059", R.drawable.xiong059);
				mFaceMap.put("xiong060", R.drawable.xiong060);
				mFaceMap.put("xiong061", R.drawable.xiong061);
				mFaceMap.put("xiong062", R.drawable.xiong062);
				mFaceMap.put("xiong063", R.drawable.xiong063);
				mFaceMap.put("xiong064", R.drawable.xiong064);
				mFaceMap.put("xiong065", R.drawable.xiong065);
				mFaceMap.put("xiong066", R.drawable.xiong066);
				mFaceMap.put("xiong067", R.drawable.xiong067);
				mFaceMap.put("xiong068", R.drawable.xiong068);
				mFaceMap.put("xiong069", R.drawable.xiong069);
				mFaceMap.put("xiong070", R.drawable.xiong070);
				mFaceMap.put("xiong071", R.drawable.xiong071);
				mFaceMap.put("xiong072", R.drawable.xiong072);
				mFaceMap.put("xiong073", R.drawable.xiong073);
				mFaceMap.put("xiong074", R.drawable.xiong074);
				mFaceMap.put("xiong075", R.drawable.xiong075);
				mFaceMap.put("xiong076", R.drawable.xiong076);
				mFaceMap.put("xiong077", R.drawable.xiong077);
				mFaceMap.put("xiong078", R.drawable.xiong078);
				mFaceMap.put("xiong079", R.drawable.xiong079);
				mFaceMap.put("xiong080", R.drawable.xiong080);
				mFaceMap.put("xiong081", R.drawable.xiong081);
				mFaceMap.put("xiong082", R.drawable.xiong082);
				mFaceMap.put("xiong083", R.drawable.xiong083);
				mFaceMap.put("xiong084", R.drawable.xiong084);
				mFaceMap.put("xiong085", R.drawable.xiong085);
				mFaceMap.put("xiong086", R.drawable.xiong086);
				mFaceMap.put("xiong087", R.drawable.xiong087);
				mFaceMap.put("xiong088", R.drawable.xiong088);
				mFaceMap.put("xiong089", R.drawable.xiong089);
				mFaceMap.put("xiong090", R.drawable.xiong090);
				mFaceMap.put("xiong091", R.drawable.xiong091);
				mFaceMap.put("xiong092", R.drawable.xiong092);
				mFaceMap.put("xiong093", R.drawable.xiong093);
				mFaceMap.put("xiong094", R.drawable.xiong094);
				mFaceMap.put("xiong095", R.drawable.xiong095);
				mFaceMap.put("xiong096", R.drawable.xiong096);
				mFaceMap.put("xiong097", R.drawable.xiong097);
				mFaceMap.put("xiong098", R.drawable.xiong098);
		return mFaceMap;
	}
	
	/**
	 * Wraps txt in a SpannableString and overlays each short bracket token that getJDList knows
	 * with an ImageSpan of its drawable at decoded size. The characters stay in the text and the
	 * span only changes how they are drawn, so copying the text still gives the token. Unknown
	 * tokens, tokens of eight or more characters and resources that fail to decode are left as
	 * plain text. A null txt throws at the first check.
	 */
	public static SpannableString conver_for_out(Context context, String txt) {
		
		// Example: "[/:99/]" becomes "[/:99/] ", so when the whole message is one token the image
		// covers indices 0 to 7 and the text still ends in a plain character after it. "a[/:99/]"
		// is not padded because it does not start with a bracket.
		if(txt.startsWith("[") && txt.endsWith("]")) {
			txt += " ";			//以[开头且以]结尾时在末尾补一个空格
		}
		// The matcher runs over value itself. setSpan only attaches markup without changing
		// characters, so match positions stay valid while spans are added inside the loop.
		SpannableString value = SpannableString.valueOf(txt);
		Matcher localMatcher = EMOTION_URL_FOR_OUT
				.matcher(value);

		// Each find resumes after the previous match, so adjacent tokens are handled one at a
		// time.
		while (localMatcher.find()) {
			String emotion = localMatcher.group(0);
			int start = localMatcher.start();// 匹配的开始位置
			int end = localMatcher.end();//匹配的结束位置
			// Worked lengths: "[/:9/]" is 6 and "[/:99/]" is 7, so both go on to the lookup, while
			// "[/:100/]" is 8 and is skipped before any lookup. Every getJDList key is at most 7
			// characters, so this check only drops tokens that could never be keys.
			if (end - start < 8/*长度不小于8的不替换*/) {
				int faceId = 0;
				// Both containsKey and get build a full new map through getJDList. A faceId of 0
				// means no entry, because Android resource ids are never zero, which is why the
				// next test is > 0.
				if (getJDList().containsKey(emotion)) {
					faceId = getJDList().get(emotion);
				}
				if (faceId > 0) {
					// decodeResource returns null when the resource cannot be decoded as a bitmap,
					// and the token then stays as text instead of failing.
					Bitmap bmp = BitmapFactory.decodeResource(
							context.getResources(), faceId);
					if (bmp != null) {
						ImageSpan localImageSpan = new ImageSpan(context, bmp, ImageSpan.ALIGN_BASELINE);
						// SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted directly before or after
						// the token from being covered by the image span. ALIGN_BASELINE sits the
						// picture on the text baseline.
						value.setSpan(localImageSpan, start, end,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
			}
		}
		return value;
	}
	/**
	 * Rewrites the short slash codes of incoming messages into the bracket tokens getJDList knows,
	 * then renders them through conver_for_out. Example: "hi /::)" becomes "hi [/:99/]", which is
	 * not padded because it starts with "h", and gets the expression_1 image over indices 3 to 10.
	 */
	public static SpannableString conver_for_in(Context context, String messageBody) {
		// String.replace swaps every literal occurrence with no word boundaries, so "/:okay" turns
		// into "[/:10/]ay" and "/:very" into "[/:17/]ery". The calls run left to right over the
		// whole string, and each later call also scans the tokens inserted by earlier ones. A new
		// code must therefore not occur inside any produced token, and where one code contains
		// another, the longer one must be replaced first. A null messageBody throws here.
		messageBody  = messageBody.replace("/::)", "[/:99/]").replace("/::~", "[/:98/]").replace("/::B", "[/:97/]").replace("/::|", "[/:96/]").replace("/:8-)", "[/::I/]")
				.replace("/::<", "[/:94/]").replace("/::$", "[/:93/]").replace("/::X", "[/:92/]").replace("/::Z", "[/:91/]").replace("/::'(", "[/:90/]")
				.replace("/::-|", "[/:89/]").replace("/::@", "[/:88/]").replace("/::P", "[/:87/]").replace("/::D", "[/:86/]").replace("/::O", "[/:85/]")
				.replace("/::(", "[/:84/]").replace("/::+", "[/:83/]").replace("/:--b", "[/:82/]").replace("/::Q", "[/:81/]").replace("/::T", "[/:80/]")
				.replace("/:,@P", "[/:79/]").replace("/:,@-D", "[/:78/]").replace("/::d", "[/:77/]").replace("/:,@o", "[/:76/]").replace("/::g", "[/:75/]")
				.replace("/:|-)", "[/:74/]").replace("/::!", "[/:73/]").replace("/::L", "[/:72/]").replace("/::>", "[/:71/]").replace("/::,@", "[/:70/]")
				.replace("/:,@f", "[/:69/]").replace("/::-S", "[/:68/]").replace("/:?", "[/:67/]").replace("/:,@x", "[/:66/]").replace("/:,@@", "[/:65/]")
				.replace("/::8", "[/::J/]").replace("/:,@!", "[/:63/]").replace("/:!!!", "[/:62/]").replace("/:xx", "[/:61/]").replace("/:bye", "[/:60/]")
				.replace("/:wipe", "[/:59/]").replace("/:dig", "[/:58/]").replace("/:handclap", "[/:57/]").replace("/:&-(", "[/:56/]").replace("/:B-)", "[/:55/]")
				.replace("/:<@", "[/:54/]").replace("/:@>", "[/:53/]").replace("/::-O", "[/:52/]").replace("/:>-|", "[/:51/]").replace("/:P-(", "[/:50/]")
				.replace("/::'|", "[/:49/]").replace("/:X-)", "[/:48/]").replace("/::*", "[/:47/]").replace("/:@x", "[/:46/]").replace("/:8*", "[/::K/]")
				.replace("/:pd", "[/:44/]").replace("/:<W>", "[/:43/]").replace("/:beer", "[/:42/]").replace("/:basketb", "[/:41/]").replace("/:oo", "[/:40/]")
				.replace("/:coffee", "[/:39/]").replace("/:eat", "[/:38/]").replace("/:pig", "[/:37/]").replace("/:rose", "[/:36/]").replace("/:fade", "[/:35/]")
				.replace("/:showlove", "[/:34/]").replace("/:heart", "[/:33/]").replace("/:break", "[/:32/]").replace("/:cake", "[/:31/]").replace("/:li", "[/:30/]")
				.replace("/:bome", "[/:29/]").replace("/:kn", "[/:28/]").replace("/:footb", "[/:27/]").replace("/:ladybug", "[/:26/]").replace("/:shit", "[/:25/]")
				.replace("/:moon", "[/:24/]").replace("/:sun", "[/:23/]").replace("/:gift", "[/:22/]").replace("/:hug", "[/:21/]").replace("/:strong", "[/:20/]")
				.replace("/:weak", "[/:19/]").replace("/:share", "[/:18/]").replace("/:v", "[/:17/]").replace("/:@)", "[/:16/]").replace("/:jj", "[/:15/]")
				.replace("/:@@", "[/:14/]").replace("/:bad", "[/:13/]").replace("/:lvu", "[/:12/]").replace("/:no", "[/:11/]").replace("/:ok", "[/:10/]")
				.replace("/:love", "[/:9/]").replace("/:<L>", "[/::M/]").replace("/:jump", "[/:7/]").replace("/:shake", "[/:6/]").replace("/:<O>", "[/:5/]")
				.replace("/:circle", "[/:4/]").replace("/:kotow", "[/:3/]").replace("/:turn", "[/:2/]").replace("/:skip", "[/:1/]").replace("/:oY", "[/:0/]")
				.replace("/:#-0", "[/::A/]").replace("[街舞]", "[/::C/]")
				.replace("/:kiss", "[/::E/]").replace("/:<&", "[/::F/]").replace("/:&>", "[/::H/]");
		// Delegating here means bracket tokens that were already in the message are rendered as
		// well, alongside the ones just produced.
		return conver_for_out(context, messageBody);
	}
	
	//以下这两个方法用于消息适配器，表情缩放到40x40
	public static SpannableString conver_for_out4messageadapter(Context context, String txt) {
		
		// Same padding, scan and lookup as conver_for_out; only the bitmap handling below differs.
		// Any change to the matching rules has to be made in both methods to keep the two outputs
		// alike.
		if(txt.startsWith("[") && txt.endsWith("]")) {
			txt += " ";			//以[开头且以]结尾时在末尾补一个空格
		}
		SpannableString value = SpannableString.valueOf(txt);
		Matcher localMatcher = EMOTION_URL_FOR_OUT
				.matcher(value);

		while (localMatcher.find()) {
			String emotion = localMatcher.group(0);
			int start = localMatcher.start();// 匹配的开始位置
			int end = localMatcher.end();//匹配的结束位置
			// Same seven-character ceiling as in conver_for_out, so "[/:100/]" is skipped here
			// too.
			if (end - start < 8/*长度不小于8的不替换*/) {
				int faceId = 0;
				if (getJDList().containsKey(emotion)) {
					faceId = getJDList().get(emotion);
				}
				if (faceId > 0) {
					Bitmap bmp = BitmapFactory.decodeResource(
							context.getResources(), faceId);
					// A null bitmap skips both the scaling and the span, so getWidth and getHeight
					// are only called on a decoded bitmap.
					if (bmp != null) {
						//修改表情大小
						int iconHeight = bmp.getHeight();
						int iconWidth = bmp.getWidth();
						int newHeight = 40;
						int newWidth = 40;
						// Width and height are scaled independently, so the aspect ratio is not
						// kept. For example, an 80x60 source gets scaleWidth 0.5 and scaleHeight
						// about 0.667, and both sides come out at 40. The float casts matter here,
						// because integer division would give 0 for any side over 40.
						float scaleHeight =  (float) newHeight / iconHeight ;
				        float scaleWidth =  (float) newWidth / iconWidth ;
				        Matrix matrix = new Matrix();
				        matrix.postScale(scaleWidth, scaleHeight);
				        // createBitmap applies the matrix to the whole source rectangle, so the
				        // output size is the source size times the scales. The final true turns on
				        // filtering, which smooths the resampled pixels.
				        Bitmap icon = Bitmap.createBitmap(bmp, 0,0, iconWidth, iconHeight, matrix, true);
						// The span is built from the scaled copy icon rather than from bmp, so the
						// drawn picture is the resized one.
						ImageSpan localImageSpan = new ImageSpan(context, icon, ImageSpan.ALIGN_BASELINE);
						value.setSpan(localImageSpan, start, end,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
			}
		}
		return value;
	}
	/**
	 * Performs the same code rewriting as conver_for_in but delegates to the scaling converter.
	 * The replace chain is duplicated, so a code added to one method's chain is not recognised by
	 * the other until it is added there as well.
	 */
	public static SpannableString conver_for_in4messageadpater(Context context, String messageBody) {
		messageBody  = messageBody.replace("/::)", "[/:99/]").replace("/::~", "[/:98/]").replace("/::B", "[/:97/]").replace("/::|", "[/:96/]").replace("/:8-)", "[/::I/]")
				.replace("/::<", "[/:94/]").replace("/::$", "[/:93/]").replace("/::X", "[/:92/]").replace("/::Z", "[/:91/]").replace("/::'(", "[/:90/]")
				.replace("/::-|", "[/:89/]").replace("/::@", "[/:88/]").replace("/::P", "[/:87/]").replace("/::D", "[/:86/]").replace("/::O", "[/:85/]")
				.replace("/::(", "[/:84/]").replace("/::+", "[/:83/]").replace("/:--b", "[/:82/]").replace("/::Q", "[/:81/]").replace("/::T", "[/:80/]")
				.replace("/:,@P", "[/:79/]").replace("/:,@-D", "[/:78/]").replace("/::d", "[/:77/]").replace("/:,@o", "[/:76/]").replace("/::g", "[/:75/]")
				.replace("/:|-)", "[/:74/]").replace("/::!", "[/:73/]").replace("/::L", "[/:72/]").replace("/::>", "[/:71/]").replace("/::,@", "[/:70/]")
				.replace("/:,@f", "[/:69/]").replace("/::-S", "[/:68/]").replace("/:?", "[/:67/]").replace("/:,@x", "[/:66/]").replace("/:,@@", "[/:65/]")
				.replace("/::8", "[/::J/]").replace("/:,@!", "[/:63/]").replace("/:!!!", "[/:62/]").replace("/:xx", "[/:61/]").replace("/:bye", "[/:60/]")
				.replace("/:wipe", "[/:59/]").replace("/:dig", "[/:58/]").replace("/:handclap", "[/:57/]").replace("/:&-(", "[/:56/]").replace("/:B-)", "[/:55/]")
				.replace("/:<@", "[/:54/]").replace("/:@>", "[/:53/]").replace("/::-O", "[/:52/]").replace("/:>-|", "[/:51/]").replace("/:P-(", "[/:50/]")
				.replace("/::'|", "[/:49/]").replace("/:X-)", "[/:48/]").replace("/::*", "[/:47/]").replace("/:@x", "[/:46/]").replace("/:8*", "[/::K/]")
				.replace("/:pd", "[/:44/]").replace("/:<W>", "[/:43/]").replace("/:beer", "[/:42/]").replace("/:basketb", "[/:41/]").replace("/:oo", "[/:40/]")
				.replace("/:coffee", "[/:39/]").replace("/:eat", "[/:38/]").replace("/:pig", "[/:37/]").replace("/:rose", "[/:36/]").replace("/:fade", "[/:35/]")
				.replace("/:showlove", "[/:34/]").replace("/:heart", "[/:33/]").replace("/:break", "[/:32/]").replace("/:cake", "[/:31/]").replace("/:li", "[/:30/]")
				.replace("/:bome", "[/:29/]").replace("/:kn", "[/:28/]").replace("/:footb", "[/:27/]").replace("/:ladybug", "[/:26/]").replace("/:shit", "[/:25/]")
				.replace("/:moon", "[/:24/]").replace("/:sun", "[/:23/]").replace("/:gift", "[/:22/]").replace("/:hug", "[/:21/]").replace("/:strong", "[/:20/]")
				.replace("/:weak", "[/:19/]").replace("/:share", "[/:18/]").replace("/:v", "[/:17/]").replace("/:@)", "[/:16/]").replace("/:jj", "[/:15/]")
				.replace("/:@@", "[/:14/]").replace("/:bad", "[/:13/]").replace("/:lvu", "[/:12/]").replace("/:no", "[/:11/]").replace("/:ok", "[/:10/]")
				.replace("/:love", "[/:9/]").replace("/:<L>", "[/::M/]").replace("/:jump", "[/:7/]").replace("/:shake", "[/:6/]").replace("/:<O>", "[/:5/]")
				.replace("/:circle", "[/:4/]").replace("/:kotow", "[/:3/]").replace("/:turn", "[/:2/]").replace("/:skip", "[/:1/]").replace("/:oY", "[/:0/]")
				.replace("/:#-0", "[/::A/]").replace("[街舞]", "[/::C/]")
				.replace("/:kiss", "[/::E/]").replace("/:<&", "[/::F/]").replace("/:&>", "[/::H/]");
		// Returns the 40x40 rendering of both the rewritten codes and any tokens that were already
		// in bracket form.
		return conver_for_out4messageadapter(context, messageBody);
	}
}
