import java.applet.Applet;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.List;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Applet that edits and runs layouts of device panels. It talks to model 3000 or model 500 over
 * CGI requests to its own host.
 */
public class LaJout extends Applet implements ActionListener,ItemListener {
    /**
     * Either 3000 or 500. It picks the CGI scripts and the request format.
     */
    int xweb_model=3000;
    public String langStrings[]=new String[220];
    /**
     * Button widths per preset size. Rows are indexed by currentres, columns 0..4 by the size
     * choice; row 1, size 2 gives 150 pixels.
     */
    private static final int button_dims_x[][]={{38,56,112,150,225},{50,75,150,200,300},
						 {64,96,192,256,384},{80,120,240,320,480},{100,150,300,400,600}};
    /**
     * Heights matching button_dims_x. Row 1, size 2 gives 45, so that button is 150x45.
     */
    private static final int button_dims_y[][]={{17,24,36,56,72},{21,30,45,70,90},{27,38,58,90,115},
						 {36,51,77,119,196},{42,60,90,140,180}};
    public byte currentres=1;
    public int pianos_number=0;
    public Vector pianos=new Vector(1,1);
    public JCheckBox pianos_ncb[];
    public ButtonGroup pianiGroup;
    final Dimension screenSize=Toolkit.getDefaultToolkit().getScreenSize();
    int screenX=800;
    int screenY=600;
    boolean fastCommandSend=false;
    private ButtonGroup fastCBG;
    String cmd_nome;
    public JDialog delete_main;
    public boolean runRT=false;
    public boolean isGlobal=false;
    public JDialog propJDialog;
    public JFrame mF=new JFrame();
    JDialog filesendJDialog;
    int mainLayer=0;
    public int fromWhich=0;
    public int currDev=0;
    private String actual_filename=null;
    public float ratio=1.0f;
    /**
     * Colours are built from packed RGB values.
     */
    private Color blu_scuro=new Color(10335693);
    Color blu_chiaro=new Color(6656945);
    public DispData devData[]=new DispData[250];
    public Comando allCommands[]=new Comando[75];
    public Cursor defaultCur=new Cursor(Cursor.DEFAULT_CURSOR);
    public Cursor handCur=new Cursor(Cursor.HAND_CURSOR);
    MediaTracker tracker=new MediaTracker(this);
    public boolean just_added_drawrect=false;
    public int ditype=0;
    public JDialog diconfigure;
    public ButtonGroup dicbgroup=new ButtonGroup();
    public JCheckBox dicb_disabled;
    public JCheckBox dicb_enabled;
    /**
     * Slot 0 is for the open command and slot 1 for close; 1 means enabled.
     */
    public int dienable[]=new int[2];
    public DispCmd dicmds[]=new DispCmd[2];
    Font appFont=getFontARB(12);
    private FlowLayout fl_lo_left=new FlowLayout(FlowLayout.LEFT);
    private FlowLayout fl_lo_left_0_0=new FlowLayout(FlowLayout.LEFT,0,0);
    GridLayout gr_lo_0_1=new GridLayout(0,1);
    GridLayout gr_lo_2_1=new GridLayout(2,1);
    GridLayout gr_lo_1_2=new GridLayout(1,2);
    private GridLayout gr_lo_1_3=new GridLayout(1,3);
    GridLayout gr_lo_10_1=new GridLayout(10,1);
    String pass_url;
    public JCheckBox globalChecked[]=new JCheckBox[250];
    /**
     * Parallel to globalChecked: row a of the device list stands for devData[globalIndexes[a]].
     */
    public int globalIndexes[]=new int[250];
    public int globalNumber;
    public int adding_global=0;
    public boolean showingAllDevList=true;
    private boolean changing_srect=false;
    private boolean changing_cmd=false;
    private boolean changing_moved=false;
    public int adding_text=0;
    public int dragging_text=0;
    public int dragging_text_which=0;
    public int modify_text=0;
    public int modify_text_which=0;
    public int adding_sens=0;
    public int modify_sens_which=0;
    public int dragging_sense_which=0;
    public int dragging_sense=0;
    public int dragging_rect=0;
    public int dragging_srect=0;
    public int adding_device=0;
    public int modify_device=0;
    public int modify_device_which=0;
    public int dragging_device_which=0;
    public int dragging=0;
    public JDialog alarmsJDialog;
    public int drawing_rect=0;
    public int drawing_rect_which=0;
    public int checking_rect_which=0;
    public int drawing_srect=0;
    public int drawing_srect_which=0;
    public int drawing_cmd=0;
    public int cmd_x;
    public int cmd_y;
    public int cmd_x_end;
    public int cmd_y_end;
    public int drawing_cmd_which=0;
    public int dragging_cmd=0;
    public int drawing_image=0;
    public int image_x;
    public int image_y;
    public int image_x_end;
    public int image_y_end;
    public int drawing_image_which=0;
    public int dragging_image=0;
    /**
     * Parallel to cboxes_id: checkbox a stands for the command stored in cboxes_id[a].
     */
    public JCheckBox cmdCB[]=new JCheckBox[75];
    public JCheckBox spCB[]=new JCheckBox[32];
    /**
     * Parallel to spCB, holding the value typed for each set point.
     */
    public JTextField spCBvals[]=new JTextField[32];
    public JDialog cmdWindow;
    public JDialog cmdWindowSend;
    public JLabel cmdWindowJLabel;
    public JCheckBox cmdPutnameCB=new JCheckBox("",true);
    public JTextField cmdName=new JTextField(25);
    List flistMain=new List(5);
    public JDialog pianiListWin;
    public Panel pianiList=new Panel();
    public int pianiDone=0;
    public int modify_sens=0;
    public int sens_piano=0;
    JDialog errorCommands;
    private JDialog globalChooser;
    public int cboxes_id[]=new int[75];
    private JDialog loaderrWindow;
    private JButton loaderrJButton;

    /**
     * One layout layer in its own window. All layers live in pianos, indexed by their slot, and
     * unused slots are null.
     */
    protected class Piano extends JFrame implements ActionListener,WindowListener,ItemListener {

