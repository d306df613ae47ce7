/*
 * Gathers a buddy's summary and detailed profile into one object of public fields. The constructor
 * copies summary fields from a BuddyRecord and profile fields from a GetInfoEchoMsg, and each
 * source is optional. A null source leaves its group of fields at their defaults, for example an
 * empty nickname and an online status of 20. setDetails later overlays the profile fields from a
 * newer reply.
 */
package com.tencent.gqq2008.core.im;

import com.tencent.gqq2008.core.comm.struct.GetInfoEchoMsg;

//用于装载好友的各种信息，以便其他模块使用
public class RedundantBuddyInfo {
    //simpleInfo
    public long uin = 0;   
    public short face = 0; 
 
    public String nickname = ""; //昵称
    public String alterName = ""; //备注名

    public byte group = 0;//好友分组

    public long uinLevel = 0; 
    public short onlineStatus = 20;
    public String signature = ""; 
    public long MQQLevel;
        
    //detail info
    public String realName = ""; 
    public int        QQXXXX = 0; 
    public short age = 0; 
    public short gender = 0; 
    public String province = ""; 
    public String country = ""; 
    public String city = ""; 
    public String personal = ""; 
    public String  college = ""; 
    public byte constellation = 0; 
    public byte shengXiao = 0; 
    public byte bloodType = 0; 
    /**
     * These four have no default. Phone and postcode are never assigned here.
     */
    public String emial; 
    public String phone; 
    public String Occupation; 
    public String  postcode; 
    
    /**
     * Protected, so instances come only from this package or subclasses; either argument may be
     * null.
     */
    protected RedundantBuddyInfo(BuddyRecord simpleInfo, GetInfoEchoMsg detailInfo){
        if( simpleInfo != null){
            uin = simpleInfo.getUin();
            face = simpleInfo.getFace();
            nickname = simpleInfo.getNickname();
            alterName = simpleInfo.getAlterName();
            group = simpleInfo.getGroup();
            uinLevel = simpleInfo.getUinLevel();
            onlineStatus = simpleInfo.getOnlineStatus();
            signature = simpleInfo.getSignature();
            MQQLevel= simpleInfo.getMQQLevel();
        }
       
        // The detail reply fills only profile fields here, so no value taken from the BuddyRecord
        // is overwritten.
        if(detailInfo != null){
            realName = detailInfo.sRealName;
            age = detailInfo.wAge;
            gender = detailInfo.wGender;
            province = detailInfo.sProvince;
            country = detailInfo.sCountry;
            city = detailInfo.sCity;
            college = detailInfo.sCollege;
            personal = detailInfo.sPersonal;
            constellation = detailInfo.cConstellation;
            shengXiao = detailInfo.cShengXiao;
            bloodType = detailInfo.cBloodType;
            emial = detailInfo.sEmail;
            Occupation = detailInfo.sOccupation;
        }
    }

    protected void setDetails(GetInfoEchoMsg detailInfo){
        if(detailInfo != null){
            // Unlike the constructor, this takes nickname and face from the detail reply and
            // replaces what the BuddyRecord supplied. Alias, group, levels, status and signature
            // keep their values, and a null reply changes nothing.
            nickname = detailInfo.sNick;
            face = detailInfo.wFace;
            realName = detailInfo.sRealName;
            age = detailInfo.wAge;
            gender = detailInfo.wGender;
            province = detailInfo.sProvince;
            country = detailInfo.sCountry;
            city = detailInfo.sCity;
            college = detailInfo.sCollege;
            personal = detailInfo.sPersonal;
            constellation = detailInfo.cConstellation;
            shengXiao = detailInfo.cShengXiao;
            bloodType = detailInfo.cBloodType;
            emial = detailInfo.sEmail;
            Occupation = detailInfo.sOccupation;
        }
    }
}
