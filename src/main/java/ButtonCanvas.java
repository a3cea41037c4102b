/*
 * A rounded button with a text label, drawn on a canvas. Its look follows a three-value state that
 * mouse enter, exit, down and up events set. paint fills the backdrop, then the rounded body, then
 * centres the label. A release inside the bounds first offers the event to this button's own
 * action, then passes it up the parent chain until one container accepts it.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;

final class ButtonCanvas extends Canvas {
	int width,height,fontSize;
	Color activeColor,textColor,background;
	String label,fontName;
	int state;
	int textX,textY;
// state=
//       0-normal
//       1-rollover
//       2-button down
	ButtonCanvas(int iw, int ih,String ilabel,String iface,int ifs,Color ibackground,Color itext) {
		width=iw;height=ih;label=ilabel;fontName=iface;fontSize=ifs;
		activeColor=ibackground;background=ibackground;
		textColor=itext;
		resize(iw,ih);
		state=0;
		repaint();}
	public final void setBackdrop(Color c) {
		background=c;repaint();}
   	public final void update(Graphics g) {
   		paint(g);}
	public final void paint(Graphics g) {
		g.setColor(background);g.fillRect(0,0,width-1,height-1);
		// In the pressed state (2) the two colours swap: the body takes textColor and the label is
		// drawn in activeColor.
		if(state==2) g.setColor(textColor); else g.setColor(activeColor);
		g.fillRoundRect(0,0,width-1,height-1,10,10);
		if(state==0) g.setFont(new Font(fontName,Font.PLAIN,fontSize));
			else g.setFont(new Font(fontName,Font.BOLD,fontSize));
		int sx=g.getFontMetrics().stringWidth(label);
		int sy=g.getFontMetrics().getHeight();
		int dsy=g.getFontMetrics().getDescent();
		// Centring example: width 60 and a label 40 wide give x=10; height 25, font height 14 and
		// descent 3 give baseline (25+14)/2-3=16.
		sx=(width-sx)/2;
		sy=(height+sy)/2-dsy;
		textX=sx;textY=sy;
		if(state==2) g.setColor(activeColor); else if(state==1) g.setColor(Color.red);
			else	g.setColor(textColor);
		g.drawString(label,sx,sy);
		g.drawRoundRect(0,0,width-1,height-1,10,10);
		}

	public final boolean mouseExit(Event e,int x,int y) {
		 state=0;repaint(); return true;}
	public final boolean mouseEnter(Event e,int x,int y) {
		 state=1;repaint(); return true;}
	public final boolean mouseDown(Event e,int x,int y) {
		 state=2;repaint(); return true;}
	public final boolean mouseUp(Event e,int x,int y){
		Component c;
		// A release outside the bounds changes nothing, so the pressed look stays until mouseExit
		// resets state to 0.
		if(inside(x,y)) {
			state=1;repaint();
			// The loop stops at the first ancestor whose action returns true, or at the top of the
			// hierarchy; the receiver tells buttons apart by e.target.
			if(!action(e,e.arg))
				for(c=getParent();c!=null&&!c.action(e,e.arg);c=c.getParent());
			}
		return true;}
   	public final Dimension getPreferredSize() {
      	return new Dimension(width,height);}

	} // end class ButtonCanvas