    /**
     * Handles every button and menu command of a layer, dispatched on the action command string.
     * Several blocks return early; the rest fall through to the later checks.
     */
    public void actionPerformed(ActionEvent e) {
	// Enter in the code field acts like the OK button.
	if (e.getSource() == codeValue) {
	    actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "c-ok"));
	    return;
	}
	// currDev -1 means the global-device windows are in use. Any action brings the open dialogs
	// back in front of this layer.
	if (currDev != -1) {
	    if (devData[currDev].valJDialog != null && devData[currDev].valJDialog.isVisible()) {
		devData[currDev].valJDialog.toFront();
	    }
	} else {
	    if (globalWindow.isVisible()) 
		globalWindow.toFront();
	    if (globalChooser != null && globalChooser.isVisible()) 
		globalChooser.toFront();
	    if (cmdWindow.isVisible()) 
		cmdWindow.toFront();
	}
	// ditype 1 configures the open command, 2 the close command
	if (e.getActionCommand() == "di-open" || e.getActionCommand() == "di-close") {
	    String toSend="";
	    if (e.getActionCommand() == "di-open") {
		ditype=1;
		toSend=langStrings[110];
	    } else {
		ditype=2;
		toSend=langStrings[111];
	    }
	    diconfigure=new JDialog(this,langStrings[112],true);
	    diconfigure.setBounds(screenX/2-120,screenY/2-80,240,160);
	    diconfigure.setResizable(false);
	    diconfigure.getContentPane().setLayout(new GridBagLayout());
	    diconfigure.getContentPane().setBackground(blu_chiaro);
	    diconfigure.getContentPane().setForeground(Color.black);
	    GridBagConstraints gbc=new GridBagConstraints();
	    gbc.gridx=0;
	    gbc.gridy=0;
	    gbc.gridwidth=1;
	    gbc.gridheight=1;
	    gbc.fill=GridBagConstraints.BOTH;
	    gbc.anchor=GridBagConstraints.CENTER;
	    gbc.weightx=1.0;
	    gbc.weighty=1.0;
	    JLabel tmpLabel=new JLabel(toSend,JLabel.CENTER);
	    tmpLabel.setFont(appFont);
	    tmpLabel.setBackground(blu_chiaro);
	    tmpLabel.setForeground(Color.black);
	    diconfigure.getContentPane().add(tmpLabel,gbc);

	    gbc.gridy++;
	    Panel pn=new Panel();
	    pn.setBackground(blu_chiaro);
	    pn.setForeground(Color.white);
	    pn.add(dicb_disabled);
	    pn.add(dicb_enabled);
	    // dienable and dicmds use ditype-1: slot 0 for open, 1 for close.
	    if (dienable[ditype-1]==1) 
		dicb_enabled.setSelected(true);
	    else
		dicb_disabled.setSelected(true);
	    dicb_enabled.setBackground(blu_chiaro);
	    dicb_enabled.setForeground(Color.black);
	    dicb_enabled.setFont(appFont);
	    dicb_disabled.setBackground(blu_chiaro);
	    dicb_disabled.setForeground(Color.black);
	    dicb_disabled.setFont(appFont);
	    diconfigure.getContentPane().add(pn,gbc);

	    gbc.gridy++;
	    JButton tmpButt=new JButton(langStrings[107]);
	    tmpButt.setBackground(blu_chiaro);
	    tmpButt.setForeground(Color.black);
	    tmpButt.setFont(appFont);
	    tmpButt.setActionCommand("di-cont");
	    tmpButt.addActionListener(this);
	    diconfigure.getContentPane().add(tmpButt,gbc);

	    if (diconfigure!=null)
		diconfigure.setVisible(true);
	}
	if (e.getActionCommand() == "di-cont") {
	    if (diconfigure!=null) 
		diconfigure.setVisible(false);
	    // Enabling opens the device list. With no commands stored yet, all devices are listed;
	    // otherwise the list edits the stored ones.
	    if (dicbgroup.getSelection().getActionCommand()=="Enabled") {
		dienable[ditype-1]=1;
		globalDeviceType.setSelectedIndex(1);
		if (dicmds[ditype-1].commandNR==0)
		    showingAllDevList=true;
		else
		    showingAllDevList=false;
		globalWindow.setVisible(true);
		// A synthetic item event refreshes the list as if the type had been chosen by hand.
		itemStateChanged(new ItemEvent(globalDeviceType,ItemEvent.ITEM_STATE_CHANGED,globalDeviceType,0));
	    } else {
		dienable[ditype-1]=0;
		// Disabling sets ditype back to 0, so the next PlaceCom acts as a normal button.
		ditype=0;
	    }
	}
	if (e.getActionCommand() == "PC2OK") {
	    warnPlaceCom.setVisible(false);
	    drawing_cmd=1;
	    setCursor(handCur);
	    return;
	}
	if (e.getActionCommand() == "PC2EX") {
	    warnPlaceCom.setVisible(false);
	    return;
	}
	if (e.getActionCommand() == "PlaceCom") {
	    // Editing an existing button writes straight into it and repaints. Placing a new one goes
	    // through the branch below.
	    if (changing_cmd==true && ditype==0) {
		((DispCmd)dispcmd.elementAt(drawing_cmd_which)).has_text=cmdPutnameCB.isSelected();
		((DispCmd)dispcmd.elementAt(drawing_cmd_which)).bgColor=decodeColorExt(cmdBgColor.getSelectedIndex());
		((DispCmd)dispcmd.elementAt(drawing_cmd_which)).textColor=decodeColorExt(cmdTextColor.getSelectedIndex());
		((DispCmd)dispcmd.elementAt(drawing_cmd_which)).myname=cmdName.getText();
		((DispCmd)dispcmd.elementAt(drawing_cmd_which)).fontSize=cmdFsize.getSelectedIndex()*2+8;
		((DispCmd)dispcmd.elementAt(drawing_cmd_which)).code=cmdCodeVal.getText();
		((DispCmd)dispcmd.elementAt(drawing_cmd_which)).usecode=cmdCode.isSelected();
		// The LCD option exists only on model 500.
		if (xweb_model==500)
		    if (cmdLCD.isSelected()) {
			((DispCmd)dispcmd.elementAt(drawing_cmd_which)).show_lcd=1;
		    } else {
			((DispCmd)dispcmd.elementAt(drawing_cmd_which)).show_lcd=0;
		    }
		int temp[]=new int[250];
		int i=0;
		int j=0;
		for (int a=0;a<total_cmd;a++) {
		    if (cmdCB[a].isSelected()) {
			temp[i]=cboxes_id[a];
			i++;
		    }
		}
		j=i;
		// One checked command is stored in cCmd, so it is sent directly. Any other count stores -1
		// and relies on commandList. commandNR is always the count, including 0.
		if (j==1) {
		    ((DispCmd)dispcmd.elementAt(drawing_cmd_which)).commandNR=j;
		    ((DispCmd)dispcmd.elementAt(drawing_cmd_which)).commandList=temp;
		    ((DispCmd)dispcmd.elementAt(drawing_cmd_which)).cCmd=temp[0];
		} else {
		    ((DispCmd)dispcmd.elementAt(drawing_cmd_which)).commandNR=j;
		    ((DispCmd)dispcmd.elementAt(drawing_cmd_which)).commandList=temp;
		    ((DispCmd)dispcmd.elementAt(drawing_cmd_which)).cCmd=-1;
		}
		// The size choice picks a column of the size table for the current resolution row. An
		// index outside 0..4, such as the custom entry 5 set when editing, leaves wd and hd as
		// they were.
		switch (cmdDimension2.getSelectedIndex()) {
		case 0:
		    ((DispCmd)dispcmd.elementAt(drawing_cmd_which)).wd=button_dims_x[currentres][0];
		    ((DispCmd)dispcmd.elementAt(drawing_cmd_which)).hd=button_dims_y[currentres][0];
		    break;
		case 1:
		    ((DispCmd)dispcmd.elementAt(drawing_cmd_which)).wd=button_dims_x[currentres][1];
		    ((DispCmd)dispcmd.elementAt(drawing_cmd_which)).hd=button_dims_y[currentres][1];
		    break;
		case 2:
		    ((DispCmd)dispcmd.elementAt(drawing_cmd_which)).wd=button_dims_x[currentres][2];
		    ((DispCmd)dispcmd.elementAt(drawing_cmd_which)).hd=button_dims_y[currentres][2];
		    break;
		case 3:
		    ((DispCmd)dispcmd.elementAt(drawing_cmd_which)).wd=button_dims_x[currentres][3];
		    ((DispCmd)dispcmd.elementAt(drawing_cmd_which)).hd=button_dims_y[currentres][3];
		    break;
		case 4:
		    ((DispCmd)dispcmd.elementAt(drawing_cmd_which)).wd=button_dims_x[currentres][4];
		    ((DispCmd)dispcmd.elementAt(drawing_cmd_which)).hd=button_dims_y[currentres][4];
		    break;
		}
		// Forces the text layout to be measured again on the next paint.
		doFontMetrics=true;
		repaint();

		return;
	    } else {
		int i=0;
		for (int a=0;a<total_cmd;a++) {
		    if (cmdCB[a].isSelected()) {
			i++;
		    }
		}
		// A new button with exactly one command goes straight to placing. Any other count first
		// shows a warning, whose PC2OK button starts placing.
		if (ditype==0) {
		    if (i==1) {
			drawing_cmd=1;
			setCursor(handCur);
		    } else {
			warnPlaceComCreate(cmdWindow);
			warnPlaceCom.setVisible(true);
		    }
		} else { 
		    // Open/close configuration builds a command object that is never drawn. Its position
		    // and size are all 0, and it is kept in dicmds[ditype-1].
		    int oldcDev=currDev;
		    int xd=0;
		    int yd=0;
		    int xd_end=0;
		    int yd_end=0;
		    short globalUids[]=new short[250];
		    short globalNR=0;
		    int commandList[]=new int[250];
		    int commandNR=0;
		    int cCmd=-1;

		    for (int a=0;a<total_cmd;a++) {
			if (cmdCB[a].isSelected()) {
			    commandList[commandNR]=cboxes_id[a];
			    commandNR++;
			}
		    }
		
		    if (commandNR>0) {
			if (commandNR==1)
			    cCmd=commandList[0];
			else
			    cCmd=-1;

			if (adding_global==1) {
			    for (int a=0;a<globalNumber;a++)
				if (globalChecked[a].isSelected()) {
				    globalUids[globalNR]=(short)globalIndexes[a];
				    globalNR++;
				}
			    // currDev is -1 while the object is built, so a multi-device command gets cDev -1.
			    // The old value is restored in both branches below.
			    currDev=-1;
			}

			dicmds[ditype-1]=new DispCmd(xd_end,yd_end,(int)(xd-xd_end),(int)(yd-yd_end),currDev,cCmd,decodeColorExt(cmdBgColor.getSelectedIndex()),cmdPutnameCB.isSelected(),decodeColorExt(cmdTextColor.getSelectedIndex()),globalNR,globalUids,cmdName.getText(),cmdFsize.getSelectedIndex()*2+8,(cmdCodeVal.getText()),cmdCode.isSelected(),commandNR,(int[])(commandList),0);
			cmd_x=cmd_y=0;
			cmd_x_end=cmd_y_end=0;
			drawing_cmd=0;
			repaint();

			currDev=oldcDev;
		    } else {
			cmd_x=cmd_y=0;
			cmd_x_end=cmd_y_end=0;
			drawing_cmd=0;
			repaint();

			currDev=oldcDev;
		    }
		    // All add-command state is reset whether or not any command was chosen, so the next
		    // PlaceCom starts as a normal add.
		    ditype=0;
		    fastCommandSend=false;
		    changing_cmd=false;
		    adding_global=0;
		    showingAllDevList=true;
		    globalChooser.setVisible(false);
		    globalWindow.setVisible(false);
		    if (cmdWindow != null) {
			cmdWindow.setVisible(false);
		    }
		}
	    }
	    return;
	}
	if (e.getActionCommand() == "ldelete") {
	    confirmJDialog1.setVisible(true);
	}
	if (e.getActionCommand() == "ldeletecanc") {
	    confirmJDialog1.setVisible(false);
	}
	if (e.getActionCommand() == "ldeleteok") {
	    confirmJDialog1.setVisible(false);
	    // The main layer is never deleted; a notice is shown instead.
	    if (mainLayer!=myIndex) {
		pianiList.remove(pianos_ncb[myIndex]);
		// Up to 10 layers fit a fixed 10-row grid. Beyond that the grid gets one row per checkbox.
		if (pianiList.getComponentCount()>10)
		    pianiList.setLayout(new GridLayout(pianiList.getComponentCount(),1));
		else
		    pianiList.setLayout(gr_lo_10_1);
		pianos_ncb[myIndex]=null;

		// Walks all 512 slots. elementAt past the end of the Vector throws, and the catch ignores
		// it.
		for (int a=0;a<512;a++) {
		    try {
			if (((Piano)pianos.elementAt(a))!=null)
			    ((Piano)pianos.elementAt(a)).removeWinJMenu(myIndex);
		    } catch (Exception n) { };
		}

		((Piano)pianos.elementAt(myIndex)).setVisible(false);
		// The slot is set to null rather than removed, so other layers keep their indexes for "JW"
		// commands and myIndex.
		pianos.setElementAt(null,myIndex);
	    } else {
		if (delete_main!=null) {
		    delete_main.setVisible(false);
		}
		delete_main=new JDialog(mF,langStrings[113],true);
		delete_main.getContentPane().setBackground(blu_chiaro);
		delete_main.getContentPane().setForeground(Color.black);
		delete_main.setBounds(screenX/2-150,screenY/2-45,300,90);
		delete_main.getContentPane().setLayout(gr_lo_0_1);
		delete_main.getContentPane().add(new JLabel(langStrings[114],JLabel.CENTER));
		Panel pp=new Panel();
		JButton butt=new JButton(langStrings[33]);
		butt.setActionCommand("ok_delete_main");
		butt.addActionListener(this);
		pp.add(butt);
		delete_main.getContentPane().add(pp);
		delete_main.setVisible(true);
	    }
	    
	}
	if (e.getActionCommand() == "ok_delete_main") {
	    if (delete_main!=null)
		delete_main.setVisible(false);
	    delete_main=null;
	}
	if (e.getActionCommand() == "exitall") {
	    exitJDialog.setVisible(true);
	}
	if (e.getActionCommand() == "startRT") {
	    // Stops a second set of polling threads from starting.
	    if (runRT==true) {
		System.err.println("Already in RT!\n");
		return;
	    }
	    runRT=true;
	    for (int a=0;a<512;a++) {
		try {
		    if (((Piano)pianos.elementAt(a))!=null)
			((Piano)pianos.elementAt(a)).setRT(true);
		} catch (Exception n) { };
	    }
	    // In global mode the layers are flagged but no polling threads start.
	    if (!isGlobal) {
		// Each loop runs until runRT goes false. The catch keeps one failed round from ending the
		// loop.
		new Thread() {
		    public void run() {
			while (runRT==true) {
			    try {
				if (fastCommandSend==true && cmdWindowSend.isVisible())
				    cmdWindowSend.setVisible(false);
				sendCommands();
			    } catch (Exception n) { 
				System.err.println("Riccio OUT 2");
			    }
			}
		    }
		}.start();
		new Thread() {
		    public void run() {
			while (runRT==true) {
			    try {
				readCommands();
			    } catch (Exception n) { 
				System.err.println("Cicciobello: "+n);
			    }
			}
			
		    }
		}.start();
		new Thread() {
		    public void run() {
			while (runRT==true) {
			    try {
				   if (nomerettadev) getMeThere();
				   ReadMe(true);
			    } catch (Exception n) { 
				System.err.println("ReadMe EXCEPTION 2\n");
			    }
			}
			
		    }
		}.start();
	    }
	}
	if (e.getActionCommand() == "stopRT") {
	    // Clearing runRT ends the polling loops after their current round.
	    runRT = false;
	    for (int a=0;a<512;a++) {
		try {
		    if (((Piano)pianos.elementAt(a))!=null)
			((Piano)pianos.elementAt(a)).setRT(false);
		} catch (Exception n) { };
	    }
	    if (cmdWindowSend!=null) {
		cmdWindowSend.setVisible(false);
	    }
	}
	if (e.getActionCommand() == "okgrid") {
	    gridColor=decodeColorExt(gridColorCh.getSelectedIndex());
	    gridWindow.setVisible(false);
	}
	if (e.getActionCommand() == "loadall") {
	    ratio=1;
	    sendok=1;
	    saving_all=1;
	    
	    // All layers are hidden and dropped before RestoreAll rebuilds them in the background. A
	    // white full-screen frame covers the screen meanwhile.
	    for (int a=0;a<=512;a++) {
		try {
		    if (((Piano)pianos.elementAt(a))!=null) {
			((Piano)pianos.elementAt(a)).setVisible(false);
			pianos.setElementAt(null,a);
		    }
		} catch (Exception n) { };
	    }
	    pianos_number=0;

	    tempBack=new JFrame(langStrings[115]);
	    tempBack.getContentPane().setBackground(Color.white);
	    tempBack.setBounds(0,0,screenSize.width,screenSize.height);
	    tempBack.setVisible(true);
	    
	    imgwaitWindow=new JFrame(langStrings[116]);
	    imgwaitWindow.getContentPane().setBackground(blu_chiaro);
	    imgwaitWindow.getContentPane().setForeground(Color.black);
	    imgwaitWindow.setBounds(screenX/2-115,screenY/2-70,230,163);
	    imgwaitWindow.getContentPane().setLayout(gr_lo_0_1);
	    imgwaitWindow.getContentPane().add(new JLabel(langStrings[117],JLabel.CENTER));
	    imgwaitWindow.getContentPane().add(imgwaitStatus);
	    Panel temp=new Panel();
	    JButton butt=new JButton(langStrings[36]);
	    butt.addActionListener(this);
	    butt.setActionCommand("canc_imgup");
	    temp.add(butt);
	    imgwaitWindow.getContentPane().add(temp);
	    imgwaitWindow.addWindowListener(this);
	    imgwaitWindow.setVisible(true);

	    loaderrWindow=new JDialog(imgwaitWindow,langStrings[118],true);
	    loaderrWindow.getContentPane().setBackground(Color.white);
	    loaderrWindow.getContentPane().setForeground(Color.black);
	    loaderrWindow.setBounds(screenX/2-210,screenY/2-65,420,130);
	    loaderrWindow.getContentPane().setLayout(gr_lo_0_1);
	    loaderrWindow.getContentPane().add(new JLabel(langStrings[119],JLabel.CENTER));
	    loaderrWindow.getContentPane().add(loaderrJLabel);
	    Panel temp2=new Panel();
	    loaderrJButton=new JButton(langStrings[33]);
	    loaderrJButton.setActionCommand("okloaderr");
	    loaderrJButton.addActionListener(Myself);
	    temp2.add(loaderrJButton);
	    loaderrWindow.getContentPane().add(temp2);

	    new Thread() {
		public void run() {
		    try {
			RestoreAll(-1,true,false);

			tempBack.setVisible(false);
			tempBack.dispose();
			tempBack=null;
			imgwaitWindow.setVisible(false);
			imgwaitWindow.dispose();
			imgwaitWindow=null;
			saving_all=0;

		    } catch (Exception n) {
			System.err.println("Errore CaricaTT: \n\t"+n);
			imgwaitWindow.setVisible(false);
			loaderrJButton.disable();
			loaderrWindow.setVisible(true);
		    }
		}
	    }.start();
	}
	if (e.getActionCommand() == "SAVE-YES")
	    confirmJDialogSave.setVisible(true);
	if (e.getActionCommand() == "SAVE-NO")
	    confirmJDialogSave.setVisible(false);
	if (e.getActionCommand() == "PROP-NO" || e.getActionCommand() == "PROP-YES") {
	    propJDialog.setVisible(false);
	    drawing_image=0;

	    int temp_x;
	    int temp_x_end;
	    int temp_y;
	    int temp_y_end;
	    // Normalises the dragged box so that start <= end on each axis whatever the drag
	    // direction. A drag from (200,50) to (100,150) becomes x 100..200, y 50..150.
	    if (image_x<image_x_end) {
		temp_x=image_x;
		temp_x_end=image_x_end;
	    } else {
		temp_x_end=image_x;
		temp_x=image_x_end;
	    }
	    if (image_y<image_y_end) {
		temp_y=image_y;
		temp_y_end=image_y_end;
	    } else {
		temp_y_end=image_y;
		temp_y=image_y_end;
	    }
	    if (changing_moved==true) {
		((DispImage)dispimage.elementAt(drawing_image_which)).xd=temp_x;
		((DispImage)dispimage.elementAt(drawing_image_which)).yd=temp_y;
		((DispImage)dispimage.elementAt(drawing_image_which)).wd=(temp_x_end-temp_x);
		// PROP-NO keeps the dragged height and recomputes proportion as width/height. PROP-YES
		// keeps the stored proportion and derives height from it: width 200 with proportion 2.0
		// gives height 100.
		if (e.getActionCommand()=="PROP-NO") {
		    ((DispImage)dispimage.elementAt(drawing_image_which)).hd=(temp_y_end-temp_y);
		    ((DispImage)dispimage.elementAt(drawing_image_which)).proportion=((float)((DispImage)dispimage.elementAt(drawing_image_which)).wd)/((DispImage)dispimage.elementAt(drawing_image_which)).hd;

		}
		else {
		    ((DispImage)dispimage.elementAt(drawing_image_which)).hd=(int)(((DispImage)dispimage.elementAt(drawing_image_which)).wd/(((DispImage)dispimage.elementAt(drawing_image_which)).proportion));

		}
	    }
	    repaint();
	    image_x=image_y=image_x_end=image_y_end=0;
	    // After resizing, the image goes back to drag mode with onWhat 7, the same state MOVEMI
	    // sets for images.
	    dragging_image=1;
	    firstdragging=true;
	    onWhat=7;
	    firstDTdrag=true;
	}
	if (e.getActionCommand() == "saveall") {
	    confirmJDialogSave.setVisible(false);
	    saving_all=1;
	    waitWindow.setVisible(true);
	    new Thread() {
		public void run() {
		    if (pianos_number == 1) 
			saveAll(-1,0,1);
		    else
			saveAll(-1,0,0);
		    
		    waitWindow.setVisible(false);
		    saving_all=0;
		}
	    }.start();
	}
	if (e.getActionCommand() == "adds") {
	    sensaWindow.setVisible(true);
	}

