// Stand-in for the AIHelp SDK (a customer-service service): only the members this project calls.
package net.aihelp.config;

import net.aihelp.config.enums.ShowConversationMoment;

public class FaqConfig {
  public static class Builder {
    public Builder setShowConversationMoment(ShowConversationMoment moment) { return this; }
    public Builder setConversationConfig(ConversationConfig config) { return this; }
    public FaqConfig build() { return new FaqConfig(); }
  }
}
