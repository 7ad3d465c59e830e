/*
 * Defines the flag and process-state constants that the magicshell module shares, and turns those
 * values and task lists into readable strings for logs. The observer flags are single bits, so
 * callers combine them with OR and test them with AND. The process-state values run from -1 to 20.
 * The helpers only format values; none of them keep state.
 */
package ashy.earl.magicshell.module;

import android.app.ActivityManager;
import android.content.ComponentName;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class ActivityConfig {

  /**
   * Each observer flag is a distinct power of two, so any mix of them packs into one int without
   * overlap.
   */
  public static final int OBSERVER_ACTIVITY_CHANGE = 1;
  public static final int OBSERVER_PROCESS_CHANGE = 2;
  public static final int OBSERVER_PROCESS_DIED = 4;

  /**
   * PROCESS_STATE_UNKNOWN has no case in processStateToString, so it formats as "-1-unknow".
   */
  public static final int PROCESS_STATE_UNKNOWN = -1;

  public static final int PROCESS_STATE_PERSISTENT = 0;

  public static final int PROCESS_STATE_PERSISTENT_UI = 1;

  public static final int PROCESS_STATE_TOP = 2;

  public static final int PROCESS_STATE_BOUND_TOP = 3;

  public static final int PROCESS_STATE_FOREGROUND_SERVICE = 4;

  public static final int PROCESS_STATE_BOUND_FOREGROUND_SERVICE = 5;

  public static final int PROCESS_STATE_IMPORTANT_FOREGROUND = 6;

  public static final int PROCESS_STATE_IMPORTANT_BACKGROUND = 7;

  public static final int PROCESS_STATE_TRANSIENT_BACKGROUND = 8;

  public static final int PROCESS_STATE_BACKUP = 9;

  public static final int PROCESS_STATE_SERVICE = 10;

  public static final int PROCESS_STATE_RECEIVER = 11;

  public static final int PROCESS_STATE_TOP_SLEEPING = 12;

  public static final int PROCESS_STATE_HEAVY_WEIGHT = 13;

  public static final int PROCESS_STATE_HOME = 14;

  public static final int PROCESS_STATE_LAST_ACTIVITY = 15;

  public static final int PROCESS_STATE_CACHED_ACTIVITY = 16;

  public static final int PROCESS_STATE_CACHED_ACTIVITY_CLIENT = 17;

  public static final int PROCESS_STATE_CACHED_RECENT = 18;

  public static final int PROCESS_STATE_CACHED_EMPTY = 19;

  public static final int PROCESS_STATE_NONEXISTENT = 20;

  /**
   * SOURCE retention means the annotation leaves no trace in the compiled class and only marks
   * parameters for tools.
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface ObserverFlag {

  }

  /**
   * Equals 1 | 4 = 5, which selects activity changes and process deaths but not general process
   * changes.
   */
  public static final int DEFAULT_OBSERVER_FLAG =
      OBSERVER_ACTIVITY_CHANGE | OBSERVER_PROCESS_DIED;

  @Retention(RetentionPolicy.SOURCE)
  public @interface ProcessState {

  }

  /**
   * Bundle key under which a running task list is stored or looked up.
   */
  public static final String KEY_RUNNING_TASK_LIST = "running-task-list";

  /**
   * Builds the names of the set bits in a fixed order, each followed by ", ", then removes the
   * final separator.
   */
  public static String observereFlagToString(@ObserverFlag int flag) {
    StringBuilder result = new StringBuilder();
    if ((flag & OBSERVER_ACTIVITY_CHANGE) != 0) {
      result.append("activity-change, ");
    }
    if ((flag & OBSERVER_PROCESS_CHANGE) != 0) {
      result.append("process-change, ");
    }
    if ((flag & OBSERVER_PROCESS_DIED) != 0) {
      result.append("process-died, ");
    }
    // For flag 5 the builder holds "activity-change, process-died, " and the last two characters
    // are cut, leaving "activity-change, process-died". For flag 0 nothing was appended and the
    // result is "".
    int len = result.length();
    if (len > 2) {
      result.delete(len - 2, len);
    }
    return result.toString();
  }

  /**
   * Returns null, not "[]", for a null or empty list. Entries are separated by ", ".
   */
  public static String runningTaskListToString(List<ActivityManager.RunningTaskInfo> list) {
    if (list == null || list.isEmpty()) {
      return null;
    }
    // Each task appends a "{...}, " block.
    StringBuilder result = new StringBuilder("[");
    for (ActivityManager.RunningTaskInfo info : list) {
      result.append("{id:").append(info.id)
          .append(", baseActivity:").append(componentToString(info.baseActivity))
          .append(", topActivity:").append(componentToString(info.topActivity))
          .append(", description:").append(info.description)
          .append(", numActivities:").append(info.numActivities)
          .append(", numRunning:").append(info.numRunning)
          .append("}, ");
    }
    // Dropping two characters removes the trailing ", " after the last task. This is valid because
    // the empty-list return above guarantees at least one block.
    result.setLength(result.length() - 2);
    result.append("]");
    return result.toString();
  }

  /**
   * A null component becomes the string "null" once appended, instead of failing on toShortString.
   */
  private static String componentToString(ComponentName name) {
    return name == null ? null : name.toShortString();
  }

  /**
   * Maps a state to a fixed label. The numeric prefix of a label is part of the string and is not
   * computed from the constant, so any label change must be made here by hand.
   */
  public static String processStateToString(@ProcessState int state) {
    switch (state) {
      case PROCESS_STATE_PERSISTENT: {
        return "0-persistent";
      }
      case PROCESS_STATE_PERSISTENT_UI: {
        return "1-persistent-ui";
      }
      case PROCESS_STATE_TOP: {
        return "2-top";
      }
      case PROCESS_STATE_FOREGROUND_SERVICE: {
        return "4-foreground-service";
      }
      case PROCESS_STATE_BOUND_FOREGROUND_SERVICE: {
        return "3-bound-foreground-service";
      }
      case PROCESS_STATE_IMPORTANT_FOREGROUND: {
        return "6-important-foreground";
      }
      case PROCESS_STATE_IMPORTANT_BACKGROUND: {
        return "7-important-background";
      }
      case PROCESS_STATE_BACKUP: {
        return "8-backup";
      }
      case PROCESS_STATE_HEAVY_WEIGHT: {
        return "9-heavy-weight";
      }
      case PROCESS_STATE_SERVICE: {
        return "10-service";
      }
      case PROCESS_STATE_RECEIVER: {
        return "11-receiver";
      }
      case PROCESS_STATE_TOP_SLEEPING: {
        return "5-top-sleeping";
      }
      case PROCESS_STATE_HOME: {
        return "12-home";
      }
      case PROCESS_STATE_LAST_ACTIVITY: {
        return "13-last-activity";
      }
      case PROCESS_STATE_CACHED_ACTIVITY: {
        return "14-cached-activity";
      }
      case PROCESS_STATE_CACHED_ACTIVITY_CLIENT: {
        return "15-cached-activity-client";
      }
      case PROCESS_STATE_CACHED_EMPTY: {
        return "16-cached-empty";
      }
      case PROCESS_STATE_NONEXISTENT: {
        return "-1-nonexistent";
      }
    }
    // Values with no case, such as 3 (bound-top), 8, 18 or any out-of-range int, fall through to
    // here, so 3 yields "3-unknow".
    return state + "-unknow";
  }
}
