/*
 * Sends one command request to the applet's code-base host and reports each result line the server
 * returns. When xweb_model is 500 it first posts stringa_500 as the request body. Each response
 * line other than "1" adds a row to the errorCommands grid: device name, command name and a status
 * text. While reading, it walks the command and device lists so that cmd_nome names the command
 * that the current line belongs to. At the end it clears drawing_cmd_which and sendingBool, which
 * ends BlinkThread's blinking loop, and sets the status label.
 */
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.Panel;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.JLabel;

class SendThread extends Thread {
    private final LaJout.Piano piano;

    SendThread(LaJout.Piano piano) {
        this.piano = piano;
    }

    public void run() {
        // i indexes globalUids inside the current command of a group send, ss counts the commands
        // already passed, and ss_old counts error rows and is the grid row for the next one.
        int i = 0;
        int ss = 0;
        int ss_old = 0;
        // In fast-send mode cmd_nome is not set here and keeps whatever value it already had.
        if (!this.piano.outer.fastCommandSend) {
            // When cCmd is -1 the name comes from the first entry of commandList. Either source
            // holding -2 uses langStrings[140] instead of an allCommands description.
            if (this.piano.dispcmd.elementAt(this.piano.outer.drawing_cmd_which).cCmd != -1) {
                if (this.piano.dispcmd.elementAt(this.piano.outer.drawing_cmd_which).cCmd != -2) {
                    this.piano.outer.cmd_nome = this.piano.outer.allCommands[this.piano.dispcmd.elementAt(this.piano.outer.drawing_cmd_which).cCmd].desc;
                } else {
                    this.piano.outer.cmd_nome = this.piano.outer.langStrings[140];
                }
            } else if (this.piano.dispcmd.elementAt(this.piano.outer.drawing_cmd_which).commandList[0] != -2) {
                this.piano.outer.cmd_nome = this.piano.outer.allCommands[this.piano.dispcmd.elementAt(this.piano.outer.drawing_cmd_which).commandList[0]].desc;
            } else {
                this.piano.outer.cmd_nome = this.piano.outer.langStrings[140];
            }
        }
        try {
            GridBagConstraints c = new GridBagConstraints();
            // pass_url is appended right after the host, so it must carry the path and any query
            // string.
            URL url = new URL("http://" + this.piano.outer.getCodeBase().getHost() + this.piano.outer.pass_url);
            URLConnection connection = url.openConnection();
            // Only model 500 writes a request body. With doOutput left false, an HTTP
            // URLConnection sends a plain GET.
            if (this.piano.outer.xweb_model == 500) {
                connection.setDoOutput(true);
                PrintWriter printWriter = new PrintWriter(connection.getOutputStream());
                printWriter.println(this.piano.stringa_500);
                printWriter.close();
                System.err.println("Will send this to 500 CGI:");
                System.err.println(this.piano.stringa_500);
            }
            BufferedReader servinput = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            while (true) {
                String inputLine = servinput.readLine();
                if (inputLine == null) {
                    break;
                }
                String nomeDisp = "";
                // A line of "1" adds no row. Any other line adds one: "0" shows langStrings[142],
                // and every other value shows langStrings[143].
                if (!inputLine.equals("1")) {
                    if (!this.piano.outer.fastCommandSend) {
                        // A single-device command uses cDev. A group command (cDev -1) takes the
                        // device from globalUids at the current position i. Fast send uses the
                        // device being dragged.
                        if (this.piano.dispcmd.elementAt(this.piano.outer.drawing_cmd_which).cDev != -1) {
                            nomeDisp = this.piano.outer.devData[this.piano.dispcmd.elementAt(this.piano.outer.drawing_cmd_which).cDev].nomeDisp_orig;
                        } else {
                            nomeDisp = this.piano.outer.devData[this.piano.dispcmd.elementAt(this.piano.outer.drawing_cmd_which).globalUids[i]].nomeDisp_orig;
                        }
                    } else {
                        nomeDisp = this.piano.outer.devData[this.piano.devices.elementAt(this.piano.outer.dragging_device_which).cDev].nomeDisp_orig;
                    }
                    c.gridx = 0;
                    c.gridy = ss_old;
                    c.gridwidth = 1;
                    c.gridheight = 1;
                    c.fill = GridBagConstraints.BOTH;
                    c.anchor = GridBagConstraints.NORTHWEST;
                    c.weightx = 1.0d;
                    c.weighty = 0.0d;
                    this.piano.outer.errorCommands.getContentPane().add(new JLabel(nomeDisp, JLabel.LEFT), c);
                    c.gridx = 1;
                    c.weightx = 0.0d;
                    this.piano.outer.errorCommands.getContentPane().add(new JLabel(this.piano.outer.cmd_nome, JLabel.LEFT), c);
                    c.gridx = 2;
                    c.weightx = 0.0d;
                    if (inputLine.equals("0")) {
                        this.piano.outer.errorCommands.getContentPane().add(new JLabel(this.piano.outer.langStrings[142], JLabel.RIGHT), c);
                    } else {
                        this.piano.outer.errorCommands.getContentPane().add(new JLabel(this.piano.outer.langStrings[143], JLabel.RIGHT), c);
                    }
                    ss_old++;
                }
                i++;
                if (!this.piano.outer.fastCommandSend) {
                    if (this.piano.dispcmd.elementAt(this.piano.outer.drawing_cmd_which).cDev == -1 && i == this.piano.dispcmd.elementAt(this.piano.outer.drawing_cmd_which).globalNR) {
                        i = 0;
                        ss++;
                        if (ss < this.piano.dispcmd.elementAt(this.piano.outer.drawing_cmd_which).commandNR) {
                            this.piano.outer.cmd_nome = this.piano.outer.allCommands[this.piano.dispcmd.elementAt(this.piano.outer.drawing_cmd_which).commandList[ss]].desc;
                        }
                    }
                    // With a single device, each response line stands for one command, so ss moves
                    // on every line.
                    if (this.piano.dispcmd.elementAt(this.piano.outer.drawing_cmd_which).cDev != -1) {
                        ss++;
                        if (ss < this.piano.dispcmd.elementAt(this.piano.outer.drawing_cmd_which).commandNR) {
                            this.piano.outer.cmd_nome = this.piano.outer.allCommands[this.piano.dispcmd.elementAt(this.piano.outer.drawing_cmd_which).commandList[ss]].desc;
                        }
                    }
                }
            }
            // BlinkThread copied this index in its constructor, so clearing it here does not
            // affect the blink.
            this.piano.outer.drawing_cmd_which = 0;
            servinput.close();
            // BlinkThread loops while sendingBool is 1, so this ends the blinking.
            this.piano.sendingBool = 0;
            if (ss_old > 0) {
                this.piano.outer.cmdWindowJLabel.setText(this.piano.outer.langStrings[141]);
                this.piano.outer.cmdWindowJLabel.setForeground(Color.red);
                // The footer goes one row below the last error row and spans all three columns.
                // With 2 errors it sits at row 3, and the window height is 3*28+20 = 104.
                int ss_old2 = ss_old + 1;
                c.gridx = 0;
                c.gridy = ss_old2;
                c.gridwidth = 3;
                c.gridheight = 1;
                c.fill = GridBagConstraints.BOTH;
                c.anchor = GridBagConstraints.NORTHWEST;
                c.weightx = 0.0d;
                c.weighty = 0.0d;
                Panel pan = new Panel();
                pan.add(new JLabel(this.piano.outer.langStrings[144]));
                pan.add(new JLabel(this.piano.outer.langStrings[145]));
                this.piano.outer.errorCommands.getContentPane().add(pan, c);
                this.piano.outer.errorCommands.setBounds(0, 0, 400, (ss_old2 * 28) + 20);
                this.piano.outer.errorCommands.setVisible(true);
            } else {
                this.piano.outer.cmdWindowJLabel.setText(this.piano.outer.langStrings[146]);
                this.piano.outer.cmdWindowJLabel.setForeground(new Color(65382));
            }
        } catch (Exception e) {
            System.err.println(e);
        }
    }
}
