/*
 * Shows one image at the origin. On construction it also copies the image's w×h pixels into pixels
 * through a PixelGrabber.
 */
import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.PixelGrabber;

final class ImageCanvas extends Canvas {
	int width,height;
	Image image;
	int[] pixels;
	ImageCanvas(Image img,int w,int h) {
		image=img;width=w;height=h;
		pixels=new int[w*h];
		resize(w,h);
		loadPixels();}
	public final Dimension preferredSize() {
		return new Dimension(width, height);}
	public final void loadPixels() {
		// grabPixels blocks until the image delivers its pixels; if interrupted, the array may be
		// left partly filled and nothing is reported.
		PixelGrabber pg= new PixelGrabber(image,0,0,width,height,pixels,0,width);
		try {
			pg.grabPixels();}
		catch (InterruptedException e) {
		}}
	public final void paint(Graphics g) {
		if(image!=null) g.drawImage(image,0,0,this);
		}
	public final void update(Graphics g) {
		paint(g);}
} // end class ImageCanvas
