import java.applet.Applet;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.List;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.ScrollPane;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

/**
 * Applet whose layout editor window paints sensible areas, rectangles, images, devices, commands
 * and texts, in both an edit mode and a run mode (runRT).
 */
/**
 * Applet for placing devices, commands, texts, images and areas on layer windows, and in runtime
 * for sending commands and viewing alarms. The mode flags, the 0/1 action flags and the selection
 * indexes below are shared by all layers.
 */
/**
 * Applet that edits and runs layouts of device panels. It talks to model 3000 or model 500 over
 * CGI requests to its own host.
 */
// Nested data holders DispData, DescText and Comando, which parse their pipe-separated
// configuration strings and build images, colours and fonts.
public class LaJout extends Applet implements ActionListener, ItemListener
{
	/**
	 * Accepts the same image extensions as the upload directory listing, ignoring case.
	 */
	public class myFilenameFilter implements FilenameFilter
  {
		public boolean accept(File dir,String file)
		{ 
			// Extension match ignores case, so ".JPG" and ".Gif" are accepted too. Only the name
			// is checked, not the file contents.
			return file.toLowerCase().endsWith(".jpg")||file.toLowerCase().endsWith(".jpeg")||file.toLowerCase().endsWith(".gif"); 
 	  }
	} // end   myFilenameFilter
	/**
	 * Selects the polling protocol in updateData. Only 3000 and 500 are handled, and any other
	 * value polls nothing.
	 */
	/** Model code of the target device. */
  /** Dichiarazione variabili di interesse generale */
    /**
     * Either 3000 or 500. It picks the CGI scripts and the request format.
     */
	/**
	 * Selects the token layout the nested parsers expect; only 3000 and 500 are handled.
	 */
  
  int xweb_model=3000;
  
  public int
    maxFileSize=10000000,
    sleepTimeout=350;
	/** Whether commands may be sent (true by default). */
  public boolean canSendCommands=true; 
  public static final int MAX_LANG_STRINGS=220;
   // runtime init.
	/** Localized user interface strings. */
  /**
   * init reads entries 1 to 103, so these must be filled before any Piano is initialized.
   */
  public String[] langStrings=new String[MAX_LANG_STRINGS];
    /**
     * Button widths, indexed as [currentres][cmdDimension index]. Both indexes run from 0 to 4, so
     * every row must keep five entries; row 1, column 2 gives 150.
     */
	/**
	 * Button heights, indexed the same way as button_dims_x; row 1, column 2 gives 45.
	 */
    /**
     * Button widths per preset size. Rows are indexed by currentres, columns 0..4 by the size
     * choice; row 1, size 2 gives 150 pixels.
     */
    /**
     * Heights matching button_dims_x. Row 1, size 2 gives 45, so that button is 150x45.
     */
  private static final int[][] 
                               button_dims_x={
        {38,56,112,150,225},{50,75,150,200,300},{64,96,192,256,384},
        {80,120,240,320,480},{100,150,300,400,600}},
        button_dims_y={{17,24,36,56,72},{21,30,45,70,90},
        {27,38,58,90,115},{36,51,77,119,196},{42,60,90,140,180}};
  public String myLang="en";
	/** Current resolution index. */
  public byte currentres=1;
  /** Numero di piani di lavoro in modalita' progettazione */

  public int pianos_number=0;
   /**
    * The vector starts with capacity 1 and grows by one element at a time.
    */
    /**
     * Layers.
     */
  /** Vettore con i piani di lavoro in modalita' progettazione */
  public Vector<Piano> pianos=new Vector<>(1,1);
  public JCheckBox[] pianos_ncb;
  public ButtonGroup pianiGroup;
  static final int 
                           MAX_DISPOSITIVOS=250,
                           MAX_CMDS=75,
                           MAX_CMDS_PER_DISP=25,
                           MAX_DIGIS=128,
                           MAX_ANALS=32,
                           MAX_PIANOS=512;
	/**
	 * Read once when the applet is built. The alarm dialog centres on it, while the command
	 * windows centre on screenX and screenY.
	 */
	/**
	 * Read once when the object is built, and used to cap the dialog height.
	 */
  final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
   // a few default values
    /** Screen width. */
    /** Screen height. */
  /** Risoluzione dello schermo */

  int 
			screenX=800,
			screenY=600; 
  
  boolean fastCommandSend=false;
	/** Button group of the runtime command window. */
  private ButtonGroup fastCBG;

  String 
  			cmd_nome;
  public JDialog delete_main;
 
// icone
 public Image 
   icona_on,icona_off,icona_nolink;
	/** True while the applet is in runtime mode. */
	/** True in runtime-only mode. */
  /**
   * When true, only the runtime part of a layer window is built.
   */
  /** Se true siamo nell'applicazione globale di controllo/monitoraggio
   *  altrimenti in quella di progettazione di un layout
   */
 public boolean 
 			runRT=false,
 			justRT=false,
 			isGlobal=false;

  public JDialog propJDialog;
	/** Main frame, parent of the alarms dialog. */
  /**
   * Main frame for both runtime and layout projecting
   */

  // DRAWING ITEMS
  public JFrame mF = new JFrame();
  JDialog filesendJDialog;
    /**
     * Index of the main layer.
     */
  /** Layer principale attuale */
 
  int 
      mainLayer=0;
    /**
     * Index of the current device data (-1 while a global command is added).
     */
  // DEFINIZIONI Di PROPRIETA' COSE VARIE
  
  public int 
				fromWhich=0,
				currDev=0;

  private String actual_filename=null;
  public float ratio=1;
  public float ratio2=1;
  public int old_off=42;
  
  public boolean globalInputsBlink=true;
  public Color colorOn=Color.blue,
                colorOff=new Color(11119017);
	/**
	 * Background of the command windows.
	 */
    /**
     * Colours are built from packed RGB values.
     */
  private Color blu_scuro= new Color(10335693);
	/**
	 * Background of the alarm list dialog.
	 */
  /** Colore generico
   */
  Color blu_chiaro=new Color(6656945);
  private Color col2=new Color(10277863);
  /** Numero di device in devData */
  public int devDatanr=0;
   /**
    * Capacity is fixed at 250 entries. Only the first devDatanr are in use.
    */
	/**
	 * Fixed capacity of 250 devices. Only the first devDatanr entries are read.
	 */
    /**
     * Data of the configured devices.
     */
  /**
   * currDev indexes this array, so it must stay below 250.
   */
  /**
   * Only the first devDatanr slots hold data, and at most 250 devices fit.
   */
  public DispData 
  	devData[]=new DispData[MAX_DISPOSITIVOS];
	/** All known commands. */
  public Comando 
    allCommands[]=new Comando[MAX_CMDS];
  public int allCommandsNR=0;
	/** Default cursor. */
	/** Hand cursor. */
  public Cursor defaultCur=new Cursor(Cursor.DEFAULT_CURSOR),
                handCur=new Cursor(Cursor.HAND_CURSOR),
                waitCur=new Cursor(Cursor.WAIT_CURSOR);
  MediaTracker tracker=new MediaTracker(this);
    /**
     * True until a just placed device has been dropped.
     */
    /**
     * True while the motion rectangles of a just placed device are being placed.
     */
  // flags variables
  public boolean just_added_device=false,
                 just_added_drawrect=false;
    /**
     * Current ditype.
     */
  // device configuration
  public int ditype=0;
  public JDialog diconfigure;
  public ButtonGroup dicbgroup=new ButtonGroup();
  public JCheckBox dicb_disabled,dicb_enabled;
    /**
     * Slot 0 is for the open command and slot 1 for close; 1 means enabled.
     */
  public int dienable[]=new int[2];
  public DispCmd dicmds[]=new DispCmd[2];
  /**
   * Must stay declared before appFont, because field initializers run in source order and
   * getFontARB reads this cache.
   */
  public Font ARBfonts[]=new Font[80];
    /**
     * Font to be used in the applet.
     */
  /**
   * Size 12 goes into slot 11 of ARBfonts.
   */
  Font appFont=getFontARB(12);
  FlowLayout fl_lo=new FlowLayout();
	/**
	 * These layouts are shared by several panels; FlowLayout and GridLayout keep no per-container
	 * state, so one instance can serve many.
	 */
	/**
	 * These layouts keep no per-container state, so one instance is shared by many panels.
	 */
  private FlowLayout fl_lo_left=new FlowLayout(FlowLayout.LEFT),
  						 fl_lo_left_0_0=new FlowLayout(FlowLayout.LEFT,0,0),
  						 fl_lo_right_0_0=new FlowLayout(FlowLayout.RIGHT,0,0),
  						 fl_lo_center_0_0=new FlowLayout(FlowLayout.CENTER,0,0);
    /**
     * Grid layout.
     */
  /** Layout a griglia condivisi dalle finestre */
  GridLayout gr_lo_0_1=new GridLayout(0,1);
  private GridLayout gr_lo_1_1=new GridLayout(1,1);
    /**
     * Grid layout.
     */
  GridLayout gr_lo_2_1=new GridLayout(2,1),
  					 gr_lo_1_2=new GridLayout(1,2);
  private GridLayout gr_lo_1_3=new GridLayout(1,3);
  GridLayout gr_lo_10_1=new GridLayout(10,1);

  String pass_url;
	/** Checkboxes of the devices selectable for a global command. */

  public JCheckBox globalChecked[]=new JCheckBox[MAX_DISPOSITIVOS];
	/** Device indexes matching the globalChecked checkboxes. */
    /** Number of globalChecked checkboxes. */
    /**
     * 1 while a global command is being added. The devices checked in globalChecked then go into
     * the command, and currDev is -1 while it is built.
     */
    /**
     * Parallel to globalChecked: row a of the device list stands for devData[globalIndexes[a]].
     */
  public int globalIndexes[]=new int[MAX_DISPOSITIVOS],globalNumber,
             adding_global=0;
  public boolean showingAllDevList=true;
 
  private boolean  
  		changing_rect=false,
  		changing_srect=false,
      changing_cmd=false,
      changing_moved=false,
      changing_sense=false,
      changing_image=false;
    /**
     * 1 while a description text is being placed.
     */
    /** 1 while a description text is being dragged. */
    /** Index of the selected description text. */
    /** Index of the currently selected sensitive area. */
    /** 1 while a sensitive area is being dragged. */
 public int adding_text=0,deleting_text=0,
            dragging_text=0,dragging_text_which=0,
            modify_text=0,modify_text_which=0,
            adding_sens=0,deleting_sens=0,
            modify_sens_which=0,dragging_sense_which=0,
            dragging_sense=0;
    /** 1 while a device rectangle is being dragged. */
 public int dragging_rect=0;
    /** 1 while a simple rectangle is being dragged. */
 public int dragging_srect=0;
    /**
     * Start and end corners of a drag in progress. Either corner may be the larger one, and
     * drawing sorts them.
     */
 public int sens_x,sens_y,sens_x_end,sens_y_end;
    /**
     * 1 while the next click places a device built from devData[currDev].
     */
    /**
     * While 0, the device's value dialog is brought forward once all its motion rectangles are
     * placed.
     */
    /** Index of the selected device. */
    /** 1 while a device is being dragged. */
       public int 
       			adding_device=0,
       			modify_device=0,
       			modify_device_which=0,
       			dragging_device_which=0,
       			deleting_device=0,
       			dragging=0,
       			xce,yce;
    /** Alarm list dialog. */
       public JDialog alarmsJDialog;
    /** 1 while a motion rectangle is being placed. */
    /** Index of the selected device rectangle. */
    /** Index of the digital output whose rectangle is being placed. */
    /** Index of the selected simple rectangle. */
    /**
     * 1 while the next click places a command made from the boxes checked in the command window.
     */
    /** Coordinate of the command start. */
    /** Coordinate of the command end. */
    /**
     * Index in dispcmd of the selected command.
     */
    /** 1 while a command is being dragged. */
    /** Index of the selected image. */
    /** 1 while an image is being dragged. */

       
 public int        
 			 drawing_rect=0,
       rect_x,rect_y,rect_x_end,rect_y_end,
       drawing_rect_which=0,checking_rect_which=0,
       drawing_srect=0,
       srect_x,srect_y,srect_x_end,srect_y_end,
       drawing_srect_which=0,checking_srect_which=0,
       drawing_cmd=0,cmd_x,cmd_y,cmd_x_end,cmd_y_end,
       drawing_cmd_which=0,checking_cmd_which=0,dragging_cmd=0,
       drawing_image=0,
       image_x,image_y,image_x_end,image_y_end,
       drawing_image_which=0,
       dragging_image=0;  
    /** Checkboxes of the commands. */
    /** Checkboxes of the special commands. */
    /**
     * Parallel to cboxes_id: checkbox a stands for the command stored in cboxes_id[a].
     */
 // CMDS WINDOW
 public JCheckBox cmdCB[]=new JCheckBox[MAX_CMDS],
                  spCB[]=new JCheckBox[MAX_ANALS];
    /** Values of the special commands. */
    /**
     * Parallel to spCB, holding the value typed for each set point.
     */
 public JTextField  spCBvals[]=new JTextField[MAX_ANALS];
	/** Command selection window. */
 public JDialog cmdWindow;
 public JDialog cmdWindowSend;
 public JLabel cmdWindowJLabel;
	/** Whether a new command shows its name. */
      public JCheckBox cmdPutnameCB=new JCheckBox("",true);
	/** Name field of the command window. */
      public JTextField cmdName=new JTextField(25);
      List flistMain=new List(5);
      public ScrollPane pianiListSP;
      public JDialog pianiListWin;
      public Panel pianiList=new Panel();
      public int pianiDone=0;
      
      public int modify_sens=0,
      sens_piano=0;
      
      JDialog errorCommands;
      private JDialog globalChooser;
    /** Ids of the commands shown in the command window. */
      public int cboxes_id[]=new int[MAX_CMDS];

       JFileChooser dnlJDialog;
       public myFilenameFilter myFileFilter=new myFilenameFilter();
       private JDialog loaderrWindow;
       JDialog loaderrWindowfin;
       private JLabel loaderrJLabel=new JLabel("                                         ",JLabel.CENTER);
       private JButton loaderrJButton;
	/** Popup showing the placement status. */
       JDialog waitWindow,exitJDialog,placeWindow;
	/** Text of the placement status popup. */
       JLabel placeStatus=new JLabel("                                         ",JLabel.CENTER);
       JFrame imgwaitWindow;
       JLabel imgwaitStatus=new JLabel("                                         ",JLabel.CENTER);
       JDialog deviceListWin;
       JComboBox deviceList=new JComboBox();
       JComboBox deviceType=new JComboBox();
       JLabel stateJLabel=new JLabel("                                         ",JLabel.CENTER);
       LaJout Myself;
	/** Popup shown while the alarm list is being loaded. */
       private JDialog warnWaitAlm;
       JDialog doppioWin;
       JLabel doppioTitle=new JLabel("                                         ",JLabel.CENTER);
       JDialog uploadWin;
       List fromList,toList;
       String currentDir;
       int sendok=0;
    /** Current dimension in the commands window. */
    /** Font size in the command window. */
    /** The background in the commands window. */
    /** Text color in the commands window. */
       public JComboBox drectColor,drectColor1,drectThick,cmdDimension,cmdDimension2,
                        cmdFsize,cmdBgColor,cmdTextColor;
    /** Code activation checkbox in the command window. */
    /** LCD checkbox set in the command window. */
       public JCheckBox cmdCode,cmdLCD;
	/**
	 * Code stored with a new command, together with whether cmdCode is checked; three columns,
	 * "000" by default.
	 */
       public JTextField cmdCodeVal=new JTextField("000",3);
  /**
   * Quando false il salvataggio rapido non e' abilitato
   */
       boolean canSaveFast=false;
       public boolean first_time_put=true;
      
       public int 
       modify_disprect=0,
       disprect_position=0,
       disprect_piano=0;
       
       // simple weighted hash over the strings (last element and last char excluded)
       public int mySHF(String[] ss)
 {
 	int t=1,a=0;
 	// The last array element and the last character of each string are skipped. Position j=0 adds
 	// nothing because it is multiplied by j. Example: {"abc", "x"} gives 'b'*1*1 = 98.
 	for(int i=0;i<ss.length-1;i++)
 	 if(ss[i]!=null)
 	 {
 	 	for(int j=0;j<ss[i].length()-1;j++)
 	 	{
 	 		a+=ss[i].charAt(j)*j*t;
 	 	}
 	 	// The weight grows only for non-null strings, so a null entry does not shift the weights
 	 	// of later strings.
 	 	t*=10;
 	 }
 	
 	// Sums wrap silently on int overflow, so this hash can be negative.
 	return a;
 }
 /**
  * Decimal-weighted sum that skips the last element. Example: {1,2,3} gives 1 + 2*10 = 21. After
  * ten elements t overflows, so longer arrays mix unpredictably.
  */
 public int myIHF(int[] ss)
 {
 	int t=1,a=0;
 	for(int i=0;i<ss.length-1;i++)
 	{
 	  a+=ss[i]*t;
 	  t*=10;
 	}
 	
 	return a;
 }
 /**
  * Same as the int version, but bytes are signed, so values above 127 count as negative. Example:
  * {-1,2,0} gives -1 + 20 = 19.
  */
 public int myIHF(byte[] ss)
 {
 	int t=1,a=0;
 	for(int i=0;i<ss.length-1;i++)
 	{
 	  a+=ss[i]*t;
 	  t*=10;
 	}
 	
 	return a;
 }
 /**
  * Valid sizes are 1..80, cached in slot z-1. Zero, negative or larger sizes throw
  * ArrayIndexOutOfBoundsException. Each size is built once as bold Arial and reused.
  */
 public Font getFontARB(final int z)
 {
  if(ARBfonts[z-1]==null)
   ARBfonts[z-1]=new Font("arial",Font.BOLD,z);
  return ARBfonts[z-1];
 }
 // funzioni di decodifica
 public String decodeFont(int a)
 {
  switch(a)
  {
    case 1:  return "Arial";
    case 2:  return "Courier";
    case 3:  return "Helvetica";
    default: return "Arial";
  }
 } 
 /**
  * Any code outside 0..6 gives null, so callers must handle a null colour.
  */
 public Color decodeColor(int a)
 {
  switch(a)
  {
      case 0: return Color.white;
      case 1: return Color.blue;
      case 2: return Color.yellow;
      case 3: return Color.red;
      case 4: return Color.pink;
      case 5: return Color.green;
      case 6: return Color.black;
      default: return null;
  }
 }
 public Color decodeColorExt(int a)
 {
  switch(a)
  {
      case 0: return Color.white;
      case 1: return Color.blue;
      case 2: return Color.yellow;
      case 3: return Color.red;
      case 4: return Color.pink;
      case 5: return Color.green;
      case 6: return Color.black;
      case 7: return Color.lightGray;
      case 8: return Color.gray;
      default: return null;
  }
 }
 public Color decodeColorR(int a) // riduced max
 {
  switch(a)
  {
      case 0: return Color.white;
      case 1: return Color.yellow;
      default: return null;
  }
 }  
 
 
                                                 // colori convenzionali
 public int encodeColor(Color a)
 {
  if(a==Color.white) return 0;
  if(a==Color.blue) return 1;
  if(a==Color.yellow) return 2;
  if(a==Color.red) return 3;
  if(a==Color.pink) return 4;
  if(a==Color.green) return 5;
  if(a==Color.black) return 6;
  else                 return 7;
 } 
 /**
  * The fallback 9 has no decodeColorExt case and decodes to null.
  */
 public int encodeColorExt(Color a)
 {
  if(a==Color.white) return 0;
  if(a==Color.blue) return 1;
  if(a==Color.yellow) return 2;
  if(a==Color.red) return 3;
  if(a==Color.pink) return 4;
  if(a==Color.green) return 5;
  if(a==Color.black) return 6;
  if(a==Color.lightGray) return 7;
  if(a==Color.gray) return 8;
  else                 return 9;
 } 
 /**
  * The fallback 2 decodes to null through decodeColorR.
  */
 public int encodeColorR(Color a)
 {
  if(a==Color.white) return 0;
  if(a==Color.yellow) return 1;
  else                 return 2;
 }   
 
 /********* GESTIONE ERRORI *******************************************/
 final void loaderrShow(String ss)
 {
 	loaderrJLabel.setText(ss);
	loaderrWindow.setVisible(true);
 }
 
 /**
  * Stopping the applet fully tears it down, the same as destroy.
  */
 public void stop()
 {
  destroy();
 }
 
 public void destroy()
 {
  // Walks all MAX_PIANOS slots whatever the vector size. Indices past the end throw, and the empty
  // catch swallows that.
  for(int i=0;i<MAX_PIANOS;i++)
  {
   try
   {
    if(pianos.elementAt(i)!=null)
    {
     pianos.elementAt(i).setVisible(false);
     pianos.setElementAt(null,i);
    }
   }
   catch(Exception e)
   {
   }
  }
  // Only the first devDatanr entries are cleared. Slots beyond that count are left as they are.
  for(int i=0;i<devDatanr;i++)
   if(devData[i]!=null)
    devData[i]=null;
  if(cmdWindowSend!=null)
   cmdWindowSend.setVisible(false);
  // Clearing runRT comes last, after windows are hidden and data released.
  runRT=false;
 }

