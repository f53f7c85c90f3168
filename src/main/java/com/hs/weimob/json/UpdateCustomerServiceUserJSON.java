package com.hs.weimob.json;

/**
 * Only the status code of the answer is read.
 */
public class UpdateCustomerServiceUserJSON extends BaseJSON {
}
