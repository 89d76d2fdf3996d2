/*
 * Covers the app's entry points under Robolectric. It checks that MainActivity reports itself in
 * the foreground only between resume and pause and that it picks the SDK environment.
 * BlankActivity must forward a view link to MainActivity while MainActivity is not in the
 * foreground, and otherwise just finish. The carrier provisioning service's binder must pass the
 * stored activation code to its callbacks. The last test joins these: a code put on a link reaches
 * the service through MainActivity's start. MainActivity.appState and ProvisioningCode.INSTANCE
 * are static, so the tests check or set them before relying on them.
 */
package com.norderen.mycellcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.allenix.facelib.LivingFaceManager;
import com.allenix.facelib.SDKEnvironment;
import com.norderen.mycellcard.services.CarrierEuiccProvisioningService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import euicc.ProvisioningCallback;
import euicc.ProvisioningInterface;
import provisioning.ProvisioningCode;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * The same intent is used to build the service and to call onBind.
     */
    private static final String BIND_ACTION = "android.service.euicc.action.BIND_CARRIER_PROVISIONING_SERVICE";

    // The two buttons' flows run in EkycDocumentFlowTest and FaceLivenessFlowTest.
    @Test
    public void appStartsInitialisesTheBridgeAndTracksForeground() {
        // appState is static, so it must read false before any MainActivity has resumed.
        assertFalse(MainActivity.appState.isInForeground());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).create().start();
        // Creating and starting alone do not count as foreground; only resume sets it.
        assertFalse(MainActivity.appState.isInForeground());
        main.resume();
        assertTrue(MainActivity.appState.isInForeground());
        // Not the qa package, so the production environment.
        assertEquals(SDKEnvironment.PROD, LivingFaceManager.getInstance().getSdkEnvironment());
        main.pause();
        assertFalse(MainActivity.appState.isInForeground());
        main.resume();
        assertTrue(MainActivity.appState.isInForeground());
        // The full teardown runs so the activity is paused, stopped and destroyed at the end.
        main.pause().stop().destroy();
    }

    @Test
    public void blankActivityForwardsOnlyWhileMainIsInBackground() {
        assertFalse(MainActivity.appState.isInForeground());
        // The link carries both a data Uri and a page extra, so the test can tell which of them is
        // forwarded.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("mycellcard://open?page=esim"))
                .putExtra("page", "esim");
        BlankActivity blank = Robolectric.buildActivity(BlankActivity.class, link).create().get();
        Intent forwarded = shadowOf(blank).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), forwarded.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, forwarded.getAction());
        assertEquals("esim", forwarded.getStringExtra("page"));
        // The forwarded intent keeps the action and the extras but not the Uri.
        assertNull(forwarded.getData());
        assertTrue(blank.isFinishing());

        // setup runs create, start and resume, so MainActivity now counts as in the foreground.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        BlankActivity second = Robolectric.buildActivity(BlankActivity.class, link).create().get();
        // With MainActivity in front, the second BlankActivity starts nothing but still finishes.
        assertNull(shadowOf(second).getNextStartedActivity());
        assertTrue(second.isFinishing());
        main.pause().stop().destroy();
    }

    @Test
    public void provisioningBinderAnswersBothRequestsAndSkipsANullCallback() throws Exception {
        // The code is set directly, so both requests below must answer with exactly this value.
        ProvisioningCode.INSTANCE.set("LPA:1$TEST-ACTIVATION");
        ProvisioningInterface provisioning = bindProvisioning();
        List<String> answers = new ArrayList<>();
        ProvisioningCallback callback = new ProvisioningCallback.Stub() {
            @Override
            public void onResult(String code) {
                answers.add(code);
            }
        };

        provisioning.requestCode(callback);
        // requestCodeFor is given an identifier, yet it is expected to answer with the same stored
        // code.
        provisioning.requestCodeFor("89049032000001000000012345678901", callback);
        // Calls with a null callback must not throw and must add nothing, which is why the list
        // holds only two answers.
        provisioning.requestCode(null);
        provisioning.requestCodeFor("89049032000001000000012345678901", null);

        assertEquals(List.of("LPA:1$TEST-ACTIVATION", "LPA:1$TEST-ACTIVATION"), answers);
    }

    @Test
    public void activationCodeReachesTheServiceThroughMainActivitysStartingIntent() throws Exception {
        // The code is cleared first, so the one checked below can only have come from the link.
        ProvisioningCode.INSTANCE.set(null);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("mycellcard://esim"))
                .putExtra(MainActivity.EXTRA_ACTIVATION_CODE, "LPA:1$FROM-LINK");
        BlankActivity blank = Robolectric.buildActivity(BlankActivity.class, link).create().get();
        Intent forwarded = shadowOf(blank).getNextStartedActivity();
        // MainActivity is started with the intent BlankActivity forwarded, which still holds the
        // activation code extra.
        Robolectric.buildActivity(MainActivity.class, forwarded).setup().pause().stop().destroy();
        assertEquals("LPA:1$FROM-LINK", requestCode());

        // A later start from the launcher carries no code and keeps the one the link gave.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        // The launcher start carries no code and must not clear the one already stored.
        assertEquals("LPA:1$FROM-LINK", requestCode());
    }

    /**
     * The array is read right after the call, so a code is returned only if the service answers
     * before requestCode returns; otherwise the result is null.
     */
    private static String requestCode() throws Exception {
        String[] answer = new String[1];
        bindProvisioning().requestCode(new ProvisioningCallback.Stub() {
            @Override
            public void onResult(String code) {
                answer[0] = code;
            }
        });
        return answer[0];
    }

    /**
     * Each call builds a new service and calls onBind directly; asInterface on an in-process
     * binder returns the local stub, so the calls are plain method calls on the same thread.
     */
    private static ProvisioningInterface bindProvisioning() {
        Intent bind = new Intent(BIND_ACTION);
        IBinder binder = Robolectric.buildService(CarrierEuiccProvisioningService.class, bind).create().get()
                .onBind(bind);
        return ProvisioningInterface.Stub.asInterface(binder);
    }
}