   public void init ()  {

    // Only LANGSTR picks the fetched language. LANG is read after the fetch, so it changes myLang
    // but not the loaded strings.
    if (getParameter("LANGSTR") !=null) myLang= getParameter("LANGSTR");
    try
    {
      URL urlo = new URL ("http://"+getCodeBase().getHost()+"/cgi-bin/getlang.cgi");

      URLConnection connection=urlo.openConnection();
      // Enabling output sends this as a POST. The body must be written and closed before
      // getInputStream is read.
      connection.setDoOutput(true);

      PrintWriter out = new PrintWriter( connection.getOutputStream() );

      // The reply is expected one line per key, in this order. Inserting or removing a key shifts
      // every later index used as langStrings[n], so add new keys only at the end.
      out.println("LANGTEXT="+myLang+
"|applet-layout|"+
"DEVPUTNAME|"+
// colors
"COL_WHITE|COL_BLUE|COL_YELLOW|COL_RED|COL_PINK|COL_GREEN|COL_BLACK|COL_NONE|"+
"LAB_BGTXSZ|CB_BLINK|"+
// add analog
"LAB_BG|LAB_FSIZE|TYPE_ICON|TYPE_MOTION|BUT_PLACE|BUT_FINISH|RECT_PLACE|PLACECMD|LAB_DIM|"+
"BUT_EXIT|SENDCMD|NOCMDAVAIL|BUT_SEND|DEVALMLST|ALMTYPE|ALMSTART|BUT_CLOSE|IMGRESDLG|"+
"BUT_YES|BUT_NO|CODEDIALOG|CODEVAL|BUT_OK|WARNDIALOG|WARNMSG1|BUT_CANCEL|IMGLOADER|"+
// menus
"MENU_INSERT|MENU_WINDOWS|MENU_LAYERS|MENU_FILE|MENU_IMAGES|MENU_LAYOUT|MENU_DI|"+
// popup menu
"PIANO_UNT|PIANO_MAIN|RECTANGLE|SHADOWEFF|GLOBALS|MPOP_MOVE|MPOP_EDIT|MPOP_DELETE|MPOP_ELIST|"+
"SENSCOL|"+
"COL_TRANS|COL_GRAY|COL_DKGRAY|BG_COL|TEXT_INSERT|LAYLIST|BUT_PROCEED|"+
"GRIDWIN|GRIDCOL|"+
"NL_WIN|NL_NAME|NL_COL|NL_IMAGE|MI_NLO|MI_SAVE|MI_LOAD|MI_EXIT|MI_ADDL|MI_NAME|MENU_PROP|MI_BGCOL|MI_BGIMG|"+
"MI_REIMG|MI_SETMAIN|MI_DELETE|MI_DEVICE|MI_SENSA|MI_TEXT|MI_IMAGE|MI_RECTA|MI_GLOBC|MI_GRID|MI_SENDIMG|"+
"MI_DELEIMG|MI_DNLOADIMG|MI_CCSETUP|MI_OCSETUP|MI_EXIT|MI_TEST|MI_START|MI_STOP|MI_EXITALL|"+
"LAY_WINS|CONFWIN|CONFQUE|CONFSALL|CONFEXIT|CONFDELLAY|SEL_ALL|DEV_DIAL|DEV_SALL|DEV_DALL|BUT_CONT|DEV_CLOSE|"+
"MULT_CMD|OC_CONF|CC_CONF|DI_CONF_DIA|ERR_DIA|ERR_MDEL|"+
"LOAD_DIA|LOAD_PWAIT|LOAD_WSTR|CHW_DIA|CHW_CDE|LD_PREP|LD_UNKCMD|LD_UNKDCC|LD_UNKDOC|LD_ERR1|LD_ERR2|LD_ERR3|"+
"LD_ERR4|LD_ERR5|LD_ERR6|LD_ERR7|LD_ERR8|LD_ERR9|SET_CHANGE1|SET_CHANGE2|PCMD_DIA|BUT_PLACE|BUT_CONFIRM|"+
"SENDCMD_DIA|CMDERR_DIA|UNK_CMD|CMDWERR|CMD_UNR|CMD_NACK|CMD_NACK_LEG|CMD_UNR_LEG|CMDWSUCC|"+
"NEWLO_DIA|NEWLO_SURE|NL_CAPT|GC_CAPT|DIA_COLOR|NEWN_DIA|"+
"MODI_PARAM|MODI_CMDDIA|MODI_BUT|UPL_FILE1|UPL_FILE2|UPL_DIALOG|UPL_SENDING|"+
"UPL_COMPLETED|UPL_SUCCESS|UPL_ABORT|UPL_ERR|UPL_FTB|UPL_NSP|"+
"UPL_TOOLONG|UPL_NOSPACE|UPL_DISKFULL|"+
"CODE_CB|LCD_CB|DISABLED_CB|ENABLED_CB|"+
"JVM_MSG_1|JVM_MSG_2|JVM_MSG_3|JVM_MSG_4|"+
"STARTING|DIM_VSMALL|DIM_SMALL|DIM_NORMAL|DIM_BIG|DIM_VBIG|UPIMG_DIA|UPFDIAL|SAVDIAL|DNLIMAGELIST|"+
"SUPPDIA|DEVPLA|SELDEVDIA|DOWNDEV|DOWNICONS|FETCHVAL|APPLOADED|CONF_EXIT|DNDEVALM|ERRSP|"+
"IMSIZE|JVMPERMISS|RESETBUT|");
      out.close();

      Charset charset = Charset.forName ("UTF-8");
      InputStreamReader Isr = new InputStreamReader(connection.getInputStream(), charset);
      BufferedReader in= new BufferedReader(Isr);
      int counter= 0;
      String line;
      // Each reply line is stored at the index of its position, so a key's index is its position
      // in the request list above. The array holds 220 entries; reading past that throws, and the
      // catch below keeps the lines already stored.
      while ((line = in.readLine()) != null) { langStrings[counter++]= line; }
      in.close();

    } catch (Exception e) {
      // On any failure here, entries that were not filled stay null, and the labels built from
      // them get null text.
      System.err.println(e);
    }


    // center
    Dimension dim= Toolkit.getDefaultToolkit ().getScreenSize ();
    // Dialogs are centred from these values. For example, a 600-wide dialog on a 1024 screen
    // starts at x = 512 - 300 = 212.
    screenX= dim.width;
    screenY= dim.height;

    // directory stuff
    try {
      File superFile;
      superFile= new File(".");
      // The result is discarded. The call only checks that the working directory path can be
      // resolved. A SecurityException, or an empty path making the end index -1, shows the dialog
      // below and stops init.
      superFile.getAbsolutePath().substring(0, superFile.getAbsolutePath ().length ()-1);
    } catch (Exception ex) {
      // The dialog is modal, so setVisible blocks until it is closed.
      waitWindow = new JDialog(mF,langStrings[34], true);
      waitWindow.getContentPane().setBackground(blu_chiaro);
      waitWindow.getContentPane().setForeground(Color.black);
      waitWindow.setBounds( screenX/2-300, screenY/2-65, 600, 130);
      waitWindow.getContentPane().setLayout(gr_lo_0_1);
      waitWindow.getContentPane().add(new JLabel(langStrings[198], SwingConstants.CENTER  ));
      Panel pp=new Panel();
      JButton jb= new JButton(langStrings[33]);
      jb.setActionCommand("evmw");
      jb.addActionListener(this);
      pp.add(jb);
      waitWindow.getContentPane().add(pp); 
      waitWindow.setVisible(true);
      return;
    }

    // inizio init vero....
    cmdCode = new JCheckBox(langStrings[169], false);
    cmdLCD  = new JCheckBox(langStrings[170], false);
    // radio buttons
    dicb_disabled= new JCheckBox(langStrings[171], true);
    dicb_enabled = new JCheckBox(langStrings[172], false);
    dicb_disabled.setActionCommand("Disabled");
    dicb_enabled .setActionCommand("Enabled" );

    dicbgroup.add(dicb_disabled);
    dicbgroup.add(dicb_enabled );

    // A non-numeric XWEB or MAXJPGSIZE makes parseInt throw, and that exception leaves init, since
    // it is not caught here.
    if (getParameter("XWEB")       !=null) xweb_model    =Integer.parseInt(  getParameter("XWEB"    ));
    if (getParameter("MAXJPGSIZE") !=null) maxFileSize   =Integer.parseInt(  getParameter("MAXJPGSIZE"    ));
    if (getParameter("LANG")       !=null) myLang        =                   getParameter("LANG"      );
    // java
    mF        = new JFrame();
    try {
      // On a Sun runtime, a -Xmx256m line is appended to deployment.properties unless a line with
      // -Xmx is already present.
      if (System.getProperty("java.vendor").indexOf("Sun") != -1) {
        // the slightly more complicated stuff
        int writeSun=1;
        int written=0;

        String userHome = System.getProperty( "deployment.user.home" );
        String JMXLINE=  "javaplugin.jre.params=-Xmx256m";
        int isversion = 0;

        // Without deployment.user.home, the per-version key is used. For example, "1.6.0_45-b06"
        // gives "deployment.javapi.jre.1.6.0_45.args=-Xmx256m". A version with no '-', or shorter
        // than 8 characters, makes a substring call throw, and the outer catch skips this whole
        // block.
        if (userHome == null) {
          userHome = System.getProperty( "user.home" );
          // find java version
          String versione= System.getProperty( "java.runtime.version" );
          System.err.println(versione);
          int i0= versione.indexOf('-');
          System.err.println(i0);
          System.err.println(versione.substring(0,i0));
          System.err.println(versione.substring(0,8));
          if (i0==0) JMXLINE="deployment.javapi.jre."+versione+".args=-Xmx256m";
          else        JMXLINE="deployment.javapi.jre."+versione.substring(0,i0)+".args=-Xmx256m";
          isversion = 1;
        }

        String eol= "\n";
        String basepathJMX= "";

        if (System.getProperty("os.name").indexOf("Windows") != -1) {
          eol= "\r\n";
          basepathJMX= userHome+"\\";
          if (isversion==1) basepathJMX+= "Application Data\\Sun\\Java\\Deployment\\";
        } else {
          basepathJMX= userHome+"/";
          if (isversion ==1) basepathJMX+=  ".java/deployment/";
        }
        JMXLINE+=eol;
        basepathJMX+= "deployment.properties";
        System.err.println(basepathJMX);

        try {

          BufferedReader buf;
          FileReader     fin = new FileReader(basepathJMX);
          buf= new BufferedReader(fin);

          String linked;
          // The loop body is the whole if/else. Any one matching line clears writeSun.
          while ((linked = buf.readLine()) != null)
          if (isversion==1) {
            if (linked.indexOf("deployment.javapi.jre")!=-1&& linked.indexOf("-Xmx")!=-1) writeSun=0;
          } else {
            if (linked.indexOf("javaplugin.jre.params")!=-1&& linked.indexOf("-Xmx")!=-1) writeSun=0;
          }
          buf.close();
          fin.close();

          // writeSun is cleared after a successful append so that the retry below cannot add the
          // line a second time.
          if (writeSun==1) {
            FileWriter fout;
            fout = new FileWriter(basepathJMX, true);
            fout.write(JMXLINE, 0, JMXLINE.length());
            fout.close();
            written=1;
            writeSun=0;
          }

        } catch (Exception ioe) { System.err.println(ioe); }

        // This is reached only when reading failed, for example when the file is missing. Opening
        // in append mode then creates the file.
        if (writeSun==1) {
          try {
            FileWriter fout;
            fout = new FileWriter(basepathJMX, true);
            fout.write(JMXLINE, 0, JMXLINE.length());
            fout.close();
            written=1;
          } catch (Exception ioe) { System.err.println(ioe); }
        }

        // The modal notice blocks init until closed. Init then goes on unless sendok is 3636.
        if (written==1) {
          // exit
          waitWindow = new JDialog(mF, langStrings[34], true);
          waitWindow.getContentPane().setBackground(blu_chiaro);
          waitWindow.getContentPane().setForeground(Color.black);
          waitWindow.setBounds( screenX/2-300, screenY/2-90, 600, 180);
          waitWindow.getContentPane().setLayout(gr_lo_0_1);
          waitWindow.getContentPane().add(new JLabel(langStrings[173], SwingConstants.CENTER  ));
          waitWindow.getContentPane().add(new JLabel(langStrings[174], SwingConstants.CENTER  ));
          waitWindow.getContentPane().add(new JLabel(langStrings[175], SwingConstants.CENTER  ));
          waitWindow.getContentPane().add(new JLabel(langStrings[176], SwingConstants.CENTER  ));
          Panel pp=new Panel();
          JButton jb= new JButton(langStrings[33]);
          jb.setActionCommand("evmw");
          jb.addActionListener(this);
          pp.add(jb);
          waitWindow.getContentPane().add(pp); 
          waitWindow.setVisible(true);
          if (sendok == 3636) return;
        }

      }
    } catch (Exception e) { System.err.println(e); }

    Myself=this;
    stateJLabel.setText(langStrings[177] );
    stateJLabel.setForeground(Color.black);
    stateJLabel.setFont(appFont);
    setLayout(gr_lo_1_1);
    setBackground(blu_chiaro);
    setForeground(Color.black);
    add(stateJLabel);
    // chk save fast
    if (getParameter("CANSAVEFAST") !=null) canSaveFast=true;

    (new Thread() { public void run() { 
          // getData runs on its own thread so that init can return without waiting for it.
          try { Thread.sleep(0); } catch (InterruptedException ee) { } 
          getData();
        }}).start();


    warnWaitAlm= new JDialog (mF, langStrings[116], false);
    warnWaitAlm.setResizable (false);
    warnWaitAlm.getContentPane().setBackground( blu_scuro ); 
    warnWaitAlm.setBounds(screenX/2-125, screenY/2-40, 250, 80);
    warnWaitAlm.getContentPane().setLayout (gr_lo_1_1);
    warnWaitAlm.getContentPane().add (new JLabel (langStrings[195], SwingConstants.CENTER));

    return;
  }

