/*
 * Base for group replies, adding a result code, a subcommand and error text; each getter and
 * setter reads or writes the matching public field directly, so both routes see the same value.
 */
package com.tencent.gqq2008.core.comm.struct;

public class GrpEchoMsg extends ImMsg {
	
	public byte cResult;
	public byte cSubCmd;                //子命令,响应时，值为请求命令值+1
	public String sErrorInfo;

	public byte getResult ()
	{
		return this.cResult;
	}


	public void setResult (byte cResult)
	{
		this.cResult = cResult;
	}


	public byte getSubCmd ()
	{
		return this.cSubCmd;
	}


	public void setSubCmd (byte cSubCmd)
	{
		this.cSubCmd = cSubCmd;
	}


	public String getErrorInfo ()
	{
		return this.sErrorInfo;
	}


	public void setErrorInfo (String sErrorInfo)
	{
		this.sErrorInfo = sErrorInfo;
	}

	
}
