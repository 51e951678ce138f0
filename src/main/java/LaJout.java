import java.applet.Applet;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.List;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FilenameFilter;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class LaJout extends Applet implements ActionListener, ItemListener
{
	public class myFilenameFilter implements FilenameFilter
  {
		public boolean accept(File dir,String file)
		{ 
			// Extension match ignores case, so ".JPG" and ".Gif" are accepted too. Only the name
			// is checked, not the file contents.
			return file.toLowerCase().endsWith(".jpg")||file.toLowerCase().endsWith(".jpeg")||file.toLowerCase().endsWith(".gif"); 
 	  }
	} // end   myFilenameFilter
  
  int xweb_model=3000;
  
  public int
    maxFileSize=10000000,
    sleepTimeout=350;
  public boolean canSendCommands=true; 
  public static final int MAX_LANG_STRINGS=220;
  public String[] langStrings=new String[MAX_LANG_STRINGS];
  private static final int[][] 
                               button_dims_x={
        {38,56,112,150,225},{50,75,150,200,300},{64,96,192,256,384},
        {80,120,240,320,480},{100,150,300,400,600}},
        button_dims_y={{17,24,36,56,72},{21,30,45,70,90},
        {27,38,58,90,115},{36,51,77,119,196},{42,60,90,140,180}};
  public String myLang="en";
  public byte currentres=1;

  public int pianos_number=0;
  public Vector pianos=new Vector(1,1);
  public JCheckBox[] pianos_ncb;
  public ButtonGroup pianiGroup;
  private static final int 
                           MAX_DISPOSITIVOS=250,
                           MAX_CMDS=75,
                           MAX_CMDS_PER_DISP=25,
                           MAX_DIGIS=128,
                           MAX_ANALS=32,
                           MAX_PIANOS=512;
  final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

  int 
			screenX=800,
			screenY=600; 
  
  boolean fastCommandSend=false;
  private ButtonGroup fastCBG;

  String 
  			cmd_nome;
  public JDialog delete_main;
 
// icone
 public Image 
   icona_on,icona_off,icona_nolink;
 public boolean 
 			runRT=false,
 			justRT=false,
 			isGlobal=false;

  public JDialog propJDialog;

  // DRAWING ITEMS
  public JFrame mF = new JFrame();
  JDialog filesendJDialog;
 
  int 
      mainLayer=0;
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
  private Color blu_scuro= new Color(10335693);
  Color blu_chiaro=new Color(6656945);
  private Color col2=new Color(10277863);
  public int devDatanr=0;
  public DispData 
  	devData[]=new DispData[MAX_DISPOSITIVOS];
  public Comando 
    allCommands[]=new Comando[MAX_CMDS];
  public int allCommandsNR=0;
  public Cursor defaultCur=new Cursor(Cursor.DEFAULT_CURSOR),
                handCur=new Cursor(Cursor.HAND_CURSOR),
                waitCur=new Cursor(Cursor.WAIT_CURSOR);
  MediaTracker tracker=new MediaTracker(this);
  // flags variables
  public boolean just_added_device=false,
                 just_added_drawrect=false;
  // device configuration
  public int ditype=0;
  public JDialog diconfigure;
  public ButtonGroup dicbgroup=new ButtonGroup();
  public JCheckBox dicb_disabled,dicb_enabled;
  public int dienable[]=new int[2];
  public DispCmd dicmds[]=new DispCmd[2];
  /**
   * Must stay declared before appFont, because field initializers run in source order and
   * getFontARB reads this cache.
   */
  public Font ARBfonts[]=new Font[80];
  /**
   * Size 12 goes into slot 11 of ARBfonts.
   */
  Font appFont=getFontARB(12);
  FlowLayout fl_lo=new FlowLayout();
  private FlowLayout fl_lo_left=new FlowLayout(FlowLayout.LEFT),
  						 fl_lo_left_0_0=new FlowLayout(FlowLayout.LEFT,0,0),
  						 fl_lo_right_0_0=new FlowLayout(FlowLayout.RIGHT,0,0),
  						 fl_lo_center_0_0=new FlowLayout(FlowLayout.CENTER,0,0);
  GridLayout gr_lo_0_1=new GridLayout(0,1);
  private GridLayout gr_lo_1_1=new GridLayout(1,1);
  GridLayout gr_lo_2_1=new GridLayout(2,1),
  					 gr_lo_1_2=new GridLayout(1,2);
  private GridLayout gr_lo_1_3=new GridLayout(1,3);
  GridLayout gr_lo_10_1=new GridLayout(10,1);

  String pass_url;

  public JCheckBox globalChecked[]=new JCheckBox[250];
  public int globalIndexes[]=new int[250],globalNumber,
             adding_global=0;
  public boolean showingAllDevList=true;
 
  private boolean  
  		changing_rect=false,
  		changing_srect=false,
      changing_cmd=false,
      changing_moved=false,
      changing_sense=false,
      changing_image=false;
 public int adding_text=0,deleting_text=0,
            dragging_text=0,dragging_text_which=0,
            modify_text=0,modify_text_which=0,
            adding_sens=0,deleting_sens=0,
            modify_sens_which=0,dragging_sense_which=0,
            dragging_sense=0;
 public int dragging_rect=0;
 public int dragging_srect=0;
 public int sens_x,sens_y,sens_x_end,sens_y_end;
       public int 
       			adding_device=0,
       			modify_device=0,
       			modify_device_which=0,
       			dragging_device_which=0,
       			deleting_device=0,
       			dragging=0,
       			xce,yce;
       public JDialog alarmsJDialog;

       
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
 // CMDS WINDOW
 public JCheckBox cmdCB[]=new JCheckBox[MAX_CMDS],
                  spCB[]=new JCheckBox[MAX_ANALS];
 public JTextField  spCBvals[]=new JTextField[MAX_ANALS];
 public JDialog cmdWindow;
 public JDialog cmdWindowSend;
 public JLabel cmdWindowJLabel;
      public JCheckBox cmdPutnameCB=new JCheckBox("",true);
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
      public int cboxes_id[]=new int[MAX_CMDS];

       JFileChooser dnlJDialog;
       public myFilenameFilter myFileFilter=new myFilenameFilter();
       private JDialog loaderrWindow;
       JDialog loaderrWindowfin;
       private JLabel loaderrJLabel=new JLabel("                                         ",JLabel.CENTER);
       private JButton loaderrJButton;
       JDialog waitWindow,exitJDialog,placeWindow;
       JLabel placeStatus=new JLabel("                                         ",JLabel.CENTER);
       JFrame imgwaitWindow;
       JLabel imgwaitStatus=new JLabel("                                         ",JLabel.CENTER);
       JDialog deviceListWin;
       JComboBox deviceList=new JComboBox();
       JComboBox deviceType=new JComboBox();
       JLabel stateJLabel=new JLabel("                                         ",JLabel.CENTER);
       LaJout Myself;
       private JDialog warnWaitAlm;
       JDialog doppioWin;
       JLabel doppioTitle=new JLabel("                                         ",JLabel.CENTER);
       JDialog uploadWin;
       List fromList,toList;
       String currentDir;
       int sendok=0;
       public JComboBox drectColor,drectColor1,drectThick,cmdDimension,cmdDimension2,
                        cmdFsize,cmdBgColor,cmdTextColor;
       public JCheckBox cmdCode,cmdLCD;
       public JTextField cmdCodeVal=new JTextField("000",3);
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
    if((Piano)pianos.elementAt(i)!=null)
    {
     ((Piano)pianos.elementAt(i)).setVisible(false);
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
}
