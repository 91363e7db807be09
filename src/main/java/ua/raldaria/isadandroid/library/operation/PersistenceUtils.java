package ua.raldaria.isadandroid.library.operation;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.model.Content;

/**
 * Persists content collections as local storage ids only, written with an ObjectOutputStream and
 * Base64-encoded. Reading resolves each id back to an object through a Queryable.
 */
@Singleton
public class PersistenceUtils {
	@Inject
	public PersistenceUtils() {
		
	}
	/**
	 * Expects an int count followed by that many UTF ids, which is one block as written by
	 * writeObjectCollectionsForPersistence. Ids that cannot be resolved are logged and skipped, so
	 * the collection can grow by fewer than the count. Objects are appended; existing entries are
	 * kept.
	 */
	public <T> void readPersistedObjectCollection(ObjectInputStream in, Collection<T> collection, Queryable<T> queryable) throws IOException, SQLException { 
		int size = in.readInt();
		for (int i = 0; i < size; i ++) {
			// read FolioPart's only store IDs
			String id = in.readUTF();
			T t = queryable.queryForId(id);
			if(t != null) {
				collection.add(t);
			} else {
				DpsLog.e(DpsLogCategory.DATABASE, "Unable to find FolioPart: " + id);
			}
		}
	}
	
	/**
	 * Serializes collections of folio parts. The parts themselves are not serialized.
	 * 
	 * @param collections Lists of FolioParts to serialize. If there is more than one collection
	 *        they will be serially appended to the output.
	 * @return A String containing the encoded binary form of the folio parts in the list.
	 */
	public String writeObjectCollectionsForPersistence(Iterable<? extends Collection<? extends Content<?>>> collections) throws IOException {
		// Each collection becomes one block: its size, then its ids. For example, two collections
		// holding 2 and 1 items give int 2, two ids, int 1, one id. Reading them back takes one
		// readPersistedObjectCollection call per block, in the same order.
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			for(Collection<? extends Content<?>> collection : collections) {
				// Holding the collection's monitor keeps the size and the ids consistent for
				// writers that lock the same collection.
				synchronized (collection) {
					oos.writeInt(collection.size());
					for(Content<?> c : collection) {
						// to persist only store the ID instead of the whole object
						// The objects will be retrieved from the data base when we de-serialize
						oos.writeUTF(c.getLocalStorageId());
					}
				}
			}
			// Closing flushes the buffered block data, so the byte array is taken only after
			// close.
			oos.close();
			String str = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
			baos.close();
			return str;
		} catch (IOException e) {
			DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem serializing the collections of content");
		}
		// An IOException is logged and null is returned instead of propagating.
		return null;

	}
	
	
	/**
	 * Expects an int entry count, then for each entry an int length, the key, and length ids. The
	 * length comes before the key. A repeated key replaces the earlier list, and unresolved ids
	 * are dropped from their list.
	 */
	public <T> void readPersistedObjectMap(ObjectInputStream in, Map<String,ArrayList<T>> map, Queryable<T> queryable) throws IOException, SQLException { 
		int numberOfEntries = in.readInt();
		for (int i = 0; i < numberOfEntries; i ++) {
			// read the size of the array belonging to the next key
			int arrayLength = in.readInt();
			// read the key for the new array
			String key = in.readUTF();
			ArrayList<T> array = new ArrayList<T>();
			for (int j = 0; j < arrayLength; j++) {
				String id = in.readUTF();
				T t = queryable.queryForId(id);
				if(t != null) {
					array.add(t);
				} else {
					DpsLog.e(DpsLogCategory.DATABASE, "Unable to find FolioPart: " + id);
				}
			}
			map.put(key,array);	
			
		}
	}
	
	/**
	 * Serializes a map of keys to collections of folio parts. The parts themselves are not serialized.
	 * 
	 * @param map Map of keys to lists of FolioParts to serialize.
	 * @return A String containing the encoded binary form of the folio parts in the map.
	 */
	public String writeObjectMapForPersistence(Map<String,? extends Collection<? extends Content<?>>> map) throws IOException {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			// firs write how many keys and arrays we have
			oos.writeInt(map.size());
			for(Map.Entry<String, ? extends Collection<? extends Content<?>>> entry : map.entrySet()) {
				// This locks the entry object, not the collection it holds.
				synchronized (entry) {
					// now write the size of the array belonging to the next key
					Collection<? extends Content<?>> collection = entry.getValue();
					oos.writeInt(collection.size());
					// now write the key
					oos.writeUTF(entry.getKey());
					for(Content<?> c : collection) {
						// to persist only store the ID instead of the whole object
						// The objects will be retrieved from the data base when we de-serialize
						oos.writeUTF(c.getLocalStorageId());
					}
				}
			}
			oos.close();
			String str = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
			baos.close();
			return str;
		} catch (IOException e) {
			DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem serializing the collections of content");
		}
		return null;

	}
	
	/**
	 * Returns null when the stream held null or the class could not be found. An IOException
	 * propagates to the caller.
	 */
	public Object readPersistedObject(ObjectInputStream in) throws IOException  { 
		Object object = null;
		try {
			object = in.readObject();
			if(object == null) {
				DpsLog.e(DpsLogCategory.DATABASE, "Read object return null");
			}
		} catch (ClassNotFoundException e) {
			DpsLog.e(DpsLogCategory.DATABASE, "ClassNotFoundException: There was a problem de-serializing the content ");
		}
		return object;
	}
	

	/**
	 * Serializes an object and stores it in a string.
	 * 
	 * @param object Object to serialize
	 * @return A String containing the encoded binary form of the object.
	 */
	public<T> String writeObjectForPersistence(T object) throws IOException {
		// Stays null if writing fails, for example with NotSerializableException, which is an
		// IOException.
		String str = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(object);
			oos.close();
			str = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
			baos.close();
		} catch (IOException e) {
			DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem serializing the content");
		}
		return str;
	}
}
