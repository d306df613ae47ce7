package com.tencent.gqq2008.core.im;

public class QGroupMember {
    String nickName = "";
    
    short faceID;
    
    private long uin ;
    
    public QGroupMember(long uin){
        this.uin = uin;
    }

    
    public long getUin() {
        return uin;
    }

    /**
     * Equality uses uin alone, so cache lookups ignore nickname and face; the hash follows it.
     */
    public boolean equals(Object obj) {
        return !(obj == null || !(obj instanceof  QGroupMember)) ?  ((QGroupMember)obj).uin  == uin:false;
    }

    public int hashCode() {
        return (int) (uin ^ (uin >>> 32));
    }

}
