import java.applet.Applet;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

/**
 * Applet for placing devices, commands, texts, images and areas on layer windows, and in runtime
 * for sending commands and viewing alarms. The mode flags, the 0/1 action flags and the selection
 * indexes below are shared by all layers.
 */
public class LaJout extends Applet implements ActionListener, ItemListener {

	/** Popup shown while the alarm list is being loaded. */
	private JDialog warnWaitAlm;

	/** Main frame, parent of the alarms dialog. */
	public JFrame mF = new JFrame();

	/** All known commands. */
	public Comando[] allCommands = new Comando[75];

	/** Popup showing the placement status. */
	JDialog placeWindow;

	/** Text of the placement status popup. */
	JLabel placeStatus = new JLabel("                                         ", JLabel.CENTER);

	/** Command selection window. */
	public JDialog cmdWindow;

	/** Button group of the runtime command window. */
	private ButtonGroup fastCBG;

	/** Model code of the target device. */
	int xweb_model = 3000;

	/** Localized user interface strings. */
	public String[] langStrings = new String[220];

	/** Default cursor. */
	public Cursor defaultCur = new Cursor(Cursor.DEFAULT_CURSOR);

	/** Hand cursor. */
	public Cursor handCur = new Cursor(Cursor.HAND_CURSOR);

	/** True while the applet is in runtime mode. */
	public boolean runRT = false;

	/** True in runtime-only mode. */
	public boolean justRT = false;

	/** Whether a new command shows its name. */
	public JCheckBox cmdPutnameCB = new JCheckBox("", true);

	/** Name field of the command window. */
	public JTextField cmdName = new JTextField(25);

	/**
	 * Background of the command windows.
	 */
	private Color blu_scuro = new Color(0x9DB5CD);
	/**
	 * Background of the alarm list dialog.
	 */
	Color blu_chiaro = new Color(0x6593B1);

	/** Checkboxes of the devices selectable for a global command. */
	public JCheckBox[] globalChecked = new JCheckBox[250];

	/** Whether commands may be sent (true by default). */
	public boolean canSendCommands = true;

	/**
	 * These layouts are shared by several panels; FlowLayout and GridLayout keep no per-container
	 * state, so one instance can serve many.
	 */
	private FlowLayout fl_lo_left = new FlowLayout(FlowLayout.LEFT);

	private FlowLayout fl_lo_left_0_0 = new FlowLayout(FlowLayout.LEFT, 0, 0);

    private GridLayout gr_lo_1_1 = new GridLayout(1, 1);

    private GridLayout gr_lo_1_3 = new GridLayout(1, 3);

	/**
	 * Code stored with a new command, together with whether cmdCode is checked; three columns,
	 * "000" by default.
	 */
	public JTextField cmdCodeVal = new JTextField("000", 3);

	/** Device indexes matching the globalChecked checkboxes. */
    public int[] globalIndexes = new int[250];

    /** Number of globalChecked checkboxes. */
    public int globalNumber;

	/** Current resolution index. */
    public byte currentres = 1;

	/**
	 * Read once when the applet is built. The alarm dialog centres on it, while the command
	 * windows centre on screenX and screenY.
	 */
	final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

    /** Screen width. */
    int screenX = 800;

    /** Screen height. */
    int screenY = 600;

    /**
     * Button widths, indexed as [currentres][cmdDimension index]. Both indexes run from 0 to 4, so
     * every row must keep five entries; row 1, column 2 gives 150.
     */
    private static final int button_dims_x[][] = { { 38, 56, 112, 150, 225, }, { 50, 75, 150, 200, 300, },
            { 64, 96, 192, 256, 384, }, { 80, 120, 240, 320, 480, }, { 100, 150, 300, 400, 600, }, };

	/**
	 * Button heights, indexed the same way as button_dims_x; row 1, column 2 gives 45.
	 */
	private static final int[][] button_dims_y = { { 17, 24, 36, 56, 72, }, { 21, 30, 45, 70, 90, }, { 27, 38, 58, 90, 115, },
            { 36, 51, 77, 119, 196, }, { 42, 60, 90, 140, 180, }, };

    /**
     * Layers.
     */
    public Vector pianos = new Vector(1, 1);

    /**
     * Current ditype.
     */
    public int ditype = 0;

    /**
     * Index of the main layer.
     */
    int mainLayer = 0;

    /**
     * Index of the current device data (-1 while a global command is added).
     */
    public int currDev = 0;

    /**
     * Data of the configured devices.
     */
    public DispData[] devData = new DispData[250];

    /**
     * True until a just placed device has been dropped.
     */
    public boolean just_added_device = false;

    /**
     * True while the motion rectangles of a just placed device are being placed.
     */
    public boolean just_added_drawrect = false;

    /**
     * Font to be used in the applet.
     */
    Font appFont = getFontARB(12);

    /**
     * Grid layout.
     */
    GridLayout gr_lo_0_1 = new GridLayout(0, 1);

    /**
     * Grid layout.
     */
    GridLayout gr_lo_1_2 = new GridLayout(1, 2);

    /**
     * 1 while a global command is being added. The devices checked in globalChecked then go into
     * the command, and currDev is -1 while it is built.
     */
    public int adding_global = 0;

    /**
     * 1 while a description text is being placed.
     */
    public int adding_text = 0;

    /** 1 while a description text is being dragged. */
    public int dragging_text = 0;

    /** Index of the selected description text. */
    public int dragging_text_which = 0;

    /** Index of the currently selected sensitive area. */
    public int dragging_sense_which = 0;

    /** 1 while a sensitive area is being dragged. */
    public int dragging_sense = 0;

    /** 1 while a device rectangle is being dragged. */
    public int dragging_rect = 0;

    /** 1 while a simple rectangle is being dragged. */
    public int dragging_srect = 0;

    /** Alarm list dialog. */
    public JDialog alarmsJDialog;

    /**
     * 1 while the next click places a device built from devData[currDev].
     */
    public int adding_device = 0;

    /**
     * While 0, the device's value dialog is brought forward once all its motion rectangles are
     * placed.
     */
    public int modify_device = 0;

    /** Index of the selected device. */
    public int dragging_device_which = 0;

    /** 1 while a device is being dragged. */
    public int dragging = 0;

    /** 1 while a motion rectangle is being placed. */
    public int drawing_rect = 0;

    /** Index of the selected device rectangle. */
    public int drawing_rect_which = 0;

    /** Index of the digital output whose rectangle is being placed. */
    public int checking_rect_which = 0;

    /** Index of the selected simple rectangle. */
    public int drawing_srect_which = 0;

    /**
     * 1 while the next click places a command made from the boxes checked in the command window.
     */
    public int drawing_cmd = 0;

    /** Coordinate of the command start. */
    public int cmd_x;

    /** Coordinate of the command start. */
    public int cmd_y;

    /** Coordinate of the command end. */
    public int cmd_x_end;

    /** Coordinate of the command end. */
    public int cmd_y_end;

