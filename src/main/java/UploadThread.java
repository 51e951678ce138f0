/*
 * Uploads every file path listed in toList to the applet's code-base host and reports the outcome
 * of each file in filesendJDialog. A first pass shows doppioWin for each file whose base name is
 * already in flistMain. The main loop then takes each file in turn. Under model 500 it first asks
 * the server how much space is left, and it then checks maxFileSize. A file that fails either
 * check opens a modal nospaceWin. Any other file is streamed as a name line followed by its raw
 * bytes, and its cleaned name is then added to each piano and to flistMain. Every loop stops as
 * soon as sendok is no longer 1, and a summary dialog is shown at the end.
 */
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Panel;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

class UploadThread extends Thread {
    private final LaJout.Piano piano;

    UploadThread(LaJout.Piano piano) {
        this.piano = piano;
    }

    public void run() {
        // ok turns false once the server reports less space than a file needs, and that ends the
        // main loop after the current file.
        boolean ok = true;
        this.piano.outer.uploadWin.setVisible(true);
        // The check compares only the base name against flistMain entries and opens doppioWin once
        // for each match.
        for (int i = 0; i < this.piano.outer.toList.getItemCount(); i++) {
            if (this.piano.outer.sendok != 1) {
                break;
            }
            int im_nr = this.piano.outer.flistMain.getItemCount();
            // The text after the last separator is the base name. With no separator, lastIndexOf
            // gives -1, so the whole entry is used: "C:\img\a b.jpg" with '\' as separator gives
            // "a b.jpg".
            String ho = this.piano.outer.toList.getItem(i).substring(this.piano.outer.toList.getItem(i).lastIndexOf(File.separatorChar) + 1);
            for (int ii = 0; ii < im_nr && this.piano.outer.sendok == 1; ii++) {
                if (this.piano.outer.flistMain.getItem(ii).equals(ho)) {
                    this.piano.outer.doppioTitle.setText(this.piano.outer.langStrings[156] + " " + ho + " " + this.piano.outer.langStrings[157]);
                    this.piano.outer.doppioWin.setVisible(true);
                }
            }
        }
        // A fresh non-modal dialog is built on each run. One result label per file is added to it
        // below, and it is shown at the end.
        this.piano.outer.filesendJDialog = new JDialog(this.piano.loader, this.piano.outer.langStrings[158], false);
        this.piano.outer.filesendJDialog.getContentPane().setLayout(this.piano.outer.gr_lo_0_1);
        // k becomes 1 when an upload is cut off part-way by sendok. That still lets the summary
        // appear even though sendok is no longer 1.
        int k = 0;
        int i2 = 0;
        while (i2 < this.piano.outer.toList.getItemCount() && this.piano.outer.sendok == 1 && ok) {
            String nome = this.piano.outer.toList.getItem(i2).substring(this.piano.outer.toList.getItem(i2).lastIndexOf(File.separatorChar) + 1);
            // The directory keeps its trailing separator, so inputDirectory + nome rebuilds the
            // full path. With no separator the directory is "".
            String inputDirectory = this.piano.outer.toList.getItem(i2).substring(0, this.piano.outer.toList.getItem(i2).lastIndexOf(File.separatorChar) + 1);
            if (nome != null) {
                // Remote name: every character outside [A-Za-z0-9.-_] becomes '_'
                String nome2 = "";
                // For example, "a b+c.jpg" becomes "a_b_c.jpg".
                for (int j = 0; j < nome.length(); j++) {
                    char aCar = nome.charAt(j);
                    if ((aCar >= 'A' && aCar <= 'Z') || ((aCar >= 'a' && aCar <= 'z') || ((aCar >= '0' && aCar <= '9') || aCar == '.' || aCar == '-' || aCar == '_'))) {
                        nome2 = nome2 + aCar;
                    } else {
                        nome2 = nome2 + '_';
                    }
                }
                boolean sizetoobig = false;
                // The space query posts ACTION=6 and parses the first reply line as an integer,
                // which is compared with the file length in bytes. If the parse or the connection
                // fails, the error is printed and ok stays true, so the upload goes ahead.
                if (this.piano.outer.xweb_model == 500) {
                    try {
                        URL url = new URL("http://" + this.piano.outer.getCodeBase().getHost() + "/cgi-bin/lo_utils.cgi");
                        URLConnection connection = url.openConnection();
                        File f = new File(inputDirectory + nome);
                        connection.setDoOutput(true);
                        PrintWriter printWriter = new PrintWriter(connection.getOutputStream());
                        printWriter.println("ACTION=6");
                        printWriter.close();
                        BufferedReader servinput = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                        String inputLine = servinput.readLine();
                        servinput.close();
                        int space_left = Integer.parseInt(inputLine);
                        if (space_left < f.length()) {
                            ok = false;
                        }
                    } catch (Exception ee) {
                        System.err.println("Exception in getspace " + ee);
                    }
                }
                // The size limit applies only while ok holds and only when maxFileSize is not
                // 10000000. A file over the limit is skipped, but the loop continues with the next
                // file.
                if (ok && this.piano.outer.maxFileSize != 10000000 && new File(inputDirectory + nome).length() > this.piano.outer.maxFileSize) {
                    sizetoobig = true;
                }
                // sizetoobig can only be true while ok holds, so the first branch covers an
                // oversized file and the second covers the server running out of space. Each
                // branch hides any earlier nospaceWin, opens a new modal one and logs
                // langStrings[167] with the name. Because the dialog is modal, setVisible blocks
                // this thread until the "closenospacewin" button is handled and the dialog is
                // closed.
                if (!ok || sizetoobig) {
                    if (sizetoobig) {
                        if (this.piano.nospaceWin != null) {
                            this.piano.nospaceWin.setVisible(false);
                        }
                        this.piano.nospaceWin = new JDialog(this.piano.loader, this.piano.outer.langStrings[164], true);
                        this.piano.nospaceWin.setResizable(false);
                        this.piano.nospaceWin.getContentPane().setBackground(this.piano.outer.blu_chiaro);
                        this.piano.nospaceWin.getContentPane().setForeground(Color.white);
                        this.piano.nospaceWin.setFont(this.piano.outer.appFont);
                        // The 200x160 dialog is centred by subtracting half its size. On a
                        // 1280x1024 screen it is placed at (540, 432).
                        this.piano.nospaceWin.setBounds((this.piano.outer.screenSize.width / 2) - 100, (this.piano.outer.screenSize.height / 2) - 80, 200, 160);
                        this.piano.nospaceWin.getContentPane().setLayout(new GridLayout(0, 1));
                        JLabel label = new JLabel(this.piano.outer.langStrings[156] + " " + nome + " " + this.piano.outer.langStrings[166], JLabel.CENTER);
                        label.setFont(this.piano.outer.appFont);
                        this.piano.nospaceWin.getContentPane().add(label);
                        Panel pan = new Panel();
                        JButton button = new JButton(this.piano.outer.langStrings[27]);
                        button.addActionListener(this.piano.loader);
                        button.setActionCommand("closenospacewin");
                        button.setFont(this.piano.outer.appFont);
                        pan.add(button);
                        this.piano.nospaceWin.getContentPane().add(pan);
                        this.piano.nospaceWin.setVisible(true);
                        this.piano.outer.filesendJDialog.getContentPane().add(new JLabel(this.piano.outer.langStrings[167] + " " + nome, JLabel.CENTER));
                    } else {
                        if (this.piano.nospaceWin != null) {
                            this.piano.nospaceWin.setVisible(false);
                        }
                        this.piano.nospaceWin = new JDialog(this.piano.loader, this.piano.outer.langStrings[165], true);
                        this.piano.nospaceWin.setResizable(false);
                        this.piano.nospaceWin.getContentPane().setBackground(this.piano.outer.blu_chiaro);
                        this.piano.nospaceWin.getContentPane().setForeground(Color.white);
                        this.piano.nospaceWin.setFont(this.piano.outer.appFont);
                        this.piano.nospaceWin.setBounds((this.piano.outer.screenSize.width / 2) - 100, (this.piano.outer.screenSize.height / 2) - 80, 200, 160);
                        this.piano.nospaceWin.getContentPane().setLayout(new GridLayout(0, 1));
                        JLabel label2 = new JLabel(this.piano.outer.langStrings[168], JLabel.CENTER);
                        label2.setFont(this.piano.outer.appFont);
                        this.piano.nospaceWin.getContentPane().add(label2);
                        Panel pan2 = new Panel();
                        JButton button2 = new JButton(this.piano.outer.langStrings[27]);
                        button2.addActionListener(this.piano.loader);
                        button2.setActionCommand("closenospacewin");
                        button2.setFont(this.piano.outer.appFont);
                        pan2.add(button2);
                        this.piano.nospaceWin.getContentPane().add(pan2);
                        this.piano.nospaceWin.setVisible(true);
                        this.piano.outer.filesendJDialog.getContentPane().add(new JLabel(this.piano.outer.langStrings[167] + " " + nome, JLabel.CENTER));
                    }
                } else {
                    // The wait window and wait cursor stay up through both success and failure.
                    // The cursor is restored after the try block.
                    this.piano.outer.imgwaitWindow.setVisible(true);
                    this.piano.setCursor(this.piano.outer.waitCur);
                    try {
                        File f2 = new File(inputDirectory + nome);
                        FileInputStream fis = new FileInputStream(f2);
                        long totalBytesToRead = f2.length();
                        long bytesReadSoFar = 0;
                        // i2 is zero-based, so the first of three files reads "0/3". The byte
                        // count starts at 0 of the file length.
                        this.piano.outer.imgwaitStatus.setText(this.piano.outer.langStrings[159] + " " + i2 + "/" + this.piano.outer.toList.getItemCount() + ": " + nome + " " + bytesReadSoFar + "/" + totalBytesToRead);
                        String url2 = "";
                        // Model 3000 posts to lo_images_upload.cgi and model 500 posts to
                        // lo_utils.cgi. For any other model url2 stays "", so new URL throws and
                        // the file is reported as failed in the catch below.
                        if (this.piano.outer.xweb_model == 3000) {
                            url2 = "http://" + this.piano.outer.getCodeBase().getHost() + "/cgi-bin/lo_images_upload.cgi";
                        } else if (this.piano.outer.xweb_model == 500) {
                            url2 = "http://" + this.piano.outer.getCodeBase().getHost() + "/cgi-bin/lo_utils.cgi";
                        }
                        URLConnection connection2 = new URL(url2).openConnection();
                        connection2.setDoOutput(true);
                        OutputStream outstream = connection2.getOutputStream();
                        // The body is an optional "ACTION=5\r\n" line for model 500, then the
                        // cleaned name and "\r\n", then the raw file bytes, sent in chunks of up
                        // to 8192.
                        byte[] buf = new byte[8192];
                        long bytesReadThisTime = 0;
                        if (this.piano.outer.xweb_model == 500) {
                            outstream.write("ACTION=5".getBytes());
                            outstream.write(13);
                            outstream.write(10);
                        }
                        outstream.write(nome2.getBytes());
                        outstream.write(13);
                        outstream.write(10);
                        while (true) {
                            bytesReadThisTime = fis.read(buf);
                            // sendok is checked before each chunk is written, so a cancel stops in
                            // the middle of a file. The partial body is still closed and sent.
                            if (bytesReadThisTime == -1 || this.piano.outer.sendok != 1) {
                                break;
                            }
                            outstream.write(buf, 0, (int) bytesReadThisTime);
                            bytesReadSoFar += bytesReadThisTime;
                            this.piano.outer.imgwaitStatus.setText(this.piano.outer.langStrings[159] + " " + i2 + "/" + this.piano.outer.toList.getItemCount() + ": " + nome + " " + bytesReadSoFar + "/" + totalBytesToRead);
                        }
                        outstream.close();
                        fis.close();
                        // The response is opened only to complete the request and is never read.
                        // For an HTTP error status getInputStream throws, and the file is then
                        // reported through the catch below.
                        BufferedReader servinput2 = new BufferedReader(new InputStreamReader(connection2.getInputStream()));
                        servinput2.close();
                        // Both outcomes put langStrings[160] in the status line. A cancelled file
                        // is logged with langStrings[162] and sets k; a completed one is logged
                        // with langStrings[161].
                        if (this.piano.outer.sendok != 1) {
                            this.piano.outer.imgwaitStatus.setText(this.piano.outer.langStrings[159] + " " + i2 + "/" + this.piano.outer.toList.getItemCount() + ": " + nome + " " + this.piano.outer.langStrings[160]);
                            this.piano.outer.filesendJDialog.getContentPane().add(new JLabel(this.piano.outer.langStrings[162] + " " + nome, JLabel.CENTER));
                            k = 1;
                        } else {
                            this.piano.outer.imgwaitStatus.setText(this.piano.outer.langStrings[159] + " " + i2 + "/" + this.piano.outer.toList.getItemCount() + ": " + nome + " " + this.piano.outer.langStrings[160]);
                            this.piano.outer.filesendJDialog.getContentPane().add(new JLabel(this.piano.outer.langStrings[161] + " " + nome, JLabel.CENTER));
                        }
                        // For each of up to 512 pianos that exist, the cleaned name goes to that
                        // piano. Indexes past the vector's end throw and are ignored by the empty
                        // catch.
                        for (int kk = 0; kk < LaJout.MAX_PIANOS; kk++) {
                            try {
                                if (this.piano.outer.pianos.elementAt(kk) != null) {
                                    this.piano.outer.pianos.elementAt(kk).addImageIL(nome2);
                                }
                            } catch (Exception e) {
                            }
                        }
                        // flistMain, like the controller's list, holds each name once.
                        if (!java.util.Arrays.asList(this.piano.outer.flistMain.getItems()).contains(nome2)) {
                            this.piano.outer.flistMain.add(nome2);
                        }
                    } catch (Exception e2) {
                        // Any I/O or URL failure logs langStrings[163] with the name, and the loop
                        // moves on to the next file.
                        this.piano.outer.filesendJDialog.getContentPane().add(new JLabel(this.piano.outer.langStrings[163] + " " + nome, JLabel.CENTER));
                        System.err.println(e2);
                    }
                    this.piano.setCursor(this.piano.outer.defaultCur);
                }
            }
            i2++;
        }
        // The summary appears if sendok is still 1, if an upload was cut off part-way, or if space
        // ran out. A cancel that falls between files shows nothing and leaves imgwaitWindow open.
        if (this.piano.outer.sendok == 1 || k != 0 || !ok) {
            Panel pan3 = new Panel();
            JButton button3 = new JButton(this.piano.outer.langStrings[33]);
            button3.setActionCommand("FSDclose");
            button3.addActionListener(this.piano.loader);
            pan3.add(button3);
            if (this.piano.outer.filesendJDialog != null) {
                // i2 counts the files examined, including the one that stopped the loop. Three
                // files give a height of 80+23*3 = 149.
                this.piano.outer.filesendJDialog.setSize(420, 80 + (23 * i2));
                this.piano.outer.filesendJDialog.getContentPane().add(pan3);
                this.piano.outer.filesendJDialog.getContentPane().setBackground(Color.white);
                this.piano.outer.filesendJDialog.setVisible(true);
            }
            if (this.piano.outer.imgwaitWindow != null) {
                this.piano.outer.imgwaitWindow.setVisible(false);
            }
        }
    }
}
