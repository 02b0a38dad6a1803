/*
 * Wraps one record store that is opened by name and created if absent, then read in full as a list
 * of strings. The open store is kept in a shared field, so open must run before readAll or close.
 * Deletion is static and works by name without that field.
 */
import java.util.Vector;

import javax.microedition.rms.RecordStore;

public final class RecordStorage {

        // Currently opened record store
        public RecordStore store;

        public final void open( String pName ) {
                try {
                        store = RecordStore.openRecordStore(pName, true);
                } catch ( Exception e ) {
                    e.printStackTrace();
                }
        }

        public final void close() {
                try {
                        store.closeRecordStore();
                } catch ( Exception e ) {
                    e.printStackTrace();
                }
        }

        public final Vector readAll() {
            Vector allText = new Vector();
            try {
                // Initialize record buffer
                int id;
                // The buffer starts at four bytes and is only replaced when a record is larger.
                // For record sizes 3, 10 and 6, it stays at 4, grows to 10, then stays at 10.
                byte[] recData = new byte[ 4 ];
                int len;

                // Loop over all record ids
                for ( id = 1; id <= store.getNumRecords(); id++) {
                    if( store.getRecordSize( id ) > recData.length) {
                        recData = new byte[store.getRecordSize( id )];
                     }
                // Get record length
                len = store.getRecord(id, recData, 0);
                // Transfer string to Vector
                allText.addElement(new String( recData, 0, len ));
                }
            } catch ( Exception e ) {
                // Any failure ends the loop, and the records read so far are still returned.
                e.printStackTrace();
            }
            return allText;
        }

        public static void delete( String pName ) {
            // The list of store names is null when this suite has no stores, and no delete is
            // tried in that case.
            if( RecordStore.listRecordStores() != null ) {
                try {
                    RecordStore.deleteRecordStore( pName );
                } catch ( Exception e ) {
                    e.printStackTrace();
                }
            }
        }
}