	if (e.getActionCommand() == "insglobal") {
	    showingAllDevList=true;
	    globalDeviceType.setSelectedIndex(0);
	    globalWindow.setVisible(true);
	}
	if (e.getActionCommand() == "global_close") {
	    showingAllDevList=true;
	    if (globalChooser!=null) {
		globalChooser.setVisible(false);
	    }
	    if (globalWindow!=null) {
		globalWindow.setVisible(false);
	    }
	    if (cmdWindow!=null) {
		cmdWindow.setVisible(false);
	    }
	}
	if (e.getActionCommand() == "choo_close") {
	    if (globalChooser!=null) {
		globalChooser.setVisible(false);
	    }
	}

	if (e.getActionCommand() == "gl_sall") {
	    for (int a=0;a<globalNumber;a++)
		globalChecked[a].setSelected(true);
	}
	if (e.getActionCommand() == "gl_dall") {
	    for (int a=0;a<globalNumber;a++)
		globalChecked[a].setSelected(false);
	}

	if (e.getActionCommand() == "global_place") {
	    // With showingAllDevList false, an existing command's device list is being edited. The
	    // checked device indexes replace its globalUids and globalNR. A normal button stops here;
	    // open/close goes on to rebuild its command choice.
	    if (showingAllDevList==false) {
		int cont=0;
		for (int a=0;a<globalNumber;a++)
		    if (globalChecked[a].isSelected()) {
			if (ditype==0)
			    ((DispCmd)dispcmd.elementAt(drawing_cmd_which)).globalUids[cont]=(short)(globalIndexes[a]);
			else 
			    dicmds[ditype-1].globalUids[cont]=(short)(globalIndexes[a]);
			cont++;
		    }
		if (ditype==0)
		    ((DispCmd)dispcmd.elementAt(drawing_cmd_which)).globalNR=(short)(cont);
		else 
		    dicmds[ditype-1].globalNR=(short)(cont);
		if (ditype==0)
		    return;
	    }

	    total_cmd=0;
	    adding_global=1;
	    if (cmdWindow!=null) 
		cmdWindow.setVisible(false);
	    cmdWindow=new JDialog(this,langStrings[135],false);
	    cmdWindow.setResizable(false);
	    cmdWindow.getContentPane().setBackground(blu_scuro);
	    
	    // offer only the commands that every selected device has, each once
	    for (int a=0;a<globalNumber;a++) {
		if (globalChecked[a].isSelected()) {
		    for (int b=0;b<devData[globalIndexes[a]].cmds_nr;b++) {
			boolean temp=false;		
			for (int c=0;c<total_cmd;c++) {
			    if (cboxes_id[c]==allCommands[devData[globalIndexes[a]].commands[b]].id)
				temp=true;
			}
			if (temp==false) {
			    boolean temp2=true;
			    boolean temp3=false;
			    for (int c=0;c<globalNumber;c++)
				if (globalChecked[c].isSelected()) {
				    temp3=false;
				    for (int d=0;d<devData[globalIndexes[c]].cmds_nr;d++) 
					if (allCommands[devData[globalIndexes[c]].commands[d]].id==allCommands[devData[globalIndexes[a]].commands[b]].id)
					    temp3=true;
				    if (temp3==false) 
					temp2=false;
				}
			    if (temp2==true) {
				temp=false;
				// In open/close mode, commands already in the stored open or close command start
				// out checked.
				if (ditype!=0) {
				    if (dicmds[ditype-1].cCmd!=-1) {
					if (dicmds[ditype-1].cCmd==allCommands[devData[globalIndexes[a]].commands[b]].id)
					    temp=true;
				    } else {
					for (int c=0;c<dicmds[ditype-1].commandNR;c++)
					    if (dicmds[ditype-1].commandList[c]==allCommands[devData[globalIndexes[a]].commands[b]].id)
						temp=true;
				    }
				}
				cmdCB[total_cmd]=new JCheckBox(allCommands[devData[globalIndexes[a]].commands[b]].desc,temp);
				cmdCB[total_cmd].setBackground(blu_scuro);
				cmdCB[total_cmd].addItemListener(this);
				cboxes_id[total_cmd]=devData[globalIndexes[a]].commands[b];
				cmdWindow.getContentPane().add(cmdCB[total_cmd]);
				total_cmd++;
			    }
			}
		    }
		}
	    }
	    int tot_pixels=0;

	    Panel cmdPanel1=new Panel();
	    Panel cmdPanel2=new Panel();

	    if (ditype==0) {
		cmdPanel1.setLayout(fl_lo_left_0_0);
		cmdPutnameCB.setBackground(blu_scuro);
		cmdPanel1.add(cmdPutnameCB);
		cmdName.setText("");
		cmdPanel1.add(cmdName);
		cmdWindow.getContentPane().add(cmdPanel1);
		
		Panel np=new Panel();
		np.add(new JLabel(langStrings[9]));
		np.add(cmdBgColor);
		np.add(cmdTextColor);
		np.add(cmdFsize);
		np.setLayout(new GridLayout(1,4));
		cmdWindow.getContentPane().add(np);
		
		Panel cmdPanel3=new Panel();
		cmdPanel3.add(new JLabel(langStrings[19]));
		cmdPanel3.add(cmdDimension);
		cmdPanel2.add(cmdPanel3);
		cmdPanel3.setLayout(fl_lo_left);
		Panel cmdPanel4=new Panel();

		cmdDimension.removeItemListener(this);
		cmdDimension.addItemListener(this);

		cmdCode.setBackground(blu_scuro);
		cmdPanel4.add(cmdCode);
		cmdPanel4.add(cmdCodeVal);
		cmdPanel4.setLayout(fl_lo_left);
		cmdPanel2.add(cmdPanel4);
		cmdPanel2.setLayout(gr_lo_1_2);
		cmdWindow.getContentPane().add(cmdPanel2);

		if (xweb_model==500) {
		    Panel temp2=new Panel();
		    temp2.add(cmdLCD);
		    cmdWindow.getContentPane().add(temp2);
		    tot_pixels+=20;
		}
	    } else
		tot_pixels=-35;

	    Panel cmdPanel5=new Panel();
	    JButton tempButton=new JButton(langStrings[136]);
	    if (ditype!=0)
		tempButton=new JButton(langStrings[137]);

	    tempButton.setActionCommand("PlaceCom");
	    tempButton.addActionListener(this);
	    cmdPanel5.add(tempButton);
	    JButton tempButton2=new JButton(langStrings[20]);
	    tempButton2.setActionCommand("ExitBut");
	    tempButton2.addActionListener(this);
	    cmdPanel5.add(tempButton2);
	    cmdPanel5.setLayout(gr_lo_1_2);

	    cmdWindow.getContentPane().add(cmdPanel5);

	    cmdWindow.getContentPane().setLayout(gr_lo_0_1);
	    // Height is tot_pixels + 32 per row, with 4 fixed rows. With 3 commands that is 224 for a
	    // normal button, 189 for open/close, and 244 on model 500.
	    cmdWindow.setBounds(screenX/2-155,screenY/2-(tot_pixels+(32*(total_cmd+4)))/2,310,tot_pixels+(32*(total_cmd+4)));
	    cmdWindow.setVisible(true);
	    return;
	}

