/*
 * Builds StorageLocation objects, turning a directory whose marker files cannot be written into a
 * null result instead of an exception.
 */
package ua.raldaria.isadandroid.utils;

import java.io.File;
import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class StorageLocationFactory {

    @Inject
	public StorageLocationFactory() {}
	
	/**
	 * Callers must handle null, because any IOException from the constructor is swallowed.
	 */
	StorageLocation createStorageLocation(File dir) {
        StorageLocation result = null;
        try {
            result = new StorageLocation(dir);
        } catch (IOException e) {
            // unusable location, return null
        }
	    return result;
    }

    StorageLocation createStorageLocation(String volumeId, long totalBytes) {
		return new StorageLocation(volumeId, totalBytes);
	}
}
