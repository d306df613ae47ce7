/*
 * Contract for objects that write their state to a data stream with getData and restore it from
 * one with setData.
 */
package com.tencent.q5.util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public interface Rmsable 
{
	void getData(DataOutputStream dos) throws IOException;
	void setData(DataInputStream dis) throws IOException;
}
