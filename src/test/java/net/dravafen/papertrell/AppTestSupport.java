package net.dravafen.papertrell;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.sociallayer.MBConst;
import net.dravafen.papertrell.utils.Utils;

import org.robolectric.RuntimeEnvironment;

import stubserver.SocialServer;

/**
 * Starts the service stand-in on a free loopback port and points the app at it the way
 * ServerSettings does; waits for background work.
 */
public final class AppTestSupport {

    public static SocialServer startServer() throws IOException {
        SocialServer server = new SocialServer(0);
        Context context = RuntimeEnvironment.getApplication();
        String base = "http://127.0.0.1:" + server.getPort() + "/";
        Utils.saveDetails(context, "server", base + "Applications/");
        Utils.saveDetails(context, "mblurbService", base);
        Utils.saveDetails(context, "mblurbRegister", base);
        PapyrusConst.WEBSERVICE_URL = base + "Applications/";
        MBConst.MBLURB_WEBSERVICE_URL = base;
        MBConst.MBLURB_REGISTER_URL = base;
        return server;
    }

    /**
     * Runs the main looper until the condition holds (AsyncTasks work on real threads).
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
