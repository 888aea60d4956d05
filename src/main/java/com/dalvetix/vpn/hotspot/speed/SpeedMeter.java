/*
 * Measures upload throughput on its own thread. run starts four UploadWorker tasks on a fixed
 * pool, each posting 150 KiB buffers to the URL for about ten seconds, then waits for them and
 * stores the average rate. Other threads read progress through getCurrentSpeed, and isFinished
 * becomes true when run ends, also after an exception.
 */
package com.dalvetix.vpn.hotspot.speed;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SpeedMeter extends Thread {
    public String url = "";

    double durationSeconds = 0.0;

    volatile boolean finished = false;
    double elapsedSeconds = 0.0;

    double speed = 0.0;

    // Kilobytes uploaded so far, shared by all upload workers, which add to it while holding
    // SpeedMeter.class so that no addition is lost.
    static int kilobytesTransferred = 0;

    long startTime;

    public SpeedMeter(String url) {
        super();
        this.url = url;
    }

    /**
     * new BigDecimal throws for NaN or infinity, as when no time has passed yet, and in that case
     * the method returns 0.
     */
    private double round(double value, int precision) {
        if (precision < 0) throw new IllegalArgumentException();

        BigDecimal decimal;

        try {
            decimal = new BigDecimal(value);
        } catch (Exception e) {
            return 0;
        }
        decimal = decimal.setScale(precision, RoundingMode.HALF_UP);
        return decimal.doubleValue();
    }

    public boolean isFinished() {
        return finished;
    }

    // Average upload rate in Mbit/s since the test started.
    public double getCurrentSpeed() {
        double speed = 0.0;

        if (kilobytesTransferred >= 0) {
            long endTime = System.currentTimeMillis();

            elapsedSeconds = (endTime - startTime) / 1000.0;

            // Example: 3000 KB after 6 seconds gives 3000 / 1000 * 8 / 6 = 4.0.
            speed = kilobytesTransferred / 1000.0 * 8.0 / elapsedSeconds;
            speed = round(speed, 2);
        }

        return speed;
    }

    public double getSpeed() {
        return round(speed, 2);
    }

    @Override
    public void run() {

        try {
            URL u = new URL(url);

            // The counter is static and shared by every SpeedMeter, so it is reset here before
            // timing starts.
            kilobytesTransferred = 0;
            startTime = System.currentTimeMillis();
            ExecutorService executor = Executors.newFixedThreadPool(4);
            for(int i = 0; i < 4; i++)
            {
                Runnable worker = new UploadWorker(u);
                executor.execute(worker);
            }
            executor.shutdown();
            // Polls every 100 ms until all workers have ended; an interrupt is ignored and polling
            // goes on.
            while (!executor.isTerminated()) {

                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {

                }
            }

            long endTime = System.currentTimeMillis();
            durationSeconds = (endTime - startTime) / 1000.0;
            speed = kilobytesTransferred / 1000.0 * 8.0 / durationSeconds;

        } catch (Exception e) {
            e.printStackTrace();
        }
        finished = true;
    }
}
