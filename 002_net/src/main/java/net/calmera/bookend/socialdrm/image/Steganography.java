/*
 * Hides bytes or a whole image in the lowest bit of each pixel's packed ARGB value and reads them
 * back. The pixels are walked row by row from the top-left corner, one payload bit per pixel,
 * least significant bit first. Every embed and extract method walks in that same order, so a
 * reader must start at the pixel where the writer started. extractTextWithDataSize passes one
 * Point through its extractText calls, so each read continues where the previous one stopped. The
 * embed methods and extractImage also save a PNG to the working directory.
 */
package net.calmera.bookend.socialdrm.image;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.imageio.ImageIO;

import net.telvirio.util.Utility;

public class Steganography {
	/**
	 * Prepends the payload length as 4 little-endian bytes, so 5 input bytes embed as 9 bytes,
	 * using 72 pixels. The length counts only the payload, not itself.
	 */
	public static BufferedImage embedTextWithDataSize(BufferedImage img, byte[] in) throws IOException {
		ByteBuffer bf = ByteBuffer.allocate(4);
		bf.order(ByteOrder.LITTLE_ENDIAN);
		bf.putInt(in.length);
		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		bao.write(bf.array());
		bao.write(in);
		in = bao.toByteArray();
		return embedText(img, in);
	}

	// Stores each byte, least significant bit first, in the lowest bit of consecutive pixels
	public static BufferedImage embedText(BufferedImage img, byte[] in) {
		// retImg is the same object as img, so the caller's image is changed in place.
		BufferedImage retImg = img;
		int b_overlay = 0x01;
		int b_msg = 0;

		int x = 0, y = 0;
		for (int i = 0; i < in.length; i++) {
			// A negative byte sign-extends here, but only its lowest 8 bits are ever tested.
			b_msg = in[i];

			for (int j = 0; j < 8; j++) {
				if ((b_msg & b_overlay) == 1) {

					if (x < img.getWidth()) {
						int a = img.getRGB(x, y);
						retImg.setRGB(x, y, a | 0x01);
						x++;
					} else {
						// The wrap to the next row happens only when the next bit needs a pixel,
						// so x can rest at the width between bytes.
						x = 0;
						y++;
						int a = img.getRGB(x, y);
						retImg.setRGB(x, y, a | 0x01);
						x++;
					}

				} else {
					if (x < img.getWidth()) {
						int a = img.getRGB(x, y);
						retImg.setRGB(x, y, a & 0xFFFFFFFE);
						x++;
					} else {
						x = 0;
						y++;
						int a = img.getRGB(x, y);
						retImg.setRGB(x, y, a & 0xFFFFFFFE);
						x++;
					}
				}
				b_msg >>= 1;
			}
		}
		System.out.println("");

		try {
			// Writes a copy to textEmbedded.png in the working directory. A write error is dropped
			// and does not change the returned image.
			ImageIO.write(img, "png", new File("textEmbedded.png"));
		} catch (IOException e) {
		}
		return retImg;
	}

	public static byte[] extractTextWithDataSize(BufferedImage img) throws IOException {
		Point p = new Point(0,0);
		// The first 4 bytes read are the little-endian length written by embedTextWithDataSize.
		int size = 4;
		byte[] sizeBytes = extractText(img, size, p);
		
		// the payload must start with a fixed 4-byte header
		byte[] header = extractText(img, 4, p);
		// The hex comparison ignores case, but the stored bytes must equal the fixed value
		// exactly.
		String _header = Utility.base16enc(header);
		if(!_header.equalsIgnoreCase("2adc917f")) {
			throw new IllegalArgumentException("incorrect header: " + _header);
		}
		
		ByteBuffer bf = ByteBuffer.wrap(sizeBytes);
		bf.order(ByteOrder.LITTLE_ENDIAN);
		// The stored length includes the 4 header bytes already read, so a stored 10 leaves 6
		// bytes to read.
		int textSize = bf.getInt(0) - 4;
		// Counts the pixels left after p. With width 100 and height 10, p is at (64,0) after the
		// first 64 bits, so 936 pixels remain and at most 117 bytes fit.
		long remainingPixels = (long) img.getWidth() * img.getHeight() - ((long) p.y * img.getWidth() + p.x);
		// A zero or negative size skips this check and yields only the header.
		if (textSize > 0 && (long) textSize * 8 > remainingPixels) {
			throw new IllegalArgumentException("incorrect data size: " + textSize);
		}

		byte[] _text = extractText(img, textSize, p);
		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		bao.write(header);
		bao.write(_text);
		byte[] text = bao.toByteArray();
		
		return text;
	}
	
