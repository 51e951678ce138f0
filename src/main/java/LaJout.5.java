import java.applet.Applet;
import java.awt.Color;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowListener;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class LaJout extends Applet implements ActionListener, ItemListener {

/**
 * Rectangle in panel coordinates; the hover test in mouseMoved excludes its edges. inAlarm starts
 * false.
 */
protected class SensibleArea
{
  public int xd,yd,wd,hd,pIdx;
  public Color color;
  public boolean inAlarm=false;

  public SensibleArea(int xd,int yd,int wd,int hd,int pIdx,Color color)
  {
    this.xd=xd;
    this.yd=yd;
    this.wd=wd;
    this.hd=hd;
    this.pIdx=pIdx;
    this.color=color;
  };

};

protected class SimpleRect {

  public int xd,yd,wd,hd;
  public Color bgColor;
  public boolean hasShadow;

  public SimpleRect(int xd,int yd,int wd,int hd,Color bgColor,boolean hasShadow) {
    this.xd=xd;
    this.yd=yd;
    this.wd=wd;
    this.hd=hd;
    this.bgColor=bgColor;
    this.hasShadow=hasShadow;
  };

};

/**
 * Rectangle tied to cDev and cBit. phase starts at 0; thick comes from the constructor.
 */
protected class DispRect {

  public int cDev,cBit;
  public int xd,yd,wd,hd;
  public byte thick,phase = 0;
  public Color fgColor, bgColor;

  /**
   * Background colour comes before foreground colour in the argument list, the reverse of the
   * field declaration.
   */
  public DispRect(int xd,int yd,int wd,int hd,int cDev,int cBit,Color bgColor,Color fgColor,byte thick) {
    this.xd=xd;
    this.yd=yd;
    this.wd=wd;
    this.hd=hd;
    this.cDev=cDev;
    this.cBit=cBit;
    this.fgColor=fgColor;
    this.bgColor=bgColor;
    this.thick=thick;
  }

}

//This class draws a window with some drawing things (but not the graphics itself)
  //for the Panel of the LaJout applet
protected class Piano extends JFrame
                       implements ActionListener,
                                  WindowListener,
                                  ItemListener
{
    public class DrawArea extends JPanel
                                    implements MouseListener,
                                               MouseMotionListener{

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
                        mouseY>(int) ((SensibleArea) senses.elementAt(i)).yd && mouseY<((SensibleArea) senses.elementAt(i)).yd+((SensibleArea) senses.elementAt(i)).hd)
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
                if (mouseX>(int) ((DispCmd) dispcmd.elementAt(i)).xd && mouseX<((DispCmd) dispcmd.elementAt(i)).xd+((DispCmd) dispcmd.elementAt(i)).wd &&
                        mouseY>(int) ((DispCmd) dispcmd.elementAt(i)).yd && mouseY<((DispCmd) dispcmd.elementAt(i)).yd+((DispCmd) dispcmd.elementAt(i)).hd && LaJout.this.canSendCommands)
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
                        mouseY>=(int) ((DispRect) disprect.elementAt(i)).yd+((DispRect) disprect.elementAt(i)).hd-12 && mouseY<=((DispRect) disprect.elementAt(i)).yd+((DispRect) disprect.elementAt(i)).hd+3)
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
                        mouseY>=(int) ((SimpleRect) simplerect.elementAt(i)).yd+((SimpleRect) simplerect.elementAt(i)).hd-12 && mouseY<=((SimpleRect) simplerect.elementAt(i)).yd+((SimpleRect) simplerect.elementAt(i)).hd+3)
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
                        mouseY>=(int) ((DispImage) dispimage.elementAt(i)).yd+((DispImage) dispimage.elementAt(i)).hd-12 && mouseY<=((DispImage) dispimage.elementAt(i)).yd+((DispImage) dispimage.elementAt(i)).hd+3)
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
                        mouseY>=(int) ((DispCmd) dispcmd.elementAt(i)).yd+((DispCmd) dispcmd.elementAt(i)).hd-12 && mouseY<=((DispCmd) dispcmd.elementAt(i)).yd+((DispCmd) dispcmd.elementAt(i)).hd+3)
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

    }
}
}
