/*
 * Exercises Utility's script commands through play. For the download and post commands, a local
 * HTTP server stands in for the network, and the tests check printed results, recorded script
 * callbacks, preferences and files.
 */
package jp.co.gartazo.murderroom_hh.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;

import com.billing.BillingManager;
import com.emo_framework.ShadowUtility;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import jp.co.gartazo.murderroom_hh.android.activity.util.UtilUUID;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

public class UtilityTest extends ScriptTest {
    /** Serves a PNG at /png, text at /text, echoes a post at /post and fails at /fail. */
    private static HttpServer serve() throws IOException {
        // A 2x2 bitmap gives real PNG bytes for the /png path.
        Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        final ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system choose a free port; the tests read it back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                // Every other path echoes the request body followed by a literal backslash-u
                // escape, which postsForms expects to see printed as the decoded character.
                byte[] body = path.equals("/png") ? png.toByteArray()
                        : ("posted " + new String(exchange.getRequestBody().readAllBytes(), "UTF-8") + " \\u3042").getBytes("UTF-8");
                // /fail returns the same kind of body with status 500.
                exchange.sendResponseHeaders(path.equals("/fail") ? 500 : 200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    @Test
    public void startsFromTheLauncherAndCloses() throws Exception {
        // The flag is cleared first, so the check after the run shows that starting set it again.
        Utility.loadFlurry = false;
        String printed = play("");
        assertPrints(printed, "activity: " + Utility.class.getName(), "FlurryAgent.onStartSession",
                "AppDriverTracker.requestAppDriver 0 YOUR_APPDRIVER_MEDIA_KEY 0", "FlurryAgent.onEndSession");
        assertTrue(Utility.loadFlurry);
        assertEquals("[UtilityRelease()]", ShadowUtility.calls.toString());
    }

    @Test
    public void answersBindingChecks() throws Exception {
        // The three expected outputs are checked as one block: hi, abc-BIND2 and 105 for input 5.
        assertPrints(play("BindTest|hi\nBindTest2|abc\nBindTest3|5"), "hi\nabc-BIND2\n105\n");
    }

    @Test
    public void keepsTheDeviceIdAcrossStarts() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The ids are computed before the runs, so matching them on two separate plays shows they
        // persist.
        String ids = "\n" + UtilUUID.id(app) + "\n" + UtilUUID.EncryptedId(app) + "\n";
        assertPrints(play("GetDeviceID\nGetEncryptedDeviceID"), ids);
        assertPrints(play("GetDeviceID\nGetEncryptedDeviceID"), ids);
        // 36 characters of UUID text, then the 64-character digest.
        assertTrue(ids.matches("\\n[-0-9a-f]{36}\\n[0-9a-f]{64}\\n"));
    }

    @Test
    public void tellsTheLanguage() throws Exception {
        assertPrints(play("GetLanguage\nChangeRewardLanguage|ja"), "\nen\n");
        // The language change is kept in the static BillingManager.language.
        assertEquals("ja", BillingManager.language);
    }

    @Test
    @Config(qualifiers = "ja")
    public void tellsJapanese() throws Exception {
        assertPrints(play("GetLanguage"), "\nja\n");
    }

    @Test
    public void checksTheNetwork() throws Exception {
        assertPrints(play("HasInternetConnection"), "\ntrue\n");
        Context app = RuntimeEnvironment.getApplication();
        // With no active network, the command prints false.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertPrints(play("HasInternetConnection"), "\nfalse\n");
    }

    @Test
    public void downloadsOnlyImages() throws Exception {
        HttpServer server = serve();
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        File image = new File(Utility.imagesFolder, "test.png");
        try {
            assertPrints(play("DownloadImage|" + url + "/png|test.png"), "\ntrue\n");
            // Bytes 1 to 3 of any PNG file are the ASCII letters PNG.
            assertEquals("PNG", new String(Files.readAllBytes(image.toPath()), 1, 3, "US-ASCII"));
            // A text response is rejected, so only images are saved.
            assertPrints(play("DownloadImage|" + url + "/text|test.png"), "\nfalse\n");
        } finally {
            server.stop(0);
        }
        // With the server stopped, the download fails and prints false.
        assertPrints(play("DownloadImage|" + url + "/png|test.png"), "\nfalse\n");
        image.delete();
    }

    @Test
    public void decodesUnicode() throws Exception {
        // The Java escapes put a literal backslash-u into the script, which the command decodes.
        assertPrints(play("UnicodeToString|\\u3042\\u0041x"), "\nあAx\n");
    }

    @Test
    public void postsForms() throws Exception {
        HttpServer server = serve();
        String url = "url@http://127.0.0.1:" + server.getAddress().getPort();
        try {
            // Fields written as name@value are posted as name=ab&score=3; the 500 from /fail
            // prints No Internet Connection.
            assertPrints(play("PostRequest|" + url + "/post,name@ab,score@3\nPostRequest|" + url + "/fail,name@ab"),
                    "\nposted name=ab&score=3 あ\nNo Internet Connection\n");
        } finally {
            server.stop(0);
        }
        // With the server stopped, the post also prints No Internet Connection.
        assertPrints(play("PostRequest|" + url + "/post,name@ab"), "\nNo Internet Connection\n");
    }

    @Test
    public void opensTheBrowser() throws Exception {
        assertPrints(play("OpenURL|http://127.0.0.1/a\nopenBrowser|http://127.0.0.1/b"),
                "intent: http://127.0.0.1/a\nintent: http://127.0.0.1/b\n");
    }

    @Test
    public void showsDialogsThatCallTheScript() throws Exception {
        // tap|1 presses the first button and tap|2 the second; the number after the bar comes back
        // in the callback, as 7 and -1 show.
        String printed = play("showDialog|Title,Text,ok|7\ntap|1\nshowDialog|Title,Text,ok,cancel|-1\ntap|2\nshowDialog|Title,Text|8");
        assertPrints(printed, "dialog: Title / Text [ok]\n", "dialog: Title / Text [ok] [cancel]\n");
        // Only two dialogs print, so the one without buttons shows nothing.
        assertEquals(2, printed.split("dialog:").length - 1);
        assertEquals("[callSQFunction(7,onFirstButtonPressed,,), callSQFunction(-1,onSecondButtonPressed,,), UtilityRelease()]",
                ShadowUtility.calls.toString());
    }
}
