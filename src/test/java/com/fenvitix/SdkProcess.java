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

  /** What the core received as callback type for the sequence id, or null. */
  public static String callback(int type, String seq) {
    return IntlCore.received().stream().filter(l -> l.startsWith("callback " + type + ": ") && l.endsWith("seq=" + seq))
        .findFirst().orElse(null);
  }

  /** The parameters that the core passes with a plug-in call. */
  public static com.fenvitix.api.INTLBaseParams params(int methodId, String seq) {
    com.fenvitix.api.INTLBaseParams params = new com.fenvitix.api.INTLBaseParams();
    params.method_id_ = methodId;
    params.seq_id_ = seq;
    params.extra_json_ = "{}";
    return params;
  }

  private static void set(Class<?> type, String name, Object value) throws Exception {
    Field field = type.getDeclaredField(name);
    field.setAccessible(true);
    field.set(null, value);
  }
}
