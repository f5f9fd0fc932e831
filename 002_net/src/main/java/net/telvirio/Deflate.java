package net.telvirio;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * データを deflate するクラスです。
 */
public class Deflate {

    /**
     * データを圧縮する。
     * @param data 圧縮前データ
     * @param bufferSize 作業用バッファのサイズ(byte)
     * @return 圧縮後データ
     * @throws IOException
     */
    public static byte[] deflate(byte[] data, int bufferSize) throws IOException {
        // The default Deflater emits zlib-wrapped data, which is the format the default Inflater
        // in inflate expects.
        Deflater compresser = new Deflater();
        try {
            compresser.setInput(data);
            compresser.finish();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // This sets only the chunk size, not an output limit. A size of 0 makes the first call
            // return 0, which yields an empty array.
            byte[] buf = new byte[bufferSize];

            while (!compresser.finished()) {
                int writedSize = compresser.deflate(buf);
                // Stops the loop when no progress is made, so it cannot spin forever.
                if (writedSize == 0) break;
                bos.write(buf, 0, writedSize);
            }
            // Closing a ByteArrayOutputStream has no effect, and toByteArray still works afterwards.
            bos.close();

            return bos.toByteArray();
        } finally {
            compresser.end();
        }
    }

    /**
     * データを圧縮する。<br/>作業用バッファのサイズは 1024 byte 固定
     * @param data 圧縮前データ
     * @return 圧縮後データ
     * @throws IOException
     */
    public static byte[] deflate(byte[] data) throws IOException {
        // 1024 only sets the chunk size, so larger data just takes more passes.
        return deflate(data, 1024);
    }

    /**
     * データを解凍する。
     * @param compressedData 解凍前データ
     * @param bufferSize 作業用バッファのサイズ(byte)
     * @return 解凍後データ
     * @throws IOException
     * @throws DataFormatException
     */
    public static byte[] inflate(byte[] compressedData, int bufferSize) throws DataFormatException,
            IOException {
        Inflater decompresser = new Inflater();
        try {
            decompresser.setInput(compressedData);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[bufferSize];

            while (!decompresser.finished()) {
                int writedSize = decompresser.inflate(buf);
                // Inflater returns 0 when it needs more input or a preset dictionary. Truncated input
                // therefore ends here with the bytes inflated so far rather than with an exception.
                if (writedSize == 0) break;
                bos.write(buf, 0, writedSize);
            }
            bos.close();

            return bos.toByteArray();
        } finally {
            decompresser.end();
        }
    }

    /**
     * データを解凍する。<br/>作業用バッファのサイズは 1024 byte 固定
     * @param compressedData 解凍前データ
     * @return 解凍後データ
     * @throws IOException
     * @throws DataFormatException
     */
    public static byte[] inflate(byte[] compressedData) throws DataFormatException, IOException {
        return inflate(compressedData, 1024);
    }
}
