/*
 * Runs the in-app billing exchange with the market. Notifications and restore requests get a fresh
 * nonce from PurchaseVerifier and become requests sent through BillingInterface; response codes go
 * to the shared BillingRequestTracker; signed purchase-state data is verified, applied to
 * FeatureManager and then confirmed. Requests made while the connection is not READY wait in
 * pendingRequests, and onConnected drains them in order. After each start command and each full
 * drain, the service stops itself once no requests are queued, no nonce is outstanding and the
 * tracker has nothing pending.
 */
package com.cysadex.calistoga.service.feature;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.cysadex.calistoga.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/*
 * Background service to handle the Android in-app billing 'state machine'.
 */
public class BillingService extends Service implements ConnectionListener
{
    private BillingInterface             marketConnection;
    private BillingRequestTracker        responseHandler;
    private PurchaseVerifier             purchaseVerifier;

    /**
     * FIFO queue of BillingRequest objects waiting for a READY connection; sendRequest and
     * executeRequest fill it, and onConnected drains it.
     */
    private LinkedList                   pendingRequests;
    /**
     * True only while the connection is known to be READY; sendRequest uses it to choose between
     * sending now and queueing.
     */
    private boolean                      billingReady;

    /**
     * All three checks are needed, because a notify or restore leaves a nonce outstanding until
     * its PURCHASE_STATE_CHANGED arrives, and the service must keep running to receive it.
     */
    private void stopIfIdle()
    {
        if (pendingRequests.isEmpty() &&
            purchaseVerifier.hasNoOutstandingNonces() &&
            !responseHandler.hasPendingRequests())
        {
            Logger.info("BillingService", "No work left to do; stopping service");
            stopSelf();
        }
    }

    private static void logIntent(Intent intent)
    {
        StringBuilder sb = new StringBuilder();

        sb.append("Intent is ").append(intent.getAction());

        Bundle bundle = intent.getExtras();

        for (String key : bundle.keySet())
        {
            Object value = bundle.get(key);
            sb.append("\n   Extra ").append(key).append(": ").append(value == null ? null : value.toString());
        }

        Logger.verbose("BillingService", sb.toString());
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        Logger.info("BillingService", "Starting Billing Service");

        pendingRequests = new LinkedList();
        marketConnection = new BillingInterface(this);

        // Passing this as the listener is what later brings onConnected when the state comes back
        // PENDING.
        ConnectionState connectionState = marketConnection.connect(this);

        // On FAILED, initialization still continues below, so responseHandler and purchaseVerifier
        // are set regardless of the connection state.
        if (connectionState == ConnectionState.FAILED)
        {
            Logger.info("BillingService", "Stopping Billing service (failure)");
            stopSelf();
        }
        else if (connectionState == ConnectionState.PENDING)
        {
            billingReady = false;
        }
        else if (connectionState == ConnectionState.READY)
        {
            billingReady = true;
        }

        responseHandler = BillingInterface.getRequestTracker();
        purchaseVerifier = new PurchaseVerifier(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            String action = intent.getAction();
            Logger.verbose("BillingService", "Received new intent " + action);

            if ("com.alrodor.client.BILLING_FORWARD".equals(action))
            {
                // A forwarded intent is dispatched on the original market action, not on
                // BILLING_FORWARD.
                Intent originalIntent = intent.getParcelableExtra("original_intent");
                logIntent(originalIntent);
                action = originalIntent.getAction();
                Logger.verbose("BillingService", "Received forwarded intent " + action);

                if ("com.android.vending.billing.IN_APP_NOTIFY".equals(action))
                {
                    String notificationId = originalIntent.getStringExtra("notification_id");
                    if (notificationId == null)
                    {
                        Logger.error("BillingService", "Received notification with no id");
                    }
                    else
                    {
                        // The nonce is recorded before the request is sent, so the
                        // PURCHASE_STATE_CHANGED data answering it can be matched in
                        // parsePurchases.
                        long nonce = purchaseVerifier.generateNonce();
                        String[] notifyIds = new String[] { notificationId };
                        sendRequest(marketConnection.createPurchaseInfoRequest(notifyIds, nonce));
                    }
                }
                else if ("com.android.vending.billing.RESPONSE_CODE".equals(action))
                {
                    responseHandler.handleResponse(originalIntent);
                }
                else if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action))
                {
                    verifyPurchases(originalIntent);
                }
            }
            else if ("com.alrodor.client.BILLING_RESTORE".equals(action))
            {
                // A restore also uses a recorded nonce, so the returned purchase data passes the
                // same check as notify responses.
                long nonce = purchaseVerifier.generateNonce();
                sendRequest(marketConnection.createRestoreRequest(nonce));
            }