	if (e.getActionCommand() == "insimage") {
	    inserting_small_image=true;
	    imgloader.setVisible(true);
	}
	if (e.getActionCommand() == "insrect") {
	    rectWindow.setVisible(true);
	}
	if (e.getActionCommand() == "caddrect") {
	    rectWindow.setVisible(false);
	    drawing_srect=0;
	    changing_srect=false;
	}
	if (e.getActionCommand() == "caddsens") {
	    sensaWindow.setVisible(false);
	    modify_sens=0;
	}
	if (e.getActionCommand() == "loadimg") {
	    flist.setMultipleMode(false);
	    imgloader.setVisible(true);
	}
	if (e.getActionCommand() == "deleteimg") {
	    flist.setMultipleMode(true);
	    deleting_image=1;
	    imgloader.setVisible(true);
	}
	if (e.getActionCommand() == "dnloadimg") {
	    flist.setMultipleMode(false);
	    dnload_image=1;
	    imgloader.setVisible(true);
	}
	if (e.getActionCommand() == "okaddrect") {
	    rectWindow.setVisible(false);
	    if (changing_srect==true) {
		((SimpleRect)simplerect.elementAt(drawing_srect_which)).bgColor=decodeColorExt(rectBgColor.getSelectedIndex());
		((SimpleRect)simplerect.elementAt(drawing_srect_which)).hasShadow=rectShadow.isSelected();
		changing_srect=false;
		repaint();
	    } else {
		drawing_srect=1;
		setCursor(handCur);
	    }
	}
	if (e.getActionCommand() == "ExitBut") {
	    ditype=0;
	    fastCommandSend=false;
	    changing_cmd=false;
	    adding_global=0;
	    if (cmdWindow != null) 
		cmdWindow.setVisible(false);
	}
	
	
	if (e.getActionCommand()=="procpl") {
	    if (modify_sens==1) {
		modify_sens=0;
		if (pianiGroup.getSelection()!=null) {
		    for (int a=0;a<512;a++) {
			try {
			    if (((Piano)pianos.elementAt(a))!=null)
				if ((((Piano)pianos.elementAt(a)).pianoName.equals(pianiGroup.getSelection().getActionCommand()))) {
				    ((SensibleArea)((Piano)pianos.elementAt(sens_piano)).senses.elementAt(modify_sens_which)).pIdx=a;
				}
			} catch (Exception n) { };
		    }
		}
	    }
	    pianiDone=1;
	    pianiListWin.setVisible(false);
	}
	if (e.getActionCommand()=="cancpl") {
	    pianiListWin.setVisible(false);
	}
	if (e.getActionCommand() == "okaddsens") {
	    sensaWindow.setVisible(false);
	    if (modify_sens==1) {  
		if ((SensibleArea)(senses.elementAt(modify_sens_which))!=null) {
		    ((SensibleArea)(senses.elementAt(modify_sens_which))).color=decodeColor(sensaColor.getSelectedIndex());
		    repaint();
		    pianiDone=0;
		    pianiListWin.setVisible(true);		    
		}
		
	    } else {
		adding_sens=1;
		setCursor(handCur);
	    }
	}
	// "JW" plus a layer index switches layers. A non-main current layer is hidden and its drawing
	// buffer is dropped before the target is shown.
	if (e.getActionCommand().substring(0,2).equals("JW")) {
	    if (myIndex!=mainLayer) {
		try {
		    ((Piano)pianos.elementAt(myIndex)).setVisible(false);
		    ((Piano)pianos.elementAt(myIndex)).gg=null;
		    ((Piano)pianos.elementAt(myIndex)).buffer=null;
		} catch (Exception n) { };
	    }
	    // The number after "JW" is the layer's slot in pianos.
	    int id=Integer.parseInt(e.getActionCommand().substring(2));
	    ((Piano)pianos.elementAt(id)).setVisible(true);
	    ((Piano)pianos.elementAt(id)).toFront();
	}
	if (e.getActionCommand()=="canc_limg") {
	    choosenImg=0;
	    deleting_image=0;
	    dnload_image=0;
	    inserting_small_image=false;
	    flist.setMultipleMode(false);
	    imgloader.setVisible(false);
	}
	if (e.getActionCommand()=="CONF-YES") {
	    confirmJDialog.setVisible(false);
	    if (deleting_image==1) {
		deleting_image=0;
		
		String temp[];
		temp=flist.getSelectedItems();
		String address=new String("");
		int tot=temp.length;
		// Each selected file gets its own POST, and a failure is logged before going on to the
		// next file. Model 500 sends "ACTION=4" before the file name.
		for (int a=0;a<tot;a++)
		    try {
			if (xweb_model==3000)
			    address=new String("http://"+getCodeBase().getHost()+"/cgi-bin/lo_del_image.cgi");
			else if (xweb_model==500)
			    address=new String("http://"+getCodeBase().getHost()+"/cgi-bin/lo_utils.cgi");
			URL url_dele = new URL(address);
			URLConnection con_dele = url_dele.openConnection();
			String file=temp[a];
			con_dele.setDoOutput(true);
			PrintWriter output_dele = new PrintWriter(con_dele.getOutputStream());
			if (xweb_model==500)
			    output_dele.println("ACTION=4");
			output_dele.println(file);
			output_dele.close();
			// The response is not read. Opening the input stream is what completes the request.
			new BufferedReader(new InputStreamReader(con_dele.getInputStream())).close();
			// The name is taken out of every layer's list and the main list only after its request
			// finished without an exception.
			for (int b=0;b<512;b++)
			    try {
				if (((Piano)pianos.elementAt(b))!=null)
				    ((Piano)pianos.elementAt(b)).flist.remove(file);
			    } catch (Exception n) { };
			flistMain.remove(file);
		    } catch (Exception E) {
			System.err.println("Error deleting: "+E);
		    }
		flist.setMultipleMode(false);
	    }
	}
	if (e.getActionCommand()=="clSet") {
	    setJDialog.setVisible(false);
	}
	if (e.getActionCommand()=="CONF-NO") {
	    confirmJDialog.setVisible(false);
	}
	if (e.getActionCommand()=="ok_limg") {
	    choosenImg=1;
	    imgloader.setVisible(false);
	    if (inserting_small_image) {
		int b=0;
		int a=0;
		for (a=0;a<dispimage_nr;a++)
		    if ((DispImage)dispimage.elementAt(a)==null)
			b=1;
		if (b!=0) {
		    a--;
		} else {
		    a=dispimage_nr; dispimage_nr++;
		}
		drawing_image_which=a;
		waitWindow.setVisible(true);
		new Thread() {
		    public void run() {
			int a;
			getMeThere();

			// All other image trackers are cleared, so only the new image is waited on. waitForAll
			// blocks this background thread, not the event thread, while the wait window is up.
			for (a=0;a<dispimage_nr;a++)
			    if ((DispImage)dispimage.elementAt(a)!=null)
				((DispImage)dispimage.elementAt(a)).tracker=null;

			try {
			    ((DispImage)dispimage.elementAt(drawing_image_which)).image=theNewImage;
			    ((DispImage)dispimage.elementAt(drawing_image_which)).imageName=flist.getSelectedItem();
			    ((DispImage)dispimage.elementAt(drawing_image_which)).tracker=new MediaTracker(me);
			    ((DispImage)dispimage.elementAt(drawing_image_which)).tracker.addImage(theNewImage,0);
			    ((DispImage)dispimage.elementAt(drawing_image_which)).tracker.waitForAll();
			} catch(Exception WW) { System.err.println("Piano.length: "+dispimage.elementAt(a)); };
			waitWindow.setVisible(false);
			waitWindow.invalidate();
			waitWindow.repaint();
			repaint();

		    }
		}.start();
		return;
	    } else { 
		if (newJDialog.isVisible()) { 
		    New_colore.setEnabled(false);
		}
		else { 
		    if (deleting_image==1) {
			confirmJDialog.setVisible(true);
		    } else {
			if (dnload_image==1) {
			    new Thread() {
				public void run() {
				}
			    }.start();
			} else {
			    waitWindow.setVisible(true);
			    if (tracker == null) {
				tracker = new MediaTracker(this);//add images to draw
			    }
			    new Thread() {
				public void run() {
				    getMeThere();
				    if (tracker.isErrorAny() == true) {
					flist.select(0);
				    }
				    waitWindow.setVisible(false);
				    waitWindow.invalidate();
				}
			    }.start();
			}
		    }
		}
	    }
	}
	if (e.getActionCommand() == "new_yes") {
	    newJDialog.setVisible(false);
	    if (tracker == null) 
		tracker = new MediaTracker(this);//add images to draw

	    new Thread() {
		public void run() {
		    getMeThere();
		    if (tracker.isErrorAny() == true) {
			flist.select(0);
		    }
		}
	    }.start();
	}
	if (e.getActionCommand() == "new_no") {
	    newJDialog.setVisible(false);
	}
	if (e.getActionCommand() == "c-exit") {
	    codeJDialog.setVisible(false);
	}
	if (e.getActionCommand() == "c-ok" || e.getActionCommand() == "c-ok2") {

	    if (e.getActionCommand() == "c-ok2") {
		fastCommandSend=true;
	    } else { 
		fastCommandSend=false; 
	    }
	    // The access code is checked only for normal sends on buttons with usecode set. The
	    // password must equal the stored code exactly. On a mismatch the field is cleared and the
	    // dialog stays open for another try.
	    if (fastCommandSend==false && (codeValue==null || (!(new String(codeValue.getPassword())).equals(((DispCmd)dispcmd.elementAt(drawing_cmd_which)).code))) && ((DispCmd)dispcmd.elementAt(drawing_cmd_which)).usecode==true) {
		codeValue.setText("");
		codeValue.requestFocus();
	    } else { 
		if (codeJDialog != null) {
		    codeJDialog.setVisible(false);
		}
		if (cmdWindowSend!=null) {
		    cmdWindowSend.setVisible(false);
		}
		if (errorCommands!=null) {
		    errorCommands.setVisible(false);
		}

		// Each send closes the previous code, result and error windows and builds a new result
		// window, so only one set is ever shown.
		cmdWindowSend=new JDialog(this,langStrings[138],false);

		cmdWindowJLabel=new JLabel("",JLabel.CENTER);
		cmdWindowJLabel.setFont(appFont);
		cmdWindowJLabel.setBackground(Color.white);
		cmdWindowJLabel.setForeground(Color.blue);
		cmdWindowSend.getContentPane().add(cmdWindowJLabel);
		Panel cwsNorth=new Panel();
		JButton closeCWS=new JButton(langStrings[27]);
		closeCWS.setActionCommand("closeCWS");
		closeCWS.addActionListener(this);
		cwsNorth.add(closeCWS);
		cmdWindowSend.getContentPane().add(cwsNorth);
		cmdWindowSend.setResizable(false);
		cmdWindowSend.getContentPane().setBackground(blu_scuro);
		cmdWindowSend.getContentPane().setLayout(gr_lo_0_1);
		cmdWindowSend.setBounds(screenX/2-100,screenY/2-50-40,200,80);
		int cdContatore=0; 

		stringa_500="";
		if (xweb_model==3000) {
		    // Model 3000 sends a GET query to devcmd.cgi built in pass_url. Model 500 collects its
		    // request body in stringa_500 and posts it to runtime.cgi.
		    pass_url="/cgi-bin/devcmd.cgi?";
		} else {
		    if (xweb_model==500) {
			pass_url="/cgi-bin/runtime.cgi";
		    }
		}

		int tot=1;
		int cdCMD=0;
		int cdCNT=0;
		if (fastCommandSend==false) {
		    // cCmd holds the single command id, and -1 means list mode, where
		    // commandList[0..commandNR) is sent in order. PlaceCom sets both fields this way.
		    if (((DispCmd)dispcmd.elementAt(drawing_cmd_which)).cCmd==-1) 
			tot=((DispCmd)dispcmd.elementAt(drawing_cmd_which)).commandNR;

		    for (int a=0;a<tot;a++) {
			if (((DispCmd)dispcmd.elementAt(drawing_cmd_which)).cCmd!=-1) 
			    cdCMD=((DispCmd)dispcmd.elementAt(drawing_cmd_which)).cCmd;
			else 
			    cdCMD=((DispCmd)dispcmd.elementAt(drawing_cmd_which)).commandList[a];

			// -2 marks a command id the button refers to but the command table does not know. It
			// is reported and skipped, and it takes no CMD_n number.
			if (cdCMD==-2) {
			    loaderrShow("JButton Refeers to an Unknown Command");
			} else { 
			    // CMD_n entries are joined with '&' into one query string. cdCNT only grows for
			    // commands that were actually written, so the numbering stays dense when a -2
			    // entry is skipped.
			    if (cdCNT>0 && xweb_model==3000) pass_url+="&";
			    // cDev -1 marks a global button. For model 3000 one CMD_n entry carries every
			    // device uid, joined by '|', with no separator after the last. For 3 devices that
			    // is "CMD_0=cmd|rx|dv|u1|u2|u3". Model 500 instead writes one DEV_ entry per
			    // device, and cdContatore counts them for the NDVC header.
			    if (((DispCmd)dispcmd.elementAt(drawing_cmd_which)).cDev!=-1) {
				if (xweb_model==3000)
				    pass_url+="CMD_"+cdCNT+"="+allCommands[cdCMD].cmd+"|"+allCommands[cdCMD].rx+"|"+allCommands[cdCMD].dv+"|"+(devData[((DispCmd)dispcmd.elementAt(drawing_cmd_which)).cDev].uid);
				else
				    if (xweb_model==500) {
					// Model 500 entries built from commands carry 2 in their second field.
					// Set-point entries carry 3. Each entry ends with '&', which is stripped once
					// all are collected.
					stringa_500+="DEV_"+cdContatore+"="+2+"|"+(devData[((DispCmd)dispcmd.elementAt(drawing_cmd_which)).cDev].uid)+"|"+allCommands[cdCMD].cmd+"|"+allCommands[cdCMD].id_500+"&";
					cdContatore++;
				    }
			    } else {
				if (xweb_model==3000) {
				    pass_url+="CMD_"+cdCNT+"="+allCommands[cdCMD].cmd+"|"+allCommands[cdCMD].rx+"|"+allCommands[cdCMD].dv+"|";
				} else { if (xweb_model==500) ; }
				int b=0;
				for (b=0;b<(((DispCmd)dispcmd.elementAt(drawing_cmd_which)).globalNR-1);b++)
				    if (xweb_model==3000) pass_url+=(devData[((DispCmd)dispcmd.elementAt(drawing_cmd_which)).globalUids[b]].uid)+"|";
				    else if (xweb_model==500) {
					stringa_500+="DEV_"+cdContatore+"="+2+"|"+devData[((DispCmd)dispcmd.elementAt(drawing_cmd_which)).globalUids[b]].uid+"|"+allCommands[cdCMD].cmd+"|"+allCommands[cdCMD].id_500+"&";
					cdContatore++;
				    }
				if (xweb_model==3000) 
				    pass_url+=(devData[((DispCmd)dispcmd.elementAt(drawing_cmd_which)).globalUids[b]].uid);
				else {
				    stringa_500+="DEV_"+cdContatore+"="+2+"|"+devData[((DispCmd)dispcmd.elementAt(drawing_cmd_which)).globalUids[b]].uid+"|"+allCommands[cdCMD].cmd+"|"+allCommands[cdCMD].id_500+"&";
				    cdContatore++;
				}
			    }
			    cdCNT++;
			}
		    }
		} else {

		    // With no fast-send choice selected, nothing is sent. The send window built above
		    // stays hidden.
		    if (fastCBG.getSelection()==null) return;
		    int a=0;
		    
		    for (a=0;a<total_cmd;a++) {
			// The fast-send radio is matched to a command by its checkbox label. Two commands with
			// the same description would both be sent under CMD_0.
			if (cmdCB[a]!=null && cmdCB[a].getText().equals(fastCBG.getSelection().getActionCommand())) {
			    if (xweb_model==3000)
				pass_url+="CMD_0="+(allCommands[cboxes_id[a]].cmd)+"|"+(allCommands[cboxes_id[a]].rx)+"|"+(allCommands[cboxes_id[a]].dv)+"|"+(devData[((Dispositivo)(devices.elementAt(dragging_device_which))).cDev].uid);
			    else if (xweb_model==500) {
				stringa_500+="DEV_"+cdContatore+"="+2+"|"+(devData[((Dispositivo)(devices.elementAt(dragging_device_which))).cDev].uid)+"|"+(allCommands[cboxes_id[a]].cmd)+"|"+(allCommands[cboxes_id[a]].id_500)+"&";
				cdContatore++;
			    }
			    // cmd_nome holds what the result window shows, here the command description.
			    cmd_nome=allCommands[cboxes_id[a]].desc;
			}
		    }

		    for (a=0;a<total_sp_cmd;a++) {
			if (spCB[a]!=null && spCB[a].getText().equals(fastCBG.getSelection().getActionCommand())) {
			    try  {
				// A set-point value must parse as a float. Otherwise a modal notice is shown and
				// the method returns before anything is queued or sent.
				Float.parseFloat(spCBvals[a].getText());
			    } catch (Exception x) {
				setJDialog=new JDialog(myself,langStrings[113],true);
				setJDialog.setBounds(screenSize.width/2-100,screenSize.height/2-50,200,100);
				setJDialog.getContentPane().setBackground(blu_chiaro);
				setJDialog.getContentPane().setForeground(Color.black);
				setJDialog.getContentPane().setLayout(gr_lo_2_1);
				setJDialog.getContentPane().add(new JLabel(langStrings[196],JLabel.CENTER));
				JPanel cp=new JPanel();
				JButton butt=new JButton(langStrings[33]);
				butt.setActionCommand("clSet");
				butt.addActionListener(myself);
				cp.add(butt);
				cp.setBackground(blu_chiaro);
				setJDialog.getContentPane().add(cp);
				setJDialog.setVisible(true);
				return;
			    }
			    // Model 3000 addresses set points by realuid, while commands use uid.
			    if (xweb_model==3000)
				pass_url+="SET_0="+(devData[((Dispositivo)(devices.elementAt(dragging_device_which))).cDev].sp_indexes[a])+"|"+(spCBvals[a].getText())+"|"+(devData[((Dispositivo)(devices.elementAt(dragging_device_which))).cDev].sp_rx[a])+"|"+(devData[((Dispositivo)(devices.elementAt(dragging_device_which))).cDev].sp_dv[a])+"|"+(devData[((Dispositivo)(devices.elementAt(dragging_device_which))).cDev].realuid);
			    else if (xweb_model==500) {
				stringa_500+="DEV_"+cdContatore+"="+(3)+"|"+(devData[((Dispositivo)(devices.elementAt(dragging_device_which))).cDev].uid)+"|"+(devData[((Dispositivo)(devices.elementAt(dragging_device_which))).cDev].sp_indexes[a])+"|"+(spCBvals[a].getText())+"&";
				cdContatore++;
			    }
			    cmd_nome=devData[((Dispositivo)(devices.elementAt(dragging_device_which))).cDev].sp_labels[a]+" ";
			}
		    }
		    
		}

		cmdWindowSend.setVisible(true);

		
		// sendingBool stays 1 until the second thread finishes. For model 500 that is after the
		// post; for model 3000 it is right away.
		sendingBool=1;
		new Thread() {
		    public void run() {
			// On model 500 a normal send shows no name; a fast send always shows one.
			if (!fastCommandSend) {
			    if (xweb_model==500)
				cmdWindowJLabel.setText("");
			    else
				cmdWindowJLabel.setText(cmd_nome);
			} else {
			    cmdWindowJLabel.setText(cmd_nome);
			}
			if (xweb_model==500) {
			    TcpCmd_veloce(1);
			} else
			    TcpCmd(pass_url);
		    }
		}.start();

		errorCommands=new JDialog(mF,langStrings[139]);
		errorCommands.addWindowListener(this);
		errorCommands.setResizable(false);
		errorCommands.getContentPane().setBackground(blu_scuro);
		errorCommands.getContentPane().setLayout(new GridBagLayout());
		// the 500 model expects the device count before the list, without the trailing '&'
		if (xweb_model==500) {
		    // Drops the trailing '&' of the last entry, then puts the count first. For example,
		    // "DEV_0=...&DEV_1=...&" with cdContatore 2 becomes "NDVC=2&DEV_0=...&DEV_1=...". The
		    // guard skips the strip when there are no entries.
		    if (stringa_500.length()>2)
			stringa_500=stringa_500.substring(0,stringa_500.length()-1);
		    stringa_500="NDVC="+cdContatore+"&"+stringa_500;
		}
		// This thread runs at the same time as the one above. It shows the error window only when
		// errorCmdJLabel holds some text.
		new Thread() {
		    public void run() {
			if (xweb_model==500) {
			    TcpCmdNew("/cgi-bin/"+pass_url);
			}
			sendingBool=0;
			try {
			    if (errorCmdJLabel.getText()!="") {
				errorCommands.setBounds(screenX/2-125,screenY/2-55,250,110);
				Panel okP=new Panel();
				JButton okB=new JButton(langStrings[33]);
				okB.setActionCommand("closeCWS");
				okB.addActionListener(myself);
				okP.add(okB);
				errorCommands.getContentPane().setLayout(new GridLayout(2,1));
				errorCommands.getContentPane().add(errorCmdJLabel);
				errorCommands.getContentPane().add(okP);
				errorCommands.setVisible(true);
			    }
			} catch (Exception n) { };
		    }
		}.start();
	    }
	}
	
