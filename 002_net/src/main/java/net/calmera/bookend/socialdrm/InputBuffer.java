/*
 * Collects bytes from an InputStream into a growable array so callers can search it and copy
 * ranges out of it. Apart from setBuff, readIfInsufficient is the only place data enters the
 * buffer. searchNextToken, getBuff(int,int) and indexOfAfterCrLf each call it before reading an
 * index. truncate passes the consumed prefix to the optional OutputStream and drops it, so every
 * index is relative to the current buffer start and shifts after each truncate. The input stream
 * must be set before any read, and buff stays null until the first one.
 */
package net.calmera.bookend.socialdrm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import net.telvirio.util.ByteUtil;

/**
 * 入力データを貯めておく、文字列検索機能などをつけたクラス。
 *
 */
public class InputBuffer {
    private InputStream inputStream;
    private OutputStream outputStream;
    private byte[] buff;
    /**
     * searchNextToken asks for startIdx plus this many bytes each round, so it sets how far ahead
     * each search step reads.
     */
    private int refillLen = 1024;

    public InputBuffer(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    public void setOutputStream(OutputStream outputStream) {
        this.outputStream = outputStream;
    }

    public byte[] getBuff() {
        return buff;
    }

    public void setBuff(byte[] buff) {
        this.buff = buff;
    }

    public int getRefillLen() {
        return refillLen;
    }

    public void setRefillLen(int refillLen) {
        this.refillLen = refillLen;
    }

    /**
     * buffの長さが指定された長さに足りない場合、streamから補充する。
     * buffが十分にあった場合は、ストリームのデータは使わない。
     *
     * @param insufficient 必要なbuffの長さ
     * @return 今回読み込んだバイト数。buffが十分にあった場合は0、ストリーム終端の場合は-1。
     * @throws IOException
     */
    public int readIfInsufficient(int insufficient) throws IOException {
        // The first call makes one read into an array of exactly the requested size and trims it
        // on a short read, so fewer bytes than requested may be held afterwards.
        if (buff == null) {
            //*** 最初の読み込み。
            buff = new byte[insufficient];
            int read = inputStream.read(buff);
            if (read > 0 && read < buff.length) {
                buff = Arrays.copyOf(buff, read);
            }
            return read;
        }

        // When enough bytes are already held, the stream is not touched and 0 is returned.
        if (buff.length >= insufficient)
            return 0;

        int ret = 0;
        // A read may return fewer bytes than asked, so the loop repeats. Example: with 10 bytes
        // held and 30 wanted, it grows to 30, reads 12 and trims to 22, then grows to 30 again,
        // reads 8, and returns 20.
        while (buff.length < insufficient) {
            int curInsulen = insufficient - buff.length;
            int curidx = buff.length;
            //buffを広げる
            buff = Arrays.copyOf(buff, curidx + curInsulen);

            //データを読み込む（指定した長さ分、読み込めなかったら次の読み込みを行う）
            int read = inputStream.read(buff, curidx, curInsulen);

            ret += read;
            // At end of stream the array goes back to its length before this round, and -1 is
            // returned even if earlier rounds in this call read data.
            if (read < 0) {
                //終了
                buff = Arrays.copyOf(buff, curidx); //広げた分を戻す。
                return -1;
            }

            if (read < curInsulen) {
                //buffを戻す
                buff = Arrays.copyOf(buff, curidx + read);
            }
        }

        return ret;
    }

    /**
     * tokenが見つかるまでストリームから読み込みながら検索する。
     * flushがtrueの場合、検索済みの部分はOutputStreamに書き出してbufferから削除する。
     *
     * @param token 検索するバイト列
     * @param startIdx 検索開始位置
     * @param limit ByteUtil.indexOfBytesに渡す検索範囲の指定
     * @param flush 検索済みの部分をbufferから削除するか
     * @return token位置を返す。見つからなかった場合は-1。
     * @throws IOException
     */
    public int searchNextToken(byte[] token, int startIdx, int limit, boolean flush) throws IOException {
        while (true) {
            // Each round first makes sure refillLen bytes past startIdx are loaded, or as many as
            // the stream still has.
            int readLen = readIfInsufficient(startIdx + refillLen);

            int foundidx = ByteUtil.indexOfBytes(buff, token, startIdx, limit);
            if (foundidx != -1) {
                // With flush on, earlier rounds may have removed bytes, so the index is relative
                // to the current buffer, not the start of the stream.
                return foundidx; //見つかった。
            }
            else if (readLen < 0) {
                //終了
                if (flush) {
                    //後始末。まだOutputStreamに書き込んでない尻尾の部分。
                    truncate(buff.length);
                }

                return -1;
            }
            else {
                //途中で見つかるかもしれないので、終端はマッチ文字列の長さ分を残して再検索する。
                startIdx = buff.length - token.length;
                if (startIdx < 0)
                    startIdx = 0; //負数防止。

                // Bytes before startIdx can no longer start a match, so they are written out and
                // removed, which keeps the buffer from growing without bound.
                if (flush) {
                    //検索済みの部分をOutputStreamに書き出してbufferから削除。
                    truncate(startIdx);

                    startIdx = 0; //bufferの先頭から再検索。
                }

            }
        }

    }

    /**
     * destStartIdxからinsufficient分を取り出す。
     * @param destStartIdx
     * @param insufficient
     * @return
     */
    public byte[] getBuff(int destStartIdx, int insufficient) throws IOException {
        // If the stream ends early, Arrays.copyOfRange pads the result with zero bytes past the
        // data held.
        readIfInsufficient(destStartIdx + insufficient);

        return Arrays.copyOfRange(buff, destStartIdx, destStartIdx + insufficient);
    }

    /**
     * 先頭からdestEndIdxまでをOutputStreamに書き出し、bufferから削除する。
     * @param destEndIdx
     */
    public void truncate(int destEndIdx) throws IOException {
        // Without an OutputStream, the prefix is simply discarded.
        if (outputStream != null) {
            outputStream.write(buff, 0, destEndIdx);
        }
        buff = Arrays.copyOfRange(buff, destEndIdx, buff.length);
    }

    /**
     * bufferを全てOutputStreamに書き出し、削除する。
     */
    public void truncateAll() throws IOException {
        truncate(buff.length);
    }

    /**
     * destStartIdx以降で最初に現れる改行（\r\n、\r、\n）の直後の位置を返す。
     *
     * ex)  [a][b][\r][\n][c][d] で destStartIdx=0 の場合、cの位置を返す
     * @param destStartIdx
     * @return 改行の直後の位置。見つからない場合は-1。
     */
    public int indexOfAfterCrLf(int destStartIdx) throws IOException {
        // Scans one byte at a time, loading each byte just before it is examined. If the stream
        // ends before any line break, -1 is returned.
        int destEndIdx = destStartIdx;
        while (true) {
            if (readIfInsufficient(destEndIdx + 1) < 0) {
                //終了
                return -1;
            }

            // A CR needs one more byte to tell CR LF apart from a lone CR. From the doc example,
            // [a][b][\r][\n] starting at 0 returns 4.
            if (buff[destEndIdx] == 0x0D) {
                //crの場合
                if (readIfInsufficient(destEndIdx + 2) < 0) {
                    //終了
                    return -1;
                }
                if (buff[destEndIdx + 1] == 0x0A) {
                    //\r\nだった場合は\r\nの2byte分
                    return destEndIdx + 2;
                }
                else {
                    // A lone CR leaves the loop and returns the index just after the CR.
                    break;
                }
            }
            else if (buff[destEndIdx] == 0x0A) {
                return destEndIdx + 1;
            }

            destEndIdx++;
        }
        //\r単独の場合は\rの直後
        return destEndIdx + 1;
    }

}
