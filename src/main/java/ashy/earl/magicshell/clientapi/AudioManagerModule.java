/*
 * Client wrapper for the remote "audio" module: it sets the audio mode for this app's package and
 * creates submix recorders. newRecorderSubmix needs shell version 110 and returns a RecorderSubmix
 * that holds the remote recorder and a local Binder token handed to the service. A recorder is
 * used through startRecording, then repeated read calls, then stop. Each read asks the remote side
 * how many bytes are ready, then reads them from a shared file descriptor after rewinding it.
 */
package ashy.earl.magicshell.clientapi;

import android.os.Binder;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import ashy.earl.common.app.App;
import ashy.earl.common.util.IoUtil;
import ashy.earl.magicshell.module.IAudioManagerModule;
import ashy.earl.magicshell.module.IAudioRecorder;
import ashy.earl.magicshell.module.util.MethodCache;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Audio Manager Wrapper class.
 */
public class AudioManagerModule extends ClientModule<IAudioManagerModule> {

    private static volatile AudioManagerModule sSelf;

    private AudioManagerModule() {
        super("audio");
    }

    public static AudioManagerModule get() {
        if (sSelf != null) return sSelf;
        synchronized (AudioManagerModule.class) {
            if (sSelf == null) {
                sSelf = new AudioManagerModule();
            }
        }
        return sSelf;
    }

    @Override
    protected IAudioManagerModule asInterfaceLocked(IBinder binder) {
        return IAudioManagerModule.Stub.asInterface(binder);
    }

    public boolean setMode(int mode) {
        if (mModule == null) {
            logError("setMode", SERVICE_NOT_AVAILABLE, null);
            return false;
        }
        try {
            // The package name from App.getPkg() is sent with the mode, so the remote side learns
            // which package asked.
            return mModule.setMode(mode, App.getPkg());
        } catch (RemoteException e) {
            logError("setMode", null, e);
        }
        return false;
    }

    public RecorderSubmix newRecorderSubmix(int sampleRate, int channels, int format, int blockSize) {
        if (!checkModuleVersion("newRecorderSubmix", 110)) {
            return null;
        }

        if (mModule == null) {
            logError("newRecorderSubmix", SERVICE_NOT_AVAILABLE, null);
            return null;
        }

        // A fresh Binder is made for each recorder and passed to the remote call; RecorderSubmix
        // keeps a reference to it for its own lifetime.
        final Binder binder = new Binder();
        try {
            final IAudioRecorder recorder = mModule.newRecorderSubmix(sampleRate, channels, format,
                    blockSize, binder);
            return new RecorderSubmix(recorder, binder);
        } catch (RemoteException e) {
            logError("newRecorderSubmix", null, e);
        }
        return null;
    }

    public static class RecorderSubmix {
        private static final MethodCache<ParcelFileDescriptor, Long> mMethod_seekTo = new MethodCache<ParcelFileDescriptor, Long>(
                ParcelFileDescriptor.class, "seekTo", long.class);

        private IAudioRecorder mRecorder;
        @SuppressWarnings("unused")
        private final Binder mBinder;
        private ParcelFileDescriptor mPfd;
        private FileInputStream mAcis;

        public RecorderSubmix(IAudioRecorder recorder, Binder binder) {
            mRecorder = recorder;
            mBinder = binder;
        }

        /**
         * Must be called before read, which uses the descriptor and stream opened here; returns
         * false only when the remote call throws.
         */
        public boolean startRecording() {
            try {
                mPfd = mRecorder.startRecording();
                mAcis = new ParcelFileDescriptor.AutoCloseInputStream(mPfd);
            } catch (RemoteException e) {
                return false;
            }
            return true;
        }

        public int read(byte[] buffer, int offsetInBytes, int len) {

            final int avail;
            try {
                // avail is the byte count the remote recorder reports as ready. If the caller's
                // len is smaller, the whole read is refused with -1 and nothing is copied: avail
                // 4096 with len 2048 returns -1.
                avail = mRecorder.read();
            } catch (RemoteException e) {
                return -1;
            }

            if (len < avail) {
                return -1;
            }

            // Rewind the shared descriptor before reading the new data
            mMethod_seekTo.invoke(mPfd, 0);

            int left = avail;
            // Loops until avail bytes have arrived or the stream returns 0 or -1, moving
            // offsetInBytes forward and shrinking len by each amount read. For example, reads of
            // 3000 and then 1096 fill 4096. avail is returned even if the loop broke early.
            while (left > 0) {
                final int read;
                try {
                    read = mAcis.read(buffer, offsetInBytes, len);
                } catch (IOException e) {
                    return -1;
                }

                if (read > 0) {
                    left -= read;
                    offsetInBytes += read;
                    len -= read;
                    continue;
                }

                break;
            }
            return avail;
        }

        public boolean stop() {
            if (mRecorder == null) {
                return false;
            }

            // mRecorder is cleared only after a successful remote stop, so a failed stop can be
            // retried; a second call after success returns false.
            try {
                mRecorder.stop();
                mRecorder = null;
            } catch (RemoteException e) {
                return false;
            }

            if (mAcis != null) {
                IoUtil.closeQuitly(mAcis);
                mAcis = null;
            }
            return true;
        }
    }
}
