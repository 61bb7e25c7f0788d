/*
 * Builds a rich TextView from a user message and checks its spans. Clickable links report through
 * the listener, and the file attachment becomes a span holding an inflated file entry. An image is
 * loaded from a local MockWebServer and adds spans once it arrives. The Events listener collects
 * clicked URLs and counts onMediaSizeResolved calls, which the test polls to know when the image
 * has loaded.
 */
package net.garrimex.data.model.rpa.msg.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import net.garrimex.data.model.rpa.msg.UserMessage;
import net.garrimex.utils.ResResolver;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RichSlicerTest {

    /**
     * Records listener callbacks for the assertions; width reports are ignored.
     */
    static class Events implements RichSlicer.OnRichTextEventListener {
        final List<String> urls = new ArrayList<>();
        int mediaResolved;

        @Override
        public void onTextWidthCalculated(int maxWidth, int width) {
        }

        @Override
        public void onUrlClicked(String url) {
            urls.add(url);
        }

        @Override
        public void onMediaSizeResolved() {
            // Polled by the test; it becomes nonzero once the remote image's size is known.
            mediaResolved++;
        }
    }

    @Test
    public void richTextViewWithSpans() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ResResolver.init(context);
        MockWebServer server = new MockWebServer();
        // A real 40×20 PNG is served so that decoding succeeds. The server binds to loopback on a
        // free port.
        Bitmap image = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        server.enqueue(new MockResponse().setBody(new Buffer().write(png.toByteArray())));
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        // The image URL points at the mock server, so the content holds a loadable image link next
        // to the form link and the page link.
        String imageUrl = server.url("/i.png").toString();

        UserMessage message = new UserMessage();
        message.setMsgStatus(2);
        message.setMessageList(new JSONObject().put("content", "go https://e.com/p?q=1&formUrlTitle=Form https://e.com/page " + imageUrl)
                .put("attachments", new JSONArray().put(new JSONObject().put("url", "https://e.com/doc")
                        .put("filename", "r.pdf").put("type", "file").put("size", 2048))).toString());
        RichSlicer slicer = new RichSlicer(context);
        Events events = new Events();
        slicer.setOnRichTextEventListener(events);
        TextView view = slicer.getRichTextMsg(message);

        // The view gets the id Integer.MAX_VALUE and a max width that is checked again after the
        // image loads.
        assertEquals(Integer.MAX_VALUE, view.getId());
        assertEquals(SpanSize.getRightfulMaxWidthForText(context, true), view.getMaxWidth());
        Spanned text = (Spanned) view.getText();
        // Clicking every clickable span before the image arrives yields only the two links; the
        // attachment does not report a URL.
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            span.onClick(view);
        }
        assertEquals(2, events.urls.size());
        // The form URL is passed on with session parameters appended, not as it was written in the
        // content.
        assertTrue(events.urls.get(0).startsWith("https://e.com/p?q=1&formUrlTitle=Form&appId="));
        assertEquals("https://e.com/page", events.urls.get(1));

        AttachmentSpan[] files = text.getSpans(0, text.length(), AttachmentSpan.class);
        assertEquals(1, files.length);
        // AttachmentSpan holds an inflated entry view whose name and size fields are filled from
        // the attachment, with 2048 bytes shown as "2.0 KB".
        TextView name = files[0].entry.findViewById(ResResolver.getViewId("garrimex_tv_file_name"));
        TextView size = files[0].entry.findViewById(ResResolver.getViewId("garrimex_tv_file_size"));
        assertEquals("r.pdf", name.getText().toString());
        assertEquals("2.0 KB", size.getText().toString());

        // The image arrives through Glide on a background thread: then a second ImageSpan and a click.
        for (int i = 0; i < 500 && events.mediaResolved == 0; i++) {
            // Polls for up to 500 × 10 ms, idling the main looper each time so that callbacks
            // posted to it run.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The server is no longer needed once the image has been fetched.
        server.shutdown();
        // The text is read again to see the spans added after the image loaded.
        text = (Spanned) view.getText();
        assertEquals(2, text.getSpans(0, text.length(), ImageSpan.class).length);
        ClickableSpan[] clicks = text.getSpans(0, text.length(), ClickableSpan.class);
        // The loaded image brings a third clickable span on top of the two links.
        assertEquals(3, clicks.length);
        assertEquals(SpanSize.getRightfulMaxWidthForText(context, true), view.getMaxWidth());
    }
}
