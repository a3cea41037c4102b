/*
 * An applet that reads a directory data file and shows one entry at a time: a photo, a name, an
 * e-mail and a web page. It also provides a search field and buttons to search, step forward and
 * step back. init reads the file named by the datafile parameter into four parallel arrays, builds
 * the nested layout and shows entry 0. action handles every button by comparing e.target and keeps
 * the selected index in current, which showEntry renders after loading the photo synchronously. A
 * background thread repaints once a second and, while registered is false, at times opens a page
 * in the browser.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.TextField;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Date;
import java.util.StringTokenizer;

public class SimpleWebPanel extends Applet implements Runnable {
	Image photo;
	Thread thread=null;
	int width,height;
	// Nastaveni
	String dataFile,searchText,title,defaultPhoto;
	Color backgroundColor=new Color(255,204,51);
	Color foregroundColor=Color.black;
	Color buttonColor,linkColor;
	TextField searchField = new TextField(15);
	ButtonCanvas searchButton,previousButton,nextButton,photoButton,emailButton,webPageButton;
	TextLabel nameLabel,emailLabel,webLabel,titleLabel;
	

// Promenne:
	int count=1,current=-1;
	/**
	 * Parallel arrays: slot i of each one belongs to the same entry.
	 */
	String[] names,photos,emails,webPages; // data
	int photoWidth,photoHeight;
	/**
	 * True when the shown entry has no photo or no entry was found; the photo button reads it to
	 * choose the default photo.
	 */
	boolean noPhoto=true;
	ScaledImageCanvas photoView;
	int buttonWidth=60;
	int buttonHeight=25;
	int labelWidth=150;
	int labelHeight=25;
