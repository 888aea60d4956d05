/*
 * Only a holder for the nested testSpeed activity, which starts a SpeedMeter on create and polls
 * it from the main thread until it reports finished.
 */
package com.dalvetix.vpn.hotspot;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.dalvetix.vpn.hotspot.speed.SpeedMeter;

public class AppPreferences {

    /**
     * Runs an upload speed test against the "upload_url" setting and shows the speed in Mbit/s,
     * live while it runs and the final value once it has finished.
     */
    public static class testSpeed extends AppCompatActivity {
        /**
         * Created during field initialisation on the main thread, so showSpeed runs on the UI
         * thread.
         */
        private final Handler handler = new Handler();
        SpeedMeter speedMeter;
        TextView speedText;

        private final Runnable showSpeed = new Runnable() {
            @Override
            public void run() {
                if (speedMeter.isFinished()) {
                    speedText.setText(speedMeter.getSpeed() + " Mbit/s");
                } else {
                    speedText.setText(speedMeter.getCurrentSpeed() + " Mbit/s");
                    // Polled every 500 ms while running; once finished, the final speed is shown
                    // and no further run is posted.
                    handler.postDelayed(this, 500);
                }
            }
        };

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_test_speed);
            speedText = (TextView) findViewById(R.id.speed_text);
            // A stored upload_url in the application's default preferences wins; the string
            // resource is only the default.
            String url = ((MainApplication) getApplication()).getPreferences()
                    .getString("upload_url", getString(R.string.upload_url));
            speedMeter = new SpeedMeter(url);
            speedMeter.start();
            handler.post(showSpeed);
        }

        @Override
        protected void onDestroy() {
            // Removes any pending poll so it cannot touch the views after the activity is gone.
            handler.removeCallbacks(showSpeed);
            super.onDestroy();
        }
    }
}
