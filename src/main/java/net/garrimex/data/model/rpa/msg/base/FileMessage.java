/*
 * Holds an image, video or file message. The name and raw size sit beside the URL in content, and
 * the size is formatted only when it is read.
 */
package net.garrimex.data.model.rpa.msg.base;

import net.garrimex.utils.FileUtil;

/**
 * An image, video or file message: the content is the file's URL.
 */
public class FileMessage extends Message {

    private String fileName = "";
    private long fileSize;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /** The size formatted for display, for example "1.5 KB". */
    public String getFileSize() {
        return FileUtil.getFormattedSize(fileSize);
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }
}
