package net.garrimex.example;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.garrimex.Waits;
import net.garrimex.stubs.HelpCenterServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Starts the stand-in server and the example host under Robolectric, opens each screen and
 * prints the texts it shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h3000dp")
public class ExampleMain {

    @Test
    public void run() throws Exception {
        HelpCenterServer server = HelpCenterServer.start();
        try {
            show(server, ExampleActivity.SCREEN_HISTORY, "T1001", null);
            show(server, ExampleActivity.SCREEN_AI_SEARCH, null, "How long until my refund arrives?");
            show(server, ExampleActivity.SCREEN_TASK, "TK1", null);
        } finally {
            server.stop();
        }
    }

    private static void show(HelpCenterServer server, String screen, String id, String query) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleActivity.class)
                .putExtra(ExampleActivity.EXTRA_SERVER, server.url())
                .putExtra(ExampleActivity.EXTRA_SCREEN, screen)
                .putExtra(ExampleActivity.EXTRA_ID, id)
                .putExtra(ExampleActivity.EXTRA_QUERY, query);
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class, intent).setup().get();
        View content = activity.findViewById(android.R.id.content);
        // Wait until the screen's answer arrived and filled it.
        Waits.until(() -> texts(content, new StringBuilder()).length() > 200);
        System.out.println("== " + screen + " " + (id != null ? id : query));
        System.out.print(texts(content, new StringBuilder()));
    }

    /** The visible texts of the view tree, one per line. */
    private static StringBuilder texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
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
