package com.hs.weimob.json;

import com.hs.weimob.entities.LockCustomer;

import org.json.JSONException;

/**
 * data is one customer, with the keys of GetLockingWaitNewMsgJSON's LockCustomers.
 */
public class GetCustomerUserByOpenIdJSON extends BaseJSON {

	/**
	 * Never null: the first missing key leaves the fields after it at their defaults.
	 */
	public static LockCustomer parse(String doc) {
		LockCustomer lockCustomer = new LockCustomer();
		try {
			GetLockingWaitNewMsgJSON.fill(lockCustomer, data(doc));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return lockCustomer;
	}
}
