/*
 * Wraps one MIDP record store, opened by name at construction and created if it does not exist
 * yet. Each int or boolean is stored as a record of its own, encoded with DataOutputStream: 4
 * bytes for an int, 1 byte for a boolean. Every storage and I/O exception is printed and
 * swallowed, so failures show up only as the default results 0 or false. If opening fails, store
 * stays null, and the later calls throw NullPointerException, which none of their catch blocks
 * handles.
 */
package Dock;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class RecordStoreManager {

    private String storeName;
    /**
     * Public and possibly null when the open failed.
     */
    public RecordStore store;

    public RecordStoreManager(String storeName) {
        this.storeName = storeName;
        store = openStore();
    }

    /**
     * Passing true creates the store when it is missing; any failure returns null, which the
     * constructor stores as it is.
     */
    public final RecordStore openStore() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(storeName, true);
        } catch (RecordStoreFullException ex) {
            ex.printStackTrace();
        } catch (RecordStoreNotFoundException ex) {
            ex.printStackTrace();
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        }
        return store;
    }

    /**
     * Appends a new record and returns its id. RMS ids start at 1, so a result of 0 means the
     * write failed.
     */
    public final int saveBoolean(boolean value) {
        int recordId = 0;
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        DataOutputStream outputStream = new DataOutputStream(byteStream);
        try {
            outputStream.writeBoolean(value);
            // Save the record.
            byte[] b = byteStream.toByteArray();
            // The bytes are taken from the stream before it is closed; closing happens only after
            // a successful add.
            recordId = store.addRecord(b, 0, b.length);
            outputStream.close();
            byteStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (RecordStoreNotOpenException ex) {
            ex.printStackTrace();
        } catch (RecordStoreFullException ex) {
            ex.printStackTrace();
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        }
        return recordId;
    }

    /**
     * An int is written as 4 big-endian bytes: 1500 becomes 00 00 05 DC. The result is the new
     * record id, or 0 on failure.
     */
    public final int saveInt(int x) {
        int recordId = 0;
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        DataOutputStream outputStream = new DataOutputStream(byteStream);
        try {
            outputStream.writeInt(x);
            // Save the record.
            byte[] b = byteStream.toByteArray();
            recordId = store.addRecord(b, 0, b.length);
            outputStream.close();
            byteStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (RecordStoreNotOpenException ex) {
            ex.printStackTrace();
        } catch (RecordStoreFullException ex) {
            ex.printStackTrace();
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        }
        return recordId;
    }

    /**
     * Overwrites record 1 with a one-byte boolean.
     */
    public final void updateBoolean(boolean value, int recordId) {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        DataOutputStream outputStream = new DataOutputStream(byteStream);
        try {
            outputStream.writeBoolean(value);
            // Save the record.
            byte[] b = byteStream.toByteArray();
            // setRecord replaces the whole record, so a record 1 that held an int is cut down to
            // one byte.
            store.setRecord(1, b, 0, b.length);
            outputStream.close();
            byteStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (RecordStoreNotOpenException ex) {
            ex.printStackTrace();
        } catch (InvalidRecordIDException ex) {
            ex.printStackTrace();
        } catch (RecordStoreFullException ex) {
            ex.printStackTrace();
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Replaces record recordId with the 4-byte value; an id that does not exist is printed and the
     * call returns without writing.
     */
    public final void updateInt(int value, int recordId) {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        DataOutputStream outputStream = new DataOutputStream(byteStream);
        try {
            outputStream.writeInt(value);
            // Save the record.
            byte[] b = byteStream.toByteArray();
            store.setRecord(recordId, b, 0, b.length);
            outputStream.close();
            byteStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (RecordStoreNotOpenException ex) {
            ex.printStackTrace();
        } catch (InvalidRecordIDException ex) {
            ex.printStackTrace();
        } catch (RecordStoreFullException ex) {
            ex.printStackTrace();
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns true when the store holds at least one record, and false when it is empty or not
     * open.
     */
    public final boolean hasRecords() {
        boolean flag = false;
        try {
            if (store.getNumRecords() > 0) {
                flag = true;
            } else {
                flag = false;
            }
        } catch (RecordStoreNotOpenException ex) {
            ex.printStackTrace();
        }
        return flag;
    }

    /**
     * Reads the first 4 bytes of record recordId. A record shorter than that raises EOFException,
     * an IOException, and gives 0, the same result as a stored 0 or a missing record.
     */
    public final int readInt(int recordId) {
        int x = 0;
        try {
            byte[] b = store.getRecord(recordId);
            ByteArrayInputStream inputStream = new ByteArrayInputStream(b);
            DataInputStream dataStream = new DataInputStream(inputStream);
            x = dataStream.readInt();
        } catch (RecordStoreNotOpenException ex) {
            ex.printStackTrace();
        } catch (InvalidRecordIDException ex) {
            ex.printStackTrace();
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return x;
    }

    /**
     * Reads record 1 and returns true when its first byte is not zero; any failure gives false.
     */
    public final boolean readBoolean(int recordId) {
        boolean value = false;
        try {
            byte[] b = store.getRecord(1);
            ByteArrayInputStream inputStream = new ByteArrayInputStream(b);
            DataInputStream dataStream = new DataInputStream(inputStream);
            value = dataStream.readBoolean();
        } catch (RecordStoreNotOpenException ex) {
            ex.printStackTrace();
        } catch (InvalidRecordIDException ex) {
            ex.printStackTrace();
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return value;
    }
}
