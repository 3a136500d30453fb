/*
 * Turns accelerometer readings into a vibration level and shows it three ways: as a number, as a
 * scrolling line plot, and as one of five highlighted bands. onCreate binds the views, registers
 * this activity as the accelerometer listener, and configures the plot and its Redrawer. Each
 * onSensorChanged call computes the level, appends it to the shared history series and recolours
 * the band indicators. The Redrawer is started in onResume, paused in onPause and finished in
 * onDestroy. The sensor stays registered from onCreate until back is pressed or the activity is
 * destroyed.
 */
package com.peldetra.vibrometer;

import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidplot.Plot;
import com.androidplot.util.Redrawer;
import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.StepMode;
import com.androidplot.xy.XYGraphWidget;
import com.androidplot.xy.XYPlot;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.DecimalFormat;
import java.util.Arrays;

public class ActivityGraph extends AppCompatActivity implements SensorEventListener {


    /**
     * tv1 to tv5 label the five bands and turn red when their band is active; valueTV shows the
     * current level to one decimal place.
     */
    TextView tv1, tv2, tv3, tv4, tv5, valueTV;
    /**
     * One cursor per band; only the active band's cursor shows the red drawable.
     */
    ImageView cursor1, cursor2, cursor3, cursor4, cursor5;

    private SensorManager sensorMgr = null;
    private Sensor accelerometer = null;

