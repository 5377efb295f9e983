// Stand-in for the AIHelp SDK (a customer-service service): only the members this project calls.
package net.aihelp.config;

public class UserConfig {
  final String text;

  UserConfig(String text) { this.text = text; }

  @Override
  public String toString() { return text; }

  public static class Builder {
    private final StringBuilder text = new StringBuilder();

    private Builder put(String key, String value) {
      text.append(text.length() == 0 ? "" : ", ").append(key).append('=').append(value);
      return this;
    }

    public Builder setUserId(String id) { return put("userId", id); }
    public Builder setUserName(String name) { return put("userName", name); }
    public Builder setServerId(String id) { return put("serverId", id); }
    public Builder setUserTags(String tags) { return put("userTags", tags); }
    public Builder setCustomData(String data) { return put("customData", data); }
    public UserConfig build() { return new UserConfig(text.toString()); }
  }
}
