import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class LaJout extends Applet implements ActionListener, ItemListener
{
	public String langStrings[] = new String[220];
	/**
	 * Read once when the object is built, and used to cap the dialog height.
	 */
	final Dimension screenSize = Toolkit.getDefaultToolkit().
			getScreenSize();
	public JFrame mF = new JFrame();
	Color blu_chiaro = new Color(0x6593b1);
	private Color col2 = new Color(0x9cd3e7);
	MediaTracker tracker = new MediaTracker(this);
	Font appFont = getFontARB(12);
	/**
	 * These layouts keep no per-container state, so one instance is shared by many panels.
	 */
	private FlowLayout fl_lo_left_0_0 = new FlowLayout(FlowLayout.LEFT, 0, 0);
	private FlowLayout fl_lo_right_0_0 = new FlowLayout(FlowLayout.RIGHT, 0, 0);
	private FlowLayout fl_lo_center_0_0 = new FlowLayout(FlowLayout.CENTER, 0, 0);
	GridLayout gr_lo_0_1 = new GridLayout(0,1);


/**
 * Holds a device's original texts and counts, and the dialog widgets built from them for editing.
 */
protected class DispData  {
  public String nomeDisp_orig;
  public JTextField nomeDisp;
  public String labels_orig[] = new String[32];
  public String inputs_orig[] = new String[128];
  public String digioCB_name[] = new String[128];
  public JTextField labels[];
  public JTextField inputs[];
  public JCheckBox inputsCB[];
  public JCheckBox inputsBlink[];
  public JCheckBox valCB[];
  public JCheckBox digioCB[]; // checkbox ingresso digitale
  public JCheckBox digioReset[];
  public JCheckBox digioCBTypeMot[];
  public ButtonGroup digioCBType[];
  public byte digiNR = 0;
  public byte analNR = 0;
  public byte inputNR = 0;
  public JDialog valJDialog;
  public JComboBox devColor;
  public JComboBox devFGColor;
  public JCheckBox devPutname;
  public JComboBox fsize1;
  public JComboBox fsize2;
  public JComboBox fsize3;
  public JComboBox analColor;
  public JComboBox analFGColor;
  public JComboBox stateColor;
  public JComboBox inputColor;
  public JButton butPlace;
  public JButton butReset;
  public JButton butFinish;

  public void createJDialog () {
	Color cur_blu=col2;
	// Builds the dialog only once. Later calls return at once, so changes to the counts or the
	// *_orig strings made after the first call never reach the widgets.
	if (valJDialog != null) return;
	// The counts bound the fixed arrays. analNR must stay at most 32 (labels, valCB), and inputNR
	// and digiNR at most 128. Since they are bytes, 127 is the most they can hold. A negative
	// count builds no rows.
	labels = new JTextField[32];
	inputs = new JTextField[128];
	inputsCB = new JCheckBox[128];
	inputsBlink = new JCheckBox[128];
	valCB = new JCheckBox[32];
	digioCB = new JCheckBox[128]; // checkbox ingresso digitale
	digioReset = new JCheckBox[128];
	digioCBType = new ButtonGroup[128];
	digioCBTypeMot = new JCheckBox[128];
	devColor = new JComboBox();
	devFGColor = new JComboBox();
	// langStrings entries 0–16 and 199 must be filled before this runs, since they become labels
	// and list items.
	devPutname = new JCheckBox(langStrings[0],true);
	fsize1 = new JComboBox();
	fsize2 = new JComboBox();
	fsize3 = new JComboBox();
	analColor = new JComboBox();
	analFGColor = new JComboBox();
	stateColor = new JComboBox();
	inputColor = new JComboBox();
	nomeDisp = new JTextField(nomeDisp_orig, 19);
	nomeDisp.setBackground(Color.white);
    nomeDisp.setForeground(Color.black);
	// Non-modal and owned by mF. The title is the name text at creation and does not follow later
	// edits to nomeDisp.
	valJDialog = new JDialog (mF,nomeDisp.getText(),false);
        JScrollPane sPan = new JScrollPane (JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
            JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        JPanel cPan = new JPanel();
	valJDialog.getContentPane().setLayout(new GridBagLayout());
    	GridBagConstraints gbc = new GridBagConstraints();
	// One column with as many rows as are added, all of equal height. The 38-per-row estimate
	// below relies on this.
	cPan.setLayout(gr_lo_0_1);
	valJDialog.getContentPane().setBackground(blu_chiaro);
	valJDialog.getContentPane().setForeground(Color.white);
	valJDialog.setFont(appFont);
	JPanel cPan2 = new JPanel();
        cPan2.setLayout(fl_lo_left_0_0);
    cPan2.setBackground(blu_chiaro);
    cPan2.add(devPutname);
	devPutname.setBackground(blu_chiaro);
    cPan2.add(nomeDisp);
    nomeDisp.setBackground(blu_chiaro);
    cPan.add(cPan2);
    cPan2 = new JPanel();
    cPan2.setLayout(fl_lo_left_0_0);
	cPan2.setBackground(blu_chiaro);
    //color devname
    devColor.setForeground(Color.black);
    devColor.setBackground(blu_chiaro);
    devColor.addItem(langStrings[1]);
    devColor.addItem(langStrings[2]);
    devColor.addItem(langStrings[3]);
    devColor.addItem(langStrings[4]);
    devColor.addItem(langStrings[5]);
    devColor.addItem(langStrings[6]);
    devColor.addItem(langStrings[7]);
    devColor.addItem(langStrings[8]);
    cPan2.add(new JLabel(langStrings[9]));
    cPan2.add(devColor);
    // colore font devname
    devFGColor.setForeground(Color.black);
    devFGColor.setBackground(blu_chiaro);
    devFGColor.addItem(langStrings[1]);
    devFGColor.addItem(langStrings[2]);
    devFGColor.addItem(langStrings[3]);
    devFGColor.addItem(langStrings[4]);
    devFGColor.addItem(langStrings[5]);
    devFGColor.addItem(langStrings[6]);
    devFGColor.addItem(langStrings[7]);
    // Index 6 is the last of the seven entries, langStrings[7]. The foreground lists lack
    // langStrings[8], which the background lists have.
    devFGColor.setSelectedIndex(6);
    cPan2.add(devFGColor);
    // size font devname
    fsize1.setForeground(Color.black);
    fsize1.setBackground(blu_chiaro);
    fsize1.addItem("10");
    fsize1.addItem("12");
    fsize1.addItem("14");
    fsize1.addItem("16");
    fsize1.addItem("18");
    fsize1.addItem("20");
    fsize1.addItem("22");
    fsize1.addItem("24");
    fsize1.addItem("26");
    fsize1.addItem("28");
    fsize1.addItem("30");
    fsize1.addItem("32");
    fsize1.addItem("34");
    fsize1.addItem("36");
    fsize1.addItem("38");
    fsize1.addItem("40");
    fsize1.addItem("42");
    cPan2.add(fsize1);

    cPan.add(cPan2);
    // ANALOG
	for (int i=0; i < analNR; i++) {
	  cPan2 = new JPanel();
	  cPan2.setBackground(cur_blu);
          cPan2.setLayout(fl_lo_left_0_0);
	  valCB[i] = new JCheckBox ("");
	  valCB[i].setBackground(cur_blu);
	  labels[i] = new JTextField (labels_orig[i], 20);
	  labels[i].setBackground(Color.white);
	  labels[i].setForeground(Color.black);
          cPan2.add(valCB[i]);
          cPan2.add(labels[i]);
	  cPan.add(cPan2);
	}
	if (analNR > 0) {
		 cPan2 = new JPanel();
		 cPan2.setBackground(cur_blu);
		 cPan2.setForeground(Color.black);
		 cPan2.setLayout(fl_lo_left_0_0);
		 //color analog value
		 analColor.setForeground(Color.black);
		 analColor.setBackground(cur_blu);
		 analColor.addItem(langStrings[1]);
		 analColor.addItem(langStrings[2]);
		 analColor.addItem(langStrings[3]);
		 analColor.addItem(langStrings[4]);
		 analColor.addItem(langStrings[5]);
		 analColor.addItem(langStrings[6]);
		 analColor.addItem(langStrings[7]);
		 analColor.addItem(langStrings[8]);
		 cPan2.add(new JLabel(langStrings[9]));
		 cPan2.add(analColor);
		 //color analog value font
		 analFGColor.setForeground(Color.black);
		 analFGColor.setBackground(cur_blu);
		 analFGColor.addItem(langStrings[1]);
		 analFGColor.addItem(langStrings[2]);
		 analFGColor.addItem(langStrings[3]);
		 analFGColor.addItem(langStrings[4]);
		 analFGColor.addItem(langStrings[5]);
		 analFGColor.addItem(langStrings[6]);
		 analFGColor.addItem(langStrings[7]);
		 analFGColor.setSelectedIndex(6);
		 cPan2.add(analFGColor);
		 // size analog value font
		 fsize2.setForeground(Color.black);
		 fsize2.setBackground(cur_blu);
		 fsize2.addItem("10");
		 fsize2.addItem("12");
		 fsize2.addItem("14");
		 fsize2.addItem("16");
		 fsize2.addItem("18");
		 fsize2.addItem("20");
		 fsize2.addItem("22");
		 fsize2.addItem("24");
		 fsize2.addItem("26");
		 fsize2.addItem("28");
		 fsize2.addItem("30");
		 fsize2.addItem("32");
		 fsize2.addItem("34");
		 fsize2.addItem("36");
		 fsize2.addItem("38");
		 fsize2.addItem("40");
		 fsize2.addItem("42");
		 cPan2.add(fsize2);
		 cPan.add(cPan2);
		 cur_blu=blu_chiaro;
	}

	// INGRESSI
	for (int i=0; i < inputNR; i++) {
	  cPan2 = new JPanel();
	  cPan2.setBackground(cur_blu);
      cPan2.setLayout(new GridBagLayout());
	  JPanel left_panel = new JPanel ();
	  left_panel.setLayout(fl_lo_left_0_0);
	  left_panel.setBackground(cur_blu);
	  inputsCB[i] = new JCheckBox ("");
	  inputsCB[i].setBackground(cur_blu);
	  inputs[i] = new JTextField (inputs_orig[i], 20);
	  inputs[i].setBackground(Color.white);
	  inputs[i].setForeground(Color.black);
          left_panel.add(inputsCB[i]);
          left_panel.add(inputs[i]);
	  // One constraints object serves every row. GridBagLayout copies it on add, so each field set
	  // here must be set again per row before reuse. The left cell takes all extra width (weightx
	  // 1), and the right cell stays at its preferred size.
	  gbc.gridx = 0;
      gbc.gridy = 0;
      gbc.gridwidth = 1;
      gbc.gridheight = 1;
      gbc.fill = GridBagConstraints.BOTH;
      gbc.anchor = GridBagConstraints.EAST;
      gbc.weightx = 1;
	  gbc.weighty = 1;
      cPan2.add (left_panel, gbc);
	  left_panel = new JPanel ();
	  left_panel.setLayout(fl_lo_right_0_0);
      left_panel.setForeground(Color.black);
	  inputsBlink[i] = new JCheckBox (langStrings[10],false);
	  inputsBlink[i].setBackground(cur_blu);
	  left_panel.add(inputsBlink[i]);
	  gbc.gridx = 1;
      gbc.fill = GridBagConstraints.NONE;
      gbc.anchor = GridBagConstraints.WEST;
      gbc.weightx = 0;
      cPan2.add (left_panel, gbc);
	  cPan.add(cPan2);
	}
	if (inputNR > 0) {
	 cPan2 = new JPanel();
	 cPan2.setBackground(cur_blu);
	 cPan2.setForeground(Color.black);
	 cPan2.setLayout(fl_lo_left_0_0);
	 //color digital value
	 inputColor.setForeground(Color.black);
	 inputColor.setBackground(cur_blu);
	 // The input and state colour lists offer only langStrings 1, 2 and 8.
	 inputColor.addItem(langStrings[1]);
	 inputColor.addItem(langStrings[2]);
	 inputColor.addItem(langStrings[8]);
	 cPan2.add(new JLabel(langStrings[11]));
	 cPan2.add(inputColor);
	 // size digital value font
	 fsize3.setForeground(Color.black);
	 fsize3.setBackground(cur_blu);
	 cPan2.add(new JLabel(langStrings[12]));
	 fsize3.addItem("10");
	 fsize3.addItem("12");
	 fsize3.addItem("14");
	 fsize3.addItem("16");
	 fsize3.addItem("18");
	 fsize3.addItem("20");
	 fsize3.addItem("22");
	 fsize3.addItem("24");
	 fsize3.addItem("26");
	 fsize3.addItem("28");
	 fsize3.addItem("30");
	 fsize3.addItem("32");
	 fsize3.addItem("34");
	 fsize3.addItem("36");
	 fsize3.addItem("38");
	 fsize3.addItem("40");
	 fsize3.addItem("42");
	 cPan2.add(fsize3);
	 cPan.add(cPan2);
	 // Each settings section swaps the band colour, so the rows of neighbouring sections alternate
	 // between col2 and blu_chiaro. The analog section sets blu_chiaro outright because cur_blu is
	 // still col2 there.
	 if (cur_blu==blu_chiaro)  cur_blu=col2;
	 else cur_blu=blu_chiaro;
	}
	// DIGITAL
    if (tracker == null) tracker = new MediaTracker(mF);
    for (int i=0; i < digiNR; i++) {
	  cPan2 = new JPanel();
	  cPan2.setBackground(cur_blu);
      cPan2.setLayout(new GridBagLayout());
	  JPanel left_panel = new JPanel ();
	  left_panel.setLayout(fl_lo_left_0_0);
	  left_panel.setBackground(cur_blu);
	  digioCB[i] = new JCheckBox(digioCB_name[i]);
          digioCB[i].setForeground(Color.black);
          digioCB[i].setBackground(cur_blu);
          left_panel.add(digioCB[i]);
	  gbc.gridx = 0;
      gbc.gridy = 0;
      gbc.gridwidth = 1;
      gbc.gridheight = 1;
      gbc.fill = GridBagConstraints.BOTH;
      gbc.anchor = GridBagConstraints.EAST;
      gbc.weightx = 1;
	  gbc.weighty = 1;
      cPan2.add (left_panel, gbc);
	  left_panel = new JPanel ();
	  left_panel.setLayout(fl_lo_right_0_0);
      left_panel.setForeground(Color.black);
      left_panel.setBackground(cur_blu);
	  // The group makes the two checkboxes exclusive, with the reset one selected first. The
	  // "Icon" and "Motion" action commands let the choice be read from the group's selected
	  // model.
	  digioCBType[i] = new ButtonGroup();
	  digioReset[i] = new JCheckBox (langStrings[13],true);
	  digioReset[i].setActionCommand("Icon");
	  digioReset[i].setBackground(cur_blu);
	  digioCBType[i].add(digioReset[i]);
	  left_panel.add(digioReset[i]);
	  digioCBTypeMot[i] = new JCheckBox (langStrings[14],false);
	  digioCBTypeMot[i].setActionCommand("Motion");
	  digioCBTypeMot[i].setBackground(cur_blu);
	  digioCBType[i].add(digioCBTypeMot[i]);
	  left_panel.add(digioCBTypeMot[i]);
	  gbc.gridx = 1;
      gbc.fill = GridBagConstraints.NONE;
      gbc.anchor = GridBagConstraints.WEST;
      gbc.weightx = 0;
      cPan2.add (left_panel, gbc);
	  cPan.add(cPan2);
	}
	if (digiNR > 0) {
	 cPan2 = new JPanel();
	 cPan2.setBackground(cur_blu);
	 cPan2.setForeground(Color.black);
	 cPan2.setLayout(fl_lo_left_0_0);
	 //color digital state
	 stateColor.setBackground(cur_blu);
	 stateColor.setForeground(Color.black);
	 stateColor.addItem(langStrings[1]);
	 stateColor.addItem(langStrings[2]);
	 stateColor.addItem(langStrings[8]);
	 cPan2.add(new JLabel(langStrings[11]));
	 cPan2.add(stateColor);
	 cPan.add(cPan2);
	 if (cur_blu==blu_chiaro)  cur_blu=col2;
	 else cur_blu=blu_chiaro;
	}
	// ACTION BUTTONS
	  cPan2 = new JPanel();
	  cPan2.setLayout(fl_lo_center_0_0);
	  cPan2.setBackground(cur_blu);
     butPlace = new JButton (langStrings[15]);
     butPlace.setActionCommand("place_add_device");
     butPlace.setForeground(Color.black);
     cPan2.add(butPlace);
     butReset= new JButton (langStrings[199]);
     butReset.setActionCommand("reset_device");
     butReset.setForeground(Color.black);
     cPan2.add(butReset);
     butFinish = new JButton (langStrings[16]);
     butFinish.setForeground(Color.black);
     butFinish.setActionCommand("close_add_device");
     cPan2.add(butFinish);
	  // Not resizable, so the size computed below is the one the user gets.
	  valJDialog.setResizable(false);
		// Height estimate at 38 pixels per row: one per analog, input and digital line, plus 2,
		// plus one more for each non-empty analog or digital settings row. For example, digiNR=2,
		// analNR=1, inputNR=0 gives (2+1+0+2)*38 = 190, then +38 +38 = 266.
		int isize=(digiNR+analNR+inputNR+2)*38; // 38 - un gruppo di ingressi
		if (digiNR>0) isize+=38;
		if (analNR>0) isize+=38;
		// Uses the height before the screen cap is applied.
		sPan.setSize(328,isize);
		// Caps the height at the screen height less 175. On a 768-pixel screen the cap is 593, so
		// the dialog is at most 593+58 = 651 high, and the scroll pane scrolls the rest.
		if (isize > screenSize.height-175) isize=screenSize.height-175;
		valJDialog.setSize(330, (isize + 20 + 38));
		sPan.getViewport().add(cPan);
		// gridx is left as the last row set it, but both the scroll pane and the buttons get the
		// same value, so they stack in one column. The scroll pane takes all spare height, and the
		// buttons keep their own.
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.weightx = 1;
		gbc.weighty = 1;
		valJDialog.getContentPane().add(sPan, gbc);
		gbc.gridy =1;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weighty=0;
		valJDialog.getContentPane().setBackground(cur_blu);
		valJDialog.getContentPane().add(cPan2, gbc);
    sPan=null;
    cPan=null;
   }
  }

}
