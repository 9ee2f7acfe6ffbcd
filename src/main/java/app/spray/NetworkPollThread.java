/*
 * Background loop that waits 30 seconds, then posts a NetworkCheckTask to the UI thread, and
 * repeats.
 */
package app.spray;

import com.prirelor.SpraySimulator.MainActivity;

public class NetworkPollThread extends Thread {

    public final MainActivity activity;

    public NetworkPollThread(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            // The loop tests the thread stored in activity.pollThread. An interrupt during sleep
            // leaves the loop through the catch.
            while (!activity.pollThread.isInterrupted()) {
                sleep(30000); // Every 30 seconds, check available connections
                activity.runOnUiThread(new NetworkCheckTask(this));
            }
        } catch (InterruptedException ie) {
            // Stop polling when interrupted
        }
    }


}