	/**
	 * Reads size bytes starting at p and leaves p just past the last pixel read, which lets
	 * callers chain reads.
	 */
	public static byte[] extractText(BufferedImage img, int size, Point p) {
		byte[] _out = null;

		ByteArrayOutputStream bao = new ByteArrayOutputStream();

		int b_overlay = 0x01;
		int rgb, b;
		for (int i = 0; i < size; i++) {
			int s = 0;
			for (int j = 0; j < 8; j++) {
				if (p.x < img.getWidth()) {
					rgb = img.getRGB(p.x, p.y);
					b = rgb & b_overlay;
					p.x++;
				} else {
					p.x=0;
					p.y++;
					rgb = img.getRGB(p.x, p.y);
					b = rgb & b_overlay;
					p.x++;
				}
				if (b == 1) {
					// Each bit enters at bit 7 and moves down, so the first bit read ends at bit
					// 0. A 1 followed by seven 0s gives 0x01.
					s = s >> 1;
					s |= 0x80;
				} else {
					s = s >> 1;
				}
			}
			bao.write(s);
		}

		_out = bao.toByteArray();
		return _out;
	}

	public static BufferedImage embedImage(BufferedImage img, BufferedImage in) {
		BufferedImage retImg = img;

		int b_overlay = 0x01;
		int b_msg = 0;

		int x = 0, y = 0;
		int[] input = new int[in.getWidth() * in.getHeight()];

		// store pixels from input image
		for (int i = 0; i < input.length; i++) {
			if (x < in.getWidth()) {
				input[i] = in.getRGB(x, y);
				x++;
			} else {
				x = 0;
				y++;
				input[i] = in.getRGB(x, y);
				x++;
			}
		}

		x = 0;
		y = 0;
		for (int i = 0; i < input.length; i++) {

			// Each carrier pixel holds one of the 32 bits of a packed ARGB value, least
			// significant first, so a 10x10 input needs 3200 carrier pixels.
			for (int j = 0; j < 32; j++) {

				if ((input[i] & b_overlay) == 1) {
					if (x < retImg.getWidth()) {
						int a = retImg.getRGB(x, y);
						retImg.setRGB(x, y, a | 0x01);
						x++;
					} else {
						x = 0;
						y++;
						int a = retImg.getRGB(x, y);
						retImg.setRGB(x, y, a | 0x01);
						x++;
					}

				} else {
					if (x < retImg.getWidth()) {
						int a = retImg.getRGB(x, y);
						retImg.setRGB(x, y, a & 0xFFFFFFFE);
						x++;
					} else {
						x = 0;
						y++;
						int a = retImg.getRGB(x, y);
						retImg.setRGB(x, y, a & 0xFFFFFFFE);
						x++;
					}
				}
				input[i] >>= 1;
			}
		}
		try {
			// Saves the carrier to imageEmbedded.png, and a write error is dropped.
			ImageIO.write(retImg, "png", new File("imageEmbedded.png"));
		} catch (IOException e) {
		}
		return retImg;
	}

	/**
	 * Rebuilds a width x height image from 32 low bits per recovered pixel, in the order
	 * embedImage wrote them. The result is only saved to imageExtract.png and is not returned.
	 */
	public static void extractImage(BufferedImage img, int width, int height) {
		int x = 0, y = 0;
		int b_overlay = 0x01;
		int a;
		int[] output;
		// TYPE_INT_RGB has no alpha channel, so the alpha byte of each recovered value is dropped.
		BufferedImage bsimg = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);

		output = new int[width * height];

		for (int i = 0; i < output.length; i++) {
			int tint = 0x00000000;

			for (int j = 0; j < 32; j++) {

				if (x < img.getWidth()) {
					a = img.getRGB(x, y) & b_overlay;
					x++;
				} else {
					x = 0;
					y++;
					a = img.getRGB(x, y) & b_overlay;
					x++;
				}
				if (a == 1) {
					tint = tint >> 1;
					tint |= 0x80000000;
				} else {
					tint = tint >> 1;
					// The >> shift copies the sign bit, so this clears bit 31 when a 0 bit comes
					// in.
					tint &= 0x7FFFFFFF;
				}
			}
			output[i] = tint;
		}

		x = 0;
		y = 0;

		for (int i = 0; i < output.length; i++) {
			if (x < width) {
				bsimg.setRGB(x, y, output[i]);
				x++;
			} else {
				x = 0;
				y++;
				bsimg.setRGB(x, y, output[i]);
				x++;

			}

		}
		try {
			ImageIO.write(bsimg, "png", new File("imageExtract.png"));

		} catch (IOException e) {

		}

	}

}
