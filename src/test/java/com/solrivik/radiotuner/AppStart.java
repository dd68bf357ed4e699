/*
 * Launches the main screen through the driver and waits until the Local list has rows. It then
 * prints the tabs with the selected one bracketed, the country button's text, each station row's
 * name, and the player bar's name and metadata. When Robolectric runs with native graphics, it
 * draws the decor view into a bitmap and writes it as a PNG under target. The try-with-resources
 * block closes the driver even when a wait or the file write fails.
 */
package com.solrivik.radiotuner;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.solrivik.radiotuner.activities.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start (README): MainActivity from the launcher intent, against the stand-in server.
 * It prints what the screen shows and, where Robolectric's native graphics runs, saves a PNG of
 * it as target/app-start.png. Not a test: surefire runs it only when named with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        try (AppDriver driver = new AppDriver()) {
            MainActivity activity = driver.launch();
            // Rows appear only after the stations have loaded, so printing before this wait would
            // show an empty list.
            AppDriver.waitFor("the Local tab's stations", () ->
                    ((RecyclerView) activity.findViewById(R.id.local_recyclerView)).getChildCount() > 0);

            TabLayout tabs = activity.findViewById(R.id.tabs);
            StringBuilder titles = new StringBuilder();
            for (int i = 0; i < tabs.getTabCount(); i++) {
                // The selected tab's title is wrapped in brackets and every title is followed by
                // two spaces. For three tabs with the first selected, the line reads "[A]  B  C
                // ".
                titles.append(i == tabs.getSelectedTabPosition() ? "[" + tabs.getTabAt(i).getText() + "]" : tabs.getTabAt(i).getText()).append("  ");
            }
            System.out.println("Tabs:        " + titles);
            System.out.println("Country:     " + AppDriver.text(activity, R.id.local_select_btn));
            for (String name : AppDriver.rowNames(activity.findViewById(R.id.local_recyclerView))) {
                System.out.println("  station:   " + name);
            }
            System.out.println("Player bar:  " + AppDriver.text(activity, R.id.txt_radio_name) + " | " + AppDriver.text(activity, R.id.txt_metadata));

            // Only native graphics draws real pixels, so in any other mode the whole screenshot
            // step is skipped.
            if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
                View root = activity.getWindow().getDecorView();
                // The bitmap takes the decor view's laid-out size. A zero width or height makes
                // createBitmap throw, so this needs the launched window to have been laid out.
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                // The path is relative to the working directory, and the target directory must
                // already exist or the stream cannot be opened.
                File png = new File("target", "app-start.png");
                try (FileOutputStream out = new FileOutputStream(png)) {
                    // PNG is lossless, so the quality argument of 100 has no effect on the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("Screen:      " + png.getAbsolutePath());
            }
        }
    }
}
