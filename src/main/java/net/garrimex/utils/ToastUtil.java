/*
 * Shows short toasts through one shared instance, building each toast on the application context
 * rather than the context passed in.
 */
package net.garrimex.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastUtil {

    public static final ToastUtil INSTANCE = new ToastUtil();

    /** Shows the text as it is; nothing without a context or text. */
    public void makeRawToast(Context context, String text) {
        if (context != null && !TextUtils.isEmpty(text)) {
            Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
        }
    }
}
