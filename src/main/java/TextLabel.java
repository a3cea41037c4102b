/*
 * A fixed-size canvas that draws one line of text, placed 3 pixels in from the left when plain and
 * centred when bold. setText replaces the text and repaints.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;

/**
 * Text in a box filled with one colour. Callers pass the panel colour as the fill.
 */
final class TextLabel extends Canvas {
	int width,height,fontSize;
	String text,fontName;
	Color  fillColor,textColor;
	boolean bold=false;
	public TextLabel(int iw, int ih, String istring,String iface,int ifs,Color ifill,Color itext) {
		width=iw;height=ih;text=istring;fontName=iface;fontSize=ifs;
		fillColor=ifill;textColor=itext;
		resize(iw,ih);
		repaint();}
	public final void setText(String istring) {
		text=istring;repaint();}
   	public final void update(Graphics g) {
   		paint(g);}
	public final Dimension preferredSize() {
        return new Dimension(width,height);}
	public final void paint(Graphics g) {
		// The full-box fill on every paint erases old text, because update calls paint without
		// clearing first.
		g.setColor(fillColor);g.fillRect(0,0,width,height);
		if(bold) g.setFont(new Font(fontName,Font.BOLD,fontSize));
			else g.setFont(new Font(fontName,Font.PLAIN,fontSize));
		int sx=0,sy=0;
		sx=g.getFontMetrics().stringWidth(text);
		sy=g.getFontMetrics().getHeight();
		int dsy=g.getFontMetrics().getDescent();
		// Bold text is centred: width 150 and text 60 wide give x=45.
		if(bold) sx=(width-sx)/2;else sx=3;
		// Height 25, font height 14 and descent 3 put the baseline at (25+14)/2-3-1=15.
		sy=(height+sy)/2-dsy-1;
		g.setColor(textColor);
		g.drawString(text,sx,sy);
		}
	} // end class TextLabel
