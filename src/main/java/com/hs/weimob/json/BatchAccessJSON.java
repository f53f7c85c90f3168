package com.hs.weimob.json;

/**
 * 批量接入粉丝
 *
 */
public class BatchAccessJSON extends BaseJSON {

}
