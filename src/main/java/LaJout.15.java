import java.applet.Applet;
import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.net.URL;
import java.util.StringTokenizer;

// Nested data holders DispData, DescText and Comando, which parse their pipe-separated
// configuration strings and build images, colours and fonts.
public class LaJout extends Applet implements ActionListener, ItemListener {

	/**
	 * Selects the token layout the nested parsers expect; only 3000 and 500 are handled.
	 */
	int xweb_model = 3000;
	public boolean isGlobal = false;
	MediaTracker tracker = new MediaTracker(this);

	protected class DispData {
		 public short realuid;
		 public short uid;
		 public String typology;
		 public String nomeDisp_orig;
		 public String model;
		 
		 public String [] um= new String [32];
		 public String [] values = new String [32];
		 public String [] labels_orig = new String [32];
		 public String [] inputs_orig = new String [128];
		 public int [] inputsBit = new int [128];

		 public int [] digioBit = new int [128];
		 public Image [] digioImg = new Image [256];
		 public String [] digioCB_name = new String [128];
		 public byte [] commands = new byte [25];
		 
		 public byte cmds_nr=0,digiNR=0,analNR=0,inputNR=0;
		 
		 public String [] sp_labels = new String [32];
		 public int [] sp_indexes = new int [32];
		 public String [] sp_rx = new String [32];
		 public String [] sp_dv = new String [32];
		 public int sp_nr=0;
		 
		 public boolean has_on = true;
		 
		 int [] analogiche_index_500 = new int [32];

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
				StringTokenizer tmparizz = new StringTokenizer(CB_names,"|");
				StringTokenizer imgz = new StringTokenizer(imgs,"|");
				// Each checkbox takes two image tokens stored side by side, so entry 2 fills slots
				// 4 and 5. CB_names is read as name|bit pairs.
				while (imgz.hasMoreTokens() && tmparizz.hasMoreTokens()) {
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
					digioCB_name[digiNR] = tmparizz.nextToken();
					digioBit[digiNR] = Integer.parseInt(tmparizz.nextToken());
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
	}
	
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
