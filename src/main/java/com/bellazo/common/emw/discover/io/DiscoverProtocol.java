/*
 * Rebuilds discovery reply frames from raw chunks. decode appends each chunk to a persistent
 * 2048-byte buffer and scans it for DiscoverReponseMsg.HEAD. It parses each body that follows with
 * fromBytes, then moves any unconsumed tail to the front of the buffer. The buffer state carries
 * across calls, so one instance must receive one stream's chunks in arrival order.
 */
package com.bellazo.common.emw.discover.io;

import android.util.Log;

import com.bellazo.common.io.msg.IMsg;
import com.bellazo.common.io.protocol.AbsProtocol;
import com.bellazo.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class DiscoverProtocol extends AbsProtocol {

	/**
	 * Count of valid bytes at the start of buffer, kept between decode calls.
	 */
	int totalBytes = 0;
	static final int MAX_BUFFER_SIZE = 2048;
	byte[] buffer = new byte[MAX_BUFFER_SIZE];

	public DiscoverProtocol() {
	}

	@Override
	public byte[] encode(final IMsg msg) {
		return msg.getBytes();
	}

	@Override
	public List<IMsg> decode(final byte[] ss) {
		ArrayList<IMsg> msgs = null;
		do {
			if (buffer == null || ss == null || ss.length == 0) {

			} else {
				// 统计接收的字节            
				int readedBytes = ss.length;
				int srcOffset = 0;
				// A chunk longer than the buffer keeps only its last 2048 bytes.
				if (readedBytes > buffer.length) {
					srcOffset = readedBytes - buffer.length;
					readedBytes = buffer.length;
				}
				// On overflow, earlier buffered bytes are dropped and the chunk is written from
				// index 0.
				if ((totalBytes + readedBytes) > buffer.length) {
					totalBytes = 0;
				}

				System.arraycopy(ss, srcOffset, buffer, totalBytes, readedBytes);
				totalBytes += readedBytes;

				// 不够一个数据段长度
				if (totalBytes < DiscoverReponseMsg.FRAME_LENGTH) {
					// With fewer than 63 bytes buffered, decode returns null rather than an empty
					// list.
					break;
				}

				msgs = new ArrayList<IMsg>();
				byte[] bs = null;
				int startIndex = 0;
				do {
					if (startIndex >= totalBytes) { // 没有完整数据段
						break;
					}
					if (totalBytes - startIndex < DiscoverReponseMsg.FRAME_LENGTH) { // 剩余的字节数不够一个数据段
						break;
					}
					bs = new byte[DiscoverReponseMsg.HEAD.length];
					System.arraycopy(buffer, startIndex, bs, 0, bs.length);
					// No header at this position, so advance one byte and retry; this skips
					// leading noise.
					if (!DiscoverReponseMsg.matchHead(bs)) {
						startIndex++;
						continue;
					}

					startIndex += bs.length;
					bs = new byte[DiscoverReponseMsg.FRAME_LENGTH - DiscoverReponseMsg.HEAD.length];
					System.arraycopy(buffer, startIndex, bs, 0, bs.length);

					startIndex += bs.length;

					IMsg msg = bytes2Msg(bs);
					if (msg != null) {
						msgs.add(msg);
					}
				} while (true);

				if (startIndex < 0) {
					startIndex = totalBytes;
				}
				// Example: 70 buffered bytes with one frame at index 0 leave startIndex at 63, so
				// the last 7 bytes move to the front and totalBytes becomes 7.
				totalBytes -= startIndex;
				System.arraycopy(buffer, startIndex, buffer, 0, totalBytes);
			}
		} while (false);
		return msgs;
	}

	@Override
	public void dispose() {
		buffer = null;
	}

	/**
	 * A body that fails to parse is logged in hex and gives null, so decode skips it and keeps
	 * scanning.
	 */
	private IMsg bytes2Msg(byte[] bs) {
		DiscoverReponseMsg msg = null;
		try {
			msg = DiscoverReponseMsg.fromBytes(bs);
		} catch (Exception e) {
			Log.e("io", String.format("解析错误: %s", StringUtils.bytes2Hex(bs)));
			msg = null;
		}
		return msg;
	}
}
