package com.tencent.gqq2008.core.comm.struct;

//-------------------------------------回应--------------------------------
public class NoMsgBodyEchoMsg extends ImMsg {
}
