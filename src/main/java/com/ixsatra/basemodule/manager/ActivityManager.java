/*
 * Tracks started activities in one process-wide stack so they can be finished one at a time or all
 * at once. Callers push each activity, then later finish it or clear the whole stack.
 */
package com.ixsatra.basemodule.manager;

import android.app.Activity;

import java.util.Stack;

/**
 * Activity堆栈管理
 */
public class ActivityManager {

  private static ActivityManager instance;
  private Stack<Activity> activityStack;

  private ActivityManager() {
  }

  /**
   * 单例模式
   */
  public static ActivityManager getInstance() {
    if (instance == null) {
      instance = new ActivityManager();
    }
    return instance;
  }

  /**
   * 添加Activity到堆栈
   */
  public void pushActivity(Activity activity) {
    // The stack is created lazily on the first push.
    if (activityStack == null) {
      activityStack = new Stack<>();
    }
    activityStack.add(activity);
  }

  /**
   * 结束指定的Activity
   */
  public void finishActivity(Activity activity) {
    if (activity != null) {
      activityStack.remove(activity);
      activity.finish();
    }
  }

  /**
   * 结束所有Activity
   */
  public void finishAll() {
    // Size is read once; activities are finished in push order, null entries are skipped, then the
    // stack is emptied.
    for (int i = 0, size = activityStack.size(); i < size; i++) {
      if (null != activityStack.get(i)) {
        activityStack.get(i).finish();
      }
    }
    activityStack.clear();
  }
}
