/*
 * Builds the applet's state and windows from its parameters, running on its own thread. run()
 * first sets flags from LOPERM, BLTIMEOUT, RUNRT and ISGLOBAL. Later blocks read justRT and
 * isGlobal: with justRT set, the detail combo boxes, upload window, placement and duplicate
 * dialogs and device-type bar are not built. It then fills device records and commands from
 * numbered parameters, queues icons on the tracker, calls updateData, adds the first Piano and
 * ends by sending that Piano a "loadall" action. Buttons and lists report to applet.Myself through
 * the action commands set here.
 */
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.List;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * Runs once as a thread so that the parameter reads, directory scan and HTTP fetch happen inside
 * run().
 */
class InitThread extends Thread {
	/**
	 * Every field this thread fills belongs to this applet, and run() reads many members it does
	 * not create, such as langStrings, mF, screenX, screenY, the layouts, deviceList, deviceType
	 * and placeStatus.
	 */
	private final LaJout applet;
	
	InitThread(LaJout applet) {
		this.applet = applet;
	}
	
	/**
	 * Order matters: justRT and isGlobal are set before the blocks that test them, devData is
	 * filled before the device-type bar scans it, allCommands is filled before updateData, and a
	 * Piano is inserted before element 0 gets "loadall".
	 */
	public void run() {

    	// Se LOPERM=0 allora blocco i comandi!
    	if (applet.getParameter("LOPERM")!=null)
    		if (applet.getParameter("LOPERM").equals("0"))
    			applet.canSendCommands=false;
    	// Se BLTIMEOUT e' presente imposto il timeout indicato
    	if (applet.getParameter("BLTIMEOUT")!=null)
    		applet.sleepTimeout=Integer.parseInt(applet.getParameter("BLTIMEOUT"));

    	// Se ho il parametro RUNRT allora ho il "RT Only mode attivato!
    	if (applet.getParameter("RUNRT")!=null)
    		applet.justRT=true;
    		
    	// Se ISGLOBAL allora attivo la modalita' globale
    	if (applet.getParameter("ISGLOBAL")!=null)
    	{
    		// ISGLOBAL and RUNRT are tested only for presence, so any value they carry turns the
    		// mode on.
    		applet.isGlobal=true;
    		// Se e' globale e il modello e' 500 disabilito i due display
        	if (applet.xweb_model==500)
        	{
        		// Gli stessi array sono condivisi dai due display
        		int[] intBuf=new int[1];
        		short[] shortBuf=new short[1];
        		// Both display entries take the same one-element intBuf and shortBuf, so a write
        		// through either DispCmd is seen by the other; the entry is built from zeros and
        		// pink colours.
        		applet.dicmds[0]=applet.new DispCmd(0,0,0,0,0,0,Color.pink,false,Color.pink,(short)0,
        				shortBuf,"",1,"",false,0,intBuf,0);
        		// dienable[0] and dienable[1] are cleared alongside the replaced commands.
        		applet.dienable[0]=0;

        		applet.dicmds[1]=applet.new DispCmd(0,0,0,0,0,0,Color.pink,false,Color.pink,(short)0,
        				shortBuf,"",1,"",false,0,intBuf,0);
        		applet.dienable[1]=0;
        	}
    	}

    	// The pianos_ncb array has 250 slots, so layer checkboxes can use indices 0 to 249.
    	if (!applet.justRT)
    	{	
	    	// Init Pianos-related checkboxes
	    	applet.pianos_ncb=new JCheckBox[250];
	    	
	    	// Init ButtonGroup x Pianos-related Checkboxes
	    	applet.pianiGroup=new ButtonGroup();
	    	
	    	// Init Combo-Boxes CmdDetails
	    	applet.cmdDimension=new JComboBox<>();
	    	applet.cmdDimension2=new JComboBox<>();
	    	applet.cmdFsize=new JComboBox<>();
	    	applet.cmdBgColor=new JComboBox<>();
	    	applet.cmdTextColor=new JComboBox<>();
	    	
			/* Configure */
			applet.cmdFsize.setForeground(Color.black);
			applet.cmdFsize.addItem("8");
			applet.cmdFsize.addItem("10");
			applet.cmdFsize.addItem("12");
			applet.cmdFsize.addItem("14");
			applet.cmdFsize.addItem("16");
			applet.cmdFsize.addItem("18");
			applet.cmdFsize.addItem("20");
			applet.cmdFsize.addItem("22");
			applet.cmdFsize.addItem("24");
			applet.cmdFsize.addItem("26");
			applet.cmdFsize.addItem("28");
			applet.cmdFsize.addItem("30");
			applet.cmdFsize.addItem("32");
			applet.cmdFsize.addItem("34");
			applet.cmdFsize.addItem("36");
			applet.cmdFsize.addItem("38");
			applet.cmdFsize.addItem("40");
			applet.cmdFsize.addItem("42");
			// Index 2 is the third item added, so the default font size is "12".
			applet.cmdFsize.setSelectedIndex(2);
			
			applet.cmdBgColor.setForeground(Color.black);
			applet.cmdBgColor.addItem(applet.langStrings[1]);
			applet.cmdBgColor.addItem(applet.langStrings[2]);
			applet.cmdBgColor.addItem(applet.langStrings[3]);
			applet.cmdBgColor.addItem(applet.langStrings[4]);
			applet.cmdBgColor.addItem(applet.langStrings[5]);
			applet.cmdBgColor.addItem(applet.langStrings[6]);
			applet.cmdBgColor.addItem(applet.langStrings[7]);
			applet.cmdBgColor.addItem(applet.langStrings[56]);
			applet.cmdBgColor.addItem(applet.langStrings[57]);
			applet.cmdBgColor.addItem(applet.langStrings[8]);
			// Both colour boxes list the same ten langStrings entries in the same order (1 to 7,
			// 56, 57, 8), so an index means the same entry in either; index 7 here picks
			// langStrings[56] as background.
			applet.cmdBgColor.setSelectedIndex(7);
			
			applet.cmdTextColor.setForeground(Color.black);
			applet.cmdTextColor.addItem(applet.langStrings[1]);
			applet.cmdTextColor.addItem(applet.langStrings[2]);
			applet.cmdTextColor.addItem(applet.langStrings[3]);
			applet.cmdTextColor.addItem(applet.langStrings[4]);
			applet.cmdTextColor.addItem(applet.langStrings[5]);
			applet.cmdTextColor.addItem(applet.langStrings[6]);
			applet.cmdTextColor.addItem(applet.langStrings[7]);
			applet.cmdTextColor.addItem(applet.langStrings[56]);
			applet.cmdTextColor.addItem(applet.langStrings[57]);
			applet.cmdTextColor.addItem(applet.langStrings[8]);
			// Index 6 picks langStrings[7] as the default text colour.
			applet.cmdTextColor.setSelectedIndex(6);
			
			applet.cmdDimension.setForeground(Color.black);
			applet.cmdDimension.addItem(applet.langStrings[178]);
			applet.cmdDimension.addItem(applet.langStrings[179]);
			applet.cmdDimension.addItem(applet.langStrings[180]);
			applet.cmdDimension.addItem(applet.langStrings[181]);
			applet.cmdDimension.addItem(applet.langStrings[182]);
			// Index 1 picks langStrings[179]; cmdDimension2 gets no setSelectedIndex and keeps its
			// first item, langStrings[178], selected.
			applet.cmdDimension.setSelectedIndex(1);
			
			applet.cmdDimension2.setForeground(Color.black);
			applet.cmdDimension2.addItem(applet.langStrings[178]);
			applet.cmdDimension2.addItem(applet.langStrings[179]);
			applet.cmdDimension2.addItem(applet.langStrings[180]);
			applet.cmdDimension2.addItem(applet.langStrings[181]);
			applet.cmdDimension2.addItem(applet.langStrings[182]);
	    }

		/* Now I set the currentres variable */
		switch (applet.screenX)
		{
			// Only these five widths are mapped, to 0 through 4; any other screenX, such as 1366,
			// leaves currentres unchanged.
			case 640: applet.currentres = 0; break;
			case 800: applet.currentres = 1; break;
			case 1024: applet.currentres = 2; break;
			case 1280: applet.currentres = 3; break;
			case 1920: applet.currentres = 4; break;
		}

        if (!applet.justRT)
    	{
			/* Init Upload Window */
			applet.uploadWin = new JDialog(applet.mF,applet.langStrings[183],true);
			applet.uploadWin.setSize(420,300);

			GridBagConstraints gridBagConstraints = new GridBagConstraints();

			applet.uploadWin.getContentPane().setLayout(new GridBagLayout());
			
			Panel tempP1 = new Panel();
			tempP1.setLayout(applet.fl_lo);
			Panel mainP1 = new Panel();
			Panel tempP2 = new Panel();
			tempP2.add(new JLabel("  "));
			mainP1.setLayout(applet.gr_lo_2_1);
		    // Each list shows 18 rows and allows multiple selection.
		    applet.fromList=new List(18,true);
		    JButton tempB = new JButton(">");
		    // The arrow buttons carry "..pba" and "..pbr", which Myself receives as action
		    // commands.
		    tempB.setActionCommand("..pba");
		    tempB.addActionListener(applet.Myself);
		    tempP2.add(tempB);
		    tempP2.add(new JLabel("  "));
		    mainP1.add(tempP2);
			Panel tempP3 = new Panel();
			tempP3.add(new JLabel("  "));
			tempB = new JButton("<");
		    tempB.setActionCommand("..pbr");
		    tempB.addActionListener(applet.Myself);
		    tempP3.add(tempB);
		    tempP3.add(new JLabel("  "));
		    mainP1.add(tempP3);
		    applet.toList=new List(18,true);

		    gridBagConstraints.gridx = 0;
		    gridBagConstraints.gridy = 0;
		    gridBagConstraints.gridwidth = 1;
		    gridBagConstraints.gridheight = 1;
		    // One GridBagConstraints object is reused, so values set for an earlier add stay in
		    // force unless changed before the next add.
		    gridBagConstraints.fill = GridBagConstraints.BOTH;
		    gridBagConstraints.anchor = GridBagConstraints.CENTER;
		    gridBagConstraints.weightx = 0;
		    gridBagConstraints.weighty = 1;
		    gridBagConstraints.ipady = 10;		  
		    applet.uploadWin.getContentPane().add(applet.fromList,gridBagConstraints);

		    gridBagConstraints.gridx = 1;
		    // The button column uses NONE so its buttons keep their preferred size while the two
		    // lists on either side stretch with BOTH.
		    gridBagConstraints.fill = GridBagConstraints.NONE;
		    applet.uploadWin.getContentPane().add(mainP1,gridBagConstraints);

		    gridBagConstraints.gridx = 2;
		    gridBagConstraints.fill = GridBagConstraints.BOTH;
		    applet.uploadWin.getContentPane().add(applet.toList,gridBagConstraints);

		    // fromList also reports action events to Myself, next to the button commands.
		    applet.fromList.addActionListener(applet.Myself);
		    // The first entry is the parent directory, followed by the separator, as directories
		    // are below.
		    applet.fromList.add(".." + File.separatorChar);
	        File temp1 = new File(".");
	        // The absolute path of "." ends in ".", so dropping its last character leaves the
	        // directory path ending in a separator, e.g. "/home/u/app/." becomes "/home/u/app/".
	        applet.currentDir=temp1.getAbsolutePath().substring(0,temp1.getAbsolutePath().length()-1);
	        String flist[] = temp1.list();
	        for (int tmpI=0;tmpI<flist.length;tmpI++)
	        {
	        	// Names from list() are relative, and new File(name) resolves against the same
	        	// working directory as ".", so the check applies to the listed entry. Directories
	        	// get a separator suffix; files are kept only for .jpg, .jpeg or .gif in any case,
	        	// so "Logo.JPG" is kept and "notes.txt" is not.
	        	if ((new File(flist[tmpI])).isDirectory())
	        	{ flist[tmpI]=flist[tmpI]+File.separatorChar; applet.fromList.add(flist[tmpI]); }
	        	else
	        		if (flist[tmpI].toLowerCase().endsWith(".jpg") ||
	        			flist[tmpI].toLowerCase().endsWith(".jpeg") || flist[tmpI].toLowerCase().endsWith(".gif"))
	        			applet.fromList.add(flist[tmpI]);
	        }
	
		    Panel tempPx = new Panel();
		    tempPx.setLayout(applet.gr_lo_1_2);
		    tempB = new JButton(applet.langStrings[23]);
		    tempB.addActionListener(applet.Myself);
		    // The send button carries "..send" and the cancel button "..canc".
		    tempB.setActionCommand("..send");
		    tempPx.add(tempB);
		    tempB = new JButton(applet.langStrings[36]);
		    tempB.addActionListener(applet.Myself);
		    tempB.setActionCommand("..canc");
		    tempPx.add(tempB);
		    gridBagConstraints.gridx = 0;
		    gridBagConstraints.gridy = 1;
		    // The button row spans all three columns, and with weighty 0 any extra height goes to
		    // row 0, where the lists are.
		    gridBagConstraints.gridwidth = 3;
		    gridBagConstraints.gridheight = 1;
		    gridBagConstraints.fill = GridBagConstraints.NONE;
		    gridBagConstraints.anchor = GridBagConstraints.CENTER;
		    gridBagConstraints.weightx = 0;
		    gridBagConstraints.weighty = 0;
		    gridBagConstraints.ipady = 10;
		    applet.uploadWin.getContentPane().add(tempPx,gridBagConstraints);

			// File chooser created with only its title set.
			applet.dnlJDialog=new JFileChooser();
			applet.dnlJDialog.setDialogTitle(applet.langStrings[185]);
			applet.stateJLabel.setText(applet.langStrings[186]);
			try
			{
				String url="";
                // The CGI path depends on the model and is built on the codebase host: 3000 and
                // 500 each get their own script, and other models keep the initial value of url.
                if (applet.xweb_model==3000)
                	url="http://"+applet.getCodeBase().getHost()+"/cgi-bin/lo_images_dir.cgi";
                else if (applet.xweb_model==500)
                	url="http://"+applet.getCodeBase().getHost()+"/cgi-bin/lo_utils.cgi";
                
				URL url1 = new URL(url); 				
				URLConnection ic2 = url1.openConnection();
			    // Enabling output makes the connection send a request body, which for HTTP turns
			    // the request into a POST.
			    ic2.setDoOutput(true);
			    PrintWriter out2 = new PrintWriter(ic2.getOutputStream()); 			    
			    // Only model 500 writes a body line, ACTION=3; for model 3000 the body is empty.
			    if (applet.xweb_model==500) {
			    	/* Action = 3 */
			    	out2.println("ACTION=3");
			    }
			    // Closing the writer finishes the request body before the response is read.
			    out2.close();
			
				BufferedReader in2 = new BufferedReader(new InputStreamReader(ic2.getInputStream()));
				String  nextLine;
			    // Each response line is appended to flistMain as one entry; a failure anywhere in
			    // the try only prints a message, and flistMain keeps what it had by then.
			    while( (nextLine = in2.readLine()) != null  )
			    {
			    	applet.flistMain.add(nextLine);
			    }

				in2.close();
			}
			catch (Exception e)
			{ System.err.println("error getting images list"); }	
			// The status text changes whether or not the fetch succeeded.
			applet.stateJLabel.setText(applet.langStrings[187]);
    	}
    		
		// Non-modal wait dialog, built in every mode; the x offset is half its 360 width, e.g.
		// screenX 1024 gives x 332.
		applet.waitWindow = new JDialog(applet.mF,applet.langStrings[116],false);
		applet.waitWindow.getContentPane().setBackground(applet.blu_chiaro);
		applet.waitWindow.getContentPane().setForeground(Color.black);
		applet.waitWindow.setBounds((applet.screenX/2)-180,(applet.screenY/2)-90,360,180);
		applet.waitWindow.getContentPane().setLayout(applet.gr_lo_0_1);
		applet.waitWindow.getContentPane().add(new JLabel(applet.langStrings[117],JLabel.CENTER));
    
		if (!applet.justRT)
		{
			applet.drectColor=new JComboBox<>();
			applet.drectColor1=new JComboBox<>();
			applet.drectThick=new JComboBox<>();
			// The placement dialog is modal and owned by a new JFrame rather than by mF; its rows
			// are placeStatus, the BG/FG/PX selector panel and a close button.
			applet.placeWindow = new JDialog(new JFrame(),applet.langStrings[188],true);
			applet.placeWindow.getContentPane().setBackground(applet.blu_chiaro);
			applet.placeWindow.getContentPane().setForeground(Color.black);
			applet.placeWindow.setBounds((applet.screenX/2)-185,(applet.screenY/2)-90,480,180);
			applet.placeWindow.getContentPane().setLayout(new GridLayout(0,1,0,0));
			applet.placeWindow.getContentPane().add(applet.placeStatus);
			Panel tPanel1=new Panel();
			tPanel1.add(new JLabel("BG:"));
			applet.drectColor.setForeground(Color.black);
			applet.drectColor.addItem(applet.langStrings[1]);
			applet.drectColor.addItem(applet.langStrings[2]);
			applet.drectColor.addItem(applet.langStrings[3]);
			applet.drectColor.addItem(applet.langStrings[4]);
			applet.drectColor.addItem(applet.langStrings[5]);
			applet.drectColor.addItem(applet.langStrings[6]);
			applet.drectColor.addItem(applet.langStrings[7]);
			applet.drectColor.addItem(applet.langStrings[56]);
			applet.drectColor.addItem(applet.langStrings[57]);
			applet.drectColor.addItem(applet.langStrings[8]);
			tPanel1.add(applet.drectColor);
			tPanel1.add(new JLabel("FG:"));
			applet.drectColor1.setForeground(Color.black);
			applet.drectColor1.addItem(applet.langStrings[1]);
			applet.drectColor1.addItem(applet.langStrings[2]);
			applet.drectColor1.addItem(applet.langStrings[3]);
			applet.drectColor1.addItem(applet.langStrings[4]);
			applet.drectColor1.addItem(applet.langStrings[5]);
			applet.drectColor1.addItem(applet.langStrings[6]);
			applet.drectColor1.addItem(applet.langStrings[7]);
			applet.drectColor1.addItem(applet.langStrings[56]);
			applet.drectColor1.addItem(applet.langStrings[57]);
			applet.drectColor1.addItem(applet.langStrings[8]);
			// drectColor1 starts on index 1, langStrings[2]; drectColor and drectThick keep their
			// first items, langStrings[1] and "1".
			applet.drectColor1.setSelectedIndex(1);
			tPanel1.add(applet.drectColor1);
			tPanel1.add(new JLabel("PX:"));
			applet.drectThick.setForeground(Color.black);
			applet.drectThick.addItem("1");
			applet.drectThick.addItem("2");
			applet.drectThick.addItem("3");
			applet.drectThick.addItem("4");
			applet.drectThick.addItem("5");
			tPanel1.add(applet.drectThick);
			applet.placeWindow.getContentPane().add(tPanel1);
			Panel tPanel=new Panel();
			JButton dClose=new JButton(applet.langStrings[61]);
			dClose.addActionListener(applet.Myself);
			dClose.setActionCommand("close_place");
			tPanel.add(dClose);
			applet.placeWindow.getContentPane().add(tPanel);

			// Modal dialog showing doppioTitle with a continue button, "cont_imgup", and a cancel
			// button, "canc_imgup".
			applet.doppioWin = new JDialog(applet.mF,applet.langStrings[118],true);
			applet.doppioWin.getContentPane().setBackground(applet.blu_chiaro);
			applet.doppioWin.getContentPane().setForeground(Color.black);
			applet.doppioWin.setBounds((applet.screenX/2)-200,(applet.screenY/2)-90,300,120);
			applet.doppioWin.getContentPane().setLayout(applet.gr_lo_0_1);
			applet.doppioWin.getContentPane().add(applet.doppioTitle);
			tPanel=new Panel();
			dClose=new JButton(applet.langStrings[29]);
			dClose.addActionListener(applet.Myself);
			dClose.setActionCommand("cont_imgup");
			tPanel.add(dClose);
			dClose=new JButton(applet.langStrings[36]);
			dClose.addActionListener(applet.Myself);
			dClose.setActionCommand("canc_imgup");
			tPanel.add(dClose);
			applet.doppioWin.getContentPane().add(tPanel);
		}
		
		// Built in every mode; its cancel button sends the same "canc_imgup" command as the one in
		// doppioWin.
		applet.imgwaitWindow = new JFrame(applet.langStrings[118]);
		applet.imgwaitWindow.setBackground(applet.blu_chiaro);
		applet.imgwaitWindow.setForeground(Color.black);
		applet.imgwaitWindow.setBounds((applet.screenX/2)-115,(applet.screenY/2)-70,230,163);
		applet.imgwaitWindow.getContentPane().setLayout(applet.gr_lo_0_1);
		applet.imgwaitWindow.getContentPane().add(new JLabel(applet.langStrings[119],JLabel.CENTER));
		applet.imgwaitWindow.getContentPane().add(applet.imgwaitStatus);
		Panel tPanel=new Panel();
		JButton dClose=new JButton(applet.langStrings[36]);
		dClose.addActionListener(applet.Myself);
		dClose.setActionCommand("canc_imgup");
		tPanel.add(dClose);
		applet.imgwaitWindow.getContentPane().add(tPanel);

		/* Device List */
		applet.deviceListWin = new JDialog(applet.mF,applet.langStrings[189],false);
		Panel tPanel2=new Panel();
			
		tPanel2.setLayout(new GridLayout(1,0));

		// Index 0 of deviceList is this separator entry, so the device loaded n-th (counting from
		// 0) sits at index n+1.
		applet.deviceList.addItem("  ---  ");
		
		
		// Devices are read from devDatanr upward and stop at the first missing UIDDISP-n, so with
		// UIDDISP-0, UIDDISP-1 and UIDDISP-3 only two are loaded; each loaded device also needs
		// ADRDISP-n.
		while (applet.getParameter("UIDDISP-" + applet.devDatanr)!=null)
  	   	{
			String pre="";
			// The address is left-padded with zeros to three characters, e.g. "7" becomes "007"
			// and "42" becomes "042"; three or more characters get no padding.
			int tpI=applet.getParameter("ADRDISP-" + applet.devDatanr).length();
			for (int tmp=0;tmp<(3-tpI);tmp++)
			{ pre=pre+"0";}
			applet.stateJLabel.setText(applet.langStrings[190] + " " + pre+applet.getParameter("ADRDISP-" + applet.devDatanr));
			applet.deviceList.addItem(pre+applet.getParameter("ADRDISP-" + applet.devDatanr) + " " +
					applet.getParameter("NOMEDISP-" + applet.devDatanr));
			// The address and UID are parsed as short, so a non-numeric or out-of-range value
			// throws NumberFormatException, which is not caught in run(); devDatanr is incremented
			// only after the record is stored.
			applet.devData[applet.devDatanr]=applet.new DispData(
	     			Short.parseShort(applet.getParameter("ADRDISP-" + applet.devDatanr)),
					applet.getParameter("NOMEDISP-" + applet.devDatanr),
					applet.getParameter("AN-VALS-" + applet.devDatanr),
					applet.getParameter("DIG-VALS-O-" + applet.devDatanr),
					applet.getParameter("DIG-VALS-OE-" + applet.devDatanr),
					applet.getParameter("DIG-VALS-I-" + applet.devDatanr),
					applet.getParameter("DIG-VALS-IE-" + applet.devDatanr),
					applet.getParameter("TYPEDISP-" + applet.devDatanr),
					applet.getParameter("CMDDISP-" + applet.devDatanr),
	     			Short.parseShort(applet.getParameter("UIDDISP-" + applet.devDatanr)),
	     			applet.getParameter("NO-ON-" + applet.devDatanr),
	     			applet.getParameter("AN-IDS-" + applet.devDatanr),
	     			applet.getParameter("ST-IDS-" + applet.devDatanr),
	     			applet.getParameter("SP-VALS-" + applet.devDatanr),
	     			applet.getParameter("MODEL-" + applet.devDatanr)); applet.devDatanr++;
  	   	}
		   	    	
	   	/* Load IMAGES */
	    if (applet.getParameter("ICON-ON")!=null && applet.getParameter("ICON-OFF")!=null)
	    {
	    	// Icons load only when ICON-ON and ICON-OFF are both set; paths resolve against the
	    	// codebase and all icons share tracker ID 0.
	    	try 
	    	{ applet.icona_on = applet.getImage(new URL(applet.getCodeBase(),applet.getParameter("ICON-ON")));
			  applet.icona_off = applet.getImage(new URL(applet.getCodeBase(),applet.getParameter("ICON-OFF")));
			  applet.tracker.addImage(applet.icona_on,0);
			  applet.tracker.addImage(applet.icona_off,0); }
	    	catch (Exception e)
	    	{ System.err.println("Error in ON/OFF icon Load"); }
	    }
		if (applet.getParameter("ICON-NOLINK")!=null)
		{
			try
			{ applet.icona_nolink=applet.getImage(new URL(applet.getCodeBase(),applet.getParameter("ICON-NOLINK")));
			  applet.tracker.addImage(applet.icona_nolink,0); }
			catch (Exception e)
			{ System.err.println("Error in NOLINK icon Load"); }
		 
		}
	
	   	// Only in non-global mode does run() block until the tracked images load and then clear
	   	// tracker; in global mode the tracker is kept and there is no wait.
	   	if (!applet.isGlobal)
	   	{
		   	applet.stateJLabel.setText(applet.langStrings[191]);
	   		// Waiting images loading
	   		try
	   		{
	   			applet.tracker.waitForAll();
	   			applet.tracker=null;
	   		} catch (Exception ie) { System.err.println("WFA images:"+ie); }
	   	}
	   	
	   	if (!applet.justRT)
   		{
	    	// Inizializzo la barra superiore dei dispositivi
			applet.deviceType.addItem(applet.langStrings[103]);
			// Adds each distinct non-null typology once after langStrings[103], e.g. types A, B, A
			// give the items langStrings[103], A, B.
			for (int tmp=0;tmp<applet.devDatanr;tmp++)
			{
				boolean found=false;
				for (int tmp2=0;tmp2<applet.deviceType.getItemCount();tmp2++)
					if (applet.deviceType.getItemAt(tmp2).equals(applet.devData[tmp].typology))
						found=true;
				if (!found)
					if (applet.devData[tmp].typology!=null)
						applet.deviceType.addItem(applet.devData[tmp].typology);
			}
			// The listeners are attached after the items are filled, so the addItem calls above
			// send no item events to Myself.
			applet.deviceType.addItemListener(applet.Myself);
			tPanel2.add(applet.deviceType);
			
			applet.deviceList.addItemListener(applet.Myself);
			tPanel2.add(applet.deviceList);
			JButton tBClose=new JButton(applet.langStrings[27]) ;
			tBClose.addActionListener(applet.Myself);
			tBClose.setActionCommand("DLCLOSE");
			tPanel2.add(tBClose);
			// The device bar is a single 500x60 row from the one-row GridLayout.
			applet.deviceListWin.setSize(500,60);
			applet.deviceListWin.getContentPane().add(tPanel2);
   		}
	
    	/* Inizializzo la struttura comandi dai parametri CMD-n */
    	int tmp;
    	// Commands are read from CMD-0 upward until the first missing index, and allCommandsNR
    	// ends as that count, e.g. CMD-0 to CMD-4 give 5.
    	for (tmp=0;applet.getParameter("CMD-" + tmp)!=null;tmp++)
    	{
    		// Each Comando receives its own index as a short.
    		applet.allCommands[tmp]=applet.new Comando(applet.getParameter("CMD-" + tmp),(short)tmp);
    	}
    	applet.allCommandsNR=tmp;
 
    	applet.stateJLabel.setText(applet.langStrings[192]);

    	// Called only after the devices and commands above are in place.
    	applet.updateData();

    	applet.stateJLabel.setText(applet.langStrings[193]);

    	// The new Piano goes in at index pianos_number before the count is raised; when the count
    	// starts at 0, this is the element 0 that later gets "loadall".
    	applet.pianos.insertElementAt(applet.new Piano(), applet.pianos_number);
    	applet.pianos_number++;
    	if (!applet.justRT)
    	{
    		// Checkbox index pianos_number-1 matches the Piano just inserted; the ButtonGroup lets
    		// only one layer checkbox be selected at a time.
    		applet.pianos_ncb[applet.pianos_number-1]=new JCheckBox(applet.langStrings[149],false);
    		applet.pianos_ncb[applet.pianos_number-1].setActionCommand("New Layer...");
    		applet.pianiGroup.add(applet.pianos_ncb[applet.pianos_number-1]);
    		applet.pianiList.add(applet.pianos_ncb[applet.pianos_number-1]);
    		applet.pianiList.setLayout(applet.gr_lo_10_1);
    	}

		/* Exit JDialog */
		applet.exitJDialog=new JDialog(applet.mF,applet.langStrings[20],true);
		applet.exitJDialog.setResizable(false);
		applet.exitJDialog.setBounds((applet.screenX/2)-130,(applet.screenY/2)-60,260,120);
		applet.exitJDialog.getContentPane().setBackground(applet.blu_chiaro);
		applet.exitJDialog.getContentPane().setForeground(Color.black);
		applet.exitJDialog.getContentPane().setLayout(applet.gr_lo_2_1);
		applet.exitJDialog.getContentPane().add(new JLabel(applet.langStrings[194],JLabel.CENTER));
		Panel tEPanel=new Panel();
		JButton tEXB=new JButton(applet.langStrings[29]);
		tEXB.setActionCommand("EXIT-YES");
		tEXB.addActionListener(applet.Myself);
		tEPanel.add(tEXB);
		tEXB=new JButton(applet.langStrings[30]);
		tEXB.setActionCommand("EXIT-NO");
		tEXB.addActionListener(applet.Myself);
		tEPanel.add(tEXB);
		applet.exitJDialog.getContentPane().add(tEPanel);    

    	// Inizialize the first Pianino
    	applet.pianos.elementAt(0).actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED,"loadall"));
	}

}
