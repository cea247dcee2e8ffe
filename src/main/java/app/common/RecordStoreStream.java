package app.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Stores all written values as one record, id 1, in the named record store. Values must be read
 * back in the same order and types they were written.
 */
public final class RecordStoreStream {
	private DataInputStream reader;
	private DataOutputStream writer;
	private ByteArrayOutputStream buffer;
	private byte[] data;
	
	private String recordName = null;

	public RecordStoreStream(String recordStoreName) {
		recordName = recordStoreName;
	}

	/**
	 * Can be called repeatedly, because fields that are already null are skipped. Errors on close
	 * are ignored.
	 */
	public final void close() {
		try {			
			if ( reader != null ) { reader.close(); reader = null; }
			if ( writer != null ) { writer.close(); writer = null; }
			if ( buffer != null ) { buffer.close(); buffer = null; }
			data = null;
		} catch ( Exception e ) {
		}
	}
	
	/**
	 * True only when the store exists and holds at least one record. A missing store gives false;
	 * other record store errors propagate.
	 */
	public final boolean exists() throws Exception {
		try {
			RecordStore store;
			if ( (store = RecordStore.openRecordStore(recordName, false)).getNumRecords() > 0 ) {
				store.closeRecordStore();
				return true;
			} else {
				store.closeRecordStore();
				return false;
			}
		} catch ( RecordStoreNotFoundException e ) {
			return false;
		}
	}
	
	/**
	 * Must run before any read method. It loads record 1 whole into memory.
	 */
	public final void open() throws Exception {
		RecordStore store = RecordStore.openRecordStore(recordName, false);
		data = store.getRecord(1);
		store.closeRecordStore();
		reader = new DataInputStream(new ByteArrayInputStream(data));
	}
	
	public final boolean readBoolean() throws IOException {
		return reader.readBoolean();
	}
	
	public final byte readByte() throws IOException {
		return reader.readByte();
	}

	public final int readInt() throws IOException {
		return reader.readInt();
	}

	public final long readLong() throws IOException {
		return reader.readLong();
	}

	public final String readUTF() throws IOException {
		return reader.readUTF();
	}
	
	/**
	 * Must run before the write methods and save. Each call starts with an empty buffer.
	 */
	public final void beginWrite() throws IOException {
		buffer = new ByteArrayOutputStream();
		writer = new DataOutputStream(buffer);
	}
	
	public final void writeBoolean(boolean b) throws IOException {
		writer.writeBoolean(b);
	}

	public final void writeByte(byte b) throws IOException {
		writer.writeByte(b);
	}
	
	public final void writeInt(int i) throws IOException {
		writer.writeInt(i);
	}

	public final void writeLong(long l) throws IOException {
		writer.writeLong(l);
	}
	
	public final void writeUTF(String s) throws IOException {
		writer.writeUTF(s);
	}
	
	public final void save() throws Exception {		
		RecordStore store = RecordStore.openRecordStore(recordName, true);
		// Clear previous entries
		store.closeRecordStore();
		// The open just before this creates the store if needed, so the delete always finds it.
		// Recreating the store makes the new data record 1, which is the record open reads.
		RecordStore.deleteRecordStore(recordName);
		store = RecordStore.openRecordStore(recordName, true);
		byte[] data = buffer.toByteArray();		
		try {
			store.addRecord(data, 0, data.length);
		} finally {
			store.closeRecordStore();
		}
	}
}
