/*
 * Backup agent whose backup and restore callbacks only write a log line; nothing is written to
 * data or newState.
 */
package com.obvavo.app;

import android.app.backup.BackupAgent;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.os.ParcelFileDescriptor;

import com.obvavo.app.util.Util;

import java.io.IOException;

public class AccordionBackupAgent extends BackupAgent {

    @Override
    public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data,
                         ParcelFileDescriptor newState) throws IOException {
        Util.log("onBackup()");
    }

    @Override
    public void onRestore(BackupDataInput data, int appVersionCode,
                          ParcelFileDescriptor newState) throws IOException {
        Util.log("onRestore()");
    }
}
