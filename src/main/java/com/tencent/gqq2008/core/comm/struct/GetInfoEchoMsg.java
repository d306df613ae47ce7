/*
 * Holds one user's detailed profile from a reply. Most text values come as a short length field
 * declared just before the string it measures; the remaining fields are single bytes or shorts for
 * codes and flags, and every string starts null until assigned.
 */
package com.tencent.gqq2008.core.comm.struct;

public class GetInfoEchoMsg extends ImMsg {

	/**显示头像*/                  
	public short wFace;          
	/**显示年龄0未知 >1岁*/                  
	public short wAge;           
	/**显示性别展示出来*/                  
	public short wGender;        
	/**昵称长度 */                    
	public short wNickLength;    
	/**昵称 */                    
	public String sNick;            
	/**
	 * Single-byte codes; Java bytes are signed, so any code above 127 reads negative unless masked
	 * with 0xff.
	 */
	public byte cConstellation;  
	public byte cShengXiao;      
	public byte cBloodType;      
	public short wProvinceLength;  //区域代码  
	public String sProvince;              
	public short wCountryLength;         
	public String sCountry;      // 国家代码      
	public short wCityLen;         
	public String sCity;                      
	public byte cCommuVisible;   
	//type是由手机类型+手机服务+手机开通+svrname 组成, 
	public byte cMobileVisible;  
	public byte cMobileType;     //1byte
	public short wGsmNoLen;
	public String sGsmNo;           
	public short wPageStationLen; 
	public String sPageStation;   //返回messageLEN和内存
	public short wPageTypeLen;  
	public String sPageType;   
	public short wPageRealStnLen; 
	public String sPageRealStn; 
	public short wPageProviderLen; 
	public String sPageProvider; 
	public short wPageNoLen;
	public String sPageNo; 
	public short wIdCardLen; 
	public String sIdCard; 
	/**
	 * Account number held as a long, beside the length and string pairs around it.
	 */
	public long dwUinBody;                
	public short wSecurityLen;   
	public String sSecurity;      
	public short wMicqNoLen;     
	public String sMicqNo;        
	/**单位名称*/                    
	public short wCollegeLen;   
	public String sCollege;         
	public short wPhoneLen; 
	public String sPhone;    
	public short wAllowLen; 
	public String sAllow; 
	public short wOccupationLen; 
	public String sOccupation;        
	/**个性*/                    
	public short wPersonalLen;     
	public String sPersonal;        
	/**邮箱*/                    
	public short wEmailLen; 
	public String sEmail;        
	/**安全邮箱*/
	public short wSecretEmailLen; 
	public String sSecretEmail;        
	/**真名*/                    
	public short wRealNameLen;    
	public String sRealName;        
	/**主页*/                    
	public short wHomePageLen;  
	/**
	 * sHomepage differs in case from wHomePageLen, so search for both spellings when renaming.
	 */
	public  String sHomepage;               
	public short wAddressLen;  
	/**地址*/  
	public String sAddress;                   
	/**
	 * Named unlike the other length fields but declared before sPostcode in the same
	 * length-then-string pattern.
	 */
	public short  wPostCodeLength;  
	/**邮编*/ 
	public String sPostcode;      
	 /** QQ等级*/                   
	public short wLevel; 

}
