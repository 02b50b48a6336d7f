/*
 * Stand-in for JSR 234 (javax.microedition.amms), which no registry serves: the image processor
 * with its transform and format controls. It really crops, scales and re-encodes the JPEG with
 * Java SE imaging.
 */
package javax.microedition.amms;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.microedition.amms.control.ImageFormatControl;
import javax.microedition.amms.control.imageeffect.ImageTransformControl;
import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

class ImageProcessor implements MediaProcessor, ImageTransformControl, ImageFormatControl {
	private BufferedImage source;
	private OutputStream output;
	private int sourceX, sourceY, sourceWidth, sourceHeight;
	private int targetWidth, targetHeight;
	private int quality = 80;

	public void setInput(InputStream input, int length) throws MediaException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = input.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			source = ImageIO.read(new ByteArrayInputStream(bytes.toByteArray()));
		} catch (Exception e) {
			throw new MediaException(e.toString());
		}
		if (source == null) {
			throw new MediaException("Not an image");
		}
		sourceWidth = targetWidth = source.getWidth();
		sourceHeight = targetHeight = source.getHeight();
	}

	public void setOutput(OutputStream output) {
		this.output = output;
	}

	public void complete() throws MediaException {
		BufferedImage target = new BufferedImage(targetWidth, targetHeight, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = target.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(source, 0, 0, targetWidth, targetHeight, sourceX, sourceY, sourceX + sourceWidth,
				sourceY + sourceHeight, null);
		g.dispose();
		try {
			ImageWriter writer = (ImageWriter) ImageIO.getImageWritersByFormatName("jpeg").next();
			ImageWriteParam param = writer.getDefaultWriteParam();
			param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			param.setCompressionQuality(quality / 100f);
			ImageOutputStream ios = ImageIO.createImageOutputStream(output);
			writer.setOutput(ios);
			writer.write(null, new IIOImage(target, null, null), param);
			ios.flush();
			writer.dispose();
		} catch (Exception e) {
			throw new MediaException(e.toString());
		}
	}

	public Control getControl(String controlType) {
		if (controlType.equals("javax.microedition.amms.control.imageeffect.ImageTransformControl")
				|| controlType.equals("javax.microedition.amms.control.ImageFormatControl")) {
			return this;
		}
		return null;
	}

	public Control[] getControls() {
		return new Control[] { this };
	}

	/**
	 * Enabling has no effect in this stub, so the crop and scale are always applied; in JSR 234 a
	 * disabled effect control leaves the media as it is.
	 */
	public void setEnabled(boolean enable) {
	}

	public int getSourceWidth() {
		return source.getWidth();
	}

	public int getSourceHeight() {
		return source.getHeight();
	}

	public void setSourceRect(int x, int y, int width, int height) {
		sourceX = x;
		sourceY = y;
		sourceWidth = width;
		sourceHeight = height;
	}

	/**
	 * The rotation argument is ignored here, while JSR 234 rotates the image by it.
	 */
	public void setTargetSize(int width, int height, int rotation) {
		targetWidth = width;
		targetHeight = height;
	}

	/**
	 * The format is ignored and the output is always JPEG, unlike JSR 234, where this selects the
	 * output format.
	 */
	public void setFormat(String format) {
	}

	public int setParameter(String parameter, int value) {
		if ("quality".equals(parameter)) {
			quality = value;
		}
		return value;
	}
}