	if (e.getActionCommand() == "newlayout") {
	    newLayout=new JDialog(this,langStrings[147],true);
	    newLayout.getContentPane().setBackground(Color.white);
	    newLayout.setBounds(screenX/2-210,screenY/2-70,420,140);
	    newLayout.setResizable(false);
	    newLayout.getContentPane().setLayout(gr_lo_0_1);
	    newLayout.getContentPane().add(new JLabel(langStrings[148],JLabel.CENTER));
	    Panel temp=new Panel();
	    JButton oknl=new JButton(langStrings[33]);
	    oknl.setActionCommand("oknl");
	    oknl.addActionListener(this);
	    temp.add(oknl);
	    JButton clnl=new JButton(langStrings[36]);
	    clnl.setActionCommand("clnl");
	    clnl.addActionListener(this);
	    temp.add(clnl);
	    newLayout.getContentPane().add(temp);
	    newLayout.setVisible(true);
	}
	if (e.getActionCommand() == "clnl") {
	    newLayout.setVisible(false);
	}
	if (e.getActionCommand() == "oknl") {
	    // After a new layout there is no current file name.
	    actual_filename=null;
	    for (int a=0;a<512;a++) {
		try {
		    if (((Piano)pianos.elementAt(a)) != null) {
			((Piano)pianos.elementAt(a)).setVisible(false);
			pianos.setElementAt(null,a);
			pianos_ncb[a]=null;
		    }
		} catch (Exception n) { };
	    }

	    // A fresh panel and button group drop the old layer checkboxes. The single new layer is
	    // slot 0 and becomes main.
	    pianiList=new Panel();
	    pianiGroup=new ButtonGroup();

	    if (newLayout!=null) { 
		newLayout.setVisible(false);
	    }
	    pianos.removeAllElements();
	    pianos_number=0;
	    // isGlobal only changes the title of the new layer.
	    pianos.insertElementAt(new Piano(),pianos_number);
	    if (!isGlobal) 
		((Piano)pianos.elementAt(pianos_number)).init(langStrings[149],Color.white,0,0,screenX,screenY,null,null,true,pianos_number);
	    else
		((Piano)pianos.elementAt(pianos_number)).init(langStrings[150],Color.white,0,0,screenX,screenY,null,null,true,pianos_number);
	    pianos_ncb[pianos_number]=new JCheckBox(langStrings[149],false);
	    pianos_ncb[pianos_number].setActionCommand("New Layer...");
	    pianiGroup.add(pianos_ncb[pianos_number]);
	    pianiList.add(pianos_ncb[pianos_number]);
	    pianiList.setLayout(gr_lo_10_1);
	    mainLayer=0;
	    pianos_number++;
	}
	if (e.getActionCommand() == "instext") {
	    ctextWindow.setVisible(true);
	}
	if (e.getActionCommand() == "cinstext") {
	    ctextWindow.setVisible(false);
	    modify_text=0;
	}
	if (e.getActionCommand() == "okinstext") {
	    ctextWindow.setVisible(false);
	    if (modify_text==1) {
		int tx=((DescText)ctexts.elementAt(modify_text_which)).xd;
		int ty=((DescText)ctexts.elementAt(modify_text_which)).yd;
		// The text is replaced by a new object at the same position, built from the dialog's
		// choices.
		ctexts.setElementAt(new DescText(ctextTF.getText(),tx,ty,(byte)(ctextAttr.getSelectedIndex()),(byte)(ctextDim.getSelectedIndex()),(byte)(ctextFont.getSelectedIndex()),(byte)(ctextCol.getSelectedIndex())),modify_text_which);
		modify_text=0;
		doFontMetrics=true;
		repaint();
		
	    } else {
		setCursor(handCur);
		adding_text=1;
	    }
	}
	if (e.getActionCommand() == "lsetmain") {
	    // Only the main layer's title gets " (Main)"; the others get their plain names back.
	    setTitle(pianoName+" (Main)");
	    for (int a=0;a<512;a++) {
		try {
		    if (((Piano)pianos.elementAt(a))!=null && a!=myIndex)
			((Piano)pianos.elementAt(a)).setTitle(((Piano)pianos.elementAt(a)).pianoName);
		} catch (Exception n) { };
	    }
	    mainLayer=myIndex;
	}
	if (e.getActionCommand()=="clcol") newLayerName.setVisible(false);
	if (e.getActionCommand()=="oklcol") {
	    myBgcolor=decodeColor(New_colore2.getSelectedIndex());
	    setBackground(myBgcolor);
	    repaint();
	    newLayerName.setVisible(false);
	}
	if (e.getActionCommand() == "lcolor") {
	    newLayerName=new JDialog(this,langStrings[151],true);
	    newLayerName.getContentPane().setBackground(Color.white);
	    newLayerName.setBounds(screenX/2-150,screenY/2-50,300,100);
	    newLayerName.setResizable(false);
	    newLayerName.getContentPane().setLayout(gr_lo_0_1);
	    New_colore.setForeground(Color.black);
	    New_colore2.addItem(langStrings[1]);
	    New_colore2.addItem(langStrings[2]);
	    New_colore2.addItem(langStrings[3]);
	    New_colore2.addItem(langStrings[4]);
	    New_colore2.addItem(langStrings[5]);
	    New_colore2.addItem(langStrings[6]);
	    New_colore2.addItem(langStrings[7]);
	    newLayerName.getContentPane().add(New_colore2);
	    Panel temp=new Panel();
	    JButton oklcol=new JButton(langStrings[33]);
	    oklcol.setActionCommand("oklcol");
	    oklcol.addActionListener(this);
	    temp.add(oklcol);
	    JButton clcol=new JButton(langStrings[36]);
	    clcol.setActionCommand("clcol");
	    clcol.addActionListener(this);
	    temp.add(clcol);
	    newLayerName.getContentPane().add(temp);
	    newLayerName.setVisible(true);
	}
	if (e.getActionCommand() == "lrimage") {
	    mybgimage=null;
	    mybgimageName=null;
	    repaint();
	}
	if (e.getActionCommand() == "lname") {
	    newLayerName=new JDialog(this,langStrings[152],true);
	    newLayerName.getContentPane().setBackground(Color.white);
	    newLayerName.setBounds(screenX/2-150,screenY/2-50,300,100);
	    newLayerName.getContentPane().setLayout(gr_lo_0_1);
	    if (newLayerText==null)
		newLayerText=new JTextField();
	    newLayerName.getContentPane().add(newLayerText);
	    Panel temp=new Panel();
	    JButton oklname=new JButton(langStrings[33]);
	    oklname.setActionCommand("oklname");
	    oklname.addActionListener(this);
	    temp.add(oklname);
	    JButton clname=new JButton(langStrings[36]);
	    clname.setActionCommand("clname");
	    clname.addActionListener(this);
	    temp.add(clname);
	    newLayerName.getContentPane().add(temp);
	    newLayerName.setVisible(true);
	}
	if (e.getActionCommand()=="clname") {
	    newLayerName.setVisible(false);
	}
	if (e.getActionCommand()=="EDITMI") {
	    // onWhat names the item under the context menu: 1 device, 2 text, 3 sensitive area, 4
	    // DispRect, 5 command button, 6 simple rect, 7 image. DELETEMI and MOVEMI use the same
	    // codes.
	    switch (onWhat) {
	    case 1:
		modify_device=1;
		modify_device_which=dragging_device_which;
		// Listeners are detached from the open dialog before it is hidden. They are added again
		// further down, so each button keeps a single listener.
		if (devData[currDev].valJDialog != null && devData[currDev].valJDialog.isVisible()) {
		    devData[currDev].butPlace.removeActionListener(this);
		    devData[currDev].butReset.removeActionListener(this);
		    devData[currDev].butFinish.removeActionListener(this);
		    devData[currDev].valJDialog.setVisible(false);
		}
		
		currDev=((Dispositivo)(devices.elementAt(modify_device_which))).cDev;
		devData[currDev].createJDialog();
		devData[currDev].resetOrig();
		
		// The dialog is refilled from the stored device. Each entry fails alone: a bad position is
		// logged and the rest still load.
		for (int r=0;r<((Dispositivo)(devices.elementAt(modify_device_which))).labels_nr;r++)
		    try {
			devData[currDev].valCB[((Integer)(((Dispositivo)(devices.elementAt(modify_device_which))).values_pos.elementAt(r))).intValue()].setSelected(true);
			devData[currDev].labels[((Integer)(((Dispositivo)(devices.elementAt(modify_device_which))).values_pos.elementAt(r))).intValue()].setText((String)(((Dispositivo)(devices.elementAt(modify_device_which))).labels.elementAt(r)));
		    } catch(Exception n) {
			System.err.println("Cannot set default input: "+n);
		    };
		
		for (int r=0;r<((Dispositivo)(devices.elementAt(modify_device_which))).inputs_nr;r++)
		    try {
			devData[currDev].inputsCB[((Integer)(((Dispositivo)(devices.elementAt(modify_device_which))).inputs_pos.elementAt(r))).intValue()].setSelected(true);
			devData[currDev].inputsBlink[((Integer)(((Dispositivo)(devices.elementAt(modify_device_which))).inputs_pos.elementAt(r))).intValue()].setSelected(((Dispositivo)(devices.elementAt(modify_device_which))).inputs_blink[r]);
			devData[currDev].inputs[((Integer)(((Dispositivo)(devices.elementAt(modify_device_which))).inputs_pos.elementAt(r))).intValue()].setText((String)(((Dispositivo)(devices.elementAt(modify_device_which))).inputs.elementAt(r)));
		    } catch(Exception n) {
			System.err.println("Cannot set default input: "+n);
		    };

		for (int a=0;a<disprect_nr;a++) {
		    try {
			if (((DispRect)(disprect.elementAt(a)))!=null)
			    if ((((DispRect)(disprect.elementAt(a))).cDev)==currDev) {
				int cBit=((DispRect)(disprect.elementAt(a))).cBit;
				devData[currDev].digioCB[cBit].setSelected(true);
				devData[currDev].digioCBTypeMot[cBit].setSelected(true);
			    }
		    } catch (Exception n) {};
		}
		for (int r=0;r<((Dispositivo)(devices.elementAt(modify_device_which))).images_nr;r++)
		    try {
			devData[currDev].digioCB[((Integer)(((Dispositivo)(devices.elementAt(modify_device_which))).images_pos.elementAt(r))).intValue()].setSelected(true);
		    } catch(Exception n) {
			System.err.println("Cannot set default output: "+n);
		    };
		if (((Dispositivo)(devices.elementAt(modify_device_which))).labeld==null) {
		    devData[currDev].devPutname.setSelected(false);
		} else {
		    devData[currDev].devPutname.setSelected(true);
		    devData[currDev].nomeDisp.setText(((Dispositivo)(devices.elementAt(modify_device_which))).labeld);
		}
		try {
		    devData[currDev].devColor.setSelectedIndex(encodeColor(((Dispositivo)(devices.elementAt(modify_device_which))).colord));
		} catch (Exception E) { };
		try {
		    devData[currDev].devFGColor.setSelectedIndex(encodeColor(((Dispositivo)(devices.elementAt(modify_device_which))).fgcolord));
		} catch (Exception E) { };
		try {
		    devData[currDev].analColor.setSelectedIndex(encodeColor(((Dispositivo)(devices.elementAt(modify_device_which))).analcolor));
		} catch (Exception E) { };
		try {
		    devData[currDev].analFGColor.setSelectedIndex(encodeColor(((Dispositivo)(devices.elementAt(modify_device_which))).analfgcolor));
		} catch (Exception E) { };
		try {
		    devData[currDev].inputColor.setSelectedIndex(encodeColorR(((Dispositivo)(devices.elementAt(modify_device_which))).inputcolor));
		} catch (Exception E) { };
		try {
		    devData[currDev].stateColor.setSelectedIndex(encodeColorR(((Dispositivo)(devices.elementAt(modify_device_which))).statecolor));
		} catch (Exception E) { };
		// Size index is (size-10)/2, clamped at 0, as the inverse of index*2+10 used when saving.
		// Size 14 gives index 2.
		int temp_index=(((Dispositivo)(devices.elementAt(modify_device_which))).fsize1-10)/2;
		if (temp_index<0)temp_index=0;
		try {
		    devData[currDev].fsize1.setSelectedIndex(temp_index); } catch (Exception E) { };
		temp_index=(((Dispositivo)(devices.elementAt(modify_device_which))).fsize2-10)/2;
		if (temp_index<0)temp_index=0;
		try {
		    devData[currDev].fsize2.setSelectedIndex(temp_index); } catch (Exception E) { };
		temp_index=(((Dispositivo)(devices.elementAt(modify_device_which))).fsize3-10)/2;
		if (temp_index<0)temp_index=0;
		try {
		    devData[currDev].fsize3.setSelectedIndex(temp_index); } catch (Exception E) { };
		devData[currDev].butPlace.addActionListener(this);
		devData[currDev].butReset.addActionListener(this);
		devData[currDev].butFinish.addActionListener(this);
		devData[currDev].valJDialog.setVisible(true);
		break;
	    case 2:
		modify_text=1;
		modify_text_which=dragging_text_which;
		ctextTF.setText(((DescText)ctexts.elementAt(dragging_text_which)).text);
		ctextFont.setSelectedIndex(((DescText)ctexts.elementAt(dragging_text_which)).idx_font);
		ctextCol.setSelectedIndex(((DescText)ctexts.elementAt(dragging_text_which)).idx_col);
		ctextDim.setSelectedIndex(((DescText)ctexts.elementAt(dragging_text_which)).idx_size);
		ctextAttr.setSelectedIndex(((DescText)ctexts.elementAt(dragging_text_which)).idx_attr);
		ctextWindow.setVisible(true);
		break;
	    case 3:
		modify_sens=1;
		modify_sens_which=dragging_sense_which;
		sens_piano=myIndex;
		sensaWindow.setVisible(true);
		break;
	    case 4:
		disprect_piano=myIndex;
		disprect_position=drawing_rect_which;
		drectColor.setSelectedIndex(encodeColorExt(((DispRect)(disprect.elementAt(disprect_position))).bgColor));
		drectColor1.setSelectedIndex(encodeColorExt(((DispRect)(disprect.elementAt(disprect_position))).fgColor));
		drectThick.setSelectedIndex(((DispRect)(disprect.elementAt(disprect_position))).thick-1);
		modify_disprect=1;
		placeStatus.setText(langStrings[153]+" "+
				    devData[((DispRect)(disprect.elementAt(disprect_position))).cDev].nomeDisp_orig+
				    " - "+
				    devData[((DispRect)(disprect.elementAt(disprect_position))).cDev].digioCB_name[((DispRect)(disprect.elementAt(disprect_position))).cBit]);
		placeWindow.setVisible(true);
		break;
	    case 5:
		changing_cmd=true;
		cmdPutnameCB.setSelected(((DispCmd)dispcmd.elementAt(drawing_cmd_which)).has_text);
		cmdBgColor.setSelectedIndex(encodeColorExt(((DispCmd)dispcmd.elementAt(drawing_cmd_which)).bgColor));
		cmdTextColor.setSelectedIndex(encodeColorExt(((DispCmd)dispcmd.elementAt(drawing_cmd_which)).textColor));
		cmdName.setText(((DispCmd)dispcmd.elementAt(drawing_cmd_which)).myname);
		cmdCodeVal.setText(((DispCmd)dispcmd.elementAt(drawing_cmd_which)).code);
		// An empty stored code is shown as "000".
		if ((((DispCmd)dispcmd.elementAt(drawing_cmd_which)).code.length())==0) cmdCodeVal.setText("000");
		cmdCode.setSelected(((DispCmd)dispcmd.elementAt(drawing_cmd_which)).usecode);
		cmdFsize.setSelectedIndex((((DispCmd)dispcmd.elementAt(drawing_cmd_which)).fontSize-8)/2);
		if (xweb_model==500) {
		    if (((DispCmd)dispcmd.elementAt(drawing_cmd_which)).show_lcd==1)
			cmdLCD.setSelected(true);
		    else 
			cmdLCD.setSelected(false);
		}

		// Finds which preset the current size matches for this resolution. 5 means none does.
		if (((DispCmd)dispcmd.elementAt(drawing_cmd_which)).wd==button_dims_x[currentres][0] &&
		    ((DispCmd)dispcmd.elementAt(drawing_cmd_which)).hd==button_dims_y[currentres][0]) 
		    cmdDimension2.setSelectedIndex(0);
		else if (((DispCmd)dispcmd.elementAt(drawing_cmd_which)).wd==button_dims_x[currentres][1] &&
			 ((DispCmd)dispcmd.elementAt(drawing_cmd_which)).hd==button_dims_y[currentres][1]) 
		    cmdDimension2.setSelectedIndex(1);
		else if (((DispCmd)dispcmd.elementAt(drawing_cmd_which)).wd==button_dims_x[currentres][2] &&
			 ((DispCmd)dispcmd.elementAt(drawing_cmd_which)).hd==button_dims_y[currentres][2]) 
		    cmdDimension2.setSelectedIndex(2);
		else if (((DispCmd)dispcmd.elementAt(drawing_cmd_which)).wd==button_dims_x[currentres][3] &&
			 ((DispCmd)dispcmd.elementAt(drawing_cmd_which)).hd==button_dims_y[currentres][3]) 
		    cmdDimension2.setSelectedIndex(3);
		else if (((DispCmd)dispcmd.elementAt(drawing_cmd_which)).wd==button_dims_x[currentres][4] &&
			 ((DispCmd)dispcmd.elementAt(drawing_cmd_which)).hd==button_dims_y[currentres][4]) 
		    cmdDimension2.setSelectedIndex(4);
		else 
		    cmdDimension2.setSelectedIndex(5);

		if (cmdWindow != null) 
		    cmdWindow.setVisible(false);
		cmdWindow=new JDialog(this,langStrings[154],true);
		cmdWindow.setResizable(false);
		cmdWindow.getContentPane().setBackground(blu_scuro);
		total_cmd=0;
		try {
		    if (((DispCmd)dispcmd.elementAt(drawing_cmd_which)).globalNR==0) {
			int b=((DispCmd)dispcmd.elementAt(drawing_cmd_which)).cDev;
			{
			    for (int a=0;a<devData[((DispCmd)dispcmd.elementAt(drawing_cmd_which)).globalUids[b]].cmds_nr;a++) {
				boolean temp=false;
				for (int c=0;c<total_cmd;c++) {
				    if (cboxes_id[c]==allCommands[devData[((DispCmd)dispcmd.elementAt(drawing_cmd_which)).globalUids[b]].commands[a]].id) {
					temp=true;
				    }
				}
				if (temp==false) {
				    boolean temp2=true;
				    for (int c=0;c<((DispCmd)dispcmd.elementAt(drawing_cmd_which)).globalNR;c++) {
					boolean temp3=false;
					for (int d=0;d<devData[((DispCmd)dispcmd.elementAt(drawing_cmd_which)).globalUids[c]].cmds_nr;d++) {
					    if (allCommands[devData[((DispCmd)dispcmd.elementAt(drawing_cmd_which)).globalUids[c]].commands[d]].id==allCommands[devData[((DispCmd)dispcmd.elementAt(drawing_cmd_which)).globalUids[b]].commands[a]].id)
						temp3=true;
					}
					if (temp3==false) 
					    temp2=false;
				    }
				    if (temp2==true) {
					temp=false;
					if (((DispCmd)dispcmd.elementAt(drawing_cmd_which)).cCmd!=-1) {
					    if (((DispCmd)dispcmd.elementAt(drawing_cmd_which)).cCmd==allCommands[devData[((DispCmd)dispcmd.elementAt(drawing_cmd_which)).globalUids[b]].commands[a]].id)
						temp=true;
					} else {
					    for (int c=0;c<((DispCmd)dispcmd.elementAt(drawing_cmd_which)).commandNR;c++)
						if (((DispCmd)dispcmd.elementAt(drawing_cmd_which)).commandList[c]==allCommands[devData[((DispCmd)dispcmd.elementAt(drawing_cmd_which)).globalUids[b]].commands[a]].id)
						    temp=true;
					}
					cmdCB[total_cmd]=new JCheckBox(allCommands[devData[((DispCmd)dispcmd.elementAt(drawing_cmd_which)).globalUids[b]].commands[a]].desc,temp);
					cmdCB[total_cmd].addItemListener(this);
					cboxes_id[total_cmd]=devData[((DispCmd)dispcmd.elementAt(drawing_cmd_which)).globalUids[b]].commands[a];
					cmdWindow.getContentPane().add(cmdCB[total_cmd]);
					total_cmd++;
				    }
				}
			    }
			}
		    } else {
			for (int b=0;b<((DispCmd)dispcmd.elementAt(drawing_cmd_which)).globalNR;b++) {
			    for (int a=0;a<devData[((DispCmd)dispcmd.elementAt(drawing_cmd_which)).globalUids[b]].cmds_nr;a++) {
				boolean temp=false;		
                                for (int c=0;c<total_cmd;c++) {
				    if (cboxes_id[c]==allCommands[devData[((DispCmd)dispcmd.elementAt(drawing_cmd_which)).globalUids[b]].commands[a]].id)
					temp=true;
                                }
                                if (temp==false) {
				    boolean temp2=true;
				    for (int c=0;c<((DispCmd)dispcmd.elementAt(drawing_cmd_which)).globalNR;c++) {
					boolean temp3=false;
					for (int d=0;d<devData[((DispCmd)dispcmd.elementAt(drawing_cmd_which)).globalUids[c]].cmds_nr;d++) {
					    if (allCommands[devData[((DispCmd)dispcmd.elementAt(drawing_cmd_which)).globalUids[c]].commands[d]].id==allCommands[devData[((DispCmd)dispcmd.elementAt(drawing_cmd_which)).globalUids[b]].commands[a]].id)
						temp3=true;
                                        }
					if (temp3==false) 
					    temp2=false;
				    }
				    if (temp2==true) {
					temp=false;
					if (((DispCmd)dispcmd.elementAt(drawing_cmd_which)).cCmd!=-1) {
					    if (((DispCmd)dispcmd.elementAt(drawing_cmd_which)).cCmd==allCommands[devData[((DispCmd)dispcmd.elementAt(drawing_cmd_which)).globalUids[b]].commands[a]].id)
						temp=true;
					} else {
					    for (int c=0;c<((DispCmd)dispcmd.elementAt(drawing_cmd_which)).commandNR;c++)
						if (((DispCmd)dispcmd.elementAt(drawing_cmd_which)).commandList[c]==allCommands[devData[((DispCmd)dispcmd.elementAt(drawing_cmd_which)).globalUids[b]].commands[a]].id)
						    temp=true;
					}
					cmdCB[total_cmd]=new JCheckBox(allCommands[devData[((DispCmd)dispcmd.elementAt(drawing_cmd_which)).globalUids[b]].commands[a]].desc,temp);
					cmdCB[total_cmd].addItemListener(this);
					cmdCB[total_cmd].setBackground(blu_scuro);
					cboxes_id[total_cmd]=devData[((DispCmd)dispcmd.elementAt(drawing_cmd_which)).globalUids[b]].commands[a];
					cmdWindow.getContentPane().add(cmdCB[total_cmd]);
					total_cmd++;
				    }
				}
			    }
			}
		    }
		} catch (Exception E) { System.err.println("CMSH: "+E); };
		int tot_pixels=0;
		Panel cmdPanel1=new Panel();
		cmdPanel1.setLayout(fl_lo_left_0_0);
		cmdPutnameCB.setBackground(blu_scuro);
		cmdPanel1.add(cmdPutnameCB);
		cmdPanel1.add(cmdName);
		cmdWindow.getContentPane().add(cmdPanel1);

		Panel np=new Panel();
		np.add(new JLabel(langStrings[9]));
		np.add(cmdBgColor);
		np.add(cmdTextColor);
		np.add(cmdFsize);
		np.setLayout(gr_lo_1_3);
		cmdWindow.getContentPane().add(np);

		Panel cmdPanel2=new Panel();
		Panel cmdPanel3=new Panel();
		cmdPanel3.setLayout(fl_lo_left);
		cmdPanel3.add(new JLabel(langStrings[19]));
		cmdPanel3.add(cmdDimension2);
		cmdPanel2.add(cmdPanel3);
		cmdDimension2.removeItemListener(this);
		cmdDimension2.addItemListener(this);
		Panel cmdPanel4=new Panel();
		cmdPanel4.setLayout(fl_lo_left);
		cmdPanel4.add(cmdCode);
		cmdPanel4.add(cmdCodeVal);
		cmdPanel2.setLayout(gr_lo_1_2);
		cmdPanel2.add(cmdPanel4);
		cmdWindow.getContentPane().add(cmdPanel2);

		if (xweb_model==500) {
		    Panel temp2=new Panel(); 
		    temp2.add(cmdLCD); 
		    cmdWindow.getContentPane().add(temp2);
		    tot_pixels+=25;
		}
		
		Panel cmdPanel5=new Panel();
		JButton tempButton=new JButton(langStrings[155]);
		tempButton.setActionCommand("PlaceCom");
		tempButton.addActionListener(this);
		cmdPanel5.add(tempButton);
		JButton tempButton2=new JButton(langStrings[20]);
		tempButton2.setActionCommand("ExitBut");
		tempButton2.addActionListener(this);
		cmdPanel5.add(tempButton2);
		cmdPanel5.setLayout(gr_lo_1_2);
		cmdWindow.getContentPane().add(cmdPanel5);
		cmdWindow.getContentPane().setLayout(gr_lo_0_1);
		
		// Height is 29 per row with 5 fixed rows, plus 25 on model 500. With 4 commands that is
		// 261, or 286 on model 500.
		cmdWindow.setBounds(screenX/2-155,screenY/2-(tot_pixels+(29*(5+total_cmd)))/2,310,tot_pixels+(29*(5+total_cmd)));
		cmdWindow.setVisible(true);
		break;
	    case 6:
		changing_srect=true;
		rectBgColor.setSelectedIndex(encodeColorExt(((SimpleRect)simplerect.elementAt(drawing_srect_which)).bgColor));
		rectShadow.setSelected(((SimpleRect)simplerect.elementAt(drawing_srect_which)).hasShadow);
		rectWindow.setVisible(true);
		break;
	    default:
		break;
	    }
	    // onWhat is cleared so the menu acts again only after a new item is picked.
	    onWhat=0;
	}
	if (e.getActionCommand()=="DELETEMI") {

	    switch (onWhat) {
	    case 1:
		// Deleting nulls the slot instead of removing it. Indexes held in the *_which fields for
		// other items therefore stay valid.
		devices.setElementAt(null,dragging_device_which);
		break;
	    case 2:
		ctexts.setElementAt(null,dragging_text_which);
		break;
	    case 3:
		senses.setElementAt(null,dragging_sense_which);
		break;
	    case 4:
		disprect.setElementAt(null,drawing_rect_which);
		break;
	    case 5:
		dispcmd.setElementAt(null,drawing_cmd_which);
		break;
	    case 6:
		simplerect.setElementAt(null,drawing_srect_which);
		break;
	    case 7:
		dispimage.setElementAt(null,drawing_image_which);
		break;
	    default:
		break;
	    }
	    onWhat=0;
	    repaint();
	}
	if (e.getActionCommand()=="MOVEMI") {

	    setCursor(handCur);
	    switch (onWhat) {
	    case 1:
		dragging=1;
		firstdragging=true;
		break;
	    case 2:
		dragging_text=1;
		firstdragging=true;
		break;
	    case 3:
		dragging_sense=1;
		firstdragging=true;
		break;
	    case 4:
		dragging_rect=1;
		firstdragging=true;
		break;
	    case 5:
		dragging_cmd=1;
		firstdragging=true;
		break;
	    case 6:
		dragging_srect=1;
		firstdragging=true;
		break;
	    case 7:
		dragging_image=1;
		firstdragging=true;
		break;
	    default:
		// With no known item, nothing is dragged and the cursor goes back to normal.
		setCursor(defaultCur);
		onWhat=0;
		break;
	    }
	    repaint();
	}
	if (e.getActionCommand()=="ELISTMI" && onWhat==5) {

	    showingAllDevList=false;
	    globalWindow.setVisible(true);
	    // Switching to "---" first makes the combo really change, even when the target entry was
	    // already selected.
	    globalDeviceType.setSelectedItem("---");
	    globalDeviceType.setSelectedItem(langStrings[103]);
	    itemStateChanged(new ItemEvent(globalDeviceType,ItemEvent.ITEM_STATE_CHANGED,globalDeviceType,0));
	}

