/*
 * Drives the example host end to end under Robolectric. run starts HelpCenterServer, opens the
 * history, AI search and task screens through show, and sends a reply with a file on the task
 * screen; the server is stopped in finally whatever fails. show builds ExampleActivity with the
 * server URL and screen extras, waits until enough text is visible and prints it. texts walks the
 * view tree depth first. The reply step clicks through the sheet dialog, feeds back a file as a
 * picker result and waits until the server recorded a reply request.
 */
package net.garrimex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import net.garrimex.Waits;
import net.garrimex.common.ApiPath;
import net.garrimex.stubs.HelpCenterServer;
import net.garrimex.utils.ResResolver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the stand-in server and the example host under Robolectric, opens each screen and
 * prints the texts it shows; on the task screen it also sends a reply with an attachment. Run it
 * with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h3000dp")
public class ExampleMain {

    /**
     * Set in run and read by show and replyWithAttachment, so both work only while run has the
     * server started.
     */
    private HelpCenterServer server;

    @Test
    public void run() throws Exception {
        server = HelpCenterServer.start();
        try {
            // show returns the task screen's activity, so the reply runs on the very screen that
            // was just printed.
            show(ExampleActivity.SCREEN_HISTORY, "T1001", null);
            show(ExampleActivity.SCREEN_AI_SEARCH, null, "How long until my refund arrives?");
            replyWithAttachment(show(ExampleActivity.SCREEN_TASK, "TK1", null));
        } finally {
            server.stop();
        }
    }

    private ExampleActivity show(String screen, String id, String query) throws Exception {
        // A null id or query is stored as a null extra, and the activity reads it back as null.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleActivity.class)
                .putExtra(ExampleActivity.EXTRA_SERVER, server.url())
                .putExtra(ExampleActivity.EXTRA_SCREEN, screen)
                .putExtra(ExampleActivity.EXTRA_ID, id)
                .putExtra(ExampleActivity.EXTRA_QUERY, query);
        // setup takes the activity through create, start, post-create, resume and visible, so the
        // query post from onPostCreate is queued as well.
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class, intent).setup().get();
        View content = activity.findViewById(android.R.id.content);
        // Wait until the screen's answer arrived and filled it.
        Waits.until(() -> texts(content, new StringBuilder()).length() > 200);
        print("== " + screen + " " + (id != null ? id : query), content);
        return activity;
    }

    /** Taps reply, picks a file as the system picker would hand it back, types and sends. */
    private void replyWithAttachment(ExampleActivity activity) throws Exception {
        View content = activity.findViewById(android.R.id.content);
        content.findViewById(ResResolver.getViewId("garrimex_btn_reply")).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(ResResolver.getViewId("garrimex_iv_attach")).performClick();
        sheet.findViewById(ResResolver.getViewId("garrimex_tv_pick_file")).performClick();
        // The file is written before the result is delivered, because the result hands over its
        // Uri.
        File file = new File(activity.getCacheDir(), "order-form.pdf");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("%PDF-1.4 order form".getBytes("UTF-8"));
        }
        // getNextStartedActivityForResult takes the intent the pick tap started, and receiveResult
        // answers it with RESULT_OK and the file's Uri.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        View send = sheet.findViewById(ResResolver.getViewId("garrimex_btn_send"));
        ((EditText) sheet.findViewById(ResResolver.getViewId("garrimex_et_input"))).setText("Here is the signed form.");
        Waits.until(send::isEnabled);
        print("== reply draft", sheet.findViewById(android.R.id.content));
        send.performClick();
        // The reply counts as sent once the server has recorded a request on the task reply path;
        // only then is the task screen printed again.
        Waits.until(() -> !server.received(ApiPath.TASK_REPLY).isEmpty());
        print("== task TK1 after the reply", content);
    }

    private static void print(String heading, View view) {
        System.out.println(heading);
        // print rather than println, since texts already ends each text with a newline.
        System.out.print(texts(view, new StringBuilder()));
    }

    /** The visible texts of the view tree, one per line. */
    private static StringBuilder texts(View view, StringBuilder out) {
        // A view that is INVISIBLE or GONE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        // EditText and Button are TextViews too, so typed input and button labels are listed;
        // empty texts add no line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
