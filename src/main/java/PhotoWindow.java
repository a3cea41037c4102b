/*
 * A frame that shows one ImageCanvas centred on the screen inside a 30-pixel white border. It
 * closes on a click inside it or on the window's close control.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class PhotoWindow extends Frame {
	int width,height;
	ImageCanvas photo;

	PhotoWindow(String title,ImageCanvas photo){
		super(title);
		// The extra 60 pixels are the 30-pixel insets on each side; a 200x150 photo gives a
		// 260x210 frame.
		this.width=photo.width+60;this.height=photo.height+60;
		this.photo=photo;
		resize(width,height);
		setLayout(new BorderLayout());
		add("Center",photo);
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		// Centres the frame: a 1024-pixel-wide screen and a 260-pixel frame give x=382.
		int dx=(screen.width-width)/2;
		int dy=(screen.height-height)/2;
		setLocation(dx,dy);
		pack();
		show();
		repaint();
		addWindowListener( 
			new WindowAdapter() {
				public final void windowClosing(WindowEvent evt) {
					PhotoWindow.this.dispose();}});
		}

	public final Dimension preferredSize() {
		return new Dimension(width,height);}

   	public final Insets getInsets() {
		return new Insets(30,30,30,30);}

	/**
	 * The white fill covers the inset border; the photo canvas is asked to repaint separately
	 * because it is a child component.
	 */
	public final void paint(Graphics g) {
		g.setColor(Color.white);
		g.fillRect(0,0,width,height);
		photo.repaint();
		}

	public final boolean mouseDown(Event e,int x,int y) {
		dispose();
		return true;}
	} // end calss PhotoWindow
