/*
 * Holds one decoded config reply: header fields, body bytes or error text.
 */
package com.tencent.gqq2008.core.config;

/**
 * 配置回应包结构体
 */
class ConfigRespStruct {
	short cmd = 0;
	short version = 0;
	byte replyCode;
	long serverTime;
	byte[] replyMsg = null;
	String errorMsg = "";
}
