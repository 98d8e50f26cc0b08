/*
 * Saves and restores five game-state integers as a single record in the device record store. save
 * deletes the whole store and writes a fresh record, so each save leaves exactly one record; load
 * reads only the first record it finds. The record is a header int 0xc followed by counter, lives,
 * score, upgrade and highScore, written and read in that order.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class RecordSaver extends GameComponent {

	/**
	 * Any other header leaves the state untouched. A record that is cut short stops at the
	 * IOException, keeping the fields already read.
	 */
	private void readState(DataInputStream stream) {
		try {
			if(stream.readInt() == 0xc) {
				super.context.counter = stream.readInt();
				super.context.lives = stream.readInt();
				super.context.score = stream.readInt();
                                super.context.upgrade = stream.readInt();
                                super.context.highScore = stream.readInt();
			}
		} catch(IOException ioException) {

		}
	}
        
        /**
         * The field order must match readState exactly.
         */
        private void writeState(DataOutputStream stream) {
               try {
		   stream.writeInt(0xc);
		   stream.writeInt(super.context.counter);
		   stream.writeInt(super.context.lives);
		   stream.writeInt(super.context.score);
                   stream.writeInt(super.context.upgrade);
                   stream.writeInt(super.context.highScore);
		} catch(IOException  ioException) {

		}
	}

	/**
	 * A missing store raises RecordStoreNotFoundException, a RecordStoreException subclass, which
	 * is ignored.
	 */
	private static void deleteStore() {
		try {
			RecordStore.deleteRecordStore("3DR.TAHKu");
		} catch(RecordStoreException recordStoreException) {

		}
	}

	/**
	 * Creates the store if it is absent, and returns true even when the store holds no record,
	 * leaving the state unchanged. On a RecordStoreException the store is deleted and false is
	 * returned.
	 */
	public final boolean load() {
		try {
                    RecordStore store;
                    RecordEnumeration enumeration;
                   
			if((enumeration = (store = RecordStore.openRecordStore("3DR.TAHKu", true)).enumerateRecords(null, null, false)).hasNextElement()) {
                                DataInputStream stream;
                                    ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(enumeration.nextRecord());
                                    readState(stream = new DataInputStream(byteArrayInputStream));
                            try {

                                stream.close();
                                byteArrayInputStream.close();
                            } catch (IOException ex) {
                               
                            }

			}

			store.closeRecordStore();

			return true;
		} catch(RecordStoreException recordStoreException) {
			deleteStore();
			return false;
		}
	}

	public final boolean save() {
		// Deleting first drops the old record, so if the write below fails, nothing remains to
		// load.
		deleteStore();
                RecordStore store = null;

		try {
                    ByteArrayOutputStream byteArrayOutputStream;
                    DataOutputStream stream;
                    byte[] bytes;
                    
			store = RecordStore.openRecordStore("3DR.TAHKu", true);
			byteArrayOutputStream = new ByteArrayOutputStream();
			writeState(stream = new DataOutputStream(byteArrayOutputStream));
                        try {
                        
                            stream.close();
                        
                        byteArrayOutputStream.close();
                        } catch (IOException ex) {
                            
                        }
                        
                        
			store.addRecord(bytes = byteArrayOutputStream.toByteArray(), 0, bytes.length);
			store.closeRecordStore();
			return true;
		} catch(RecordStoreException recordStoreException) {
			try {
				if(store != null) store.closeRecordStore();
			} catch(RecordStoreException closeException) {

			}
			return false;
		}
	}
}