// Zaregistrovni:
	boolean hovered=false,registered=false;


	public final void init() {
		super.init();
		width=size().width;height=size().height;
		checkRegistration();
		// nacteni dat
		dataFile = getParameter("datafile");
		DataInputStream data_in = null;
		showStatus("Reading SimpleWebPanel datafile "+dataFile+"...");
		try {
			URL url;
			// A name starting with "http" in any case is used as an absolute URL; any other name
			// is resolved against the page's document base.
			if (dataFile.toUpperCase().startsWith("HTTP")) url = new URL(dataFile);
			else url = new URL(getDocumentBase(),dataFile);
			data_in = new DataInputStream(url.openStream());}
		catch (Exception e) {
			showStatus("[Error]: Exception: " + e + " File = " + dataFile);
			// If the file cannot be opened, init returns before any component is built.
			stop(); return;}
		try {
			String line;
			String[] elems;
			int i=0;
			title=splitFields(data_in.readLine())[0];				// 1. radek: Titulek
			defaultPhoto=splitFields(data_in.readLine())[0];		// 2. radek: Fotka
			// A colour line holds three space-separated integers, such as "255 204 51".
			int[] field=parseInts(data_in.readLine()); // 3. radek: Barva pozadi (RBG)
			backgroundColor= new Color(field[0],field[1],field[2]);
			field=parseInts(data_in.readLine());       // 4. radek: Barva hlavicky (RBG)  
			foregroundColor=new Color(field[0],field[1],field[2]);
			field=parseInts(data_in.readLine()); // 5. radek: Sirka a vyska textovych policek
			labelWidth=field[0];labelHeight=field[1];
			field=parseInts(data_in.readLine());	 // 6. radek: Sirka a vyska tlacitek
			buttonWidth=field[0];buttonHeight=field[1];
			field=parseInts(data_in.readLine());	 // 7. radek: Barva tlacitek (RGB)
			buttonColor=new Color(field[0],field[1],field[2]);
			field=parseInts(data_in.readLine()); // 8. radek: Barva linku (RGB)
			linkColor=new Color(field[0],field[1],field[2]);
			field=parseInts(data_in.readLine());// 9. radek: Pocet udaju v seznamu
			// This must not exceed the number of entry lines. Each entry line fills the next slot,
			// and search, next and previous walk all count slots. Lines without four fields, such
			// as blank or comment lines, are skipped, and lines past count are ignored.
			count=field[0];
			names=new String[count];
			photos=new String[count];
			emails=new String[count];
			webPages=new String[count];
			while ((line=data_in.readLine())!=null&&i<count) {
				elems=splitFields(line);
				if(elems.length<4) continue;
				names[i]  =elems[0];
				photos[i] =elems[1];
				emails[i]=elems[2];
				webPages[i]=elems[3];
				showStatus(names[i]+" reading done! ");
				i++;}
			data_in.close();
			}
		 catch (IOException e) {
			showStatus("[Error]: Exception: " + e +  " File: " + dataFile ); return;}
		showStatus("'"+title+"'"+" SimpleWebPanel datafile reading done");
// Nacteni defaultni fotky
		loadPhoto(defaultPhoto.trim());
// Vytvorime objekty:
		photoView=new ScaledImageCanvas(photo,photoWidth,photoHeight,this);
		photoView.repaint();

		// The labels start empty; showEntry(0) at the end of init fills them.
		nameLabel=new TextLabel(labelWidth,labelHeight,"","Helvetica",11,backgroundColor,foregroundColor);
		emailLabel=new TextLabel(labelWidth,labelHeight,"","Helvetica",11,backgroundColor,foregroundColor);
		webLabel=new TextLabel(labelWidth,labelHeight,"","Helvetica",11,backgroundColor,foregroundColor);


		searchButton=new ButtonCanvas(buttonWidth,buttonHeight,"Search","Helvetica",11,buttonColor,foregroundColor);
		// setBackdrop gives the corners outside the rounded body the panel colour.
		searchButton.setBackdrop(backgroundColor);
		previousButton=new ButtonCanvas(buttonWidth,buttonHeight,"Previous","Helvetica",11,buttonColor,foregroundColor);
		previousButton.setBackdrop(backgroundColor);
		nextButton=new ButtonCanvas(buttonWidth,buttonHeight,"Next","Helvetica",11,buttonColor,foregroundColor);
		nextButton.setBackdrop(backgroundColor);

		// Link buttons use linkColor for their body, while the search and navigation buttons use
		// buttonColor.
		photoButton=new ButtonCanvas(buttonWidth,buttonHeight,"Photo","Helvetica",11,linkColor,foregroundColor);
		photoButton.setBackdrop(backgroundColor);
		emailButton=new ButtonCanvas(buttonWidth,buttonHeight,"E-mail","Helvetica",11,linkColor,foregroundColor);
		emailButton.setBackdrop(backgroundColor);
		webPageButton=new ButtonCanvas(buttonWidth,buttonHeight,"WebPage","Helvetica",11,linkColor,foregroundColor);
		webPageButton.setBackdrop(backgroundColor);


// A uz to muzeme pridat:
		setBackground(backgroundColor);
		setForeground(foregroundColor);
		GridBagLayout gridbag = new GridBagLayout();
		setLayout(gridbag);
		GridBagConstraints c = new GridBagConstraints();
		// One constraints object serves every row: each row ends its line (REMAINDER), is centred
		// and is not stretched.
		c.fill = GridBagConstraints.NONE;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.anchor = GridBagConstraints.CENTER;
//  Titulek:
		titleLabel=new TextLabel(width-40,40,title,"Helvetica",21,backgroundColor,foregroundColor);
		titleLabel.bold=true;
//  Mezipanely:
		Panel phot =new Panel();
		phot.setLayout(new FlowLayout(FlowLayout.CENTER));
		phot.add(photoButton);phot.add(nameLabel);

		Panel emai =new Panel();
		emai.setLayout(new FlowLayout(FlowLayout.CENTER));
		emai.add(emailButton);emai.add(emailLabel);

		Panel web =new Panel();
		web.setLayout(new FlowLayout(FlowLayout.CENTER));
		web.add(webPageButton);web.add(webLabel);

		Panel lab =new Panel();
		lab.setLayout(gridbag);
		gridbag.setConstraints(phot, c);lab.add(phot);
		gridbag.setConstraints(emai, c);lab.add(emai);
		gridbag.setConstraints(web, c);lab.add(web);

		Panel photLab =new Panel();
		photLab.setLayout(new FlowLayout(FlowLayout.CENTER));
		photLab.add(photoView);photLab.add(lab);

		Panel srch =new Panel();
		srch.setLayout(new FlowLayout(FlowLayout.CENTER));
		srch.add(searchButton);srch.add(searchField);srch.add(previousButton);srch.add(nextButton);
// A tady je vsechno pohromade:
		gridbag.setConstraints(titleLabel, c);add(titleLabel);
		gridbag.setConstraints(photLab, c);add(photLab);
		gridbag.setConstraints(srch, c);add(srch);

		resize(width,height);
		show();
		// current is set before showEntry(0) so the photo, e-mail and web buttons act on the first
		// entry.
		current=0;
		showEntry(0);
		repaint();
		}

	public final void start() {
		// Only one thread runs at a time; stop clears the field so a later start creates a new
		// one.
		if(thread==null){
			thread = new Thread(this);
			thread.start();}
		}

	
	
	
	
	/**
	 * Decodes input1 character by character. The current character of input2, cycled, supplies a
	 * shift equal to its digit or letter value (0–35). The output is the value jj for which
	 * (jj+shift) mod 36 equals the input1 character's value, written as 0–9 then A–Z. Example: 'C'
	 * (12) with shift 'S' (28) gives jj=20, written 'K'. A non-alphanumeric character in input2
	 * keeps the previous shift.
	 */
	private String computeKey(String input1, String input2) {
		int nc,pc,sub,ii,jj; // p. klice,c. slova,posunuti znaku
		String eKey="";
		nc=input2.length();pc=0;sub=0;
		input2=input2.toUpperCase();
		input1=input1.toUpperCase();
		
		for (ii=0;ii<input1.length();ii++){
			if(input2.charAt(pc)<=57&&input2.charAt(pc)>=48) sub=input2.charAt(pc)-48;
			else if(input2.charAt(pc)<=90&&input2.charAt(pc)>=65) sub=input2.charAt(pc)-65+10;
			for(jj=0;;jj++) {
				if((jj+sub)%36<10) {
					if(input1.charAt(ii)==(char)(48+(jj+sub)%36)){ 
						if(jj<10) eKey+=""+jj; else eKey+=(char)(65+jj-10); break;}
					}else{
						if(input1.charAt(ii)==(char)(65+(jj+sub)%36-10)){ 
							if(jj<10) eKey+=""+jj;else eKey+=(char)(65+jj-10); break;}
						}
				} // End for jj
			pc=(pc+1)%nc;
			} // End form ii	
		return eKey;
		} 

	/**
	 * Sums the values (digits 0–9, letters 10–35) of the last csize alphanumeric characters of
	 * input1, scanning from the end and skipping other characters. Example: "AB.1" with csize 2
	 * gives 1+11=12.
	 */
	private int checksum(String input1,int csize) {
		int check=0,num_count=0;
		for (int ii=input1.length()-1;ii>=0;ii--) {
			if(input1.charAt(ii)<=90&&input1.charAt(ii)>=65) {check+=input1.charAt(ii)-65+10;num_count++;}
			else if(input1.charAt(ii)<=57&&input1.charAt(ii)>=48) {check+=input1.charAt(ii)-48;num_count++;}
			if(num_count>=csize) break;
			}
		return check;
		} 

	/**
	 * Sets registered from the page's host name or from the regcode parameter. A 20-character code
	 * is decoded with computeKey and cut into six numeric fields, and two of them are checked
	 * against the host checksum.
	 */
	private void checkRegistration(){
		String input="",key,dom;
		key=getParameter("regcode").trim();
		dom=getDocumentBase().getHost().toUpperCase();
		if(input.length()>5&&input.compareTo(key)==0) registered=true;
		else if(checksum(dom,12)==230) registered=true;
		else if(key.length()==20) {
			key=computeKey(key,"SimpleWebPanel");
			int csize,sub1,sub2,sub3,sub4,sub6,check;
			csize=new Integer(key.substring(0,2)).intValue();	
			sub1=new Integer(key.substring(2,5)).intValue();
			sub2=new Integer(key.substring(5,7)).intValue();
			sub3=new Integer(key.substring(7,10)).intValue();
			sub4=new Integer(key.substring(10,16)).intValue();
			sub6=new Integer(key.substring(16,20)).intValue();
			if (dom.length()>0) check=checksum(dom,csize);
			else { check=0; sub6=4444; }
			if ((629==sub3) && (sub6 == (sub3*check+4444)%10000)) registered=true;
			} 
		// Prints the host and the key, decoded when it was 20 characters long, to the console.
		System.out.println("proginfo: "+dom+" "+key);
		}


	public final void stop() {
		// Clearing the field lets start create a new thread.
		if(thread!=null&&thread.isAlive())   thread.stop();
		thread=null;
		}

	public final void run() {
		URL url;
		// Runs below normal priority, so the once-a-second repaint loop gives way to the
		// interface.
		Thread.currentThread().setPriority(Thread.NORM_PRIORITY-1);
		while(true){
			repaint();
			try {Thread.sleep(1000);} catch (InterruptedException e){}; // spanek
			if(!registered){
				Date now = new Date();
				// The page opens when the minute is a multiple of ten and the second is under 2;
				// with one-second sleeps this window can be hit once or twice.
				if(now.getMinutes()%10==0&&now.getSeconds()<2){
					try { url = new URL 
								(getDocumentBase(),"http://www.applets.example/cgi-bin/unregistered.cgi?p=SimpleWebPanel"); 
						getAppletContext().showDocument(url);}
					catch(Exception e){
						e.printStackTrace();}
					} // end if
				} // end if
			} // end while(true)
		} // end run()


	/**
	 * Blocks, polling every 20 ms, until the image reports its size or fails to load. getWidth and
	 * getHeight return -1 until then, and passing this as observer starts the loading.
	 */
	public final void loadPhoto(String inp){
		showStatus("Reading image "+inp);
		photo=null;
		photo = getImage(getDocumentBase(), inp);
		photoHeight=-1;photoWidth=-1;
		// The loop ends when both sizes are known or when checkImage sets the ERROR flag; on error
		// the sizes can stay -1.
		while ((photoWidth<0||photoHeight<0)&&(checkImage(photo,this)&ERROR)==0){
			photoWidth=photo.getWidth(this);
			photoHeight=photo.getHeight(this);
			try { Thread.sleep(20);} catch (Exception e) {};}
		showStatus("Photo "+inp+" ("+photoWidth+"x"+photoHeight+")"+" ready");
		}


	/**
	 * Parses space-separated integers after cutting the text from "#"; "255 204 51 # bg" gives
	 * {255,204,51}. Repeated spaces make no empty tokens.
	 */
	final int[] parseInts(String input) { // vyparsuje ze vstupniho retezce cisla, nutno je oddelit mezeram
		int k=input.indexOf("#");
		if(k>-1)	input=input.substring(0,k);
	   	input.trim();
   		// The first tokenizer only counts tokens to size the array; the second one fills it.
   		int[] out=new int[(new StringTokenizer(input," ")).countTokens()];
	   	StringTokenizer tokens=new StringTokenizer(input," ");
   		for(int i=0;i<out.length;i++)
		   	out[i]=Integer.parseInt(tokens.nextToken());
		return out;}

	/**
	 * Splits on "|" after cutting from "#"; "Ann|ann.jpg|mail|page.html" gives four fields. An
	 * empty field such as "||" yields no token, so later fields move left.
	 */
	final String[] splitFields(String input) { // rozdeli vstupni retezec na polozky oddelene znakem |
		int k=input.indexOf("#");
		if(k>-1)	input=input.substring(0,k);
	   	input.trim();
   		String[] out=new String[(new StringTokenizer(input,"|")).countTokens()];
	   	StringTokenizer tokens=new StringTokenizer(input,"|");
   		for(int i=0;i<out.length;i++)
		   	out[i]=tokens.nextToken();
		return out;}

	public final void update(Graphics g) {
   		paint(g);}

	public final void paint(Graphics g) {
		g.setColor(Color.gray);
		// Two gray raised rectangles, the second one inset by one pixel, form the outer border.
		for (int i=0;i<2;i++) g.draw3DRect(i,i,width-1-i*2,height-1-i*2,true);
		if(!registered&&hovered) {
			g.setFont(new Font("Helvetica", Font.BOLD, 11));
			String name="SimpleWebPanel (C) applets.example 2006";
			int sx=(width-g.getFontMetrics().stringWidth(name))/2;
			int sy=(height+g.getFontMetrics().getHeight())/2;
			g.setColor(new Color(0,0,200));
			// The four one-pixel offsets draw a dark outline, then the light text goes on top.
			g.drawString(name,sx,sy-1);
			g.drawString(name,sx,sy+1);
			g.drawString(name,sx-1,sy);
			g.drawString(name,sx+1,sy);
			g.setColor(new Color(0,240,240));
			g.drawString(name,sx,sy);
			name="(C) 2006";
			sx=(width-g.getFontMetrics().stringWidth(name))/2;
			sy=sy+g.getFontMetrics().getHeight()+1;
			g.setColor(new Color(0,0,200));
			g.drawString(name,sx,sy-1);
			g.drawString(name,sx,sy+1);
			g.drawString(name,sx-1,sy);
			g.drawString(name,sx+1,sy);
			g.setColor(new Color(0,240,240));
			g.drawString(name,sx,sy);
			}
	}

	public final Insets insets() {
        return new Insets(5,5,5,5);}

	public final Dimension preferredSize() {
        return new Dimension(width,height);}

	/**
	 * Both insets() and getInsets() return 5 on every side, so both inset paths give the same
	 * margins.
	 */
	public final Insets getInsets() {
		return new Insets(5,5,5,5);}

	/**
	 * num -1 means no match: the default photo and "Name not found" are shown. A photo field of
	 * "none" shows the default photo and adds "(no photo)" to the name.
	 */
	public final void showEntry(int num){
		noPhoto=false;
		if(num<0) noPhoto=true; else if(photos[num].trim().equals("none")) noPhoto=true;
		if(noPhoto) loadPhoto(defaultPhoto.trim());
			else loadPhoto(photos[num].trim());
		// Passes the canvas the newly loaded image and the sizes loadPhoto measured.
		photoView.setSourceImage(photo,photoWidth,photoHeight);
		photoView.repaint();
		if(num<0){nameLabel.setText("Name not found");emailLabel.setText("");webLabel.setText("");}
			else 
				{
				if(noPhoto) nameLabel.setText(names[num]+" (no photo)");
					else nameLabel.setText(names[num]);
				emailLabel.setText(emails[num]);webLabel.setText(webPages[num]);
				}
		}

	public final boolean mouseExit(Event e, int x, int y) {
		hovered=false;
		if(!registered) showStatus("SimpleWebPanel (C) applets.example 2006");
			else showStatus("");
		return true;}

	public final boolean mouseMove(Event e, int x, int y) {
		// The run loop's once-a-second repaint makes paint's notice follow this flag.
		hovered=true;
		return true;}

	public final boolean action(Event e,Object o) { 
		int i;
		String wanted,name,email,webPage,photoFile;
		repaint();
		// Search is a case-insensitive substring match on name, e-mail, web page and photo file;
		// the first match from index 0 wins, and an empty search text matches entry 0.
		if(e.target==searchButton) {
			searchText=searchField.getText();
			current=-1;
			for(i=0;i<count;i++){
				wanted=searchText.trim().toUpperCase();
				name=names[i].trim().toUpperCase();
				email=emails[i].trim().toUpperCase();
				webPage=webPages[i].trim().toUpperCase();
				photoFile=photos[i].trim().toUpperCase();
				if(name.indexOf(wanted)>=0||
					email.indexOf(wanted)>=0||
					webPage.indexOf(wanted)>=0||
					photoFile.indexOf(wanted)>=0)
						{current=i;break;}
			}
			showEntry(current);
			return true;}
		else if (e.target==nextButton) {
			int start=0;
			searchText=searchField.getText();
			// Next starts after current, or at 0 when current is -1 or the last entry, so it
			// wraps. If nothing matches, current stays unchanged and that entry is shown again.
			if(current>-1&&current<count-1) start=current+1;
			for(i=start;i<count;i++){
				wanted=searchText.trim().toUpperCase();
				name=names[i].trim().toUpperCase();
				email=emails[i].trim().toUpperCase();
				webPage=webPages[i].trim().toUpperCase();
				photoFile=photos[i].trim().toUpperCase();
				if(name.indexOf(wanted)>=0||
					email.indexOf(wanted)>=0||
					webPage.indexOf(wanted)>=0||
					photoFile.indexOf(wanted)>=0)
						{current=i;break;}
				}
			showEntry(current);
			return true;}
		else if (e.target==previousButton){
			// Previous starts before current, or at the last entry when current is 0 or -1, so it
			// wraps the other way.
			int start=count-1;
			searchText=searchField.getText();
			if(current>0) start=current-1;
			for(i=start;i>=0;i--){
				wanted=searchText.trim().toUpperCase();
				name=names[i].trim().toUpperCase();
				email=emails[i].trim().toUpperCase();
				webPage=webPages[i].trim().toUpperCase();
				photoFile=photos[i].trim().toUpperCase();
				if(name.indexOf(wanted)>=0||
					email.indexOf(wanted)>=0||
					webPage.indexOf(wanted)>=0||
					photoFile.indexOf(wanted)>=0)
						{current=i;break;}
				}
			showEntry(current);
			return true;}
		else if(e.target==photoButton){
			// The window gets its own ImageCanvas built from the freshly loaded photo for the
			// current entry, or from the default photo.
			if(noPhoto) loadPhoto(defaultPhoto.trim()); else loadPhoto(photos[current].trim());
			PhotoWindow pw=new PhotoWindow(current<0?"Name not found":names[current],new ImageCanvas(photo,photoWidth,photoHeight));
			pw.show();
			return true;}
		else if(e.target==emailButton){
			try  { 
				// When current is -1, the array access fails inside the try; the stack trace is
				// printed and nothing opens.
				URL url = new URL(getDocumentBase(),"mailto:"+emails[current]);
				showStatus("mailto:"+emails[current]);
				getAppletContext().showDocument(url);}
			catch(Exception ee){
				ee.printStackTrace();}
			return true;}
		else if(e.target==webPageButton){
			try  { 
				URL url = new URL(getDocumentBase(),webPages[current]);
				showStatus(webPages[current]);
				// Opens the page in a new browser window; a relative address resolves against the
				// document base.
				getAppletContext().showDocument(url,"_blank");}
			catch(Exception ee){
				ee.printStackTrace();}
			return true;}
		// Returning false lets events from other components go on to the containers above.
		return false;}

} // end SimpleWebPanel