	if (e.getActionCommand()=="oklname") {
	    pianoName=newLayerText.getText();
	    // An empty name falls back to the default name followed by the layer index.
	    if (pianoName.equals(""))
		pianoName=langStrings[45]+" "+myIndex;
	    setTitle(pianoName);
	    pianos_ncb[myIndex].setText(pianoName);
	    for (int a=0;a<512;a++) {
		try {
		    if (((Piano)pianos.elementAt(a))!=null)
			((Piano)pianos.elementAt(a)).changeWinJMenu(pianoName,myIndex);
		} catch (Exception n) { };
	    }
	    newLayerName.setVisible(false);
	}

	if (e.getActionCommand()=="newp") {
	    choosenImg=0;
	    New_colore.setEnabled(true);
	    newJDialog.setVisible(true);
	}
	if (e.getActionCommand() == "FSDclose") {
	    filesendJDialog.setVisible(false);
	}
	if (e.getActionCommand() == "sendimage") {
	    loader=this;
	    new Thread() {
		public void run() {
		    if (SendImage(filetoupload)==false)
			filesendJDialog.setVisible(false);
		}
	    }.start();
	}
	if (e.getActionCommand()=="closenospacewin") {
	    if (nospaceWin!=null) 
		nospaceWin.setVisible(false);
	}
	if (e.getActionCommand()=="add_device") {
	    fromWhich=myIndex;
	    if (devData[currDev].valJDialog != null && devData[currDev].valJDialog.isVisible()) {
		devData[currDev].butPlace.removeActionListener(this);
		devData[currDev].butReset.removeActionListener(this);
		devData[currDev].butFinish.removeActionListener(this);
		devData[currDev].valJDialog.setVisible(false);
	    }
	    deviceListWin.setVisible(true);
	    deviceListWin.toFront();
	}
	if (e.getActionCommand()=="closeal") {
	    alarmsJDialog.setVisible(false);
	}
	if (e.getActionCommand()=="reset_device") {
	    devData[currDev].resetOrig();
	}
	if (e.getActionCommand()=="place_add_device") {
	    // A device with any visible element, or with its name shown, is placed by clicking.
	    // Visible elements are checked analog values, checked inputs and digital outputs of type
	    // "Icon".
	    if (modify_device==0) {
		int last_index=0;
		for (int a=0;a<devData[currDev].analNR;a++) 
		    if (devData[currDev].valCB[a].isSelected()) last_index++;
		for (int a=0;a<devData[currDev].inputNR;a++) 
		    if (devData[currDev].inputsCB[a].isSelected()) last_index++;
		for (int a=0;a<devData[currDev].digiNR;a++) 
		    if (devData[currDev].digioCB[a].isSelected()) {
			if (((devData[currDev].digioCBType[a]).getSelection().getActionCommand()).equals("Icon")) last_index++;
		    }
		if (last_index>0 || devData[currDev].devPutname.isSelected()) {
		    setCursor(handCur);
		    adding_device=1;
		} else {
		    // only motion outputs: draw their rectangle, one at a time
		    drawing_rect=0;
		    for (int a=0;a<devData[currDev].digiNR;a++)
			if (drawing_rect==0)
			    if (devData[currDev].digioCB[a].isSelected()) {
				if (((devData[currDev].digioCBType[a]).getSelection().getActionCommand()).equals("Motion")) {
				    drawing_rect=1;
				    just_added_drawrect=true;
				    checking_rect_which=a;
				    placeStatus.setText(langStrings[17]+" "+devData[currDev].digioCB_name[a]);
				    placeWindow.setVisible(true);
				    setCursor(handCur);
				}
			    }
		}
	    } else {
		int last_index2=0;
		int last_index3=0;
		int last_index4=0;
		String tempLabel[]=new String[32];
		int tempLabelPos[]=new int[32];
		String tempInput[]=new String[128];
		boolean tempInputsBlink[]=new boolean[128];
		int tempInputPos[]=new int[128];
		int tempIconPos[]=new int[128];
		for (int a=0;a<devData[currDev].analNR;a++) 
		    if (devData[currDev].valCB[a].isSelected()) {
			tempLabel[last_index2++]=devData[currDev].labels[a].getText();
			// An empty label is stored as a single space so the entry still exists.
			if ((tempLabel[last_index2-1].length())<1) tempLabel[last_index2-1]=" ";
			tempLabelPos[last_index2-1]=a;
		    }
		for (int a=0;a<devData[currDev].inputNR;a++) 
		    if (devData[currDev].inputsCB[a].isSelected()) {
			tempInput[last_index4]=devData[currDev].inputs[a].getText();
			if ((tempInput[last_index4].length())<1) tempInput[last_index4]=" ";
			tempInputPos[last_index4]=a;
			tempInputsBlink[last_index4]=devData[currDev].inputsBlink[a].isSelected();
			last_index4++;
		    }
		
		for (int a=0;a<devData[currDev].digiNR;a++) 
		    if (devData[currDev].digioCB[a].isSelected()) {
			if (((devData[currDev].digioCBType[a]).getSelection().getActionCommand()).equals("Icon")){
			    tempIconPos[last_index3]=a;
			    last_index3++;
			}
		    }
		int tot_pixels=0;
		// The block height is summed per part. Analog adds (size2+10)*2+5, icons add 22, each
		// input adds size3+12, and the name adds size2+12. With analog index 2, one icon, 3 inputs
		// at index 0 and the name shown, that is 33+22+36+16 = 107 pixels.
		if (last_index2!=0) { // ANALOG
		    tot_pixels=(devData[currDev].fsize2.getSelectedIndex()*2+10)*2+5;
		}
		if (last_index3!=0) { // DIGITAL
		    tot_pixels+=22;
		}
		if (last_index4!=0) { // INPUTS
		    tot_pixels+=((devData[currDev].fsize3.getSelectedIndex()*2+10+2))*last_index4;
		}
		// When nothing would be shown, the stored device is left unchanged.
		if (last_index2+last_index3+last_index4!=0 || devData[currDev].devPutname.isSelected()) {
		    String labeld=null;
		    int xd=((Dispositivo)(devices.elementAt(modify_device_which))).xd;
		    int yd=((Dispositivo)(devices.elementAt(modify_device_which))).yd;
		    int cDev=((Dispositivo)(devices.elementAt(modify_device_which))).cDev;	
		    if (devData[currDev].devPutname.isSelected()) { labeld=devData[currDev].nomeDisp.getText(); tot_pixels+=(devData[currDev].fsize2.getSelectedIndex()*2+10+2); }
		    adding_device_which=modify_device_which;
		    devices.setElementAt(new Dispositivo(labeld,xd,yd,100,tot_pixels,decodeColor(devData[currDev].devColor.getSelectedIndex()),tempLabel,last_index2,last_index3,decodeColor(devData[currDev].devFGColor.getSelectedIndex()),cDev,tempLabelPos,tempIconPos,last_index4,tempInput,tempInputPos,decodeColor(devData[currDev].analColor.getSelectedIndex()),decodeColor(devData[currDev].analFGColor.getSelectedIndex()),decodeColorR(devData[currDev].inputColor.getSelectedIndex()),decodeColorR(devData[currDev].stateColor.getSelectedIndex()),devData[currDev].fsize1.getSelectedIndex()*2+10,devData[currDev].fsize2.getSelectedIndex()*2+10,devData[currDev].fsize3.getSelectedIndex()*2+10,tempInputsBlink),modify_device_which);
		    
		    doDeviceMetrics=true;
		}
		repaint();
		
		// ask for a rectangle for each motion output that has none yet
		drawing_rect=0;
		for (int a=0;a<devData[currDev].digiNR;a++)
		    if (drawing_rect==0)
			if (devData[currDev].digioCB[a].isSelected()) {
			    if (((devData[currDev].digioCBType[a]).getSelection().getActionCommand()).equals("Motion")) {
				int temp=0;
				// Only motion outputs with no DispRect yet for this device and bit ask for a
				// rectangle. The drawing_rect check stops after the first one.
				for (int b=0;b<disprect_nr;b++) 
				    try {
					if (((DispRect)(disprect.elementAt(b)))!=null)
					    if ((((DispRect)(disprect.elementAt(b))).cDev==currDev) && ((((DispRect)(disprect.elementAt(b))).cBit)==a)) {
						temp=1;
					    }
				    } catch (Exception A) {};
				if (temp==0) {
				    drawing_rect=1;
				    just_added_drawrect=true;
				    checking_rect_which=a;
				    placeStatus.setText(langStrings[17]+" "+devData[currDev].digioCB_name[a]);
				    placeWindow.setVisible(true);
				    setCursor(handCur);
				}
			    }
			}
	    }
	}
	if (e.getActionCommand()=="closeCWS") {
	    errorCommands.setVisible(false);
	    cmdWindowSend.setVisible(false);
	}
	if (e.getActionCommand() == "close_add_device") {
	    modify_device=0;
	    // Closing the device dialog ends modify mode and detaches its buttons, matching the detach
	    // done before it is shown again.
	    devData[currDev].butPlace.removeActionListener(this);
	    devData[currDev].butReset.removeActionListener(this);
	    devData[currDev].butFinish.removeActionListener(this);
	    devData[currDev].valJDialog.setVisible(false);
	}
    }

    }
}
