package com.tencent.gqq2008.core.im;

/**
 * Order of the online list (QQ.getOnlineBuddyList): the buddy view's order, by online status and
 * then by uin.
 */
public class ExternalShowFormula extends DefaultShowFormula {
}
