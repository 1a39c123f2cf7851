package com.dortabex.center.ui.gatt;

/**
 * Told the number of lines read so far while a firmware file is parsed.
 */
public interface FileReadProgressListener {
    void onFileReadProgressUpdate(int lineCount);
}
