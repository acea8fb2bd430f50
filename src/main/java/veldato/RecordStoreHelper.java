/*
 * Wraps a single named RMS record store that holds strings. open must be called before any record
 * method, because those methods use the store field.
 */
package veldato;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/************************
 * RMS helper.
 *
 ************************/
public class RecordStoreHelper {
  RecordStore store = null;
  String storeName = null;

  public RecordStoreHelper(String storeName) {
    this.storeName = storeName;
  }

  /**
   * Passing true creates the store if it is missing.
   */
  public void open() throws RecordStoreException {
    store = RecordStore.openRecordStore(storeName, true);
  }

  public void close() throws RecordStoreException {
    store.closeRecordStore();
  }

  public void delete() throws RecordStoreException {
    RecordStore.deleteRecordStore(storeName);
  }

  public boolean isEmpty() throws RecordStoreException {
    if (store.getNumRecords() == 0) {
      return true;
    }
    else {
      return false;
    }
  }

  /**
   * setRecord replaces an existing record id. RMS record ids start at 1, and an id that does not
   * exist raises an exception.
   */
  public void writeRecord(String str, int i) throws RecordStoreException {
    byte[] bStr = str.getBytes();
    store.setRecord(i, bStr, 0, str.length());
  }

  public String readRecord(int i) throws RecordStoreException {
    String str = null;

    byte[] bStr = store.getRecord(i);
    // Both a null and an empty record come back as an empty string, so callers never receive null.
    if (bStr == null || bStr.length == 0) { // getRecord gives null for a record with no data
      str = "";
    }
    else {
      str = new String(bStr);
    }
    return str;
  }

  public void addRecord(String str) throws RecordStoreException {
    byte[] bStr = str.getBytes();

    store.addRecord(bStr, 0, bStr.length);
  }
}
