/*
 * Contract for a single no-argument callback that runs after an action completes.
 */
package com.quadevia.paywall;

public interface TaMeteredPaywallActionListener {
	void onAction();
}
