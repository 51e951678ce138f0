import java.applet.Applet;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.WindowListener;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

public class LaJout
    extends Applet
    implements ActionListener, ItemListener {
  /** Dichiarazione variabili di interesse generale */
  int xweb_model = 3000;

  /**
   * init reads entries 1 to 103, so these must be filled before any Piano is initialized.
   */
  public String[] langStrings = new String[220];

  /** Numero di piani di lavoro in modalita' progettazione */
  public int pianos_number = 0;

  /** Vettore con i piani di lavoro in modalita' progettazione */
  public Vector pianos = new Vector(1, 1);

  /** Risoluzione dello schermo */
  int screenX = 800;
  int screenY = 600;

  /**
   * When true, only the runtime part of a layer window is built.
   */
  public boolean justRT = false;

  /** Se true siamo nell'applicazione globale di controllo/monitoraggio
   *  altrimenti in quella di progettazione di un layout
   */
  public boolean isGlobal = false;
  /**
   * Main frame for both runtime and layout projecting
   */
  public JFrame mF = new JFrame();

  /** Layer principale attuale */
  int mainLayer = 0;
  /** Colore generico
   */
  Color blu_chiaro = new Color(0x6593B1);

  /** Numero di device in devData */
  public int devDatanr = 0;
  /**
   * Only the first devDatanr slots hold data, and at most 250 devices fit.
   */
  public DispData[] devData = new DispData[250];
  /** Layout a griglia condivisi dalle finestre */
  GridLayout gr_lo_0_1 = new GridLayout(0, 1);
  private GridLayout gr_lo_1_1 = new GridLayout(1, 1);
  GridLayout gr_lo_2_1 = new GridLayout(2, 1);
  GridLayout gr_lo_1_2 = new GridLayout(1, 2);
  GridLayout gr_lo_10_1 = new GridLayout(10, 1);

  public ScrollPane pianiListSP;
  public JDialog pianiListWin;
  public Panel pianiList = new Panel();
  /**
   * Quando false il salvataggio rapido non e' abilitato
   */
  boolean canSaveFast = false;

  /**
   * A layer window. init must be called once, after construction, to build its menus, dialogs and
   * draw area.
   */
  protected class Piano
      extends JFrame
      implements ActionListener, WindowListener, ItemListener {
    public DrawArea myDrawArea;

    public JComboBox gridColorCh;
    private JCheckBoxMenuItem grid;
    private JDialog gridWindow;
    private JComboBox globalDeviceType;

    public int hd, wd;

    JDialog ctextWindow;

    /* Immagine di sfondo del piano e relativo nome */
    Image mybgimage;
    String mybgimageName;

    /* Per testi, rettangoli, sensaree  e globali */
    public JTextField ctextTF;
    private JComboBox ctextFont,
        ctextAttr,
        ctextDim,
        ctextCol
        ;

    public JDialog rectWindow;
    public JComboBox rectBgColor;
    public JCheckBox rectShadow;

    public JDialog sensaWindow;
    private JComboBox sensaColor;

    public JDialog globalWindow;

    private JMenuBar mb = new JMenuBar();
    private JMenu tool_menu, winJMenu,
        layer_menu,
        fileJMenu, imagesJMenu, runtimeJMenu, digital_inputs;
    private JMenuItem addSensArea;

    private JMenuItem winMain, startRT, stopRT, saveAllMi;
    private JDialog newJDialog;
    JTextField New_nome;
    JComboBox New_colore;
    private JComboBox New_colore2;
    private JButton new_yes, new_no;

    private JDialog confirmJDialog, confirmJDialog1, confirmJDialogSave;

    private JPopupMenu helperJMenu,
        helperJMenuExt,
        helperJMenuSmall;
    private JMenuItem moveMI,
        editMI,
        deleteMI,
        editListMI;
    /**
     * Used for the default name, the main-layer check and the bound of the window-menu loop.
     */
    private int myIndex;

    Color myBgcolor;
    String pianoName;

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
        setTitle(name + " " + outer.langStrings[46]);
      }
      else {
        setTitle(name);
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
              winMain = new JMenuItem( ( (Piano) outer.pianos.
                                        elementAt( (i))).pianoName);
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

  }
}
