package ashy.earl.magicshell.module;

import android.os.ParcelFileDescriptor;

interface IAudioRecorder {
    ParcelFileDescriptor startRecording();
    int read();
    void stop();
}
