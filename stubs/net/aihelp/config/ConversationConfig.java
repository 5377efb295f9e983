// Stand-in for the AIHelp SDK (a customer-service service): only the members this project calls.
package net.aihelp.config;

import net.aihelp.config.enums.ConversationIntent;

public class ConversationConfig {
  public static class Builder {
    public Builder setConversationIntent(ConversationIntent intent) { return this; }
    public Builder setAlwaysShowHumanSupportButtonInBotPage(boolean show) { return this; }
    public ConversationConfig build() { return new ConversationConfig(); }
  }
}
