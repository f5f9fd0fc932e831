/*
 * Static helpers that inspect image files (JPEG signature, alpha channel, transparent pixels, CMYK
 * colour space, JFIF header) and rewrite them through ImageIO by converting, resizing or inserting
 * a JFIF APP0 segment. Each method opens and reads its own file, so the class keeps no state
 * between calls. resizeImage always writes JPEG, and shrinkImage uses it to overwrite its input in
 * place. addJFIFHeader first calls checkIsExistJFIFHeader, then uses checkJPEGHeader to consume
 * the original SOI before copying the rest of the file.
 */
package net.telvirio.util;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * ImageUtilクラスは、JAVA画像処理
 */
public class ImageUtil {
    public static boolean isJPEG(File file) throws IOException {
        // 先頭2バイトがSOIマーカ(FFD8)かどうかで判定する
        FileInputStream fis = new FileInputStream(file);
        try {
            // Two bytes or fewer remaining gives false, so a file holding only the two-byte SOI is
            // not reported as JPEG.
            if (fis.available() <= 2) {
                return false;
            }

            byte[] header = new byte[2];
            fis.read(header);

            // The casts are needed because Java bytes are signed: (byte) 0xFF is -1, so comparing
            // header[0] with the int 0xFF would never match.
            if (header[0] == (byte) 0xFF && header[1] == (byte) 0xD8) {
                return true;
            }
            else {
                return false;
            }
        }
        finally {
            if (fis != null) {
                fis.close();
            }
        }
    }
    public static boolean hasAlpha(File file) throws IOException {
		boolean result = false;

		BufferedImage image = ImageIO.read(file);
		// ImageIO.read returns null when no registered reader can decode the file, and that case
		// counts as no alpha.
		if(image == null) {
			return result;
		}
		ColorModel colorModel = image.getColorModel();

		result = colorModel.hasAlpha();

		return result;
    }

    public static boolean hasTransparentPixel(File file) throws IOException {
		boolean result = false;

		BufferedImage image = ImageIO.read(file);
		if(image == null) {
			return result;
		}
		// Rows are scanned top to bottom and the scan stops at the first transparent pixel, so an
		// opaque image costs a read of every pixel.
		for(int y = 0; y < image.getHeight(); ++y) {
			for(int x = 0; x < image.getWidth(); ++x) {
				if(isTransparent(image, x, y) == true) {
					return true;
				}
			}
		}

		return result;
    }
    
    public static boolean isTransparent(BufferedImage image, int x, int y) {
    	// getRGB gives a default-sRGB ARGB int, and the signed shift keeps the sign, so only alpha
    	// 0 yields 0: 0x00FFFFFF >> 24 is 0 (transparent), while 0x80FFFFFF >> 24 is -128 (not
    	// transparent).
    	return (image.getRGB(x, y) >> 24) == 0x00;
	}

    public static boolean isCMYK(File file) throws IOException {
        boolean result = false;

        BufferedImage image = ImageIO.read(file);

        if(image != null) {
	        ColorModel colorModel = image.getColorModel();
	        ColorSpace colorSpace = colorModel.getColorSpace();
	        int type = colorSpace.getType();
	        result = type == ColorSpace.TYPE_CMYK;
        }

        return result;
    }

    public static void shrinkImage(File file, int newSize) throws IOException {
        BufferedImage image = ImageIO.read(file);
        int width = image.getWidth();
        int height = image.getHeight();

        // Only the longer side is compared: 1600x1200 with newSize 800 is resized in place, while
        // 640x480 is left untouched.
        if(Math.max(width, height) > newSize) {
            resizeImage(file, file, newSize);
        }
    }

    public static void convertPngToJpg(File pngFile, File jpgFile) throws IOException {
        BufferedImage srcImage = ImageIO.read(pngFile);

        // カラーモデルを変える。
        // JPEGに入れる際はRGBにしないとパレットがおかしくなる場合があります。
        BufferedImage destImage = new BufferedImage(srcImage.getWidth(null), srcImage.getHeight(null), BufferedImage.TYPE_INT_RGB);
        // The white background colour fills any transparent areas, because the RGB target has no
        // alpha channel.
        destImage.createGraphics().drawImage(srcImage, 0, 0, destImage.getWidth(), destImage.getHeight(), Color.WHITE , null);

        ImageIO.write(destImage, "jpg", jpgFile);
    }

