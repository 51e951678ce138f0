/*
 * Runs a layout load on a background thread: it posts a short request to a CGI script on the
 * applet's code-base host, then rebuilds the layout in the shared outer object from the reply.
 * Each reply line is a "|"-separated record whose first token selects its kind. A PIANO record
 * sets the current layer index p and the scale ratios that later DISPIMAGE, DISPRECT, SIMRECT,
 * DISPCMD, SENSE, TEXT and DEV records use, so a layer's element records must follow its PIANO
 * line. CMDMAP and AWTCOMPAT affect only the records read after them. When the stream ends, the
 * thread brings up the main layer, hides the wait window and, if any check failed, shows a modal
 * error dialog.
 */
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

    /**
     * Gets all of its state through the Piano it is given: the outer object that receives the
     * layout, the tempBack window that owns the error dialog, and the piano's own action handler.
     */
    class LoadThread extends Thread
    {
	private final LaJout.Piano piano;
       LoadThread(LaJout.Piano p)
       {
            piano=p;
       }
       /**
        * Reads the whole reply in a single pass. An exception on one line is logged and only that
        * record is lost. An exception in the connection setup skips straight to the closing steps.
        */
       public void run()
       {
           // Stays 1 unless an AWTCOMPAT record arrives. While it is 1, every element's y
           // coordinate and the PIANO height have old_off (42, set before the read loop)
           // subtracted before scaling. AWTCOMPAT sets both to 0, so later records are used
           // unshifted.
           int compat_awt=1;
           // tnrl holds the layer total from TNRL and is used in the status text and in the final
           // checks. pianos_placed_nr starts at 1 so the first layer shows as "1/N", and it rises
           // on each ENDPIANO. p is the index of the layer that element records are added to.
           int tnrl=0,pianos_placed_nr=1,p=0;
           boolean cmdmap_present=false;
           // The saved command table from CMDMAP, indexed by saved command index; cmdmap holds the
           // command, cmdmap_id the model-500 id, and cmdmap_rx and cmdmap_dv the model-3000
           // fields.
           String cmdmap[] = new String[LaJout.MAX_CMDS];
           String cmdmap_id[] = new String[LaJout.MAX_CMDS];
           String cmdmap_rx[] = new String[LaJout.MAX_CMDS];
           String cmdmap_dv[] = new String[LaJout.MAX_CMDS];
           boolean hasLoadErr=false;
           // Entries are pre-filled with "" so that the equals() comparisons in the remapping
           // loops never run on null, even for entries CMDMAP did not supply.
           for (int ig=0;ig<LaJout.MAX_CMDS;ig++) {cmdmap[ig]=""; cmdmap_id[ig]=""; cmdmap_rx[ig]=""; cmdmap_dv[ig]="";}
	  try{
	      String urlString="";
	      // The script is chosen by xweb_model. For any model other than 3000 or 500 the string
	      // stays empty, new URL throws, and the outer catch logs "error in load".
	      if (piano.outer.xweb_model==3000) urlString="http://"+piano.outer.getCodeBase().getHost()+"/cgi-bin/lo_load_all.cgi";
	      else if (piano.outer.xweb_model==500) urlString="http://"+piano.outer.getCodeBase().getHost()+"/cgi-bin/lo_utils.cgi";

	      URL srv = new URL(urlString);
	      URLConnection urlConn = srv.openConnection();
	      // Output is enabled so a request body can be written. That body is fully written and
	      // closed before getInputStream is called.
	      urlConn.setDoOutput(true);
	      PrintWriter out = new PrintWriter(urlConn.getOutputStream() );
	      String inputLine;int pc=0;
      		// The model-500 script first gets an "ACTION=1" line. Both models then get "globc" or
      		// "syslo" depending on isGlobal.
      		if (piano.outer.xweb_model==500) out.println("ACTION=1");
	      if (piano.outer.isGlobal) out.println("globc"); else out.println("syslo");
	      out.close();
	      // Set as soon as the request is sent, whatever the reply later contains.
	      piano.outer.canSaveFast=true;

	      BufferedReader in = new BufferedReader(new InputStreamReader(urlConn.getInputStream() ) );

	      // old_off is reset to 42 for every load, so compatibility mode is the default until the
	      // reply says otherwise.
	      piano.countimages=0;piano.outer.old_off=42;
	      // The sendok check runs before each line, so once sendok is no longer 1 the load stops
	      // at the next line and the closing steps treat it as not loaded.
	      while ((inputLine=in.readLine()) != null && piano.outer.sendok==1){
		// Per-record guard: a missing token or a bad number drops the rest of this record only.
		try
		{
		StringTokenizer strt = new StringTokenizer(inputLine,"|");

                  if (strt.hasMoreTokens())
                  {
                 String code=strt.nextToken();
                 // Only the first two tokens are read here.
                 if (code.equals("TNRL")) tnrl=Integer.parseInt(strt.nextToken());
                        else
                        if (code.equals("AWTCOMPAT")) { compat_awt=0;piano.outer.old_off=0; }
                        else
                        if (code.equals("CMDMAP"))
                        {
                                cmdmap_present=true;
                                int cc=0;
                                while (strt.hasMoreTokens())
                                {
                                	// Each entry takes one token for the command, plus one id
                                	// token on model 500 or two tokens (rx, dv) on model 3000.
                                	// Entries are stored in order, so list position equals the
                                	// saved command index.
                                	cmdmap[cc]=strt.nextToken();
                                	if (piano.outer.xweb_model==500) cmdmap_id[cc]=strt.nextToken();
                                	if (piano.outer.xweb_model==3000) { cmdmap_rx[cc]=strt.nextToken(); cmdmap_dv[cc]=strt.nextToken(); }
					cc++;
				}
                        }
		else
                if (code.equals("PIANO"))
                {
                  // The status shows the current layer against the TNRL total, for example "...
                  // 2/5 ...", using language string 120.
                  piano.outer.imgwaitStatus.setText(piano.outer.langStrings[120]+" "+pianos_placed_nr+"/"+tnrl+"  ...");

                  Image img=null;
                  // The PIANO layout is: index, saved width, saved height, colour code, image
                  // file, and an optional name.
                  p=Integer.parseInt(strt.nextToken());
                  int isix=Integer.parseInt(strt.nextToken());
                  int isiy=Integer.parseInt(strt.nextToken());
                  int piacol=Integer.parseInt(strt.nextToken());
                  String imgfile=strt.nextToken();

                  // Scale factors from saved to screen size. For example, a 1280-wide screen and a
                  // saved width of 1024 give ratio 1.25. In compat mode a 1024-high screen and a
                  // saved height of 810 give 1024/(810-42)=1.333. Both ratios stay in effect for
                  // the layer's later element records.
                  piano.outer.ratio=(float)(piano.outer.screenSize.width)/(float)(isix);
                   if (compat_awt==1) piano.outer.ratio2=(float)(piano.outer.screenSize.height)/((float)(isiy) - (float)piano.outer.old_off);
                   else piano.outer.ratio2=(float)(piano.outer.screenSize.height)/(float)(isiy);

                  // "-" means no background image, so imgfile becomes null and img stays null.
                  if (imgfile.equals("-")) imgfile=null;
                  else
                  {
		   try
		   {
		      // The tracker is created lazily here and set back to null after the load.
		      // countimages is not changed in this method, so the images of one load share a
		      // tracker id. waitForAll blocks this thread until every image added so far has
		      // loaded or failed.
		      if (piano.outer.tracker==null) piano.outer.tracker=new MediaTracker(piano.outer.mF);
		      img = piano.outer.getImage(new URL(piano.outer.getCodeBase(),"/Datashow/Layout/images/"+imgfile));
                      piano.outer.tracker.addImage(img,piano.countimages);
                      piano.outer.tracker.waitForAll();
		   } catch (Exception lderr) { System.err.println("eek loading"); }
		  }

                  String pianame=null;
                  // An unnamed layer is labelled from its index, for example "Untitled 3".
                  if (strt.hasMoreTokens()) pianame=strt.nextToken(); else pianame="Untitled "+p;

                  // Pads the vector so that index p exists before the layer is inserted. p-pc
                  // nulls go in at pc+1; for example, with pc=1 and p=4, three nulls are inserted.
                  // pc starts at 0, so a first layer with p=1 needs no padding.
                  if (p>pc+1) {for (int n=0;n<(p-pc);n++) {piano.outer.pianos.insertElementAt(null,pc+1);}}
                  pc=p;

                  // insertElementAt shifts the elements already at index p and beyond one place
                  // up; it does not replace them.
                  piano.outer.pianos.insertElementAt(piano.outer.new Piano(),p);

                  // The layer starts at 0,0 with its saved size scaled by ratio and ratio2.
                  piano.outer.pianos.elementAt(p).init(pianame,
                                            piano.outer.decodeColor(piacol),
                                            0,0, //startplace
                                            Math.round(isix*piano.outer.ratio),
                                            Math.round(isiy*piano.outer.ratio2),
                                            img,imgfile,false,p);
			// Every earlier non-null layer gets a window-menu entry for the new one; null padding
			// slots are skipped.
			for (int ar=0;ar<p;ar++) { if (piano.outer.pianos.elementAt(ar)!=null) piano.outer.pianos.elementAt(ar).addWinJMenu(pianame,p);}
                   // The selection checkbox is built only outside justRT mode. Beyond 10 entries
                   // the list switches to a one-column grid with count+1 rows; otherwise it uses
                   // the shared gr_lo_10_1 layout.
                   if ( ! piano.outer.justRT) {
                               piano.outer.pianos_ncb[p]=new JCheckBox(pianame,false);
                               piano.outer.pianos_ncb[p].setActionCommand(pianame);
                               piano.outer.pianiGroup.add(piano.outer.pianos_ncb[p]);
                               piano.outer.pianiList.add(piano.outer.pianos_ncb[p]);
                    if (piano.outer.pianiList.getComponentCount()>10) piano.outer.pianiList.setLayout(new GridLayout(piano.outer.pianiList.getComponentCount()+1,1));
						else piano.outer.pianiList.setLayout(piano.outer.gr_lo_10_1);
				}
                  // Resets the rectangle counter so this layer's DISPRECT records are inserted
                  // from position 0.
                  piano.outer.pianos.elementAt(p).disprect_nr=0;
                   // Keeps pianos_number at one past the highest index seen; for example, loading
                   // index 4 raises a value of 3 to 5.
                   if (p>=piano.outer.pianos_number) piano.outer.pianos_number=p+1;
                }
                else
                if (code.equals("DISPIMAGE"))
                {
                  // The first field is parsed and discarded, but it still has to be a valid
                  // integer or the record is dropped.
                  Integer.parseInt(strt.nextToken());
                  int diix=Integer.parseInt(strt.nextToken());
                  // The compatibility offset is applied only to the y position, never to sizes.
                  int diiy=Integer.parseInt(strt.nextToken());if (compat_awt==1) diiy-=piano.outer.old_off;
                  int diisx=Integer.parseInt(strt.nextToken());
                  int diisy=Integer.parseInt(strt.nextToken());
                  String diimg=strt.nextToken();
                  // Inserting at the counter position appends, as long as the counter matches the
                  // vector size; the counter is advanced right after.
                  piano.outer.pianos.elementAt(p).dispimage.insertElementAt(piano.outer.new DispImage(Math.round(diix*piano.outer.ratio),
                        Math.round(diiy*piano.outer.ratio2),
                        Math.round(diisx*piano.outer.ratio),
                        Math.round(diisy*piano.outer.ratio2),diimg),piano.outer.pianos.elementAt(p).dispimage_nr);
                  piano.outer.pianos.elementAt(p).dispimage_nr++;

                }
                else
                if (code.equals("DISPRECT"))
                {
		int drix=Integer.parseInt(strt.nextToken());
                  int driy=Integer.parseInt(strt.nextToken());if (compat_awt==1) driy-=piano.outer.old_off;
                  int drisx=Integer.parseInt(strt.nextToken());
                  int drisy=Integer.parseInt(strt.nextToken());
                  int dro=Integer.parseInt(strt.nextToken());
                  int drh=Integer.parseInt(strt.nextToken());
                  int druc=Integer.parseInt(strt.nextToken());
      		  int droc=Integer.parseInt(strt.nextToken());
      		  // Parsed as a byte, so a fill value outside -128..127 throws and drops the record.
      		  byte drfill=Byte.parseByte(strt.nextToken());


                  // Both colours go through decodeColorExt, while the layer and SENSE colours use
                  // decodeColor.
                  piano.outer.pianos.elementAt(p).disprect.insertElementAt(piano.outer.new DispRect(
                        Math.round(drix*piano.outer.ratio),Math.round(driy*piano.outer.ratio2),
                        Math.round(drisx*piano.outer.ratio),Math.round(drisy*piano.outer.ratio2),
                        dro,drh,piano.outer.decodeColorExt(druc),piano.outer.decodeColorExt(droc),drfill),piano.outer.pianos.elementAt(p).disprect_nr);
                  piano.outer.pianos.elementAt(p).disprect_nr++;
                }
                else
                if (code.equals("SIMRECT"))
                {
      		int srix=Integer.parseInt(strt.nextToken());
                  int sriy=Integer.parseInt(strt.nextToken());if (compat_awt==1) sriy-=piano.outer.old_off;
                  int srisx=Integer.parseInt(strt.nextToken());
                  int srisy=Integer.parseInt(strt.nextToken());
                  int srcol=Integer.parseInt(strt.nextToken());
                  boolean selec=false;
                  // An optional trailing flag; only the value 1 marks the rectangle as selected.
                  if (strt.hasMoreTokens()) if (Integer.parseInt(strt.nextToken())==1) selec=true;

                  piano.outer.pianos.elementAt(p).simplerect.insertElementAt(piano.outer.new SimpleRect(
                        Math.round(srix*piano.outer.ratio),
                        Math.round(sriy*piano.outer.ratio2),
                        Math.round(srisx*piano.outer.ratio),
                        Math.round(srisy*piano.outer.ratio2),piano.outer.decodeColorExt(srcol),selec),piano.outer.pianos.elementAt(p).simplerect_nr);
                  piano.outer.pianos.elementAt(p).simplerect_nr++;
                }
                else
                if (code.equals("DISPCMD"))
                {
    		      // Collects mapping failures for this record only, so one message is shown per
    		      // DISPCMD line.
    		      boolean err_lo=false;
                      int dcx=Integer.parseInt(strt.nextToken());
                      int dcy=Integer.parseInt(strt.nextToken());if (compat_awt==1) dcy-=piano.outer.old_off;
                      int dsx=Integer.parseInt(strt.nextToken());
                      int dsy=Integer.parseInt(strt.nextToken());

                      // cd is the device index, where -1 means a list of devices follows. dd is
                      // the command index, where -1 means a list of commands (dc_map) follows.
                      int cd=Integer.parseInt(strt.nextToken());
                      int dd=Integer.parseInt(strt.nextToken());
 			// map the saved command index to the current command list (-2 if not found)
		      if (dd!=-1 && cmdmap_present)
		      {
		      	// Without a CMDMAP record, dd is kept unchanged. With one, a negative saved index
		      	// stays at -2. If several current commands match, the last one wins, because the
		      	// loop does not stop at the first match.
		      	int _id=dd;
		      	int found=-2;
    if (_id>=0 && piano.outer.xweb_model==3000) for (int a=0;a<piano.outer.allCommandsNR;a++) { if (cmdmap[_id].equals(piano.outer.allCommands[a].cmd) && cmdmap_rx[_id].equals(piano.outer.allCommands[a].rx) && cmdmap_dv[_id].equals(piano.outer.allCommands[a].dv) ) found=a; }
    if (_id>=0 && piano.outer.xweb_model==500) for (int a=0;a<piano.outer.allCommandsNR;a++) { if (cmdmap[_id].equals(piano.outer.allCommands[a].cmd) && cmdmap_id[_id].equals(piano.outer.allCommands[a].id_500) ) found=a; }
		      	dd=found;

					if (found==-2) { err_lo=true; }
		      }

                          int dccol=Integer.parseInt(strt.nextToken());
                          int dtype=Integer.parseInt(strt.nextToken());
                          // The colour code defaults to 6 when no token remains.
                          int dopp=6;if (strt.hasMoreTokens()) dopp=Integer.parseInt(strt.nextToken());
                          boolean multisend=false;short[] alldev=new short[LaJout.MAX_DISPOSITIVOS]; int og1=0,og2=0;
                          // A type of 1 marks the element as multisend.
                          if (dtype==1) multisend=true;
                          short devN=Short.parseShort(strt.nextToken());
                          // The device list is read only for multi-device elements (cd -1), and it
                          // takes devN tokens.
                          if (cd==-1) for (int acm=0;acm<devN;acm++) alldev[acm]=Short.parseShort(strt.nextToken());


                  // When no description token remains, the command's desc is looked up through the
                  // device's command table. For multi-device elements the first listed device is
                  // used, and the lookup uses dd after remapping.
                  String d=null;
                  if (strt.hasMoreTokens()) d=strt.nextToken();
                  else
                  {
                         if (cd==-1)  d=piano.outer.allCommands[piano.outer.devData[alldev[0]].commands[dd]].desc;
				else d=piano.outer.allCommands[piano.outer.devData[cd].commands[dd]].desc;
                  }
                  // The optional width defaults to 14 and is later scaled by ratio. The monitor
                  // group and its flag come as a pair; any flag other than 0 enables monitoring.
                  int dispcmdWidth1=14;boolean cmonitor=false;String mongrup="";if (strt.hasMoreTokens()) dispcmdWidth1=Integer.parseInt(strt.nextToken());if (strt.hasMoreTokens()) { mongrup=strt.nextToken();if (Integer.parseInt(strt.nextToken())!=0) cmonitor=true; }
      			int dc_map_len=0;
      			int dc_map[]=new int[250];
				if (strt.hasMoreTokens())
				{
					dc_map_len=Integer.parseInt(strt.nextToken());
					// List entries are read only when dd is -1. Otherwise dc_map_len is still
					// stored and the array keeps its zeros.
					if (dd==-1) for (int xi=0;xi<dc_map_len;xi++)
					{
						dc_map[xi]=Integer.parseInt(strt.nextToken());
				if (cmdmap_present)
                		{
		      			// Each list entry is remapped like dd above, so one unmatched entry flags
		      			// the whole record.
		      			int _id=dc_map[xi];
		      			int found=-2;
    if (_id>=0 && piano.outer.xweb_model==3000) for (int a=0;a<piano.outer.allCommandsNR;a++) { if (cmdmap[_id].equals(piano.outer.allCommands[a].cmd) && cmdmap_rx[_id].equals(piano.outer.allCommands[a].rx) && cmdmap_dv[_id].equals(piano.outer.allCommands[a].dv) ) found=a; }
    if (_id>=0 && piano.outer.xweb_model==500) for (int a=0;a<piano.outer.allCommandsNR;a++) { if (cmdmap[_id].equals(piano.outer.allCommands[a].cmd) && cmdmap_id[_id].equals(piano.outer.allCommands[a].id_500) ) found=a; }

			      	dc_map[xi]=found;

						if (found==-2) { err_lo=true; }
					}
					}
				}

                  // A bad trailing value is logged under "HASLCD" and left at 0 without dropping
                  // the record.
                  int cshow0=0;
                  	if (strt.hasMoreTokens())
                  	{
                  		try
                  		{
                  			cshow0=Integer.parseInt(strt.nextToken());
                  		} catch (Exception xcf) { System.err.println("HASLCD: "+xcf); }
                  	}
				// The element is still added below with any failed index set to -2; the message
				// uses language string 121 plus the element's description.
				if (err_lo) { piano.outer.loaderrShow(piano.outer.langStrings[121]+" "+d); hasLoadErr=true; }
                  piano.outer.pianos.elementAt(p).dispcmd.insertElementAt(piano.outer.new DispCmd(
                        Math.round(dcx*piano.outer.ratio),Math.round(dcy*piano.outer.ratio2),
                        Math.round(dsx*piano.outer.ratio),Math.round(dsy*piano.outer.ratio2),
                        cd,dd,
                        piano.outer.decodeColorExt(dccol),multisend,piano.outer.decodeColorExt(dopp),
                        devN,alldev,d,Math.round(dispcmdWidth1*piano.outer.ratio),mongrup,cmonitor,dc_map_len,dc_map,cshow0),piano.outer.pianos.elementAt(p).dispcmd_nr);
                  // Advanced only after the insert succeeds, so a dropped record leaves no gap.
                  piano.outer.pianos.elementAt(p).dispcmd_nr++;
                }
                else
                if (code.equals("DIGINP"))
                {
                  // DIGINP fields are the input number, enable value, position and size, then the
                  // same device, command and list fields as DISPCMD, without the cshow0 field.
                  boolean err_lo=false;
                  int din=Integer.parseInt(strt.nextToken());
                  int dibi=Integer.parseInt(strt.nextToken());
                  int dicx=Integer.parseInt(strt.nextToken());
                  int dicy=Integer.parseInt(strt.nextToken());
                  // The offset is applied to dicy, the y position parsed just above; dibx is
                  // unaffected.
                  int dibx=Integer.parseInt(strt.nextToken());if (compat_awt==1) dicy-=piano.outer.old_off;
                  int diby=Integer.parseInt(strt.nextToken());
                  int dcd,dcmd,dicol,dish,dpp;
                  boolean multisend=false;short[] alldev=new short[LaJout.MAX_DISPOSITIVOS]; int og1=0,og2=0;

                  dcd=Integer.parseInt(strt.nextToken());
                  dcmd=Integer.parseInt(strt.nextToken());


 			// map the saved command index to the current command list (-2 if not found)
		      if (dcmd!=-1 && cmdmap_present)
		      {
		      	int _id=dcmd;
		      	int found=-2;
    if (_id>=0 && piano.outer.xweb_model==3000) for (int a=0;a<piano.outer.allCommandsNR;a++) { if (cmdmap[_id].equals(piano.outer.allCommands[a].cmd) && cmdmap_rx[_id].equals(piano.outer.allCommands[a].rx) && cmdmap_dv[_id].equals(piano.outer.allCommands[a].dv) ) found=a; }
    if (_id>=0 && piano.outer.xweb_model==500) for (int a=0;a<piano.outer.allCommandsNR;a++) { if (cmdmap[_id].equals(piano.outer.allCommands[a].cmd) && cmdmap_id[_id].equals(piano.outer.allCommands[a].id_500) ) found=a; }
		      	dcmd=found;


					if (found==-2) { err_lo=true; }
		      }

                  dicol=Integer.parseInt(strt.nextToken());
                           dish=Integer.parseInt(strt.nextToken());
                           dpp=6;if (strt.hasMoreTokens()) dpp=Integer.parseInt(strt.nextToken());
                           boolean cmonitor=false;String mongrup="";int dispcmdWidth1=14;
                           if (dish==1) multisend=true;
                           short devN=Short.parseShort(strt.nextToken());
                           if (dcd==-1) for (int acm=0;acm<devN;acm++) alldev[acm]=Short.parseShort(strt.nextToken());

                  String d=null;
                  if (strt.hasMoreTokens()) d=strt.nextToken();
                  else
                  {
                         if (dcd==-1) d=piano.outer.allCommands[piano.outer.devData[alldev[0]].commands[dcmd]].desc;
                                else d=piano.outer.allCommands[piano.outer.devData[dcd].commands[dcmd]].desc;
                  }
                  if (strt.hasMoreTokens()) dispcmdWidth1=Integer.parseInt(strt.nextToken());if (strt.hasMoreTokens()) { mongrup=strt.nextToken();if (Integer.parseInt(strt.nextToken())!=0) cmonitor=true; }

      			int dc_map_len=0;
      			int dc_map[]=new int[250];
				if (strt.hasMoreTokens())
				{
					dc_map_len=Integer.parseInt(strt.nextToken());
					if (dcmd==-1) for (int xi=0;xi<dc_map_len;xi++)
					{
						dc_map[xi]=Integer.parseInt(strt.nextToken());
				if (cmdmap_present)
                		{
		      			int _id=dc_map[xi];
		      			int found=-2;
    if (_id>=0 && piano.outer.xweb_model==3000) for (int a=0;a<piano.outer.allCommandsNR;a++) { if (cmdmap[_id].equals(piano.outer.allCommands[a].cmd) && cmdmap_rx[_id].equals(piano.outer.allCommands[a].rx) && cmdmap_dv[_id].equals(piano.outer.allCommands[a].dv) ) found=a; }
    if (_id>=0 && piano.outer.xweb_model==500) for (int a=0;a<piano.outer.allCommandsNR;a++) { if (cmdmap[_id].equals(piano.outer.allCommands[a].cmd) && cmdmap_id[_id].equals(piano.outer.allCommands[a].id_500) ) found=a; }

			      	dc_map[xi]=found;

						if (found==-2) { err_lo=true; }
					}
					}
				}

				// The message depends on whether this is input 0 (string 123) or any other input
				// (string 122).
				if (err_lo) { if (din==0) piano.outer.loaderrShow(piano.outer.langStrings[123]); else piano.outer.loaderrShow(piano.outer.langStrings[122]); hasLoadErr=true; }
                  // Both arrays are indexed by input number and overwritten, so a later record for
                  // the same input replaces the earlier one.
                  piano.outer.dienable[din]=dibi;

                  // This element is not added to any layer, and its last argument is always 0.
                  piano.outer.dicmds[din]=piano.outer.new DispCmd(Math.round(dicx*piano.outer.ratio),Math.round(dicy*piano.outer.ratio2),
                                             Math.round(dibx*piano.outer.ratio),Math.round(diby*piano.outer.ratio2),
                                             dcd,dcmd,piano.outer.decodeColorExt(dicol),
                                             multisend,piano.outer.decodeColorExt(dpp),
                                             devN,alldev,d,Math.round(dispcmdWidth1*piano.outer.ratio),mongrup,cmonitor,dc_map_len,dc_map,0);

                }
                else
                if (code.equals("ENDPIANO"))
                {
                   // Marks the layer for a font-metrics pass and repaints it once all of its
                   // records have been read.
                   piano.outer.pianos.elementAt(p).doFontMetrics=true;
			piano.outer.pianos.elementAt(p).repaint();
                   pianos_placed_nr++;
                }
		else
                if (code.equals("MAINLAYER"))
                {
                  // Stored as read; it is checked against the loaded layers only after the loop.
                  piano.outer.mainLayer=Integer.parseInt(strt.nextToken());
                }
                else

                if (code.equals("SENSE"))
                {
                  // The leading field is parsed and discarded, as in DISPIMAGE.
                  Integer.parseInt(strt.nextToken());
                  int senix=Integer.parseInt(strt.nextToken());
                  int seniy=Integer.parseInt(strt.nextToken());if (compat_awt==1) seniy-=piano.outer.old_off;
                  int senisx=Integer.parseInt(strt.nextToken());
                  int senisy=Integer.parseInt(strt.nextToken());
                  int senk=Integer.parseInt(strt.nextToken());
                  int sencol=Integer.parseInt(strt.nextToken());
                  piano.outer.pianos.elementAt(p).senses.addElement(piano.outer.new SensibleArea(
                        Math.round(senix*piano.outer.ratio),Math.round(seniy*piano.outer.ratio2),
                        Math.round(senisx*piano.outer.ratio),Math.round(senisy*piano.outer.ratio2),
                        senk,piano.outer.decodeColor(sencol)));
                  // The counter is taken from the vector size rather than incremented, so it
                  // always matches the vector.
                  piano.outer.pianos.elementAt(p).senses_nr=piano.outer.pianos.elementAt(p).senses.size();

                }
                else

                if (code.equals("TEXT"))
                {
                  Integer.parseInt(strt.nextToken());
                  int textx=Integer.parseInt(strt.nextToken());
                  // Only the y coordinate takes the compatibility offset; the text sizes do not.
                  int texty=Integer.parseInt(strt.nextToken());if (compat_awt==1) texty-=piano.outer.old_off;
                  byte textcol=Byte.parseByte(strt.nextToken());
                  byte textattr=Byte.parseByte(strt.nextToken());
                  byte size1=0,size0=0;
		  size0=Byte.parseByte(strt.nextToken());
		  size1=Byte.parseByte(strt.nextToken());
                  String texts=null;
                  if (strt.hasMoreTokens()) texts=strt.nextToken();
                  else texts="(empty)";

                  // size0 is scaled the same way as the layer: it is turned into 10+2*size0,
                  // scaled by ratio, and turned back. For example, 3 with ratio 1.25 gives 16,
                  // then 20, then 5. A result below zero is clamped to 0; for example, 0 with
                  // ratio 0.5 rounds to -2 and becomes 0.
                  size0=(byte)(10 + (size0*2));
                  size0=(byte)Math.round((size0*piano.outer.ratio-10.0F)/2.0F);
                  if (size0<0) size0=0;
                  // x is scaled by ratio and y by ratio2, but size1 is passed unscaled.
                  piano.outer.pianos.elementAt(p).ctexts.addElement(piano.outer.new DescText(texts,Math.round(textx*piano.outer.ratio),
                                    Math.round(texty*piano.outer.ratio2),size1,size0,textcol,textattr));
                  piano.outer.pianos.elementAt(p).ctexts_nr=piano.outer.pianos.elementAt(p).ctexts.size();


                }


                else

                if (code.equals("DEV"))
                {
                  // These arrays have fixed sizes of 32 digital names and values and 128 command
                  // entries; larger counts in the record throw and drop it.
                  String allDevNames[]=new String[32];
                  int allDevVal[]=new int[32];
                  String allDevCmdsNames[]=new String[128];
                  int allDevCmdsCode[]=new int[128];
                  boolean allCmdHasMon[]=new boolean[128];
                  int allCmdMapVal[]=new int[128];

                  int disx,disy,dudsx,dudsy,pos,uid,cmdN,digiN,analN;
                  int col0,col1,col2,col3,col4,col5;
                  // The DEV header layout is: slot, position, size, uid, the digital, command and
                  // analog counts, then six colour codes in the order 0, 5, 1, 2, 3, 4.
                  pos=Integer.parseInt(strt.nextToken());
                  disx=Integer.parseInt(strt.nextToken());
                  disy=Integer.parseInt(strt.nextToken());if (compat_awt==1) disy-=piano.outer.old_off;
                  dudsx=Integer.parseInt(strt.nextToken());
                  dudsy=Integer.parseInt(strt.nextToken());
                  uid=Integer.parseInt(strt.nextToken());
                  digiN=Integer.parseInt(strt.nextToken());
                  cmdN=Integer.parseInt(strt.nextToken());
                  analN=Integer.parseInt(strt.nextToken());
                  col0=Integer.parseInt(strt.nextToken());
                  col5=Integer.parseInt(strt.nextToken());
                  col1=Integer.parseInt(strt.nextToken());
                  col2=Integer.parseInt(strt.nextToken());
                  col3=Integer.parseInt(strt.nextToken());
                  col4=Integer.parseInt(strt.nextToken());


                  String devName=null;
                  if (strt.hasMoreTokens()) devName=strt.nextToken();

                  // The literal text "null" counts as no name.
                  if ("null".equals(devName)) devName=null;

                  // The checks, the extra data lines and the device insert all run only when a
                  // stored UID follows. The device is built only when that UID matches some
                  // devData entry's realuid.
                  if (strt.hasMoreTokens())
                  {
                        boolean uidok=false;
                       int storedUid=Integer.parseInt(strt.nextToken());
                       for (int a=0;a<piano.outer.devDatanr;a++)
                       {
                                // uid is replaced by the devData array index of the match; if
                                // several entries match, the last one is used.
                                if (piano.outer.devData[a].realuid==storedUid) {uidok=true; uid=a;}
                       }
                       String devLabel=devName;

                       if (uidok==false) {
				// The message falls back to the stored UID when the device has no name.
				if (devLabel==null) devLabel="UID "+storedUid;
				piano.outer.loaderrShow(devLabel+" not found"); hasLoadErr=true; }
                       else
                       {
				if (devLabel==null) devLabel="UID "+uid;
                        // Each stored value is compared with the current device: uid, original
                        // name, command count, digital, analog and input counts, and values from
                        // mySHF and myIHF. A mismatch reports the problem but loading continues.
                        if (Integer.parseInt(strt.nextToken())!=piano.outer.devData[uid].uid) { piano.outer.loaderrShow(piano.outer.langStrings[124]+" "+devLabel); hasLoadErr=true; }
                        if (!strt.nextToken().equals(piano.outer.devData[uid].nomeDisp_orig)) { piano.outer.loaderrShow(piano.outer.langStrings[125]+" "+devLabel); hasLoadErr=true; }
                        if (Integer.parseInt(strt.nextToken())!=piano.outer.devData[uid].cmds_nr) { piano.outer.loaderrShow(piano.outer.langStrings[126]+" "+devLabel); hasLoadErr=true; }
                        if (Integer.parseInt(strt.nextToken())!=piano.outer.devData[uid].digiNR) { piano.outer.loaderrShow(piano.outer.langStrings[127]+" "+devLabel); hasLoadErr=true;  }
                        if (Integer.parseInt(strt.nextToken())!=piano.outer.devData[uid].analNR) { piano.outer.loaderrShow(piano.outer.langStrings[128]+" "+devLabel); hasLoadErr=true;  }
                        if (Integer.parseInt(strt.nextToken())!=piano.outer.devData[uid].inputNR) { piano.outer.loaderrShow(piano.outer.langStrings[129]+" "+devLabel); hasLoadErr=true;  }
                        if (Integer.parseInt(strt.nextToken())!=piano.outer.mySHF(piano.outer.devData[uid].labels_orig)) { piano.outer.loaderrShow(piano.outer.langStrings[130]+" "+devLabel); hasLoadErr=true;  }
                        if (Integer.parseInt(strt.nextToken())!=piano.outer.mySHF(piano.outer.devData[uid].inputs_orig)) { piano.outer.loaderrShow(piano.outer.langStrings[131]+" "+devLabel); hasLoadErr=true;  }
                        if (Integer.parseInt(strt.nextToken())!=piano.outer.myIHF(piano.outer.devData[uid].digioBit)) { piano.outer.loaderrShow(piano.outer.langStrings[132]+" "+devLabel); hasLoadErr=true;  }

                  // The three text sizes default to 12 and, when present, come as a group of
                  // three.
                  int dwt=12,dct=12,dlt=12;
                 if (strt.hasMoreTokens())
                 {
                  dwt=Integer.parseInt(strt.nextToken());
                  dct=Integer.parseInt(strt.nextToken());
                  dlt=Integer.parseInt(strt.nextToken());
                 }

                  // the device data follows on the next lines of the response
                  String allDevNames_in=in.readLine();
                  // Two lines give the digital names and values; when fields are missing, the
                  // first digiN entries are padded with " " and 0.
                  String allDevVal_in=in.readLine();
                  StringTokenizer strt_xn2=new StringTokenizer(allDevNames_in,"|");
                  StringTokenizer strt_v=new StringTokenizer(allDevVal_in,"|");
                  for (int aw=0;aw<digiN;aw++)
                  {
                        if (strt_xn2.hasMoreTokens()) allDevNames[aw]=strt_xn2.nextToken(); else allDevNames[aw]=" ";
                        if (strt_v.hasMoreTokens()) allDevVal[aw]=Integer.parseInt(strt_v.nextToken()); else allDevVal[aw]=0;
                  }
                  // Three lines give the command names, values and flags. Names and flags are
                  // optional per entry, but a missing value throws. A missing flag leaves the
                  // entry false.
                  String allCMDNames=in.readLine();
                  String allCMDVals=in.readLine();
                  String allCMDFlags=in.readLine();
                  strt_xn2=new StringTokenizer(allCMDNames,"|");
                  strt_v=new StringTokenizer(allCMDVals,"|");
                  StringTokenizer strt_cf=new StringTokenizer(allCMDFlags,"|");
                  for (int aw=0;aw<cmdN;aw++)
                  {
                        if (strt_xn2.hasMoreTokens()) allDevCmdsNames[aw]=strt_xn2.nextToken(); else allDevCmdsNames[aw]=" ";
                        allCmdMapVal[aw]=Integer.parseInt(strt_v.nextToken());
                        if (strt_cf.hasMoreTokens()) { if (Integer.parseInt(strt_cf.nextToken())==1) allCmdHasMon[aw]=true; else allCmdHasMon[aw]=false; }
                  }
                  // One line gives analN codes, and each one is required.
                  String allCMDL=in.readLine();
                  strt_xn2=new StringTokenizer(allCMDL,"|");
                  for (int aw=0;aw<analN;aw++)
                  {
                        allDevCmdsCode[aw]=Integer.parseInt(strt_xn2.nextToken());
                  }


                  // Pads the device vector with nulls up to the slot. For example, with device_nr
                  // 2 and pos 5, nulls go in at 2, 3 and 4, device_nr becomes 6, and the device is
                  // inserted at 5. A smaller pos inserts at that slot and shifts later devices up.
                  if (pos>=piano.outer.pianos.elementAt(p).device_nr) {
                        for (int ari=piano.outer.pianos.elementAt(p).device_nr;ari<pos;ari++) {
                                piano.outer.pianos.elementAt(p).devices.insertElementAt(null,ari);
                        }
                        piano.outer.pianos.elementAt(p).device_nr=pos+1;
                  }

                  piano.outer.pianos.elementAt(p).devices.insertElementAt(piano.outer.new Dispositivo(devName,Math.round(disx*piano.outer.ratio),Math.round(disy*piano.outer.ratio2),
					Math.round(dudsx*piano.outer.ratio),Math.round(dudsy*piano.outer.ratio2),piano.outer.decodeColor(col0),
					allDevNames,
					digiN,analN,piano.outer.decodeColor(col5),
					uid,allDevVal,allDevCmdsCode,cmdN,allDevCmdsNames,allCmdMapVal,piano.outer.decodeColor(col1),piano.outer.decodeColor(col2),
					piano.outer.decodeColorR(col3),piano.outer.decodeColorR(col4),Math.round(dwt*piano.outer.ratio),Math.round(dct*piano.outer.ratio)
                                        ,Math.round(dlt*piano.outer.ratio),allCmdHasMon),pos);
                // Asks the layer to recompute device metrics on its next paint.
                piano.outer.pianos.elementAt(p).doDeviceMetricsAll=true;
                 piano.outer.pianos.elementAt(p).doDeviceMetrics=true;
                       }
                  }
		// Runs for every DEV record, even when the device could not be built; the wait window is
		// also brought back in front of the layer.
		piano.outer.pianos.elementAt(p).repaint();piano.adding_device_which=0;
                piano.outer.imgwaitWindow.toFront();
              }
                  }


		} catch (Exception lderr) { System.err.println("error in loadddev: "+lderr); }
              }
              // The main layer is shown only when the load was not cancelled and a TNRL count
              // arrived.
              if (piano.outer.sendok==1 && tnrl!=0)
	      {
	       try
	       {
		// If the MAINLAYER slot is null, the first non-null layer becomes main. Setting sp to
		// MAX_PIANOS ends the search, and the per-index catch skips indexes past the vector's end.
		if (piano.outer.pianos.elementAt(piano.outer.mainLayer)==null) for (int sp=0;sp<LaJout.MAX_PIANOS;sp++) { try { if (piano.outer.pianos.elementAt(sp)!=null) { piano.outer.mainLayer=sp; sp=LaJout.MAX_PIANOS; } } catch (Exception e) {} }
                piano.outer.pianos.elementAt(piano.outer.mainLayer).setVisible(true);
                piano.outer.pianos.elementAt(piano.outer.mainLayer).toFront();
	       }
	       catch (Exception spa_ns)
	       {
			System.err.println("NO MAIN WIN pre:"+spa_ns);
			for (int sp=0;sp<LaJout.MAX_PIANOS;sp++) { try { if (piano.outer.pianos.elementAt(sp)!=null) { piano.outer.mainLayer=sp; sp=LaJout.MAX_PIANOS; } } catch (Exception e) {} }
                	piano.outer.pianos.elementAt(piano.outer.mainLayer).setVisible(true);
                	piano.outer.pianos.elementAt(piano.outer.mainLayer).toFront();
               }
	      }
           // Closed only on the normal path; an exception skips it.
           in.close();
           } catch (Exception lderr) { System.err.println("error in load: "+lderr); }

           // Cleared so the next load creates a new tracker.
           piano.outer.tracker=null;

              // The closing steps run whether or not the load succeeded.
              piano.outer.imgwaitWindow.setVisible(false);
		if (hasLoadErr)
		{
                  // The error dialog is modal and owned by tempBack, so setVisible below blocks
                  // this thread until the user closes it.
                  piano.outer.loaderrWindowfin=new JDialog(piano.tempBack,piano.outer.langStrings[34],true);
                  piano.outer.loaderrWindowfin.getContentPane().setBackground(Color.white);
                  piano.outer.loaderrWindowfin.getContentPane().setForeground(Color.black);
                  // The dialog is 480x130 and centred on screenX and screenY.
                  piano.outer.loaderrWindowfin.setBounds(piano.outer.screenX/2-240,piano.outer.screenY/2-65,480,130);
                  piano.outer.loaderrWindowfin.getContentPane().setLayout(piano.outer.gr_lo_0_1);
                  piano.outer.loaderrWindowfin.setResizable(false);

                  JLabel sl1=new JLabel(piano.outer.langStrings[133],SwingConstants.CENTER);
                  piano.outer.loaderrWindowfin.getContentPane().add(sl1);

                  JLabel sl=new JLabel(piano.outer.langStrings[134],SwingConstants.CENTER);
                  piano.outer.loaderrWindowfin.getContentPane().add(sl);

                  Panel xpaz2=new Panel();
                  JButton bm=new JButton(piano.outer.langStrings[33]);
                  // The OK button's command is handled by the outer object's Myself listener.
                  bm.setActionCommand("okloaderrfin");
                  bm.addActionListener(piano.outer.Myself);
                  xpaz2.add(bm);

                  piano.outer.loaderrWindowfin.getContentPane().add(xpaz2);
			piano.outer.loaderrWindowfin.setVisible(true);
                  piano.outer.loaderrWindowfin.toFront();
		}
              // tempBack is hidden only after any error dialog has been closed.
              piano.tempBack.setVisible(false);
              // If nothing was announced or the load was cancelled, the piano's own handler
              // receives "oknl".
              if (tnrl==0 || piano.outer.sendok!=1) piano.actionPerformed(new ActionEvent(this,ActionEvent.ACTION_PERFORMED,"oknl"));
              // When saving_all is 1 and the mode is justRT, the main layer is told to "startRT".
              // If that fails, the layer is hidden instead.
              if (piano.saving_all==1 && piano.outer.justRT)
              {
		try
		{
		piano.outer.pianos.elementAt(piano.outer.mainLayer).actionPerformed(new ActionEvent(this,ActionEvent.ACTION_PERFORMED,"startRT"));
		}
		catch (Exception errno)
		{
		System.err.println("NO WIN:"+errno);
			try { piano.outer.pianos.elementAt(piano.outer.mainLayer).setVisible(false); } catch (Exception ss) { }
		}
	      }
       }
   }
