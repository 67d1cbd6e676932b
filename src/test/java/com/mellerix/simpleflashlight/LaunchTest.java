/*
 * Native graphics mode is used so that drawing the decor view produces real pixels. The test
 * checks the visible buttons and the default size, then writes the rendered window as a PNG.
 */
package com.mellerix.simpleflashlight;

import android.graphics.Bitmap;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The launcher starts the main screen. Also the README's start command: it saves the
 * screen as target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest extends PhoneTestBase {

    @Test
    public void launcherStartsMainScreen() throws Exception {
        MainActivity activity = launch();

        assertTrue(activity.findViewById(R.id.btnOnOffFlash).isShown());
        assertTrue(activity.findViewById(R.id.btnLaunchFloatingButton).isShown());
        // btnNew must start GONE with fresh preferences.
        assertEquals(View.GONE, activity.findViewById(R.id.btnNew).getVisibility());
        // 200 is the size reported before the menu changes it. The menu test steps from it by
        // five.
        assertEquals(200, new com.mellerix.simpleflashlight.MainFunctionality.PreferenceHelper(activity).getButtonSize());

        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the activity must already be laid
        // out; a zero width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new android.graphics.Canvas(bitmap));
        // The path is relative, so the file goes under the working directory's target folder,
        // which must exist or FileOutputStream throws.
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality value is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + file.getAbsolutePath());
    }
}
