/*
 * compare sorts each buddy's online status into four ranks and falls back to the uin order of
 * CommonBuddyRecord only when the ranks match; both arguments must be BuddyRecords.
 */
package com.tencent.gqq2008.core.im;

import com.tencent.gqq2008.core.im.util.ShownFormula;

/**
 * Order of the buddy view: online (10), away (30), invisible (40), then offline and any other
 * status; buddies with the same status by uin, so no two buddies compare equal.
 */
public class DefaultShowFormula implements ShownFormula {

    private static int rank(short status) {
        switch (status) {
            case 10:
                return 0;
            case 30:
                return 1;
            case 40:
                return 2;
            default:
                return 3;
        }
    }

    public int compare(Object k1, Object k2) {
        BuddyRecord b1 = (BuddyRecord) k1;
        BuddyRecord b2 = (BuddyRecord) k2;
        int r = rank(b1.getOnlineStatus()) - rank(b2.getOnlineStatus());
        if (r != 0) {
            // For example, an away buddy (rank 1) against an online one (rank 0) gives a
            // difference of 1, so the away buddy comes AFTER.
            return r < 0 ? BEFORE : AFTER;
        }
        return b1.compareTo(b2);
    }
}
