import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowListener;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Applet whose layout editor window paints sensible areas, rectangles, images, devices, commands
 * and texts, in both an edit mode and a run mode (runRT).
 */
public class LaJout extends Applet
implements ActionListener, ItemListener
{

    /**
     * Start and end corners of a drag in progress. Either corner may be the larger one, and
     * drawing sorts them.
     */
    public int     sens_x, sens_y, sens_x_end, sens_y_end;
    public int     rect_x, rect_y, rect_x_end, rect_y_end;
    public int     srect_x, srect_y, srect_x_end, srect_y_end;
    public int     cmd_x, cmd_y, cmd_x_end, cmd_y_end;
    public int     image_x, image_y, image_x_end, image_y_end;

    protected class SensibleArea
    {
	public SensibleArea(int xd, int yd, int wd, int hd, int _pIdx, Color _color)
	    {
		this.xd = xd; this.yd = yd; this.wd = wd; this.hd = hd; pIdx = _pIdx;
		color = _color;
	    }
	/**
	 * Set elsewhere. The alarm highlight is drawn only when the applet is in run mode.
	 */
	public boolean inAlarm = false;
	public int xd, yd, wd, hd;
	public int pIdx;
	public Color color;
    }

    protected class SimpleRect
    {
	public SimpleRect(int xd, int yd, int wd, int hd, Color bgColor, boolean hasShadow)
	    {
		this.xd = xd; this.yd = yd; this.wd = wd; this.hd = hd;
		this.bgColor = bgColor; this.hasShadow = hasShadow;
	    }
	public int xd, yd, wd, hd;
	public Color bgColor;
	public boolean hasShadow;
    }

    protected class DispRect
    {
	public DispRect(int xd, int yd, int wd, int hd, int cDev, int cBit, Color bgColor, Color fgColor, byte thick)
	    {
		this.xd = xd; this.yd = yd; this.wd = wd; this.hd = hd;
		this.cDev = cDev; this.cBit = cBit; this.fgColor = fgColor;
                this.bgColor = bgColor;
		this.thick = thick;
	    }
	public int xd, yd, wd, hd;
	public Color fgColor, bgColor;
	public int cDev, cBit;
	public byte thick;
	/**
	 * Offset of the moving dashes along the frame. It cycles through 0 and 6 while the device bit
	 * is set.
	 */
	public byte phase = 0;
    }

    /**
     * Window holding the drawing panel. The whole scene is painted in DrawArea.update.
     */
    protected class Piano extends JFrame implements ActionListener, WindowListener, ItemListener
    {
	    public class DrawArea extends JPanel implements MouseListener, MouseMotionListener
	    {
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
	    }
    }
}
