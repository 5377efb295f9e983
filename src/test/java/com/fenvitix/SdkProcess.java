package com.fenvitix;

import com.fenvitix.api.INTLSDK;
import com.fenvitix.foundation.Singleton;

import intlcore.IntlCore;

import java.lang.reflect.Field;
import java.util.Map;

/** Puts the SDK back as a new process finds it: not started, no singletons, config from the ini. */
public final class SdkProcess {
  private SdkProcess() {}

  public static void reset() throws Exception {
    set(INTLSDK.class, "mLifeCycleManager", null);
    set(INTLSDK.class, "mIsPreRegisterLoaded", false);
    set(INTLSDK.class, "mActivityCached", null);
    Field instances = Singleton.class.getDeclaredField("instances");
    instances.setAccessible(true);
    ((Map<?, ?>) instances.get(null)).clear();
    set(com.fenvitix.common.DiscordUtil.class, "discordWrapper", null);
    com.fenvitix.common.DiscordAccountManager.shutdown();
    IntlCore.reset();
    ProbeLifeCycleObserver.events.clear();
  }

  private static void set(Class<?> type, String name, Object value) throws Exception {
    Field field = type.getDeclaredField(name);
    field.setAccessible(true);
    field.set(null, value);
  }
}
