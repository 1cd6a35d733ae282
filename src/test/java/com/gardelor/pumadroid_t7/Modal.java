package com.gardelor.pumadroid_t7;

import android.os.Looper;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Test helper for the app's modal waits (a nested Looper.loop() left by a throwing dismiss or
 * cancel listener). Under @LooperMode(INSTRUMENTATION_TEST) the main thread parks once the listener
 * has thrown; {@link #bitir()} sets its control state back to UNPAUSED so the nested loop returns
 * and the app goes on as on a device. Tests call ShadowPausedLooper.setIgnoreUncaughtExceptions(true).
 */
final class Modal {
    private Modal() {}

    private static volatile Thread bekci;

    static void bitir() throws Exception {
        Thread b = bekci;
        if (b != null) {
            b.interrupt();
            b.join();
        }
        Object servis = servis();
        long son = System.currentTimeMillis() + 10000;
        while (!durum(servis).equals("CRASHED")) {
            if (System.currentTimeMillis() > son) throw new IllegalStateException("modal loop not left");
            Thread.sleep(10);
        }
        serbest(servis);
    }

    /**
     * For @After: a main thread still parked (a listener threw with no modal wait open, or a wait
     * the test did not end) is let go, so that the teardown can't hang, and the test fails.
     */
    static void kapat() throws Exception {
        Object servis = servis();
        boolean parkta = false;
        // Work still under way (an app thread's last dismiss) gets a moment to reach the main thread.
        for (int i = 0; i < 5; i++) {
            Thread.sleep(100);
            if (durum(servis).equals("CRASHED")) {
                serbest(servis);
                parkta = true;
            } else {
                androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().waitForIdleSync();
            }
        }
        // Robolectric's teardown runs on the main thread next; a throw that only comes now would
        // park it for good, so for a while a parked main thread is let go.
        bekci = new Thread(() -> {
            try {
                for (long son = System.currentTimeMillis() + 2000; System.currentTimeMillis() < son; Thread.sleep(20))
                    if (durum(servis).equals("CRASHED")) serbest(servis);
            } catch (Exception e) {
                // the next test's modal wait has begun (interrupted)
            }
        }, "Modal-bekci");
        bekci.setDaemon(true);
        bekci.start();
        if (parkta) throw new AssertionError("main thread parked outside a modal wait");
    }

    private static Object servis() throws Exception {
        ShadowPausedLooper looper = Shadow.extract(Looper.getMainLooper());
        Field fServis = ShadowPausedLooper.class.getDeclaredField("looperControlService");
        fServis.setAccessible(true);
        return fServis.get(looper);
    }

    private static Field fDurum(Object servis) throws Exception {
        Field fDurum = servis.getClass().getDeclaredField("state");
        fDurum.setAccessible(true);
        return fDurum;
    }

    private static String durum(Object servis) throws Exception {
        return String.valueOf(fDurum(servis).get(servis));
    }

    private static void serbest(final Object servis) throws Exception {
        final Field fDurum = fDurum(servis);
        @SuppressWarnings({"unchecked", "rawtypes"})
        final Object acik = Enum.valueOf((Class) fDurum.getType(), "UNPAUSED");
        Method m = servis.getClass().getDeclaredMethod("executeControlTask", Runnable.class, boolean.class);
        m.setAccessible(true);
        m.invoke(servis, (Runnable) () -> {
            try {
                fDurum.set(servis, acik);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }, false);
    }
}
