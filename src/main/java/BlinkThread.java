/**
 * Thread that marks a command send in progress. It enlarges the chosen command box, then blinks
 * the status label until sendingBool is no longer 1.
 */
class BlinkThread extends Thread {
    private final LaJout.Piano piano;
    // The pressed button, taken at once: the sender resets drawing_cmd_which when it is done.
    private final int which;

    BlinkThread(LaJout.Piano piano) {
        this.piano = piano;
        this.which = piano.outer.drawing_cmd_which;
    }

    public void run() {
        int ii = 1;
        try {
            sleep(100L);
            if (!this.piano.outer.fastCommandSend) {
                // Origin -1 and size +2 grow the box a pixel per side: 10,10 50x20 becomes 9,9
                // 52x22.
                this.piano.dispcmd.elementAt(which).xd--;
                this.piano.dispcmd.elementAt(which).yd--;
                this.piano.dispcmd.elementAt(which).wd += 2;
                this.piano.dispcmd.elementAt(which).hd += 2;
            }
            // Blink the status label while the command is being sent
            while (this.piano.sendingBool == 1) {
                sleep(650L);
                if (this.piano.sendingBool == 1) {
                    if (ii != 0) {
                        this.piano.outer.cmdWindowJLabel.setText("Sending command...");
                    } else {
                        this.piano.outer.cmdWindowJLabel.setText("");
                    }
                    ii = ii == 0 ? 1 : 0;
                }
            }
        } catch (Exception e) {
        }
    }
}
