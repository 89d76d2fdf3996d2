package com.norderen.mycellcard;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.allenix.facelib.server.EkycBackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)

public class ScratchFlowApptest {

    private static Intent next(Activity a) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent n = shadowOf(a).getNextStartedActivity();
            if (n == null) n = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (n != null) { System.out.println("NEXT " + n + " extras " + n.getExtras()); return n; }
            Thread.sleep(50);
        }
        System.out.println("NEXT none from " + a);
        return null;
    }

    @Test
    public void flow() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EkycBackendServer server = new EkycBackendServer().start();
        System.setProperty("ekyc.url", server.getBaseUrl());
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            main.findViewById(R.id.main_document).performClick();
            Intent i = next(main);
            Activity pre = Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
            pre.findViewById(R.id.certificationPassport).performClick();
            i = next(pre);
            Activity take = Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
            for (int k = 0; k < 20; k++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50); }
            take.findViewById(R.id.certificationCapture).performClick();
            i = next(take);
            Activity show = Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
            show.findViewById(R.id.cerPreviewNext).performClick();
            i = next(show);
            Activity wait = Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
            for (int k = 0; k < 100; k++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50); }
            next(wait);
            String r = ((TextView) main.findViewById(R.id.main_result)).getText().toString();
            System.out.println("RESULT " + (r.length() > 400 ? r.substring(0, 400) + "...(" + r.length() + ")" : r));
        } finally {
            System.clearProperty("ekyc.url");
            server.stop();
        }
    }
}