    /**
     * Index in dispcmd of the selected command.
     */
    public int drawing_cmd_which = 0;

    /** 1 while a command is being dragged. */
    public int dragging_cmd = 0;

    /** Checkboxes of the commands. */
    public JCheckBox[] cmdCB = new JCheckBox[75];

    /** Checkboxes of the special commands. */
    public JCheckBox[] spCB = new JCheckBox[32];

    /** Values of the special commands. */
    public JTextField[] spCBvals = new JTextField[32];

    /** Index of the selected image. */
    public int drawing_image_which = 0;

    /** 1 while an image is being dragged. */
    public int dragging_image = 0;

    /** Current dimension in the commands window. */
    public JComboBox cmdDimension;

    /** Font size in the command window. */
    public JComboBox cmdFsize;

    /** The background in the commands window. */
    public JComboBox cmdBgColor;

    /** Text color in the commands window. */
    public JComboBox cmdTextColor;

    /** Code activation checkbox in the command window. */
    public JCheckBox cmdCode;

    /** LCD checkbox set in the command window. */
    public JCheckBox cmdLCD;

    /** Ids of the commands shown in the command window. */
    public int[] cboxes_id = new int[75];

    /**
     * One layer window. Each element kind lives in a Vector with its own _nr count. Null entries
     * are free slots that placements reuse, so _nr counts them too and every scan must skip them.
     */
    protected class Piano extends JFrame implements ActionListener, WindowListener, ItemListener {

        /**
         * Owner of the command windows, and listener of their controls and of the alarm dialog.
         */
        public Piano myself;

        /** Code entry dialog. */
        public JDialog codeJDialog;
        /**
         * Code typed before sending a command whose usecode is set.
         */
        public JPasswordField codeValue;

        public int hd;
        public int wd;

        /**
         * Number of device rectangles.
         */
        int disprect_nr;

        /**
         * Device rectangles.
         */
        public Vector disprect;

        /**
         * Number of simple rectangles.
         */
        int simplerect_nr;

        /**
         * Simple rectangles.
         */
        public Vector simplerect;

        /**
         * Number of sensitive areas.
         */
        int senses_nr;

        /**
         * Sensitive areas.
         */
        public Vector senses;

        /**
         * Number of texts.
         */
        int ctexts_nr;

        /**
         * Description texts on the screen.
         */
        public Vector ctexts;

        /**
         * Number of devices.
         */
        int device_nr;

        /**
         * Devices.
         */
        public Vector devices;

        /**
         * Commands number.
         */
        int dispcmd_nr;

        /**
         * Commands.
         */
        public Vector dispcmd;

        /**
         * Images number.
         */
        int dispimage_nr;

        /**
         * Images.
         */
        public Vector dispimage;

        /**
         * Text of the description being added.
         */
        public JTextField ctextTF;

        /**
         * Font selector.
         */
        private JComboBox ctextFont;

        /**
         * Style selector.
         */
        private JComboBox ctextAttr;

        /**
         * Size selector.
         */
        private JComboBox ctextDim;

        /**
         * Color selector.
         */
        private JComboBox ctextCol;

        /**
         * Popup for right-click helpers.
         */
        private JPopupMenu helperJMenu;

        /**
         * Popup for right-click helpers on global commands.
         */
        private JPopupMenu helperJMenuExt;

        /**
         * Popup for right-click helpers images.
         */
        private JPopupMenu helperJMenuSmall;

        /**
         * Index of this layer in pianos.
         */
        private int myIndex;

        /**
         * Off-screen buffer.
         */
        public Image buffer;

        /**
         * Graphics of the off-screen buffer.
         */
        public Graphics gg;

        /**
         * Index of the device being added.
         */
        public int adding_device_which;

        /**
         * True once an element has been picked for dragging or for its menu.
         */
        public boolean firstDTdrag;

        /** Text sizes must be measured again. */
        boolean doFontMetrics;

        /** Device sizes must be measured again. */
        boolean doDeviceMetrics;

        /** Number of commands in the command window. */
        public int total_cmd;

        /** Number of special commands in the command window. */
        public int total_sp_cmd;

        /**
         * Offset of the dragged element from the pointer.
         */
        private int mod_x;

        /**
         * Offset of the dragged element from the pointer.
         */
        private int mod_y;

        /**
         * True until a just placed element is dragged.
         */
        private boolean firstdragging;

        /** what you are currently clicking on. */
        int onWhat;

        /** Drawing panel of the layer, handling the mouse. */
        public class DrawArea extends JPanel implements MouseListener, MouseMotionListener {

