/*
 * Drives the app under Robolectric in place of the engine and Android: activities this app starts
 * are built and set up in process, and other packages' intents are only printed, never opened.
 */
package com.emo_framework;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.android.vending.billing.Market;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;

import jp.co.gartazo.murderroom_hh.android.activity.Utility;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start, standing in for Android and the engine (neither is rebuilt): launches the launcher
 * activity under Robolectric, then calls Utility's public methods as the engine's script would, one
 * line of standard input each ("Method|arg|arg"; "tap|1" and "tap|2" press a dialog's buttons). After
 * each line it runs the main looper, launches this app's started activities, and prints other
 * started intents, dialogs and toasts. At the end of input it closes Utility.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private static AlertDialog shownDialog;
    private static Toast shownToast;

    public static void main(String[] args) throws IOException {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Market.register();
        play(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
    }

    public static void play(BufferedReader script) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowUtility.calls.clear();
        ActivityController<? extends Activity> controller =
                launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Utility utility = (Utility) controller.get();
        settle();
        String line;
        while ((line = script.readLine()) != null) {
            try {
                String result = call(utility, line.split("\\|", -1));
                if (result != null) {
                    System.out.println(result);
                }
                settle();
            } catch (Exception e) {
                System.out.println("error: " + (e instanceof InvocationTargetException ? e.getCause() : e));
            }
        }
        // Closing runs the activity's pause, stop and destroy in that order, as Android does when
        // the activity finishes.
        controller.pause().stop().destroy();
        settle();
    }

    private static String call(Utility utility, String[] words) throws Exception {
        if (words[0].equals("tap")) {
            int which = words[1].equals("1") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE;
            ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
            return null;
        }
        for (Method method : Utility.class.getDeclaredMethods()) {
            Class<?>[] types = method.getParameterTypes();
            // A method is picked by name and argument count only; int parameters are parsed from
            // the text, and every other parameter gets the raw string.
            if (method.getName().equals(words[0]) && types.length == words.length - 1 && Modifier.isPublic(method.getModifiers())) {
                Object[] args = new Object[types.length];
                for (int i = 0; i < args.length; i++) {
                    args[i] = types[i] == int.class ? (Object) Integer.valueOf(words[i + 1]) : words[i + 1];
                }
                Object result = method.invoke(utility, args);
                return method.getReturnType() == void.class ? null : String.valueOf(result);
            }
        }
        throw new NoSuchMethodException(words[0]);
    }

    private static ActivityController<? extends Activity> launch(Intent intent) throws ClassNotFoundException {
        String name = intent.getComponent().getClassName();
        System.out.println("activity: " + name + (intent.getExtras() == null ? "" : " " + intent.getExtras()));
        return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup();
    }

    private static void settle() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            ComponentName component = intent.getComponent();
            if (component != null && component.getPackageName().equals(app.getPackageName())) {
                launch(intent);
            } else {
                System.out.println("intent: " + intent.toUri(0));
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog != shownDialog) {
            shownDialog = dialog;
            StringBuilder text = new StringBuilder("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
            for (int which : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE }) {
                Button button = dialog.getButton(which);
                if (button.getVisibility() == View.VISIBLE) {
                    text.append(" [").append(button.getText()).append("]");
                }
            }
            System.out.println(text);
        }
        if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != shownToast) {
            shownToast = ShadowToast.getLatestToast();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }
}
