import java.applet.Applet;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.List;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FilenameFilter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

public class LaJout extends Applet implements ActionListener, ItemListener {

	/**
	 * Selects the polling protocol in updateData. Only 3000 and 500 are handled, and any other
	 * value polls nothing.
	 */
	int xweb_model = 3000;
	public Vector pianos = new Vector(1, 1);
	public boolean runRT = false;
	public boolean isGlobal = false;
	public int devDatanr = 0;
	/**
	 * Fixed capacity of 250 devices. Only the first devDatanr entries are read.
	 */
	public DispData devData[] = new DispData[250];


	private JDialog loaderrWindow;
	JDialog loaderrWindowfin;
	JDialog waitWindow;

	JDialog exitJDialog;
	JDialog placeWindow;
	JDialog deviceListWin;
	JComboBox deviceList = new JComboBox();
	LaJout Myself;

	String pass_url;
	JDialog doppioWin;
	JDialog uploadWin;
	List fromList;
	List toList;
	String currentDir;
	int sendok = 0;

	public JComboBox drectColor;
	public JComboBox drectColor1;
	public JComboBox drectThick;
	public boolean first_time_put = true;
	public int modify_disprect = 0;
	public int disprect_position = 0;
	public int disprect_piano = 0;

	/**
	 * A display rectangle bound to bit cBit of device cDev. The thick value is set from a dialog
	 * as index + 1.
	 */
	protected class DispRect {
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

