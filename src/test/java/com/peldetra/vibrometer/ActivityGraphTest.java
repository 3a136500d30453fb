/*
 * Robolectric tests that drive ActivityGraph with fake accelerometer readings and check what the
 * screen shows. Each test opens the activity through Phone's helpers and feeds readings with
 * readValue. It then inspects the history plot's series, the value text, the red label and cursor
 * via Phone.lit, toasts, the log and the sensor manager's listeners. The accelerometer must be
 * added before the activity is built, since opening without one makes it toast and finish.
 */
package com.peldetra.vibrometer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityGraphTest {

    // the reading whose vibration value is max(a1, 0)
    static void readValue(double a1) {
        // Only the z axis rises above gravity. For a1 = 0 the extra is exp(0)/10 = 0.1, and for a1
        // = -9.5 it is about 0.0002, which the test expects to show as 0.0.
        Phone.read(0, 0, (float) (9.80665 + Math.exp(a1 / 1.5) / 10));
    }

    @Test
    public void meterScreenOpens() {
        ActivityGraph activity = Phone.open(true);
        XYPlot plot = (XYPlot) activity.findViewById(R.id.aprHistoryPlot);
        // Bounds are read only after calculateMinMaxVals fills them in; the expected y range is 0
        // to 10 and the x range ends at 120.
        plot.calculateMinMaxVals();
        assertEquals("", Phone.lit(activity));
        assertEquals("0.0 10.0 120.0", plot.getBounds().getMinY() + " " + plot.getBounds().getMaxY() + " "
                + plot.getBounds().getMaxX());
        // The AdView here stores whatever loadAd receives, so a non-null request shows the screen
        // asked for an ad.
        assertNotNull(((AdView) activity.findViewById(R.id.adView)).request);
    }

    @Test
    public void readingsArePlottedShownAndLit() {
        ActivityGraph activity = Phone.open(true);
        XYSeries history = ((XYPlot) activity.findViewById(R.id.aprHistoryPlot)).getRegistry().getSeriesList().get(0);
        // Values sit just either side of the borders 4, 5, 7 and 9, and the last is negative. Each
        // reading must light exactly one label together with its cursor.
        double[] values = {3.99, 4.01, 4.99, 5.01, 6.99, 7.01, 8.99, 9.01, -9.5};
        String[] levels = {"Up to 4", "4 to 5", "4 to 5", "5 to 7", "5 to 7", "7 to 9", "7 to 9", "Above 9", "Up to 4"};
        for (int i = 0; i < values.length; i++) {
            readValue(values[i]);
            assertEquals(levels[i] + "*", Phone.lit(activity));
        }
        assertEquals("0.0", activity.valueTV.getText().toString());
        // The nine readings above plus these 115 make 124, three more than the 121 points the
        // history keeps.
        for (int i = 0; i < 115; i++) {
            readValue(0.05 * i);
        }
        assertEquals(121, history.size()); // the first 3 dropped, the oldest first
        // With the first three dropped, the oldest kept point is the fourth reading, 5.01.
        assertEquals(5.01, history.getY(0).doubleValue(), 0.001);
    }

    @Test
    public void noAccelerometerToastsAndCloses() {
        assertTrue(Phone.open(false).isFinishing());
        assertEquals("Your device doesn't have Required Sensor!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void redrawerFollowsTheLifecycle() throws InterruptedException {
        shadowOf(Phone.sensors()).addSensor(Phone.accelerometer);
        // Runs the full lifecycle through destroy; no listener may remain afterwards.
        assertFalse(shadowOf(Phone.sensors()).hasListener(
                Robolectric.buildActivity(ActivityGraph.class).setup().pause().stop().destroy().get()));
        String said = "";
        // The redrawer thread logs as it stops, so the log is polled every 20 ms for up to 100
        // tries (about 2 s) until the exit message appears. Messages are joined with no separator.
        for (int wait = 0; wait < 100 && !said.endsWith("exited."); wait++) {
            Thread.sleep(20);
            said = ShadowLog.getLogs().stream().map(item -> item.msg).filter(msg -> msg.startsWith("Redrawer "))
                    .reduce("", String::concat);
        }
        assertEquals("Redrawer started.Redrawer paused.Redrawer thread exited.", said);
    }

    @Test
    public void backUnregistersAndCloses() {
        ActivityGraph activity = Phone.open(true);
        // Back must both finish the activity and remove its sensor listener.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertFalse(shadowOf(Phone.sensors()).hasListener(activity));
    }
}