  public void itemStateChanged (ItemEvent IE) {
    // While justRT is set, item events are ignored.
    if (justRT) return;
    String select_now= (String)deviceList.getSelectedItem();

    // Every device dialog is hidden first, so at most the newly chosen one ends up visible.
    for (int i=0; i<devDatanr; i++) 
      if (devData[i].valJDialog!=null) devData[i].valJDialog.setVisible(false);

    //match against this window, or the type
    if (IE.getItemSelectable()==deviceType) {
    
      // The list is rebuilt, starting with the "  ---  " placeholder. The type equal to
      // langStrings[103] lists every device, whatever its typology.
      deviceList.removeAllItems();
      deviceList.addItem("  ---  ");
      for (int i=0; i<devDatanr; i++) 
        if ((devData[i].typology!=null&&devData[i].typology.equals(deviceType.getSelectedItem())) 
          || deviceType.getSelectedItem().equals(langStrings[103])) 
            deviceList.addItem( devData[i].nomeDisp_orig);
    
    } else {

      // Deselection events are ignored. Only the newly selected name is handled.
      if (IE.getStateChange()==ItemEvent.SELECTED) {
        for (int i=0 ; i< devDatanr; i++) {
          if (select_now.equals(devData[i].nomeDisp_orig)) {

// Modifica la posizione del JDialog quando si seleziona un altro dispositivo 
            int oldDev= currDev;
            currDev    = i;
            Rectangle oldDimensione= new Rectangle();
            devData[currDev].createJDialog();
            devData[currDev].resetOrig();
            // Indexes past the end of pianos throw and are skipped one at a time. Removing a
            // listener that was never added does nothing. In the end the buttons notify only the
            // Piano at fromWhich.
            for (int p=0; p<=MAX_PIANOS; p++) try { if (pianos.elementAt(p) != null) {
                  devData[currDev].butPlace.removeActionListener(pianos.elementAt(p));
                  devData[currDev].butReset.removeActionListener(pianos.elementAt(p));
                  devData[currDev].butFinish.removeActionListener(pianos.elementAt(p));
                } } catch (Exception e) { }
            devData[currDev].butPlace.addActionListener(pianos.elementAt(fromWhich));
            devData[currDev].butReset.addActionListener(pianos.elementAt(fromWhich));
            devData[currDev].butFinish.addActionListener(pianos.elementAt(fromWhich));
            // The first dialog is placed just below the device list. For example, a list at y=50
            // with height 300 puts it at y=350. Each later dialog takes the previous dialog's
            // position.
            if (first_time_put)  {
              Rectangle devListDim= deviceListWin.getBounds();
              oldDimensione.setLocation(devListDim.x, devListDim.y+devListDim.height);
              devData[currDev].valJDialog.setLocation(oldDimensione.x, oldDimensione.y);
              first_time_put=false;
            } else {
              oldDimensione= devData[oldDev].valJDialog.getBounds();
              devData[currDev].valJDialog.setLocation(oldDimensione.x, oldDimensione.y);
            }
            // Each copy has its own try, so a missing combo box on one device does not stop the
            // rest.
            try { devData[currDev].devColor.setSelectedIndex(devData[oldDev].devColor.getSelectedIndex()); } catch (Exception e) { }
            try { devData[currDev].devFGColor.setSelectedIndex(devData[oldDev].devFGColor.getSelectedIndex()); } catch (Exception e) { }
            try { devData[currDev].analColor.setSelectedIndex(devData[oldDev].analColor.getSelectedIndex()); } catch (Exception e) { }
            try { devData[currDev].analFGColor.setSelectedIndex(devData[oldDev].analFGColor.getSelectedIndex()); } catch (Exception e) { }
            try { devData[currDev].inputColor.setSelectedIndex(devData[oldDev].inputColor.getSelectedIndex()); } catch (Exception e) { }
            try { devData[currDev].stateColor.setSelectedIndex(devData[oldDev].stateColor.getSelectedIndex()); } catch (Exception e) { }
            try { devData[currDev].fsize1.setSelectedIndex(devData[oldDev].fsize1.getSelectedIndex()); } catch (Exception e) { }
            try { devData[currDev].fsize2.setSelectedIndex(devData[oldDev].fsize2.getSelectedIndex()); } catch (Exception e) { }
            try { devData[currDev].fsize3.setSelectedIndex(devData[oldDev].fsize3.getSelectedIndex()); } catch (Exception e) { }

// trova comuni denominatori sui tipici analogici css o altro...

            try {
              // Settings carry over only between devices with equal model. Analog channels are
              // matched by original label, and inputs and digital outputs by bit number.
              if (devData[currDev].model != null && 
                  devData[oldDev].model != null && 
                  devData[currDev].model.equals(devData[oldDev].model)) {
                for (int a=0; a< devData[currDev].analNR; a++) for (int b=0; b< devData[oldDev].analNR; b++) if (devData[currDev].labels_orig[a].equals(devData[oldDev].labels_orig[b])) {
                  devData[currDev].valCB   [a].setSelected( devData[oldDev].valCB   [b].isSelected());
                  devData[currDev].labels  [a].setText    ( devData[oldDev].labels  [b].getText());
                }
                for (int a=0; a< devData[currDev].inputNR; a++) for (int b=0; b< devData[oldDev].inputNR; b++) if (devData[currDev].inputsBit[a] == devData[oldDev].inputsBit[b]) {
                  devData[currDev].inputsCB[a].setSelected( devData[oldDev].inputsCB[b].isSelected());
                  devData[currDev].inputsBlink[a].setSelected( devData[oldDev].inputsBlink[b].isSelected());
                  devData[currDev].inputs[a].setText    ( devData[oldDev].inputs[b].getText());
                }
                for (int a=0; a< devData[currDev].digiNR; a++) for (int b=0; b< devData[oldDev].digiNR; b++) if (devData[currDev].digioBit[a] == devData[oldDev].digioBit[b]) {
                  devData[currDev].digioCB[a].setSelected( devData[oldDev].digioCB[b].isSelected());

                  devData[currDev].digioReset[a].setSelected( devData[oldDev].digioReset[b].isSelected());

                  devData[currDev].digioCBTypeMot[a].setSelected( devData[oldDev].digioCBTypeMot[b].isSelected());
                }
              }
            } catch (Exception e) { }

// Modifica la posizione del JDialog quando si seleziona un altro dispositivo
            devData[currDev].valJDialog.setVisible(true);
            devData[currDev].valJDialog.toFront();
            // The first device whose name matches wins, so duplicate names reach only the earliest
            // one.
            return;
          }
        }
      }
    }
  }
/**
 * Rectangle tied to cDev and cBit. phase starts at 0; thick comes from the constructor.
 */
/*                ////////////// class DispRect //////////////// */
  /**
   * phase starts at 0. thick is 1-based, taken from drectThick.
   */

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
	/**
	 * Offset of the moving dashes along the frame. It cycles through 0 and 6 while the device bit
	 * is set.
	 */
		public byte phase = 0;
  /**
   * Background colour comes before foreground colour in the argument list, the reverse of the
   * field declaration.
   */
/**
 * DispRect - costruttore.
 *
 */
  // fine del costruttore
   public DispRect(int xd,int yd,int wd,int hd,int cDev,int cBit,Color bgColor,Color fgColor,byte thick)
    {
     phase=0;
     this.xd=xd;
     this.yd=yd;
     this.wd  =wd;
     this.hd  =hd;
     this.cDev=cDev;
     this.cBit=cBit;
     this.fgColor=fgColor;
     this.bgColor=bgColor;
     this.thick  =thick;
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

					currentDir = tfd.getAbsolutePath() + File.separatorChar;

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
			for (int i = 0; i < MAX_PIANOS; i++) {
				try {
					if (pianos.elementAt(i) != null) {
						pianos.elementAt(i).setVisible(false);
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

				((DispRect) pianos.elementAt(disprect_piano).disprect
						.elementAt(disprect_position)).bgColor = decodeColorExt(drectColor
						.getSelectedIndex());
				((DispRect) pianos.elementAt(disprect_piano).disprect
						.elementAt(disprect_position)).fgColor = decodeColorExt(drectColor1
						.getSelectedIndex());
				((DispRect) pianos.elementAt(disprect_piano).disprect
						.elementAt(disprect_position)).thick = (byte)(drectThick
						.getSelectedIndex() + 1);
				// The thickness is the list index + 1, so the first entry gives thick 1.
				modify_disprect = 0;

			}
			placeWindow.setVisible(false);

			pianos.elementAt(disprect_piano).repaint();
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
					// the per-device values follow them. State "0" is a device that is off: like
					// model 3000, it shows dashes.
					s.nextToken();
					String tempo = s.nextToken();

					if ((tempo.equals("0")) ) {
						offline = 1;
						devData[i].state_onoff = false;
					} else {
						devData[i].state_onoff = true;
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

	/** Background start-up: parameters, shared dialogs, devices, first layer (InitThread). */
	void getData() {
		new InitThread(this).run();
	}

	public String getAppletInfo() {
		return "LaJout applet for Northwind\nby Alex Sample 2004-2006\n";
	}
//This class draws a window with some drawing things (but not the graphics itself)
  //for the Panel of the LaJout applet
    /**
     * One layer window. Each element kind lives in a Vector with its own _nr count. Null entries
     * are free slots that placements reuse, so _nr counts them too and every scan must skip them.
     */
/**
 * Frame that holds the layout objects and the counts used to walk them.
 */
  /**
   * Each element Vector pairs with a counter of used slots. Removed elements are left as null and
   * reused by the next addition.
   */
  /**
   * A layer window. init must be called once, after construction, to build its menus, dialogs and
   * draw area.
   */
	/**
	 * A window frame whose Window menu entries carry their index in owner.pianos as the action
	 * command "JW<index>". Closed windows stay in owner.pianos as null, so these indexes never
	 * shift, but the menu has no entry for them.
	 */
    /**
     * One layout layer in its own window. All layers live in pianos, indexed by their slot, and
     * unused slots are null.
     */

    /**
     * Window holding the drawing panel. The whole scene is painted in DrawArea.update.
     */
    protected class Piano extends JFrame implements ActionListener, WindowListener, ItemListener
    {


		public DrawArea myDrawArea;
        /**
         * Owner of the command windows, and listener of their controls and of the alarm dialog.
         */
		public Piano myself;
		public boolean needsFastRefresh = true;
        /** Code entry dialog. */
		public JDialog codeJDialog;
        /**
         * Code typed before sending a command whose usecode is set.
         */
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
        /**
         * Number of device rectangles.
         */

		int disprect_nr = 0;
        /**
         * Device rectangles.
         */
		public Vector disprect = new Vector(1, 1);
        /**
         * Number of simple rectangles.
         */
		int simplerect_nr = 0;
        /**
         * Simple rectangles.
         */
		public Vector simplerect = new Vector(1, 1);
        /**
         * Number of sensitive areas.
         */
		int senses_nr = 0;
        /**
         * Sensitive areas.
         */
		public Vector senses = new Vector(1, 1);
        /**
         * Number of texts.
         */
		int ctexts_nr = 0;
        /**
         * Description texts on the screen.
         */
		public Vector ctexts = new Vector(1, 1);
        /**
         * Number of devices.
         */
		int device_nr = 0;
        /**
         * Devices.
         */
		public Vector<Dispositivo> devices = new Vector<>(1, 1);
        /**
         * Commands number.
         */
		int dispcmd_nr = 0;
        /**
         * Commands.
         */
		public Vector<DispCmd> dispcmd = new Vector<>(1, 1);
        /**
         * Images number.
         */
		int dispimage_nr = 0;
        /**
         * Images.
         */
		public Vector dispimage = new Vector(1, 1);
    /* Immagine di sfondo del piano e relativo nome */

		Image mybgimage;
		String mybgimageName;
        /**
         * Text of the description being added.
         */
    /* Per testi, rettangoli, sensaree  e globali */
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
		private JMenuItem moveMI;
		private JMenuItem editMI;
		private JMenuItem deleteMI;
		private JMenuItem editListMI;

		boolean inserting_small_image = false;
		int choosenImg = 0;
        /**
         * Index of this layer in pianos.
         */
    /**
     * Used for the default name, the main-layer check and the bound of the window-menu loop.
     */
		private int myIndex = 0;
		Color myBgcolor;
		String pianoName;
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
		public int adding_device_which = 0;
        /**
         * True once an element has been picked for dragging or for its menu.
         */

		public boolean firstDTdrag = false;
        /** Text sizes must be measured again. */
		boolean doFontMetrics = false;
        /** Device sizes must be measured again. */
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
        /** Number of commands in the command window. */

		public int total_cmd = 0;
        /** Number of special commands in the command window. */
		public int total_sp_cmd = 0;
        /**
         * Offset of the dragged element from the pointer.
         */


		private int mod_x = 0;
        /**
         * Offset of the dragged element from the pointer.
         */
		private int mod_y = 0;
        /**
         * True until a just placed element is dragged.
         */
		private boolean firstdragging = false;
        /** what you are currently clicking on. */

		int onWhat = 0;

		final LaJout owner;

		/** Image picked in the image loader; getMeThere loads it for the layer. */
		Image theNewImage;
		/** Name of the local file that "sendimage" uploads. */
		String filetoupload;
		/** When true, each run-mode round also calls getMeThere. */
		boolean nomerettadev = false;
		/** Set by "new_yes": the next getMeThere makes the new layer. */
		boolean newLayerAsked = false;
		/** Rows of the commands the controller refused; the error window shows it when not empty. */
		JLabel errorCmdJLabel = new JLabel("", JLabel.CENTER);

		/** Loads the layout stored on the controller (LoadThread) into new layers. */
		void RestoreAll(int which, boolean show, boolean fast) {
			new LoadThread(this).run();
		}

		/**
		 * Writes every layer and its elements in the records LoadThread reads back and posts them
		 * to the controller's layout store (syslo, or globc in global mode).
		 */
		void saveAll(int which, int single, int fast) {
			try {
				String urlString = "";
				if (xweb_model == 3000) urlString = "http://" + getCodeBase().getHost() + "/cgi-bin/lo_save_all.cgi";
				else if (xweb_model == 500) urlString = "http://" + getCodeBase().getHost() + "/cgi-bin/lo_utils.cgi";
				URLConnection urlConn = new URL(urlString).openConnection();
				urlConn.setDoOutput(true);
				PrintWriter out = new PrintWriter(urlConn.getOutputStream());
				if (xweb_model == 500) out.println("ACTION=2");
				if (isGlobal) out.println("globc"); else out.println("syslo");
				int layers = 0;
				for (int p = 0; p < pianos.size(); p++) if (pianos.elementAt(p) != null) layers++;
				out.println("TNRL|" + layers);
				out.println("AWTCOMPAT");
				String map = "CMDMAP";
				for (int c = 0; c < allCommandsNR; c++) {
					if (xweb_model == 500) map += "|" + allCommands[c].cmd + "|" + allCommands[c].id_500;
					else map += "|" + allCommands[c].cmd + "|" + allCommands[c].rx + "|" + allCommands[c].dv;
				}
				out.println(map);
				out.println("MAINLAYER|" + mainLayer);
				for (int d = 0; d < 2; d++)
					if (dicmds[d] != null) out.println("DIGINP|" + d + "|" + dienable[d] + "|" + cmdRecord(dicmds[d]));
				for (int p = 0; p < pianos.size(); p++) {
					Piano l = pianos.elementAt(p);
					if (l == null) continue;
					out.println("PIANO|" + p + "|" + l.wd + "|" + l.hd + "|" + encodeColor(l.myBgcolor) + "|"
							+ (l.mybgimageName == null ? "-" : l.mybgimageName) + "|" + l.pianoName);
					int pos = 0;
					for (int i = 0; i < l.device_nr; i++) {
						Dispositivo v = l.devices.elementAt(i);
						if (v == null) continue;
						DispData dd = devData[v.cDev];
						out.println("DEV|" + (pos++) + "|" + v.xd + "|" + v.yd + "|" + v.wd + "|" + v.hd + "|" + v.cDev + "|"
								+ v.labels_nr + "|" + v.inputs_nr + "|" + v.images_nr + "|" + encodeColor(v.orig_colord) + "|"
								+ encodeColor(v.fgcolord) + "|" + encodeColor(v.analcolor) + "|" + encodeColor(v.analfgcolor) + "|"
								+ encodeColorR(v.inputcolor) + "|" + encodeColorR(v.statecolor) + "|" + v.labeld + "|"
								+ dd.realuid + "|" + dd.uid + "|" + dd.nomeDisp_orig + "|" + dd.cmds_nr + "|" + dd.digiNR + "|"
								+ dd.analNR + "|" + dd.inputNR + "|" + mySHF(dd.labels_orig) + "|" + mySHF(dd.inputs_orig) + "|"
								+ myIHF(dd.digioBit) + "|" + v.fsize1 + "|" + v.fsize2 + "|" + v.fsize3);
						String names = "", vals = "", inNames = "", inPos = "", blinks = "", imgs = "";
						for (int a = 0; a < v.labels_nr; a++) {
							names += v.labels.elementAt(a) + "|";
							vals += v.values_pos.elementAt(a) + "|";
						}
						for (int a = 0; a < v.inputs_nr; a++) {
							inNames += v.inputs.elementAt(a) + "|";
							inPos += v.inputs_pos.elementAt(a) + "|";
							blinks += (v.inputs_blink[a] ? 1 : 0) + "|";
						}
						for (int a = 0; a < v.images_nr; a++) imgs += v.images_pos.elementAt(a) + "|";
						out.println(names);
						out.println(vals);
						out.println(inNames);
						out.println(inPos);
						out.println(blinks);
						out.println(imgs);
					}
					for (int i = 0; i < l.disprect_nr; i++) {
						DispRect r = (DispRect) l.disprect.elementAt(i);
						if (r != null) out.println("DISPRECT|" + r.xd + "|" + r.yd + "|" + r.wd + "|" + r.hd + "|" + r.cDev + "|"
								+ r.cBit + "|" + encodeColorExt(r.bgColor) + "|" + encodeColorExt(r.fgColor) + "|" + r.thick);
					}
					for (int i = 0; i < l.simplerect_nr; i++) {
						SimpleRect r = (SimpleRect) l.simplerect.elementAt(i);
						if (r != null) out.println("SIMRECT|" + r.xd + "|" + r.yd + "|" + r.wd + "|" + r.hd + "|"
								+ encodeColorExt(r.bgColor) + "|" + (r.hasShadow ? 1 : 0));
					}
					for (int i = 0; i < l.dispimage_nr; i++) {
						DispImage m = (DispImage) l.dispimage.elementAt(i);
						if (m != null) out.println("DISPIMAGE|0|" + m.xd + "|" + m.yd + "|" + m.wd + "|" + m.hd + "|" + m.imageName);
					}
					for (int i = 0; i < l.dispcmd_nr; i++) {
						DispCmd c = l.dispcmd.elementAt(i);
						if (c != null) out.println("DISPCMD|" + cmdRecord(c));
					}
					for (int i = 0; i < l.senses_nr; i++) {
						SensibleArea a = (SensibleArea) l.senses.elementAt(i);
						if (a != null) out.println("SENSE|0|" + a.xd + "|" + a.yd + "|" + a.wd + "|" + a.hd + "|" + a.pIdx + "|"
								+ encodeColor(a.color));
					}
					for (int i = 0; i < l.ctexts_nr; i++) {
						DescText t = (DescText) l.ctexts.elementAt(i);
						if (t != null) out.println("TEXT|0|" + t.xd + "|" + t.yd + "|" + t.idx_font + "|" + t.idx_col + "|"
								+ t.idx_size + "|" + t.idx_attr + "|" + t.text);
					}
					out.println("ENDPIANO");
				}
				out.close();
				BufferedReader in = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
				while (in.readLine() != null) ;
				in.close();
			} catch (Exception e) {
				System.err.println("error in save: " + e);
			}
		}

		/** The fields of a command button after its position, as DISPCMD and DIGINP carry them. */
		String cmdRecord(DispCmd c) {
			String r = c.xd + "|" + c.yd + "|" + c.wd + "|" + c.hd + "|" + c.cDev + "|" + c.cCmd + "|"
					+ encodeColorExt(c.bgColor) + "|" + (c.has_text ? 1 : 0) + "|" + encodeColorExt(c.textColor) + "|" + c.globalNR;
			if (c.cDev == -1) for (int a = 0; a < c.globalNR; a++) r += "|" + c.globalUids[a];
			// empty fields would vanish in the loader's tokenizer, so an empty name or code is a space
			r += "|" + (c.myname == null || c.myname.equals("") ? " " : c.myname) + "|" + c.fontSize + "|"
					+ (c.code == null || c.code.equals("") ? " " : c.code) + "|" + (c.usecode ? 1 : 0) + "|" + c.commandNR;
			if (c.cCmd == -1) for (int a = 0; a < c.commandNR; a++) r += "|" + c.commandList[a];
			return r + "|" + c.show_lcd;
		}

		/** Uploads the files picked in the upload window (UploadThread), the progress in imgwaitWindow. */
		boolean SendImage(String file) {
			if (imgwaitWindow == null) {
				// The layout load drops the wait window InitThread built, so it is built again.
				imgwaitWindow = new JFrame(langStrings[118]);
				imgwaitWindow.setBackground(blu_chiaro);
				imgwaitWindow.setBounds(screenX/2-115, screenY/2-70, 230, 163);
				imgwaitWindow.getContentPane().setLayout(gr_lo_0_1);
				imgwaitWindow.getContentPane().add(new JLabel(langStrings[119], JLabel.CENTER));
				imgwaitWindow.getContentPane().add(imgwaitStatus);
				Panel panel = new Panel();
				JButton cancel = new JButton(langStrings[36]);
				cancel.addActionListener(Myself);
				cancel.setActionCommand("canc_imgup");
				panel.add(cancel);
				imgwaitWindow.getContentPane().add(panel);
			}
			new UploadThread(this).run();
			return true;
		}

		/**
		 * Carries out what the image chooser or the new-layer dialog left pending: a new layer
		 * ("new_yes", with the chosen image or colour), an image inserted on this layer
		 * ("insimage"), or this layer's background image ("loadimg"). The chosen image is taken
		 * from this layer's chooser and, except for an inserted image, waited on with tracker.
		 */
		void getMeThere() {
			String name = flist.getSelectedItem();
			Image img = null;
			if (choosenImg == 1 && (newLayerAsked || !inserting_small_image)) {
				try {
					img = getImage(new URL(getCodeBase(), "/Datashow/Layout/images/" + name));
					tracker.addImage(img, 0);
					tracker.waitForAll();
				} catch (Exception e) { System.err.println("eek loading"); }
			}
			choosenImg = 0;
			if (newLayerAsked) {
				newLayerAsked = false;
				int p = pianos_number;
				pianos.insertElementAt(new Piano(), p);
				Piano np = pianos.elementAt(p);
				np.init(New_nome.getText(), decodeColor(New_colore.getSelectedIndex()), 0, 0, screenX, screenY,
						img, img == null ? null : name, true, p);
				for (int a = 0; a < p; a++) if (pianos.elementAt(a) != null) pianos.elementAt(a).addWinJMenu(np.pianoName, p);
				pianos_ncb[p] = new JCheckBox(np.pianoName, false);
				pianos_ncb[p].setActionCommand(np.pianoName);
				pianiGroup.add(pianos_ncb[p]);
				pianiList.add(pianos_ncb[p]);
				if (pianiList.getComponentCount() > 10) pianiList.setLayout(new GridLayout(pianiList.getComponentCount() + 1, 1));
				else pianiList.setLayout(gr_lo_10_1);
				pianos_number = p + 1;
			} else if (inserting_small_image) {
				// The new image goes in the slot the caller picked and follows the pointer until a
				// click drops it, as after MOVEMI.
				inserting_small_image = false;
				DispImage di = new DispImage(0, 0, 0, 0, name);
				theNewImage = di.myImage;
				if (drawing_image_which < dispimage.size()) dispimage.setElementAt(di, drawing_image_which);
				else dispimage.insertElementAt(di, drawing_image_which);
				onWhat = 7;
				dragging_image = 1;
				firstdragging = true;
				setCursor(handCur);
			} else if (img != null) {
				mybgimage = img;
				mybgimageName = name;
				repaint();
			}
		}

		/**
		 * One round of the run-mode send loop. "c-ok" sends at once, so nothing is queued here: the
		 * round only waits sleepTimeout, after which the loop hides the window of a quick send.
		 */
		void sendCommands() throws InterruptedException {
			Thread.sleep(sleepTimeout);
		}

		/** One round of the alarm watch: a sensible area rings while its target layer holds a device in alarm. */
		void readCommands() throws InterruptedException {
			Thread.sleep(sleepTimeout);
			for (int a = 0; a < pianos.size(); a++) {
				Piano p = pianos.elementAt(a);
				for (int i = 0; p != null && i < p.senses_nr; i++) {
					SensibleArea area = (SensibleArea) p.senses.elementAt(i);
					Piano target = area == null || area.pIdx >= pianos.size() ? null : pianos.elementAt(area.pIdx);
					boolean alarm = false;
					for (int j = 0; target != null && j < target.device_nr; j++) {
						Dispositivo v = target.devices.elementAt(j);
						if (v != null && devData[v.cDev].inAlarm) alarm = true;
					}
					if (area != null) area.inAlarm = alarm;
				}
			}
		}

		/**
		 * One round of the run-mode display: polls the device values, turns the blinking inputs
		 * over, repaints the shown layers when paint is set (each repaint also moves the dashes of
		 * the running motion rectangles) and waits sleepTimeout.
		 */
		void ReadMe(boolean paint) throws InterruptedException {
			updateData();
			globalInputsBlink = !globalInputsBlink;
			for (int a = 0; paint && a < pianos.size(); a++) {
				Piano p = pianos.elementAt(a);
				if (p != null && p.isVisible()) p.repaint();
			}
			Thread.sleep(sleepTimeout);
		}

		/** Model 3000: SendThread sends the query url and shows the answer while BlinkThread blinks. */
		void TcpCmd(String url) {
			pass_url = url;
			new BlinkThread(this).start();
			new SendThread(this).run();
			sendingBool = 0;
		}

		/** Model 500: BlinkThread blinks the send window and restores the button while TcpCmdNew posts. */
		void TcpCmd_veloce(int which) {
			new BlinkThread(this).start();
		}

		/** Model 500: SendThread posts stringa_500 to url; a post that fails leaves its notice in errorCmdJLabel. */
		void TcpCmdNew(String url) {
			pass_url = url;
			new SendThread(this).run();
			errorCmdJLabel.setText(sendingBool == 1 ? langStrings[141] : "");
		}

		/**
		 * Keeps the owning applet so the frame can reach shared state such as pianos and devData.
		 */
		protected Piano() {

			super();
			this.owner = LaJout.this;

			myself = this;

		}
        /** Drawing panel of the layer, handling the mouse. */
	/**
	 * Panel that turns mouse presses into drawing, resizing or sense-area edits.
	 */
	    public class DrawArea extends JPanel implements MouseListener, MouseMotionListener
	    {
			private final Piano piano;

			public DrawArea(Piano piano) {
				this.piano = piano;
			}

			public void paint(Graphics g) {
				update(g);
			}
                /**
                 * Paints the complete scene into an off-screen buffer and copies it to the panel.
                 * Each element is painted inside its own try, so a failing element is skipped
                 * without stopping the rest of the frame.
                 */
                public void update(Graphics g1)
		{
		    // The off-screen buffer and its Graphics are created once, at the panel size of the
		    // first call. Every later frame is drawn into this same buffer and then copied to the
		    // screen in one step.
		    if (gg == null)
		    {
			buffer = createImage(getSize().width, getSize().height);
			gg = buffer.getGraphics();
		    }

		    Dimension d = getSize();
		    Font    font, ft;
		    Color col;

		    // The current font and colour of the buffer are saved here. They are restored after
		    // the metrics passes change the font, and again at the end of the frame.
		    font = gg.getFont(); col = gg.getColor();

		    // Computes the width of the single device at adding_device_which from its fonts, then
		    // clears the flag so the device is measured once per request. An index out of range
		    // throws inside the try blocks, the exception is swallowed, and the flag is still
		    // cleared below.
		    if (doDeviceMetrics)
		    {
			int w1 = 0, w2 = 0, i = 0, icons_w = 0;
                        try
                        {
                            if (devices.elementAt(adding_device_which) == null)
                            {
                                doDeviceMetrics = false;
                                return;
                            }
                        }
                        catch (Exception exc) { }
                        try
                        {
                            gg.setFont(LaJout.this.getFontARB(((Dispositivo)devices.elementAt(adding_device_which)).fsize2));
                            for (i = 0; i < ((Dispositivo)devices.elementAt(adding_device_which)).labels_nr; i++)
                            {
                                FontMetrics fmm = gg.getFontMetrics();
                                int wd = fmm.stringWidth((String)((Dispositivo)devices.elementAt(adding_device_which)).labels.elementAt(i));
                                // Reference string that sets the minimum column width, so the
                                // value drawn under a label fits even when the label is short.
                                int wd2 = fmm.stringWidth("0.000000   UM"); // control_str
                                // Inserting at i, rather than replacing, moves any earlier width
                                // to a later slot. The label loop below reads index k, so it sees
                                // the newest width for each label.
                                if (wd > wd2) ((Dispositivo)devices.elementAt(adding_device_which)).labels_dim.insertElementAt(new Integer(wd), i);
                                else ((Dispositivo)devices.elementAt(adding_device_which)).labels_dim.insertElementAt(new Integer(wd2), i);
                                // Each label column is as wide as max(label, reference) plus a 7
                                // px gap. This matches the xx step used when drawing. For example,
                                // labels of 40 and 60 with a reference of 55 give 62 + 67 = 129.
                                w2 += ((wd > wd2) ? (wd) : (wd2)) + 7;
                            }
                            gg.setFont(LaJout.this.getFontARB(((Dispositivo)devices.elementAt(adding_device_which)).fsize3));
                            for (i = 0; i < ((Dispositivo)devices.elementAt(adding_device_which)).inputs_nr; i++)
                            {
                                // An input row only widens the device if it is wider than the
                                // label row. Input rows are stacked, not summed.
                                int wd3 = gg.getFontMetrics().stringWidth((String)((Dispositivo)devices.elementAt(adding_device_which)).inputs.elementAt(i)) + 7;
                                if (wd3 > w2) w2 = wd3;
                            }
                            for (i = 0; i < ((Dispositivo)devices.elementAt(adding_device_which)).images_nr; i++)
                            {
                                try
                                {
                                    // The off image (even index, pos * 2) fixes the width of each
                                    // slot. The drawing loop advances by the same width, so
                                    // switching between on and off images never moves the icons
                                    // that follow.
                                    icons_w += LaJout.this.devData[((Dispositivo)devices.elementAt(adding_device_which)).cDev].digioImg[((Integer)((Dispositivo)devices.elementAt(adding_device_which)).images_pos.elementAt(i)).intValue() * 2].getWidth(null) + 2;
                                }
                                catch (Exception iwex) { System.err.println("Invalid image: " + iwex); }
                            }
                            if (LaJout.this.devData[((Dispositivo)devices.elementAt(adding_device_which)).cDev].has_on)
                                if (LaJout.this.icona_on != null) icons_w += LaJout.this.icona_on.getWidth(null) + 2;
                            gg.setFont(LaJout.this.getFontARB(((Dispositivo)devices.elementAt(adding_device_which)).fsize1));
                            if (((Dispositivo)devices.elementAt(adding_device_which)).labeld != null)
                            {
                                // Cached so that drawing can centre the header label without
                                // measuring it again on every paint.
                                w1 = gg.getFontMetrics().stringWidth(((Dispositivo)devices.elementAt(adding_device_which)).labeld) + 4;
                                ((Dispositivo)devices.elementAt(adding_device_which)).labeld_dim = w1;
                                if (w1 > icons_w) icons_w = w1;
                                gg.setFont(font);
                            }
                            // The final width is the wider of the label/input rows and the icon
                            // row or header label. Only the icon/header branch gets the extra 2
                            // px.
                            if (w2 > icons_w) ((Dispositivo)devices.elementAt(adding_device_which)).wd = w2;
                            else ((Dispositivo)devices.elementAt(adding_device_which)).wd = icons_w + 2;
                        }
                        catch (Exception dtex) { }
			doDeviceMetrics = false;
		    }
		    // Measures every device one paint at a time. Each pass advances the index past null
		    // slots, sets doDeviceMetrics and asks for another repaint, so the next update
		    // measures that device. This stops once the index reaches device_nr.
		    if (doDeviceMetricsAll)
		    {
			// This check also ends the chain when the index was already at or beyond device_nr, so
			// the extra repaint is not requested.
			if (adding_device_which >= device_nr) doDeviceMetricsAll = false;
			else
			{
                            adding_device_which++;
                            try
                            {
                                while (adding_device_which < device_nr && devices.elementAt(adding_device_which) == null) adding_device_which++;
                            }
                            catch (Exception dmex) { System.err.println("DDMA: " + dmex); }
			    doDeviceMetrics = true; repaint();
			}
		    }
		    // Caches the pixel widths of command captions and free texts. Drawing uses strlen to
		    // centre captions, so this must run after any change to a name or font size.
		    if (doFontMetrics)
		    {
			for (int i = 0; i < dispcmd_nr; i++)
                        {
                            try
                            {
                                if (dispcmd.elementAt(i) != null && ((DispCmd)dispcmd.elementAt(i)).has_text)
                                {
                                    gg.setFont(LaJout.this.getFontARB(((DispCmd)dispcmd.elementAt(i)).fontSize));
                                    FontMetrics fm = gg.getFontMetrics();
                                    ((DispCmd)dispcmd.elementAt(i)).strlen = fm.stringWidth(((DispCmd)dispcmd.elementAt(i)).myname);
                                }

                            }
                            catch (Exception fdmex) { }
			}
			for (int i = 0; i < ctexts_nr; i++)
                        {
                            try
                            {
                                if (ctexts.elementAt(i) != null)
                                {
                                    gg.setFont(((DescText)ctexts.elementAt(i)).myFont);
                                    FontMetrics fm = gg.getFontMetrics();
                                    ((DescText)ctexts.elementAt(i)).len = fm.stringWidth(((DescText)ctexts.elementAt(i)).text);
                                }

                            }
                            catch (Exception tdmex) { }
			}
			doFontMetrics = false;
			ft = null;
		    }

		    // The metric passes leave the font of the last measured item selected. Resetting it
		    // here keeps the background and shapes independent of that.
		    gg.setFont(font);
		    gg.setColor(Color.white);
		    // Painting order sets the stacking order. Background comes first, then images, plain
		    // rectangles, DispRect frames, sensible areas, edit outlines, devices, motion lines,
		    // commands, free texts and finally the grid on top.
		    gg.fillRect(0, 0, d.width, d.height);

                    if (mybgimage != null) gg.drawImage(mybgimage, 0, 0, d.width, d.height, null);
                    else
                    {
                        gg.setColor(myBgcolor);
                        gg.fill3DRect(0, 0, d.width, d.height, true);
                        gg.setColor(col);
                    }

		    // Null slots are skipped in every list, so removed elements can leave holes while the
		    // counts stay unchanged.
		    for (int i = 0; i < dispimage_nr; i++)
                    {
                        try
                        {
                            if (dispimage.elementAt(i) == null) continue;
                            // The image being placed is skipped here because it is drawn later,
                            // stretched to the dragged box, as a live preview.
                            if (LaJout.this.drawing_image   == 1 && i == LaJout.this.drawing_image_which) continue;
                            gg.drawImage(((DispImage)dispimage.elementAt(i)).myImage,
                                    ((DispImage)dispimage.elementAt(i)).xd, ((DispImage)dispimage.elementAt(i)).yd,
                                    ((DispImage)dispimage.elementAt(i)).wd, ((DispImage)dispimage.elementAt(i)).hd, null);
                        }
                        catch (Exception didex) { }
                    }

		    for (int i = 0; i < simplerect_nr; i++)
                    {
                        try
                        {
                            if (simplerect.elementAt(i) == null) continue;
                            if (((SimpleRect)simplerect.elementAt(i)).bgColor == null)
                            {
                                gg.setColor(Color.black);
                                gg.drawRect(((SimpleRect)simplerect.elementAt(i)).xd,
                                        ((SimpleRect)simplerect.elementAt(i)).yd,
                                        ((SimpleRect)simplerect.elementAt(i)).wd,
                                        ((SimpleRect)simplerect.elementAt(i)).hd);
                            }
                            else
                            {
                                gg.setColor(((SimpleRect)simplerect.elementAt(i)).bgColor);
                                gg.fillRect(((SimpleRect)simplerect.elementAt(i)).xd,
                                        ((SimpleRect)simplerect.elementAt(i)).yd,
                                        ((SimpleRect)simplerect.elementAt(i)).wd,
                                        ((SimpleRect)simplerect.elementAt(i)).hd);
                            }
                            // The shadow outlines are extended 1 to 2 px to the right and down,
                            // which thickens the lower right edges.
                            if (((SimpleRect)simplerect.elementAt(i)).hasShadow)
                            {
                                gg.setColor(Color.darkGray);
                                gg.drawRect(((SimpleRect)simplerect.elementAt(i)).xd,
                                        ((SimpleRect)simplerect.elementAt(i)).yd,
                                        ((SimpleRect)simplerect.elementAt(i)).wd,
                                        ((SimpleRect)simplerect.elementAt(i)).hd);
                                gg.drawRect(((SimpleRect)simplerect.elementAt(i)).xd,
                                        ((SimpleRect)simplerect.elementAt(i)).yd,
                                        ((SimpleRect)simplerect.elementAt(i)).wd + 1,
                                        ((SimpleRect)simplerect.elementAt(i)).hd);
                                gg.drawRect(((SimpleRect)simplerect.elementAt(i)).xd,
                                        ((SimpleRect)simplerect.elementAt(i)).yd,
                                        ((SimpleRect)simplerect.elementAt(i)).wd + 2,
                                        ((SimpleRect)simplerect.elementAt(i)).hd);
                                gg.drawRect(((SimpleRect)simplerect.elementAt(i)).xd,
                                        ((SimpleRect)simplerect.elementAt(i)).yd,
                                        ((SimpleRect)simplerect.elementAt(i)).wd + 2,
                                        ((SimpleRect)simplerect.elementAt(i)).hd + 1);
                                gg.drawRect(((SimpleRect)simplerect.elementAt(i)).xd,
                                        ((SimpleRect)simplerect.elementAt(i)).yd,
                                        ((SimpleRect)simplerect.elementAt(i)).wd + 1,
                                        ((SimpleRect)simplerect.elementAt(i)).hd + 2);

                            }
                        }
                        catch (Exception didex) { }
                    }

		    for (int i = 0; i < disprect_nr; i++)
                    {
                        try
                        {
                            if (disprect.elementAt(i) == null) continue; 
                            // In run mode a DispRect without a background colour is invisible,
                            // apart from its motion lines. In edit mode it gets light gray so it
                            // can still be selected.
                            if (LaJout.this.runRT && ((DispRect)disprect.elementAt(i)).bgColor == null) continue;
                            if (((DispRect)disprect.elementAt(i)).bgColor == null) gg.setColor(Color.lightGray);
                            else gg.setColor(((DispRect)disprect.elementAt(i)).bgColor);
                            // The frame consists of four strips of width thick lying outside xd,
                            // yd, wd, hd. With xd=10, wd=50 and thick=3, the top strip covers x 7
                            // to 62, 56 px wide.
                            gg.fillRect(((DispRect)disprect.elementAt(i)).xd - ((DispRect)disprect.elementAt(i)).thick,
                                    ((DispRect)disprect.elementAt(i)).yd - ((DispRect)disprect.elementAt(i)).thick,
                                    ((DispRect)disprect.elementAt(i)).wd + ((DispRect)disprect.elementAt(i)).thick * 2,
                                    ((DispRect)disprect.elementAt(i)).thick);
                            gg.fillRect(((DispRect)disprect.elementAt(i)).xd - ((DispRect)disprect.elementAt(i)).thick,
                                    ((DispRect)disprect.elementAt(i)).yd + ((DispRect)disprect.elementAt(i)).hd,
                                    ((DispRect)disprect.elementAt(i)).wd + ((DispRect)disprect.elementAt(i)).thick * 2,
                                    ((DispRect)disprect.elementAt(i)).thick);
                            gg.fillRect(((DispRect)disprect.elementAt(i)).xd - ((DispRect)disprect.elementAt(i)).thick,
                                    ((DispRect)disprect.elementAt(i)).yd,
                                    ((DispRect)disprect.elementAt(i)).thick,
                                    ((DispRect)disprect.elementAt(i)).hd);
                            gg.fillRect(((DispRect)disprect.elementAt(i)).xd + ((DispRect)disprect.elementAt(i)).wd,
                                    ((DispRect)disprect.elementAt(i)).yd,
                                    ((DispRect)disprect.elementAt(i)).thick,
                                    ((DispRect)disprect.elementAt(i)).hd);
                        }
                        catch (Exception didex) { }
                    }

		    for (int i = 0; i < senses_nr; i++)
                    {
                        try
                        {
                            if (senses.elementAt(i) == null) continue;
                            // An area with no colour is shown only as a gray outline.
                            if (((SensibleArea)senses.elementAt(i)).color == null)
                            {
                                gg.setColor(Color.gray);
                                gg.drawRect(((SensibleArea)senses.elementAt(i)).xd,
                                        ((SensibleArea)senses.elementAt(i)).yd,
                                        ((SensibleArea)senses.elementAt(i)).wd,
                                        ((SensibleArea)senses.elementAt(i)).hd);
                            }
                            else
                            {
                                gg.setColor(((SensibleArea)senses.elementAt(i)).color);
                                gg.fillRect(((SensibleArea)senses.elementAt(i)).xd, 
                                        ((SensibleArea)senses.elementAt(i)).yd, 
                                        ((SensibleArea)senses.elementAt(i)).wd, 
                                        ((SensibleArea)senses.elementAt(i)).hd);
                            }
                            // The alarm highlight shows only in run mode. White rings sit 1 px
                            // inside and 2 px outside the area, and red rings sit on its edge and
                            // 1 px outside.
                            if (((SensibleArea)senses.elementAt(i)).inAlarm && LaJout.this.runRT)
                            {
                                gg.setColor(Color.white);
                                gg.drawRect(((SensibleArea)senses.elementAt(i)).xd + 1,
                                        ((SensibleArea)senses.elementAt(i)).yd + 1,
                                        ((SensibleArea)senses.elementAt(i)).wd - 2,
                                        ((SensibleArea)senses.elementAt(i)).hd - 2);
                                gg.drawRect(((SensibleArea)senses.elementAt(i)).xd - 2,
                                        ((SensibleArea)senses.elementAt(i)).yd - 2,
                                        ((SensibleArea)senses.elementAt(i)).wd + 4,
                                        ((SensibleArea)senses.elementAt(i)).hd + 4);
                                gg.setColor(Color.red);
                                gg.drawRect(((SensibleArea)senses.elementAt(i)).xd,
                                        ((SensibleArea)senses.elementAt(i)).yd,
                                        ((SensibleArea)senses.elementAt(i)).wd,
                                        ((SensibleArea)senses.elementAt(i)).hd);
                                gg.drawRect(((SensibleArea)senses.elementAt(i)).xd - 1,
                                        ((SensibleArea)senses.elementAt(i)).yd - 1,
                                        ((SensibleArea)senses.elementAt(i)).wd + 2,
                                        ((SensibleArea)senses.elementAt(i)).hd + 2);
                            }
                        }
                        catch (Exception dsex) { } 
                    }
                    
                    gg.setColor(Color.black);

		    if (!LaJout.this.runRT)
                    {
                        if (LaJout.this.adding_sens == 1 || LaJout.this.changing_sense)
                        {
                            int x1, y1, x2, y2;
                            // Start and end corners are sorted, because drawRect needs a
                            // non-negative width and height. This lets the user drag in any
                            // direction. The same sorting is repeated for each rubber-band shape
                            // below.
                            if (LaJout.this.sens_x < LaJout.this.sens_x_end) {x1 = LaJout.this.sens_x; x2 = LaJout.this.sens_x_end;}
                            else { x2 = LaJout.this.sens_x; x1 = LaJout.this.sens_x_end; }
                            if (LaJout.this.sens_y < LaJout.this.sens_y_end) {y1 = LaJout.this.sens_y; y2 = LaJout.this.sens_y_end;}
                            else { y2 = LaJout.this.sens_y; y1 = LaJout.this.sens_y_end; }
                            gg.drawRect(x1, y1, x2 - x1, y2 - y1);
                        }
                        if (LaJout.this.drawing_rect == 1)
                        {
                            int x1, y1, x2, y2;
                            if (LaJout.this.rect_x < LaJout.this.rect_x_end) {x1 = LaJout.this.rect_x; x2 = LaJout.this.rect_x_end;}
                            else { x2 = LaJout.this.rect_x; x1 = LaJout.this.rect_x_end; }
                            if (LaJout.this.rect_y < LaJout.this.rect_y_end) {y1 = LaJout.this.rect_y; y2 = LaJout.this.rect_y_end;}
                            else { y2 = LaJout.this.rect_y; y1 = LaJout.this.rect_y_end; }
                            gg.drawRect(x1, y1, x2 - x1, y2 - y1);
                        }
                        if (LaJout.this.drawing_srect == 1)
                        {
                            int x1, y1, x2, y2;
                            if (LaJout.this.srect_x < LaJout.this.srect_x_end) {x1 = LaJout.this.srect_x; x2 = LaJout.this.srect_x_end;}
                            else { x2 = LaJout.this.srect_x; x1 = LaJout.this.srect_x_end; }
                            if (LaJout.this.srect_y < LaJout.this.srect_y_end) {y1 = LaJout.this.srect_y; y2 = LaJout.this.srect_y_end;}
                            else { y2 = LaJout.this.srect_y; y1 = LaJout.this.srect_y_end; }
                            gg.drawRect(x1, y1, x2 - x1, y2 - y1);
                        }
                        if (LaJout.this.drawing_image == 1)
                        {
                            int x1, y1, x2, y2;
                            if (LaJout.this.image_x < LaJout.this.image_x_end) {x1 = LaJout.this.image_x; x2 = LaJout.this.image_x_end;}
                            else { x2 = LaJout.this.image_x; x1 = LaJout.this.image_x_end; }
                            if (LaJout.this.image_y < LaJout.this.image_y_end) {y1 = LaJout.this.image_y; y2 = LaJout.this.image_y_end;}
                            else { y2 = LaJout.this.image_y; y1 = LaJout.this.image_y_end; }
                            // Preview of the image being placed, stretched to the normalised drag
                            // box. It uses drawing_image_which, the same index skipped in the
                            // image loop above.
                            gg.drawImage(((DispImage)dispimage.elementAt(LaJout.this.drawing_image_which)).myImage, x1, y1, x2 - x1, y2 - y1, null);
                        }
                        if (LaJout.this.drawing_cmd == 1)
                        {
                            int x1, y1, x2, y2;
                            if (LaJout.this.cmd_x < LaJout.this.cmd_x_end) {x1 = LaJout.this.cmd_x; x2 = LaJout.this.cmd_x_end;}
                            else { x2 = LaJout.this.cmd_x; x1 = LaJout.this.cmd_x_end; }
                            if (LaJout.this.cmd_y < LaJout.this.cmd_y_end) {y1 = LaJout.this.cmd_y; y2 = LaJout.this.cmd_y_end;}
                            else { y2 = LaJout.this.cmd_y; y1 = LaJout.this.cmd_y_end; }
                            gg.drawRect(x1, y1, x2 - x1, y2 - y1);
                        }
		    }

		    gg.setFont(font);
		    for (int i = 0; i < device_nr; i++)
                    {
                        try
                        {
                            if (devices.elementAt(i) == null) continue;
                            int xx = 2;
                            int yy;
                            // With a header label, a band fsize1 + 4 high is drawn and the label
                            // is centred using labeld_dim. The first label row then has its
                            // baseline at fsize1 + 2 + fsize2. For example, with fsize1=12 and
                            // fsize2=10 it sits at 24.
                            if (((Dispositivo)devices.elementAt(i)).labeld != null)
                            {
                                if (((Dispositivo)devices.elementAt(i)).colord != null)
                                {
                                    gg.setColor(((Dispositivo)devices.elementAt(i)).colord);
                                    gg.fillRect(((Dispositivo)devices.elementAt(i)).xd, ((Dispositivo)devices.elementAt(i)).yd,
                                            ((Dispositivo)devices.elementAt(i)).wd, ((Dispositivo)devices.elementAt(i)).fsize1 + 4);
                                }
                                gg.setColor(((Dispositivo)devices.elementAt(i)).fgcolord);
                                gg.setFont(LaJout.this.getFontARB(((Dispositivo)devices.elementAt(i)).fsize1));
                                gg.drawString(((Dispositivo)devices.elementAt(i)).labeld, ((Dispositivo)devices.elementAt(i)).xd + xx +
                                        (((Dispositivo)devices.elementAt(i)).wd / 2 - ((Dispositivo)devices.elementAt(i)).labeld_dim / 2),
                                        ((Dispositivo)devices.elementAt(i)).yd + ((Dispositivo)devices.elementAt(i)).fsize1);
                                yy = ((Dispositivo)devices.elementAt(i)).fsize1 + (2 + ((Dispositivo)devices.elementAt(i)).fsize2);
                            }
                            else
                            {
                                if (((Dispositivo)devices.elementAt(i)).colord != null)
                                {
                                    gg.setColor(((Dispositivo)devices.elementAt(i)).colord);
                                    gg.fillRect(((Dispositivo)devices.elementAt(i)).xd, ((Dispositivo)devices.elementAt(i)).yd - 1,
                                            ((Dispositivo)devices.elementAt(i)).wd, 3);
                                }
                                // Without a header, only a 3 px strip marks the top edge, and the
                                // first label baseline is fsize2 + 2.
                                yy = ((Dispositivo)devices.elementAt(i)).fsize2 + 2;
                            }

                            if (((Dispositivo)devices.elementAt(i)).labels_nr > 0)
                            {
                                gg.setFont(LaJout.this.getFontARB(((Dispositivo)devices.elementAt(i)).fsize2));
                                if (((Dispositivo)devices.elementAt(i)).analcolor != null)
                                {
                                    gg.setColor(((Dispositivo)devices.elementAt(i)).analcolor);
                                    // The band starts fsize2 above the label baseline and covers
                                    // both text lines. A label at baseline yy is followed by its
                                    // value at yy + 3 + fsize2.
                                    gg.fillRect(((Dispositivo)devices.elementAt(i)).xd, ((Dispositivo)devices.elementAt(i)).yd + (yy - ((Dispositivo)devices.elementAt(i)).fsize2),
                                            ((Dispositivo)devices.elementAt(i)).wd, 2 * ((Dispositivo)devices.elementAt(i)).fsize2 + 6);
                                }
                                gg.setColor(((Dispositivo)devices.elementAt(i)).analfgcolor);
                            }

                            int yd = yy;
                            int k;
                            for (k = 0; k < ((Dispositivo)devices.elementAt(i)).labels_nr; k++)
                            {
                                try
                                {
                                    gg.drawString((String)((Dispositivo)devices.elementAt(i)).labels.elementAt(k),
                                            ((Dispositivo)devices.elementAt(i)).xd + xx, ((Dispositivo)devices.elementAt(i)).yd + yd);
                                    // The value text comes from devData at the slot named by
                                    // values_pos, not at k. Labels and values can therefore map to
                                    // any order of the device values.
                                    gg.drawString(LaJout.this.devData[((Dispositivo)devices.elementAt(i)).cDev].values[((Integer)((Dispositivo)devices.elementAt(i)).values_pos.elementAt(k)).intValue()],
                                            ((Dispositivo)devices.elementAt(i)).xd + xx, ((Dispositivo)devices.elementAt(i)).yd + (yd + 3 + ((Dispositivo)devices.elementAt(i)).fsize2));
                                    // Advances by the cached column width plus 7, the same step
                                    // used when the width was measured.
                                    xx += ((Integer)((Dispositivo)devices.elementAt(i)).labels_dim.elementAt(k)).intValue() + 7;
                                }
                                catch (Exception dmex) { }
                            }
                            // k equals labels_nr here. Without labels, yy moves back by fsize2 to
                            // the top of where the label row would have been, so the icon row
                            // starts right under the header. For example, with fsize1=12 and
                            // fsize2=10 and labels present, the icon row starts at 24 + 16 = 40.
                            if (k > 0) yy = yd + (2 + ((Dispositivo)devices.elementAt(i)).fsize2 + 4);
                            else yy -= ((Dispositivo)devices.elementAt(i)).fsize2;
                            // b is the horizontal pen inside the icon row and a is its top offset
                            // from yd. Icons are drawn 2 px below a.
                            int b = 1;
                            int a = yy;
                            if (((Dispositivo)devices.elementAt(i)).images_nr > 0)
                            {
                                if (((Dispositivo)devices.elementAt(i)).statecolor != null)
                                {
                                    gg.setColor(((Dispositivo)devices.elementAt(i)).statecolor);
                                    gg.fillRect(((Dispositivo)devices.elementAt(i)).xd, ((Dispositivo)devices.elementAt(i)).yd + a,
                                            ((Dispositivo)devices.elementAt(i)).wd, 23);
                                }
                                if (LaJout.this.devData[((Dispositivo)devices.elementAt(i)).cDev].has_on)
                                {
                                    if (LaJout.this.icona_on != null && LaJout.this.icona_off != null)
                                    {
                                        gg.setColor(Color.blue);
                                        // The no-link icon takes precedence over the on/off state.
                                        // Only the on icon gets a blue frame, which marks the
                                        // active state.
                                        if (LaJout.this.devData[((Dispositivo)devices.elementAt(i)).cDev].state_nolink && LaJout.this.icona_nolink != null)
                                        {
                                            gg.drawImage(LaJout.this.icona_nolink, ((Dispositivo)devices.elementAt(i)).xd + b, ((Dispositivo)devices.elementAt(i)).yd + a + 2, null);
                                            b += LaJout.this.icona_nolink.getWidth(null) + 2;
                                        }
                                        else if (LaJout.this.devData[((Dispositivo)devices.elementAt(i)).cDev].state_onoff)
                                        {
                                            gg.drawImage(LaJout.this.icona_on, ((Dispositivo)devices.elementAt(i)).xd + b, ((Dispositivo)devices.elementAt(i)).yd + a + 2, null);
                                            gg.drawRect(((Dispositivo)devices.elementAt(i)).xd + b, ((Dispositivo)devices.elementAt(i)).yd + a + 2,
                                                    LaJout.this.icona_on.getWidth(null) - 1,
                                                    LaJout.this.icona_on.getHeight(null) - 1);
                                            b += LaJout.this.icona_on.getWidth(null) + 2;
                                        }
                                        else
                                        {
                                            gg.drawImage(LaJout.this.icona_off, ((Dispositivo)devices.elementAt(i)).xd + b, ((Dispositivo)devices.elementAt(i)).yd + a + 2, null);
                                            b += LaJout.this.icona_off.getWidth(null) + 2;
                                        }
                                    }
                                }
                            }

                            gg.setColor(Color.blue);
                            for (k = 0; k < ((Dispositivo)devices.elementAt(i)).images_nr; k++)
                            {
                                int idx = 0;
                                // Each image position owns two images: pos * 2 for a clear bit and
                                // pos * 2 + 1 for a set bit. A set bit also adds a blue frame.
                                if (LaJout.this.devData[((Dispositivo)devices.elementAt(i)).cDev].digiVal[((Integer)((Dispositivo)devices.elementAt(i)).images_pos.elementAt(k)).intValue()]) idx++;
                                try
                                {
                                    gg.drawImage(LaJout.this.devData[((Dispositivo)devices.elementAt(i)).cDev].digioImg[((Integer)((Dispositivo)devices.elementAt(i)).images_pos.elementAt(k)).intValue() * 2 + idx],
                                            ((Dispositivo)devices.elementAt(i)).xd + b, ((Dispositivo)devices.elementAt(i)).yd + a + 2, null);
                                }
                                catch (Exception ikex) { }
                                if (idx == 1)
                                {
                                    try
                                    {
                                        gg.drawRect(((Dispositivo)devices.elementAt(i)).xd + b, ((Dispositivo)devices.elementAt(i)).yd + a + 2,
                                                LaJout.this.devData[((Dispositivo)devices.elementAt(i)).cDev].digioImg[((Integer)((Dispositivo)devices.elementAt(i)).images_pos.elementAt(k)).intValue() * 2 + idx].getWidth(null) - 1,
                                                LaJout.this.devData[((Dispositivo)devices.elementAt(i)).cDev].digioImg[((Integer)((Dispositivo)devices.elementAt(i)).images_pos.elementAt(k)).intValue() * 2 + idx].getHeight(null) - 1);
                                    }
                                    catch (Exception ikex) { }
                                }
                                try
                                {
                                    b += LaJout.this.devData[((Dispositivo)devices.elementAt(i)).cDev].digioImg[((Integer)((Dispositivo)devices.elementAt(i)).images_pos.elementAt(k)).intValue() * 2].getWidth(null) + 2;
                                }
                                catch (Exception ikex) { }
                            }
                            // The icon row is given 22 px of height (16 + 6) only when it has
                            // images. k equals images_nr here.
                            if (k > 0) a += 16 + 6;
                            // Moves a down to the baseline of the first input line. The band below
                            // therefore starts fsize3 above it and is (2 + fsize3) per input.
                            if (((Dispositivo)devices.elementAt(i)).inputs_nr > 0) a += ((Dispositivo)devices.elementAt(i)).fsize3;
                            b = 1;
                            if (((Dispositivo)devices.elementAt(i)).inputs_nr > 0)
                            {
                                gg.setFont(LaJout.this.getFontARB(((Dispositivo)devices.elementAt(i)).fsize3));
                                if (((Dispositivo)devices.elementAt(i)).inputcolor != null)
                                {
                                    gg.setColor(((Dispositivo)devices.elementAt(i)).inputcolor);
                                    gg.fillRect(((Dispositivo)devices.elementAt(i)).xd, ((Dispositivo)devices.elementAt(i)).yd + a - ((Dispositivo)devices.elementAt(i)).fsize3,
                                            ((Dispositivo)devices.elementAt(i)).wd, (2 + ((Dispositivo)devices.elementAt(i)).fsize3) * ((Dispositivo)devices.elementAt(i)).inputs_nr);
                                }
                            }
                            int ys = ((Dispositivo)devices.elementAt(i)).fsize3 + 2;
                            for (k = 0; k < ((Dispositivo)devices.elementAt(i)).inputs_nr; k++)
                            {
                                // In run mode a blinking input that is on shows colorOn only while
                                // globalInputsBlink is true, so toggling that flag elsewhere makes
                                // it blink. An input that is off is always drawn in colorOff.
                                if (LaJout.this.runRT && ((Dispositivo)devices.elementAt(i)).inputs_blink[k])
                                {
                                    if (LaJout.this.devData[((Dispositivo)devices.elementAt(i)).cDev].inputsVal[((Integer)((Dispositivo)devices.elementAt(i)).inputs_pos.elementAt(k)).intValue()])
                                    {
                                        if (LaJout.this.globalInputsBlink) gg.setColor(LaJout.this.colorOn);
                                        else gg.setColor(LaJout.this.colorOff);
                                    }
                                    else gg.setColor(LaJout.this.colorOff);
                                }
                                else
                                {
                                    if (LaJout.this.devData[((Dispositivo)devices.elementAt(i)).cDev].inputsVal[((Integer)((Dispositivo)devices.elementAt(i)).inputs_pos.elementAt(k)).intValue()])
                                        gg.setColor(LaJout.this.colorOn);
                                    else
                                        gg.setColor(LaJout.this.colorOff);
                                }
                                gg.drawString((String)((Dispositivo)devices.elementAt(i)).inputs.elementAt(k), ((Dispositivo)devices.elementAt(i)).xd + b, ((Dispositivo)devices.elementAt(i)).yd + a);
                                a += ys;
                            }
                        }
                        catch (Exception datex) { System.err.println("DISPMANC: " + datex); }
		    }
		    if (LaJout.this.runRT)
                    {
                        for (int i = 0; i < disprect_nr; i++)
                        {
                            try
                            {
                                if (disprect.elementAt(i) == null) continue;
                                // Motion lines are drawn only for DispRects whose device bit
                                // (cDev, cBit) is set. They are painted over the frame drawn
                                // earlier.
                                if (LaJout.this.devData[((DispRect)disprect.elementAt(i)).cDev].digiVal[((DispRect)disprect.elementAt(i)).cBit])
                                {
                                    // Draw motion-lines...
                                    int z1 = 6, z2 = z1, zstep = 6;
                                    // The phase alternates between 0 and 6, so each repaint shifts
                                    // the 6-pixel dashes by half of their 12-pixel period and the
                                    // frame appears to move. It runs only while the device bit is
                                    // set and only in run mode, and each DispRect starts at phase
                                    // 0.
                                    int yp = ((DispRect)disprect.elementAt(i)).phase;
                                    ((DispRect)disprect.elementAt(i)).phase =
                                        (byte)((((DispRect)disprect.elementAt(i)).phase +
                                                    zstep) % (2 * zstep));
                                    gg.setColor(((DispRect)disprect.elementAt(i)).fgColor);
                                    int x, y, xm = ((DispRect)disprect.elementAt(i)).wd +
                                        (((DispRect)disprect.elementAt(i)).thick * 2);
                                    // Dashes are drawn along the top and bottom strips across the
                                    // full outer width, wd + 2 * thick. For example, with wd=40,
                                    // thick=2 and phase 6, dashes start at x = 6, 18, 30 and 42
                                    // relative to xd - thick.
                                    for (x = yp; x < xm; x += 2 * zstep)
                                    {
                                        // Shortens the last dash so it stops at the strip end. z1
                                        // is not reset afterwards, but only the final iteration
                                        // can reach this branch.
                                        if ((x + z1) > xm) z1 = xm - x;
                                        gg.fillRect(((DispRect)disprect.elementAt(i)).xd + x
                                                - ((DispRect)disprect.elementAt(i)).thick,
                                                ((DispRect)disprect.elementAt(i)).yd
                                                - ((DispRect)disprect.elementAt(i)).thick, z1,
                                                ((DispRect)disprect.elementAt(i)).thick);
                                        gg.fillRect(((DispRect)disprect.elementAt(i)).xd + x
                                                - ((DispRect)disprect.elementAt(i)).thick, ((DispRect)disprect.elementAt(i)).yd +
                                                ((DispRect)disprect.elementAt(i)).hd, z1,
                                                ((DispRect)disprect.elementAt(i)).thick);
                                    }
                                    xm = ((DispRect)disprect.elementAt(i)).hd;
                                    // The side strips use the same phase and period, but run only
                                    // over hd, because the corners already belong to the top and
                                    // bottom strips.
                                    for (y = yp; y < xm; y += 2 * zstep)
                                    {
                                        if ((y + z2) > xm) z2 = xm - y;
                                        gg.fillRect(((DispRect)disprect.elementAt(i)).xd -
                                                ((DispRect)disprect.elementAt(i)).thick, ((DispRect)disprect.elementAt(i)).yd + y,
                                                ((DispRect)disprect.elementAt(i)).thick, z2);
                                        gg.fillRect(((DispRect)disprect.elementAt(i)).xd + ((DispRect)disprect.elementAt(i)).wd,
                                                ((DispRect)disprect.elementAt(i)).yd + y,
                                                ((DispRect)disprect.elementAt(i)).thick, z2);
                                    }
                                }
                            }
                            catch (Exception drex) { }
                        }
                    }

		    // The application font is the default for command shapes. A captioned command switches
		    // to its own size before drawing.
		    gg.setFont(LaJout.this.appFont);
		    for (int i = 0; i < dispcmd_nr; i++)
                    {
                        try
                        {
                            if (dispcmd.elementAt(i) == null) continue;
                            // ls is the number of shadow outlines and rs is the corner arc. Each
                            // later test overrides the earlier ones, so the largest matching size
                            // wins. For example, wd=160 and hd=48 match up to the 150/44 step,
                            // giving ls=4 and rs=20.
                            int ls = 2, rs = 10;
                            if (((DispCmd)dispcmd.elementAt(i)).wd > 70 && ((DispCmd)dispcmd.elementAt(i)).hd > 25) { ls = 2; rs = 13; }
                            if (((DispCmd)dispcmd.elementAt(i)).wd > 100 && ((DispCmd)dispcmd.elementAt(i)).hd > 35) { ls = 3; rs = 18; }
                            if (((DispCmd)dispcmd.elementAt(i)).wd > 150 && ((DispCmd)dispcmd.elementAt(i)).hd > 44) { ls = 4; rs = 20; }
                            if (((DispCmd)dispcmd.elementAt(i)).wd > 200 && ((DispCmd)dispcmd.elementAt(i)).hd > 50) { ls = 5; rs = 22; }
                            if (((DispCmd)dispcmd.elementAt(i)).wd > 250 && ((DispCmd)dispcmd.elementAt(i)).hd > 65) { ls = 5; rs = 25; }
                            if (((DispCmd)dispcmd.elementAt(i)).wd > 300 && ((DispCmd)dispcmd.elementAt(i)).hd > 70) { ls = 6; rs = 30; }
                            // In run mode, commands without a background colour draw only their
                            // caption. In edit mode they keep a light gray outline.
                            if (!LaJout.this.runRT || ((DispCmd)dispcmd.elementAt(i)).bgColor != null)
                            {
                                if (((DispCmd)dispcmd.elementAt(i)).bgColor == null)
                                {
                                    gg.setColor(Color.lightGray);
                                    gg.drawRoundRect(((DispCmd)dispcmd.elementAt(i)).xd,
                                            ((DispCmd)dispcmd.elementAt(i)).yd,
                                            ((DispCmd)dispcmd.elementAt(i)).wd,
                                            ((DispCmd)dispcmd.elementAt(i)).hd, rs, rs);
                                }
                                else
                                {
                                    gg.setColor(((DispCmd)dispcmd.elementAt(i)).bgColor);
                                    gg.fillRoundRect(((DispCmd)dispcmd.elementAt(i)).xd,
                                            ((DispCmd)dispcmd.elementAt(i)).yd,
                                            ((DispCmd)dispcmd.elementAt(i)).wd,
                                            ((DispCmd)dispcmd.elementAt(i)).hd, rs, rs);
                                    gg.setColor(Color.darkGray);
                                    gg.drawRoundRect(((DispCmd)dispcmd.elementAt(i)).xd,
                                            ((DispCmd)dispcmd.elementAt(i)).yd, ((DispCmd)dispcmd.elementAt(i)).wd,
                                            ((DispCmd)dispcmd.elementAt(i)).hd, rs, rs);
                                    // Outlines extended 0 to ls-1 px right and down give a drop
                                    // shadow on those sides.
                                    for (int sd = 0; sd < ls; sd++)
                                    {
                                        gg.drawRoundRect(((DispCmd)dispcmd.elementAt(i)).xd,
                                                ((DispCmd)dispcmd.elementAt(i)).yd,
                                                ((DispCmd)dispcmd.elementAt(i)).wd,
                                                ((DispCmd)dispcmd.elementAt(i)).hd + sd, rs, rs);
                                        gg.drawRoundRect(((DispCmd)dispcmd.elementAt(i)).xd,
                                                ((DispCmd)dispcmd.elementAt(i)).yd,
                                                ((DispCmd)dispcmd.elementAt(i)).wd + sd, ((DispCmd)dispcmd.elementAt(i)).hd, rs, rs);
                                    }

                                }
                            }
                            if (((DispCmd)dispcmd.elementAt(i)).has_text)
                            {
                                gg.setFont(LaJout.this.getFontARB(((DispCmd)dispcmd.elementAt(i)).fontSize));
                                gg.setColor(((DispCmd)dispcmd.elementAt(i)).textColor);
                                // Centred with the cached strlen, so a stale width shifts the
                                // text. The baseline sits at the middle plus half the font size,
                                // moved up 2 px.
                                gg.drawString(((DispCmd)dispcmd.elementAt(i)).myname,
                                        ((DispCmd)dispcmd.elementAt(i)).xd - 2 + (((DispCmd)dispcmd.elementAt(i)).wd / 2 -
                                            ((DispCmd)dispcmd.elementAt(i)).strlen / 2),
                                        ((DispCmd)dispcmd.elementAt(i)).yd - 2 + (((DispCmd)dispcmd.elementAt(i)).hd / 2 + ((DispCmd)dispcmd.elementAt(i)).fontSize / 2));
                            }
                        }
                        catch (Exception cmdex) { System.err.println("CMDEXC: " + cmdex); }
		    }
		    gg.setColor(Color.black);
		    // The command rubber band is drawn again after the commands, so it stays visible on
		    // top of any filled buttons it overlaps.
		    if (LaJout.this.drawing_cmd == 1)
                    {
                        int x1, y1, x2, y2;
                        if (LaJout.this.cmd_x < LaJout.this.cmd_x_end) {x1 = LaJout.this.cmd_x; x2 = LaJout.this.cmd_x_end;}
                        else { x2 = LaJout.this.cmd_x; x1 = LaJout.this.cmd_x_end; }
                        if (LaJout.this.cmd_y < LaJout.this.cmd_y_end) {y1 = LaJout.this.cmd_y; y2 = LaJout.this.cmd_y_end;}
                        else { y2 = LaJout.this.cmd_y; y1 = LaJout.this.cmd_y_end; }
                        gg.drawRect(x1, y1, x2 - x1, y2 - y1);
		    }
		    for (int i = 0; i < ctexts_nr; i++)
                    {
                        try
                        {
                            if (ctexts.elementAt(i) == null) continue;
                            gg.setColor(((DescText)ctexts.elementAt(i)).color);
                            gg.setFont(((DescText)ctexts.elementAt(i)).myFont);
                            gg.drawString(((DescText)ctexts.elementAt(i)).text, ((DescText)ctexts.elementAt(i)).xd, ((DescText)ctexts.elementAt(i)).yd);
                        }
                        catch (Exception tex) { System.err.println("TEXTEXC: " + tex); }
                    }
		    // The 20 px grid appears only in edit mode and is drawn last, so it lies over
		    // everything.
		    if (!LaJout.this.runRT && hasGrid)
                    {
                        gg.setColor(gridColor);
                        for (int x = 0; x < d.width; x += 20) gg.drawLine(x, 0, x, d.height);
                        for (int y = 0; y < d.height; y += 20) gg.drawLine(0, y, d.width, y);
                    }
		    gg.setColor(col);
		    // The finished frame is copied to the screen in one call, so partly drawn frames are
		    // never shown.
		    g1.drawImage(buffer, 0, 0, this);
                    col = null; ft = null; font = null;
		}

        public void mouseDragged(MouseEvent me) {

          int mouseX=me.getX();
          int mouseY=me.getY();

          // While no sense area is being added, each drawing flag moves the free corner of its own
          // shape. The flags are tested independently, so several shapes can follow the same drag.
          if (LaJout.this.adding_sens==0) {
                if(LaJout.this.drawing_rect==1) {
                        // Records that the pointer moved since the shape was started.
                        LaJout.this.changing_moved=true;
                        LaJout.this.rect_x_end=mouseX;
                        LaJout.this.rect_y_end=mouseY;
                        repaint();
                }
                if(LaJout.this.drawing_srect==1) {
                        LaJout.this.changing_moved=true;
                        LaJout.this.srect_x_end=mouseX;
                        LaJout.this.srect_y_end=mouseY;
                        repaint();
                }
                if(LaJout.this.drawing_image==1) {
                        LaJout.this.changing_moved=true;
                        LaJout.this.image_x_end=mouseX;
                        LaJout.this.image_y_end=mouseY;
                        repaint();
                }
                if(LaJout.this.drawing_cmd==1) {
                        LaJout.this.changing_moved=true;
                        LaJout.this.cmd_x_end=mouseX;
                        LaJout.this.cmd_y_end=mouseY;
                        repaint();
                }
                if(LaJout.this.dragging_sense==1) {
                        LaJout.this.changing_moved=true;
                        LaJout.this.sens_x_end=mouseX;
                        LaJout.this.sens_y_end=mouseY;
                        repaint();
                }
          } else {
                // While a sense area is being added, sens_x and sens_y stay as the anchor and only
                // the opposite corner follows the pointer, whichever direction the drag goes.
                LaJout.this.sens_x_end=mouseX;
                LaJout.this.sens_y_end=mouseY;
                int  x_min=LaJout.this.sens_x<LaJout.this.sens_x_end?LaJout.this.sens_x:LaJout.this.sens_x_end;
                int  x_max=LaJout.this.sens_x>LaJout.this.sens_x_end?LaJout.this.sens_x:LaJout.this.sens_x_end;
                int  y_min=LaJout.this.sens_y<LaJout.this.sens_y_end?LaJout.this.sens_y:LaJout.this.sens_y_end;
                int  y_max=LaJout.this.sens_y>LaJout.this.sens_y_end?LaJout.this.sens_y:LaJout.this.sens_y_end;

                repaint();
          }
        }

        /**
         * Outside any edit mode this only picks the cursor shape; with onWhat set it moves the
         * selected element.
         */
        public void mouseMoved(MouseEvent me) {

          int i;
          boolean grabMouse=false;
          int mouseX=me.getX();
          int mouseY=me.getY();

          firstDTdrag=false;

          // The sum of all mode flags is zero only when no editing mode is active, which relies on
          // every flag staying at 0 or 1; a negative value could cancel another flag and re-enable
          // hover scanning during an edit.
          if ((LaJout.this.adding_text+LaJout.this.modify_text+LaJout.this.deleting_text
             +LaJout.this.adding_sens+LaJout.this.deleting_sens+LaJout.this.adding_device
             +LaJout.this.deleting_device+onWhat+LaJout.this.drawing_cmd+LaJout.this.drawing_srect)==0) {

            for (i=0;i<senses_nr;i++)
            {
                // Any exception for an entry, such as an index beyond the vector or an element of
                // another type, is swallowed and the scan goes on with the next index.
                try {
                if (senses.elementAt(i) != null)
                if (mouseX>((SensibleArea) senses.elementAt(i)).xd && mouseX<((SensibleArea) senses.elementAt(i)).xd+((SensibleArea) senses.elementAt(i)).wd &&
                        mouseY>((SensibleArea) senses.elementAt(i)).yd && mouseY<((SensibleArea) senses.elementAt(i)).yd+((SensibleArea) senses.elementAt(i)).hd)
                {
                    grabMouse=true;
                }
                }
                catch (Exception e) {
                }
            }
            if (LaJout.this.runRT)
            {
	    for (i=0;i<dispcmd_nr;i++)
            {
                try {
                if (dispcmd.elementAt(i) != null)
                if (mouseX>((DispCmd) dispcmd.elementAt(i)).xd && mouseX<((DispCmd) dispcmd.elementAt(i)).xd+((DispCmd) dispcmd.elementAt(i)).wd &&
                        mouseY>((DispCmd) dispcmd.elementAt(i)).yd && mouseY<((DispCmd) dispcmd.elementAt(i)).yd+((DispCmd) dispcmd.elementAt(i)).hd && LaJout.this.canSendCommands)
                {
                    grabMouse=true;
                }
                }
                catch (Exception e) {
                }
            }
            }
            // Resize handles are offered only outside run mode.
            if (!LaJout.this.runRT)
            {
            // resize handles in the lower right corner of each element
            for (i=0;i<disprect_nr;i++)
            {
                try {
                if (disprect.elementAt(i) != null)
                if (mouseX>=((DispRect) disprect.elementAt(i)).xd+((DispRect) disprect.elementAt(i)).wd-12 && mouseX<=((DispRect) disprect.elementAt(i)).xd+((DispRect) disprect.elementAt(i)).wd+3 &&
                        mouseY>=((DispRect) disprect.elementAt(i)).yd+((DispRect) disprect.elementAt(i)).hd-12 && mouseY<=((DispRect) disprect.elementAt(i)).yd+((DispRect) disprect.elementAt(i)).hd+3)
                {
                    grabMouse=true;
                }
                }
                catch (Exception e) {
                }
            }
            for (i=0;i<simplerect_nr;i++)
            {
                try {
                if (simplerect.elementAt(i) != null)
                if (mouseX>=((SimpleRect) simplerect.elementAt(i)).xd+((SimpleRect) simplerect.elementAt(i)).wd-12 && mouseX<=((SimpleRect) simplerect.elementAt(i)).xd+((SimpleRect) simplerect.elementAt(i)).wd+3 &&
                        mouseY>=((SimpleRect) simplerect.elementAt(i)).yd+((SimpleRect) simplerect.elementAt(i)).hd-12 && mouseY<=((SimpleRect) simplerect.elementAt(i)).yd+((SimpleRect) simplerect.elementAt(i)).hd+3)
                {
                    grabMouse=true;
                }
                }
                catch (Exception e) {
                }
            }
            for (i=0;i<dispimage_nr;i++)
            {
                try {
                if (dispimage.elementAt(i) != null)
                if (mouseX>=((DispImage) dispimage.elementAt(i)).xd+((DispImage) dispimage.elementAt(i)).wd-12 && mouseX<=((DispImage) dispimage.elementAt(i)).xd+((DispImage) dispimage.elementAt(i)).wd+3 &&
                        mouseY>=((DispImage) dispimage.elementAt(i)).yd+((DispImage) dispimage.elementAt(i)).hd-12 && mouseY<=((DispImage) dispimage.elementAt(i)).yd+((DispImage) dispimage.elementAt(i)).hd+3)
                {
                    grabMouse=true;
                }
                }
                catch (Exception e) {
                }
            }
             for (i=0;i<dispcmd_nr;i++)
            {
                try {
                if (dispcmd.elementAt(i) != null)
                if (mouseX>=((DispCmd) dispcmd.elementAt(i)).xd+((DispCmd) dispcmd.elementAt(i)).wd-12 && mouseX<=((DispCmd) dispcmd.elementAt(i)).xd+((DispCmd) dispcmd.elementAt(i)).wd+3 &&
                        mouseY>=((DispCmd) dispcmd.elementAt(i)).yd+((DispCmd) dispcmd.elementAt(i)).hd-12 && mouseY<=((DispCmd) dispcmd.elementAt(i)).yd+((DispCmd) dispcmd.elementAt(i)).hd+3)
                {
                    grabMouse=true;
                }
                }
                catch (Exception e) {
                }
            }
            }
            // The cursor is set once after every scan, so a hit in any list gives the hand cursor.
            if (grabMouse) setCursor(LaJout.this.handCur); else setCursor(LaJout.this.defaultCur);
          }
          else if (onWhat!=0)
          {
           // Moving happens in mouseMoved, so the element follows the pointer with no button held.
           // Only the first active dragging flag in this else-if chain is served.
           if (LaJout.this.dragging==1) { // dragging the device
            // The pointer-to-corner offset is taken once at the start of a move, so the element
            // keeps its grip point instead of jumping its corner to the pointer. Mouse at 130 over
            // xd=100 gives mod_x=30; moving to 180 then puts xd at 150.
            if (firstdragging){
                firstdragging = false;
                mod_x=mouseX-((Dispositivo) devices.elementAt(LaJout.this.dragging_device_which)).xd;
                mod_y=mouseY-((Dispositivo) devices.elementAt(LaJout.this.dragging_device_which)).yd;
            }
            ((Dispositivo) devices.elementAt(LaJout.this.dragging_device_which)).xd=me.getX()-mod_x;
            ((Dispositivo) devices.elementAt(LaJout.this.dragging_device_which)).yd=me.getY()-mod_y;
           }
           else if (LaJout.this.dragging_text==1) { // dragging the text
            if (firstdragging){
                firstdragging = false;
                mod_x=(mouseX)-((DescText) ctexts.elementAt(LaJout.this.dragging_text_which)).xd;
                mod_y=(mouseY)-((DescText) ctexts.elementAt(LaJout.this.dragging_text_which)).yd;
            }
            ((DescText) ctexts.elementAt(LaJout.this.dragging_text_which)).xd=(mouseX)-mod_x;
            ((DescText) ctexts.elementAt(LaJout.this.dragging_text_which)).yd=(mouseY)-mod_y;
           }
           else if (LaJout.this.dragging_sense==1) { // dragging the sense
            if (firstdragging){
                firstdragging = false;
                mod_x=mouseX-((SensibleArea) senses.elementAt(LaJout.this.dragging_sense_which)).xd;
                mod_y=mouseY-((SensibleArea) senses.elementAt(LaJout.this.dragging_sense_which)).yd;
            }
            ((SensibleArea) senses.elementAt(LaJout.this.dragging_sense_which)).xd=mouseX-mod_x;
            ((SensibleArea) senses.elementAt(LaJout.this.dragging_sense_which)).yd=mouseY-mod_y;
           }
           else if (LaJout.this.dragging_rect==1) { // dragging the rectangle
            if (firstdragging){
                firstdragging = false;
                mod_x=mouseX-((DispRect) disprect.elementAt(LaJout.this.drawing_rect_which)).xd;
                mod_y=mouseY-((DispRect) disprect.elementAt(LaJout.this.drawing_rect_which)).yd;
            }
            ((DispRect) disprect.elementAt(LaJout.this.drawing_rect_which)).xd=mouseX-mod_x;
            ((DispRect) disprect.elementAt(LaJout.this.drawing_rect_which)).yd=mouseY-mod_y;
           }

           else if (LaJout.this.dragging_srect==1) { // dragging the simple rectangle
            if (firstdragging){
                firstdragging = false;
                mod_x=(mouseX)-((SimpleRect) simplerect.elementAt(LaJout.this.drawing_srect_which)).xd;
                mod_y=(mouseY)-((SimpleRect) simplerect.elementAt(LaJout.this.drawing_srect_which)).yd;
            }
            ((SimpleRect) simplerect.elementAt(LaJout.this.drawing_srect_which)).xd=(mouseX)-mod_x;
            ((SimpleRect) simplerect.elementAt(LaJout.this.drawing_srect_which)).yd=(mouseY)-mod_y;
           }

           else if (LaJout.this.dragging_image==1) { // dragging the image
            if (firstdragging){
                firstdragging = false;
                mod_x=mouseX-((DispImage) dispimage.elementAt(LaJout.this.drawing_image_which)).xd;
                mod_y=mouseY-((DispImage) dispimage.elementAt(LaJout.this.drawing_image_which)).yd;
            }
            ((DispImage) dispimage.elementAt(LaJout.this.drawing_image_which)).xd=mouseX-mod_x;
            ((DispImage) dispimage.elementAt(LaJout.this.drawing_image_which)).yd=mouseY-mod_y;
           }

           else if (LaJout.this.dragging_cmd==1 && LaJout.this.ditype==0) // dragging the command
           {
            if (firstdragging){
                firstdragging = false;
                mod_x=mouseX-((DispCmd) dispcmd.elementAt(LaJout.this.drawing_cmd_which)).xd;
                mod_y=mouseY-((DispCmd) dispcmd.elementAt(LaJout.this.drawing_cmd_which)).yd;
            }
            ((DispCmd) dispcmd.elementAt(LaJout.this.drawing_cmd_which)).xd=mouseX-mod_x;
            ((DispCmd) dispcmd.elementAt(LaJout.this.drawing_cmd_which)).yd=mouseY-mod_y;
           }

           // Repainting after every move keeps the moved element drawn under the pointer.
           repaint();
          }
        }

            /**
             * Handles every click of the layer. The tests run in priority order: right click while
             * editing, then a pending text, device or command placement, then a pending drop, and
             * only then plain clicks on elements.
             */
            @Override
            public void mouseClicked(MouseEvent e) {
                boolean onGen = false;
                int newInstance = 0;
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
                    // back to 0 and firstDTdrag to false, so nothing from an earlier action stays
                    // selected.
                    drawing_image_which = drawing_cmd_which = drawing_rect_which = dragging_text_which = dragging_device_which = dragging_sense_which = drawing_srect_which = 0;
                    firstDTdrag = false;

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
                        newInstance = 1;
                        for (i = 0; i < ctexts_nr && newInstance == 1; i++) {
                            if (ctexts.elementAt(i) == null) {
                                newInstance = 0;
                                ctexts.setElementAt(new DescText(ctextTF.getText(), x, y,
                                        (byte) ctextAttr.getSelectedIndex(), (byte) ctextDim.getSelectedIndex(),
                                        (byte) ctextFont.getSelectedIndex(), (byte) ctextCol.getSelectedIndex()), i);
                            }
                        }
                        // The loop's i++ runs once more after a free slot is filled, so i-- brings
                        // i back to that slot. For example, a null at index 2 ends the loop with
                        // i=3, and i-- gives 2. When no slot is free, the value is replaced below.
                        i--;
                        if (newInstance == 1) {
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
                            int[] bind = new int[MAX_ANALS];
                            String[] btext = new String[MAX_ANALS];
                            int[] bindighi = new int[MAX_DIGIS];
                            int[] btype = new int[MAX_DIGIS];
                            String[] btext_stati = new String[MAX_DIGIS];
                            boolean[] btype_blink = new boolean[MAX_DIGIS];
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
                                // i becomes the index of the first null entry, which is taken out so
                                // the new device replaces it, or device_nr when there is none, in
                                // which case device_nr grows by one. ok turns false once a null
                                // entry is found, which also stops the scan.
                                i = -1;
                                for (int theonlyone = 0; theonlyone < device_nr && ok; theonlyone++) {
                                    if (devices.elementAt(theonlyone) == null) {
                                        ok = false;
                                        i = theonlyone;
                                    }
                                }
                                if (ok) {
                                    i = device_nr++;
                                } else {
                                    devices.removeElementAt(i);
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
                            short genId[] = new short[MAX_DISPOSITIVOS];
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
                                // helperJMenuExt. A one-device button takes the clicked device,
                                // whose commands the window listed.
                                if (adding_global == 1) {
                                    for (int h = 0; h < globalNumber; h++) {
                                        if (globalChecked[h].isSelected()) {
                                            genId[g_id_nr] = (short) globalIndexes[h];
                                            g_id_nr++;
                                        }
                                    }
                                    currDev = -1;
                                } else currDev = ((Dispositivo) devices.elementAt(dragging_device_which)).cDev;
                                // Reuse the first free slot, otherwise append
                                newInstance = 1;
                                for (i = 0; i < dispcmd_nr && newInstance == 1; i++) {
                                    if (dispcmd.elementAt(i) == null) {
                                        newInstance = 0;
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
                                if (newInstance == 1) {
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
                                        pianos.elementAt(myIndex).setVisible(false);
                                        pianos.elementAt(myIndex).gg = null;
                                        pianos.elementAt(myIndex).buffer = null;
                                    }
                                    pianos.elementAt(((SensibleArea) senses.elementAt(i)).pIdx).setVisible(true);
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
                                    pianos.elementAt(myIndex).setVisible(false);
                                    pianos.elementAt(myIndex).gg = null;
                                    pianos.elementAt(myIndex).buffer = null;
                                }
                                pianos.elementAt(mainLayer).setVisible(true);
                            }
                        }
                    }
                }
            }
		public void mouseEntered (MouseEvent e)
		{
		}
		public void mouseExited (MouseEvent e)
		{
		}
		/**
		 * Records the press point for the active edit mode, or starts resizing an object whose
		 * corner was hit.
		 */
		public void mousePressed (MouseEvent e)
		{
			int x=e.getX();
			int y=e.getY();
			// Presses are handled only while runRT is false. Otherwise nothing changes.
			if(piano.outer.runRT==false)
		  {
				// Drawing modes take priority in this order: rect, srect, cmd, then resizing. Only
				// the first active mode stores the press point.
				if(piano.outer.drawing_rect==1)
		    {
					piano.outer.rect_x=x;
					piano.outer.rect_y=y;
		    }
				else if(piano.outer.drawing_srect==1)
				{
					piano.outer.srect_x=x;
					piano.outer.srect_y=y;
				}
				else if(piano.outer.drawing_cmd==1)
				{
					piano.outer.cmd_x=x;
					piano.outer.cmd_y=y;
				}
				else if(piano.outer.adding_sens==0)
		    {
					// A nonzero sum means a drag is already under way, so this press only repaints
					// and starts no resize.
					if(piano.outer.dragging+
						piano.outer.dragging_text+
						piano.outer.dragging_sense+
						piano.outer.dragging_rect!=0)
					{
						repaint();
					}
					else
					{
						// a press near the lower-right corner of an object starts resizing it
						for(int i=0;i<piano.disprect_nr;i++)
						{
							// Slots can be null, so indices stay fixed up to disprect_nr and
							// stored *_which values keep pointing at the right element.
							if(piano.disprect.elementAt(i)!=null)
							{
								// The resize grip runs from 12 pixels inside to 3 pixels outside
								// the lower-right corner, inclusive. For xd=100 and wd=50, x must
								// lie in 138..153, a 16-pixel band, and y likewise.
								if
								(
									x>=((DispRect)piano.disprect.elementAt(i)).xd
										+((DispRect)piano.disprect.elementAt(i)).wd-12
									&&x<=((DispRect)piano.disprect.elementAt(i)).xd
										+((DispRect)piano.disprect.elementAt(i)).wd+3
									&&y>=((DispRect)piano.disprect.elementAt(i)).yd
										+((DispRect)piano.disprect.elementAt(i)).hd-12
									&&y<=((DispRect)piano.disprect.elementAt(i)).yd
										+((DispRect)piano.disprect.elementAt(i)).hd+3
								)
							  {
									piano.outer.drawing_rect_which=i;
									piano.outer.drawing_rect=1;
									piano.outer.changing_rect=true;
									// Cleared on every hit, so each resize starts out as not yet
									// moved.
									piano.outer.changing_moved=false;
									// The anchor is the object's top-left corner, so resizing
									// keeps that corner in place.
									piano.outer.rect_x=((DispRect)piano.disprect.elementAt(i)).xd;
									piano.outer.rect_y=((DispRect)piano.disprect.elementAt(i)).yd;
									setCursor(piano.outer.handCur);
								}
							}
						}
						for(int i=0;i<piano.simplerect_nr;i++)
						{
							if(piano.simplerect.elementAt(i)!=null)
							{
								if
								(
									x>=((SimpleRect)piano.simplerect.elementAt(i)).xd
										+((SimpleRect)piano.simplerect.elementAt(i)).wd-12
									&&x<=((SimpleRect)piano.simplerect.elementAt(i)).xd
										+((SimpleRect)piano.simplerect.elementAt(i)).wd+3
									&&y>=((SimpleRect)piano.simplerect.elementAt(i)).yd
										+((SimpleRect)piano.simplerect.elementAt(i)).hd-12
									&&y<=((SimpleRect)piano.simplerect.elementAt(i)).yd
										+((SimpleRect)piano.simplerect.elementAt(i)).hd+3
								)
								{
									piano.outer.drawing_srect_which=i;
									piano.outer.drawing_srect=1;
									piano.outer.changing_srect=true;
									piano.outer.changing_moved=false;
									piano.outer.srect_x=((SimpleRect)piano.simplerect.elementAt(i)).xd;
									piano.outer.srect_y=((SimpleRect)piano.simplerect.elementAt(i)).yd;
									setCursor(piano.outer.handCur);
								}
							}
						}
						for(int i=0;i<piano.dispimage_nr;i++)
						{
							if(piano.dispimage.elementAt(i)!=null)
							{
								if
								(
									x>=((DispImage)piano.dispimage.elementAt(i)).xd
										+((DispImage)piano.dispimage.elementAt(i)).wd-12
									&&x<=((DispImage)piano.dispimage.elementAt(i)).xd
										+((DispImage)piano.dispimage.elementAt(i)).wd+3
									&&y>=((DispImage)piano.dispimage.elementAt(i)).yd
										+((DispImage)piano.dispimage.elementAt(i)).hd-12
									&&y<=((DispImage)piano.dispimage.elementAt(i)).yd
										+((DispImage)piano.dispimage.elementAt(i)).hd+3
								)
							  {
									piano.outer.drawing_image_which=i;
									piano.outer.drawing_image=1;
									piano.outer.changing_image=true;
									piano.outer.changing_moved=false;
									piano.outer.image_x=((DispImage)piano.dispimage.elementAt(i)).xd;
									piano.outer.image_y=((DispImage)piano.dispimage.elementAt(i)).yd;
									setCursor(piano.outer.handCur);
								}
							}
						}
						for(int i=0;i<piano.dispcmd_nr;i++)
						{
							if(piano.dispcmd.elementAt(i)!=null)
							{
								if
								(
									x>=((DispCmd)piano.dispcmd.elementAt(i)).xd
										+((DispCmd)piano.dispcmd.elementAt(i)).wd-12
									&&x<=((DispCmd)piano.dispcmd.elementAt(i)).xd
										+((DispCmd)piano.dispcmd.elementAt(i)).wd+3
									&&y>=((DispCmd)piano.dispcmd.elementAt(i)).yd
										+((DispCmd)piano.dispcmd.elementAt(i)).hd-12
									&&y<=((DispCmd)piano.dispcmd.elementAt(i)).yd
										+((DispCmd)piano.dispcmd.elementAt(i)).hd+3
								)
								{
									piano.outer.drawing_cmd_which=i;
									piano.outer.drawing_cmd=1;
									piano.outer.changing_cmd=true;
									piano.outer.changing_moved=false;
									piano.outer.cmd_x=((DispCmd)piano.dispcmd.elementAt(i)).xd;
									piano.outer.cmd_y=((DispCmd)piano.dispcmd.elementAt(i)).yd;
									setCursor(piano.outer.handCur);
								}
							}
						}
						for(int i=0;i<piano.senses_nr;i++)
						{
							if(piano.senses.elementAt(i)!=null)
							{
								// Sense areas get no 3-pixel margin outside the corner, so the
								// grip is 13 pixels wide. For xd=100 and wd=50, x must lie in
								// 138..150.
								if
								(
									x>=(((SensibleArea)piano.senses.elementAt(i)).xd
										+((SensibleArea)piano.senses.elementAt(i)).wd-12)
									&&x<=((SensibleArea)piano.senses.elementAt(i)).xd
										+((SensibleArea)piano.senses.elementAt(i)).wd
									&&y>=((SensibleArea)piano.senses.elementAt(i)).yd
										+((SensibleArea)piano.senses.elementAt(i)).hd-12
									&&y<=((SensibleArea)piano.senses.elementAt(i)).yd
										+((SensibleArea)piano.senses.elementAt(i)).hd
								)
								{
									piano.outer.dragging_sense_which=i;
									piano.outer.dragging_sense=1;
									piano.outer.changing_sense=true;
									piano.outer.changing_moved=false;
									piano.outer.sens_x=((SensibleArea)piano.senses.elementAt(i)).xd;
									piano.outer.sens_y=((SensibleArea)piano.senses.elementAt(i)).yd;
									setCursor(piano.outer.handCur);
								}
							}
						}
					}
				}
				else
				{
					// While adding a sense area, the press point becomes that area's origin.
					piano.outer.sens_x=x;
					piano.outer.sens_y=y;
				}
			}
			return;
		}

    @Override
    public void mouseReleased(MouseEvent e)
     {
      boolean firstFreeDR=true;
      if (LaJout.this.drawing_rect==1)
       {
        repaint();
        setCursor(LaJout.this.defaultCur);

        // Orders the corners so dragging in any direction gives a non-negative size. For example,
        // rect_x=50 and rect_x_end=20 give s1=20, e1=50, width 30.
        int s1,e1;        if (LaJout.this.rect_x<LaJout.this.rect_x_end) { s1=LaJout.this.rect_x; e1=LaJout.this.rect_x_end; } else { s1=LaJout.this.rect_x_end; e1=LaJout.this.rect_x; }
        int s2,e2;        if (LaJout.this.rect_y<LaJout.this.rect_y_end) { s2=LaJout.this.rect_y; e2=LaJout.this.rect_y_end; } else { s2=LaJout.this.rect_y_end; e2=LaJout.this.rect_y; }

        if (LaJout.this.changing_rect)
         {
          LaJout.this.changing_rect=false;
          // Geometry is only rewritten when the handle actually moved. A plain click keeps the
          // stored rectangle.
          if (LaJout.this.changing_moved)
           {
            ((DispRect) Piano.this.disprect.elementAt(LaJout.this.drawing_rect_which)).xd=s1;
            ((DispRect) Piano.this.disprect.elementAt(LaJout.this.drawing_rect_which)).yd=s2;
            ((DispRect) Piano.this.disprect.elementAt(LaJout.this.drawing_rect_which)).wd=e1-s1;
            ((DispRect) Piano.this.disprect.elementAt(LaJout.this.drawing_rect_which)).hd=e2-s2;
           }
          // Corner coordinates are zeroed so the next press starts from a clean rectangle.
          LaJout.this.rect_x    =LaJout.this.rect_y    =LaJout.this.rect_x_end    =LaJout.this.rect_y_end    =0;
          LaJout.this.drawing_rect=0;
          repaint();
          LaJout.this.dragging_rect=1;
          Piano.this.firstdragging=true;
          Piano.this.onWhat=4;
          Piano.this.firstDTdrag=true;
         }
        else
         {
          // reuse the first free slot, otherwise append
          int i4;
          // Null entries mark deleted rectangles, so disprect_nr counts slots, not live
          // rectangles. Background comes from drectColor and foreground from drectColor1, matching
          // the constructor order. Thickness is the combo index plus one, so the first entry gives
          // 1.
          for (i4=0;(i4<Piano.this.disprect_nr) && firstFreeDR;i4++) { if ((DispRect) Piano.this.disprect.elementAt(i4)==null) { Piano.this.disprect.setElementAt(LaJout.this.new DispRect(s1,s2,e1-s1,e2-s2,LaJout.this.currDev,LaJout.this.checking_rect_which,LaJout.this.decodeColorExt(LaJout.this.drectColor.getSelectedIndex()),LaJout.this.decodeColorExt(LaJout.this.drectColor1.getSelectedIndex()),(byte) (LaJout.this.drectThick.getSelectedIndex()+1)),i4); firstFreeDR=false; } }
          // The loop increments once more before it sees the cleared flag, so a slot found at 2
          // leaves i4 at 3 and this brings it back to 2. With no free slot the append below
          // overwrites i4 anyway.
          i4--;
          // insertElementAt only appends while disprect_nr equals the vector's size. A smaller
          // count would insert in the middle and shift later rectangles, and a larger one throws.
          if (firstFreeDR) { Piano.this.disprect.insertElementAt(LaJout.this.new DispRect(s1,s2,e1-s1,e2-s2,LaJout.this.currDev,LaJout.this.checking_rect_which,LaJout.this.decodeColorExt(LaJout.this.drectColor.getSelectedIndex()),LaJout.this.decodeColorExt(LaJout.this.drectColor1.getSelectedIndex()),(byte) (LaJout.this.drectThick.getSelectedIndex()+1)),Piano.this.disprect_nr); i4=Piano.this.disprect_nr ; Piano.this.disprect_nr++; }
          LaJout.this.rect_x    =LaJout.this.rect_y    =LaJout.this.rect_x_end    =LaJout.this.rect_y_end    =0;
          LaJout.this.drawing_rect=0;
          // A freshly added rectangle goes straight into drag mode on its new slot (onWhat 4).
          // Otherwise the device's value dialog is raised.
          if (LaJout.this.just_added_drawrect)
           {
            LaJout.this.dragging_rect=1;
            Piano.this.firstdragging=true;
            LaJout.this.drawing_rect_which=i4;
            Piano.this.onWhat=4 ;
            Piano.this.firstDTdrag=true;
           }
          else
           {
            // drawing_rect was zeroed just above, so only modify_device decides whether the value
            // dialog comes forward. devData[currDev] must be non-null here.
            if ((LaJout.this.drawing_rect==0) && (LaJout.this.modify_device==0))
              LaJout.this.devData[LaJout.this.currDev].valJDialog.toFront();
           }
         }
       }
      else
      if (LaJout.this.drawing_srect==1)
       {
        repaint();
        setCursor(LaJout.this.defaultCur);

        int s1,e1;        if (LaJout.this.srect_x<LaJout.this.srect_x_end) { s1=LaJout.this.srect_x; e1=LaJout.this.srect_x_end; } else { s1=LaJout.this.srect_x_end; e1=LaJout.this.srect_x; }
        int s2,e2;        if (LaJout.this.srect_y<LaJout.this.srect_y_end) { s2=LaJout.this.srect_y; e2=LaJout.this.srect_y_end; } else { s2=LaJout.this.srect_y_end; e2=LaJout.this.srect_y; }

        if (LaJout.this.changing_srect)
         {
          LaJout.this.changing_srect=false;
          if (LaJout.this.changing_moved)
           {
            ((SimpleRect) Piano.this.simplerect.elementAt(LaJout.this.drawing_srect_which)).xd=s1;
            ((SimpleRect) Piano.this.simplerect.elementAt(LaJout.this.drawing_srect_which)).yd=s2;
            ((SimpleRect) Piano.this.simplerect.elementAt(LaJout.this.drawing_srect_which)).wd=e1-s1;
            ((SimpleRect) Piano.this.simplerect.elementAt(LaJout.this.drawing_srect_which)).hd=e2-s2;
           }
          repaint();
         }
        else
         {
          // reuse the first free slot, otherwise append
          int i5;
          for (i5=0;(i5<Piano.this.simplerect_nr) && firstFreeDR;i5++) { if ((SimpleRect) Piano.this.simplerect.elementAt(i5)==null) { Piano.this.simplerect.setElementAt(LaJout.this.new SimpleRect(s1,s2,e1-s1,e2-s2,LaJout.this.decodeColorExt(Piano.this.rectBgColor.getSelectedIndex()),Piano.this.rectShadow.isSelected()),i5); firstFreeDR=false; } }
          // Same correction as for i4: a free slot at index k leaves i5 at k+1.
          i5--;
          if (firstFreeDR) { Piano.this.simplerect.insertElementAt(LaJout.this.new SimpleRect(s1,s2,e1-s1,e2-s2,LaJout.this.decodeColorExt(Piano.this.rectBgColor.getSelectedIndex()),Piano.this.rectShadow.isSelected()),Piano.this.simplerect_nr); i5=Piano.this.simplerect_nr; Piano.this.simplerect_nr++; }
          LaJout.this.drawing_srect_which=i5;
         }
        LaJout.this.srect_x=LaJout.this.srect_y=LaJout.this.srect_x_end=LaJout.this.srect_y_end=0;
        // Unlike the rectangle branch, a simple rectangle always enters drag mode afterwards,
        // whether new or edited (onWhat 6).
        LaJout.this.drawing_srect =0;
        LaJout.this.dragging_srect=1;
        Piano.this.firstdragging=true;
        Piano.this.onWhat=6;
        Piano.this.firstDTdrag=true;
       }
      else
      if (LaJout.this.drawing_image==1)
       {
        repaint();
        setCursor(LaJout.this.defaultCur);
        // Modal dialog 200x100 placed around the click. Its buttons report PROP-YES or PROP-NO to
        // this Piano's actionPerformed.
        LaJout.this.propJDialog=new JDialog(Piano.this.myself,LaJout.this.langStrings[28],true);
        LaJout.this.propJDialog.setBounds(e.getX()-100,e.getY()-50,200,100);
        LaJout.this.propJDialog.getContentPane().setBackground(LaJout.this.blu_chiaro);
        LaJout.this.propJDialog.getContentPane().setForeground(Color.black);
        LaJout.this.propJDialog.getContentPane().setLayout(LaJout.this.gr_lo_2_1);
        LaJout.this.propJDialog.getContentPane().add(new JLabel(LaJout.this.langStrings[197],javax.swing.SwingConstants.CENTER));
        JPanel but2JP=new JPanel();
        JButton but2=new JButton(LaJout.this.langStrings[29]);
        but2.setActionCommand("PROP-YES");
        but2.addActionListener(Piano.this.myself);
        but2JP.add(but2);
        JButton but3=new JButton(LaJout.this.langStrings[30]);
        but3.setActionCommand("PROP-NO");
        but3.addActionListener(Piano.this.myself);
        but2JP.add(but3);
        LaJout.this.propJDialog.getContentPane().add(but2JP);
        LaJout.this.propJDialog.setVisible(true);
       }
      else
      if (LaJout.this.drawing_cmd==1)
       {
        int s1,e1;        if (LaJout.this.cmd_x<LaJout.this.cmd_x_end) { s1=LaJout.this.cmd_x; e1=LaJout.this.cmd_x_end; } else { s1=LaJout.this.cmd_x_end; e1=LaJout.this.cmd_x; }
        int s2,e2;        if (LaJout.this.cmd_y<LaJout.this.cmd_y_end) { s2=LaJout.this.cmd_y; e2=LaJout.this.cmd_y_end; } else { s2=LaJout.this.cmd_y_end; e2=LaJout.this.cmd_y; }

        if (LaJout.this.changing_cmd)
         {
          LaJout.this.changing_cmd=false;
          if (LaJout.this.changing_moved)
           {
            ((DispCmd) Piano.this.dispcmd.elementAt(LaJout.this.drawing_cmd_which)).xd=s1;
            ((DispCmd) Piano.this.dispcmd.elementAt(LaJout.this.drawing_cmd_which)).yd=s2;
            ((DispCmd) Piano.this.dispcmd.elementAt(LaJout.this.drawing_cmd_which)).wd=e1-s1;
            ((DispCmd) Piano.this.dispcmd.elementAt(LaJout.this.drawing_cmd_which)).hd=e2-s2;
           }

          LaJout.this.cmd_x=LaJout.this.cmd_y=LaJout.this.cmd_x_end=LaJout.this.cmd_y_end=0;
          LaJout.this.drawing_cmd=0;
          // Set before repaint so the next paint sees it.
          Piano.this.doFontMetrics=true;
          repaint();
          LaJout.this.dragging_cmd=1;
          Piano.this.firstdragging=true;
          Piano.this.onWhat=5 ;
          Piano.this.firstDTdrag=true;
         }
       }
      else
       if (LaJout.this.dragging_sense==1)
        {
         int s1,e1;        if (LaJout.this.sens_x<LaJout.this.sens_x_end) { s1=LaJout.this.sens_x; e1=LaJout.this.sens_x_end; } else { s1=LaJout.this.sens_x_end; e1=LaJout.this.sens_x; }
         int s2,e2;        if (LaJout.this.sens_y<LaJout.this.sens_y_end) { s2=LaJout.this.sens_y; e2=LaJout.this.sens_y_end; } else { s2=LaJout.this.sens_y_end; e2=LaJout.this.sens_y; }

         if (LaJout.this.changing_sense)
          {
           LaJout.this.changing_sense=false;
           LaJout.this.sens_x=LaJout.this.sens_y=LaJout.this.sens_x_end=LaJout.this.sens_y_end=0;
           LaJout.this.dragging_sense=0;
           if (LaJout.this.changing_moved)
            {
             ((SensibleArea) Piano.this.senses.elementAt(LaJout.this.dragging_sense_which)).xd=s1;
             ((SensibleArea) Piano.this.senses.elementAt(LaJout.this.dragging_sense_which)).yd=s2;
             ((SensibleArea) Piano.this.senses.elementAt(LaJout.this.dragging_sense_which)).wd=e1-s1;
             ((SensibleArea) Piano.this.senses.elementAt(LaJout.this.dragging_sense_which)).hd=e2-s2;
             repaint();
             // drag mode was cleared just above, and a moved area re-enters it (onWhat 3).
             LaJout.this.dragging_sense=1;
             Piano.this.firstdragging=true;
             Piano.this.onWhat=3 ;
             Piano.this.firstDTdrag=true;
            }
           else
            {
             // a click without moving switches to the layer the area points to
             if (Piano.this.myIndex!=LaJout.this.mainLayer)
              {
               LaJout.this.pianos.elementAt(Piano.this.myIndex).setVisible(false);
               LaJout.this.pianos.elementAt(Piano.this.myIndex).gg=null;
               LaJout.this.pianos.elementAt(Piano.this.myIndex).buffer=null;
              }
             LaJout.this.pianos.elementAt(((SensibleArea) Piano.this.senses.elementAt(LaJout.this.dragging_sense_which)).pIdx).setVisible(true);
            }
          }
        }

       // This is not part of the else chain, so it runs after whichever branch above handled the
       // release. firstFreeDR is shared with those branches.
       if (LaJout.this.adding_sens!=0) {
        repaint();
        setCursor(LaJout.this.defaultCur);

        int s1,e1;        if (LaJout.this.sens_x<LaJout.this.sens_x_end) { s1=LaJout.this.sens_x; e1=LaJout.this.sens_x_end; } else { s1=LaJout.this.sens_x_end; e1=LaJout.this.sens_x; }
        int s2,e2;        if (LaJout.this.sens_y<LaJout.this.sens_y_end) { s2=LaJout.this.sens_y; e2=LaJout.this.sens_y_end; } else { s2=LaJout.this.sens_y_end; e2=LaJout.this.sens_y; }
        int i3;
        LaJout.this.pianiDone=0;
        // pianiDone is cleared first so a 1 left from an earlier pick cannot count. The test below
        // reads it as soon as setVisible returns.
        LaJout.this.pianiListWin.setVisible(true);
        int nextPiano=0;
        // With no confirmed selection no area is added, but adding_sens is still cleared below.
        if ((LaJout.this.pianiDone==1) && (LaJout.this.pianiGroup.getSelection()!=null)){
         // Probes indices 0 to 511 and swallows every exception, so positions past the vector's
         // end and a null pianoName are skipped silently. The last matching name wins, and
         // nextPiano stays 0 when nothing matches.
         for (i3=0;i3<MAX_PIANOS;i3++) { try { if (LaJout.this.pianos.elementAt(i3)!=null) { if ((LaJout.this.pianos.elementAt(i3).pianoName.equals(LaJout.this.pianiGroup.getSelection().getActionCommand()))) nextPiano=i3; } } catch (Exception e4) {} }
         Color sensaColor_rgb=LaJout.this.decodeColor(Piano.this.sensaColor.getSelectedIndex());
         // reuse the first free slot, otherwise append
         int i4;
         for (i4=0;(i4<Piano.this.senses_nr) && firstFreeDR;i4++)
         {
          if ((SensibleArea) Piano.this.senses.elementAt(i4)==null) {
           Piano.this.senses.setElementAt(LaJout.this.new SensibleArea(s1,s2,e1-s1,e2-s2,nextPiano,sensaColor_rgb),i4); firstFreeDR=false;}
         }
         if (firstFreeDR) {
          Piano.this.senses.insertElementAt(LaJout.this.new SensibleArea(s1,s2,e1-s1,e2-s2,nextPiano,sensaColor_rgb),Piano.this.senses_nr);
          Piano.this.senses_nr++;
         }

        }
        LaJout.this.adding_sens=0;
        repaint();
       }
     }

}

    /**
     * Built once and reused; later calls keep the existing dialog and whatever text is in
     * codeValue.
     */
    public void codeJDialogCreate() {
      if (codeJDialog == null) {
        codeJDialog = new JDialog(mF, langStrings[31], true);
        codeValue = new JPasswordField(3);
        // Centres the 160x100 dialog on the screen, e.g. screenX 1024 gives x = 512 - 80 = 432.
        codeJDialog.setBounds(screenX / 2 - 80, screenY / 2 - 50, 160, 100);
        Panel panel = new Panel();
        panel.setForeground(Color.black);
        panel.add(new JLabel(langStrings[32]));
        panel.add(codeValue);
        codeJDialog.getContentPane().add(panel);
        Panel panel1 = new Panel();
        JButton button = new JButton(langStrings[33]);
        button.setForeground(Color.black);
        button.addActionListener(this);
        button.setActionCommand("c-ok");
        panel1.add(button);
        JButton button1 = new JButton(langStrings[20]);
        button1.setForeground(Color.black);
        button1.addActionListener(this);
        button1.setActionCommand("c-exit");
        panel1.add(button1);
        codeJDialog.getContentPane().add(panel1);
        codeJDialog.getContentPane().setLayout(gr_lo_2_1);
        codeJDialog.getContentPane().setBackground(blu_chiaro);
        codeJDialog.getContentPane().setForeground(Color.white);
        codeValue.setForeground(Color.black);
        codeValue.setBackground(Color.white);
        codeValue.setEchoChar('*');
        // Pressing Enter in the field also reaches this frame's actionPerformed, besides the
        // "c-ok" button.
        codeValue.addActionListener(this);
      }
    }

    /**
     * Only the first call's dialog becomes the owner; later calls reuse the existing warning
     * whatever dialog is passed.
     */
    public void warnPlaceComCreate(JDialog dialog) {
      if (warnPlaceCom == null) {
        warnPlaceCom = new JDialog(dialog, langStrings[34], true);
        // Half of the 300 width is taken off so the dialog sits centred horizontally.
        warnPlaceCom.setBounds(screenX / 2 - 150, screenY / 2 - 50, 300, 100);
        Panel panel = new Panel();
        panel.setForeground(Color.black);
        panel.add(new JLabel(langStrings[35]));
        warnPlaceCom.add(panel);
        Panel panel1 = new Panel();
        JButton button = new JButton(langStrings[33]);
        button.setForeground(Color.black);
        button.addActionListener(this);
        button.setActionCommand("PC2OK");
        panel1.add(button);
        JButton button1 = new JButton(langStrings[36]);
        button1.setForeground(Color.black);
        button1.addActionListener(this);
        button1.setActionCommand("PC2EX");
        panel1.add(button1);
        warnPlaceCom.add(panel1);
        warnPlaceCom.getContentPane().setLayout(gr_lo_2_1);
        warnPlaceCom.getContentPane().setBackground(blu_chiaro);
        warnPlaceCom.getContentPane().setForeground(Color.white);
      }
    }

    // Adds the image name to the loader list unless it is already there.
    public void addImageIL(String name) {
      // The comparison is exact and case-sensitive, so names differing only in case both get
      // added.
      int missing = 1;
      int itemCount = flist.getItemCount();
      for (int index = 0; index < itemCount; index++) {
        if (flist.getItem(index).equals(name)) {
          missing = 0;
        }
      }
      if (missing != 0) {
        flist.add(name);
      }
    }

    public void createImageLoader() {
      // Each call replaces flist, so the loader starts empty and is then filled from flistMain
      // without duplicates.
      flist = new List(12);
      imgloader = new JDialog(this, true);
      imgloader.setTitle(langStrings[37]);
      imgloader.setSize(190, 300);
      imgloader.setResizable(false);
      GridBagConstraints constraints = new GridBagConstraints();
      imgloader.getContentPane().setLayout(new GridBagLayout());
      imgloader.getContentPane().setBackground(blu_chiaro);
      constraints.gridx = 0;
      constraints.gridy = 0;
      constraints.gridwidth = 1;
      constraints.gridheight = 1;
      // With weighty 1.0 the list takes all spare height.
      constraints.fill = GridBagConstraints.BOTH;
      constraints.anchor = GridBagConstraints.CENTER;
      constraints.weightx = 0.0;
      constraints.weighty = 1.0;
      imgloader.getContentPane().add(flist, constraints);
      int itemCount = flistMain.getItemCount();
      for (int i = 0; i < itemCount; i++) {
        addImageIL(flistMain.getItem(i));
      }
      JPanel panel = new JPanel();
      panel.setBackground(blu_chiaro);
      JButton button = new JButton(langStrings[33]);
      button.setActionCommand("ok_limg");
      button.addActionListener(this);
      panel.add(button);
      JButton button1 = new JButton(langStrings[36]);
      button1.setActionCommand("canc_limg");
      button1.addActionListener(this);
      panel.add(button1);
      constraints.gridx = 0;
      constraints.gridy = 1;
      constraints.gridwidth = 1;
      constraints.gridheight = 1;
      constraints.fill = GridBagConstraints.BOTH;
      constraints.anchor = GridBagConstraints.CENTER;
      constraints.weightx = 0.0;
      // weighty 0.0 keeps the button row at its preferred height below the list.
      constraints.weighty = 0.0;
      imgloader.getContentPane().add(panel, constraints);
    }

    // Switches the menus for real-time mode, and on stop repaints the layer as in edit mode; fast
    // refresh is needed only if some device input blinks.
    public void setRT(boolean running) {
      if (running) {
        startRT.setEnabled(false);
        stopRT.setEnabled(true);
        tool_menu.setEnabled(false);
        layer_menu.setEnabled(false);
        fileJMenu.setEnabled(false);
        imagesJMenu.setEnabled(false);
        digital_inputs.setEnabled(false);
        // Reset before the scan so a blinking input from an earlier start does not force fast
        // refresh now; stopping leaves the flag untouched.
        needsFastRefresh = false;
        for (int i = 0; i < device_nr; i++) {
          try {
            // Any exception while scanning one device stops the scan of that device's inputs only;
            // the loop moves on to the next device, and needsFastRefresh keeps whatever it had
            // reached.
            for (int j = 0; j < ((Dispositivo) devices.elementAt(i)).inputs_nr; j++) {
              if (((Dispositivo) devices.elementAt(i)).inputs_blink[j]) {
                needsFastRefresh = true;
              }
            }
          } catch (Exception e) {}
        }
      } else {
        startRT.setEnabled(true);
        stopRT.setEnabled(false);
        tool_menu.setEnabled(true);
        layer_menu.setEnabled(true);
        fileJMenu.setEnabled(true);
        imagesJMenu.setEnabled(true);
        digital_inputs.setEnabled(true);
        repaint();
      }
    }

    public void windowActivated(WindowEvent event) {}

    public void windowClosed(WindowEvent event) {}

    public void windowClosing(WindowEvent event) {
      if (event.getWindow() == errorCommands) {
        event.getWindow().setVisible(false);
      }
      // On the main layer only errorCommands is hidden here; other windows stay open on close.
      if (myIndex != mainLayer) {
        event.getWindow().setVisible(false);
      }
    }

    // Keeps the wait window in front unless the load error window is showing.
    public void windowDeactivated(WindowEvent event) {
      if (imgwaitWindow != null && imgwaitWindow.isVisible() && !loaderrWindow.isVisible()) {
        imgwaitWindow.toFront();
      }
    }

    public void windowDeiconified(WindowEvent event) {}

    public void windowIconified(WindowEvent event) {}

    public void windowOpened(WindowEvent event) {}

    /**
     * Explicit reference to the enclosing applet, whose shared state all layer windows read.
     */
    final LaJout outer = LaJout.this;

    /**
     * Inizializzazioni varie: menu, finestre di dialogo e area di disegno
     *
     * @param name    nome del piano
     * @param bgcol   colore di sfondo
     * @param x       coordinata x della finestra
     * @param y       coordinata y
     * @param width   larghezza della finestra
     * @param height  altezza
     * @param img     immagine di sfondo
     * @param imgName nome dell'immagine di sfondo
     * @param visible se la finestra e' resa visibile
     * @param index   numero del piano di lavoro
     */

    public void init(String name, Color bgcol, int x, int y, int width,
                     int height,
                     Image img,
                     String imgName,
                     boolean visible,
                     int index) {
      tool_menu = new JMenu(outer.langStrings[38]);
      winJMenu = new JMenu(outer.langStrings[39]);
      layer_menu = new JMenu(outer.langStrings[40]);
      fileJMenu = new JMenu(outer.langStrings[41]);
      imagesJMenu = new JMenu(outer.langStrings[42]);
      runtimeJMenu = new JMenu(outer.langStrings[43]);
      digital_inputs = new JMenu(outer.langStrings[44]);

      myBgcolor = bgcol;
      myIndex = index;

      mybgimage = img;
      mybgimageName = imgName;

      setBounds(x, y, width, height);
      // le finestre non sono ridimensionabili
      hd = height;
      wd = width;

      // hd and wd stay equal to the real window size only because the window cannot be resized.
      setResizable(false);
      myDrawArea = new DrawArea(this);
      // The draw area handles its own mouse and motion events.
      myDrawArea.addMouseMotionListener(myDrawArea);
      myDrawArea.addMouseListener(myDrawArea);

      pianoName = name;
      // A null name would throw here. An empty name gets langStrings[45], a space and the index,
      // so index 2 becomes that text followed by " 2".
      if (pianoName.equals("")) {
        pianoName = outer.langStrings[45] +
            " " +
            String.valueOf(myIndex);
      }
      // The extra title suffix goes only on the main layer, and only in design mode.
      if (myIndex == outer.mainLayer && ! (outer.isGlobal) ) {
        /* e' al momento visibile e si modifica */
        setTitle(pianoName + " " + outer.langStrings[46]);
      }
      else {
        setTitle(pianoName);
      }

      // In runtime-only mode none of the editing dialogs, popups, combo boxes, File, Images or
      // Tools menus are built. Those fields stay null, so code that uses them must not run when
      // justRT is true.
      if (!outer.justRT) {
        /* Finestra per i testi */
        ctextWindow = new JDialog(this, true);
        ctextTF = new JTextField();
        ctextFont = new JComboBox();
        ctextAttr = new JComboBox();
        ctextDim = new JComboBox();
        ctextCol = new JComboBox();

        /* Finestra per colore del rettangolo da inserire */
        rectWindow = new JDialog(this, outer.langStrings[47], true);
        rectBgColor = new JComboBox();
        rectShadow = new JCheckBox(outer.langStrings[48],false);

        /* Finestra per colore della nuova area sensaree */
        sensaWindow = new JDialog(this, true);
        // Aggiungo menu in pulldown
        sensaColor = new JComboBox();

        globalWindow = new JDialog(this, outer.langStrings[49], false);

        helperJMenu = new JPopupMenu();

        moveMI = new JMenuItem(outer.langStrings[50]);
        moveMI.setActionCommand("MOVEMI");
        moveMI.addActionListener(this);
        helperJMenu.add(moveMI);
        editMI = new JMenuItem(outer.langStrings[51]);
        editMI.setActionCommand("EDITMI");
        editMI.addActionListener(this);
        helperJMenu.add(editMI);

        deleteMI = new JMenuItem(outer.langStrings[52]);
        deleteMI.setActionCommand("DELETEMI");
        deleteMI.addActionListener(this);
        helperJMenu.add(deleteMI);

        getContentPane().add(helperJMenu);

        helperJMenuSmall = new JPopupMenu();

        // moveMI, editMI and deleteMI are reassigned for each popup, so after init these fields
        // hold the items of helperJMenuExt. The commands repeat across all three popups, so
        // handlers must go by action command, not by source.
        moveMI = new JMenuItem(outer.langStrings[50]);
        moveMI.setActionCommand("MOVEMI");
        moveMI.addActionListener(this);
        helperJMenuSmall.add(moveMI);

        deleteMI = new JMenuItem(outer.langStrings[52]);
        deleteMI.setActionCommand("DELETEMI");
        deleteMI.addActionListener(this);
        helperJMenuSmall.add(deleteMI);

        getContentPane().add(helperJMenuSmall);

        /* menu esteso con la modifica della lista */
        helperJMenuExt = new JPopupMenu();

        moveMI = new JMenuItem(outer.langStrings[50]);
        moveMI.setActionCommand("MOVEMI");
        moveMI.addActionListener(this);
        helperJMenuExt.add(moveMI);

        editMI = new JMenuItem(outer.langStrings[51]);
        editMI.setActionCommand("EDITMI");
        editMI.addActionListener(this);
        helperJMenuExt.add(editMI);

        editListMI = new JMenuItem(outer.langStrings[53]);
        editListMI.setActionCommand("ELISTMI");
        editListMI.addActionListener(this);
        helperJMenuExt.add(editListMI);

        deleteMI = new JMenuItem(outer.langStrings[52]);
        deleteMI.setActionCommand("DELETEMI");
        deleteMI.addActionListener(this);
        helperJMenuExt.add(deleteMI);

        getContentPane().add(helperJMenuExt);

        // Risorse relative alla pulldown per il settaggio del colore
        // della nuova area sensaree
        // Settaggio del Layout Manager a cui collegare i componenti da inserire
        sensaWindow.setTitle(outer.langStrings[54]);
        // A GridLayout keeps no per-container state, so this one instance can lay out several
        // dialogs. The 0 rows mean one column with as many rows as there are children.
        sensaWindow.getContentPane().setLayout(gr_lo_0_1);
        sensaWindow.getContentPane().setBackground(blu_chiaro);
        sensaWindow.setBounds(100, 100, 200, 120);
        // Prima riga
        JPanel pa = new JPanel();
        pa.setBackground(blu_chiaro);
        sensaColor.setForeground(Color.black);
        // The first seven entries, langStrings[1] to [7], appear in the same order in every color
        // combo, so those positions line up across all of them.
        sensaColor.addItem(outer.langStrings[1]);
        sensaColor.addItem(outer.langStrings[2]);
        sensaColor.addItem(outer.langStrings[3]);
        sensaColor.addItem(outer.langStrings[4]);
        sensaColor.addItem(outer.langStrings[5]);
        sensaColor.addItem(outer.langStrings[6]);
        sensaColor.addItem(outer.langStrings[7]);
        sensaColor.addItem(outer.langStrings[55]);
        // Index 7 is the eighth and last entry, langStrings[55]. The combo holds exactly 8 items,
        // so 7 is the highest valid index.
        sensaColor.setSelectedIndex(7);
        pa.add(sensaColor);
        sensaWindow.getContentPane().add(pa);
        // Seconda riga
        JPanel pax = new JPanel();
        pax.setBackground(blu_chiaro);
        JButton jb = new JButton(outer.langStrings[33]);
        jb.setActionCommand("okaddsens");
        jb.addActionListener(this);
        pax.add(jb);
        JButton ja = new JButton(outer.langStrings[36]);
        ja.setActionCommand("caddsens");
        ja.addActionListener(this);
        pax.add(ja);
        sensaWindow.getContentPane().add(pax);

        /* Pulldown in rectangle */
        rectBgColor.setForeground(Color.black);
        rectBgColor.addItem(outer.langStrings[1]);
        rectBgColor.addItem(outer.langStrings[2]);
        rectBgColor.addItem(outer.langStrings[3]);
        rectBgColor.addItem(outer.langStrings[4]);
        rectBgColor.addItem(outer.langStrings[5]);
        rectBgColor.addItem(outer.langStrings[6]);
        rectBgColor.addItem(outer.langStrings[7]);
        rectBgColor.addItem(outer.langStrings[56]);
        rectBgColor.addItem(outer.langStrings[57]);
        rectBgColor.addItem(outer.langStrings[8]);
        // Settaggio del Layout Manager a cui collegare i componenti da inserire
        rectWindow.getContentPane().setLayout(gr_lo_0_1);
        rectWindow.getContentPane().setBackground(blu_chiaro);
        JPanel pob = new JPanel();
        pob.setBackground(blu_chiaro);
        pob.add(new JLabel(outer.langStrings[58]));
        pob.add(rectBgColor);
        rectWindow.getContentPane().add(pob);

        JPanel poc = new JPanel();
        poc.setBackground(blu_chiaro);
        rectShadow.setBackground(blu_chiaro);
        poc.add(rectShadow);
        rectWindow.getContentPane().add(poc);

        JPanel pod = new JPanel();
        pod.setBackground(blu_chiaro);
        JButton bok = new JButton(outer.langStrings[33]);
        bok.setActionCommand("okaddrect");
        bok.addActionListener(this);
        pod.add(bok);
        JButton bno = new JButton(outer.langStrings[36]);
        bno.setActionCommand("caddrect");
        bno.addActionListener(this);
        pod.add(bno);
        rectWindow.getContentPane().add(pod);

        // At the default 800x600 this places the 180x160 dialog at (310, 220), centered on the
        // screen.
        rectWindow.setBounds(outer.screenX / 2 - 90, outer.screenY / 2 -
                             80, 180, 160);

        // Finestra per testi
        ctextWindow.setTitle(outer.langStrings[59]);
        ctextWindow.setResizable(false);

        ctextWindow.getContentPane().setLayout(gr_lo_0_1);
        ctextWindow.getContentPane().add(ctextTF);
        // At 800x600 the 300x180 dialog lands at (250, 210).
        ctextWindow.setBounds(outer.screenX / 2 - 150,
                              outer.screenY / 2 - 90, 300, 180);
        ctextWindow.setBackground(blu_chiaro);

        JPanel pnx = new JPanel();
        pnx.setBackground(blu_chiaro);

        pnx.setBackground(blu_chiaro);

        ctextFont.addItem("Arial");
        ctextFont.addItem("Courier");
        ctextFont.addItem("Helvetica");
        // aggiungo al pannello
        pnx.add(ctextFont);

        ctextAttr.addItem("Plain");
        ctextAttr.addItem("Bold");
        ctextAttr.addItem("Italic");
        pnx.add(ctextAttr);

        ctextDim.addItem("10");
        ctextDim.addItem("12");
        ctextDim.addItem("14");
        ctextDim.addItem("16");
        ctextDim.addItem("18");
        ctextDim.addItem("20");
        ctextDim.addItem("22");
        ctextDim.addItem("24");
        ctextDim.addItem("26");
        ctextDim.addItem("28");
        ctextDim.addItem("30");
        ctextDim.addItem("32");
        ctextDim.addItem("34");
        ctextDim.addItem("36");
        ctextDim.addItem("38");
        ctextDim.addItem("40");
        ctextDim.addItem("42");
        pnx.add(ctextDim);

        ctextCol.setForeground(Color.black);
        ctextCol.addItem(outer.langStrings[1]);
        ctextCol.addItem(outer.langStrings[2]);
        ctextCol.addItem(outer.langStrings[3]);
        ctextCol.addItem(outer.langStrings[4]);
        ctextCol.addItem(outer.langStrings[5]);
        ctextCol.addItem(outer.langStrings[6]);
        ctextCol.addItem(outer.langStrings[7]);

        pnx.add(ctextCol);

        ctextWindow.getContentPane().add(pnx);

        JPanel toBottom = new JPanel();
        toBottom.setBackground(blu_chiaro);
        JButton jo = new JButton(outer.langStrings[33]);
        jo.setActionCommand("okinstext");
        jo.addActionListener(this);
        toBottom.add(jo);
        JButton jn = new JButton(outer.langStrings[36]);
        jn.setActionCommand("cinstext");
        jn.addActionListener(this);
        toBottom.add(jn);
        ctextWindow.getContentPane().add(toBottom);
        // --------------------------------------------------------

        // Window with the list of all open panels
        if (pianos_number == 0) { // lo faccio solo al primo colpo
          pianiListWin = new JDialog(mF, true);
          pianiListWin.setSize(180, 400);
          pianiListWin.setTitle(outer.langStrings[60]);

          pianiListWin.getContentPane().setLayout(new GridBagLayout());
          pianiListWin.getContentPane().setBackground(blu_chiaro);
          GridBagConstraints vincoli = new GridBagConstraints();
          pianiListSP = new ScrollPane();
          // This replaces the Panel created by the field initializer, so any entries added to the
          // old one before this point are not shown.
          pianiList = new Panel();
          // A GridLayout with 10 fixed rows adds a column once there are more than 10 entries.
          // With 11 entries, (11 + 10 - 1) / 10 = 2 columns.
          pianiList.setLayout(gr_lo_10_1);
          pianiListSP.add(pianiList);
          JButton procButton = new JButton(outer.langStrings[61]);
          procButton.setActionCommand("procpl");
          procButton.addActionListener(this);
          vincoli.gridx = 0; // colonna
          vincoli.gridy = 0; // riga
          vincoli.gridwidth = 1; // celle occupate in larghezza
          vincoli.gridheight = 1; // celle occupate in altezza
          vincoli.fill = GridBagConstraints.NONE; // no riempimento
          vincoli.anchor = GridBagConstraints.CENTER; // indica come
          // posizionato il Component
          vincoli.weightx = 0.5; // proporzione X
          vincoli.weighty = 0.0; // proporzione Y
          pianiListWin.getContentPane().add(procButton, vincoli);

          JButton cancelPlButton = new JButton(outer.langStrings[36]);
          cancelPlButton.setActionCommand("cancpl");
          cancelPlButton.addActionListener(this);
          vincoli.gridx = 1; // colonna
          vincoli.gridy = 0; // riga
          vincoli.gridwidth = 1; // celle occupate in larghezza
          vincoli.gridheight = 1; // celle occupate in altezza
          vincoli.fill = GridBagConstraints.NONE; // no riempimento
          vincoli.anchor = GridBagConstraints.CENTER; // indica come
          // posizionato il Component
          vincoli.weightx = 0.5; // proporzione X
          vincoli.weighty = 0.0; // proporzione Y
          pianiListWin.getContentPane().add(cancelPlButton,
                                            vincoli);

          vincoli.gridx = 0; // colonna
          vincoli.gridy = 1; // riga
          vincoli.gridwidth = 2; // celle occupate in larghezza
          vincoli.gridheight = 1; // celle occupate in altezza
          vincoli.fill = GridBagConstraints.BOTH; // riempimento
          vincoli.anchor = GridBagConstraints.CENTER; // indica come
          // posizionato il Component
          vincoli.weightx = 1.0; // proporzione X
          vincoli.weighty = 1.0; // proporzione Y
          pianiListWin.getContentPane().add(pianiListSP, vincoli);
        }

        createImageLoader();
        /* Finestra per parametri creazione
         */
        New_nome = new JTextField(10);
        New_colore = new JComboBox();
        New_colore2 = new JComboBox();

        new_yes = new JButton(outer.langStrings[33]);
        new_no = new JButton(outer.langStrings[36]);

        // Unlike the other dialogs, this one is owned by the outer main frame, not by this layer
        // window.
        gridWindow = new JDialog(outer.mF, outer.langStrings[62],true);
        gridColorCh = new JComboBox();
        // Settaggio del Layout Manager a cui collegare i componenti da inserire
        gridWindow.setBounds(outer.screenX / 2 - 130,
                             outer.screenY / 2 - 60, 250, 120);
        gridWindow.setResizable(false);
        gridWindow.getContentPane().setBackground(blu_chiaro);
        gridWindow.getContentPane().setForeground(Color.black);
        gridWindow.getContentPane().setLayout(gr_lo_2_1);
        JPanel gPl = new JPanel();
        gPl.setBackground(blu_chiaro);
        gPl.add(new JLabel(outer.langStrings[63]));
        gridColorCh.setForeground(Color.black);
        gridColorCh.addItem(outer.langStrings[1]);
        gridColorCh.addItem(outer.langStrings[2]);
        gridColorCh.addItem(outer.langStrings[3]);
        gridColorCh.addItem(outer.langStrings[4]);
        gridColorCh.addItem(outer.langStrings[5]);
        gridColorCh.addItem(outer.langStrings[6]);
        gridColorCh.addItem(outer.langStrings[7]);
        gridColorCh.addItem(outer.langStrings[56]);
        gridColorCh.addItem(outer.langStrings[57]);
        // Index 7 here is langStrings[56], the eighth of nine entries.
        gridColorCh.setSelectedIndex(7);
        gPl.add(gridColorCh);
        gridWindow.getContentPane().add(gPl);

        JPanel gPx = new JPanel();
        gPx.setBackground(blu_chiaro);
        JButton bgok = new JButton(outer.langStrings[33]);
        bgok.setActionCommand("okgrid");
        bgok.addActionListener(this);
        gPx.add(bgok);
        gridWindow.getContentPane().add(gPx);

        newJDialog = new JDialog(this, outer.langStrings[64],true);
        newJDialog.getContentPane().setBackground(Color.white);
        // At 800x600 the 250x160 dialog lands at (288, 220).
        newJDialog.setBounds(outer.screenX / 2 - 112,
                             outer.screenY / 2 - 80, 250, 160);

        // The 4x2 grid fills row by row: name label and field, color label and combo, blank cell
        // and image button, then OK and cancel.
        newJDialog.getContentPane().setLayout(new GridLayout(4, 2));

        newJDialog.getContentPane().add(new JLabel(outer.langStrings[65]));
        newJDialog.getContentPane().add(New_nome);
        newJDialog.getContentPane().add(new JLabel(outer.langStrings[66]));
        New_colore.setForeground(Color.black);
        New_colore.addItem(outer.langStrings[1]);
        New_colore.addItem(outer.langStrings[2]);
        New_colore.addItem(outer.langStrings[3]);
        New_colore.addItem(outer.langStrings[4]);
        New_colore.addItem(outer.langStrings[5]);
        New_colore.addItem(outer.langStrings[6]);
        New_colore.addItem(outer.langStrings[7]);
        newJDialog.getContentPane().add(New_colore);

        // This blank label fills the left cell so the image button lands in the right column.
        newJDialog.getContentPane().add(new JLabel(""));
        JButton ap = new JButton(outer.langStrings[67]);
        ap.setActionCommand("loadimg");
        ap.addActionListener(this);
        newJDialog.getContentPane().add(ap);

        new_yes.setActionCommand("new_yes");
        new_yes.addActionListener(this);

        newJDialog.getContentPane().add(new_yes);
        new_no.setActionCommand("new_no");
        new_no.addActionListener(this);

        newJDialog.getContentPane().add(new_no);

        //File menu
        JMenuItem newLayoutMi = new JMenuItem(outer.langStrings[68]);
        newLayoutMi.setActionCommand("newlayout");
        newLayoutMi.addActionListener(this);
        fileJMenu.add(newLayoutMi);

        saveAllMi = new JMenuItem(outer.langStrings[69]);
        // This item and the save dialog's OK button use different commands, "SAVE-YES" and
        // "saveall".
        saveAllMi.setActionCommand("SAVE-YES");
        saveAllMi.addActionListener(this);

        fileJMenu.add(saveAllMi);
        // canSaveFast is read only here, during init, to set the item's starting state.
        if (!outer.canSaveFast) {
          saveAllMi.setEnabled(false);
        }
        JMenuItem loadAllMi = new JMenuItem(outer.langStrings[70]);

        loadAllMi.setActionCommand("loadall");
        loadAllMi.addActionListener(this);

        fileJMenu.add(loadAllMi);

        JMenuItem exitAllMi = new JMenuItem(outer.langStrings[71]);
        exitAllMi.setActionCommand("exitall");
        exitAllMi.addActionListener(this);

        fileJMenu.add(exitAllMi);

        mb.add(fileJMenu);

        // voci per i layer solo se non globale
        if (!outer.isGlobal) {
          JMenuItem newLayerMi = new JMenuItem(outer.langStrings[72]);

          newLayerMi.setActionCommand("newp");
          newLayerMi.addActionListener(this);

          layer_menu.add(newLayerMi);
          JMenuItem renameLayerMi = new JMenuItem(outer.langStrings[73]);

          renameLayerMi.setActionCommand("lname");
          renameLayerMi.addActionListener(this);

          layer_menu.add(renameLayerMi);
        }
        else {
          // In global mode this replaces the menu created at the start of init with one under a
          // different label. It gets only the color and image items.
          layer_menu = new JMenu(outer.langStrings[74]);
        }
        JMenuItem layerColorMi = new JMenuItem(outer.langStrings[75]);

        layerColorMi.setActionCommand("lcolor");
        layerColorMi.addActionListener(this);

        layer_menu.add(layerColorMi);
        JMenuItem loadImageMi = new JMenuItem(outer.langStrings[76]);

        loadImageMi.setActionCommand("loadimg");
        loadImageMi.addActionListener(this);

        layer_menu.add(loadImageMi);

        JMenuItem restoreImageMi = new JMenuItem(outer.langStrings[77]);

        restoreImageMi.setActionCommand("lrimage");
        restoreImageMi.addActionListener(this);

        layer_menu.add(restoreImageMi);

        if (!outer.isGlobal) {
          JMenuItem setMainLayerMi = new JMenuItem(outer.langStrings[78]);

          setMainLayerMi.setActionCommand("lsetmain");
          setMainLayerMi.addActionListener(this);

          layer_menu.add(setMainLayerMi);
          JMenuItem deleteLayerMi = new JMenuItem(outer.langStrings[79]);

          deleteLayerMi.setActionCommand("ldelete");
          deleteLayerMi.addActionListener(this);

          layer_menu.add(deleteLayerMi);
        }

        mb.add(layer_menu);

        // voci per device e sensaree solo se non globale
        if (!outer.isGlobal) {
          JMenuItem addDeviceMi = new JMenuItem(outer.langStrings[80]);

          addDeviceMi.setActionCommand("add_device");
          addDeviceMi.addActionListener(this);

          tool_menu.add(addDeviceMi);
        }
        if (!outer.isGlobal) {
          addSensArea = new JMenuItem(outer.langStrings[81]);
          addSensArea.setActionCommand("adds");
          addSensArea.addActionListener(this);
          tool_menu.add(addSensArea);
        }
        JMenuItem insertTextMi = new JMenuItem(outer.langStrings[82]);
        insertTextMi.setActionCommand("instext");
        insertTextMi.addActionListener(this);
        tool_menu.add(insertTextMi);
        JMenuItem insertImageMi = new JMenuItem(outer.langStrings[83]);
        insertImageMi.setActionCommand("insimage");
        insertImageMi.addActionListener(this);
        tool_menu.add(insertImageMi);
        JMenuItem insertRectMi = new JMenuItem(outer.langStrings[84]);
        insertRectMi.setActionCommand("insrect");
        insertRectMi.addActionListener(this);
        tool_menu.add(insertRectMi);

        JMenuItem insertGlobalMi = new JMenuItem(outer.langStrings[85]);
        insertGlobalMi.setActionCommand("insglobal");
        insertGlobalMi.addActionListener(this);

        tool_menu.add(insertGlobalMi);

        grid = new JCheckBoxMenuItem(outer.langStrings[86], false);
        grid.addItemListener(this);
        tool_menu.add(grid);

        mb.add(tool_menu);

        // For images
        JMenuItem sendImageMi = new JMenuItem(outer.langStrings[87]);
        sendImageMi.setActionCommand("sendimage");
        sendImageMi.addActionListener(this);
        imagesJMenu.add(sendImageMi);
        JMenuItem deleteImageMi = new JMenuItem(outer.langStrings[88]);
        deleteImageMi.setActionCommand("deleteimg");
        deleteImageMi.addActionListener(this);
        imagesJMenu.add(deleteImageMi);
        JMenuItem downloadImageMi = new JMenuItem(outer.langStrings[89]);
        downloadImageMi.setActionCommand("dnloadimg");
        downloadImageMi.addActionListener(this);
        imagesJMenu.add(downloadImageMi);

        // Set Images Menu
        mb.add(imagesJMenu);

        /* Aggiunge menu Digital Inputs */
        if (outer.isGlobal && outer.xweb_model == 500) {
          JMenuItem diCloseMi = new JMenuItem(outer.langStrings[90]);
          diCloseMi.setActionCommand("di-close");
          diCloseMi.addActionListener(this);
          digital_inputs.add(diCloseMi);
          JMenuItem diOpenMi = new JMenuItem(outer.langStrings[91]);
          diOpenMi.setActionCommand("di-open");
          diOpenMi.addActionListener(this);
          digital_inputs.add(diOpenMi);

          // Set Digital Inputs Menu
          mb.add(digital_inputs);
        }

      }

      // Only global mode relabels this menu; otherwise it keeps langStrings[43].
      if (outer.isGlobal) {
        if (outer.justRT) {
          runtimeJMenu = new JMenu(outer.langStrings[92]);
        }
        else {
          runtimeJMenu = new JMenu(outer.langStrings[93]);
        }
      }
      // Both items are always created, but they are wired and shown only outside runtime-only
      // mode.
      startRT = new JMenuItem(outer.langStrings[94]);
      stopRT = new JMenuItem(outer.langStrings[95]);
      if (outer.justRT) {
        JMenuItem exitRtMi = new JMenuItem(outer.langStrings[96]);

        exitRtMi.setActionCommand("exitall");
        exitRtMi.addActionListener(this);

        runtimeJMenu.add(exitRtMi);
      }
      else {
        startRT.setActionCommand("startRT");
        startRT.addActionListener(this);
        runtimeJMenu.add(startRT);

        stopRT.setActionCommand("stopRT");
        stopRT.addActionListener(this);
        // Stop starts disabled because the runtime has not been started from this window yet.
        stopRT.setEnabled(false);
        runtimeJMenu.add(stopRT);
      }

      mb.add(runtimeJMenu);
      // menu finestre solo se non globale
      if (!outer.isGlobal) {
        // This applies only to runtime-only mode that is not global, since this whole block is
        // skipped for global.
        if (outer.justRT) {
          winJMenu = new JMenu(outer.langStrings[97]);
        }

        // Runs at least up to index 512, and further when myIndex is higher. Indexes past the end
        // of pianos throw, and the empty catch skips them, as it does null slots, so only existing
        // layers get a menu entry.
        for (int i = 0; (i < 513) || (i <= myIndex); i++) {
          try {
            if (outer.pianos.elementAt(i) != null) {
              winMain = new JMenuItem( outer.pianos.
                                        elementAt( (i)).pianoName);
              // The command carries the layer's position in pianos, so layer 3 sends "JW3". The
              // handler can only find the layer by that number.
              winMain.setActionCommand("JW" + String.valueOf(i));
              winMain.addActionListener(this);

              winJMenu.add(winMain);
            }
          }
          catch (Exception ex) {}
        }

        mb.add(winJMenu);
      }
      setJMenuBar(mb);
      // The three confirmation dialogs are built in every mode, including runtime-only.
      confirmJDialog = new JDialog(this, outer.langStrings[98],true);
      confirmJDialog.setBounds(outer.screenX / 2 - 80,
                               outer.screenY / 2 - 60, 160, 120);
      confirmJDialog.getContentPane().setBackground(blu_chiaro);
      confirmJDialog.getContentPane().setForeground(Color.black);
      // The two-row grid holds the message label above the button panel. The other confirmation
      // dialogs follow the same pattern.
      confirmJDialog.getContentPane().setLayout(gr_lo_2_1);
      confirmJDialog.getContentPane().add(new JLabel(outer.langStrings[99],
          JLabel.CENTER));
      JPanel confirmJDialog_pa = new JPanel();
      JButton confirmJDialog_ba = new JButton(outer.langStrings[29]);
      confirmJDialog_ba.setActionCommand("CONF-YES");
      confirmJDialog_ba.addActionListener(this);
      confirmJDialog_pa.add(confirmJDialog_ba);
      confirmJDialog_ba = new JButton(outer.langStrings[30]);
      confirmJDialog_ba.setActionCommand("CONF-NO");
      confirmJDialog_ba.addActionListener(this);
      confirmJDialog_pa.add(confirmJDialog_ba);
      confirmJDialog_pa.setBackground(blu_chiaro);
      confirmJDialog_pa.setForeground(Color.black);
      confirmJDialog.getContentPane().add(confirmJDialog_pa);

      // Save Confirm Dialog

      confirmJDialogSave = new JDialog(this, outer.langStrings[100],true);
      confirmJDialogSave.setBounds(outer.screenX / 2 - 190,
                                   outer.screenY / 2 - 60, 380, 120);

      confirmJDialogSave.getContentPane().setLayout(gr_lo_2_1);
      confirmJDialogSave.getContentPane().setBackground(outer.
          blu_chiaro);
      confirmJDialogSave.getContentPane().setForeground(Color.black);
      confirmJDialogSave.getContentPane().add(new JLabel(outer.langStrings[

          101], JLabel.CENTER));
      JPanel confirmJDialogSavePa = new JPanel();
      JButton confirmJDialogSaveBa = new JButton(outer.langStrings[29]);

      confirmJDialogSaveBa.setActionCommand("saveall");
      confirmJDialogSaveBa.addActionListener(this);

      confirmJDialogSavePa.add(confirmJDialogSaveBa);
      confirmJDialogSaveBa = new JButton(outer.langStrings[30]);

      confirmJDialogSaveBa.setActionCommand("SAVE-NO");
      confirmJDialogSaveBa.addActionListener(this);

      confirmJDialogSavePa.add(confirmJDialogSaveBa);
      confirmJDialogSavePa.setBackground(blu_chiaro);
      confirmJDialogSavePa.setForeground(Color.black);
      confirmJDialogSave.getContentPane().add(confirmJDialogSavePa);

      // Delete Confirm Dialog

      confirmJDialog1 = new JDialog(this, outer.langStrings[98],true);
      confirmJDialog1.setBounds(outer.screenX / 2 - 140,
                                outer.screenY / 2 - 60, 280, 120);
      confirmJDialog1.setResizable(false);
      confirmJDialog1.getContentPane().setLayout(gr_lo_2_1);
      confirmJDialog1.getContentPane().setBackground(blu_chiaro);
      confirmJDialog1.getContentPane().setForeground(Color.black);
      confirmJDialog1.getContentPane().add(new JLabel(outer.langStrings[102],
          JLabel.CENTER));
      JPanel confirmJDialog1_pa = new JPanel();
      JButton confirmJDialog1_ba = new JButton(outer.langStrings[29]);
      confirmJDialog1_ba.setActionCommand("ldeleteok");
      confirmJDialog1_ba.addActionListener(this);
      confirmJDialog1_pa.add(confirmJDialog1_ba);
      confirmJDialog1_ba = new JButton(outer.langStrings[30]);
      confirmJDialog1_ba.setActionCommand("ldeletecanc");
      confirmJDialog1_ba.addActionListener(this);
      confirmJDialog1_pa.add(confirmJDialog1_ba);
      confirmJDialog1_pa.setBackground(blu_chiaro);
      confirmJDialog1_pa.setForeground(Color.black);
      confirmJDialog1.getContentPane().add(confirmJDialog1_pa);

      // Preparo la finestra globale al settaggio del device

      if (!outer.justRT) { // Solo in fase design
        JPanel rfg = new JPanel();
        globalDeviceType = new JComboBox();
        globalDeviceType.addItem("---");
        globalDeviceType.addItem(outer.langStrings[103]);

        // Aggiungo le tipologie di device non ancora presenti
        for (int i = 0; i < outer.devDatanr; i++) {
          boolean same_dev_found = false;

          for (int j = 0; j < globalDeviceType.getItemCount(); j++) {
            if (globalDeviceType.getItemAt(j).equals(outer.devData[i].typology)) {
              same_dev_found = true;
            }
          }
          // A null typology is never added. The equals test above never matches it either, because
          // equals(null) is false.
          if (same_dev_found == false && outer.devData[i].typology != null) {
            globalDeviceType.addItem(outer.devData[i].typology);
          }
        }

        rfg.add(globalDeviceType);
        // The listener is attached after the items are added. Adding the first item to an empty
        // JComboBox selects it and fires an item event, which would otherwise reach
        // itemStateChanged during init.
        globalDeviceType.addItemListener(this);

        // Bottone di chiusura
        JButton ok = new JButton(outer.langStrings[27]);

        ok.addActionListener(this);
        ok.setActionCommand("global_close");
        rfg.add(ok);

        // The combo and the close button sit side by side in one row.
        rfg.setLayout(gr_lo_1_2);
        globalWindow.setSize(300, 60);
        globalWindow.getContentPane().add(rfg);
        globalWindow.getContentPane().setLayout(gr_lo_1_1);

      }

      addWindowListener(this);
      // Closing the window does nothing by itself. Any close has to be handled through this
      // WindowListener.
      setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

      // vincoli per il posizionamento dell'area di disegno
      GridBagConstraints vincoli = new GridBagConstraints();
      // The draw area is the only component given constraints, and it stretches to fill the
      // window.
      getContentPane().setLayout(new GridBagLayout()); //layout manager per schema
      vincoli.gridx = 0; // colonna
      vincoli.gridy = 0; // riga
      vincoli.gridwidth = 1; // celle occupate in larghezza
      vincoli.gridheight = 1; // celle occupate in altezza
      vincoli.fill = GridBagConstraints.BOTH; // riempimento
      vincoli.anchor = GridBagConstraints.CENTER; // indica come posizionato il Component
      vincoli.weightx = 1.0; // proporzione X
      vincoli.weighty = 1.0; // proporzione Y
      getContentPane().add(myDrawArea, vincoli);

      // With visible false the window is fully built but stays hidden until shown later.
      if (visible) {
        setVisible(true);
      }
      myDrawArea.repaint();
      repaint();

    }

		/**
		 * Any event not matched by the branches below, including a DESELECTED event from
		 * globalDeviceType, ends in the last branch, which recomputes cmdName.
		 */
		public void itemStateChanged(ItemEvent event) {
			if (event.getSource()==grid) {
				// The grid window is shown only when the grid is being switched on; switching it
				// off just flips the flag.
				if (hasGrid==false) 
					gridWindow.setVisible(true);
				hasGrid = !hasGrid;
				repaint();
			} else if ((event.getItemSelectable()==globalDeviceType)&&
				(event.getStateChange()==java.awt.event.ItemEvent.SELECTED)) {
				int i, j, r, q;
				boolean flag;
				GridBagConstraints gridBagConstraints = new GridBagConstraints();

				if (owner.globalChooser!=null) owner.globalChooser.setVisible(false);
				// "---" leaves no chooser open, because the old one was hidden above.
				if (!globalDeviceType.getSelectedItem().equals("---")) {
					owner.globalNumber = 0; 
					// Clears the 250 checkbox slots; a type with more than 250 matching devices
					// would overrun them.
					for (i=0; i<MAX_DISPOSITIVOS; i++)
						owner.globalChecked[i] = null;
					if (owner.globalChooser!=null) owner.globalChooser.setVisible(false);

					owner.globalChooser = new JDialog(this, owner.langStrings[104], false);
					owner.globalChooser.getContentPane().setLayout(new GridBagLayout());
					ScrollPane sp = new ScrollPane();
					Panel p = new Panel();
					// globalIndexes maps each checkbox position back to its index in devData.
					p.setLayout(owner.gr_lo_0_1);

					owner.globalChooser.getContentPane().setBackground(owner.blu_chiaro);
					owner.globalChooser.getContentPane().setForeground(Color.black);
					for (i=0; i<owner.devDatanr; i++) {
						// Choosing langStrings[103] matches every device, whatever its typology.
						if (((owner.devData[i].typology!=null)&&
							(owner.devData[i].typology.equals(globalDeviceType.getSelectedItem())))||
							globalDeviceType.getSelectedItem().equals(owner.langStrings[103])) {
							// Lists every device of the type, with none preselected.
							if (owner.showingAllDevList) {
								owner.globalChecked[owner.globalNumber] = new JCheckBox(owner.devData[i].nomeDisp_orig);
								owner.globalChecked[owner.globalNumber].setBackground(owner.blu_chiaro);
								owner.globalChecked[owner.globalNumber].setForeground(Color.black);
								p.add(owner.globalChecked[owner.globalNumber]);
								owner.globalIndexes[owner.globalNumber] = i;
								owner.globalNumber++;
							} else {
	// list only devices that support the command (or all commands of the list)
	flag = true;
	// ditype 0 tests the command at drawing_cmd_which; other values test dicmds[ditype-1].
	if (owner.ditype==0) {
		// A cCmd other than -1 means one command, which the device must have. Otherwise the device
		// must have every entry of commandList, so an empty list accepts all devices.
		if (((DispCmd)dispcmd.elementAt(owner.drawing_cmd_which)).cCmd!=-1) {
			flag = false;
			for (j=0; j<owner.devData[i].cmds_nr; j++)
				if (((DispCmd)dispcmd.elementAt(owner.drawing_cmd_which)).cCmd==owner.devData[i].commands[j]) flag = true;
		} else for (j=0; j<((DispCmd)dispcmd.elementAt(owner.drawing_cmd_which)).commandNR; j++) {
			q = 0;
			for (r=0; r<owner.devData[i].cmds_nr; r++)
				if (((DispCmd)dispcmd.elementAt(owner.drawing_cmd_which)).commandList[j]==owner.devData[i].commands[r]) q = 1;
			flag = flag&(q!=0);
		}
		if (flag) {
			owner.globalChecked[owner.globalNumber] = new JCheckBox(owner.devData[i].nomeDisp_orig);
			owner.globalChecked[owner.globalNumber].setForeground(Color.black);
			owner.globalChecked[owner.globalNumber].setBackground(owner.blu_chiaro);

			// The box starts checked if the device index is already in globalUids.
			for (j=0; j<((DispCmd)dispcmd.elementAt(owner.drawing_cmd_which)).globalNR; j++) {
				if (((DispCmd)dispcmd.elementAt(owner.drawing_cmd_which)).globalUids[j]==i) {
					owner.globalChecked[owner.globalNumber].setSelected(true);
				}
			}
			p.add(owner.globalChecked[owner.globalNumber]);
			owner.globalIndexes[owner.globalNumber] = i;
			owner.globalNumber++;
		}
	} else {
		if (owner.dicmds[owner.ditype-1].cCmd!=-1) {
			flag = false;
			for (j=0; j<owner.devData[i].cmds_nr; j++)
				if (owner.dicmds[owner.ditype-1].cCmd==owner.devData[i].commands[j]) flag = true;
		} else for (j=0; j<owner.dicmds[owner.ditype-1].commandNR; j++) {
			q = 0;
			for (r=0; r<owner.devData[i].cmds_nr; r++)
				if (owner.dicmds[owner.ditype-1].commandList[j]==owner.devData[i].commands[r]) q = 1;
			flag = flag&(q!=0);
		}

		if (flag) {
			owner.globalChecked[owner.globalNumber] = new JCheckBox(owner.devData[i].nomeDisp_orig);
			owner.globalChecked[owner.globalNumber].setForeground(Color.black);
			owner.globalChecked[owner.globalNumber].setBackground(owner.blu_chiaro);
			for (j=0; j<owner.dicmds[owner.ditype-1].globalNR; j++) {
				if (owner.dicmds[owner.ditype-1].globalUids[j]==i) {
					owner.globalChecked[owner.globalNumber].setSelected(true);
				}
			}
			p.add(owner.globalChecked[owner.globalNumber]);
			owner.globalIndexes[owner.globalNumber] = i;
			owner.globalNumber++;
		}
	}
							}
						}
					}
					sp.add(p);

					// The list is in row 0 and fills all spare space. The buttons go in row 1 with
					// weighty 0, so only the list grows when the dialog is resized.
					gridBagConstraints.gridx = 0;
					gridBagConstraints.gridy = 0;
					gridBagConstraints.gridwidth = 1;
					gridBagConstraints.gridheight = 1;
					gridBagConstraints.fill = GridBagConstraints.BOTH;
 					gridBagConstraints.anchor = GridBagConstraints.CENTER;
					gridBagConstraints.weightx = 1;
					gridBagConstraints.weighty = 1;
					owner.globalChooser.getContentPane().add(sp, gridBagConstraints);
				
					p = new Panel();
					p.setLayout(new GridLayout(2, 2, 2, 2));

					JButton bCA = new JButton(owner.langStrings[105]);
					bCA.setForeground(Color.black);
					// These action commands are handled by this Piano, because it is the
					// registered listener.
					bCA.addActionListener(this);
					bCA.setActionCommand("gl_sall");
					p.add(bCA);

					JButton bUA = new JButton(owner.langStrings[106]);
					bUA.setForeground(Color.black);
					bUA.addActionListener(this);
					bUA.setActionCommand("gl_dall");
					p.add(bUA);

					JButton gl_ok = new JButton(owner.langStrings[107]);
					gl_ok.addActionListener(this);
					gl_ok.setActionCommand("global_place");
					gl_ok.setForeground(Color.black);
					p.add(gl_ok);

					JButton bclose = new JButton(owner.langStrings[108]);
					bclose.addActionListener(this);
					bclose.setActionCommand("choo_close");
					bclose.setForeground(Color.black);
					p.add(bclose);

					gridBagConstraints.gridy = 1;
					gridBagConstraints.fill = GridBagConstraints.NONE;
					gridBagConstraints.weighty = 0;
					
					owner.globalChooser.getContentPane().add(p, gridBagConstraints);

					owner.globalChooser.setBounds(0, 60, 280, 400);
					owner.globalChooser.setVisible(true);
				}
			} else if (event.getSource()==owner.cmdDimension) {
				// Both size combos map entries 0 to 4 onto cmdFsize indexes 0, 2, 5, 9 and 16.
				switch ((owner.cmdDimension).getSelectedIndex()) {
					case 0: owner.cmdFsize.setSelectedIndex(0); break;
					case 1: owner.cmdFsize.setSelectedIndex(2); break;
					case 2: owner.cmdFsize.setSelectedIndex(5); break;
					case 3: owner.cmdFsize.setSelectedIndex(9); break;
					case 4: owner.cmdFsize.setSelectedIndex(16); break;
				}
			} else if (event.getSource()==owner.cmdDimension2) {
				switch ((owner.cmdDimension2).getSelectedIndex()) {
					case 0: owner.cmdFsize.setSelectedIndex(0); break;
					case 1: owner.cmdFsize.setSelectedIndex(2); break;
					case 2: owner.cmdFsize.setSelectedIndex(5); break;
					case 3: owner.cmdFsize.setSelectedIndex(9); break;
					case 4: owner.cmdFsize.setSelectedIndex(16); break;
				}
			} else {
				// s counts the selected commands, t keeps the last selected one
				int s = 0, t = 0;
				for (int i=0; i<total_cmd; i++) {
					if ((owner.cmdCB[i]).isSelected()) {
						s++;
						t = i;
					}
				}
				// With no command checked the name is empty, with one it is that command's label,
				// and with several it is langStrings[109].
				if (s==0) owner.cmdName.setText("");
				else if (s==1) owner.cmdName.setText((owner.cmdCB[t]).getText());
				else owner.cmdName.setText(owner.langStrings[109]);
			}
		}

		public void addWinJMenu(String what, int where) {
			int h = where;
			winMain = new JMenuItem(what);
			winMain.setActionCommand("JW"+where);
			winMain.addActionListener(this);
			winJMenu.insert(winMain, where);
		}
		/**
		 * Also clears this window's sensible areas. Their slots become null, so the indexes in
		 * senses do not shift.
		 */
		public void removeWinJMenu(int which) {
			int backup = which;
			for (int i=0; i<senses_nr; i++) {
				if (((SensibleArea)senses.elementAt(i)!=null)&&
				(((SensibleArea)senses.elementAt(i)).pIdx==which)) {
					senses.setElementAt(null, i);
				}
			}
			
			// closed windows before this one have no menu entry
			for (int i=0; i<backup; i++) {
				if (owner.pianos.elementAt(i)==null) which--;
			}

			winJMenu.remove(which);
		}
		public void changeWinJMenu(String w, int which) {
			int i, j=which;
			int backup = which;
			for (i=0; i<backup; i++) {
				if (owner.pianos.elementAt(i)==null) which--;
			}

			winJMenu.remove(which);
			winMain = new JMenuItem(w);
			// The action command keeps the pianos index, while the insert position uses the menu
			// index.
			winMain.setActionCommand("JW"+j);
			winMain.addActionListener(this);
			winJMenu.insert(winMain, which);
		}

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
		itemStateChanged(new ItemEvent(globalDeviceType,ItemEvent.ITEM_STATE_CHANGED,globalDeviceType,ItemEvent.SELECTED));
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
		    short globalUids[]=new short[MAX_DISPOSITIVOS];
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

			dicmds[ditype-1]=new DispCmd(xd_end,yd_end,xd-xd_end,yd-yd_end,currDev,cCmd,decodeColorExt(cmdBgColor.getSelectedIndex()),cmdPutnameCB.isSelected(),decodeColorExt(cmdTextColor.getSelectedIndex()),globalNR,globalUids,cmdName.getText(),cmdFsize.getSelectedIndex()*2+8,(cmdCodeVal.getText()),cmdCode.isSelected(),commandNR,commandList,0);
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
		for (int a=0;a<MAX_PIANOS;a++) {
		    try {
			if (pianos.elementAt(a)!=null)
			    pianos.elementAt(a).removeWinJMenu(myIndex);
		    } catch (Exception n) { };
		}

		pianos.elementAt(myIndex).setVisible(false);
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
	    for (int a=0;a<MAX_PIANOS;a++) {
		try {
		    if (pianos.elementAt(a)!=null)
			pianos.elementAt(a).setRT(true);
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
	    for (int a=0;a<MAX_PIANOS;a++) {
		try {
		    if (pianos.elementAt(a)!=null)
			pianos.elementAt(a).setRT(false);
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
	    for (int a=0;a<=MAX_PIANOS;a++) {
		try {
		    if (pianos.elementAt(a)!=null) {
			pianos.elementAt(a).setVisible(false);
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
	    butt.addActionListener(Myself);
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
		    for (int a=0;a<MAX_PIANOS;a++) {
			try {
			    if (pianos.elementAt(a)!=null)
				if ((pianos.elementAt(a).pianoName.equals(pianiGroup.getSelection().getActionCommand()))) {
				    ((SensibleArea)pianos.elementAt(sens_piano).senses.elementAt(modify_sens_which)).pIdx=a;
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
		    pianos.elementAt(myIndex).setVisible(false);
		    pianos.elementAt(myIndex).gg=null;
		    pianos.elementAt(myIndex).buffer=null;
		} catch (Exception n) { };
	    }
	    // The number after "JW" is the layer's slot in pianos.
	    int id=Integer.parseInt(e.getActionCommand().substring(2));
	    pianos.elementAt(id).setVisible(true);
	    pianos.elementAt(id).toFront();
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
			for (int b=0;b<MAX_PIANOS;b++)
			    try {
				if (pianos.elementAt(b)!=null)
				    pianos.elementAt(b).flist.remove(file);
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
	    deleting_image=0;
	    flist.setMultipleMode(false);
	}
	if (e.getActionCommand()=="ok_limg") {
	    choosenImg=1;
	    imgloader.setVisible(false);
	    if (inserting_small_image) {
		int b=0;
		int a=0;
		for (a=0;a<dispimage_nr && b==0;a++)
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
			    ((DispImage)dispimage.elementAt(drawing_image_which)).myImage=theNewImage;
			    ((DispImage)dispimage.elementAt(drawing_image_which)).imageName=flist.getSelectedItem();
			    ((DispImage)dispimage.elementAt(drawing_image_which)).tracker=new MediaTracker(myself);
			    ((DispImage)dispimage.elementAt(drawing_image_which)).tracker.addImage(theNewImage,0);
			    ((DispImage)dispimage.elementAt(drawing_image_which)).tracker.waitForAll();
			} catch(Exception e) { System.err.println("Piano.length: "+dispimage.elementAt(a)); };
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
				    // The chosen image is read from the controller and saved where the user says.
				    dnload_image=0;
				    String name=flist.getSelectedItem();
				    try {
					dnlJDialog.setSelectedFile(new File(name));
					if (dnlJDialog.showSaveDialog(myself)==JFileChooser.APPROVE_OPTION) {
					    java.io.InputStream in=new URL(getCodeBase(),"/Datashow/Layout/images/"+name).openStream();
					    java.nio.file.Files.copy(in,dnlJDialog.getSelectedFile().toPath(),java.nio.file.StandardCopyOption.REPLACE_EXISTING);
					    in.close();
					}
				    } catch (Exception E) {
					System.err.println("Error downloading: "+E);
				    }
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
	    newLayerAsked=true;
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

		// Built before the sending thread starts, which adds the refused commands to it.
		errorCommands=new JDialog(mF,langStrings[139]);
		errorCommands.addWindowListener(this);
		errorCommands.setResizable(false);
		errorCommands.getContentPane().setBackground(blu_scuro);
		errorCommands.getContentPane().setLayout(new GridBagLayout());
		cmdWindowSend.setVisible(true);

		
		// sendingBool stays 1, and the send window blinks, until the answer is in: TcpCmd clears
		// it for model 3000, the second thread after the post for model 500.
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
			    TcpCmdNew(pass_url);
			    sendingBool=0;
			}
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
	    for (int a=0;a<MAX_PIANOS;a++) {
		try {
		    if (pianos.elementAt(a) != null) {
			pianos.elementAt(a).setVisible(false);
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
		pianos.elementAt(pianos_number).init(langStrings[149],Color.white,0,0,screenX,screenY,null,null,true,pianos_number);
	    else
		pianos.elementAt(pianos_number).init(langStrings[150],Color.white,0,0,screenX,screenY,null,null,true,pianos_number);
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
	    for (int a=0;a<MAX_PIANOS;a++) {
		try {
		    if (pianos.elementAt(a)!=null && a!=myIndex)
			pianos.elementAt(a).setTitle(pianos.elementAt(a).pianoName);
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
	    New_colore2.removeAllItems();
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
			    for (int a=0;a<devData[b].cmds_nr;a++) {
				boolean temp=false;
				for (int c=0;c<total_cmd;c++) {
				    if (cboxes_id[c]==allCommands[devData[b].commands[a]].id) {
					temp=true;
				    }
				}
				if (temp==false) {
				    boolean temp2=true;
				    for (int c=0;c<((DispCmd)dispcmd.elementAt(drawing_cmd_which)).globalNR;c++) {
					boolean temp3=false;
					for (int d=0;d<devData[((DispCmd)dispcmd.elementAt(drawing_cmd_which)).globalUids[c]].cmds_nr;d++) {
					    if (allCommands[devData[((DispCmd)dispcmd.elementAt(drawing_cmd_which)).globalUids[c]].commands[d]].id==allCommands[devData[b].commands[a]].id)
						temp3=true;
					}
					if (temp3==false) 
					    temp2=false;
				    }
				    if (temp2==true) {
					temp=false;
					if (((DispCmd)dispcmd.elementAt(drawing_cmd_which)).cCmd!=-1) {
					    if (((DispCmd)dispcmd.elementAt(drawing_cmd_which)).cCmd==allCommands[devData[b].commands[a]].id)
						temp=true;
					} else {
					    for (int c=0;c<((DispCmd)dispcmd.elementAt(drawing_cmd_which)).commandNR;c++)
						if (((DispCmd)dispcmd.elementAt(drawing_cmd_which)).commandList[c]==allCommands[devData[b].commands[a]].id)
						    temp=true;
					}
					cmdCB[total_cmd]=new JCheckBox(allCommands[devData[b].commands[a]].desc,temp);
					cmdCB[total_cmd].addItemListener(this);
					cboxes_id[total_cmd]=devData[b].commands[a];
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
	    pianos_ncb[myIndex].setActionCommand(pianoName);
	    for (int a=0;a<MAX_PIANOS;a++) {
		try {
		    if (pianos.elementAt(a)!=null)
			pianos.elementAt(a).changeWinJMenu(pianoName,myIndex);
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
		String tempLabel[]=new String[MAX_ANALS];
		int tempLabelPos[]=new int[MAX_ANALS];
		String tempInput[]=new String[MAX_DIGIS];
		boolean tempInputsBlink[]=new boolean[MAX_DIGIS];
		int tempInputPos[]=new int[MAX_DIGIS];
		int tempIconPos[]=new int[MAX_DIGIS];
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
/**
 * Rectangle in panel coordinates; the hover test in mouseMoved excludes its edges. inAlarm starts
 * false.
 */
/*                ////////////// class SensibleArea ///////////////// */
  /**
   * pIdx is the pianos index of the layer a click on this area switches to. inAlarm starts false.
   */
	/**
	 * A rectangle of window pIdx.
	 */

    protected class SensibleArea
    {
/**
 * SensibleArea - costruttore.
 *
 */
  // fine del costruttore
	public SensibleArea(
		int arg_xd,
		int arg_yd,
		int arg_wd,
		int arg_hd,
		int arg_pIdx,
		Color arg_c)
  {
		inAlarm=false;
		xd=arg_xd;
		yd=arg_yd;
		wd=arg_wd;
		hd=arg_hd;
		pIdx=arg_pIdx;
		color=arg_c;
  }
	/**
	 * Set by readCommands in run mode. The alarm highlight is drawn only when the applet is in run mode.
	 */
	public boolean inAlarm = false;
	public int xd, yd, wd, hd;
	public int pIdx;
  // colore di riempimento normale
	public Color color;
    }
/*                ////////////// class SimpleRect /////////////// */
// parametri per la gestione dei rettangoli di layout

    protected class SimpleRect
    {
/**
 * SimpleRect - costruttore.
 *
 */
  // fine del costruttore

  public SimpleRect(int xd,int yd,int wd,int hd,Color bgColor,boolean hasShadow) {
    this.xd=xd;
    this.yd=yd;
    this.wd=wd;
    this.hd=hd;
    this.bgColor=bgColor;
    this.hasShadow=hasShadow;
  };
	public int xd, yd, wd, hd;
	public Color bgColor;
	public boolean hasShadow;
    }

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
public boolean inputs_blink[] = new boolean[MAX_DIGIS];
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
this.wd = wd;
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
 * Holds a device's original texts and counts, and the dialog widgets built from them for editing.
 */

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
public String um[] = new String[MAX_ANALS];
public String values[] = new String[MAX_ANALS];
public String labels_orig[] = new String[MAX_ANALS];
public String inputs_orig[] = new String[MAX_DIGIS];
public int inputsBit[] = new int[MAX_DIGIS];
public boolean inputsVal[] = new boolean[MAX_DIGIS];
public int digioBit[] = new int[MAX_DIGIS];
public boolean digiVal[] = new boolean[MAX_DIGIS];
public Image digioImg[] = new Image[256];
public String digioCB_name[] = new String[MAX_DIGIS];
public JTextField labels[];
public JTextField inputs[];
public JCheckBox inputsCB[];
public JCheckBox inputsBlink[];
public JCheckBox valCB[];
  // checkbox ingresso digitale
public JCheckBox digioCB[];
public JCheckBox digioReset[];		// stato originale per ciascun bit
public JCheckBox digioCBTypeMot[];		// tipo di ciascun bit
public ButtonGroup digioCBType[];
public byte commands[] = new byte[MAX_CMDS_PER_DISP];
public byte cmds_nr = 0;
public byte digiNR = 0;
public byte analNR = 0;
public byte inputNR = 0;
public String sp_labels[] = new String[MAX_ANALS];
public int sp_indexes[] = new int[MAX_ANALS];
public String sp_rx[] = new String[MAX_ANALS];
public String sp_dv[] = new String[MAX_ANALS];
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
int analogiche_index_500[] = new int[MAX_ANALS];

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

  public void createJDialog () {
	Color cur_blu=col2;
	// Builds the dialog only once. Later calls return at once, so changes to the counts or the
	// *_orig strings made after the first call never reach the widgets.
	if (valJDialog != null) return;
	// The counts bound the fixed arrays. analNR must stay at most 32 (labels, valCB), and inputNR
	// and digiNR at most 128. Since they are bytes, 127 is the most they can hold. A negative
	// count builds no rows.
	labels = new JTextField[MAX_ANALS];
	inputs = new JTextField[MAX_DIGIS];
	inputsCB = new JCheckBox[MAX_DIGIS];
	inputsBlink = new JCheckBox[MAX_DIGIS];
	valCB = new JCheckBox[MAX_ANALS];
	digioCB = new JCheckBox[MAX_DIGIS]; // checkbox ingresso digitale
	digioReset = new JCheckBox[MAX_DIGIS];
	digioCBType = new ButtonGroup[MAX_DIGIS];
	digioCBTypeMot = new JCheckBox[MAX_DIGIS];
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

		public DispData(short uid, String nome, String machines, String imgs,String CB_names, String outs_orig, String outsb, String typo_str, String commands_crude,short realuid, String has_on, String analog_index, String ulocz, String sp_pars, String modello) {
			// Any non-null value, whatever its text, turns has_on off.
			if (has_on != null)
				this.has_on = false;
			int i;
			typology = typo_str;
			this.realuid = realuid;
			this.uid = uid;
			nomeDisp_orig = "";
			if (modello != null)
				model = modello;
			else
				model = "";
			// Zero-pads uid to three digits, e.g. uid 7 gives "007 name". Values of 100 and above
			// get no padding.
			if (uid<100)
				nomeDisp_orig += "0";
			if (uid<10)
				nomeDisp_orig += "0";
			
			nomeDisp_orig+=""+uid+" "+nome;
			if (machines != null) {
				StringTokenizer machine = new StringTokenizer(machines,"|");
				// Tokens come as label|unit pairs, so an odd count throws. At most 32 pairs fit.
				while (machine.hasMoreTokens()) {
					labels_orig [analNR] = machine.nextToken();
					um [analNR] = machine.nextToken();
					this.values [analNR] = "0.00000 "+um[analNR];
					analNR++;
				}
				// analog_index is read only for model 500, and only when machines is non-null.
				if (xweb_model == 500) {
					i = 0;
					machine = new StringTokenizer(analog_index, "|");
					while (machine.hasMoreTokens()) {
						analogiche_index_500 [i] = Integer.parseInt(machine.nextToken());
						i++;
					}
				}
			}
			if (outs_orig!=null && outsb!=null) {
				StringTokenizer outs = new StringTokenizer(outs_orig,"|");
				StringTokenizer bits = new StringTokenizer(outsb,"|");
				while (outs.hasMoreTokens()) {
					inputs_orig[inputNR]=outs.nextToken();
					// outsb needs at least as many tokens as outs_orig.
					inputsBit[inputNR] = Integer.parseInt((bits.nextToken()));
					inputNR++;
				}
			}
			if (CB_names!=null && imgs!=null) {
				StringTokenizer cbNameTokens = new StringTokenizer(CB_names,"|");
				StringTokenizer imgz = new StringTokenizer(imgs,"|");
				// Each checkbox takes two image tokens stored side by side, so entry 2 fills slots
				// 4 and 5. CB_names is read as name|bit pairs.
				while (imgz.hasMoreTokens() && cbNameTokens.hasMoreTokens()) {
					try {
						digioImg[digiNR*2]= getImage(new URL (getCodeBase(),imgz.nextToken()));
						digioImg[digiNR*2+1]= getImage(new URL(getCodeBase(),imgz.nextToken()));
						// In global mode images are not registered, so waiting on tracker ID 0
						// does not cover them.
						if (!isGlobal) {
							tracker.addImage(digioImg[digiNR*2], 0);
							tracker.addImage(digioImg[digiNR*2+1], 0);
						}
					} catch (Exception e) {
						System.err.println("jaaart"+e);
					}
					digioCB_name[digiNR] = cbNameTokens.nextToken();
					digioBit[digiNR] = Integer.parseInt(cbNameTokens.nextToken());
					digiNR++;
				}
			}
			cmds_nr=0;
			if (commands_crude!=null) {
				StringTokenizer discomands = new StringTokenizer (commands_crude,"|");
				while (discomands.hasMoreTokens()) {
					// Each token must fit a byte (-128..127), and at most 25 fit.
					commands[cmds_nr]= Byte.parseByte(discomands.nextToken());
					cmds_nr++;
				}
			}
			sp_nr=0;
			if (sp_pars != null) {
				StringTokenizer tmp_sp = new StringTokenizer (sp_pars,"|");
				
				while (tmp_sp.hasMoreTokens()) {
					sp_labels[sp_nr]= tmp_sp.nextToken();
					try {
						sp_indexes[sp_nr] = Integer.parseInt(tmp_sp.nextToken());
					} catch (Exception e) {
						System.err.println("BIG WARNING: NO SP IDX FOR DEVICE "+uid+"/"+realuid);
					}	
					// For 3000 each setpoint is label|idx|rx|dv; otherwise it is label|idx.
					if (xweb_model == 3000) {
						try {
							sp_rx[sp_nr] = tmp_sp.nextToken();
							sp_dv [sp_nr] = tmp_sp.nextToken();
						} catch (Exception e) {
							System.err.println("WARNING: NO RX/DV FOR DEVICE "+uid+"/"+realuid);
						}
					}
					sp_nr++; 
				} 
			}
			
			StringTokenizer cS=null;
			StringTokenizer vS=null;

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
public short globalUids[] = new short[MAX_DISPOSITIVOS];
public short globalNR = 0;
public int commandList[] = new int[MAX_CMDS];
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

protected class DispImage
{
public String imageName;
public int xd;
public int yd;
public int wd;
public int hd;
public Image myImage;
public float proportion;
/** Waits for myImage while it loads. */
public MediaTracker tracker;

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
// After construction the tracker is null, so later users must create a new one.
tracker = null;
// For example, 200 by 100 gives 2.0. If both sizes are still 0, float division yields NaN rather
// than an exception.
proportion = (float)this.wd / (float)this.hd;
}		// fine del costruttore

}		// fine di DispImage
	
	protected class DescText {
		public int xd,yd;
		public String text;
		public int size = 10;
		public int len;
		public Font myFont;
		public Color color ;
		public byte idx_attr,idx_size,idx_font,idx_col;

		public DescText  (String text, int x, int y, byte attr,byte size,byte f_idx, byte col) {
			int font_atts=0;
			color = decodeColor(col);
			idx_size = size;
			idx_attr = attr;
			idx_font = f_idx;
			idx_col = col;
			xd=x;
			yd=y;
			// A null text throws here.
			if (text.equals("")) {
				text = "(empty)";
			}
			this.text = text;
			// Width is estimated at 7 px per character, so "(empty)" gives 49.
			this.len = (text.length()*7);
			this.color = color;
			// Any attr other than 0 to 2 leaves font_atts at 0, which is Font.PLAIN.
			switch (attr) {
				case 0 :font_atts = Font.PLAIN;break;
				case 1 :font_atts = Font.BOLD;  break;
				case 2 :font_atts = Font.ITALIC;break;
			}
			 
			// Size index 3 gives 16 points.
			this.size= 10+size*2;
			if (f_idx == 1 && attr == 1) {
				 myFont = getFontARB(this.size);
			}
			else
				myFont = new Font(decodeFont(f_idx),font_atts,this.size);
			
		}
	}
	
	 protected class Comando {
		 String cmd;
		 String rx,dv;
		 String desc;
		 String label;
		 short id;
		 String id_500;
		 public Comando(String crude, short id) {
			 StringTokenizer tokens;
			 // cmd is required, and the missing trailing fields are logged and left null. For 500
			 // all three fields are required, and other models leave everything unset.
			 if (xweb_model == 3000) {
				tokens = new StringTokenizer(crude,"|");
				cmd = tokens.nextToken();
				try {
					rx=tokens.nextToken();
				} catch (Exception e ) {
					System.err.println("Danger No RX in Command");
				}
				try {
					dv=tokens.nextToken();
				} catch (Exception e ) {
					System.err.println("Danger NO DV in Command");
				}
				try {
					desc=tokens.nextToken();
				} catch (Exception e ) {
					System.err.println("Danger NO Desc in Command");
				}
				try {
					label=tokens.nextToken();
				} catch (Exception e ) {
					System.err.println("Danger NO Label in Command");
				}
				this.id=id;
				tokens =null;
			 } else if (xweb_model == 500) {
				 tokens = new StringTokenizer (crude,"|");
				 cmd = tokens.nextToken();
				 desc = tokens.nextToken();
				 id_500 = tokens.nextToken();
				 this.id=id;
			 }
		 }
	}
}
