// Stand-in for the AIHelp SDK (a customer-service service): only the members this project calls.
package net.aihelp.config.enums;

public enum ShowConversationMoment { NEVER, ALWAYS }
