/*
 * The callback through which AttachmentPicker delivers the cached copy of a pick.
 */
package net.garrimex.data.attachment;

import java.io.File;

public interface IAttachmentPickerListener {

    /** The picked content, copied to a local file. */
    void onAttachmentPicked(File file);
}
