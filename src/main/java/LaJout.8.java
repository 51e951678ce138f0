import java.applet.Applet;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class LaJout extends Applet implements ActionListener, ItemListener
 {
  public String[]    langStrings=new String[220];
  public Vector      pianos=new Vector<>(1,1);
  public ButtonGroup pianiGroup;
  public JDialog     propJDialog;
  int                mainLayer=0;
  public int         currDev=0;
  Color              blu_chiaro=new Color(6656945);
  /**
   * currDev indexes this array, so it must stay below 250.
   */
  public DispData[]  devData=new DispData[250];
  public Cursor      defaultCur=new Cursor(0);
  public boolean     just_added_drawrect=false;
  GridLayout         gr_lo_2_1=new GridLayout(2,1);
  private boolean    changing_rect=false;
  private boolean    changing_srect=false;
  private boolean    changing_cmd=false;
  private boolean    changing_moved=false;
  private boolean    changing_sense=false;
  public int         adding_sens=0;
  public int         dragging_sense_which=0;
  public int         dragging_sense=0;
  public int         dragging_rect=0;
  public int         dragging_srect=0;
  public int         sens_x,sens_y,sens_x_end,sens_y_end;
  public int         modify_device=0;
  public int         drawing_rect=0;
  public int         rect_x,rect_y,rect_x_end,rect_y_end;
  public int         drawing_rect_which=0;
  public int         checking_rect_which=0;
  public int         drawing_srect=0;
  public int         srect_x,srect_y,srect_x_end,srect_y_end;
  public int         drawing_srect_which=0;
  public int         drawing_cmd=0;
  public int         cmd_x,cmd_y,cmd_x_end,cmd_y_end;
  public int         drawing_cmd_which=0;
  public int         dragging_cmd=0;
  public int         drawing_image=0;
  public JDialog     pianiListWin;
  public int         pianiDone=0;
  public JComboBox   drectColor;
  public JComboBox   drectColor1;
  public JComboBox   drectThick;

  /**
   * pIdx is the pianos index of the layer a click on this area switches to. inAlarm starts false.
   */
  protected  class SensibleArea {
    public int xd;
    public int yd;
    public int wd;
    public int hd;
    public int pIdx;
	public boolean inAlarm;
	public Color color;
    public SensibleArea(int xd,int yd,int wd,int hd,int pIdx,Color colord)
     {
      this.inAlarm=false;
      this.xd    =xd;
      this.yd    =yd;
      this.wd    =wd;
      this.hd    =hd;
      this.pIdx  =pIdx;
      this.color =colord;
     }
  }

  protected  class SimpleRect {
    public int xd;
    public int yd;
    public int wd;
    public int hd;
    public Color bgColor;
    public boolean hasShadow;
    public SimpleRect(int xd,int yd,int wd,int hd,Color bgColor,boolean hasShadow)
     {
      this.xd       =xd;
      this.yd       =yd;
      this.wd       =wd;
      this.hd       =hd;
      this.bgColor  =bgColor;
      this.hasShadow=hasShadow;
     }
  }

  /**
   * phase starts at 0. thick is 1-based, taken from drectThick.
   */
  protected class DispRect {
   public byte phase;
   public int xd;
   public int yd;
   public int wd;
   public int hd;
   public int cDev;
   public int cBit;
   public Color fgColor;
   public Color bgColor;
   public byte thick;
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

  /**
   * Each element Vector pairs with a counter of used slots. Removed elements are left as null and
   * reused by the next addition.
   */
  protected class Piano extends JFrame implements ActionListener,WindowListener,ItemListener {
   public        Image buffer;
   public        Graphics gg;
   private       boolean firstdragging;
   public        boolean firstDTdrag;
   int           onWhat;
   boolean       doFontMetrics;
   public int    hd,wd;
   public Vector senses,disprect,simplerect,dispcmd;
   int           senses_nr ,disprect_nr ,simplerect_nr;
   public JCheckBox rectShadow;
   public JComboBox rectBgColor;
   public  Piano myself;
   private JComboBox  sensaColor;
   String        pianoName;
   private        int myIndex;

   public class DrawArea extends JPanel implements MouseListener,MouseMotionListener {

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
               ((Piano) LaJout.this.pianos.elementAt(Piano.this.myIndex)).setVisible(false);
               ((Piano) LaJout.this.pianos.elementAt(Piano.this.myIndex)).gg=null;
               ((Piano) LaJout.this.pianos.elementAt(Piano.this.myIndex)).buffer=null;
              }
             ((Piano) LaJout.this.pianos.elementAt(((SensibleArea) Piano.this.senses.elementAt(LaJout.this.dragging_sense_which)).pIdx)).setVisible(true);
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
         for (i3=0;i3<512;i3++) { try { if ((Piano) LaJout.this.pianos.elementAt(i3)!=null) { if ((((Piano) LaJout.this.pianos.elementAt(i3)).pianoName.equals(LaJout.this.pianiGroup.getSelection().getActionCommand()))) nextPiano=i3; } } catch (Exception e4) {} }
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
  }
}
