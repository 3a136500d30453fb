/*
 * Shared test helpers plus a runnable demo: main runs this class's own test through JUnit and
 * exits with 0 on success, 1 otherwise. The helpers register a shadow accelerometer with
 * Robolectric's sensor manager, build ActivityGraph through setup, push readings to every
 * registered listener and report which level is shown in red. run chains them: it opens the
 * screen, replays readings from a file, prints each result, saves a picture of the screen and
 * presses back.
 */
package com.peldetra.vibrometer;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

// The start (see the README), and helpers that the tests share.
@RunWith(RobolectricTestRunner.class)
public class Phone {

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(Phone.class).wasSuccessful() ? 0 : 1);
    }

    static SensorManager sensors() {
        return RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
    }

    /**
     * One instance shared by open and read, so events come from the same sensor that open adds.
     */
    static Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

    static ActivityGraph open(boolean withAccelerometer) {
        if (withAccelerometer) {
            // Must happen before the activity is built; otherwise the activity finds no
            // accelerometer and closes.
            shadowOf(sensors()).addSensor(accelerometer);
        }
        return Robolectric.buildActivity(ActivityGraph.class).setup().get();
    }

    static void read(float... xyz) {
        // Delivers one event with the given values, in x, y, z order, to every listener on the
        // shadow sensor manager.
        shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(xyz).build());
    }

    // each red level label, with a * for each red cursor
    static String lit(ActivityGraph a) {
        TextView[] labels = {a.tv1, a.tv2, a.tv3, a.tv4, a.tv5};
        ImageView[] cursors = {a.cursor1, a.cursor2, a.cursor3, a.cursor4, a.cursor5};
        String lit = "";
        for (int i = 0; i < 5; i++) {
            // A label counts only if its text colour is exactly Color.RED, and a cursor only if
            // its drawable was made from redcursor. For example, "5 to 7*" means that label and
            // its cursor are both red.
            lit += labels[i].getCurrentTextColor() == Color.RED ? labels[i].getText() : "";
            lit += shadowOf(cursors[i].getDrawable()).getCreatedFromResId() == R.drawable.redcursor ? "*" : "";
        }
        return lit;
    }

    @Test
    public void run() throws Exception {
        // Boolean.getBoolean is true only when the noSensor system property equals "true", which
        // opens the screen without an accelerometer.
        ActivityGraph activity = open(!Boolean.getBoolean("noSensor"));
        if (activity.isFinishing()) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast() + "\nscreen closed");
            return;
        }
        // Each line of the file named by the readings property must hold three numbers separated
        // by whitespace. trim allows leading spaces, and a line with fewer numbers throws.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("readings")))) {
            String[] v = line.trim().split("\\s+");
            read(Float.parseFloat(v[0]), Float.parseFloat(v[1]), Float.parseFloat(v[2]));
            System.out.println(line + " -> value " + activity.valueTV.getText() + ", level " + lit(activity));
        }
        View screen = activity.getWindow().getDecorView();
        // Draws the laid-out window into an ARGB bitmap of the decor view's size and writes it to
        // target/screen.png, so the target directory must already exist.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Ends the run the way a user would, and prints whether the screen is now finishing.
        activity.onBackPressed();
        System.out.println("back pressed, screen closing: " + activity.isFinishing());
    }
}
