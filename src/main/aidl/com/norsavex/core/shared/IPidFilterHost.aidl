package com.norsavex.core.shared;

import android.os.ParcelFileDescriptor;

interface IPidFilterHost {
    void setPidFilterDataFd(in ParcelFileDescriptor pidFilterDataFd);
    void startPidFilter(int pid);
    void stopPidFilter(int pid);
}
