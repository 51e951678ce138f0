import java.applet.Applet;
import java.awt.Color;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.net.URL;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTextField;

public class LaJout extends Applet implements ActionListener, ItemListener
{
public JFrame mF = new JFrame();
MediaTracker tracker = new MediaTracker(this);

protected class SensibleArea
{
public int xd, yd, wd, hd, pIdx;
public Color color;		// colore di riempimento normale
public boolean inAlarm = false;

/**
 * SensibleArea - costruttore.
 *
 */

public SensibleArea(int xd, int yd, int wd, int hd, int pIdx, Color color)
{
this.xd = xd;
this.yd = yd;
this.wd = wd;
this.hd = hd;
this.pIdx = pIdx;
this.color = color;
}		// fine del costruttore

}		// fine di SensibleArea

protected class Dispositivo
{
public int cDev;
public int xd;
public int yd;
public int wd;
public int hd;
public int labels_nr;		// numero di etichette analogiche del dispositivo
public Vector labels = new Vector(1, 1);
public Vector labels_dim = new Vector(1, 1);
public int inputs_nr;		// numero di ingressi del dispositivo
public Vector inputs = new Vector(1, 1);
public Vector inputs_pos = new Vector(1, 1);
public boolean inputs_blink[] = new boolean[128];
public Vector values_pos = new Vector(1, 1);
public Vector images_pos = new Vector(1, 1);
public int images_nr;
public String labeld;
public int labeld_dim;
public Color colord;		// colore del ri-tangolo
public Color fgcolord;		// colore delle labels
public Color orig_colord;		// colore di fondo originale
public Color analcolor;
public Color analfgcolor;
public Color inputcolor;
public Color statecolor;
public int fsize1;
public int fsize2;
public int fsize3;

/**
 * Dispositivo - costruttore.
 *
 */

public Dispositivo(String d_name, int xd, int yd, int wd, int hd, Color bg,
	String label[], int l_nr, int imag_nr, Color labelcolor, int cDev,
	int[] values, int[] images, int g_nr, String inputs[], int inpd_pos[],
	Color analcolor, Color analfgcolor, Color inputcolor, Color statecolor,
	int fsize1, int fsize2, int fsize3, boolean blinks[])
{
this.fsize1 = fsize1;
this.fsize2 = fsize2;
this.fsize3 = fsize3;
this.cDev = cDev;
this.xd = xd;
this.yd = yd;
this.hd = hd;
labeld = d_name;
colord = bg;
// Keeps the first background so colord can be changed and later restored.
orig_colord = colord;
/* colore delle labels */
fgcolord = labelcolor;
images_nr = imag_nr;
// images must hold at least imag_nr entries, and label and values at least l_nr, or indexing
// throws.
for(int i = 0; i < images_nr; i++)
	{
	images_pos.addElement(new Integer(images[i]));
	}
for(int i = 0; i < l_nr; i++)
	{
	labels.addElement(label[i]);
	values_pos.addElement(new Integer(values[i]));
	}
labels_nr = l_nr;
inputs_nr = g_nr;
// inputs and inpd_pos must hold at least g_nr entries.
for(int i = 0; i < g_nr; i++)
	{
	this.inputs.addElement(inputs[i]);
	inputs_pos.addElement(new Integer(inpd_pos[i]));
	}
this.analcolor = analcolor;		// colore di fondo dei campi
this.analfgcolor = analfgcolor;		// colore di scrittura degli analogici
this.inputcolor = inputcolor;		// colore di scrittura degli ingressi
this.statecolor = statecolor;		// colore di scrittura degli stati
// The caller's array replaces the 128-entry default, so its length is whatever the caller passed.
this.inputs_blink = blinks;
}		// fine del costruttore

}		// fine di Dispositivo

/**
 * Per-device dialog state; the *_orig fields hold the values that resetOrig writes back.
 */
protected class DispData
{
public short realuid;
public short uid;
public String typology;
/* caratteristiche generali */
public String nomeDisp_orig;
public JTextField nomeDisp;
public String model;
/* unita' di misura e loro valori */
public String um[] = new String[32];
public String values[] = new String[32];
public String labels_orig[] = new String[32];
public String inputs_orig[] = new String[128];
public int inputsBit[] = new int[128];
public boolean inputsVal[] = new boolean[128];
public int digioBit[] = new int[128];
public boolean digiVal[] = new boolean[128];
public Image digioImg[] = new Image[256];
public String digioCB_name[] = new String[128];
public JTextField labels[];
public JTextField inputs[];
public JCheckBox inputsCB[];
public JCheckBox inputsBlink[];
public JCheckBox valCB[];
public JCheckBox digioCB[];
public JCheckBox digioReset[];		// stato originale per ciascun bit
public JCheckBox digioCBTypeMot[];		// tipo di ciascun bit
public ButtonGroup digioCBType[];
public byte commands[] = new byte[25];
public byte cmds_nr = 0;
public byte digiNR = 0;
public byte analNR = 0;
public byte inputNR = 0;
public String sp_labels[] = new String[32];
public int sp_indexes[] = new int[32];
public String sp_rx[] = new String[32];
public String sp_dv[] = new String[32];
public int sp_nr = 0;
public boolean has_on = true;
public boolean state_onoff = false;
public boolean state_nolink = false;
public boolean inAlarm = false;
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
int analogiche_index_500[] = new int[32];

/* riporta i campi del dialogo ai valori originali */
public void resetOrig()
{
nomeDisp.setText(nomeDisp_orig);
// The counts are bytes and must not exceed the sizes of the widget arrays, which are created
// elsewhere.
for(int i = 0; i < analNR; i++)
	{
	labels[i].setText(labels_orig[i]);
	valCB[i].setSelected(false);
	}
for(int i = 0; i < inputNR; i++)
	{
	inputs[i].setText(inputs_orig[i]);
	inputsCB[i].setSelected(false);
	}
for(int i = 0; i < digiNR; i++)
	{
	digioCB[i].setSelected(false);
	// Reset checkboxes return to selected while the others are cleared.
	digioReset[i].setSelected(true);
	}
}

}		// fine di DispData

public class DispCmd
{
public int cDev;
public int cCmd;
public int xd;
public int yd;
public int wd;
public int hd;
public int strlen;
public Color bgColor;
public Color textColor;
public boolean has_text;
public String myname;
public String code;		// for net command with 'code '
public boolean usecode = false;
public short globalUids[] = new short[250];
public short globalNR = 0;
public int commandList[] = new int[75];
public int commandNR = 0;
public int fontSize = 9;
public int show_lcd = 0;

/**
 * DispCmd - costruttore.
 *
 */

public DispCmd(int xd, int yd, int wd, int hd, int cDev, int cCmd, Color bgColor,
	boolean has_text, Color textColor, short bo_nr, short[] global_uids,
	String myname, int fsize, String dcode, boolean usecode, int slen,
	int[] comlist, int lcd)
{
this.xd = xd;
this.yd = yd;
this.wd = wd;
this.hd = hd;
this.cDev = cDev;
this.cCmd = cCmd;
this.bgColor = bgColor;
this.has_text = has_text;
this.textColor = textColor;
globalNR = bo_nr;
// The caller's array replaces the 250-entry default.
globalUids = global_uids;
this.myname = myname;
this.fontSize = fsize;
code = dcode;
this.usecode = usecode;
// The caller's array replaces the 75-entry default; commandNR comes from slen, not from the
// array's length.
commandList = comlist;
commandNR = slen;
this.show_lcd = lcd;
}		// fine del costruttore

}		// fine di DispCmd

// parametri per la gestione dei rettangoli di layout

protected class SimpleRect
{
public int xd;
public int yd;
public int wd;
public int hd;
public Color bgColor;
public boolean hasShadow;

/**
 * SimpleRect - costruttore.
 *
 */

public SimpleRect(int xd, int yd, int wd, int hd, Color bgColor,
	boolean hasShadow)
{
this.xd = xd;
this.yd = yd;
this.wd = wd;
this.hd = hd;
this.bgColor = bgColor;
this.hasShadow = hasShadow;
}		// fine del costruttore

}		// fine di SimpleRect

protected class DispImage
{
public String imageName;
public int xd;
public int yd;
public int wd;
public int hd;
public Image myImage;
public float proportion;

/**
 * DispImage - costruttore.
 *
 */

public DispImage(int xd, int yd, int wd, int hd, String filename)
{
this.xd = xd;
this.yd = yd;
this.wd = wd;
this.hd = hd;
imageName = filename;
// This replaces the outer tracker field with one bound to mF.
tracker = new MediaTracker(mF);
try
	{
	// The leading slash makes the path resolve from the root of the code base's host, not from the
	// code base's directory.
	myImage = getImage(new URL(getCodeBase(), "/Datashow/Layout/images/" + imageName));
	tracker.addImage(myImage, 0);
	// Blocks until the image has loaded or failed, so the sizes read below are known rather than
	// -1; an interruption lands in the catch.
	tracker.waitForAll();
	// Only when both sizes are 0 does the image's own size apply; a single 0 is kept as given.
	if(this.wd == 0 && this.hd == 0)		// se non definito
		{
		this.wd = myImage.getWidth(null);
		this.hd = myImage.getHeight(null);
		}
	}
catch(Exception e)
	{
	// On failure the sizes stay as passed in.
	System.err.println("eek loading image");
	}		// fine del try - catch
// After construction the outer tracker is null, so later users must create a new one.
tracker = null;
// For example, 200 by 100 gives 2.0. If both sizes are still 0, float division yields NaN rather
// than an exception.
proportion = (float)this.wd / (float)this.hd;
}		// fine del costruttore

}		// fine di DispImage

protected class DispRect
{
public int cDev;
public int cBit;
public int xd;
public int yd;
public int wd;
public int hd;
public Color fgColor;
public Color bgColor;
public byte thick;
public byte phase = 0;

/**
 * DispRect - costruttore.
 *
 */

public DispRect(int xd, int yd, int wd, int hd, int cDev,
	int cBit, Color bgColor, Color fgColor, byte thick)
{
this.xd = xd;
this.yd = yd;
this.wd = wd;
this.hd = hd;
this.cDev = cDev;
this.cBit = cBit;
this.fgColor = fgColor;
this.bgColor = bgColor;
this.thick = thick;
}		// fine del costruttore

}		// fine di DispRect

}		// fine di LaJout