            // Checked after every intent. For example, a RESPONSE_CODE that clears the tracker's
            // last request stops the service if no nonces or queued requests remain.
            stopIfIdle();
        }

        // With START_NOT_STICKY a killed service is not restarted on its own, and the queued
        // requests and issued nonces held in memory are lost with it.
        return START_NOT_STICKY;
    }

    private void verifyPurchases(Intent intent)
    {
        String signedData = intent.getStringExtra("inapp_signed_data");
        String signature = intent.getStringExtra("inapp_signature");

        // A missing signature is passed on as is; parsePurchases then keeps only CANCELED orders.
        if (signedData != null)
        {
            List purchases = purchaseVerifier.parsePurchases(signedData, signature);
            if (purchases != null)
            {
                Logger.verbose("BillingService", "Received purchases back from verifier");
                FeatureManager featureManager = FeatureManager.getInstance();
                // Returning here confirms none of the parsed purchases.
                if (featureManager == null) {
                    Logger.error("BillingService", "Feature manager non-existent while verifying purchases");
                    return;
                }

                List orderIds = new ArrayList();
                StringBuilder sb = new StringBuilder();
                for (Iterator iter = purchases.iterator(); iter.hasNext(); )
                {
                    PurchaseRecord pr = (PurchaseRecord) iter.next();

                    sb.setLength(0);
                    sb.append("Received purchase:")
                      .append("\n  purchaseState = ").append(pr.state)
                      .append("\n  notificationId = ").append(pr.orderId)
                      .append("\n  productId = ").append(pr.productId)
                      .append("\n  orderId = ").append(pr.developerPayload)
                      .append("\n  purchaseTime = ").append(pr.purchaseTime)
                      .append("\n  developerPayload = ").append(pr.signature);

                    Logger.verbose("BillingService", sb.toString());

                    boolean verified = false;

                    // States other than PURCHASED, CANCELED and REFUNDED leave verified false, so
                    // those records are never confirmed.
                    switch (pr.state)
                    {
                        case PURCHASED :
                            verified = featureManager.addProduct(pr.productId, 1);
                            break;
                        case CANCELED :
                        case REFUNDED :
                            verified = featureManager.removeProduct(pr.productId, 1);
                            break;
                    }

                    // Only records that FeatureManager accepted and that carry pr.orderId are
                    // confirmed. For example, three records where removeProduct rejects one
                    // REFUNDED entry yield two ids.
                    if (verified && pr.orderId != null)
                    {
                        Logger.verbose("BillingService", "Successfully verified purchase");
                        orderIds.add(pr.orderId);
                    }
                    else
                    {
                        Logger.verbose("BillingService", "Purchase not verified");
                    }
                }

                int length = orderIds.size();
                if (length > 0)
                {
                    String[] confirmIds = new String[length];
                    // toArray fills the exactly sized array, so confirmIds holds exactly the
                    // collected ids.
                    sendRequest(marketConnection.createConfirmRequest((String[]) orderIds.toArray(confirmIds)));
                }
            }
            else
            {
                Logger.verbose("BillingService", "Purchases came back null from verifier");
            }
        }
    }

    /**
     * Loops only while reconnection returns READY; every other outcome ends after one attempt.
     */
    private void executeRequest(BillingRequest request)
    {
        do
        {
            try
            {
                marketConnection.sendRequest(request);
                // Sent successfully; break out of the loop
                break;
            }
            catch (RemoteException e)
            {
                // Try to reconnect and send again
                ConnectionState connectionState = marketConnection.connect(this);
                // On FAILED the request is dropped and the service asks to stop.
                if (connectionState == ConnectionState.FAILED)
                {
                    Logger.error("BillingService", "Failed to reopen channel to market", e);
                    stopSelf();
                }
                else if (connectionState == ConnectionState.PENDING)
                {
                    // reattempt to execute after connection is established
                    Logger.verbose("BillingService", "Failed to send; request is now pending " + request);
                    // On PENDING the request goes to the back of the queue, and billingReady is
                    // cleared so sendRequest queues later requests as well.
                    billingReady = false;
                    pendingRequests.add(request);
                }

                // Only retry straight away if the connection is ready again
                if (connectionState != ConnectionState.READY)
                {
                    // A READY state falls through to loop and resend the same request at once.
                    break;
                }
            }
        } while (true);
    }

    private void sendRequest(BillingRequest request)
    {
        if (billingReady)
        {
            // We're ready now
            executeRequest(request);
        }
        else
        {
            // We're not ready right now, add to pending requests
            Logger.verbose("BillingService", "Request is pending " + request);
            pendingRequests.add(request);
        }
    }

    /**
     * Called when the billing interface is ready; sends all pending requests.
     */
    @Override
    public final void onConnected()
    {
        Logger.info("BillingService", "Billing interface is now ready");
        // Set before draining, so any sendRequest made during the drain sends directly instead of
        // queueing.
        billingReady = true;
        BillingRequest pendingRequest;

        // Execute all pending requests
        while ((pendingRequest = (BillingRequest) pendingRequests.poll()) != null)
        {
            // If executeRequest hit PENDING, it re-queued the request and cleared billingReady;
            // returning leaves the rest for the next onConnected and skips stopIfIdle.
            executeRequest(pendingRequest);
            // Might be possible that we got disconnected during executing the request
            if (!billingReady) return;
        }

        stopIfIdle();
    }
}
