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

public class LaJout
		extends Applet
		implements ActionListener,
		ItemListener
{
/*                ////////////// class DispRect //////////////// */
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
	public byte phase=0;
	public DispRect(
		int arg_x,
		int arg_y,
		int arg_w,
		int arg_h,
		int arg_c,
		int arg_b,
		Color arg_bgc,
		Color arg_fgc,
		byte arg_t)
  {
		xd=arg_x;
		yd=arg_y;
		wd=arg_w;
		hd=arg_h;
		cDev=arg_c;
		cBit=arg_b;
		fgColor=arg_fgc;
		bgColor=arg_bgc;
		thick=arg_t;
  }
}
/*                ////////////// class SimpleRect /////////////// */
protected class SimpleRect
{
	public int xd;
	public int yd;
	public int wd;
	public int hd;
	public Color bgColor;
	public boolean hasShadow;
	public SimpleRect(
		int arg_x,
		int arg_y,
		int arg_w,
		int arg_h,
		Color arg_bgc,
		boolean arg_hs)
  {
		xd=arg_x;
		yd=arg_y;
		wd=arg_w;
		hd=arg_h;
		bgColor=arg_bgc;
		hasShadow=arg_hs;
  }
}
/*                ////////////// class SensibleArea ///////////////// */
protected class SensibleArea
{
	public int xd;
	public int yd;
	public int wd;
	public int hd;
	public int pIdx;
	public Color color;
	public boolean inAlarm;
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
}
/**
 * Frame that holds the layout objects and the counts used to walk them.
 */
protected	static	class	Piano
		extends	JFrame
		implements ActionListener,
		WindowListener,
		ItemListener
{
	/**
	 * Panel that turns mouse presses into drawing, resizing or sense-area edits.
	 */
	public	static class DrawArea
		extends JPanel
		implements MouseListener,
		MouseMotionListener
	{
		private Piano piano;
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
			if(piano.laJout.runRT==false)
		  {
				// Drawing modes take priority in this order: rect, srect, cmd, then resizing. Only
				// the first active mode stores the press point.
				if(piano.laJout.drawing_rect==1)
		    {
					piano.laJout.rect_x=x;
					piano.laJout.rect_y=y;
		    }
				else if(piano.laJout.drawing_srect==1)
				{
					piano.laJout.srect_x=x;
					piano.laJout.srect_y=y;
				}
				else if(piano.laJout.drawing_cmd==1)
				{
					piano.laJout.cmd_x=x;
					piano.laJout.cmd_y=y;
				}
				else if(piano.laJout.adding_sens==0)
		    {
					// A nonzero sum means a drag is already under way, so this press only repaints
					// and starts no resize.
					if(piano.laJout.dragging+
						piano.laJout.dragging_text+
						piano.laJout.dragging_sense+
						piano.laJout.dragging_rect!=0)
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
									piano.laJout.drawing_rect_which=i;
									piano.laJout.drawing_rect=1;
									piano.laJout.changing_rect=true;
									// Cleared on every hit, so each resize starts out as not yet
									// moved.
									piano.laJout.changing_moved=false;
									// The anchor is the object's top-left corner, so resizing
									// keeps that corner in place.
									piano.laJout.rect_x=((DispRect)piano.disprect.elementAt(i)).xd;
									piano.laJout.rect_y=((DispRect)piano.disprect.elementAt(i)).yd;
									setCursor(piano.laJout.handCur);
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
									piano.laJout.drawing_srect_which=i;
									piano.laJout.drawing_srect=1;
									piano.laJout.changing_srect=true;
									piano.laJout.changing_moved=false;
									piano.laJout.srect_x=((SimpleRect)piano.simplerect.elementAt(i)).xd;
									piano.laJout.srect_y=((SimpleRect)piano.simplerect.elementAt(i)).yd;
									setCursor(piano.laJout.handCur);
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
									piano.laJout.drawing_image_which=i;
									piano.laJout.drawing_image=1;
									piano.laJout.changing_image=true;
									piano.laJout.changing_moved=false;
									piano.laJout.image_x=((DispImage)piano.dispimage.elementAt(i)).xd;
									piano.laJout.image_y=((DispImage)piano.dispimage.elementAt(i)).yd;
									setCursor(piano.laJout.handCur);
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
									piano.laJout.drawing_cmd_which=i;
									piano.laJout.drawing_cmd=1;
									piano.laJout.changing_cmd=true;
									piano.laJout.changing_moved=false;
									piano.laJout.cmd_x=((DispCmd)piano.dispcmd.elementAt(i)).xd;
									piano.laJout.cmd_y=((DispCmd)piano.dispcmd.elementAt(i)).yd;
									setCursor(piano.laJout.handCur);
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
									piano.laJout.dragging_sense_which=i;
									piano.laJout.dragging_sense=1;
									piano.laJout.changing_sense=true;
									piano.laJout.changing_moved=false;
									piano.laJout.sens_x=((SensibleArea)piano.senses.elementAt(i)).xd;
									piano.laJout.sens_y=((SensibleArea)piano.senses.elementAt(i)).yd;
									setCursor(piano.laJout.handCur);
								}
							}
						}
					}
				}
				else
				{
					// While adding a sense area, the press point becomes that area's origin.
					piano.laJout.sens_x=x;
					piano.laJout.sens_y=y;
				}
			}
			return;
		}
	}
}
}