    // redraws the plot at a fixed rate:
    private Redrawer redrawer;
    /**
     * Width of the plot's x axis in samples, also used as the threshold for trimming the oldest
     * sample.
     */
    private static final int HISTORY_SIZE = 120;
    private XYPlot historyPlot = null;
    private SimpleXYSeries historySeries = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_graph);

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        //TextViews
        tv1 = (TextView) findViewById(R.id.tv1);
        tv2 = (TextView) findViewById(R.id.tv2);
        tv3 = (TextView) findViewById(R.id.tv3);
        tv4 = (TextView) findViewById(R.id.tv4);
        tv5 = (TextView) findViewById(R.id.tv5);
        valueTV = (TextView) findViewById(R.id.valueTV);

        //ImageViews
        cursor1 = (ImageView) findViewById(R.id.cursor1);
        cursor2 = (ImageView) findViewById(R.id.cursor2);
        cursor3 = (ImageView) findViewById(R.id.cursor3);
        cursor4 = (ImageView) findViewById(R.id.cursor4);
        cursor5 = (ImageView) findViewById(R.id.cursor5);

        greyCursors();

        //setup the accelerometer:
        sensorMgr = (SensorManager) getSystemService(SENSOR_SERVICE);
        // Without an accelerometer no listener is registered and accelerometer stays null.
        if (sensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null) {
            accelerometer = sensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            sensorMgr.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
        } else {
            Toast.makeText(this, "Your device doesn't have Required Sensor!", Toast.LENGTH_LONG).show();
            // Calls the framework handler directly, skipping the overridden onBackPressed, so the
            // activity finishes while the plot setup below still runs.
            super.onBackPressed();
        }

        historyPlot = (XYPlot) findViewById(R.id.aprHistoryPlot);

        historySeries = new SimpleXYSeries("Vibration Meter");
        // Each value's x coordinate is its index in the series, so removing from the front scrolls
        // the line left.
        historySeries.useImplicitXVals();

        // The fixed y range 0 to 10 spans the five bands; levels above 10 lie beyond it.
        historyPlot.setRangeBoundaries(0, 10, BoundaryMode.FIXED);
        historyPlot.setDomainBoundaries(0, HISTORY_SIZE, BoundaryMode.FIXED);

        historyPlot.getLegend().setVisible(false);
        historyPlot.addSeries(historySeries, new LineAndPointFormatter(Color.rgb(200, 100, 100), null, null, null));

        historyPlot.setDomainStepMode(StepMode.INCREMENT_BY_VAL);
        // Grid steps of 12 samples divide the 120-sample window into ten intervals.
        historyPlot.setDomainStepValue(12);

        historyPlot.removeMarkers();
        historyPlot.getDomainTitle().pack();
        historyPlot.getRangeTitle().pack();
        historyPlot.getGraph().getLineLabelStyle(XYGraphWidget.Edge.LEFT).setFormat(new DecimalFormat("#"));
        historyPlot.getGraph().getLineLabelStyle(XYGraphWidget.Edge.BOTTOM).setFormat(new DecimalFormat("#"));

        // setup the history plot redrawer:
        redrawer = new Redrawer(Arrays.asList(new Plot[]{historyPlot}), 100, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        redrawer.start();
    }

    @Override
    public void onPause() {
        redrawer.pause();
        super.onPause();
    }

    /**
     * Stops the Redrawer and releases the sensor listener registered in onCreate.
     */
    @Override
    public void onDestroy() {
        redrawer.finish();
        sensorMgr.unregisterListener(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        cleanup();
    }

    /**
     * Shared exit path for the back key: releases the sensor and then finishes the activity.
     */
    private void cleanup() {
        // unregister from the sensor before exiting:
        sensorMgr.unregisterListener(this);
        finish();
    }

    /**
     * Resets all five cursors to grey so the band chosen afterwards is the only red one.
     */
    public void greyCursors() {
        cursor1.setImageDrawable(getResources().getDrawable(R.drawable.greycursor));
        cursor2.setImageDrawable(getResources().getDrawable(R.drawable.greycursor));
        cursor3.setImageDrawable(getResources().getDrawable(R.drawable.greycursor));
        cursor4.setImageDrawable(getResources().getDrawable(R.drawable.greycursor));
        cursor5.setImageDrawable(getResources().getDrawable(R.drawable.greycursor));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public synchronized void onSensorChanged(SensorEvent sensorEvent) {
        // values 0 to 2 are the x, y and z acceleration in m/s², gravity included.
        float valueX = sensorEvent.values[0];
        float valueY = sensorEvent.values[1];
        float valueZ = sensorEvent.values[2];
        // deviation of the acceleration from gravity, mapped onto a log scale
        float a1 = (valueX * valueX) + (valueY * valueY) + (valueZ * valueZ);
        // Example: a magnitude of 10.81 gives a deviation near 1.0, then 10, then ln 10 × 5 ≈
        // 11.51, then × 1.2 ≈ 13.82, then ÷ 4 ≈ 3.45, which falls in the first band.
        a1 = (float) Math.sqrt(a1);
        a1 = a1 - SensorManager.GRAVITY_EARTH;
        a1 = Math.abs(10 * a1);
        // At rest the deviation is 0 and log gives negative infinity, and any deviation under 0.1
        // gives a negative log; the max with 0 below clamps these to 0, so the level is never
        // negative.
        a1 = (float) Math.log(a1) * 5;
        a1 = Math.max(a1, 0) * 1.1999999f;
        a1 = a1 / 4;
        valueTV.setText(String.format("%.1f", a1));

        // Drops the oldest point once more than HISTORY_SIZE are stored, before the new one is
        // appended.
        if (historySeries.size() > HISTORY_SIZE) {
            historySeries.removeFirst();
        }
        // add the latest value
        historySeries.addLast(null, a1);

        // Bands are 0 to 4, above 4 to 5, above 5 to 7, above 7 to 9, and above 9. Because a1 is
        // never negative, exactly one branch matches, and its greyCursors call clears the previous
        // red cursor before it highlights its own.
        if(a1 >= 0 && a1 <= 4) {
            greyCursors();
            cursor1.setImageDrawable(getResources().getDrawable(R.drawable.redcursor));
            tv1.setTextColor(Color.RED);
        } else {
            tv1.setTextColor(Color.GRAY);
        }

        if(a1 > 4 && a1 <= 5) {
            greyCursors();
            cursor2.setImageDrawable(getResources().getDrawable(R.drawable.redcursor));
            tv2.setTextColor(Color.RED);
        } else {
            tv2.setTextColor(Color.GRAY);
        }

        if(a1 > 5 && a1 <= 7) {
            greyCursors();
            cursor3.setImageDrawable(getResources().getDrawable(R.drawable.redcursor));
            tv3.setTextColor(Color.RED);
        } else {
            tv3.setTextColor(Color.GRAY);
        }

        if(a1 > 7 && a1 <= 9) {
            greyCursors();
            cursor4.setImageDrawable(getResources().getDrawable(R.drawable.redcursor));
            tv4.setTextColor(Color.RED);
        } else {
            tv4.setTextColor(Color.GRAY);
        }

        if(a1 > 9) {
            greyCursors();
            cursor5.setImageDrawable(getResources().getDrawable(R.drawable.redcursor));
            tv5.setTextColor(Color.RED);
        } else {
            tv5.setTextColor(Color.GRAY);
        }
    }
}
