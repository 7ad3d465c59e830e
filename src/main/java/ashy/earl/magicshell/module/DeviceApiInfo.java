/*
 * Checks whether the current device's brand and model appear in a list of supported devices, and
 * throws RemoteException when they do not. Each result is cached in a static map shared by all
 * threads. Arrays whose entries have equal contents are mapped to one canonical key, so later
 * checks against the same list are answered from the cache without another scan.
 */
package ashy.earl.magicshell.module;

import android.os.Build;
import android.os.RemoteException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Objects;

public class DeviceApiInfo {

  /**
   * Model names to match against Build.MODEL; the entry "_ALL_" accepts every model of the brand.
   */
  public final String[] models;

  /**
   * Keyed by the array instance, since arrays hash by identity. A new array whose entries have the
   * same brands and models is mapped to the existing key, so it reuses the cached result.
   */
  private static final HashMap<DeviceApiInfo[], Boolean> checkMap = new HashMap<>();
  public final String brand;

  public DeviceApiInfo(String brand, String... models) {
    this.brand = brand;
    this.models = models;
  }

  /**
   * A null or empty list is rejected at once and never cached. The cache lookup and the key
   * canonicalisation both run under the lock, because cachedKey iterates the map's key set.
   */
  public static void ensureDeviceApi(String methodName, DeviceApiInfo... info) throws RemoteException {
    if (info == null || info.length == 0) {
      throw newError(methodName, info);
    }

    synchronized (checkMap) {
      info = cachedKey(info);
      Boolean support = checkMap.get(info);
      if (support != null) {
        if (!support) {
          throw newError(methodName, info);
        } else {
          return;
        }
      }
    }

    // Runs outside the lock, so two threads may both scan the same uncached list. Both store the
    // same result, so the cache stays consistent.
    for (DeviceApiInfo apiInfo : info) {
      if (apiInfo.brand.equals(Build.BRAND)) {
        // A matching brand with no models ends the scan at once. Later entries are not examined,
        // and the result is stored as unsupported.
        if (apiInfo.models == null || apiInfo.models.length == 0) {
          break;
        }
        for (String m : apiInfo.models) {
          // Brand and model use exact, case-sensitive equality. For example, an entry with brand
          // "acme" and models {"_ALL_"} accepts any device whose Build.BRAND is exactly "acme".
          if ("_ALL_".equals(m) || Build.MODEL.equals(m)) {
            synchronized (checkMap) {
              checkMap.put(info, true);
            }
            return;
          }
        }
      }
    }
    synchronized (checkMap) {
      checkMap.put(info, false);
    }
    throw newError(methodName, info);
  }

  /**
   * Linear scan over the cached keys. It returns an equal existing array so HashMap identity
   * lookup can find it; otherwise the caller's array becomes the new key.
   */
  private static DeviceApiInfo[] cachedKey(DeviceApiInfo[] info) {
    for (DeviceApiInfo[] key : checkMap.keySet()) {
      if (sameEntries(key, info)) {
        return key;
      }
    }
    return info;
  }

  /** DeviceApiInfo has no equals(), so entries are compared by brand and models. */
  private static boolean sameEntries(DeviceApiInfo[] a, DeviceApiInfo[] b) {
    if (a.length != b.length) return false;
    for (int i = 0; i < a.length; i++) {
      if (a[i] == b[i]) continue;
      if (a[i] == null || b[i] == null || !Objects.equals(a[i].brand, b[i].brand)
          || !Arrays.equals(a[i].models, b[i].models)) return false;
    }
    return true;
  }

  private static RemoteException newError(String methodName, DeviceApiInfo... info) {
    String msg = "api [" + methodName + "] is not support in current device["
        + Build.BRAND + "-" + Build.MODEL + "], only support in " + Arrays.toString(info);
    return new RemoteException(msg);
  }

  /**
   * Lazily built cache for toString; the brand and models do not change after construction.
   */
  private String mToString;

  @Override
  public String toString() {
    if (mToString != null) {
      return mToString;
    }

    // Produces "brand-" followed by each model and a comma, e.g. brand "acme" with models
    // {"a1","a2"} gives "acme-a1,a2," with the trailing comma kept.
    StringBuilder builder = new StringBuilder();
    builder.append(brand).append('-');
    for (String model : models) {
      builder.append(model).append(',');
    }
    return mToString = builder.toString();
  }

}
