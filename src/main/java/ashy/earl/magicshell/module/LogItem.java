/*
 * Holds one log record (level, tag, message, exception, time, thread id and process id) and
 * carries it across processes as a SafeParcel block. Instances are reused through a static free
 * list: obtain takes a cleared item or allocates one, and recycle clears an item and puts it back.
 * Only the exception's stack trace text goes into the parcel, so the reading side gets a plain
 * Throwable holding that text.
 */
package ashy.earl.magicshell.module;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import ashy.earl.common.safeparcel.SafeParcelReader;
import ashy.earl.common.safeparcel.SafeParcelWriter;
import ashy.earl.common.safeparcel.SafeParcelable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class LogItem implements SafeParcelable {

    @Retention(RetentionPolicy.SOURCE)
    public @interface LogLevel {
    }

    /**
     * Head of the free list. Pooled items are chained through mNext, and every read or write of
     * this list happens under POOL_LOCK.
     */
    private static       LogItem sPool;
    private static       int     sPoolSize;
    private static final Object  POOL_LOCK    = new Object ();
    /**
     * Cap on pooled items. Once 50 are held, recycle does not keep any more.
     */
    private static final int     MAX_POOL_SIZE = 50;

    public static LogItem obtain () {
        synchronized ( POOL_LOCK ) {
            LogItem item;
            if ( sPool != null ) {
                item = sPool;
                sPool = item.mNext;
                item.mNext = null;
                sPoolSize--;
                // Reset here as well as in recycle, so a reused item comes out with default values
                // even if it was written to after recycling.
                item.clearForReuse ();
            } else {
                item = new LogItem ();
            }
            return item;
        }
    }

    private LogItem mNext;
    public  int     level;
    public  String  tag;
    public  String  msg;
    public  Throwable e;
    public  long    time;
    public  long    tid;
    public  int     pid;

    /**
     * Fields keep Java defaults here, so level starts at 0, which levelToString shows as "?", not
     * the Log.VERBOSE that clearForReuse sets.
     */
    public LogItem () {
    }

    /**
     * Clears before taking the lock, so the locked section only links the item in. When the pool
     * is full, this item is simply not kept.
     */
    public void recycle () {
        clearForReuse ();
        synchronized ( POOL_LOCK ) {
            if ( sPoolSize < MAX_POOL_SIZE ) {
                mNext = sPool;
                sPool = this;
                sPoolSize++;
            }
        }
    }

    private void clearForReuse () {
        level = Log.VERBOSE;
        tag = null;
        msg = null;
        e = null;
        time = 0;
        tid = 0;
        pid = 0;
    }

    /**
     * Maps a Log priority to one letter. For example, Log.WARN gives "W", and any value outside
     * VERBOSE through ASSERT, such as 0, gives "?".
     */
    public static String levelToString (@LogLevel int level) {
        switch ( level ) {
            case Log.VERBOSE:
                return "V";
            case Log.DEBUG:
                return "D";
            case Log.INFO:
                return "I";
            case Log.WARN:
                return "W";
            case Log.ERROR:
                return "E";
            case Log.ASSERT:
                return "A";
            default:
                return "?";
        }
    }

    @Override
    public void writeToParcel (Parcel dest, int flags) {
        int start = SafeParcelWriter.writeStart ( dest );
        SafeParcelWriter.writeInt ( dest, 1, level );
        SafeParcelWriter.writeString ( dest, 2, tag );
        SafeParcelWriter.writeString ( dest, 3, msg );
        // Log.getStackTraceString returns an empty string for a null exception, so field 4 is
        // written in every case.
        String stackTraceString = Log.getStackTraceString ( e );
        SafeParcelWriter.writeString ( dest, 4, stackTraceString );
        SafeParcelWriter.writeLong ( dest, 5, time );
        SafeParcelWriter.writeLong ( dest, 6, tid );
        SafeParcelWriter.writeInt ( dest, 7, pid );
        SafeParcelWriter.writeEnd ( dest, start );
    }

    /**
     * Values go into locals first, so the fields are set only after the whole block has been read
     * and its end checked.
     */
    protected LogItem ( Parcel in ) {

        @LogLevel
        int l = Log.VERBOSE;
        String t = null;
        String m = null;
        Throwable thr = null;
        long ti = 0;
        long tdi = 0;
        int p = 0;
        // The returned value is used as the position where this block ends. Fields are read until
        // it is reached.
        final int start = SafeParcelReader.readStart ( in );
        //readData
        while ( in.dataPosition () < start ) {
            final int type = SafeParcelReader.readSingleInt ( in );
            final int code = SafeParcelReader.halfOf ( type );
            switch ( code ) {
                case 0x1:
                    l = SafeParcelReader.readInt ( in, type );
                    break;
                case 0x2:
                    t = SafeParcelReader.readString ( in, type );
                    break;
                case 0x3:
                    m = SafeParcelReader.readString ( in, type );
                    break;
                case 0x4: {
                    String s = SafeParcelReader.readString ( in, type );
                    // A null or empty trace leaves e null. Otherwise only the text survives, as
                    // the message of a new Throwable.
                    if ( s != null && !s.isEmpty () ) {
                        thr = new Throwable ( s );
                    }
                }
                break;
                case 0x5:
                    ti = SafeParcelReader.readLong ( in, type );
                    break;
                case 0x6:
                    tdi = SafeParcelReader.readLong ( in, type );
                    break;
                case 0x7:
                    p = SafeParcelReader.readInt ( in, type );
                    break;
                default:
                    // Unknown ids are skipped, so a block carrying extra fields still reads.
                    SafeParcelReader.skip ( in, type );
                    break;
            }
        }
        // Stopping anywhere but the block end means the headers and data disagree, so the read
        // fails instead of returning partial data.
        if ( in.dataPosition () != start ) {
            throw new SafeParcelReader.ReadException ( start, in );
        }
        level = l;
        tag = t;
        msg = m;
        e = thr;
        time = ti;
        tid = tdi;
        pid = p;


    }

    @Override
    public String toString () {
        return "{"
                + "\"level\":\"" + levelToString ( level ) + "\", "
                + "\"tag\":\"" + tag + "\", "
                + "\"msg\":\"" + msg + "\", "
                + "\"time\":" + time + ", "
                + "\"tid\":" + tid + ", "
                + "\"pid\":" + pid + ", "
                + "\"exception\":" + ( e != null ? "\"" + e + "\"" : "null" ) + "}";
    }

    @Override
    public int describeContents () {
        return 0;
    }

    public static final Parcelable.Creator <LogItem> CREATOR = new Parcelable.Creator < LogItem > () {

        @Override
        public LogItem createFromParcel ( Parcel in ) {
            return new LogItem ( in );
        }

        @Override
        public LogItem[] newArray ( int size ) {
            return new LogItem[size];
        }
    };

}
