/*
 * Opens plain file streams for reading and writing; each call opens a new stream that the caller
 * owns and must close.
 */
package ua.raldaria.isadandroid.utils.factories;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Opens streams, so that callers can be handed other streams in their place.
 */
@Singleton
public class StreamFactory {

    @Inject
    public StreamFactory() {
    }

    public InputStream createFileInputStream(File file) throws FileNotFoundException {
        // Throws FileNotFoundException when the file is missing, is a directory or cannot be read.
        return new FileInputStream(file);
    }

    public FileOutputStream createFileOutputStream(File file, boolean append) throws FileNotFoundException {
        // With append true, writes go after the existing contents; with false, the file is emptied
        // first.
        return new FileOutputStream(file, append);
    }
}
