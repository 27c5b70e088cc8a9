/*
 * Encodes and parses the kettle's ASCII frames, shaped {CMD:<Q|R><key>,NAME:value,...}. toString
 * writes the direction letter from getMsgDirection, the key and each map pair, and getBytes
 * encodes that string as US-ASCII. fromString reverses this, picking RequestMsg or ResponseMsg
 * from the letter.
 */
package com.bellazo.ikettle.io.msg;

import android.util.Log;

import com.bellazo.common.io.msg.MsgDirection;
import com.bellazo.common.io.msg.collections.KvMsg;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 水壶指令，由两种子指令组成：Request和Response
 * 
 *
 */
public abstract class KetMsg extends KvMsg {
	
	public static final Charset CHARSET = Charset.forName("US-ASCII");
	
	/**消息长度的最大值*/
	public static final int MAX_LENGTH = 1024;
	
	public static final String HEAD = "{";
	public static final String TAIL = "}";
	
	public static final String CMD = "CMD";
	public static final String COMMA = ",";
	public static final String COLON = ":";
	
	public static final String CMD_Q = "Q";
	public static final String CMD_R = "R";
	
	/**
	 * @param msgKey，消息码
	 */
	public KetMsg(int msgKey)
	{
		this.msgKey = msgKey;
	}
	
	
	public int getKetMsgKey()
	{
		return (Integer)msgKey;
	}
	
	@Override
	public byte[] getBytes()
	{
		return this.toString().getBytes(CHARSET);
	}
	
	@Override
	public String toString()
	{
		String QR;
		if(MsgDirection.Request.equals(getMsgDirection())){
			QR = CMD_Q;
		}else{
			QR = CMD_R;
		}
		
		StringBuilder sb = new StringBuilder();
		sb.append(HEAD);
		// For request key 301 with MS=1 the builder holds "{CMD:Q301,MS:1," before the trailing
		// comma is dropped, giving "{CMD:Q301,MS:1}". Pairs follow the key set's iteration order.
		sb.append(CMD).append(COLON).append(QR).append(getKetMsgKey()).append(COMMA);
		if(mapParams.size() > 0){
			
			@SuppressWarnings("unchecked")
			List<Object> keys = new ArrayList<Object>(mapParams.keySet());
			for(Object key : keys){
				sb.append(key).append(COLON).append(mapParams.get(key)).append(COMMA);
			}
			keys.clear();
		}
		
		// 去掉最后一个逗号
		sb.deleteCharAt(sb.length()-1);
		
		sb.append(TAIL);
		return sb.toString();
	}
	
	public static KetMsg fromString(String msgString)
	{
		KetMsg msg = null;
		Map<Object,Object> map = new HashMap<Object, Object>();
		String[] line = null;
		
		try{
			// Strips the first and last characters as the braces and splits on commas, so a value
			// must not contain a comma or colon.
			String[] array = msgString.substring(1, msgString.length()-1).split(",");
			if(array != null && array.length > 0){
				for(String str : array){
					line = str.split(":");
					if(line[0].equals(CMD)){
						String QR = line[1].substring(0,1);
						// For "R400" the letter R selects ResponseMsg and "400" parses to the key;
						// any other letter leaves msg null.
						int msgKey = Integer.parseInt(line[1].substring(1));
						if(QR.equals(CMD_Q)){
							msg = new RequestMsg(msgKey);
						}else if(QR.equals(CMD_R)){
							msg = new ResponseMsg(msgKey);
						}
					}else{
						String v = (line.length==2)?line[1]:null;
						map.put(line[0], v);
						if(v == null){
							Log.e("io", "指令异常:"+msgString);
						}
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		// A frame with no CMD pair, or an exception before reaching it, returns null; pairs parsed
		// before a later exception are still kept.
		if(msg != null){
			msg.mapParams = map;
		}
		return msg;
	}
	
	
	
}
