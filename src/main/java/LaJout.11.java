import java.applet.Applet;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowListener;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class LaJout extends Applet 
	implements ActionListener, ItemListener {

	/**
	 * A window frame whose Window menu entries carry their index in owner.pianos as the action
	 * command "JW<index>". Closed windows stay in owner.pianos as null, so these indexes never
	 * shift, but the menu has no entry for them.
	 */
	protected static class Piano extends JFrame
		implements ActionListener, WindowListener, ItemListener {
		public boolean hasGrid;
		private JCheckBoxMenuItem grid;
		private JDialog gridWindow;
		private JComboBox globalDeviceType;

		int senses_nr;

		public Vector senses, dispcmd;
		public int total_cmd;
		private JMenu winJMenu;
		private JMenuItem winMain;
		final LaJout owner;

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
					for (i=0; i<250; i++)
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
				if ((Piano)owner.pianos.elementAt(i)==null) which--;
			}

			winJMenu.remove(which);
		}
		public void changeWinJMenu(String w, int which) {
			int i, j=which;
			int backup = which;
			for (i=0; i<backup; i++) {
				if ((Piano)owner.pianos.elementAt(i)==null) which--;
			}

			winJMenu.remove(which);
			winMain = new JMenuItem(w);
			// The action command keeps the pianos index, while the insert position uses the menu
			// index.
			winMain.setActionCommand("JW"+j);
			winMain.addActionListener(this);
			winJMenu.insert(winMain, which);
		}
	}

	/**
	 * A rectangle of window pIdx.
	 */
	protected class SensibleArea {
		public int xd, yd, wd, hd, pIdx;
		public Color color;
		public boolean inAlarm = false;
				
		public SensibleArea(int x, int y, int width, int height, 
		int which, Color c) {
			xd = x;
			yd = y;
			wd = width;
			hd = height;
			pIdx = which;
			color = c;
		}
	}

	public Vector pianos = new Vector(1, 1);
}
