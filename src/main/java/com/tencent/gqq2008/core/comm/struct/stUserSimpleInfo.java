/*
 * Plain holder for the user's own simple profile: face, age, gender and the text fields of the
 * profile, with no behaviour of its own.
 */
package com.tencent.gqq2008.core.comm.struct;

/**
 * 用户简单资料, sent by makeUpdateUserSimpleInfo. A null string is sent as empty.
 */
public class stUserSimpleInfo {

	public short wFace;
	public short wAge;
	public short wGender;
	public String sNick;
	public String sProvince;
	public String sEmail;
	public String sAddress;
	public String sPostcode;
	public String sPhone;
	public String sRealName;
	public String sPersonal;
	public String sOccupation;
	public String sCollege;
	public String sHomepage;
}