            /**
             * Handles every click of the layer. The tests run in priority order: right click while
             * editing, then a pending text, device or command placement, then a pending drop, and
             * only then plain clicks on elements.
             */
            @Override
            public void mouseClicked(MouseEvent e) {
                boolean onGen = false;
                int newinstace = 0;
                int i, j;
                boolean ok = true;
                String ss = null;
                int x = e.getX();
                int y = e.getY();
                onWhat = 0;
                // In runtime, a right click skips this branch; on a device, it opens the quick
                // command window further down.
                if (((e.getModifiers() & InputEvent.BUTTON3_MASK) != 0) && (!runRT && !justRT)) {
                    // Right click while editing: pick the element under the pointer and show its menu
                    dragging_srect = dragging_cmd = dragging_rect = dragging_sense = dragging_text = dragging = 0;
                    // Together with the drag flags cleared just before, every selection index goes
                    // back to 0, so nothing from an earlier action stays selected.
                    drawing_image_which = drawing_cmd_which = drawing_rect_which = dragging_text_which = dragging_device_which = dragging_sense_which = drawing_srect_which = 0;

                    // Hit-test order matters: images, simple rectangles, sensitive areas, device
                    // rectangles, devices, commands, then texts. Each later match overwrites
                    // onWhat and the selection index. Where elements overlap, the last type
                    // scanned wins, and within one type the highest index wins. Null entries are
                    // free slots and are skipped.
                    for (i = 0; i < dispimage_nr; i++)
                        if (dispimage.elementAt(i) != null
                                && x >= ((DispImage) dispimage.elementAt(i)).xd
                                && x <= (((DispImage) dispimage.elementAt(i)).xd + ((DispImage) dispimage.elementAt(i)).wd)
                                && y >= ((DispImage) dispimage.elementAt(i)).yd
                                && y <= (((DispImage) dispimage.elementAt(i)).yd + ((DispImage) dispimage.elementAt(i)).hd)) {
                            drawing_image_which = i;
                            firstDTdrag = true;
                            onWhat = 7;
                        }

                    for (i = 0; i < simplerect_nr; i++)
                        if (simplerect.elementAt(i) != null
                                && x >= ((SimpleRect) simplerect.elementAt(i)).xd
                                && x <= (((SimpleRect) simplerect.elementAt(i)).xd + ((SimpleRect) simplerect.elementAt(i)).wd)
                                && y >= ((SimpleRect) simplerect.elementAt(i)).yd
                                && y <= (((SimpleRect) simplerect.elementAt(i)).yd + ((SimpleRect) simplerect.elementAt(i)).hd)) {
                            drawing_srect_which = i;
                            firstDTdrag = true;
                            onWhat = 6;
                        }

                    // Sensitive areas and devices use strict comparisons, so a click exactly on
                    // their border misses them; the other element types include the border.
                    for (i = 0; i < senses_nr; i++)
                        if (senses.elementAt(i) != null
                                && x > ((SensibleArea) senses.elementAt(i)).xd
                                && x < (((SensibleArea) senses.elementAt(i)).xd + ((SensibleArea) senses.elementAt(i)).wd)
                                && y > ((SensibleArea) senses.elementAt(i)).yd
                                && y < (((SensibleArea) senses.elementAt(i)).yd + ((SensibleArea) senses.elementAt(i)).hd)) {
                            dragging_sense_which = i;
                            firstDTdrag = true;
                            onWhat = 3;
                        }

                    for (i = 0; i < disprect_nr; i++)
                        if (disprect.elementAt(i) != null
                                && x >= ((DispRect) disprect.elementAt(i)).xd
                                && x <= (((DispRect) disprect.elementAt(i)).xd + ((DispRect) disprect.elementAt(i)).wd)
                                && y >= ((DispRect) disprect.elementAt(i)).yd
                                && y <= (((DispRect) disprect.elementAt(i)).yd + ((DispRect) disprect.elementAt(i)).hd)) {
                            drawing_rect_which = i;
                            firstDTdrag = true;
                            onWhat = 4;
                        }

                    // An exception while testing a device is logged, and the scan goes on with the
                    // next device.
                    for (i = 0; i < device_nr; i++)
                        try {
                            if (devices.elementAt(i) != null && x > ((Dispositivo) devices.elementAt(i)).xd
                                    && x < (((Dispositivo) devices.elementAt(i)).xd + ((Dispositivo) devices.elementAt(i)).wd)
                                    && y > ((Dispositivo) devices.elementAt(i)).yd
                                    && y < (((Dispositivo) devices.elementAt(i)).yd + ((Dispositivo) devices.elementAt(i)).hd)) {
                                dragging_device_which = i;
                                firstDTdrag = true;
                                onWhat = 1;
                            }
                        } catch (Exception ex) {
                            System.err.println("CDV: " + ex);
                        }

                    for (i = 0; i < dispcmd_nr; i++)
                        if (dispcmd.elementAt(i) != null && x >= ((DispCmd) dispcmd.elementAt(i)).xd
                                && x <= (((DispCmd) dispcmd.elementAt(i)).xd + ((DispCmd) dispcmd.elementAt(i)).wd)
                                && y >= ((DispCmd) dispcmd.elementAt(i)).yd
                                && y <= (((DispCmd) dispcmd.elementAt(i)).yd + ((DispCmd) dispcmd.elementAt(i)).hd)) {
                            drawing_cmd_which = i;
                            firstDTdrag = true;
                            // A cDev of -1 marks a global command, which gets the extended menu.
                            if (((DispCmd) dispcmd.elementAt(i)).cDev == -1) {
                                onGen = true;
                            } else {
                                onGen = false;
                            }
                            onWhat = 5;
                        }

                    // Texts are anchored at their baseline, so the hit box spans from yd - size up
                    // to yd, and from xd to xd + len. For example, yd=100 with size=14 accepts y
                    // from 86 to 100.
                    for (i = 0; i < ctexts_nr; i++) {
                        if (ctexts.elementAt(i) != null
                                && x >= ((DescText) ctexts.elementAt(i)).xd
                                && x <= (((DescText) ctexts.elementAt(i)).xd + ((DescText) ctexts.elementAt(i)).len)
                                && y >= (((DescText) ctexts.elementAt(i)).yd - ((DescText) ctexts.elementAt(i)).size)
                                && y <= ((DescText) ctexts.elementAt(i)).yd) {
                            dragging_text_which = i;
                            firstDTdrag = true;
                            onWhat = 2;
                        }
                    }

                    // firstDTdrag, set by any hit above, chooses between a menu and raising the
                    // current device's value dialog. Global commands get helperJMenuExt, images
                    // get helperJMenuSmall, and everything else gets helperJMenu.
                    if (firstDTdrag) {
                        if (onWhat == 5 && onGen) {
                            helperJMenuExt.show(this, x, y);
                        } else if (onWhat == 7) {
                            helperJMenuSmall.show(this, x, y);
                        } else {
                            helperJMenu.show(this, x, y);
                        }
                    } else {
                        if (devData[currDev].valJDialog != null) {
                            if (devData[currDev].valJDialog.isVisible()) {
                                devData[currDev].valJDialog.toFront();
                            }
                        }
                    }
                } else {
                    // The currDev != -1 test keeps devData from being indexed with -1.
                    if (!firstDTdrag && currDev != -1) {
                        if (devData[currDev].valJDialog != null) {
                            if (devData[currDev].valJDialog.isVisible()) {
                                devData[currDev].valJDialog.toFront();
                            }
                        }
                    }
                    if (adding_text == 1) {
                        // Reuse the first free slot, otherwise append
                        newinstace = 1;
                        for (i = 0; i < ctexts_nr && newinstace == 1; i++) {
                            if (ctexts.elementAt(i) == null) {
                                newinstace = 0;
                                ctexts.setElementAt(new DescText(ctextTF.getText(), x, y,
                                        (byte) ctextAttr.getSelectedIndex(), (byte) ctextDim.getSelectedIndex(),
                                        (byte) ctextFont.getSelectedIndex(), (byte) ctextCol.getSelectedIndex()), i);
                            }
                        }
                        // The loop's i++ runs once more after a free slot is filled, so i-- brings
                        // i back to that slot. For example, a null at index 2 ends the loop with
                        // i=3, and i-- gives 2. When no slot is free, the value is replaced below.
                        i--;
                        if (newinstace == 1) {
                            {
                                ctexts.insertElementAt(new DescText(ctextTF.getText(), x, y,
                                        (byte) ctextAttr.getSelectedIndex(), (byte) ctextDim.getSelectedIndex(),
                                        (byte) ctextFont.getSelectedIndex(), (byte) ctextCol.getSelectedIndex()), ctexts_nr);
                                // Takes the appended index and grows the count in one step;
                                // ctexts_nr counts null entries too.
                                i = ctexts_nr++;
                            }
                        }
                        // The new text follows the pointer straight away and stays where it was
                        // placed until it has been dragged.
                        adding_text = 0;
                        setCursor(defaultCur);
                        // The new text needs its size measured before the hit tests use len and
                        // size.
                        doFontMetrics = true;
                        repaint();
                        firstdragging = true;
                        dragging_text_which = i;
                        dragging_text = 1;
                        onWhat = 2;
                        firstDTdrag = true;
                    } else {
                        if (adding_device == 1) {
                            int numinput = 0;
                            int numdigo = 0;
                            int numanstr = 0;
                            int i2;
                            // At most 32 analog values and 128 inputs or icon outputs can be
                            // bound. analNR, inputNR and digiNR must not exceed these sizes, or
                            // the loops below throw ArrayIndexOutOfBoundsException.
                            int[] bind = new int[32];
                            String[] btext = new String[32];
                            int[] bindighi = new int[128];
                            int[] btype = new int[128];
                            String[] btext_stati = new String[128];
                            boolean[] btype_blink = new boolean[128];
                            for (i2 = 0; i2 < devData[currDev].analNR; i2++) {
                                if (devData[currDev].valCB[i2].isSelected()) {
                                    btext[numanstr] = devData[currDev].labels[i2].getText();
                                    // An empty label becomes a single space, so every bound entry
                                    // has at least one character.
                                    if (btext[numanstr].length() < 1) {
                                        btext[numanstr] = " ";
                                    }
                                    bind[numanstr] = i2;
                                    numanstr++;
                                }
                            }
                            for (i2 = 0; i2 < devData[currDev].inputNR; i2++) {
                                if (devData[currDev].inputsCB[i2].isSelected()) {
                                    btext_stati[numinput] = devData[currDev].inputs[i2].getText();
                                    if (btext_stati[numinput].length() < 1) {
                                        btext_stati[numinput] = " ";
                                    }
                                    bindighi[numinput] = i2;
                                    btype_blink[numinput] = devData[currDev].inputsBlink[i2].isSelected();
                                    numinput++;
                                }
                            }
                            for (i2 = 0; i2 < devData[currDev].digiNR; i2++) {
                                if (devData[currDev].digioCB[i2].isSelected()) {
                                    // Only outputs whose type button reports "Icon" are drawn
                                    // inside the device; "Motion" outputs get their own rectangles
                                    // after the device is dropped.
                                    if (devData[currDev].digioCBType[i2].getSelection().getActionCommand()
                                            .equals("Icon")) {
                                        btype[numdigo] = i2;
                                        numdigo++;
                                    }
                                }
                            }
                            // totsize is the height of the new device, summed from its blocks;
                            // font sizes come from combo indexes as index*2+10. Analog values take
                            // two lines plus 5: fsize2 index 1 gives 2*12+5 = 29. Icon outputs add
                            // a fixed 22. Each input takes its font size plus 2: three inputs at
                            // fsize3 index 0 add 3*12 = 36.
                            int totsize = 0;
                            if (numanstr != 0) {
                                totsize += 2 * ((devData[currDev].fsize2.getSelectedIndex()) * 2 + 10) + 5;
                            }
                            if (numdigo != 0) {
                                totsize += 22;
                            }
                            if (numinput == 0) {
                            } else {
                                totsize += (numinput * ((devData[currDev].fsize3.getSelectedIndex()) * 2 + 10 + 2));
                            }
                            // With nothing to draw and no name, no Dispositivo is created. The
                            // click instead starts placing the first selected "Motion" output; the
                            // loop stops there because drawing_rect becomes 1.
                            if (numanstr + numdigo + numinput == 0 && !devData[currDev].devPutname.isSelected()) {
                                // Nothing to show: go straight to placing the motion rectangles
                                drawing_rect = 0;
                                for (i2 = 0; i2 < devData[currDev].digiNR && drawing_rect == 0; i2++) {
                                    if (devData[currDev].digioCB[i2].isSelected()) {
                                        if (devData[currDev].digioCBType[i2].getSelection().getActionCommand()
                                                .equals("Motion")) {
                                            drawing_rect = 1;
                                            just_added_drawrect = true;
                                            checking_rect_which = i2;
                                            placeStatus.setText(langStrings[17] + " "
                                                    + devData[currDev].digioCB_name[i2]);
                                            placeWindow.setVisible(true);
                                            setCursor(handCur);
                                        }
                                    }
                                }
                            } else {
                                // i becomes the index of the first null entry, or device_nr when
                                // there is none, in which case device_nr grows by one. ok turns
                                // false once a null entry is found, which also stops the scan.
                                i = -1;
                                for (int theonlyone = 0; theonlyone < device_nr && ok; theonlyone++) {
                                    if (devices.elementAt(theonlyone) == null) {
                                        ok = false;
                                        i = theonlyone;
                                    }
                                }
                                if (ok) {
                                    i = device_nr++;
                                }
                                adding_device_which = i;
                                // The name line adds its fsize2 height plus 2. Without a name, ss
                                // stays null and the device is built with a null name.
                                if (devData[currDev].devPutname.isSelected()) {
                                    ss = devData[currDev].nomeDisp.getText();
                                    totsize += ((devData[currDev].fsize2.getSelectedIndex()) * 2 + 10 + 2);
                                }
                                devices.insertElementAt(
                                        new Dispositivo(ss, x, y, 100, totsize,
                                                decodeColor(devData[currDev].devColor.getSelectedIndex()),
                                                btext, numanstr, numdigo,
                                                decodeColor(devData[currDev].devFGColor.getSelectedIndex()),
                                                currDev, bind, btype, numinput, btext_stati, bindighi,
                                                decodeColor(devData[currDev].analColor.getSelectedIndex()),
                                                decodeColor(devData[currDev].analFGColor.getSelectedIndex()),
                                                decodeColorR(devData[currDev].inputColor.getSelectedIndex()),
                                                decodeColorR(devData[currDev].stateColor.getSelectedIndex()),
                                                devData[currDev].fsize1.getSelectedIndex() * 2 + 10,
                                                devData[currDev].fsize2.getSelectedIndex() * 2 + 10,
                                                devData[currDev].fsize3.getSelectedIndex() * 2 + 10, btype_blink),
                                        i);
                                // Asks for a new measurement and paints at once into gg, so the
                                // device's wd is current before the shift that follows. The shift
                                // moves xd left by wd so the device's right edge sits at the
                                // click; a click at x=300 with wd=100 gives xd=200.
                                doDeviceMetrics = true;
                                update(gg);
                                ((Dispositivo) devices.elementAt(i)).xd = ((Dispositivo) devices.elementAt(i)).xd
                                        - ((Dispositivo) devices.elementAt(i)).wd;
                                just_added_device = true;
                                firstdragging = true;
                                dragging_device_which = i;
                                dragging = 1;
                                onWhat = 1;
                                firstDTdrag = true;
                            }
                            adding_device = 0;
                            repaint();

                        } else if (drawing_cmd == 1) {
                            // genStr keeps the real currDev, because adding a global command sets
                            // currDev to -1 while the command is built.
                            int genStr = currDev;
                            short g_id_nr = 0;
                            short genId[] = new short[250];
                            repaint();
                            setCursor(defaultCur);
                            int ax, ax2, ay, ay2;
                            // The default size is 100 by 24, kept when cmdDimension has an index
                            // outside 0 to 4.
                            ax2 = ax = x;
                            ax2 = x + 100;
                            ay2 = ay = y;
                            ay2 = y + 24;
                            // Each case adds the table entries for the current resolution:
                            // currentres 1 with dimension 2 gives a 150 by 45 button.
                            switch (cmdDimension.getSelectedIndex()) {
                                case 0:
                                    ax2 = x + button_dims_x[currentres][0];
                                    ay2 = y + button_dims_y[currentres][0];
                                    break;
                                case 1:
                                    ax2 = x + button_dims_x[currentres][1];
                                    ay2 = y + button_dims_y[currentres][1];
                                    break;
                                case 2:
                                    ax2 = x + button_dims_x[currentres][2];
                                    ay2 = y + button_dims_y[currentres][2];
                                    break;
                                case 3:
                                    ax2 = x + button_dims_x[currentres][3];
                                    ay2 = y + button_dims_y[currentres][3];
                                    break;
                                case 4:
                                    ax2 = x + button_dims_x[currentres][4];
                                    ay2 = y + button_dims_y[currentres][4];
                                    break;
                                default:
                                    break;
                            }
                            // rt collects the command ids of the checked boxes, in window order.
                            int[] rt = new int[250];
                            int tot = 0, totchecked = 0;

                            for (i = 0; i < total_cmd; i++) {
                                if (cmdCB[i].isSelected()) {
                                    rt[tot] = cboxes_id[i];
                                    tot++;
                                }
                            }
                            totchecked = tot;

                            if (totchecked > 0) {
                                int lcd;
                                // The LCD flag is kept only when xweb_model is 500 and ditype is
                                // 0; otherwise it is forced to 0, whatever the checkbox shows.
                                if (xweb_model != 500 || ditype != 0) {
                                    lcd = 0;
                                } else {
                                    lcd = cmdLCD.isSelected() ? 1 : 0;
                                }
                                // With exactly one command checked, tot becomes that command's id;
                                // with several it becomes -1. In both cases the full list travels
                                // in rt, with totchecked as its length. For example, only id 7
                                // checked gives tot=7.
                                if (tot == 1) {
                                    tot = rt[0];
                                } else {
                                    tot = -1;
                                }
                                // For a global command, the indexes of the checked devices go into
                                // genId, and currDev is set to -1 while the DispCmd is built. The
                                // -1 stored in cDev is what the right-click menu tests to pick
                                // helperJMenuExt.
                                if (adding_global == 1) {
                                    for (int h = 0; h < globalNumber; h++) {
                                        if (globalChecked[h].isSelected()) {
                                            genId[g_id_nr] = (short) globalIndexes[h];
                                            g_id_nr++;
                                        }
                                    }
                                    currDev = -1;
                                }
                                // Reuse the first free slot, otherwise append
                                newinstace = 1;
                                for (i = 0; i < dispcmd_nr && newinstace == 1; i++) {
                                    if (dispcmd.elementAt(i) == null) {
                                        newinstace = 0;
                                        dispcmd.setElementAt(
                                                new DispCmd(ax, ay, ax2 - ax, ay2 - ay, currDev, tot,
                                                        decodeColorExt(cmdBgColor.getSelectedIndex()),
                                                        cmdPutnameCB.isSelected(),
                                                        decodeColorExt(cmdTextColor.getSelectedIndex()), g_id_nr, genId,
                                                        cmdName.getText(), cmdFsize.getSelectedIndex() * 2 + 8,
                                                        cmdCodeVal.getText(), cmdCode.isSelected(), totchecked, rt, lcd),
                                                i);
                                    }
                                }
                                // Same correction as for texts: i points back to the reused slot,
                                // or is replaced by the appended index below.
                                i--;
                                if (newinstace == 1) {
                                    dispcmd.insertElementAt(
                                            new DispCmd(ax, ay, ax2 - ax, ay2 - ay, currDev, tot,
                                                    decodeColorExt(cmdBgColor.getSelectedIndex()),
                                                    cmdPutnameCB.isSelected(),
                                                    decodeColorExt(cmdTextColor.getSelectedIndex()), g_id_nr, genId,
                                                    cmdName.getText(), cmdFsize.getSelectedIndex() * 2 + 8,
                                                    cmdCodeVal.getText(), cmdCode.isSelected(), totchecked, rt, lcd),
                                            dispcmd_nr);
                                    i = dispcmd_nr++;
                                }

                                // Only a command that shows its name needs its text measured
                                // again.
                                if (cmdPutnameCB.isSelected()) {
                                    doFontMetrics = true;
                                }

                                drawing_cmd = cmd_x = cmd_y = cmd_x_end = cmd_y_end = 0;
                                repaint();
                                currDev = genStr;
                                // The new command follows the pointer at once; firstdragging keeps
                                // a drop click from moving it until it has been dragged.
                                dragging_cmd = 1;
                                firstdragging = true;

                                drawing_cmd_which = i;
                                onWhat = 5;
                                firstDTdrag = true;
                            } else {
                                drawing_cmd = cmd_x = cmd_y = cmd_x_end = cmd_y_end = 0;
                                repaint();
                                currDev = genStr;
                            }

                        } else if (dragging_text == 1) {
                            // On drop, the element goes to the pointer minus the grab offset in
                            // mod_x and mod_y. While firstdragging is still true, the position is
                            // left as placed.
                            if (!firstdragging) {
                                ((DescText) ctexts.elementAt(dragging_text_which)).xd = e.getX() - mod_x;
                                ((DescText) ctexts.elementAt(dragging_text_which)).yd = e.getY() - mod_y;
                            }
                            dragging_text = 0;
                            setCursor(defaultCur);
                            onWhat = 0;
                            repaint();
                        } else if (dragging_cmd == 1) {
                            if (!firstdragging) {
                                ((DispCmd) dispcmd.elementAt(drawing_cmd_which)).xd = e.getX() - mod_x;
                                ((DispCmd) dispcmd.elementAt(drawing_cmd_which)).yd = e.getY() - mod_y;
                            }
                            dragging_cmd = 0;
                            setCursor(defaultCur);
                            onWhat = 0;
                            repaint();
                        } else if (dragging_sense == 1) {
                            if (!firstdragging) {
                                ((SensibleArea) senses.elementAt(dragging_sense_which)).xd = e.getX() - mod_x;
                                ((SensibleArea) senses.elementAt(dragging_sense_which)).yd = e.getY() - mod_y;
                            }
                            dragging_sense = 0;
                            setCursor(defaultCur);
                            onWhat = 0;
                            repaint();

                        } else if (dragging_srect == 1) {
                            if (!firstdragging) {
                                ((SimpleRect) simplerect.elementAt(drawing_srect_which)).xd = e.getX() - mod_x;
                                ((SimpleRect) simplerect.elementAt(drawing_srect_which)).yd = e.getY() - mod_y;
                            }
                            dragging_srect = 0;
                            setCursor(defaultCur);
                            onWhat = 0;
                            repaint();

                        } else if (dragging_image == 1) {
                            if (!firstdragging) {
                                ((DispImage) dispimage.elementAt(drawing_image_which)).xd = e.getX() - mod_x;
                                ((DispImage) dispimage.elementAt(drawing_image_which)).yd = e.getY() - mod_y;
                            }
                            dragging_image = 0;
                            setCursor(defaultCur);
                            onWhat = 0;
                            repaint();
                        } else if (dragging_rect == 1) {
                            if (!firstdragging) {
                                ((DispRect) disprect.elementAt(drawing_rect_which)).xd = e.getX() - mod_x;
                                ((DispRect) disprect.elementAt(drawing_rect_which)).yd = e.getY() - mod_y;

                            }
                            dragging_rect = 0;
                            onWhat = 0;
                            setCursor(defaultCur);
                            repaint();

                            // After a motion rectangle is dropped, placement continues with the
                            // next selected "Motion" output after checking_rect_which. When none
                            // is left and modify_device is 0, the device's value dialog is brought
                            // forward.
                            if (just_added_drawrect) {
                                // Continue with the next motion output still to be placed
                                just_added_drawrect = false;
                                for (int i2 = checking_rect_which + 1; i2 < devData[currDev].digiNR
                                        && drawing_rect == 0; i2++) {
                                    if (devData[currDev].digioCB[i2].isSelected()) {
                                        if (devData[currDev].digioCBType[i2].getSelection().getActionCommand()
                                                .equals("Motion")) {
                                            just_added_drawrect = true;
                                            checking_rect_which = i2;
                                            placeStatus.setText(langStrings[17] + " "
                                                    + devData[currDev].digioCB_name[i2]);
                                            placeWindow.setVisible(true);
                                            setCursor(handCur);
                                            drawing_rect = 1;
                                        }
                                    }
                                }
                                if (drawing_rect == 0) {
                                    if (modify_device == 0) {
                                        devData[currDev].valJDialog.toFront();
                                    }

                                }
                            }
                        } else if (dragging == 1) {
                            if (!firstdragging) {
                                ((Dispositivo) devices.elementAt(dragging_device_which)).xd = e.getX() - mod_x;
                                ((Dispositivo) devices.elementAt(dragging_device_which)).yd = e.getY() - mod_y;
                            }
                            dragging = 0;
                            onWhat = 0;
                            repaint();

                            // A newly added device was dropped, so its "Motion" outputs are placed
                            // next, starting from the first.
                            if (just_added_device) {
                                // A new device was dropped: place its motion rectangles next
                                just_added_device = false;
                                drawing_rect = 0;
                                for (int i2 = 0; i2 < devData[currDev].digiNR && drawing_rect == 0; i2++) {
                                    if (devData[currDev].digioCB[i2].isSelected()) {
                                        if (devData[currDev].digioCBType[i2].getSelection().getActionCommand()
                                                .equals("Motion")) {
                                            drawing_rect = 1;
                                            checking_rect_which = i2;
                                            just_added_drawrect = true;
                                            placeStatus.setText(langStrings[17] + " "
                                                    + devData[currDev].digioCB_name[i2]);
                                            placeWindow.setVisible(true);
                                            setCursor(handCur);
                                        }
                                    }
                                }
                                if (drawing_rect == 0) {
                                }
                            }
                        } else {
                            if (!justRT && !runRT) {
                                // Editing: a click on a device opens the command placement window
                                for (i = 0; i < device_nr; i++)
                                    if (devices.elementAt(i) != null && x > ((Dispositivo) devices.elementAt(i)).xd
                                            && x < (((Dispositivo) devices.elementAt(i)).xd + ((Dispositivo) devices.elementAt(i)).wd)
                                            && y > ((Dispositivo) devices.elementAt(i)).yd
                                            && y < (((Dispositivo) devices.elementAt(i)).yd + ((Dispositivo) devices.elementAt(i)).hd)) {
                                        dragging_device_which = i;
                                        adding_global = 0;
                                        // A new non-modal dialog owned by this layer; the item
                                        // events of its boxes go to myself.
                                        cmdWindow = new JDialog(myself, langStrings[18], false);
                                        cmdWindow.setResizable(false);
                                        cmdWindow.getContentPane().setBackground(blu_scuro);
                                        // Lists the commands of the clicked device's data set.
                                        // commands[j] indexes allCommands, and cboxes_id keeps
                                        // each id at the same position as its checkbox. cmds_nr
                                        // must stay within the 75 slots of cmdCB.
                                        for (total_cmd = j = 0; j < devData[((Dispositivo) devices.elementAt(i)).cDev].cmds_nr; j++) {
                                            cmdCB[j] = new JCheckBox(
                                                    allCommands[devData[((Dispositivo) devices.elementAt(i)).cDev].commands[j]].desc,
                                                    false);

                                            cmdCB[j].setBackground(blu_scuro);
                                            cboxes_id[j] = devData[((Dispositivo) devices.elementAt(i)).cDev].commands[j];
                                            cmdWindow.add(cmdCB[j]);
                                            cmdCB[j].addItemListener(myself);
                                            total_cmd++;
                                        }

                                        Panel p4 = new Panel();
                                        p4.setLayout(fl_lo_left_0_0);
                                        cmdPutnameCB.setBackground(blu_scuro);
                                        p4.add(cmdPutnameCB);
                                        cmdName.setText("");
                                        p4.add(cmdName);
                                        cmdWindow.add(p4);

                                        Panel p2 = new Panel();
                                        p2.add(new JLabel(langStrings[9]));
                                        p2.add(cmdBgColor);
                                        p2.add(cmdTextColor);
                                        p2.add(cmdFsize);
                                        p2.setLayout(gr_lo_1_3);
                                        cmdWindow.add(p2);
                                        Panel p = new Panel();
                                        Panel p0 = new Panel(); // to align dimensions
                                        p0.setLayout(fl_lo_left);
                                        p0.add(new JLabel(langStrings[19]));
                                        p0.add(cmdDimension);
                                        // cmdDimension is shared by every command window, so the
                                        // listener is removed before it is added again. Otherwise
                                        // each opening would register myself once more, and every
                                        // item event would be delivered several times.
                                        cmdDimension.removeItemListener(myself);
                                        cmdDimension.addItemListener(myself);

                                        p.add(p0);
                                        p0 = new Panel(); // for code
                                        p0.setLayout(fl_lo_left);
                                        cmdCode.setBackground(blu_scuro);
                                        p0.add(cmdCode);
                                        p0.add(cmdCodeVal);
                                        p.setLayout(gr_lo_1_2);
                                        p.add(p0);
                                        cmdWindow.add(p);

                                        p = new Panel();

                                        JButton bi = new JButton(langStrings[15]);
                                        bi.setActionCommand("PlaceCom");
                                        bi.addActionListener(myself);
                                        p.add(bi);

                                        bi = new JButton(langStrings[20]);
                                        bi.setActionCommand("ExitBut");
                                        bi.addActionListener(myself);
                                        p.add(bi);
                                        p.setLayout(gr_lo_1_2);
                                        cmdWindow.add(p);
                                        cmdWindow.setLayout(gr_lo_0_1);

                                        // The window is 310 wide and centred on screenX by
                                        // screenY, with 32 pixels for each of total_cmd + 3 steps.
                                        // With 5 commands and the default height of 600, it is 256
                                        // high and starts at y=172.
                                        cmdWindow.setBounds((screenX / 2) - 155, (screenY / 2) - ((32 * (total_cmd + 3)) / 2),
                                                310, 32 * (total_cmd + 3));
                                        cmdWindow.setVisible(true);
                                        return;
                                    }
                            }
                            // A sensitive area switches to its layer
                            for (i = 0; i < senses_nr; i++)
                                if (senses.elementAt(i) != null
                                        && x > ((SensibleArea) senses.elementAt(i)).xd
                                        && x < (((SensibleArea) senses.elementAt(i)).xd + ((SensibleArea) senses.elementAt(i)).wd)
                                        && y > ((SensibleArea) senses.elementAt(i)).yd
                                        && y < (((SensibleArea) senses.elementAt(i)).yd + ((SensibleArea) senses.elementAt(i)).hd)) {
                                    // This runs in editing and runtime alike. A layer other than
                                    // the main one is hidden, and its off-screen buffer and gg are
                                    // dropped; the main layer is never hidden here. Then the layer
                                    // whose index is pIdx is shown.
                                    if (myIndex != mainLayer) {
                                        ((Piano) pianos.elementAt(myIndex)).setVisible(false);
                                        ((Piano) pianos.elementAt(myIndex)).gg = null;
                                        ((Piano) pianos.elementAt(myIndex)).buffer = null;
                                    }
                                    ((Piano) pianos.elementAt(((SensibleArea) senses.elementAt(i)).pIdx)).setVisible(true);
                                    return;
                                }
                            if (justRT || runRT) {
                                // Runtime: a click on a command sends it
                                for (i = 0; i < dispcmd_nr; i++)
                                    if (dispcmd.elementAt(i) != null && x >= ((DispCmd) dispcmd.elementAt(i)).xd
                                            && x <= (((DispCmd) dispcmd.elementAt(i)).xd + ((DispCmd) dispcmd.elementAt(i)).wd)
                                            && y >= ((DispCmd) dispcmd.elementAt(i)).yd
                                            && y <= (((DispCmd) dispcmd.elementAt(i)).yd + ((DispCmd) dispcmd.elementAt(i)).hd)) {
                                        // With sending disabled, the click is ignored entirely,
                                        // without the pressed look.
                                        if (!canSendCommands) {
                                            return;
                                        }

                                        ((DispCmd) dispcmd.elementAt(i)).xd++;
                                        ((DispCmd) dispcmd.elementAt(i)).yd++;
                                        ((DispCmd) dispcmd.elementAt(i)).wd -= 2;
                                        ((DispCmd) dispcmd.elementAt(i)).hd -= 2;
                                        // The command was shrunk by one pixel on each side as a
                                        // pressed look: a 100 by 24 button becomes 98 by 22,
                                        // shifted by 1. This repaint draws it.
                                        drawing_cmd_which = i;
                                        repaint();
                                        boolean argh = false;
                                        // A command with usecode waits for the code dialog, which
                                        // takes over the sending. Otherwise it is sent at once
                                        // through this layer's "c-ok" action.
                                        if (((DispCmd) dispcmd.elementAt(drawing_cmd_which)).usecode) {
                                            codeJDialogCreate();
                                            codeValue.setText("");
                                            codeValue.requestFocus();
                                            codeJDialog.setVisible(true);

                                            argh = true;
                                        }
                                        if (!argh) {
                                            myself.actionPerformed(new ActionEvent(myself, ActionEvent.ACTION_PERFORMED, "c-ok"));
                                        }
                                        return;
                                    }
                                for (i = 0; i < device_nr; i++)
                                    if (devices.elementAt(i) != null && x > ((Dispositivo) devices.elementAt(i)).xd
                                            && x < (((Dispositivo) devices.elementAt(i)).xd + ((Dispositivo) devices.elementAt(i)).wd)
                                            && y > ((Dispositivo) devices.elementAt(i)).yd
                                            && y < (((Dispositivo) devices.elementAt(i)).yd + ((Dispositivo) devices.elementAt(i)).hd)) {
                                        dragging_device_which = i;
                                        // A right click on a device in runtime opens the quick
                                        // command window; a left click goes on to the alarm list.
                                        if ((e.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
                                            // Right click: quick window to send one of the device commands
                                            if (!canSendCommands) {
                                                return;
                                            }
                                            if (cmdWindow != null) {
                                                cmdWindow.setVisible(false);
                                            }
                                            cmdWindow = new JDialog(myself, langStrings[21], false);
                                            cmdWindow.setResizable(false);
                                            cmdWindow.getContentPane().setBackground(blu_scuro);
                                            // fastCBG makes the choice exclusive across ordinary
                                            // and special commands, so at most one is selected
                                            // when "c-ok2" is pressed.
                                            fastCBG = new ButtonGroup();
                                            for (total_cmd = j = 0; j < devData[((Dispositivo) devices.elementAt(i)).cDev].cmds_nr; j++) {
                                                cmdCB[j] = new JCheckBox(
                                                        allCommands[devData[((Dispositivo) devices.elementAt(i)).cDev].commands[j]].desc,
                                                        false);
                                                cmdCB[j].setActionCommand(
                                                        allCommands[devData[((Dispositivo) devices.elementAt(i)).cDev].commands[j]].desc);
                                                cmdCB[j].setBackground(blu_scuro);
                                                fastCBG.add(cmdCB[j]);
                                                cboxes_id[j] = devData[((Dispositivo) devices.elementAt(i)).cDev].commands[j];
                                                cmdWindow.add(cmdCB[j]);
                                                total_cmd++;
                                            }
                                            for (total_sp_cmd = j = 0; j < devData[((Dispositivo) devices.elementAt(i)).cDev].sp_nr; j++) {
                                                spCB[j] = new JCheckBox(devData[((Dispositivo) devices.elementAt(i)).cDev].sp_labels[j],
                                                        false);
                                                spCB[j].setActionCommand(devData[((Dispositivo) devices.elementAt(i)).cDev].sp_labels[j]);
                                                spCB[j].setBackground(blu_scuro);
                                                JPanel row = new JPanel(fl_lo_left_0_0);
                                                row.setBackground(blu_scuro);
                                                // Each special command has a six-column value field,
                                                // kept in spCBvals at the same index as its box.
                                                spCBvals[j] = new JTextField(6);
                                                row.add(spCB[j]);
                                                row.add(spCBvals[j]);
                                                fastCBG.add(spCB[j]);
                                                cmdWindow.add(row);
                                                total_sp_cmd++;
                                            }
                                            // With no commands at all, the window shows only a
                                            // message and a close button.
                                            if (total_cmd + total_sp_cmd == 0) {
                                                cmdWindow.add(new JLabel(langStrings[22], JLabel.CENTER));
                                                Panel p = new Panel();
                                                JButton bi = new JButton(langStrings[20]);
                                                bi.setActionCommand("ExitBut");
                                                bi.addActionListener(myself);
                                                p.add(bi);
                                                p.setLayout(gr_lo_1_1);
                                                cmdWindow.add(p);
                                            } else {
                                                Panel p = new Panel();
                                                JButton bi = new JButton(langStrings[23]);
                                                bi.setActionCommand("c-ok2");
                                                bi.addActionListener(myself);
                                                p.add(bi);
                                                bi = new JButton(langStrings[20]);
                                                bi.setActionCommand("ExitBut");
                                                bi.addActionListener(myself);
                                                p.add(bi);
                                                p.setLayout(gr_lo_1_2);
                                                cmdWindow.add(p);
                                            }
                                            int nrows = total_sp_cmd + total_cmd;
                                            cmdWindow.setLayout(gr_lo_0_1);
                                            // The height is 29 pixels per row: one per command,
                                            // one per special command, plus the button row. Three
                                            // commands and one special give 29*5 = 145.
                                            cmdWindow.setBounds((screenX / 2) - 145, (screenY / 2) - ((29 * (nrows + 1)) / 2),
                                                    290, 29 * (nrows + 1));
                                            cmdWindow.setVisible(true);
                                            return;
                                        }

                                        // A left click on a device that is not in alarm does
                                        // nothing.
                                        if (!devData[((Dispositivo) devices.elementAt(i)).cDev].inAlarm) {
                                            return;
                                        }

                                        // Device in alarm: load and show its alarm list
                                        int numlinee = 0;
                                        Panel p0;

                                        Color bc = new Color(0x99CCCC);
                                        // Only one alarm list is open at a time; the previous one
                                        // is hidden before a new one is built.
                                        if (alarmsJDialog != null) {
                                            alarmsJDialog.setVisible(false);
                                            alarmsJDialog = null;
                                        }
                                        alarmsJDialog = new JDialog(mF, langStrings[24]);
                                        alarmsJDialog.addWindowListener(myself);
                                        alarmsJDialog.setResizable(false);
                                        alarmsJDialog.getContentPane().setBackground(blu_chiaro);
                                        alarmsJDialog.setFont(appFont);
                                        // The list is read on the event thread, so the interface
                                        // waits until the request ends; the wait popup covers that
                                        // time.
                                        warnWaitAlm.setVisible(true);
                                        String Jline;
                                        try {
                                            String pa = "";
                                            // The request goes to the host the applet was loaded
                                            // from, with realuid passed as UID. The script depends
                                            // on whether xweb_model is 500.
                                            if (xweb_model == 500) {
                                                pa = "http://" + getCodeBase().getHost()
                                                        + "/cgi-bin/runtime.cgi?pg=2&UID="
                                                        + devData[((Dispositivo) devices.elementAt(i)).cDev].realuid;
                                            } else {
                                                pa = "http://" + getCodeBase().getHost()
                                                        + "/cgi-bin/devalarm.cgi?UID="
                                                        + devData[((Dispositivo) devices.elementAt(i)).cDev].realuid;
                                            }

                                            URL url = new URL(pa);
                                            URLConnection uc = url.openConnection();
                                            BufferedReader in = new BufferedReader(new InputStreamReader(uc.getInputStream()));

                                            Panel pan = new Panel();

                                            JLabel tlev = new JLabel(((Dispositivo) devices.elementAt(i)).labeld, JLabel.CENTER);

                                            tlev.setBackground(bc);
                                            tlev.setForeground(Color.red);
                                            alarmsJDialog.getContentPane().add(tlev);

                                            p0 = new Panel();
                                            p0.setLayout(gr_lo_1_2);
                                            JLabel jr = new JLabel(langStrings[25], JLabel.CENTER);
                                            jr.setBackground(bc);
                                            jr.setForeground(Color.black);
                                            p0.add(jr);
                                            jr = new JLabel(langStrings[26], JLabel.CENTER);
                                            jr.setBackground(bc);
                                            jr.setForeground(Color.black);
                                            p0.add(jr);

                                            p0.setBackground(bc);

                                            alarmsJDialog.getContentPane().add(p0);
                                            // One alarm per line, fields separated by '|'
                                            while ((Jline = in.readLine()) != null) {
                                                p0 = new Panel();
                                                p0.setLayout(gr_lo_1_2);
                                                p0.setBackground(blu_chiaro);
                                                StringTokenizer st2 = new StringTokenizer(Jline, "|");

                                                jr = new JLabel(st2.nextToken(), JLabel.LEFT);
                                                jr.setForeground(Color.white);
                                                p0.add(jr);

                                                jr = new JLabel(st2.nextToken(), JLabel.RIGHT);
                                                jr.setForeground(Color.white);
                                                p0.add(jr);

                                                alarmsJDialog.getContentPane().add(p0);
                                                numlinee++;
                                            }
                                            in.close();
                                        } catch (Exception ex) {
                                        }
                                        // Hidden on success and failure alike, since the catch
                                        // takes every exception.
                                        warnWaitAlm.setVisible(false);

                                        Panel pp = new Panel();

                                        pp.setLayout(gr_lo_1_3);
                                        JButton bi = new JButton(langStrings[27]);
                                        bi.setActionCommand("closeal");
                                        bi.addActionListener(myself);
                                        pp.add(new JLabel(""));
                                        pp.add(bi);
                                        pp.add(new JLabel(""));

                                        alarmsJDialog.getContentPane().add(pp);
                                        // The grid has numlinee + 3 rows: the device label, the
                                        // header, one row per alarm, and the close row.
                                        alarmsJDialog.getContentPane().setLayout(new GridLayout(numlinee + 3, 1));

                                        // The height is 26 pixels per row plus 20; 4 alarms give
                                        // 26*7+20 = 202. This dialog centres on screenSize, not on
                                        // screenX and screenY.
                                        int tp = 26 * (3 + numlinee) + 20;
                                        alarmsJDialog.setBounds((screenSize.width / 2) - 155,
                                                (screenSize.height / 2) - (tp / 2), 310, tp);
                                        alarmsJDialog.setVisible(true);
                                        return;
                                    }
                                // Click on empty space: back to the main layer
                                if (myIndex != mainLayer) {
                                    ((Piano) pianos.elementAt(myIndex)).setVisible(false);
                                    ((Piano) pianos.elementAt(myIndex)).gg = null;
                                    ((Piano) pianos.elementAt(myIndex)).buffer = null;
                                }
                                ((Piano) pianos.elementAt(mainLayer)).setVisible(true);
                            }
                        }
                    }
                }
            }
        }
    }
}
