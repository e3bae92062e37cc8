/*
 * Empty serializable base type with a fixed serial version id.
 */
package com.dornenor.client.postbank.biz;

import java.io.Serializable;

/**
 * 业务对象基类
 */
public class BaseDO implements Serializable {

	private static final long serialVersionUID = 1L;
}
