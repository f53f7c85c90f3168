package com.hs.weimob.json;

/**
 * data: {"NoTrouble":int}, 1 when do-not-disturb is on.
 */
public class GetMessageSettingJSON extends BaseJSON {

	public static int NoTrouble(String doc) {
		return data(doc).optInt("NoTrouble");
	}
}
