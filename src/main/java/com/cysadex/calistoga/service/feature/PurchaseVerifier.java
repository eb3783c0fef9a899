/*
 * Protects the billing flow with nonces and signatures. generateNonce hands out random longs that
 * BillingService attaches to notify and restore requests, and parsePurchases accepts signed JSON
 * only if its nonce is one of those outstanding, removing it on use. When a signature is given, it
 * must verify as SHA1withRSA against the brand's base64 X.509 public key resource, or null is
 * returned; with no signature, only CANCELED orders are kept. hasNoOutstandingNonces keeps
 * BillingService running while any issued nonce is still unanswered.
 */
package com.cysadex.calistoga.service.feature;

import android.content.Context;
import android.text.TextUtils;

import com.cysadex.calistoga.util.Base64;
import com.cysadex.calistoga.util.Logger;
import com.alrodor.client.R;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Issues nonces for billing requests, and verifies and parses signed purchase data.
 */
final class PurchaseVerifier
{
    /**
     * Holds boxed Long nonces; the long arguments to add, contains and remove autobox, so matching
     * is by value.
     */
    private HashSet issuedNonces;
    private Context context;
    private SecureRandom random;

    PurchaseVerifier(Context context)
    {
        this.context = context;
        random = new SecureRandom();
        issuedNonces = new HashSet();
    }

    /**
     * Returns null on any decoding failure, which verifySignature treats as an invalid signature.
     */
    private static PublicKey decodePublicKey(String base64EncodedPublicKey)
    {
        try
        {
            byte[] decodedKey = Base64.decode(base64EncodedPublicKey);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        }
        catch (NoSuchAlgorithmException e)
        {
            Logger.error("BillingPurchaseVerifier", "No such algorithm", e);
        }
        catch (InvalidKeySpecException e)
        {
            Logger.error("BillingPurchaseVerifier", "Invalid key specification.", e);
        }
        catch (IOException e)
        {
            Logger.error("BillingPurchaseVerifier", "Base64 decoding failed.", e);
        }
        return null;
    }

    /**
     * Verifies that the data was signed with the given signature.
     * @param base64PublicKey the base64-encoded public key to use for verifying.
     * @param signedData the signed JSON string (signed, not encrypted)
     * @param signature the signature for the data, signed with the private key
     * @return boolean true if signature verifies
     */
    private boolean verifySignature(String base64PublicKey, String signedData, String signature)
    {
        PublicKey key = decodePublicKey(base64PublicKey);
        if (key == null) return false;

        try
        {
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(signedData.getBytes());
            // A mismatched signature and any exception below both yield false, so callers cannot
            // tell them apart.
            if (!sig.verify(Base64.decode(signature)))
            {
                Logger.error("BillingPurchaseVerifier", "Signature verification failed.");
                return false;
            }
            return true;
        }
        catch (NoSuchAlgorithmException e)
        {
            Logger.error("BillingPurchaseVerifier", "NoSuchAlgorithmException.");
        }
        catch (InvalidKeyException e)
        {
            Logger.error("BillingPurchaseVerifier", "Invalid key specification.");
        }
        catch (SignatureException e)
        {
            Logger.error("BillingPurchaseVerifier", "Signature exception.");
        }
        catch (IOException e)
        {
            Logger.error("BillingPurchaseVerifier", "Base64 decoding failed.");
        }
        return false;
    }

    final long generateNonce()
    {
        // A collision with an outstanding nonce leaves the set unchanged, and both requests then
        // share one entry that only the first response can consume.
        long nonce = random.nextLong();
        issuedNonces.add(nonce);
        return nonce;
    }

    /*
     * Parses an inapp-signed-data JSON String and returns a list of PurchaseRecord objects,
     * or null on failure.
     */
    final List parsePurchases(String signedData, String signature)
    {
        List result = null;
        long nonce;
        JSONObject jObject;
        JSONArray jTransactionsArray;
        int numTransactions;
        boolean signatureValid = false;

        // A null or empty signature skips verification; signatureValid stays false, which later
        // limits the kept orders to CANCELED ones.
        if (!TextUtils.isEmpty(signature))
        {
            signatureValid = verifySignature(context.getString(R.string.BRAND_PUBLIC_KEY), signedData, signature);

            // Bail out if signature not correct
            if (!signatureValid)
            {
                Logger.warning("BillingPurchaseVerifier", "Purchase data failed signature verification!");
                return result;
            }
        }

        // Decode the purchase details
        try
        {
            jObject = new JSONObject(signedData);
        }
        catch (JSONException e)
        {
            Logger.warning("BillingPurchaseVerifier", "Problem decoding JSON data: ", e);
            return result;
        }

        // Without a nonce, treat the purchase as canceled
        try
        {
            // A missing or non-numeric nonce returns null before any nonce is consumed.
            nonce = jObject.getLong("nonce");
        }
        catch (JSONException e)
        {
            Logger.info("BillingPurchaseVerifier", "Purchase canceled.");
            return result;
        }

        // Reject purchase data carrying a nonce we didn't issue
        if (!issuedNonces.contains(nonce))
        {
            // An unknown nonce is rejected, including one already consumed by an earlier copy of
            // the same data, so a replayed copy yields null.
            Logger.warning("BillingPurchaseVerifier", "Received purchase we weren't expecting");
            return result;
        }

        // Forget the nonce
        issuedNonces.remove(nonce);

        // Extract the orders info (even if empty)
        List purchases = new ArrayList();
        try
        {
            // The nonce is already removed at this point, so a JSON error in the orders still
            // consumes it and returns null; an empty orders array gives an empty, non-null list.
            jTransactionsArray = jObject.getJSONArray("orders");
            numTransactions = jTransactionsArray.length();

            for (int i = 0; i < numTransactions; i++)
            {
                JSONObject jElement = jTransactionsArray.getJSONObject(i);
                PurchaseState purchaseState = PurchaseState.fromIndex(jElement.getInt("purchaseState"));

                // If the PurchaseState is CANCELED, we don't need to verify the signature
                // as this is expected to be an unsigned response
                if (signatureValid || purchaseState == PurchaseState.CANCELED)
                {
                    // Unsigned data keeps only CANCELED orders, while valid signed data keeps
                    // every order. For example, unsigned orders with states PURCHASED and CANCELED
                    // produce one record.
                    PurchaseRecord pr = new PurchaseRecord(this);
                    pr.state = purchaseState;
                    // The record fields are filled from differently named keys: orderId from
                    // "notificationId" (null if absent), developerPayload from "orderId", and
                    // signature from "developerPayload". BillingService confirms using orderId.
                    pr.orderId = jElement.optString("notificationId", null);
                    // productId and purchaseTime are required; a missing one throws and discards
                    // the whole list.
                    pr.productId = jElement.getString("productId");
                    pr.developerPayload = jElement.optString("orderId");
                    pr.purchaseTime = jElement.getLong("purchaseTime");
                    pr.signature = jElement.optString("developerPayload", null);
                    purchases.add(pr);
                }
            }
            result = purchases;
        }
        catch (JSONException e)
        {
            Logger.warning("BillingPurchaseVerifier", "JSON Error decoding purchases: " + e);
        }

        return result;
    }

    final boolean hasNoOutstandingNonces()
    {
        return issuedNonces.isEmpty();
    }
}