		public DispRect(int xd, int yd, int wd, int hd, int cDev, int cBit,
				Color bgColor, Color fgColor, byte thick) {
			this.xd = xd;
			this.yd = yd;
			this.wd = wd;
			this.hd = hd;
			this.cDev = cDev;
			this.cBit = cBit;
			this.fgColor = fgColor;
			this.bgColor = bgColor;
			this.thick = thick;
		}
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand() == "evmw") {
			// A value distinct from 0 and 1, set before the page is replaced.
			sendok = 3636;
			waitWindow.setVisible(false);
			Myself = null;
			try {
				getAppletContext().showDocument(
						new URL("http://" + getCodeBase().getHost()
								+ "/closew.html"));
			} catch (Exception ex) {
			}

			waitWindow = null;

		} else
		if (uploadWin != null && uploadWin.isVisible()) {
			if (e.getActionCommand() == "..pba") {
				String fn[] = fromList.getSelectedItems();
				int fnidx[] = fromList.getSelectedIndexes();

				// Directory entries end with the separator and are never added. Every picked entry
				// is deselected either way.
				for (int i = 0; i < fn.length; i++) {
					if (!fn[i].endsWith(File.separator)) {
						String st = currentDir + fn[i];
						toList.add(st);

					}
					fromList.deselect(fnidx[i]);

				}

			} else
			if (e.getActionCommand() == "..pbr") {
				int fnidx[] = toList.getSelectedIndexes();

				// Walks the selection backwards so each removal leaves the lower indexes still to
				// be removed in place.
				for (int j = fnidx.length - 1; j >= 0; j--) {
					toList.remove(fnidx[j]);
				}

			} else
			if (e.getActionCommand() == "..send") {

				// sendok tells the waiting upload code the outcome: 1 means send and 0 means
				// cancel.
				sendok = 1;
				uploadWin.setVisible(false);

			} else
			if (e.getActionCommand() == "..canc") {
				sendok = 0;
				uploadWin.setVisible(false);
			} else if (e.getActionCommand().endsWith(File.separator)) {
				fromList.removeAll();
				// The ".." entry is always listed first so the user can go up.
				fromList.add(".." + File.separatorChar);

				File tfd = new File(currentDir
						+ e.getActionCommand().substring(0,
								e.getActionCommand().length() - 1)
						+ File.separatorChar);
				if (e.getActionCommand().equals(
						".." + File.separatorChar)) {

					// Starting the search at length-3 skips the trailing separator. For example,
					// "/a/b/" finds the separator at index 2 and goes up to "/a/".
					int ft = currentDir.lastIndexOf(File.separatorChar,
							currentDir.length() - 3);
					if (ft >= 0) {

						tfd = new File(currentDir.substring(0, ft)
								+ File.separatorChar);
					} else {

						// At the top there is no parent, so the listing stays in the current
						// directory.
						tfd = new File(currentDir);
					}

					currentDir = tfd.getAbsolutePath();

				} else {

					currentDir = tfd.getAbsolutePath() + File.separatorChar;
				}

				// Lists only directories and .jpg, .jpeg or .gif files, matched without regard to
				// case, the same set myFilenameFilter accepts.
				String flist[] = tfd.list();
				for (int i = 0; i < flist.length; i++) {
					if ((new File(tfd.getAbsolutePath() + File.separatorChar
							+ flist[i])).isDirectory()) {
						flist[i] = flist[i] + File.separatorChar;
						fromList.add(flist[i]);
					} else if (flist[i].toLowerCase().endsWith(".jpg")
							|| flist[i].toLowerCase().endsWith(".jpeg")
							|| flist[i].toLowerCase().endsWith(".gif")) {
						fromList.add(flist[i]);
					}

				}

			}

		} else if (e.getActionCommand() == "canc_imgup") {
			sendok = 0;
			doppioWin.setVisible(false);
		} else if (e.getActionCommand() == "EXIT-YES") {
			runRT = false;
			// Probes a fixed 512 slots. Indexes past the vector's size throw and are ignored, so
			// every stored piano in that range is hidden.
			for (int i = 0; i < 512; i++) {
				try {
					if ((Piano) pianos.elementAt(i) != null) {
						((Piano) pianos.elementAt(i)).setVisible(false);
						pianos.setElementAt(null, i);
					}
				} catch (Exception ex) {
				}
			}

			for (int i = 0; i < devDatanr; i++) {
				if (devData[i] != null) {
					devData[i] = null;
				}
			}

			// Slots were only nulled above, so the vector is emptied here.
			pianos.removeAllElements();
			exitJDialog.setVisible(false);
			Myself = null;

			try {
				getAppletContext().showDocument(
						new URL("http://" + getCodeBase().getHost()
								+ "/closew.html"));
			} catch (Exception ex) {
			}

		} else if (e.getActionCommand() == "EXIT-NO") {
			exitJDialog.setVisible(false);
		} else if (e.getActionCommand() == "close_place") {
			// Writes the dialog choices back into the rect selected by disprect_piano and
			// disprect_position.
			if (modify_disprect == 1) {

				((DispRect) ((Piano) pianos.elementAt(disprect_piano)).disprect
						.elementAt(disprect_position)).bgColor = decodeColorExt(drectColor
						.getSelectedIndex());
				((DispRect) ((Piano) pianos.elementAt(disprect_piano)).disprect
						.elementAt(disprect_position)).fgColor = decodeColorExt(drectColor1
						.getSelectedIndex());
				((DispRect) ((Piano) pianos.elementAt(disprect_piano)).disprect
						.elementAt(disprect_position)).thick = (byte)(drectThick
						.getSelectedIndex() + 1);
				// The thickness is the list index + 1, so the first entry gives thick 1.
				modify_disprect = 0;

			}
			placeWindow.setVisible(false);

			((Piano) pianos.elementAt(disprect_piano)).repaint();
		} else if (e.getActionCommand() == "cont_imgup") {
			sendok = 1;
			doppioWin.setVisible(false);
		} else if (e.getActionCommand().startsWith("DLCLOSE")) {
			// Hides every open per-device value dialog before closing the device list.
			for (int i = 0; i < devDatanr; i++) {
				if (devData[i].valJDialog != null) {
					devData[i].valJDialog.setVisible(false);
				}

			}

			deviceListWin.setVisible(false);
			// Resets to the first entry so the next opening starts clean, together with
			// first_time_put.
			deviceList.setSelectedIndex(0);
			first_time_put = true;

		} else if (e.getActionCommand() == "okloaderrfin") {
			loaderrWindowfin.setVisible(false);

		} else if (e.getActionCommand() == "okloaderr") {
			loaderrWindow.setVisible(false);

		}

	}

	public void updateData() {
		// Polling is skipped entirely while isGlobal is set.
		if (isGlobal) {
			return;
		}
		String st1 = "";

		if (xweb_model == 3000) {
			String msg = "";
			for (int i = 0; i < devDatanr; i++) {
				st1 += devData[i].realuid;
				if (i < devDatanr - 1) {
					st1 += "|";
				}
			}

			try {
				// The request is "DEVLST=0|" followed by the device uids joined by '|', for
				// example "DEVLST=0|a|b". The reply is read as one line per device, in the same
				// order.
				st1 = "DEVLST=0|" + st1;

				URLConnection con = (new URL("http://" + getCodeBase().getHost()
						+ "/cgi-bin/runtime.cgi")).openConnection();
				con.setDoOutput(true);
				PrintWriter pout = new PrintWriter(
						con.getOutputStream());
				pout.println(st1);
				pout.close();

				BufferedReader in = new BufferedReader(new InputStreamReader(
						con.getInputStream()));
				for (int i = 0; i < devDatanr; i++) {

					msg = in.readLine();
					if (msg == null || msg.equals("-123")
							|| msg.startsWith("ERROR")) {

						// A missing line, "-123" or an "ERROR" reply stops reading, so the
						// remaining devices keep their previous values.
						break;
					}


					// Each reply line must hold one token per analog value plus four more: the
					// on/off word, the inputs word, the outputs word and the status word. For
					// example, with analNR = 2 the line must split into exactly 6 tokens.
					int campi = (devData[i].analNR + 1
					+ 1 +1 + 1 );
					StringTokenizer s = new StringTokenizer(msg, "|");

					if (s.countTokens() != campi) {

						// A token-count mismatch ends parsing for this and every later device,
						// which keep the values from the previous poll.
						i = devDatanr;

						break;

					}


					String tempo;
					for (int j = 0; j < devData[i].analNR; j++) {

						tempo = s.nextToken();
						devData[i].values[j] = tempo + " "
								+ devData[i].um[j];
					}

					// The on/off state is bit 0 of the word, held in its last hex digit.
					if ((Integer.parseInt(String.valueOf(s.nextToken()
							.charAt(31)), 16) & 0x01) != 0) {

						devData[i].state_onoff = true;
					} else {
						devData[i].state_onoff = false;
					}

					String msg_digi;
					int bita, bitb, chara;

					// 32 hex digits, bit 0 in the last digit
					msg_digi = s.nextToken();
					for (int j = 0; j < devData[i].inputNR; j++) {

						// Bit n sits in hex digit 31 - n/4, counted from the left, at position n%4
						// inside that digit. For example, bit 5 reads digit 30 with mask 2. Only
						// bits 0 to 127 fit in the 32 digits.
						bita = 31 - (devData[i].inputsBit[j] / 4);
						bitb = devData[i].inputsBit[j] % 4;
						chara = Integer.parseInt(String.valueOf(msg_digi
								.charAt(bita)), 16);
						if ((chara & 1 << bitb) != 0) {
							devData[i].inputsVal[j] = true;
						} else {
							devData[i].inputsVal[j] = false;
						}

					}

					msg_digi = s.nextToken();
					for (int j = 0; j < devData[i].digiNR; j++) {
						bita = 31 - (devData[i].digioBit[j] / 4);
						bitb = devData[i].digioBit[j] % 4;
						chara = Integer.parseInt(String.valueOf(msg_digi
								.charAt(bita)), 16);
						if ((chara & 1 << bitb) != 0) {
							devData[i].digiVal[j] = true;
						} else {
							devData[i].digiVal[j] = false;
						}

					}

					String app_stati = s.nextToken();
					// Any nonzero digit in the status word counts as an alarm.
					if (!app_stati.equals("00000000000000000000000000000000")) {
						devData[i].inAlarm = true;
					} else {
						devData[i].inAlarm = false;
					}

					// The top bit of the first status digit marks a lost link, and it also forces
					// the device to off.
					if (((Integer.parseInt(String.valueOf(app_stati
							.charAt(0)), 16) >> 3) & 0x01) == 1) {
						devData[i].state_nolink = true;
						devData[i].state_onoff = false;
					} else {
						devData[i].state_nolink = false;
					}

					// An offline or unlinked device shows dashes and all-false bits instead of
					// stale readings.
					if ((devData[i].state_nolink || (!devData[i].state_onoff))) {
						for (int j = 0; j < devData[i].analNR; j++) {
							String temp = " - - - " + devData[i].um[j];
							devData[i].values[j] = temp;
						}

						for (int j = 0; j < devData[i].digiNR; j++) {
							devData[i].digiVal[j] = false;
						}

						for (int j = 0; j < devData[i].inputNR; j++) {
							devData[i].inputsVal[j] = false;
						}

					}

				}

				in.close();
			} catch (Exception e) {
				System.err.println("In updatedata:" + e);
			}

		} else if (xweb_model == 500) {

			try {
				URLConnection con = (new URL("http://" + getCodeBase().getHost()
						+ "/cgi-bin/runtime.cgi")).openConnection();
				con.setDoOutput(true);
				PrintWriter pout = new PrintWriter(
						con.getOutputStream());
				// The request is "NDVC=n&DEV_i=1|uid|analog indexes|output bits|input bits|&..."
				// with one DEV_i block per device.
				String msg500 = "NDVC=" + devDatanr + "&";

				for (int i = 0; i < devDatanr; i++) {

					msg500 += "DEV_" + i + "=" + 1 + "|" + devData[i].uid + "|";
					for (int j = 0; j < devData[i].analNR; j++) {
						msg500 += devData[i].analogiche_index_500[j] + "|";
					}
					for (int j = 0; j < devData[i].digiNR; j++) {
						msg500 += devData[i].digioBit[j] + "|";
					}
					for (int j = 0; j < devData[i].inputNR; j++) {
						msg500 += devData[i].inputsBit[j] + "|";
					}
					msg500 += "&";
				}

				// Drops the trailing '&'. With no devices, "NDVC=0&" is sent as "NDVC=0".
				pout.println(msg500.substring(0, msg500.length() - 1));
				pout.close();

				BufferedReader in = new BufferedReader(new InputStreamReader(
						con.getInputStream()));

				for (int i = 0; i < devDatanr; i++) {

					int spare = 0;
					int offline = 0;

					String msg = in.readLine();

					if (msg == null || msg.equals("-123")
							|| msg.startsWith("ERROR")) {
						// Unlike the 3000 protocol, a bad line here skips only this device, and
						// reading goes on with the next line.
						continue;
					}

					StringTokenizer s = new StringTokenizer(msg, "|");

					// The first field is not used. The next two fields are the state flags, and
					// the per-device values follow them.
					s.nextToken();
					String tempo = s.nextToken();

					if ((tempo.equals("0")) ) {
						offline = 1;
						devData[i].state_onoff = true;
					} else {
						devData[i].state_onoff = false;
					}

					if ((tempo = s.nextToken()).equals("1") ) {
						offline = 1;
						spare = 1;
						devData[i].state_nolink = true;
					} else {
						devData[i].state_nolink = false;
					}

					// The value tokens are read only when neither flag marked the device offline,
					// so an offline reply may be shorter.
					if (offline == 0) {
						for (int j = 0; j < devData[i].analNR; j++) {
							String temp = s.nextToken();
							String max = "" + devData[i].um[j];


							devData[i].values[j] = temp + " " + max;
						}

						for (int j = 0; j < devData[i].digiNR; j++) {
							if ((tempo = s.nextToken()).equals("1") ) {
								devData[i].digiVal[j] = true;
							} else {
								devData[i].digiVal[j] = false;
							}
						}

						for (int j = 0; j < devData[i].inputNR; j++) {
							if ((tempo = s.nextToken()).equals("1") ) {
								devData[i].inputsVal[j] = true;
							} else {
								devData[i].inputsVal[j] = false;
							}
						}

						// Any '1' in the last field counts as an alarm.
						if ((tempo = s.nextToken()).indexOf("1") >= 0) {
							devData[i].inAlarm = true;
						} else {
							devData[i].inAlarm = false;
						}

					} else {
						for (int j = 0; j < devData[i].analNR; j++) {
							String temp = " - - - ";
							String max = "" + devData[i].um[j];
							devData[i].values[j] = temp + max;

						}
						for (int j = 0; j < devData[i].inputNR; j++) {
							devData[i].inputsVal[j] = false;
						}

						for (int j = 0; j < devData[i].digiNR; j++) {
							devData[i].digiVal[j] = false;
						}

					}

				}
			} catch (Exception e) {
				System.err.println("In updatedata: " + e);
			}
		}

	}

	public String getAppletInfo() {
		return "LaJout applet for Northwind\nby Alex Sample 2004-2006\n";
	}

	/**
	 * Accepts the same image extensions as the upload directory listing, ignoring case.
	 */
	public class myFilenameFilter implements FilenameFilter {
		public boolean accept(File dir, String name) {

			if (name.toLowerCase().endsWith(".jpg")
					|| name.toLowerCase().endsWith(".jpeg")
					|| name.toLowerCase().endsWith(".gif"))
				return true;
			else
				return false;
		}
	}

	protected static class Piano extends JFrame implements ActionListener,
			WindowListener, ItemListener {


		public DrawArea myDrawArea;
		public Piano myself;
		public boolean needsFastRefresh = true;
		public JDialog codeJDialog;
		public JPasswordField codeValue;
		public Color gridColor = Color.lightGray;
		public boolean hasGrid = false;
		public JComboBox gridColorCh;
		private JCheckBoxMenuItem grid;
		private JDialog gridWindow;
		private JComboBox globalDeviceType;
		private JDialog warnPlaceCom;

		public int hd;
		public int wd;

		private JDialog imgloader;
		List flist;
		JDialog ctextWindow;

		int disprect_nr = 0;
		public Vector disprect = new Vector(1, 1);
		int simplerect_nr = 0;
		public Vector simplerect = new Vector(1, 1);
		int senses_nr = 0;
		public Vector senses = new Vector(1, 1);
		int ctexts_nr = 0;
		public Vector ctexts = new Vector(1, 1);
		int device_nr = 0;
		public Vector devices = new Vector(1, 1);
		int dispcmd_nr = 0;
		public Vector dispcmd = new Vector(1, 1);
		int dispimage_nr = 0;
		public Vector dispimage = new Vector(1, 1);

		Image mybgimage;
		String mybgimageName;
		public JTextField ctextTF;
		private JComboBox ctextFont;
		private JComboBox ctextAttr;
		private JComboBox ctextDim;
		private JComboBox ctextCol;
		public JDialog rectWindow;
		public JComboBox rectBgColor;

		public JCheckBox rectShadow;
		public JDialog sensaWindow;
		private JComboBox sensaColor;
		public JDialog globalWindow;

		private JMenuBar mb = new JMenuBar();

		private JMenu tool_menu;

		private JMenu winJMenu;
		private JMenu layer_menu;

		private JMenu fileJMenu;
		private JMenu imagesJMenu;

		private JMenu runtimeJMenu;
		private JMenu digital_inputs;

		private JMenuItem addSensArea;
		private JMenuItem winMain;
		private JMenuItem startRT;
		private JMenuItem stopRT;
		private JMenuItem saveAllMi;
		private JMenuItem newPiano;
		private JMenuItem saveLayoutMI;

		private JDialog newJDialog;
		JTextField New_nome;
		JComboBox New_colore;

		private JComboBox New_colore2;
		private JButton new_yes;
		private JButton new_no;

		private JDialog confirmJDialog;

		private JDialog confirmJDialog1;
		private JDialog confirmJDialogSave;

		private JPopupMenu helperJMenu;
		private JPopupMenu helperJMenuExt;
		private JPopupMenu helperJMenuSmall;
		private JMenuItem moveMI;
		private JMenuItem editMI;
		private JMenuItem deleteMI;
		private JMenuItem editListMI;

		boolean inserting_small_image = false;
		int choosenImg = 0;
		private int myIndex = 0;
		Color myBgcolor;
		String pianoName;

		public Image buffer;
		public Graphics gg;
		public int adding_device_which = 0;

		public boolean firstDTdrag = false;
		boolean doFontMetrics = false;
		boolean doDeviceMetrics = false;
		boolean doDeviceMetricsAll = false;
		public String stringa_500 = "";

		public JDialog setJDialog;
		JFrame tempBack;
		public JDialog nospaceWin;
		Piano loader;
		int sendingBool = 0;
		int saving_all = 0;
		int deleting_image = 0;
		int dnload_image = 0;
		int countimages = 0;

		private JTextField newLayerText;
		private JDialog newLayerName;
		private JDialog newLayout;

		public int total_cmd = 0;
		public int total_sp_cmd = 0;


		private int mod_x = 0;
		private int mod_y = 0;
		private boolean firstdragging = false;

		int onWhat = 0;

		final LaJout owner;

		/**
		 * Keeps the owning applet so the frame can reach shared state such as pianos and devData.
		 */
		protected Piano(LaJout ovner) {

			super();
			this.owner = ovner;

			myself = this;

		}

		public static class DrawArea extends JPanel implements MouseListener,
				MouseMotionListener {
			private final Piano piano;

			public DrawArea(Piano piano) {
				this.piano = piano;
			}

			public void paint(Graphics g) {
				update(g);
			}

		}


	}
};
