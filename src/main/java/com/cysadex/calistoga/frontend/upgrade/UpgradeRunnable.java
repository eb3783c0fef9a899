/*
 * Runnable that, when run, calls dismissProgressAndCheck on the BillingInterfaceHelper passed to
 * its constructor.
 */
package com.cysadex.calistoga.frontend.upgrade;

final class UpgradeRunnable implements Runnable
{
  UpgradeRunnable(BillingInterfaceHelper i)
  {
    host = i;
  }
  
  public final void run()
  {
    host.dismissProgressAndCheck();
  }
  
  private BillingInterfaceHelper host;
}
