import java.applet.Applet;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.List;
import java.awt.Panel;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

public class LaJout extends Applet implements ActionListener, ItemListener  {

  protected class Piano extends JFrame implements ActionListener, WindowListener, ItemListener {
    public boolean needsFastRefresh;
    public JDialog codeJDialog;
    public JPasswordField codeValue;
    private JDialog warnPlaceCom;
    private JDialog imgloader;
    List flist;
    int device_nr;
    public Vector devices;
    private JMenu tool_menu;
    private JMenu layer_menu;
    private JMenu fileJMenu;
    private JMenu imagesJMenu;
    private JMenu digital_inputs;
    private JMenuItem startRT;
    private JMenuItem stopRT;
    private int myIndex;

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
      // fill 1 is BOTH and anchor 10 is CENTER; with weighty 1.0 the list takes all spare height.
      constraints.fill = 1;
      constraints.anchor = 10;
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
      constraints.fill = 1;
      constraints.anchor = 10;
      constraints.weightx = 0.0;
      // weighty 0.0 keeps the button row at its preferred height below the list.
      constraints.weighty = 0.0;
      imgloader.getContentPane().add(panel, constraints);
    }

    // Switches the menus for real-time mode; fast refresh is needed only if some device input blinks.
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
      if (imgwaitWindow.isVisible() && !loaderrWindow.isVisible()) {
        imgwaitWindow.toFront();
      }
    }

    public void windowDeiconified(WindowEvent event) {}

    public void windowIconified(WindowEvent event) {}

    public void windowOpened(WindowEvent event) {}
  }

}