    /**
     * 指定の画像ファイルをPNGに変換します。
     *
     * @param src
     * @param dest
     * @throws IOException
     */
    public static void convertToPNG(File src, File dest) throws IOException {
        BufferedImage image = ImageIO.read(src);
        ImageIO.write(image, "png", dest);
    }

    /**
     * 指定の画像ファイルをJPEGに変換します。
     *
     * @param src
     * @param dest
     * @throws IOException
     */
    public static void convertToJPEG(File src, File dest) throws IOException {
        BufferedImage image = ImageIO.read(src);
        // ImageIO.write returns false instead of throwing when no JPEG writer accepts the image
        // type, so that result becomes an exception here.
        if(!ImageIO.write(image, "jpg", dest)) {
            throw new IOException("no JPEG writer accepts this image.");
        }
    }

    public static void resizeImage(File srcImageFile, File destImageFile, int length) throws IOException {
        BufferedImage srcImage = ImageIO.read(srcImageFile);

        // The scale factor fits the longer side to length. For example, 1600x1200 with length 800
        // gives w = 0.5, so the output is 800x600; the int casts truncate fractions.
        float w = (float)length / Math.max(srcImage.getWidth(), srcImage.getHeight());

        int width = (int)(srcImage.getWidth() * w);
        int height = (int)(srcImage.getHeight() * w);

        BufferedImage resizeImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics2D = resizeImage.createGraphics();
        graphics2D.drawImage(srcImage, 0, 0, width, height, null);
        graphics2D.dispose();

        ImageIO.write(resizeImage, "jpg", destImageFile); // 変換指定がJPGのため、RGBでなければならない。
    }
    
    public static void checkJPEGHeader(InputStream in) throws IOException {
    	byte[] header = new byte[2];
    	
    	// This consumes the first two bytes of the stream, and callers rely on the stream being
    	// positioned just after the SOI. A short read counts as failure.
    	if(in.read(header) != header.length) {
    		throw new IllegalArgumentException("read header is failed.");
    	}
    	
    	if(header[0] == (byte)0xFF && header[1] == (byte)0xD8) {
    		return;
    	} else {
    		throw new IllegalArgumentException("file is not JPEG file.");
    	}
    }

    public static boolean checkIsExistJFIFHeader(File file) throws IOException {
        BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));

        try {
	    	checkJPEGHeader(bis);

	        int ibuf;
	        // The loop scans for 0xFF followed by 0xE0 (an APP0 marker), then reads seven more
	        // bytes. Bytes 0–1 are the segment length, and bytes 2–6 must be 'J','F','I','F',0.
	        // Any other APP0 lets the scan continue.
	        while((ibuf = bis.read()) >= 0) {
	            if(ibuf == 0xFF) {
	                ibuf = bis.read();
	                if(ibuf == 0xE0) {
	    	            byte[] header = new byte[7];
	    	            if(bis.read(header) == header.length) {
	    	                if(header[2] == 'J' && header[3] == 'F' && header[4] == 'I'&& header[5] == 'F'&& header[6] == 0x00) {
	    	                    return true;
	    	                }
	    	            } else
	    	            {
	    	            	// Fewer than seven bytes after the marker means the data ended, so no
	    	            	// JFIF header is reported.
	    	            	return false;
	    	            }
	                }
	            }
	        }
	
	        return false;
        } finally {
            bis.close();
        }
    }

    public static void addJFIFHeader(File file) throws IOException  {
        if(checkIsExistJFIFHeader(file) == false) {
            // The rewritten data goes to a sibling file whose name has '~' appended.
            File temp = new File(file.getAbsolutePath() + '~');

            // SOI(FFD8)の直後にJFIF APP0セグメントを挿入し、残りのデータをそのままコピーする。
            BufferedInputStream bf = new BufferedInputStream(new FileInputStream(file));
            BufferedOutputStream bo = null;

            try {
            	// Consuming the original SOI here keeps the copy below from writing it twice,
            	// since a fresh SOI and the APP0 segment are written before the remainder.
            	checkJPEGHeader(bf);

            	bo = new BufferedOutputStream(new FileOutputStream(temp));
                bo.write(Utility.base16dec("FFD8"));
                bo.write(Utility.base16dec("FFE000104A46494600010200000100010000"));
                Utility.copyStream(bf, bo, 4096);
            } finally {
                if(bf != null) {
                    bf.close();
                }
                if(bo != null) {
                    bo.close();
                }
            }
            // The original file is deleted before the temporary file is renamed over its path.
            file.delete();
            temp.renameTo(file);
        }
    }
}
