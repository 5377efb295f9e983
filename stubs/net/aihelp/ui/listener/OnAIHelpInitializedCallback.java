// Stand-in for the AIHelp SDK (a customer-service service): only the members this project calls.
package net.aihelp.ui.listener;

public interface OnAIHelpInitializedCallback {
  void onAIHelpInitialized();
}
