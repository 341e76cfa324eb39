/*
 * Turns each raw RGB frame into an AWT image, fits it to a pane size fixed at construction and
 * passes it to VideoPlayerPane. Portrait frames are stretched straight to the pane. Landscape
 * frames are also turned a quarter turn about their centre so that their long side runs
 * vertically. release() forwards to the pane.
 */
package zennolia.core.view.listeners;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.Raster;
import java.nio.ByteBuffer;

import zennolia.core.view.panels.VideoPlayerPane;

public class VideoStreamingListener extends StreamingListener {

    private VideoPlayerPane m_videoPlayerPane;
    private final double m_videoPlayerPaneWidth;
    private final double m_videoPlayerPaneHeight;

    private final double m_halfVideoPlayerPaneWidth;
    private final double m_halfVideoPlayerPaneHeight;

    private AffineTransformOp m_affineTransformOp;
    private ColorModel m_colorModel = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_sRGB),
            new int[]{8, 8, 8}, false, false, Transparency.OPAQUE, DataBuffer.TYPE_BYTE);
    private final double HALF_PI = Math.PI/2;

    public VideoStreamingListener(VideoPlayerPane videoPlayerPane, double videoWidth, double videoHeight) {
        m_videoPlayerPane = videoPlayerPane;
        m_videoPlayerPaneWidth = videoWidth;
        m_videoPlayerPaneHeight = videoHeight;
        m_halfVideoPlayerPaneWidth = m_videoPlayerPaneWidth/2;
        m_halfVideoPlayerPaneHeight = m_videoPlayerPaneHeight/2;
    }

    @Override
    public boolean onVideoPicture(ByteBuffer byteBuffer, int width, int height) {

        // get reads capacity bytes from the current position, so the buffer must sit at position 0
        // with its limit at capacity, or it throws BufferUnderflowException.
        byte[] array = new byte[byteBuffer.capacity()];
        byteBuffer.get(array);
        DataBuffer dataBuffer = new DataBufferByte(array, array.length);

        // Packed RGB24 layout: 3 bytes per pixel and width*3 bytes per row, so a 4x2 frame needs
        // 24 bytes.
        BufferedImage bufferedImage = new BufferedImage(m_colorModel, Raster.createInterleavedRaster(
                dataBuffer, width, height, width * 3, 3, new int[]{0, 1, 2}, null), false, null);
        if (bufferedImage != null) {
            AffineTransform affineTransform = new AffineTransform();
            final boolean isImageInPortrait = height > width;
            // TODO check speed optimizations
            if(isImageInPortrait){
                scalingTransformation(affineTransform,  bufferedImage.getHeight(), bufferedImage.getWidth());
            }
            else{
	            // The transforms apply to pixels last-first: centre the frame on the origin,
	            // rotate 90°, scale, then move it to the pane centre. For example, a 640x480 frame
	            // in a 360x640 pane is scaled by 360/480 and 640/640 and fills the pane exactly.
	            affineTransform.translate(m_halfVideoPlayerPaneWidth, m_halfVideoPlayerPaneHeight); //get back to its place

                scalingTransformation(affineTransform,  bufferedImage.getWidth(), bufferedImage.getHeight());

	            affineTransform.rotate(HALF_PI);

                affineTransform.translate(- (bufferedImage.getWidth() / 2), - (bufferedImage.getHeight() / 2)); //so we can rotate in the center
            }
            m_affineTransformOp = new AffineTransformOp(affineTransform, AffineTransformOp.TYPE_BILINEAR);
            bufferedImage = m_affineTransformOp.filter(bufferedImage, null);
            m_videoPlayerPane.setImage(bufferedImage);
        }
        return true;
    }

    /**
     * The x factor is the pane width over the second argument and the y factor is the pane height
     * over the first. Portrait passes (height, width) for a plain stretch, so 480x640 into 640x360
     * gives 1.333 by 0.5625.
     */
    private void scalingTransformation(AffineTransform affineTransform, double portraitImageHeight, double portraitImageWidth){
        double scaleX = m_videoPlayerPaneHeight/portraitImageHeight;
        double scaleY = m_videoPlayerPaneWidth/portraitImageWidth;
        affineTransform.scale(scaleY, scaleX);
    }

    @Override
    public void release() {
        m_videoPlayerPane.release();
    }
}
