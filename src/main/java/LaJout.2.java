import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class LaJout extends Applet implements ActionListener, ItemListener {


   int xweb_model  = 3000;
   public int    maxFileSize = 10000000;
   // runtime init.
   public String langStrings[]= new String[220];
   public String myLang= "en";

   /**
    * The vector starts with capacity 1 and grows by one element at a time.
    */
   public Vector pianos= new Vector(1,1);

   // a few default values
   int  screenX= 800;
   int  screenY= 600;
   public boolean justRT= false;

   public JFrame  mF    = new JFrame();

   public int fromWhich  = 0;

   public  int     currDev   = 0;

   private Color blu_scuro= new Color(0x9db5cd);
   Color blu_chiaro= new Color(0x6593b1);

   public int            devDatanr= 0;
   /**
    * Capacity is fixed at 250 entries. Only the first devDatanr are in use.
    */
   public DispData       devData[]= new DispData  [250];
   public ButtonGroup    dicbgroup= new ButtonGroup()   ;
   public JCheckBox      dicb_disabled;
   public JCheckBox      dicb_enabled ;

   Font        appFont      = getFontARB(12);
   GridLayout  gr_lo_0_1    = new GridLayout(0,1);
   private GridLayout gr_lo_1_1= new GridLayout(1,1);
   JDialog     waitWindow   ;
   JDialog     deviceListWin;
   JComboBox   deviceList   = new JComboBox();
   JComboBox   deviceType   = new JComboBox();
   JLabel      stateJLabel  = new JLabel("                                         ", SwingConstants.CENTER  );

   LaJout Myself;
   private JDialog warnWaitAlm;
   int sendok= 0;
   public JCheckBox cmdCode ;
   public JCheckBox cmdLCD  ;

   boolean canSaveFast= false;
   public  boolean first_time_put= true;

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
            for (int p=0; p<=512; p++) try { if ((Piano)pianos.elementAt(p) != null) {
                  devData[currDev].butPlace.removeActionListener((Piano)pianos.elementAt(p));
                  devData[currDev].butReset.removeActionListener((Piano)pianos.elementAt(p));
                  devData[currDev].butFinish.removeActionListener((Piano)pianos.elementAt(p));
                } } catch (Exception e) { }
            devData[currDev].butPlace.addActionListener((Piano)pianos.elementAt(fromWhich));
            devData[currDev].butReset.addActionListener((Piano)pianos.elementAt(fromWhich));
            devData[currDev].butFinish.addActionListener((Piano)pianos.elementAt(fromWhich));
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

}
