/*
 * Frames a byte stream of brace-delimited text messages: encode passes a message's own bytes
 * through, and decode appends each chunk to an 8 KB buffer, scans the new bytes for '{' and '}',
 * parses each closed frame into a KetMsg and shifts consumed bytes out. The buffer, its fill count
 * and the open head index persist between decode calls, so a frame split across chunks is finished
 * by a later call. Once disposed, decode returns null.
 */
package com.bellazo.ikettle.io;

import android.util.Log;

import com.bellazo.common.io.msg.IMsg;
import com.bellazo.common.io.protocol.AbsProtocol;
import com.bellazo.ikettle.io.msg.KetMsg;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class KetProtocol extends AbsProtocol {

    static final int MAX_BUFFER_SIZE = 8 * 1024;
    final byte[] HEAD = "{".getBytes();
    final byte[] TAIL = "}".getBytes();
    final int HEAD_SIZE = HEAD.length;
    final int TAIL_SIZE = TAIL.length;
    final int MIN_FRAME_LENGTH = 10;
    final static Charset CHARSET = KetMsg.CHARSET;

    byte[] buffer;
    /**
     * Number of valid bytes at the start of buffer, carried across decode calls.
     */
    int recevicedDataSize;
    int totalBytes = 0;
    /**
     * Index of the latest unmatched '{' in buffer, or -1 when no frame is open.
     */
    int headIndex = -1;

    public KetProtocol() {
        buffer = new byte[MAX_BUFFER_SIZE];
    }

    @Override
    public void dispose() {
        buffer = null;
    }

    @Override
    public byte[] encode(IMsg msg) {
        return msg.getBytes();
    }

    @Override
    public List<IMsg> decode(byte[] receiveData) {
        // Null or empty input, or a disposed buffer, yields null rather than an empty list.
        if (buffer == null || receiveData == null || receiveData.length == 0)
            return null;

        List<IMsg> msgs;
        int readedBytes = receiveData.length;
        // When the chunk would not fit, all buffered bytes and the open head are dropped and the
        // chunk is written at index 0.
        if (recevicedDataSize + receiveData.length > buffer.length) {
            recevicedDataSize = 0;
            headIndex = -1;
        }
        System.arraycopy(receiveData, 0, buffer, recevicedDataSize,
                receiveData.length);

        int endIndex, startIndex, i;
        int tailIndex = -1;

        // With one-byte markers the scan covers exactly the new bytes: 5 bytes buffered and 3
        // received gives indexes 5 to 7.
        startIndex = Math.max(0, recevicedDataSize - HEAD_SIZE + 1);
        endIndex = recevicedDataSize + readedBytes - HEAD_SIZE;

        msgs = new ArrayList<IMsg>();
        for (i = startIndex; i <= endIndex; i++) {
            // 搜索帧起始
            if (buffer[i] == HEAD[0]) {
                // A later '{' replaces an earlier unmatched one, so a frame always starts at the
                // last opening brace before its '}'.
                headIndex = i;
                continue;
            }

            // 搜索帧尾
            if (buffer[i] == TAIL[0]) {
                tailIndex = i;
                if (headIndex >= 0) {
                    // 获取字符帧
                    int frameStart = headIndex;
                    int frameEnd = tailIndex;

                    int frameLength = frameEnd - frameStart + TAIL_SIZE;
                    String strFrame = new String(buffer, frameStart,
                            frameLength, CHARSET);
                    // Keeps the text from the last '{' in the frame onward.
                    int pos = strFrame.lastIndexOf("{");
                    strFrame = strFrame.substring(pos);

                    //解析字符帧
                    IMsg msg = string2Msg(strFrame);
                    if (msg != null)
                        msgs.add(msg);
                }
                // Any '}' closes the open frame; a '}' with no open '{' is skipped without
                // parsing.
                headIndex = -1;
                // With a one-byte tail these two steps cancel, and the loop's i++ moves past the
                // '}'.
                i += TAIL_SIZE;
                i -= 1;
            }
        }
        recevicedDataSize += readedBytes;
        if (tailIndex > 0) {
            // Bytes up to and including the last '}' are consumed. For buffer "{a}{b" (size 5,
            // tail 2), moveSize is 3, "{b" moves to index 0, the size becomes 2 and the head index
            // goes from 3 to 0.
            int moveSize = tailIndex + HEAD_SIZE;
            System.arraycopy(
                    buffer,
                    moveSize,
                    buffer,
                    0,
                    recevicedDataSize - moveSize);

            if (headIndex > 0) {
                headIndex -= moveSize;
            }
            recevicedDataSize -= moveSize;
        }

        return msgs;
    }

    /**
     * A frame that fails to parse is logged and returned as null, which decode drops.
     */
    private IMsg string2Msg(String strFrame) {
        KetMsg msg = null;
        try {
            msg = KetMsg.fromString(strFrame);
        } catch (Exception e) {
            Log.e("io", String.format("解析错误: %s", strFrame));
        }
        return msg;
    }

}
