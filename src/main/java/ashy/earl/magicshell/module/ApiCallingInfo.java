/*
 * Describes one recorded API call: the caller's uid, pid and process, the module and API it
 * called, when it last called, and how many times. Instances cross process boundaries through the
 * SafeParcel format, which writes each field with a numbered tag. The reader accepts tags in any
 * order and skips unknown ones. A string key built from uid, process, module and api identifies
 * the caller/API pair. That key is not written to the parcel, so both constructors rebuild it.
 */
package ashy.earl.magicshell.module;

import android.os.Parcel;
import android.os.Parcelable;

import ashy.earl.common.safeparcel.SafeParcelReader;
import ashy.earl.common.safeparcel.SafeParcelWriter;
import ashy.earl.common.safeparcel.SafeParcelable;

import java.util.Locale;
import java.util.Objects;

public class ApiCallingInfo implements SafeParcelable {

  public final int uid;
  public final int pid;
  public final String process;
  /**
   * Mutable along with count, so one instance can be updated as new calls arrive.
   */
  public long lastCallUptime;

  public final String module;
  public final String api;

  /**
   * Leaves out pid, lastCallUptime and count, so calls from a restarted process with the same uid
   * and process name share a key.
   */
  public final String key;
  public int count;

  public ApiCallingInfo(int uid, int pid, String process, String module, String api) {
    this.uid = uid;
    this.pid = pid;
    this.process = process;
    this.module = module;
    this.api = api;
    this.key = genKey(uid, process, module, api);
  }

  /**
   * Produces "uid|process-module.api". For example, uid 1000, process "com.x", module "m" and api
   * "a" give "1000|com.x-m.a". The fixed locale keeps the number formatting independent of the
   * device's default locale.
   */
  public static String genKey(int uid, String process, String module, String api) {
    return String.format(Locale.CHINA, "%d|%s-%s.%s", uid, process, module, api);
  }

  public static final Parcelable.Creator<ApiCallingInfo> CREATOR = new Creator<ApiCallingInfo>() {

    @Override
    public ApiCallingInfo createFromParcel(Parcel parcel) {
      return new ApiCallingInfo(parcel);
    }

    @Override
    public ApiCallingInfo[] newArray(int size) {
      return new ApiCallingInfo[size];
    }

  };

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // writeStart reserves a header that writeEnd fills with the total length, so a reader can find
    // where this object ends. The tag numbers 1 to 7 must stay in step with the cases in the
    // Parcel constructor.
    int start = SafeParcelWriter.writeStart(dest);
    SafeParcelWriter.writeInt(dest, 1, uid);
    SafeParcelWriter.writeInt(dest, 2, pid);
    SafeParcelWriter.writeString(dest, 3, process);
    SafeParcelWriter.writeLong(dest, 4, lastCallUptime);
    SafeParcelWriter.writeString(dest, 5, module);
    SafeParcelWriter.writeString(dest, 6, api);
    SafeParcelWriter.writeInt(dest, 7, count);
    SafeParcelWriter.writeEnd(dest, start);
  }

  /**
   * Starts every field at its default (0 or null), so a tag missing from the parcel leaves that
   * default in place.
   */
  public ApiCallingInfo(Parcel parcel) {
    int end = SafeParcelReader.readStart(parcel);
    int uid = 0;
    int pid = 0;
    String process = null;
    long lastCallUptime = 0;
    String module = null;
    String api = null;
    int count = 0;
    // Reads tagged fields until the end offset returned by readStart. The low half of each header
    // int selects the field.
    while (parcel.dataPosition() < end) {
      int position = SafeParcelReader.readSingleInt(parcel);
      switch (SafeParcelReader.halfOf(position)) {
        case 1: {
          uid = SafeParcelReader.readInt(parcel, position);
          break;
        }
        case 2: {
          pid = SafeParcelReader.readInt(parcel, position);
          break;
        }
        case 3: {
          process = SafeParcelReader.readString(parcel, position);
          break;
        }
        case 4: {
          lastCallUptime = SafeParcelReader.readLong(parcel, position);
          break;
        }
        case 5: {
          module = SafeParcelReader.readString(parcel, position);
          break;
        }
        case 6: {
          api = SafeParcelReader.readString(parcel, position);
          break;
        }
        case 7: {
          count = SafeParcelReader.readInt(parcel, position);
          break;
        }
        // Skipping unknown tags lets a parcel written with extra fields still be read.
        default:
          SafeParcelReader.skip(parcel, position);
          break;
      }
    }
    // If the last field ran past end, this throws, so a malformed parcel fails here and does not
    // yield a half-read object.
    if (parcel.dataPosition() != end) {
      throw new SafeParcelReader.ReadException(end, parcel);
    }
    this.uid = uid;
    this.pid = pid;
    this.process = process;
    this.lastCallUptime = lastCallUptime;
    this.module = module;
    this.api = api;
    this.count = count;
    this.key = genKey(uid, process, module, api);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public String toString() {
    return "ApiCallingInfo{" +
        "uid=" + uid +
        ", pid=" + pid +
        ", pkg='" + process + '\'' +
        ", lastCallUptime=" + lastCallUptime +
        ", module='" + module + '\'' +
        ", api='" + api + '\'' +
        ", count=" + count +
        '}';
  }

  /**
   * Compares every field except key, including the mutable count and lastCallUptime, so two
   * records of the same caller are unequal once their counts differ. hashCode uses the same
   * fields, so the two stay consistent.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ApiCallingInfo info = (ApiCallingInfo) o;
    return uid == info.uid
        && pid == info.pid
        && lastCallUptime == info.lastCallUptime
        && count == info.count
        && Objects.equals(process, info.process)
        && Objects.equals(module, info.module)
        && Objects.equals(api, info.api);
  }

  @Override
  public int hashCode() {
    return Objects.hash(uid, pid, process, lastCallUptime, module, api, count);
  }

}
