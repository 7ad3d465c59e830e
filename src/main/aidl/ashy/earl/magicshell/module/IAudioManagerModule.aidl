package ashy.earl.magicshell.module;

import ashy.earl.magicshell.module.IAudioRecorder;

interface IAudioManagerModule {
    boolean setMode(int mode, String callingPackage);
    IAudioRecorder newRecorderSubmix(int sampleRate, int channels, int format, int blockSize,
            IBinder token);
}
