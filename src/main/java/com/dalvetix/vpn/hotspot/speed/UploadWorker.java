package com.dalvetix.vpn.hotspot.speed;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class UploadWorker extends Thread {


    URL url;
    public UploadWorker(URL url) {
        this.url = url;
    }

    @Override
    public void run() {
        // Each post sends this 150 KB buffer, which is counted as 150 KB in the shared total.
        int bufferSize = 150 * 1024;

        byte[] buffer = new byte[bufferSize];
        long startTime = System.currentTimeMillis();

        // Keep posting the buffer until ten seconds have passed; failed attempts are retried. A
        // post that completes after the ten seconds is still counted.
        while (System.currentTimeMillis() - startTime < 10000) {
            try {
                HttpURLConnection urlConnection;
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Connection", "Keep-Alive");
                DataOutputStream printout = new DataOutputStream(urlConnection.getOutputStream());

                printout.write(buffer, 0, buffer.length);
                printout.flush();

                // Reading the response code waits for the server to answer, so a post is counted
                // only after the request completes.
                urlConnection.getResponseCode();
                printout.close();
                urlConnection.disconnect();

                // Adds 150 per completed post to the shared kilobyte counter, which all four
                // workers update, so the addition holds the class lock.
                synchronized (SpeedMeter.class) {
                    SpeedMeter.kilobytesTransferred += buffer.length / 1024;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
